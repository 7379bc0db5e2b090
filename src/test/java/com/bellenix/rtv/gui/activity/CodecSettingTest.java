package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.View;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.codec.CodecTable;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

/** In a class of its own: a talk left over by another test in the same JVM would hold the group. */
@RunWith(RobolectricTestRunner.class)
public class CodecSettingTest {
    static final int TG = PttScreenTest.TG, OTHER = PttScreenTest.OTHER;

    /** The low codec picked on the settings screen (AMR-NB 4.75k: 20 ms of 8 kHz PCM to 13 bytes) codes the next talk. */
    @Test
    public void theCodecPickedInSettingsCodesTheNextTalk() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(320, 13, (in, out) -> {
            out.put((byte) 0x04);
            for (int i = 1; i < 13; i++) out.put(in.get(in.position() + i * 20));
            in.position(in.limit());
        }));
        try (LinkMember other = new LinkMember(OTHER)) {
            assertTrue(other.attach(TG));
            itrunkPttActivity ptt = PttScreenTest.openGroup();
            PttScreenTest.screen.pause();
            itrunkSettingActivity settings = AppTestSupport.open(new Intent(ptt, itrunkSettingActivity.class));
            settings.findViewById(R.id.setting_feature_on).performClick();
            settings.findViewById(R.id.codec_low_container).performClick();
            settings.finish();
            PttScreenTest.screen.resume();
            View button = ptt.findViewById(R.id.tab_tg_ptt);
            PttScreenTest.touch(button, MotionEvent.ACTION_DOWN);
            ByteBuffer frame = PttScreenTest.await(other, 0x4E01);
            assertNotNull("audio reaches the other member", frame);
            assertEquals(CodecTable.CODEC_AMR_NB4750_60, frame.getInt(12) >>> 24);
            assertEquals(16 + 13 * 3, frame.remaining());
            PttScreenTest.touch(button, MotionEvent.ACTION_UP);
            assertNotNull(PttScreenTest.await(other, 0x4E02));
            other.detach(TG);
        } finally {
            SettingsStore.setCodecType(CodecTable.DEFAULT_CODEC);
        }
    }
}
