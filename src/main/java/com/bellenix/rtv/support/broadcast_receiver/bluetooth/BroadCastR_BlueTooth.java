/*
 * Base receiver that holds the shared Bluetooth SCO state: a lazily created singleton, the
 * listener list, connection flags and the retry counters that HeadsetProxyListener and
 * ScoStateReceiver update. Subclasses implement the proxy and SCO operations. notifyScoConnected
 * sends a connection result to every listener, while notifyState sends numeric codes only to the
 * first. identifyDevice classifies a device name against two fixed name sets and stores the result
 * in deviceType.
 */
package com.bellenix.rtv.support.broadcast_receiver.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.media.AudioManager;
import android.os.Build;

import com.bellenix.rtv.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BroadCastR_BlueTooth extends BroadcastReceiver {
    protected static BroadCastR_BlueTooth instance = null;
    protected static String TAG = "BroadCastR_BlueTooth";
    /**
     * Raw sets of exact device names; contains matches whole strings, case-sensitively.
     */
    protected static HashSet micDevices = new MicDeviceNames();
    protected static HashSet headsetDevices = new HeadsetDeviceNames();
    /**
     * The volatile flags are written from broadcast callbacks and read inside synchronized
     * methods; volatile makes each write visible without taking a lock.
     */
    protected volatile boolean connecting;
    protected volatile boolean scoConnected;
    protected int deviceType;
    protected BluetoothDevice activeDevice;
    protected AudioManager audioManager;
    protected BroadcastReceiver scoReceiver;
    protected ArrayList<ScoListener> listeners = new ArrayList<>();
    /**
     * Starts true, so SCO retries are allowed before any ACL broadcast arrives; onReceive clears
     * it on an adapter disconnect.
     */
    protected volatile boolean aclConnected = true;
    /**
     * Retry budgets: scoRetryCount allows ten, scoRestartCount five and headsetRetryCount ten
     * attempts. Each is reset on success or on a new recognised connection.
     */
    protected int scoRetryCount = 0;
    protected int scoRestartCount = 0;
    protected int headsetRetryCount = 0;


    /**
     * A cheap null check first, then a second check inside the synchronized createInstance, so
     * concurrent first calls create only one instance.
     */
    public static BroadCastR_BlueTooth getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public final boolean isScoConnected() {
        return this.scoConnected;
    }

    /**
     * The switch has only a default case, so every brand yields BlueTooth_Default.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            String brand = Build.BRAND;
            Logger.log(TAG, "cellphone brand: " + brand);
            switch (brand) {
                default: {
                    instance = new BlueTooth_Default();
                }
            }
        }
    }

    /**
     * Listeners are compared by identity and a duplicate is ignored, so a listener added twice
     * still receives each notification once.
     */
    public final void addListener(ScoListener paramStateListener) {
        for (ScoListener localStateListener : listeners) {
            if (localStateListener == paramStateListener) {
                return;
            }
        }
        listeners.add(paramStateListener);
    }

    /**
     * Removes only the first identity match; a listener that is not registered leaves the list
     * unchanged.
     */
    public final void removeListener(ScoListener paramStateListener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == paramStateListener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Iterates the live list, so listeners must not add or remove listeners from inside
     * onScoConnectionChanged.
     */
    protected final void notifyScoConnected(boolean paramBoolean) {
        Iterator<ScoListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ScoListener localStateListener = iterator.next();
            localStateListener.onScoConnectionChanged(paramBoolean);
        }
    }

    /**
     * Reports a state code to the first registered listener only.
     */
    protected final void notifyState(int paramInt) {
        if (listeners.size() > 0) {
            ((ScoListener) listeners.get(0)).onScoState(paramInt);
        }
    }

    /**
     * Returns 1 for a mic name, 2 for a headset name and -1 otherwise, storing the same value in
     * deviceType. For example, an unknown name gives -1 and callers skip that device.
     */
    public final int identifyDevice(String paramString) {
        if (micDevices.contains(paramString)) {
            Logger.log(TAG, "bluetooth DellKing PTT Mic connected");
            this.deviceType = 1;
        } else if (headsetDevices.contains(paramString)) {
            this.deviceType = 2;
            Logger.log(TAG, "bluetooth DellKing PTT HeadSet connected");
        } else {
            this.deviceType = -1;
        }
        return this.deviceType;
    }

    /**
     * Returns whether the proxy request was issued; its completion arrives asynchronously.
     */
    public abstract boolean requestHeadsetProxy();

    public abstract void reconnect();

    public abstract void openSco();

    public abstract void closeSco();
}
