/*
 * Handles AudioManager SCO audio-state broadcasts for one BlueTooth_Default owner; openSco
 * registers it and closeSco removes it. On connect (state 1) it marks SCO up, resets both SCO
 * counters, notifies every listener and releases the headset proxy. Otherwise it marks SCO down
 * and, while ACL and the adapter are up, retries. A connecting state restarts SCO up to five
 * times, other states send code 0 to the first listener up to ten times, and exhausting either
 * budget calls resetConnection, the second after a timeout toast.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.utils.Logger;

final class ScoStateReceiver extends BroadcastReceiver {
    final BlueTooth_Default owner;

    ScoStateReceiver(BlueTooth_Default owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing, which falls into the unknown-state path.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        if (1 == state) {
            Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth SCO connected");
            this.owner.scoConnected = true;
            this.owner.scoRetryCount = 0;
            this.owner.scoRestartCount = 0;
            owner.notifyScoConnected(true);
            BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Releases the proxy obtained by HeadsetProxyListener once SCO is connected.
            if (localBluetoothAdapter != null)
                localBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.owner.headset);
        } else {
            // Set before the checks, so even ignored states leave scoConnected false.
            this.owner.scoConnected = false;
            // No retry happens after an adapter-reported disconnect, because onReceive cleared
            // aclConnected.
            if (!this.owner.aclConnected) {
                Logger.log(BroadCastR_BlueTooth.TAG, "acl is disconnected when opening sco in sco state: " + state);
                return;
            } else {
                BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if ((localBluetoothAdapter == null) || (!localBluetoothAdapter.isEnabled())) {
                    Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth adapter is null or disabled when opening sco");
                    return;
                } else {
                    // closeSco unregisters this receiver and notifies false, so this receiver gets
                    // no further broadcasts until openSco registers a new one. It then waits one
                    // second before the retry count below.
                    if (state == 0) {
                        Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth SCO state: SCO_AUDIO_STATE_DISCONNECTED");
                        owner.closeSco();
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            Logger.logException(80, BroadCastR_BlueTooth.TAG, e);
                        }
                    } else if (2 == state) {
                        Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth SCO state: SCO_AUDIO_STATE_CONNECTING");
                        if (this.owner.scoConnected) {
                            return;
                        } else {
                            // Restart budget of five: counts 0 to 4 restart SCO and send code 3.
                            // The sixth connecting broadcast resets the count and calls
                            // resetConnection, and neither path reaches the generic retry below.
                            if (owner.scoRestartCount < 5) {
                                owner.scoRestartCount++;
                                Logger.log(BroadCastR_BlueTooth.TAG, "restart bluetooth SCO " + owner.scoRestartCount);
                                owner.audioManager.startBluetoothSco();
                                owner.notifyState(3);
                                return;
                            } else {
                                owner.scoRestartCount = 0;
                                Logger.log(BroadCastR_BlueTooth.TAG, "restart bluetooth SCO timeout");
                                this.owner.resetConnection();
                            }
                            return;
                        }
                    } else {
                        Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth SCO state: UNKOWN STATE");
                    }
                    // Reached for the disconnected and unknown states. Ten retries send code 0;
                    // the eleventh shows a long toast, resets the count and calls resetConnection,
                    // which blocks this broadcast callback for several seconds.
                    if (owner.scoRetryCount < 10) {
                        owner.scoRetryCount++;
                        owner.notifyState(0);
                        Logger.log(BroadCastR_BlueTooth.TAG, "connect bluetooth SCO retry " + owner.scoRetryCount);
                    } else {
                        Toast.makeText(MyApplication.getInstance(), context.getString(R.string.bluetooth_notiec_connection_timeout), Toast.LENGTH_LONG).show();
                        owner.scoRetryCount = 0;
                        Logger.log(BroadCastR_BlueTooth.TAG, "connect bluetooth SCO timeout");
                        owner.resetConnection();
                    }
                }
            }
        }
    }
}
