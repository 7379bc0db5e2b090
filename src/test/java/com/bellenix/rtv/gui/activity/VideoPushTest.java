package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.view.TextureView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.NativeYuv;
import com.bellenix.rtv.R;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.streaming.FloatStreamController;
import com.bellenix.rtv.support.videopush.config.VideoPushStrings;
import com.bellenix.rtv.support.videopush.glyph.tables.BitmapGlyphRenderer;
import com.bellenix.rtv.support.videopush.i.FrameSizes;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Base64;

import org.easydarwin.push.EasyPusher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeYuv.class, instrumentedPackages = NativeYuv.PACKAGE)
public class VideoPushTest {
    static final int ME = 5161, WATCHER = 5162, CONSOLE = 5163;

    /**
     * The device: a back camera on the legacy API, the right to draw the float window over other apps, and an H.264
     * encoder that turns each frame into one access unit (a start code, an IDR slice header, then a digest of the frame).
     */
    @Before
    public void device() {
        PhotoTest.legacyBackCamera();
        ShadowSettings.setCanDrawOverlays(true);
        // the microphone gives silence in real time (8 kHz, 16 bit mono: 16 bytes a millisecond)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 16));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                for (int i = 0; i < size && buffer.hasRemaining(); i++) buffer.put((byte) 0);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return readInDirectBuffer(ByteBuffer.wrap(data, offset, size), size, blocking);
            }
        });
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                1920 * 1080 * 3 / 2, 64, (in, out) -> {
                    out.put(new byte[] {0, 0, 0, 1, 0x65});
                    int step = Math.max(1, in.remaining() / 32);
                    for (int i = in.position(); i < in.limit() && out.hasRemaining(); i += step) out.put(in.get(i));
                    in.position(in.limit());
                }));
    }

    private static itrunkMainActivity logIn() throws Exception {
        return AppTestSupport.logInOnline("1161", "616161", ME);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The float window's preview gets its surface from the window system; returns the stream that encodes it. */
    private static Object showPreview(FloatStreamController window) throws Exception {
        ((TextureView) window.floatView.findViewById(R.id.textureView)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        return field(field(window, "streamer"), "videoStreamer");
    }

    /** The camera delivers preview frames (NV21 of the size the stream asked for) until the pusher has some. */
    private static EasyPusher cameraFrames(FloatStreamController window, Object stream) throws Exception {
        Camera[] camera = new Camera[1];
        assertTrue("the camera previews", AppTestSupport.waitInRealTime(() -> {
            try {
                camera[0] = (Camera) field(field(stream, "encoder"), "camera");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return camera[0] != null && shadowOf(camera[0]).isPreviewing();
        }, 20000));
        int w = (Integer) field(stream, "width"), h = (Integer) field(stream, "height");
        byte[] frame = new byte[FrameSizes.frameSize(w, h) * 3 / 2];
        EasyPusher pusher = (EasyPusher) field(field(window, "streamer"), "pusher");
        // the microphone's audio goes to the pusher too: a video frame is seen as the last one pushed (type 1, an IDR unit)
        boolean[] video = new boolean[1];
        for (int i = 0; i < 100 && !(i >= 3 && video[0]); i++) {
            frame[i % frame.length] = (byte) i;
            shadowOf(camera[0]).invokePreviewCallback(frame);
            video[0] = AppTestSupport.waitInRealTime(() -> pusher.lastType == 1 && pusher.lastFrame[4] == 0x65, 50);
        }
        assertTrue("the encoded frames reach the pusher", video[0]);
        return pusher;
    }

    /**
     * Function box item 1 opens the float window with the camera's preview; its start button asks the server, which gives
     * the stream its url; the camera's frames are encoded and pushed there, a member who pulls the stream gets that url,
     * and the stop button tells the server, which forgets the stream.
     */
    @Test
    public void theFloatWindowPushesTheCameraToTheUrlTheServerGives() throws Exception {
        itrunkMainActivity home = logIn();
        StubServer server = AppTestSupport.server();
        Intent next = PhotoTest.functionBox(home, 1);
        assertEquals(StreamFloatActivity.class.getName(), next.getComponent().getClassName());
        AppTestSupport.open(next);
        FloatStreamController window = (FloatStreamController) MyApplication.getInstance().videoPushManager;
        assertNotNull("the float window is up", window);
        Object stream = showPreview(window);

        window.floatView.findViewById(R.id.btn_start_stop).performClick();
        assertTrue("the server gives the stream its url", AppTestSupport.waitInRealTime(
                () -> window.isRecording() && server.liveStream(ME) != null, 20000));
        String url = server.liveStream(ME);
        assertEquals("rtsp://127.0.0.1:554/" + ME + ".sdp", url);
        EasyPusher pusher = cameraFrames(window, stream);
        assertEquals("127.0.0.1", pusher.serverIP);
        assertEquals("554", pusher.serverPort);
        assertEquals(ME + ".sdp", pusher.streamName);
        TextView status = window.statusText;
        assertTrue("the window shows the push", AppTestSupport.waitInRealTime(
                () -> VideoPushStrings.uploadingText.equals(status.getText().toString()), 20000));

        try (LinkMember watcher = new LinkMember(WATCHER)) {
            // the watcher comes online (U_ONLINE: uid, seqid, uuid), and the share button offers it the stream
            watcher.send(0x090A, ByteBuffer.allocate(8).putInt(WATCHER).putShort((short) 1).putShort((short) 0x5162));
            assertTrue(AppTestSupport.waitInRealTime(() -> server.online(WATCHER)
                    && MyApplication.getDataManager().getUser(WATCHER) != null, 20000));
            window.floatView.findViewById(R.id.imageViewShareStream).performClick();
            ShareActivity share = AppTestSupport.open(AppTestSupport.awaitStarted(ShareActivity.class));
            assertTrue("the online watcher is listed", AppTestSupport.waitInRealTime(
                    () -> share.findViewById(R.id.viewPager).findViewWithTag(Integer.valueOf(WATCHER)) != null, 20000));
            share.findViewById(R.id.viewPager).findViewWithTag(Integer.valueOf(WATCHER)).performClick();
            share.findViewById(R.id.btn_ok).performClick();
            assertTrue(share.isFinishing());
            // D_ORDER_PULL (PullOrderMsg: sharer, target, vsid, session, encoder, url length, url, channel)
            ByteBuffer order = watcher.receive(0x4509, 20000);
            assertNotNull("the watcher is told of the share", order);
            assertEquals(ME, order.getInt(0));
            byte[] shared = new byte[order.getShort(17)];
            order.position(19);
            order.get(shared);
            assertEquals(url, new String(Base64.getMimeDecoder().decode(shared)));

            // U_REQUEST_PULL (RequestPull: uid, vsid, session, encoder, url length, url, channel)
            watcher.send(0x052B, ByteBuffer.allocate(16).putInt(WATCHER).putInt(ME).putInt(1).put((byte) 0)
                    .putShort((short) 0).put((byte) 0));
            ByteBuffer ack = watcher.receive(0x452F, 20000);
            assertNotNull("the watcher is answered", ack);
            assertEquals(ME, ack.getInt(4));
            assertEquals("live", 0, ack.get(12));
            byte[] u = new byte[ack.getShort(13)];
            ack.position(15);
            ack.get(u);
            assertEquals(url, new String(Base64.getDecoder().decode(u)));
        }

        window.floatView.findViewById(R.id.btn_start_stop).performClick();
        assertTrue("the server forgets the stream", AppTestSupport.waitInRealTime(() -> server.liveStream(ME) == null, 20000));
        assertTrue("the pusher stops", AppTestSupport.waitInRealTime(() -> !pusher.started, 20000));
        assertTrue("the push is over", AppTestSupport.waitInRealTime(() -> !window.isReady(), 20000));
    }

    /** The server orders a push: the alert names who asks, and OK answers the server and pushes to the url it gave. */
    @Test
    public void anOrderedPushIsAcceptedAndPushed() throws Exception {
        logIn();
        StubServer server = AppTestSupport.server();
        int session = server.orderPush(CONSOLE, ME);
        StreamPushAlertActivity alert = AppTestSupport.open(AppTestSupport.awaitStarted(StreamPushAlertActivity.class));
        assertTrue("the alert names who asks", AppTestSupport.waitInRealTime(() -> "Video Console".equals(
                ((TextView) alert.findViewById(R.id.textViewNameSourceId)).getText().toString()), 20000));
        assertNull(server.pushAnswer(session));
        alert.findViewById(R.id.accept_container).performClick();
        assertTrue(alert.isFinishing());
        assertTrue("the server hears the OK", AppTestSupport.waitInRealTime(
                () -> Integer.valueOf(0).equals(server.pushAnswer(session)), 20000));
        assertEquals("rtsp://127.0.0.1:554/" + ME + ".sdp", server.liveStream(ME));

        AppTestSupport.open(AppTestSupport.awaitStarted(StreamFloatActivity.class));
        FloatStreamController window = (FloatStreamController) MyApplication.getInstance().videoPushManager;
        assertTrue("the window pushes", window.isRecording());
        EasyPusher pusher = cameraFrames(window, showPreview(window));
        assertEquals(ME + ".sdp", pusher.streamName);
        window.floatView.findViewById(R.id.btn_start_stop).performClick();
        assertTrue("the server forgets the stream", AppTestSupport.waitInRealTime(() -> server.liveStream(ME) == null, 20000));
    }

    /** The date watermark's column glyphs: the dash lights row 8 of columns 1-7 and nothing else. */
    @Test
    public void theColumnGlyphRendererDrawsTheDateDash() {
        byte[] dash = {0, 0, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128};
        byte[] frame = new byte[64 * 32];
        BitmapGlyphRenderer.renderGlyphs(frame, dash, 8, 8, 64, 32, false);
        assertEquals(-1, frame[(8 + 8) * 64 + 8 + 1]);
        assertEquals(-128, frame[(8 + 8) * 64 + 8]);
        assertEquals(-128, frame[(8 + 7) * 64 + 8 + 1]);
    }
}
