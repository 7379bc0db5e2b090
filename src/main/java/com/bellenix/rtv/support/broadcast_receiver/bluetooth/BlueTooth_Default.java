/*
 * Default SCO controller. It registers itself for Bluetooth ACL and adapter connection-state
 * broadcasts, and when a recognised device connects it asks the adapter for a HEADSET profile
 * proxy. HeadsetProxyListener receives that proxy, stores it in headset, picks a recognised
 * connected device and calls openSco. openSco switches audio to in-call mode, starts SCO and
 * registers a ScoStateReceiver, which sets scoConnected and drives retries, calling
 * resetConnection when a retry budget runs out. The inherited fields (connecting, aclConnected,
 * the retry counters, listeners) are read and written by all three classes.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.utils.Logger;

import java.lang.reflect.Method;

public class BlueTooth_Default extends BroadCastR_BlueTooth {
    /**
     * HEADSET profile proxy, assigned by HeadsetProxyListener.onServiceConnected; connectProfile,
     * disconnectProfile and resetConnection read it, so a proxy must have arrived before they run.
     */
    BluetoothHeadset headset;
    /**
     * Target of the reflective connect and disconnect calls; set by a recognised connect broadcast
     * or by the proxy listener.
     */
    BluetoothDevice device;

    /**
     * Package-private, so instances come from BroadCastR_BlueTooth.createInstance. It registers
     * this receiver on the application context at system-high priority and caches the AudioManager
     * that openSco and closeSco depend on.
     */
    BlueTooth_Default() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        localIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        localIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        localIntentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        localIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        MyApplication.getInstance().registerReceiver(this, localIntentFilter);
        audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true only when the adapter exists and is enabled, which means the proxy request was
     * issued, not that a proxy is connected; the proxy arrives later in
     * HeadsetProxyListener.onServiceConnected. connecting is cleared first so the listener can set
     * it again when it finds a recognised device.
     */
    @Override
    public final boolean requestHeadsetProxy() {
        boolean proxyConnected = true;
        connecting = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if ((adapter != null) && (adapter.isEnabled())) {
            HeadsetProxyListener listener = new HeadsetProxyListener(this, adapter);
            adapter.getProfileProxy(MyApplication.getInstance(), listener, BluetoothProfile.HEADSET);
        } else {
            proxyConnected = false;
            Logger.log(TAG, "bluetooth proxy NOT connected");
        }
        return proxyConnected;
    }

    /**
     * disconnect and connect
     */
    @Override
    public final synchronized void reconnect() {
        // If SCO is already up, listeners just get true again. Otherwise closeSco tears SCO down
        // and notifies false, and a fresh proxy request restarts the path that ends in openSco.
        if (scoConnected) {
            Logger.log(TAG, "bluetooth SCO is already connected");
            notifyScoConnected(true);
        } else {
            closeSco();
            requestHeadsetProxy();
        }
    }

    /**
     * open bluetooth SCO connection
     */
    @Override
    public final synchronized void openSco() {
        // When SCO is already connected, the true notification is repeated. Otherwise the method
        // acts only if the platform supports SCO outside a call; if it does not, nothing happens
        // and no listener is notified.
        if (scoConnected) {
            Logger.log(TAG, "bluetooth SCO is already connected");
            notifyScoConnected(true);
        } else if (audioManager.isBluetoothScoAvailableOffCall()) {
            if (!audioManager.isBluetoothScoOn())
                audioManager.setBluetoothScoOn(true);
            // If setting the mode or starting SCO throws, the method returns before any state
            // receiver is registered, so scoConnected stays false and no retry runs.
            try {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.startBluetoothSco();
            } catch (Exception e) {
                Logger.logException(80, "bluetooth", e);
                return;
            }
            // Drops any receiver left from an earlier attempt so that only one ScoStateReceiver
            // handles state broadcasts at a time.
            if (scoReceiver != null) {
                MyApplication.getInstance().unregisterReceiver(scoReceiver);
                scoReceiver = null;
            }
            scoReceiver = new ScoStateReceiver(this);
            // The result is asynchronous: scoConnected becomes true only when ScoStateReceiver
            // sees the connected state.
            MyApplication.getInstance().registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            Logger.log(TAG, "open bluetooth SCO connection");
        }
    }

    /**
     * close bluetooth SCO connection
     */
    @Override
    public final synchronized void closeSco() {
        // The state receiver is unregistered before SCO is stopped, so the disconnect broadcast
        // this causes does not reach ScoStateReceiver and start retries.
        if (scoReceiver != null) {
            MyApplication.getInstance().unregisterReceiver(scoReceiver);
            this.scoReceiver = null;
        }
        // Listeners are notified false unconditionally, even if SCO was never open.
        this.audioManager.stopBluetoothSco();
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
        this.scoConnected = false;
        notifyScoConnected(false);
        Logger.log(TAG, "close bluetooth SCO connection");
    }

    /*
     * monitor bluetooth
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // Only ACTION_CONNECTION_STATE_CHANGED is acted on. The two ACL actions match but do
        // nothing, and the disconnect-requested action matches no branch.
        String action = paramIntent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) ;
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) ;
        else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            Logger.log(TAG, "ACTION_CONNECTION_STATE_CHANGED " + paramIntent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1));
            // 0 is BluetoothAdapter.STATE_DISCONNECTED. The default of -1 for a missing extra
            // matches neither branch.
            if (paramIntent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) == 0) {
                Logger.log(TAG, "ACTION_ACL_DISCONNECTED");
                BluetoothDevice dev = (BluetoothDevice) paramIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Clearing aclConnected makes ScoStateReceiver stop retrying. State code 1 goes
                // only to the first listener.
                if ((dev != null) && (listeners.size() > 0)) {
                    aclConnected = false;
                    notifyState(1);
                    connecting = false;
                    activeDevice = null;
                }
            } else if (paramIntent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) == 2) {
                // 2 is BluetoothAdapter.STATE_CONNECTED.
                Logger.log(TAG, "ACTION_ACL_CONNECTED");
                BluetoothDevice dev = (BluetoothDevice) paramIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // identifyDevice also records deviceType as a side effect; a name found in neither
                // set returns -1 and the broadcast is ignored.
                if ((dev != null) && (listeners.size() > 0) && (identifyDevice(dev.getName()) != -1)) {
                    device = dev;
                    // Each new recognised connection resets all three retry budgets.
                    scoRetryCount = 0;
                    scoRestartCount = 0;
                    headsetRetryCount = 0;
                    // 12 is BluetoothDevice.BOND_BONDED. An unbonded device is still stored in
                    // device, but no proxy is requested for it.
                    if (dev.getBondState() == 12) {
                        connecting = true;
                        try {
                            // Blocks the broadcast thread for one second before aclConnected is
                            // set and the proxy is requested.
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            Logger.logException(80, TAG, e);
                        }
                        aclConnected = true;
                        requestHeadsetProxy();
                    }
                }
            }
        }
    }

    /**
     * Calls connect(BluetoothDevice) on the proxy's class by reflection. Any failure, such as an
     * absent method, denied access or a null headset, is logged and yields false.
     */
    private boolean connectProfile() {
        boolean result = false;
        try {
            Method method = headset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            method.setAccessible(true);
            result = (Boolean) method.invoke(headset, device);
            Logger.log(TAG, "connect BluetoothProfile.HEADSET is " + result);
        } catch (Exception e) {
            Logger.logException(100, TAG, e);
        }
        return result;
    }

    /**
     * Mirror of connectProfile for disconnect; it returns false on any exception.
     */
    private boolean disconnectProfile() {
        boolean result = false;
        try {
            Method method = headset.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
            method.setAccessible(true);
            result = (Boolean) method.invoke(headset, device);
            Logger.log(TAG, "disconnect BluetoothProfile.HEADSET is " + result);
        } catch (Exception e) {
            Logger.logException(100, TAG, e);
        }
        return result;
    }

    /**
     * Closes SCO, reconnects the headset profile and requests the proxy again.
     */
    protected final void resetConnection() {
        closeSco();
        // The sequence is disconnect, wait one second, connect, then wait five seconds. It blocks
        // the calling thread for about six seconds, and the return values of the profile calls are
        // ignored.
        disconnectProfile();
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
            Logger.logException(80, TAG, e);
        }
        connectProfile();
        try {
            Thread.sleep(5000L);
        } catch (Exception e) {
            Logger.logException(80, TAG, e);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // The old proxy is released before a new one is requested, so headset is replaced when
            // HeadsetProxyListener runs again.
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        requestHeadsetProxy();
    }
}
