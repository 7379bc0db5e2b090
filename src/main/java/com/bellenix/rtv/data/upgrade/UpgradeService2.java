/*
 * Downloads the upgrade APK over plain HTTP when the system download manager is unavailable, and
 * shows a download notification while the download runs. onStartCommand prepares an empty target
 * file and the notification. DownloadRunnable then calls downloadFile on a worker thread and posts
 * the shared message to this service's handler. handleMessage removes the notification, installs
 * on success and stops the service.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.remote.HttpCheckVer;
import com.bellenix.rtv.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeService2 extends Service implements Handler.Callback {
    HttpCheckVer.VerInfo verInfo;
    File apkFile;
    /**
     * Created with this service as its callback on the thread that builds the service, its main
     * thread, so handleMessage runs there rather than on the download thread.
     */
    final Handler handler = new Handler(this);
    /**
     * A single message that DownloadRunnable fills with what 1 for success or 0 for failure.
     */
    final Message message = new Message();
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private int notificationId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        verInfo = UpgradeManager.getInstance().verInfo;
        if (verInfo != null) {
            apkFile = UpgradeManager.getInstance().getDownloadFile();
            // remove old
            if (apkFile.exists()) {
                apkFile.delete();
            }
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_download);
            remoteViews.setTextViewText(R.id.notificationTitle, getString(R.string.app_name)
                    + getString(R.string.ui_notice_upgrade_notification));
            remoteViews.setTextViewText(R.id.notificationPercent, "0%");
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_itrunk_middle);
            notification = new Notification.Builder(getApplicationContext())
                    .setContent(remoteViews)
                    .setSmallIcon(R.drawable.icon_download)
                    .setLargeIcon(bitmap)
                    .build();
            notificationManager.notify(notificationId, notification);

            new Thread(new DownloadRunnable(this)).start();
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The notification exists only if onStartCommand passed its version check, and it is
        // cancelled whatever the outcome.
        if (notification != null) {
            notificationManager.cancel(notificationId);
        }

        switch (msg.what) {
            case 0:
                Logger.log("UpgradeService2", "upgrade failed");
                break;
            case 1:
                Logger.log("UpgradeService2", "upgrade success");
                // Same handling as the download-manager path: an incompatible version clears the
                // saved home address and port before install.
                if (!verInfo.compatible) {
                    SettingsStore.setHomeIp(null);
                    SettingsStore.setHomePort(0);
                }
                UpgradeManager.installApk(UpgradeService2.this, apkFile);
                break;
            default:
                break;
        }
        stopSelf();
        return true;
    }

    public static boolean downloadFile(String urlString, File targetFile) {
        // Marks a download as running for UpgradeManager and the dialog; the finally block clears
        // the flag on every exit.
        UpgradeManager.downloading = true;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean isSuccess;
        try {
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Ten-second limits for connecting and for each read, given in milliseconds.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Content length is -1 when the server sends none, so such a download is reported
                // incomplete even if all bytes arrived.
                int fileLength = connection.getContentLength();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(targetFile, false);
                    byte[] buffer = new byte[1024];
                    int len;
                    long total = 0;
                    // Copies in 1024-byte chunks, writing only the len bytes that each read
                    // returned.
                    while ((len = inputStream.read(buffer)) != -1) {
                        total += (long) len;
                        outputStream.write(buffer, 0, len);
                    }
                    // True only if the byte count matches the announced length; for example, 2048
                    // announced and 2048 read succeeds, while 2000 read returns false.
                    isSuccess = (total == fileLength);
                    return isSuccess;
                } else {
                    Logger.log(100, "UpgradeService2", "err " + connection.getResponseCode());
                    // A status other than 200 becomes an exception and takes the same logging and
                    // rethrow path as network errors.
                    throw new Exception("fail!");
                }
            } catch (Exception e) {
                Logger.log(100, "UpgradeService2", "download failed: " + e);
                throw e;
            } finally {
                UpgradeManager.downloading = false;
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } catch (Exception thrown) {
            // Writing the rethrow as a throw statement lets the method end here without a return
            // value.
            throw rethrowUnchecked(thrown);
        }
    }

    // passes a checked exception on to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is to a type parameter that is erased at runtime, so the original exception is
        // thrown as it is; the call site infers RuntimeException for T.
        throw (T) thrown;
    }
}
