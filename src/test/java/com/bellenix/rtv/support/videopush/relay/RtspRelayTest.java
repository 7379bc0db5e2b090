package com.bellenix.rtv.support.videopush.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.streaming.session.VideoSession;

import org.easydarwin.push.EasyPusher;
import org.easydarwin.video.EasyRTSPClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtspRelayTest {
    static final int ME = 5191, CAMERA = 4;
    /** The sub stream of the gateway's camera on channel 4, as data.json lists it (base64) for get_camera_info. */
    static final String CAMERA_URL = "rtsp://127.0.0.1:8554/gate/sub";

    /**
     * The camera list comes with the login; the server's push order for the camera's channel makes the program play the
     * camera and hand its stream to a pusher at the url the server gave; once frames flow the server hears the stream is
     * live, and its stop order for the channel stops the relay and is acked.
     */
    @Test
    public void theServersOrderRelaysTheCameraOfItsChannelUntilItsStopOrder() throws Exception {
        AppTestSupport.logInOnline("1191", "919119", ME);
        StubServer server = AppTestSupport.server();
        assertTrue("the camera list is synced", AppTestSupport.waitInRealTime(
                () -> CAMERA_URL.equals(SettingsStore.getCameraName(CAMERA)), 20000));

        server.orderRelay(ME, CAMERA);
        VideoSession session = VideoSession.getInstance();
        assertTrue("the relay starts", AppTestSupport.waitInRealTime(() -> session.getVideoPush(CAMERA) != null, 20000));
        RtspRelay relay = session.getVideoPush(CAMERA);
        EasyRTSPClient client = relay.rtspClient;
        assertTrue(client.active);
        assertEquals("the camera is played", CAMERA_URL, client.url);
        EasyPusher pusher = client.gatewayPusher;
        assertTrue(pusher.started);
        assertEquals("127.0.0.1", pusher.serverIP);
        assertEquals("554", pusher.serverPort);
        assertEquals(ME + "_" + CAMERA + ".sdp", pusher.streamName);
        assertNull(server.liveRelay(ME, CAMERA));

        // the camera's frames, as the RTSP client hands them to its gateway pusher
        byte[] frame = {0, 0, 0, 1, 0x65, 1, 2, 3};
        pusher.push(frame, 40, 1);
        assertTrue("the server hears the stream is live", AppTestSupport.waitInRealTime(
                () -> ("rtsp://127.0.0.1:554/" + ME + "_" + CAMERA + ".sdp").equals(server.liveRelay(ME, CAMERA)), 20000));

        server.orderStopPush(0, ME, CAMERA);
        assertTrue("the stop is acked", AppTestSupport.waitInRealTime(
                () -> Integer.valueOf(0).equals(server.stopAnswer(ME, CAMERA)), 20000));
        assertFalse("the camera is no longer played", client.active);
        assertFalse("the pusher stops", pusher.started);
        assertNull(session.getVideoPush(CAMERA));
        assertNull("the stream is no longer live", server.liveRelay(ME, CAMERA));
    }
}
