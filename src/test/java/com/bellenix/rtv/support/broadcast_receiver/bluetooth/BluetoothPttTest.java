package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.gui.activity.PttScreenTest;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPttTest {
    static final int TG = 20111;

    /** The vendor headset event the PTT mic's TALK button sends: 1 pressed, 0 released. */
    private static Intent talk(int pressed) {
        Intent event = new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        event.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        event.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {"TALK", pressed});
        return event;
    }

    private static ByteBuffer pttStatus(LinkMember other) throws Exception {
        ByteBuffer[] got = new ByteBuffer[1];
        assertTrue("ptt status at the other member", AppTestSupport.waitInRealTime(() -> (got[0] = other.receive(0x400B, 30)) != null, 20000));
        return got[0];
    }

    @Test
    public void pttMicTalksOnTheCurrentGroupOnceItsScoAudioIsUp() throws Exception {
        new PttScreenTest().installAmrCodecs();
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.startAppService();
        try (LinkMember other = new LinkMember(5113)) {
            assertTrue(other.attach(TG));
            itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1111", "111111"));
            assertTrue("current group attached with the other member", AppTestSupport.waitInRealTime(() -> {
                int[] ids = MyApplication.getDataManager().getAttachedIds(TG);
                return ids != null && ids.length > 1;
            }, 20000));

            // a paired DellKing PTT mic connects: the program takes its headset profile and opens SCO audio
            AudioManager audio = app.getSystemService(AudioManager.class);
            shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice mic = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(mic).setName("DellKing PTT Mic");
            shadowOf(mic).setBondState(BluetoothDevice.BOND_BONDED);
            BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
            shadowOf(headset).addConnectedDevice(mic);
            shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, mic));
            assertTrue("SCO asked for", AppTestSupport.waitFor(() -> audio.isBluetoothScoOn(), 20000));

            // before the SCO audio is up the button is ignored
            app.sendBroadcast(talk(1));
            assertEquals(null, other.receive(0x400B, 1000));
            app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                    .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
            assertTrue(AppTestSupport.waitFor(() -> BroadCastR_BlueTooth.getInstance().isScoConnected(), 20000));

            app.sendBroadcast(talk(1));
            ByteBuffer grant = pttStatus(other);
            assertEquals(TG, grant.getInt(0));
            assertEquals(1, grant.get(8));
            assertEquals(5111, grant.getInt(9));
            app.sendBroadcast(talk(0));
            ByteBuffer release = pttStatus(other);
            assertEquals(3, release.get(8));
            assertEquals(5111, release.getInt(9));
            other.detach(TG);
            home.finish();
        }
    }
}
