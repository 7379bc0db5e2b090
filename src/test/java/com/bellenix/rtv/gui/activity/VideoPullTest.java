package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.videopush.player.CompoundStreamTextureView;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPullTest {
    static final int ME = 5121;
    static final int CAMERA = 5122;
    static final int VIEWER = 5123;
    static final int SPARE = 5124;

    private static itrunkMainActivity logIn() throws Exception {
        return AppTestSupport.logInOnline("1121", "212121", ME);
    }

    /** The player of the screen that shows a stream, or null. */
    private static CompoundStreamTextureView playing(StreamPullDynamicActivity screen, String url) {
        for (int id : new int[] {R.id.textureViewStreamPlayer1, R.id.textureViewStreamPlayer2,
                R.id.textureViewStreamPlayer3, R.id.textureViewStreamPlayer4}) {
            CompoundStreamTextureView v = screen.findViewById(id);
            if (v.active && v.getVisibility() == View.VISIBLE && v.streamPlayer != null && v.streamPlayer.active
                    && url.equals(v.streamPlayer.url)) {
                return v;
            }
        }
        return null;
    }

    /** The member starts pushing (U_REQUEST_PUSH, RequestPush: uid, session, framerate, resolution, channel); returns its live url. */
    private static String push(int uid) throws Exception {
        try (LinkMember member = new LinkMember(uid)) {
            member.send(0x0501, ByteBuffer.allocate(11).putInt(uid).putInt(77).put((byte) 0x19).put((byte) 7).put((byte) 0));
            ByteBuffer ack = member.receive(0x4502, 5000);
            assertTrue("the push is granted", ack != null && ack.get(8) == 0);
        }
        return AppTestSupport.server().liveStream(uid);
    }

    /** Opens a screen as Android does; the returned controller lets the test destroy it as Android does after finish(). */
    private static ActivityController<StreamPullDynamicActivity> openPull(Intent intent) {
        return Robolectric.buildActivity(StreamPullDynamicActivity.class, intent).setup();
    }

    /** A stream shared with the user is listed on the pull screen of the function box, which asks for it and plays it. */
    @Test
    public void thePullScreenPlaysTheSharedLiveStream() throws Exception {
        itrunkMainActivity home = logIn();
        StubServer server = AppTestSupport.server();
        String url = push(CAMERA);
        assertTrue(server.orderPull(CAMERA, ME, CAMERA));
        AppTestSupport.awaitStarted(StreamPullAlertActivity.class);
        home.findViewById(R.id.tab_func).performClick();
        assertTrue(AppTestSupport.waitFor(() -> home.findViewById(R.id.actions_grid) != null, 20000));
        ViewGroup grid = home.findViewById(R.id.actions_grid);
        grid.getChildAt(3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StreamPullDynamicActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<StreamPullDynamicActivity> screen = openPull(next);
        StreamPullDynamicActivity pull = screen.get();
        assertTrue("the stream plays", AppTestSupport.waitInRealTime(() -> playing(pull, url) != null, 20000));
        pull.findViewById(R.id.btn_activity_back).performClick();
        assertTrue(pull.isFinishing());
        assertNull(playing(pull, url));
        screen.pause().stop().destroy();
    }

    /** A share opens the alert: refusing closes it and the server hears it; accepting another plays that stream. */
    @Test
    public void aShareAlertCanBeRefusedOrAccepted() throws Exception {
        logIn();
        StubServer server = AppTestSupport.server();
        push(VIEWER);
        assertTrue(server.orderPull(SPARE, ME, VIEWER));
        StreamPullAlertActivity refused = AppTestSupport.open(AppTestSupport.awaitStarted(StreamPullAlertActivity.class));
        refused.findViewById(R.id.refuse_container).performClick();
        assertTrue(refused.isFinishing());
        assertTrue("the server hears the refusal", AppTestSupport.waitInRealTime(
                () -> Integer.valueOf(1).equals(server.pullAnswer(ME, VIEWER)), 20000));

        String url = push(SPARE);
        assertTrue(server.orderPull(VIEWER, ME, SPARE));
        StreamPullAlertActivity alert = AppTestSupport.open(AppTestSupport.awaitStarted(StreamPullAlertActivity.class));
        assertTrue("the alert names who shares", AppTestSupport.waitInRealTime(
                () -> "Viewer 1123".equals(((TextView) alert.findViewById(R.id.textViewNameSourceId)).getText().toString()), 20000));
        alert.findViewById(R.id.accept_container).performClick();
        assertTrue(alert.isFinishing());
        ActivityController<StreamPullDynamicActivity> screen = openPull(AppTestSupport.awaitStarted(StreamPullDynamicActivity.class));
        assertTrue("the stream plays", AppTestSupport.waitInRealTime(() -> playing(screen.get(), url) != null, 20000));
        screen.get().findViewById(R.id.btn_activity_back).performClick();
        screen.pause().stop().destroy();
    }
}
