package com.bellenix.rtv.data.audio;

import android.util.SparseArray;

final class WriteTask implements Runnable {
    private boolean writeHeader;
    private boolean closeFile;
    private SparseArray buffer;
    final AudioFile owner;

    public WriteTask(AudioFile file, boolean createFile, boolean finished, SparseArray files) {
        owner = file;
        buffer = files.clone();
        writeHeader = createFile;
        closeFile = finished;
    }

    @Override
    public final void run() {
        owner.writeFile2(writeHeader, closeFile, buffer);
    }
}
