/*
 * Process-wide singleton, obtained through me(), that drives a native tone engine whose library
 * loads when the class initializes. init creates the native handle once; until it succeeds,
 * nativeTonePtr stays -1 and every other method returns without acting. Monitoring runs through
 * setMonitorCallback, addMonitorTone and startMonitor, and native code reports matches through
 * onToneReceive.
 */
package com.dorlerex.sdk;

import android.content.Context;
import android.media.AudioManager;

public class QttTone {

    private Context mContext;
    private AudioManager mAudioManager;
    private long nativeTonePtr = -1;
    private Object mUserdata;
    private QttToneReceiveCallback mCallback;

    static {
        System.loadLibrary("DorleRex");
    }

    private QttTone() {
    }


    private static QttTone instance = null;

    public static synchronized QttTone me() {
        if (instance == null) {
            instance = new QttTone();
        }

        return instance;
    }

    public void init(Context context, String appkey) throws QttException {
        // Once a handle exists, repeat calls are ignored, even with a different context or appkey.
        if (nativeTonePtr != -1) return;
        this.mContext = context;
        this.nativeTonePtr = this.nativeInit(this.mContext, appkey);
        if (this.nativeTonePtr == -1) {
            throw new QttException("初始化失败,请检查appKey或者网络原因");
        }
        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * The callback and user data are kept even before init, but they are registered natively only
     * when a handle exists, so a call made before init leaves native code unaware of them.
     */
    public void setMonitorCallback(QttToneReceiveCallback callback, Object userData) {
        this.mCallback = callback;
        this.mUserdata = userData;
        if (nativeTonePtr == -1) return;
        nativeSetMonitorCallback(this.nativeTonePtr);
    }

    public void addMonitorTone(String filePath, int fileId, int repeat, float threshold) {
        if (nativeTonePtr == -1) return;
        this.nativeAddMonitorTone(this.nativeTonePtr, filePath, fileId, repeat, threshold);
    }

    // 开始监听
    public void startMonitor() {
        if (nativeTonePtr == -1) return;
        this.nativeStartMonitor(this.nativeTonePtr);
    }

    // 停止监听
    public void stopMonitor() {
        if (nativeTonePtr == -1) return;
        this.nativeStopMonitor(this.nativeTonePtr);
    }

    public void playTone(String filePath, int fileId, int repeat, float threshold, int loopCounter) {
        if (nativeTonePtr == -1) return;
        this.nativePlayTone(this.nativeTonePtr, filePath, fileId, repeat, threshold, loopCounter);
    }


    public void free() {
        if (nativeTonePtr != -1) {
            // The handle takes whatever nativeFree returns, so the -1 guards block later calls
            // only if that value is -1.
            this.nativeTonePtr = this.nativeFree(this.nativeTonePtr);
        }
    }


    private boolean isSpeakerOn = false;


    public void enableSpeaker(boolean enable) {
        if (this.nativeTonePtr == -1) return;
        // Tracks the last requested state locally, starting at false, and calls AudioManager only
        // on a change; speakerphone changes made elsewhere are not seen.
        if (this.isSpeakerOn != enable) {
            this.isSpeakerOn = enable;
            this.mAudioManager.setSpeakerphoneOn(this.isSpeakerOn);
        }
    }

    // begin native method
    private native long nativeInit(Object context, String appkey);

    private native long nativeFree(long tonePtr);

    private native void nativeSetMonitorCallback(long tonePtr);

    private native void nativeAddMonitorTone(long tonePtr, String filePath, int fileId, int repeat, float threshold);

    private native void nativeStartMonitor(long tonePtr);

    private native void nativeStopMonitor(long tonePtr);

    private native void nativePlayTone(long tonePtr, String filePath, int fileId, int repeat, float threshold, int loopCounter);
    // end native method


    // invoke from jni
    private void onToneReceive(String filePath, long fileId, long offset) {
        // Native code calls this; with no callback set, the event is dropped.
        if (this.mCallback != null) {
            this.mCallback.onToneReceived(filePath, fileId, offset, mUserdata);
        }
    }

}
