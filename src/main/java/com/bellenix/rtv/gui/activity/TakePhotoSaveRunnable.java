package com.bellenix.rtv.gui.activity;

import com.bellenix.rtv.support.message.GpsPoint;

import java.io.File;

final class TakePhotoSaveRunnable implements Runnable {
    final TakePhotoSaveCallback parent;
    final GpsPoint location;
    final String caption;
    final File file;

    TakePhotoSaveRunnable(TakePhotoSaveCallback p, GpsPoint l, String c, File f) {
        parent = p;
        location = l;
        caption = c;
        file = f;
    }

    @Override
    public final void run() {
        if (parent.activity.tempFile != null) {
            TakePhotoActivity.onPhotoSaved(parent.activity, parent.activity.tempFile, location, caption);
        } else {
            TakePhotoActivity.onPhotoSaved(parent.activity, file, location, caption);
        }
    }
}
