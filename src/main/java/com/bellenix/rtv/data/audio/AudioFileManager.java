package com.bellenix.rtv.data.audio;

import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.ChannelConfig2;
import com.bellenix.rtv.utils.MessageThread;
import com.bellenix.rtv.utils.Logger;

import java.util.concurrent.Semaphore;

public final class AudioFileManager extends MessageThread {
    static final Semaphore lock = new Semaphore(1);
    static final SparseArray semaphores = new SparseArray();
    static int pendingCount = 0;
    static Semaphore heldSemaphore = null;

    public static AudioFile create(int sessionId, ChannelConfig2 channelConfig2, int mode) {
        if (channelConfig2 == null) {
            return null;
        }

        lock.acquireUninterruptibly();
        if (pendingCount == 0) {
            Semaphore semaphore = (Semaphore) semaphores.get(channelConfig2.getTgid());
            if (semaphore == null) {
                semaphore = new Semaphore(1);
                semaphores.put(channelConfig2.getTgid(), semaphore);
            }
            semaphore.acquireUninterruptibly();
            heldSemaphore = semaphore;
        }
        pendingCount++;
        lock.release();

        AudioFile file = new AudioFile(sessionId, channelConfig2, mode);

        lock.acquireUninterruptibly();
        pendingCount--;
        if (pendingCount == 0) {
            Semaphore semaphore = heldSemaphore;
            heldSemaphore = null;
            semaphore.release();
        }
        lock.release();
        return file;
    }

    public static AudioFile create(int sessionId, int tgId, int pttId, int ownerId, int codecId, long timestamp) {
        lock.acquireUninterruptibly();
        if (pendingCount == 0) {
            Semaphore semaphore = (Semaphore) semaphores.get(tgId);
            if (semaphore == null) {
                semaphore = new Semaphore(1);
                semaphores.put(tgId, semaphore);
            }
            semaphore.acquireUninterruptibly();
            heldSemaphore = semaphore;
        }
        pendingCount++;
        lock.release();

        AudioFile file = new AudioFile(sessionId, tgId, pttId, ownerId, codecId, timestamp);

        lock.acquireUninterruptibly();
        pendingCount--;
        if (pendingCount == 0) {
            Semaphore semaphore = heldSemaphore;
            heldSemaphore = null;
            semaphore.release();
        }
        lock.release();
        return file;
    }

    public final void queueWrite(int seq, AudioFile file, int recvId) {
        if (file == null) {
            return;
        }

        ReplayRequest request = new ReplayRequest(this);
        request.flag = true;
        request.index = seq;
        request.message = file;
        request.notifyWhat = recvId;
        this.dispatchMessage(Message.obtain(this.handler, 1, request));
    }

    public final void requestFlush() {
        finish(Message.obtain(null, 2));
    }

    public final void requestClose() {
        this.dispatchMessage(Message.obtain(this.handler, 4));
    }

    @Override
    public final void run() {
        tag = "AudioFileManager";
        Logger.log(tag, getName() + " thread start.");
        MyApplication.getInstance().registerThread(this);
        Looper.prepare();
        this.bindHandler(new ReplayHandler(this));
        Looper.loop();
        bindHandler(null);
        MyApplication.getInstance().unregisterThread(this);
        Logger.log(tag, getName() + " thread end.");
    }

    static PlayInfo playInfo = null;
}
