package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtvAlertTest {
    static final int TG = 20061;
    static final int ALERT_TG = 20062;
    static final int ME = 5061;
    static final int OTHER = 5062;

    private static void logIn() throws Exception {
        AppTestSupport.startAppService();
        assertNotNull(AppTestSupport.logIn("1061", "616161"));
        assertTrue("group synced", AppTestSupport.waitInRealTime(() -> MyApplication.getDataManager().getTg(TG) != null, 20000));
        assertTrue("link up", AppTestSupport.waitForLink());
    }

    /** The alert screen the program opens by itself (the service starts it), as Android would show it. */
    private static RtvAlertActivity awaitAlert() throws Exception {
        return AppTestSupport.open(AppTestSupport.awaitStarted(RtvAlertActivity.class));
    }

    /** U_SERVICE_REQUEST / U_SERVICE_STOP of the other member (the caller's dcg, caller, rank 0, priority 5, stype 20, callee). */
    private static ByteBuffer privateCall() {
        return ByteBuffer.allocate(15).putInt(TG).putInt(OTHER).put((byte) 0).put((byte) 5).put((byte) 20).putInt(ME);
    }

    /** Another member alerts a group the user is not in now: the screen names group and caller; accepting opens the group's PTT screen. */
    @Test
    public void aGroupAlertIsShownAndAcceptingOpensTheGroup() throws Exception {
        logIn();
        try (LinkMember other = new LinkMember(OTHER)) {
            other.send(0x0015, ByteBuffer.allocate(9).putInt(ALERT_TG).putInt(OTHER).put((byte) 0));
            RtvAlertActivity alert = awaitAlert();
            TextView group = alert.findViewById(R.id.tg_name), caller = alert.findViewById(R.id.name);
            assertTrue("the alert names group and caller", AppTestSupport.waitInRealTime(() -> "PTT Alert".equals(group.getText().toString())
                    && "Listener 1062".equals(caller.getText().toString()), 20000));
            alert.findViewById(R.id.alert_accept).performClick();
            Intent next = shadowOf(alert).getNextStartedActivity();
            assertEquals(itrunkPttActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ALERT_TG, next.getIntExtra("INTENT_PARAM_TG_ID", 0));
            assertTrue(alert.isFinishing());
        }
    }

    /** Another member asks for a private call and cancels it (U_SERVICE_STOP): the alert closes. */
    @Test
    public void aCancelledPrivateCallRequestClosesTheAlert() throws Exception {
        logIn();
        try (LinkMember other = new LinkMember(OTHER)) {
            other.send(0x0902, privateCall());
            RtvAlertActivity alert = awaitAlert();
            other.send(0x0907, privateCall());
            assertTrue("the alert closes", AppTestSupport.waitInRealTime(alert::isFinishing, 20000));
        }
    }

    /** Another member asks for a private call: refusing closes the alert and the caller hears it was refused. */
    @Test
    public void aPrivateCallRequestCanBeRefused() throws Exception {
        logIn();
        try (LinkMember other = new LinkMember(OTHER)) {
            other.send(0x0902, privateCall());
            RtvAlertActivity alert = awaitAlert();
            assertEquals("Listener 1062", ((TextView) alert.findViewById(R.id.name)).getText().toString());
            ByteBuffer[] ack = new ByteBuffer[1];
            assertTrue("the caller hears it rings", AppTestSupport.waitInRealTime(
                    () -> (ack[0] = other.receive(0x4903, 30)) != null, 20000));
            assertEquals(66, ack[0].get(8));
            alert.findViewById(R.id.call_refuse).performClick();
            assertTrue(alert.isFinishing());
            assertTrue("the caller hears the answer", AppTestSupport.waitInRealTime(
                    () -> (ack[0] = other.receive(0x4903, 30)) != null && ack[0].get(8) != 66, 20000));
            assertEquals(TG, ack[0].getInt(0));
            assertEquals(ME, ack[0].getInt(4));
            assertEquals(69, ack[0].get(8)); // refused
            assertEquals(OTHER, ack[0].getInt(9));
        }
    }
}
