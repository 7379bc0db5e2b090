package com.bellenix.rtv.data.audio;

import android.content.Context;
import android.util.SparseArray;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.ChannelConfig2;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.codec.CodecParams;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AudioFile {
    int maxSeq = 0;
    boolean finished = false;
    int mode = 1;
    int blockSize = 0;
    final int blockCount = 85;
    boolean created = false;
    int targetId = 0;
    public ChannelConfig2 info;
    boolean dirty = false;
    FileOutputStream outputStream;
    boolean first;
    final SparseArray previous;
    final SparseArray buffered;
    SparseArray pending;
    final ArrayList missing;
    SparseArray current;
    ExecutorService executor;

    AudioFile(int id, int tgid, int pttid, int ownerId, int codecId, long timestamp) {
        first = true;
        previous = new SparseArray();
        buffered = new SparseArray();
        missing = new ArrayList();
        current = buffered;
        pending = buffered;

        info = new ChannelConfig2();
        created = true;
        info.setLevel(tgid);
        info.setId(pttid);
        info.setOwnerId(ownerId);
        info.setCodecId(codecId);
        info.setEnabled(false);
        info.setTimestampMillis(timestamp);
        targetId = id;
        String fileName = String.format(
                Locale.US,
                "u%d_tg%d_ptt%d",
                SettingsStore.getUserId(),
                tgid,
                pttid);
        info.setTitle(fileName);
        mode = 2;
    }

    AudioFile(int id, ChannelConfig2 channel, int stage) {
        first = true;
        previous = new SparseArray();
        buffered = new SparseArray();
        missing = new ArrayList();
        current = buffered;
        pending = buffered;

        info = channel;
        created = false;
        mode = stage;
        if ((mode <= 0) || (mode > 3)) {
            mode = 1;
        }
        if (mode != 3) {
            loadFile();
        }

        targetId = id;
    }

    private void loadFile() {
        if (info == null) {
            return;
        }

        try {
            FileInputStream ios = MyApplication.getInstance().openFileInput(info.getFileName());

            byte[] buffer = new byte[4];
            ios.read(buffer);
            blockSize = ByteBuffer.wrap(buffer).getInt();

            int size = (blockSize + 4) * 100;
            buffer = new byte[size];
            int count = ios.read(buffer);

            while (count != -1) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);

                for (int j = 0; j < count / (blockSize + 4); j++) {
                    int key = byteBuffer.getInt();
                    byte[] value = new byte[blockSize];
                    byteBuffer.get(value);
                    buffered.put(key, value);
                }

                count = ios.read(buffer);
            }
            ios.close();
        } catch (FileNotFoundException e) {
            Logger.log(100, "AudioFile", "readAudioFile() FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.log(100, "AudioFile", "readAudioFile() IOException");
            e.printStackTrace();
        } catch (BufferUnderflowException e) {
            Logger.log(100, "AudioFile", "readAudioFile() BufferUnderflowException");
            e.printStackTrace();
        }
    }

    final boolean writeFile2(boolean createFile, boolean closing, SparseArray files) {
        boolean result = false;

        synchronized (this) {
            CodecParams codecParams = MyApplication.getCodecTable().getCodecParams(info.getCodec());
            blockSize = codecParams.frameSize * codecParams.frameCount;

            try {
                if (outputStream == null) {
                    outputStream = MyApplication.getInstance().openFileOutput(info.getFileName(), Context.MODE_PRIVATE);
                }

                if (createFile) {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                    byteBuffer.putInt(blockSize);
                    outputStream.write(byteBuffer.array());
                    if (MyApplication.debugAudioFile) {
                        Logger.log("AudioFile", info.getFileName() + " writeAudioFile: head: " + DeviceUtils.bytesToHexString(byteBuffer.array()));
                    }
                }

                ByteBuffer byteBuffer = ByteBuffer.allocate((blockSize + 4) * files.size());
                for (int i = 0; i < files.size(); i++) {
                    int seq = files.keyAt(i);
                    byte[] audio = (byte[]) files.get(seq);
                    if (audio != null) {
                        byteBuffer.putInt(seq);
                        byteBuffer.put(audio);
                    }
                }
                outputStream.write(byteBuffer.array(), 0, byteBuffer.position());
                outputStream.flush();

                if (closing) {
                    outputStream.close();
                    outputStream = null;
                    current.clear();
                    buffered.clear();
                    previous.clear();
                }

                result = true;

                files.clear();
            } catch (FileNotFoundException e) {
                Logger.log(60, "AudioFile", "writeFile() FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                Logger.log(60, "AudioFile", "writeFile() IOException");
                e.printStackTrace();
            } catch (BufferOverflowException e) {
                Logger.log(100, "AudioFile", "writeFile() BufferOverflowException");
            }
        }
        return result;
    }

    private void persist() {
        if (info == null) return;

        if (MyApplication.debugAudioFile) {
            Logger.log("AudioFile", String.format(Locale.US, "tg(%d) ptt(%d) caller (%d) fileName(%s) maxSent(%d) maxRecv(%d) missedSum(%d)",
                    info.getTgid(),
                    info.id,
                    info.getOwnerId(),
                    info.getFileName(),
                    info.getCount(),
                    info.getMaxRecv(),
                    info.getRemaining()));
        }
        MyApplication.getDataAccessor().dataManager.getCache().putSlot(targetId, info);
        MyApplication.getDataManager().updateAudioInfo(targetId, info);
    }

    public final void commit(boolean lastAudio, int maxS) {
        dirty = true;
        if (mode == 1) {
            return;
        } else if (mode == 3) {
            if (maxS > 0)
                if (maxS > info.getCount()) {
                    info.setCount(maxS);
                }
            if (lastAudio) {
                info.setFlagTwo();
            }

            if (maxSeq > 0) {
                int prevProgress = info.getMaxRecv();
                if (info.getMaxRecv() < maxSeq) {
                    for (int i = info.getMaxRecv(); i < maxSeq; i++) {
                        info.addItem(i);
                    }
                    info.setProgress(maxSeq);
                }
                for (int i = prevProgress; i < info.getMaxRecv(); i++) {
                    if (missing.indexOf(i) == -1) {
                        info.removeItem(i);
                    }
                }
            }
            if (info.hasChanges()) {
                persist();
            }
            return;
        } else {
            if (info.hasChanges()) {
                if (maxS > 0)
                    if (maxS > info.getCount()) {
                        info.setCount(maxS);
                    }
                info.setProgress(maxSeq);
                if (lastAudio) {
                    info.setFlagTwo();
                }
                if (buffered.size() < maxSeq) {
                    info.clearItems();
                    Iterator iterator = missing.iterator();
                    while (iterator.hasNext()) {
                        int seq = (Integer) iterator.next();
                        info.addItem(seq);
                    }
                }
                persist();
            }
        }
    }

    public final void write(int seq, byte[] audio) {
        if (MyApplication.debugAudioFile) {
            Logger.log("AudioFile", String.format(Locale.US, "write seq(%d) audio(%d)", seq, audio != null ? audio.length : 0));
        }
        if (seq != 0 && seq % blockCount == 0) {
            flushAsync(false);
        }
        current.put(seq, audio);
        if (audio == null) {
            missing.add(seq);
        }
        if (seq > maxSeq) {
            maxSeq = seq;
        }
    }

    final void flushAsync(boolean close) {
        if (current == buffered) {
            previous.clear();
            current = previous;
            pending = buffered;
        } else {
            buffered.clear();
            current = buffered;
            pending = previous;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (first && close) {
            executor.execute(new WriteTask(this, true, true, pending));
            executor.shutdown();
            first = false;
        } else if (first) {
            executor.execute(new WriteTask(this, true, false, pending));
            first = false;
        } else if (close) {
            executor.execute(new WriteTask(this, false, true, pending));
            executor.shutdown();
        } else {
            executor.execute(new WriteTask(this, false, false, pending));
        }
    }
}
