/*
 * Starts a system download-manager download for the current version info and registers
 * DownloadReceiver to handle its completion; with no version info it stops at once.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bellenix.rtv.data.remote.HttpCheckVer;

import java.io.File;

public class UpgradeService extends Service {
    HttpCheckVer.VerInfo verInfo;
    long downloadId = 0;
    DownloadManager downloadManager;
    File apkFile;

    /**
     * Copies the manager, id and file from DownloadTask onto this service for the receiver to
     * read.
     */
    DownloadCallback callback = new ServiceDownloadCallback(this);
    private DownloadReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        verInfo = UpgradeManager.getInstance().verInfo;
        if (verInfo != null) {
            // register download receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            receiver = new DownloadReceiver(this);
            registerReceiver(receiver, filter);

            // start download
            new Thread(new DownloadTask(verInfo, callback)).start();
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
