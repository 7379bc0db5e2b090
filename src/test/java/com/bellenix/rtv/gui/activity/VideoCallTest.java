package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.streaming.session.VideoSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    static final int ME = 5181;
    static final int OTHER = 5182;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private BMSShortDataEngine service;

    /**
     * Leaves the screens and the service as Android does when the test is over: the service of this test (its statics
     * outlive it) would otherwise take the next test's downlink messages too, and answer a second call request as busy.
     */
    @After
    public void closeScreensAndService() {
        for (ActivityController<? extends Activity> s : screens) {
            s.pause().stop().destroy();
        }
        if (service != null) {
            service.onDestroy();
        }
    }

    /** Logs in as 1181 (the service running, as Android starts it), waits for the link; the intent of the home screen. */
    private Intent logIn() throws Exception {
        service = AppTestSupport.startAppService();
        Intent home = AppTestSupport.logIn("1181", "818118");
        assertTrue("link up", AppTestSupport.waitForLink());
        return home;
    }

    /** The second member, its link online (U_ONLINE: uid, seq, uuid) so that the program finds it free. */
    private static LinkMember online(int uid) throws Exception {
        LinkMember m = new LinkMember(uid);
        m.send(0x090A, ByteBuffer.allocate(8).putInt(uid).putShort((short) 1).putShort((short) 0x18));
        assertNotNull(m.receive(0x490B, 5000));
        return m;
    }

    /** The next downlink message of this command to the member, running the main looper meanwhile. */
    private static ByteBuffer await(LinkMember m, int cmd) throws InterruptedException {
        ByteBuffer[] got = new ByteBuffer[1];
        AppTestSupport.waitInRealTime(() -> (got[0] = m.receive(cmd, 30)) != null, 20000);
        assertNotNull(String.format("0x%04x reaches %d", cmd, m.uid), got[0]);
        return got[0];
    }

    /** The screen of this class the program opens by itself, created and resumed as Android would show it. */
    private <T extends Activity> T awaitScreen(Class<T> type) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type, AppTestSupport.awaitStarted(type)).setup();
        screens.add(c);
        return c.get();
    }

    /** The url in a message body at this position (u16 length, base64 text). */
    private static String url(ByteBuffer b, int at) {
        byte[] u = new byte[b.getShort(at)];
        b.position(at + 2);
        b.get(u);
        return new String(Base64.getMimeDecoder().decode(u));
    }

    /** U_VIDEO_CALL_REQUEST_ACK (CallRequestAckOut: version, callee, caller, session, status) of the member. */
    private static void answer(LinkMember m, int caller, int session, int status) {
        m.send(0x0533, ByteBuffer.allocate(14).put((byte) 1).putInt(m.uid).putInt(caller).putInt(session).put((byte) status));
    }

    /** U_VIDEO_CALL_SUCCESS_NOTICE (CallSuccessNoticeOut: version, uid, peer, session, url length, base64 url): its push runs. */
    private static void pushing(LinkMember m, int peer, int session, String url) {
        byte[] u = Base64.getEncoder().encode(url.getBytes());
        m.send(0x0534, ByteBuffer.allocate(15 + u.length).put((byte) 1).putInt(m.uid).putInt(peer).putInt(session)
                .putShort((short) u.length).put(u));
    }

    /** The member calls me (U_VIDEO_CALL_REQUEST: version, caller, callee, session); the alert rings and the member hears it. */
    private VideoCallAlertActivity callMe(LinkMember m, int session) throws Exception {
        m.send(0x0532, ByteBuffer.allocate(13).put((byte) 1).putInt(m.uid).putInt(ME).putInt(session));
        VideoCallAlertActivity alert = awaitScreen(VideoCallAlertActivity.class);
        assertFalse(alert.isOutgoing);
        assertEquals(OTHER, alert.peerId);
        ByteBuffer ringing = await(m, 0x4533);
        assertEquals(ME, ringing.getInt(1));
        assertEquals(OTHER, ringing.getInt(5));
        assertEquals(session, ringing.getInt(9));
        assertEquals(7, ringing.get(13));
        assertTrue("the alert names the caller", AppTestSupport.waitInRealTime(
                () -> "Video 1182".equals(alert.nameText.getText().toString()), 20000));
        return alert;
    }

    @Test
    public void anOutgoingCallIsAcceptedShownAndEnded() throws Exception {
        Intent next = logIn();
        try (LinkMember other = online(OTHER)) {
            AppTestSupport.open(next);
            // the contact detail screen, as the contact list's row opens it
            Intent open = new Intent(RuntimeEnvironment.getApplication(), itrunkContactDetailActivity.class);
            open.putExtra("intent_param_user_id", OTHER);
            ActivityController<itrunkContactDetailActivity> screen = Robolectric.buildActivity(itrunkContactDetailActivity.class, open).setup();
            screens.add(screen);
            itrunkContactDetailActivity detail = screen.get();
            TextView state = detail.findViewById(R.id.description);
            assertTrue("the callee is free", AppTestSupport.waitInRealTime(
                    () -> detail.getString(R.string.user_state_is_free).equals(state.getText().toString()), 20000));

            detail.findViewById(R.id.action_video_call).performClick();
            VideoCallAlertActivity alert = awaitScreen(VideoCallAlertActivity.class);
            assertTrue(alert.isOutgoing);
            ByteBuffer request = await(other, 0x4532);
            assertEquals(ME, request.getInt(1));
            assertEquals(OTHER, request.getInt(5));
            int session = request.getInt(9);
            String otherUrl = url(request, 13);
            assertEquals("rtsp://127.0.0.1:554/call" + session + "_" + OTHER + ".sdp", otherUrl);

            answer(other, ME, session, 7);
            assertTrue("the caller hears it rings", AppTestSupport.waitInRealTime(() -> alert.getString(
                    R.string.ui_notice_contacts_peer_ringing).equals(alert.messageText.getText().toString()), 20000));
            answer(other, ME, session, 0);
            VideoCallActivity call = awaitScreen(VideoCallActivity.class);
            assertTrue("the alert gives way to the call", alert.isFinishing());
            assertTrue("my picture is pushed", call.videoPush.callPresenter.isRecording());
            ByteBuffer notice = await(other, 0x4534);
            assertEquals(ME, notice.getInt(1));
            assertEquals(OTHER, notice.getInt(5));
            assertEquals(session, notice.getInt(9));
            assertEquals("rtsp://127.0.0.1:554/call" + session + "_" + ME + ".sdp", url(notice, 13));

            pushing(other, ME, session, otherUrl);
            assertTrue("the other side's picture plays", AppTestSupport.waitInRealTime(() -> call.videoPush.videoView.streamPlayer != null
                    && otherUrl.equals(call.videoPush.videoView.streamPlayer.url) && call.videoPush.videoView.active, 20000));

            call.videoPush.stopButton.performClick();
            ByteBuffer stop = await(other, 0x4535);
            assertEquals(ME, stop.getInt(1));
            assertEquals(OTHER, stop.getInt(5));
            assertEquals(session, stop.getInt(9));
            assertTrue(call.isFinishing());
            assertNull(VideoSession.getInstance().getPendingSession());
        }
    }

    @Test
    public void anIncomingCallRingsAcceptingStartsItAndTheCallersHangUpEndsIt() throws Exception {
        logIn();
        try (LinkMember other = online(OTHER)) {
            int session = 4711;
            VideoCallAlertActivity alert = callMe(other, session);
            alert.findViewById(R.id.accept_container).performClick();
            ByteBuffer accepted = await(other, 0x4533);
            assertEquals(ME, accepted.getInt(1));
            assertEquals(OTHER, accepted.getInt(5));
            assertEquals(session, accepted.getInt(9));
            assertEquals(0, accepted.get(13));
            String otherUrl = url(accepted, 14);
            assertEquals("rtsp://127.0.0.1:554/call" + session + "_" + OTHER + ".sdp", otherUrl);
            assertTrue(alert.isFinishing());

            VideoCallActivity call = awaitScreen(VideoCallActivity.class);
            assertTrue("my picture is pushed", call.videoPush.callPresenter.isRecording());
            ByteBuffer notice = await(other, 0x4534);
            assertEquals("rtsp://127.0.0.1:554/call" + session + "_" + ME + ".sdp", url(notice, 13));
            pushing(other, ME, session, otherUrl);
            assertTrue("the caller's picture plays", AppTestSupport.waitInRealTime(() -> call.videoPush.videoView.streamPlayer != null
                    && otherUrl.equals(call.videoPush.videoView.streamPlayer.url), 20000));

            // U_VIDEO_CALL_STOP (CallStopOut: version, uid, peer, session): the caller hangs up
            other.send(0x0535, ByteBuffer.allocate(13).put((byte) 1).putInt(OTHER).putInt(ME).putInt(session));
            assertTrue("the call ends here", AppTestSupport.waitInRealTime(call::isFinishing, 20000));
            assertFalse(call.videoPush.videoView.active);
            assertNull(VideoSession.getInstance().getPendingSession());
        }
    }

    @Test
    public void anIncomingCallRefusedEndsOnBothSides() throws Exception {
        logIn();
        try (LinkMember other = online(OTHER)) {
            int session = 4712;
            VideoCallAlertActivity alert = callMe(other, session);
            alert.findViewById(R.id.refuse_container).performClick();
            ByteBuffer refused = await(other, 0x4533);
            assertEquals(ME, refused.getInt(1));
            assertEquals(OTHER, refused.getInt(5));
            assertEquals(session, refused.getInt(9));
            assertEquals(6, refused.get(13));
            assertTrue(alert.isFinishing());
            assertNull(VideoSession.getInstance().getPendingSession());
        }
    }
}
