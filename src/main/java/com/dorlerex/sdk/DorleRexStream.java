/*
 * Wraps one native audio stream handle and gates each native call on the lifecycle held in
 * streamStatus. Codec, RTP and file-input setters act only while inited, and mute and volume act
 * only while started. start, stop and free move between the states under a lock shared with
 * DorleRexEngine. Audio crosses JNI through two 4096-byte direct buffers: playBuffer fills one and
 * hands it down, while native code fills the other and calls nativeOnCaptureBuffer.
 */
package com.dorlerex.sdk;

import android.content.Context;
import android.media.AudioManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DorleRexStream {
    /**
     * Aliases DorleRexEngine's lock at class initialization, so setCaptureCb serializes with
     * start, stop and free, which lock DorleRexEngine.mutex directly.
     */
    private static Object mutex = DorleRexEngine.mutex;
    /**
     * 4096 bytes is the capacity of both direct buffers, so one playBuffer call can carry at most
     * this many bytes.
     */
    private final static int BUFSIZE = 1024 * 4;
    private long nativeStreamPtr;
    private int lastAudioMode;
    private QttStreamStatus streamStatus;
    private Context mContext;
    private AudioManager mAudioManager;
    private ByteBuffer inPayloadByteBuf = ByteBuffer.allocateDirect(BUFSIZE);  // audio output by qtt audio sdk
    private ByteBuffer outPayloadByteBuf = ByteBuffer.allocateDirect(BUFSIZE);  // audio capture by qtt audio sdk
    /**
     * The capture copy target is allocated at 2048 bytes in setCaptureCb and reused for every
     * callback, so its contents are overwritten by the next capture.
     */
    private byte[] buffer;
    private QttCaptureCallbak qttCaptureCallbak;
    private Object userdata;

    public DorleRexStream(Context context, long streamPtr) {
        // A -1 handle skips all setup and leaves streamStatus null, so none of the inited or
        // started checks below ever pass.
        if (streamPtr == -1) {
            return;
        }
        this.mContext = context;
        this.nativeStreamPtr = streamPtr;
        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.streamStatus = QttStreamStatus.inited;  // native stream init ok

    }

    // begin native method
    private native void nativeSetRtpParams(long streamPtr, int localPort, int remotePort, String payloadType, int clockRate, int channels, int type, int packetTime, int qos);

    private native void nativeSetCodecParams(long streamPtr, String codec, int sampleRate, int channels, int bitrate);

    private native void nativeSetFileParams(long streamPtr, String filePath);

    private native int nativeStart(long streamPtr);

    private native void nativeStop(long streamPtr);

    private native void nativeFree(long streamPtr);

    private native void nativeOutputSetVolume(long streamPtr, float volume);

    private native void nativeInputSetVolume(long streamPtr, float volume);

    private native void nativeMute(long streamPtr, boolean mute);

    /**
     * Hands native code the direct buffer it writes captured audio into before it calls
     * nativeOnCaptureBuffer.
     */
    private native void nativeSetPayloadCallback(long streamPtr, ByteBuffer byteBuffer);

    private native void nativePlayBuffer(long streamPtr, ByteBuffer byteBuffer, int payloadSize);

    private native void nativeSetAsFileInput(long streamPtr, int canClone, int canReceivePayload);

    // end native method

    public void setCodecParams(String charpName, int rate, int bit, int channelcounts) {
        if (streamStatus == QttStreamStatus.inited) {
            nativeSetCodecParams(this.nativeStreamPtr, charpName, rate, bit, channelcounts);
        }
    }

    public void setRtpParams(int localPort, int remotePort, String payloadType, int clockrate, int channelcounts, int type, int pakcettime, int qos) {
        if (streamStatus == QttStreamStatus.inited) {
            nativeSetRtpParams(this.nativeStreamPtr, localPort, remotePort, payloadType, clockrate, channelcounts, type, pakcettime, qos);
        }
    }

    public void setAsFileInput(int canClone, int canReceivePayload) {
        if (streamStatus == QttStreamStatus.inited) {
            nativeSetAsFileInput(this.nativeStreamPtr, canClone, canReceivePayload);
        }
    }

    /**
     * Unlike the other setters, this has no status check: it stores the callback and user data,
     * allocates the copy array and registers outPayloadByteBuf natively.
     */
    public void setCaptureCb(QttCaptureCallbak callbak, Object userData) {
        synchronized (mutex) {
            this.qttCaptureCallbak = callbak;
            this.userdata = userData;
            this.buffer = new byte[2048];
            this.nativeSetPayloadCallback(this.nativeStreamPtr, this.outPayloadByteBuf);
        }
    }

    public int start() {
        synchronized (DorleRexEngine.mutex) {
            // Stays -1 when the stream is not inited, for example when it is already started or
            // freed; otherwise it takes nativeStart's result, and only 0 advances to started.
            int retcode = -1;
            if (streamStatus == QttStreamStatus.inited) {
                // The current mode is saved before switching, so stop can put it back.
                this.lastAudioMode = mAudioManager.getMode();
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                retcode = nativeStart(this.nativeStreamPtr);
                if (retcode == 0) {
                    streamStatus = QttStreamStatus.started;
                }
            }
            return retcode;
        }
    }

    public void mute(boolean isMute) {
        if (streamStatus == QttStreamStatus.started) {
            nativeMute(this.nativeStreamPtr, isMute);
        }
    }

    public void setOutputVolume(float volume) {
        if (streamStatus == QttStreamStatus.started) {
            nativeOutputSetVolume(this.nativeStreamPtr, volume);
        }
    }

    public void setInputVolume(float volume) {
        if (streamStatus == QttStreamStatus.started) {
            nativeInputSetVolume(this.nativeStreamPtr, volume);
        }
    }

    public void stop() {
        synchronized (DorleRexEngine.mutex) {
            if (streamStatus == QttStreamStatus.started) {
                nativeStop(this.nativeStreamPtr);
                // Restores the mode saved by start, then returns to inited so the stream can be
                // reconfigured or started again.
                mAudioManager.setMode(this.lastAudioMode);
                streamStatus = QttStreamStatus.inited;
            }
        }
    }


    public void free() {
        synchronized (DorleRexEngine.mutex) {
            // The guard keeps a second free from releasing the native handle twice.
            if (streamStatus != QttStreamStatus.free) {
                nativeFree(this.nativeStreamPtr);
                streamStatus = QttStreamStatus.free;
            }
        }
    }

    public void playBuffer(byte[] buf, int offset, int size) {
        if (streamStatus == QttStreamStatus.started) {
            ((Buffer) this.inPayloadByteBuf).clear();
            ((Buffer) this.inPayloadByteBuf).position(0);
            // Copies size bytes from buf[offset] to position 0 of the direct buffer; a size above
            // BUFSIZE makes put throw BufferOverflowException.
            this.inPayloadByteBuf.put(buf, offset, size);
            this.nativePlayBuffer(this.nativeStreamPtr, this.inPayloadByteBuf, size);
        }
    }


    // invoke from jni
    private void nativeOnCaptureBuffer(int payloadSize) {
        // Native code calls this after writing payloadSize bytes, and it does nothing until a
        // callback is set. Reading starts at position 0, and a payloadSize above 2048 makes get
        // throw. The casts to Buffer bind position and clear to Buffer's own methods, which
        // ByteBuffer overrides with covariant returns on newer Java runtimes.
        if (qttCaptureCallbak != null) {
            ((Buffer) this.outPayloadByteBuf).position(0);
            this.outPayloadByteBuf.get(this.buffer, 0, payloadSize);
            qttCaptureCallbak.onCapture(this.buffer, payloadSize, this.userdata);
            ((Buffer) this.outPayloadByteBuf).position(0);
            ((Buffer) this.outPayloadByteBuf).clear();
        }
    }
}
