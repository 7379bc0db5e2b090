package com.bellenix.rtv.support.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.gui.activity.PttScreenTest;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    static final int TG = 20111;

    /** The next D_PTT_STATUS the other member gets, while the app's main looper runs. */
    private static ByteBuffer pttStatus(LinkMember other) throws Exception {
        ByteBuffer[] got = new ByteBuffer[1];
        assertTrue("ptt status at the other member", AppTestSupport.waitWhileTimePasses(() -> (got[0] = other.receive(0x400B, 30)) != null, 20000));
        return got[0];
    }

    /** A press and release of the wired headset's button, as Android broadcasts it. */
    private static void headsetButton() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
    }

    /** The device's AMR codecs, as the PTT screen's test installs them. */
    @Before
    public void installAmrCodecs() {
        new PttScreenTest().installAmrCodecs();
    }

    @Test
    public void hardwareAndHeadsetKeysTalkOnTheCurrentGroup() throws Exception {
        AppTestSupport.startAppService();
        try (LinkMember other = new LinkMember(5113)) {
            assertTrue(other.attach(TG));
            Intent next = AppTestSupport.logIn("1111", "111111");
            assertTrue("link up", AppTestSupport.waitForLink());
            itrunkMainActivity home = AppTestSupport.open(next);
            assertTrue("current group attached with the other member", AppTestSupport.waitInRealTime(() -> {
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

            // the wired headset's button: one press talks, the next press ends the talk
            headsetButton();
            assertEquals(1, pttStatus(other).get(8));
            headsetButton();
            assertEquals(3, pttStatus(other).get(8));

            // the keys' actions come from the app itself, and no other app may send them
            boolean notExported = false;
            for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                notExported |= w.broadcastReceiver == FunctionDelegate.instance && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
            }
            assertTrue("key actions not exported", notExported);
            other.detach(TG);
            home.finish();
        }
    }
}
