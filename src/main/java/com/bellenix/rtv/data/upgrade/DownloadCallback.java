/*
 * Hands the enqueued download's manager, id and destination file back to whoever queued it.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.DownloadManager;

import java.io.File;

public interface DownloadCallback {
    void onDownloaded(DownloadManager downloadManager, long downloadId, File file);
}
