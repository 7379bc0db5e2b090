package com.bellenix.rtv.support.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.gui.activity.PttScreenTest;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    static final int TG = 20111;

    /** The next D_PTT_STATUS the other member gets, while the app's main looper runs. */
    private static ByteBuffer pttStatus(LinkMember other) throws Exception {
        ByteBuffer[] got = new ByteBuffer[1];
        assertTrue("ptt status at the other member", AppTestSupport.waitWhileTimePasses(() -> (got[0] = other.receive(0x400B, 30)) != null, 20000));
        return got[0];
    }

    /** The device's AMR codecs, as the PTT screen's test installs them. */
    @Before
    public void installAmrCodecs() {
        new PttScreenTest().installAmrCodecs();
    }

    @Test
    public void hardwarePttKeyTalksOnTheCurrentGroup() throws Exception {
        AppTestSupport.startAppService();
        try (LinkMember other = new LinkMember(5113)) {
            assertTrue(other.attach(TG));
            Intent next = AppTestSupport.logIn("1111", "111111");
            assertTrue("link up", AppTestSupport.waitFor(() -> MyApplication.getLinkManager().isLinkReady(), 20000));
            itrunkMainActivity home = AppTestSupport.open(next);
            assertTrue("current group attached with the other member", AppTestSupport.waitFor(() -> {
                int[] ids = MyApplication.getDataManager().getAttachedIds(TG);
                return ids != null && ids.length > 1;
            }, 20000));

            AppTestSupport.pttKey(true);
            ByteBuffer grant = pttStatus(other);
            assertEquals(TG, grant.getInt(0));
            assertEquals(1, grant.get(8));
            assertEquals(5111, grant.getInt(9));

            AppTestSupport.pttKey(false);
            ByteBuffer release = pttStatus(other);
            assertEquals(3, release.get(8));
            assertEquals(5111, release.getInt(9));
            other.detach(TG);
            home.finish();
        }
    }
}
