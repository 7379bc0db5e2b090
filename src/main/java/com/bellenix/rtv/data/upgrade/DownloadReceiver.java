/*
 * Reacts to the system's download-complete broadcast on behalf of UpgradeService. It looks up the
 * service's current download by id, installs the APK on success if the file parses as a package,
 * and otherwise queues the same download again. It reads the manager, id, file and version info
 * that the service's callback and start command stored, so it can only act after DownloadTask has
 * reported back.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.utils.Logger;

final class DownloadReceiver extends BroadcastReceiver {
    final UpgradeService service;

    DownloadReceiver(UpgradeService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // Cleared first, so the flag drops even when the lookup below returns early or
                // finds no row.
                UpgradeManager.downloading = false;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(service.downloadId);
                // Still null until ServiceDownloadCallback has run, that is, before any download
                // has been enqueued.
                if (service.downloadManager == null) {
                    return;
                }
                Cursor cursor = service.downloadManager.query(query);
                if (cursor.moveToFirst()){
                    Context context1 = MyApplication.getInstance().getApplicationContext();
                    switch(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        case DownloadManager.STATUS_PAUSED:
                            Logger.log("UpgradeService", "download paused");
                            // falls through
                        case DownloadManager.STATUS_PENDING:
                            Logger.log("UpgradeService", "download pending");
                            // falls through
                        case DownloadManager.STATUS_RUNNING:
                            Logger.log("UpgradeService", "download running");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Logger.log("UpgradeService", "download success");
                            // A file that exists but does not parse as a package archive is
                            // handled like a failed download: it is queued again with the same
                            // callback, which replaces the stored id and file.
                            if (service.apkFile != null && service.apkFile.exists() && UpgradeManager.isApkValid(context1, service.apkFile.getPath())) {
                                if (!service.verInfo.compatible) {
                                    // An incompatible new version clears the saved home address
                                    // and port before the installer opens.
                                    SettingsStore.setHomeIp(null);
                                    SettingsStore.setHomePort(0);
                                }
                                UpgradeManager.installApk(context1, service.apkFile);
                                service.stopSelf();
                            } else {
                                new Thread(new DownloadTask(service.verInfo, service.callback)).start();
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Logger.log("UpgradeService", "download failed");
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
