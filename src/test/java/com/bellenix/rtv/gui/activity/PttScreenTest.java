package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.adapter.PttMsgAdapter;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_Phone;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class PttScreenTest {
    static final int TG = 20061;
    static final int ME = 5061;
    static final int OTHER = 5062;
    // AMR-WB 8.85k (CodecTable's default here): 20 ms of 16 kHz PCM is 640 bytes, a coded frame 24, 3 frames a packet
    static final int PCM = 640, FRAME = 24, FRAMES = 3, CODEC = 6;

    /** Robolectric's MediaCodec knows no AMR-WB codec: a plain one (a frame keeps every 27th PCM byte, decoding spreads them back). */
    @Before
    public void installAmrCodecs() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_WB, new ShadowMediaCodec.CodecConfig(PCM, FRAME, (in, out) -> {
            out.put((byte) 0x0c);
            for (int i = 1; i < FRAME && in.hasRemaining(); i++) {
                out.put(in.get(Math.min(in.position() + i * 27, in.limit() - 1)));
            }
            in.position(in.limit());
        }));
        ShadowMediaCodec.CodecConfig decoder = new ShadowMediaCodec.CodecConfig(FRAME * FRAMES, PCM * FRAMES, (in, out) -> {
            while (in.remaining() >= FRAME) {
                in.get();
                for (int i = 1; i < FRAME; i++) {
                    byte b = in.get();
                    for (int k = 0; k < PCM / FRAME && out.hasRemaining(); k++) out.put(b);
                }
                while (out.position() % PCM != 0 && out.hasRemaining()) out.put((byte) 0);
            }
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AMR_WB, decoder);
        ShadowMediaCodec.addDecoder("amrwb.decoder", decoder);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_WB, 16000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrwb.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build()).build());
    }

    static ActivityController<itrunkPttActivity> screen;

    /** Leaves the screen as Android does when the test is over, so it is not taken as still open. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    /** Logs in as 1061 (the service running, as Android starts it) and opens the group as the home screen's long-press does. */
    static itrunkPttActivity openGroup() throws Exception {
        AppTestSupport.startAppService();
        assertNotNull(AppTestSupport.logIn("1061", "616161"));
        assertTrue("group synced", AppTestSupport.waitInRealTime(() -> MyApplication.getDataManager().getTg(TG) != null, 20000));
        assertTrue("link up", AppTestSupport.waitForLink());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), itrunkPttActivity.class);
        intent.putExtra("INTENT_PARAM_TG_ID", TG);
        intent.putExtra("INTENT_PARAM_FRAG_ID", 1);
        screen = Robolectric.buildActivity(itrunkPttActivity.class, intent).setup();
        itrunkPttActivity ptt = screen.get();
        assertTrue("both members attached", AppTestSupport.waitInRealTime(() -> {
            int[] ids = MyApplication.getDataManager().getAttachedIds(TG);
            return ids != null && ids.length > 1;
        }, 20000));
        return ptt;
    }

    /** The next downlink message of this command to the member, running the main looper meanwhile. */
    static ByteBuffer await(LinkMember m, int cmd) throws InterruptedException {
        ByteBuffer[] got = new ByteBuffer[1];
        AppTestSupport.waitInRealTime(() -> (got[0] = m.receive(cmd, 30)) != null, 20000);
        return got[0];
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void pressIsGrantedFramesReachTheOtherMemberAndReleaseEndsTheTalk() throws Exception {
        try (LinkMember other = new LinkMember(OTHER)) {
            assertTrue(other.attach(TG));
            itrunkPttActivity ptt = openGroup();
            View button = ptt.findViewById(R.id.tab_tg_ptt);
            touch(button, MotionEvent.ACTION_DOWN);

            ByteBuffer grant = await(other, 0x400B);
            assertNotNull("the others hear of the grant", grant);
            assertEquals(TG, grant.getInt(0));
            assertEquals(1, grant.get(8));
            assertEquals(ME, grant.getInt(9));
            int pttId = grant.getInt(4);
            assertTrue("my talk is listed", AppTestSupport.waitInRealTime(
                    () -> ((itrunkPttListFragment) ptt.listFragment).findItemById(pttId) != null, 20000));
            ByteBuffer frame = await(other, 0x4E01);
            assertNotNull("audio reaches the other member", frame);
            assertEquals(TG, frame.getInt(0));
            assertEquals(pttId, frame.getInt(4));
            assertEquals(ME, frame.getInt(8));
            assertEquals(16 + FRAME * FRAMES, frame.remaining());

            touch(button, MotionEvent.ACTION_UP);
            ByteBuffer release = await(other, 0x400B);
            assertNotNull("the others hear of the release", release);
            assertEquals(3, release.get(8));
            assertEquals(ME, release.getInt(9));
            ByteBuffer end = await(other, 0x4E02);
            assertNotNull("the end of the talk reaches the other member", end);
            assertEquals(pttId, end.getInt(4));
            other.detach(TG);
        }
    }

    /**
     * With the group's PTT locked the screen holds the talk; a ringing phone call releases it, and when the call
     * is over the screen talks again.
     */
    @Test
    public void aPhoneCallSuspendsALockedTalk() throws Exception {
        try (LinkMember other = new LinkMember(OTHER)) {
            assertTrue(other.attach(TG));
            itrunkPttActivity ptt = openGroup();
            // the group's menu locks its PTT; back on the screen, it talks
            Intent detail = new Intent(ptt, TgDetailActivity.class);
            detail.putExtra("INTENT_PARAM_TG_ID", TG);
            screen.pause();
            TgDetailActivity menu = AppTestSupport.open(detail);
            menu.actionsGrid.getChildAt(4).performClick();
            menu.finish();
            screen.resume();
            ByteBuffer grant = await(other, 0x400B);
            assertNotNull("the locked PTT talks", grant);
            assertEquals(1, grant.get(8));

            // the phone-state receiver is a singleton registered once per process, with the first test's application
            android.app.Application app = RuntimeEnvironment.getApplication();
            if (shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).isEmpty()) {
                app.registerReceiver(BroadCastR_Phone.getInstance(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            }
            TelephonyManager phone = app.getSystemService(TelephonyManager.class);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            ByteBuffer release = await(other, 0x400B);
            assertNotNull("the call releases the talk", release);
            assertEquals(3, release.get(8));

            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // a call's end makes the program build a new link (LinkManager's phone watcher), which may wait out
            // JeroMQ's 30 s handshake timer (see AppTestSupport.waitForLink)
            ByteBuffer[] again = new ByteBuffer[1];
            AppTestSupport.waitInRealTime(() -> (again[0] = other.receive(0x400B, 30)) != null, 45000);
            assertNotNull("after the call it talks again", again[0]);
            assertEquals(1, again[0].get(8));
            MyApplication.setFilterTgid(0);
            AppTestSupport.pttKey(false);
            other.detach(TG);
        }
    }

    /** The other member talks: the screen names it, its frames are decoded and played, the release ends it. */
    @Test
    public void aTalkOfTheOtherMemberIsShownWithItsCallerAndPlayed() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try (LinkMember other = new LinkMember(OTHER)) {
            assertTrue(other.attach(TG));
            itrunkPttActivity ptt = openGroup();
            other.pttOn(TG);
            ByteBuffer grant = await(other, 0x400B);
            assertEquals(1, grant.get(8));
            int pttId = grant.getInt(4);
            assertTrue("the caller is shown", AppTestSupport.waitInRealTime(
                    () -> "Listener 1062".equals(callerOf(ptt, pttId)), 20000));
            for (int seq = 1; seq <= 10; seq++) {
                other.audioFrame(TG, pttId, seq, CODEC, voice(seq));
            }
            assertTrue("the talk is played", AppTestSupport.waitInRealTime(() -> played.get() >= PCM * FRAMES, 20000));
            other.audioEnd(TG, pttId, 10, CODEC);
            other.pttOff(TG);
            assertEquals(3, await(other, 0x400B).get(8));
            assertTrue("the talk is listed", AppTestSupport.waitInRealTime(
                    () -> ((itrunkPttListFragment) ptt.listFragment).findItemById(pttId) != null, 20000));
            other.detach(TG);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** While the other member holds the floor, a press is refused by the server and the screen says so. */
    @Test
    public void aPressWhileTheOtherMemberTalksIsRefused() throws Exception {
        try (LinkMember other = new LinkMember(OTHER)) {
            assertTrue(other.attach(TG));
            itrunkPttActivity ptt = openGroup();
            other.pttOn(TG);
            ByteBuffer grant = await(other, 0x400B);
            assertEquals(1, grant.get(8));
            int pttId = grant.getInt(4);
            assertTrue(AppTestSupport.waitInRealTime(() -> "Listener 1062".equals(callerOf(ptt, pttId)), 20000));
            View button = ptt.findViewById(R.id.tab_tg_ptt);
            touch(button, MotionEvent.ACTION_DOWN);
            String refused = ptt.getString(R.string.tg_state_call_rights_in_use);
            TextView hint = ptt.findViewById(R.id.ptt_hint);
            AppTestSupport.waitInRealTime(() -> hint.getText().toString().contains(refused), 20000);
            assertTrue("the press is refused: " + hint.getText(), hint.getText().toString().contains(refused));
            touch(button, MotionEvent.ACTION_UP);
            other.pttOff(TG);
            assertEquals(3, await(other, 0x400B).get(8));
            other.detach(TG);
        }
    }

    /** A finished talk stays in the group's voice-record list; clicking its row replays it through the speaker. */
    @Test
    public void theRecordOfATalkIsListedAndReplays() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try (LinkMember other = new LinkMember(OTHER)) {
            assertTrue(other.attach(TG));
            itrunkPttActivity ptt = openGroup();
            other.pttOn(TG);
            ByteBuffer grant = await(other, 0x400B);
            int pttId = grant.getInt(4);
            assertTrue(AppTestSupport.waitInRealTime(() -> "Listener 1062".equals(callerOf(ptt, pttId)), 20000));
            for (int seq = 1; seq <= 20; seq++) {
                other.audioFrame(TG, pttId, seq, CODEC, voice(seq));
            }
            other.audioEnd(TG, pttId, 20, CODEC);
            other.pttOff(TG);
            assertEquals(3, await(other, 0x400B).get(8));
            itrunkPttListFragment list = (itrunkPttListFragment) ptt.listFragment;
            assertTrue("the record is listed", AppTestSupport.waitInRealTime(() -> {
                PttMessage m = list.findItemById(pttId);
                return m != null && m.record != null;
            }, 20000));
            AppTestSupport.waitInRealTime(() -> false, 1000); // the live playback drains
            played.set(0);
            ListView rows = ptt.findViewById(R.id.ptt_list);
            int position = -1;
            for (int i = 0; i < list.adapter.getCount(); i++) {
                if (list.adapter.getMessage(i) != null && list.adapter.getMessage(i).pttId == pttId) position = i;
            }
            rows.performItemClick(null, position, position);
            assertTrue("the record is replayed", AppTestSupport.waitInRealTime(() -> played.get() >= PCM * FRAMES, 20000));
            other.detach(TG);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** The name the voice-record list shows on the row of this talk, or null while it has none. */
    static String callerOf(itrunkPttActivity ptt, int pttId) {
        PttMsgAdapter adapter = ((itrunkPttListFragment) ptt.listFragment).adapter;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            PttMessage m = adapter.getMessage(i);
            if (m != null && m.pttId == pttId) {
                View row = adapter.getView(i, null, (ViewGroup) ptt.findViewById(R.id.ptt_list));
                TextView name = row.findViewById(R.id.receive_name);
                return name == null ? null : name.getText().toString();
            }
        }
        return null;
    }

    /** Three coded frames of the other member's voice, as its encoder would send them. */
    static byte[] voice(int seq) {
        byte[] b = new byte[FRAME * FRAMES];
        for (int i = 0; i < b.length; i++) {
            b[i] = i % FRAME == 0 ? (byte) 0x0c : (byte) (seq * 7 + i);
        }
        return b;
    }
}
