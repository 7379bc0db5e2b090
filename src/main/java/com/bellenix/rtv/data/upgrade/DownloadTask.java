/*
 * Queues the upgrade APK with the system download manager on a worker thread, targeting the
 * versioned file that UpgradeManager names. It then passes the manager, the download id and the
 * file to the callback. Nothing happens when no version info was given.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.remote.HttpCheckVer;

import java.io.File;

public final class DownloadTask implements Runnable {
    private HttpCheckVer.VerInfo verInfo;
    private DownloadCallback callback;

    public DownloadTask(HttpCheckVer.VerInfo verInfo, DownloadCallback callback) {
        this.verInfo = verInfo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = MyApplication.getInstance().getApplicationContext();
        if (verInfo != null) {
            // download to file
            File file = UpgradeManager.getInstance().getDownloadFile();
            // A leftover file with the same name is removed, so the new download writes to a free
            // path.
            if (file.exists()) {
                file.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(verInfo.url));
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription(context.getString(R.string.ui_notice_upgrade_notification));
            //设置通知的显示类型，下载进行时显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(false);
            request.allowScanningByMediaScanner();
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            //设置下载文件的类型
            String extension = MimeTypeMap.getFileExtensionFromUrl(verInfo.url);
            String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            request.setMimeType(mimeString);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //将这个请求添加到队列中
            long downloadId = downloadManager.enqueue(request);

            // The shared downloading flag is raised only when a callback receives the id; with a
            // null callback the download is still queued but the flag stays unchanged.
            if (callback != null) {
                callback.onDownloaded(downloadManager, downloadId, file);
                UpgradeManager.downloading = true;
            }
        }
    }
}
