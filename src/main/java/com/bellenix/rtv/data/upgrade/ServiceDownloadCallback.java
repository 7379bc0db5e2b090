/*
 * Stores the enqueued download's manager, id and target file on UpgradeService, where
 * DownloadReceiver reads them when the completion broadcast arrives.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.DownloadManager;

import java.io.File;

final class ServiceDownloadCallback implements DownloadCallback {
    final UpgradeService service;

    ServiceDownloadCallback(UpgradeService service) {
        this.service = service;
    }

    @Override
    public final void onDownloaded(DownloadManager downloadManager, long downloadId, File file) {
        service.downloadManager = downloadManager;
        service.downloadId = downloadId;
        service.apkFile = file;
    }
}
