/*
 * Receives the asynchronous HEADSET profile proxy requested by
 * BlueTooth_Default.requestHeadsetProxy and writes its findings straight into the owner's fields.
 * It takes the first connected device whose name the owner recognises and opens SCO on it. With no
 * connected devices it counts an attempt, sends state code 2 to the first listener while
 * aclConnected holds and fewer than ten attempts were made, and then closes the proxy.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.bellenix.rtv.utils.Logger;

import java.util.Iterator;
import java.util.List;

final class HeadsetProxyListener
        implements BluetoothProfile.ServiceListener {
    final BlueTooth_Default owner;
    final BluetoothAdapter adapter;

    HeadsetProxyListener(BlueTooth_Default owner, BluetoothAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth proxy connected");
        if (profile == BluetoothProfile.HEADSET) {
            owner.headset = ((BluetoothHeadset) proxy);
            List devices = owner.headset.getConnectedDevices();
            // If devices exist but none is recognised, the loop ends without opening SCO or
            // closing the proxy.
            if (devices.size() != 0) {
                Iterator iterator = devices.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice localBluetoothDevice = (BluetoothDevice) iterator.next();
                    if (owner.identifyDevice(localBluetoothDevice.getName()) != -1) {
                        this.owner.device = localBluetoothDevice;
                        this.owner.connecting = true;
                        this.owner.activeDevice = localBluetoothDevice;
                        this.owner.openSco();
                        return;
                    }
                }
            } else {
                Logger.log(BroadCastR_BlueTooth.TAG, "no connectedDevices");
                // The post-increment compares the old value, so counts 0 to 9 pass. For example,
                // count 9 passes and becomes 10, then the next call fails at 10 but still
                // increments to 11. The counter is not reset here.
                if ((this.owner.aclConnected) && (this.owner.headsetRetryCount++ < 10)) {
                    Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth HEADSET profile connect retry " + this.owner.headsetRetryCount);
                    this.owner.notifyState(2);
                }
                // The proxy is closed in this branch whether or not a retry was reported, so the
                // next requestHeadsetProxy obtains a fresh one.
                this.adapter.closeProfileProxy(BluetoothProfile.HEADSET, this.owner.headset);
            }
        } else {
            Logger.log(BroadCastR_BlueTooth.TAG, "no BluetoothProfile.HEADSET");
        }
    }

    @Override
    public final void onServiceDisconnected(int paramInt) {
        Logger.log(BroadCastR_BlueTooth.TAG, "bluetooth proxy disconnected");
    }
}
