/*
 * Coordinates the app's self-upgrade: it holds the version info from the server check, shows the
 * upgrade prompt, and on confirmation either installs a cached APK or starts a download service.
 * UpgradeService is used when the system downloads provider is enabled, and UpgradeService2 with
 * its own HTTP download otherwise. Both services read the version info from this singleton when
 * they start. getDownloadFile dereferences verInfo, so setVerInfo must have run first.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.remote.HttpCheckVer;
import com.bellenix.rtv.support.videopush.i.ToastHelper;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.io.File;
import java.util.Locale;

public final class UpgradeManager {
    /**
     * Fixed folder on external storage; getDownloadFile places every upgrade APK here.
     */
    public static final File downloadDir = new File(Environment.getExternalStorageDirectory() + "/ZOM/upgrade_download");
    /**
     * Set true by DownloadTask and by UpgradeService2.downloadFile; cleared by DownloadReceiver,
     * DownloadRunnable and downloadFile's finally block. Read here and by the dialog listener.
     */
    public static boolean downloading = false;
    private static UpgradeManager instance;
    HttpCheckVer.VerInfo verInfo;

    private UpgradeManager() {
        downloading = false;
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * Treats the downloads provider as usable unless it is in one of the three disabled states, so
     * default and enabled both count. Any lookup error, such as the package being absent, yields
     * false.
     */
    private static boolean isDownloadManagerEnabled() {
        boolean download = false;

        try {
            int state = MyApplication.getInstance().getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                download = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return download;
    }

    /**
     * A path counts as a valid APK when the package manager can parse archive info from it; a null
     * result or any exception gives false.
     */
    public static boolean isApkValid(Context context, String apkFilePath) {
        try {
            if (context.getApplicationContext().getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES) != null) {
                return true;
            }
        } catch (Exception e) {
            Logger.log("UpgradeManager", "upgrade apk file not available");
        }
        return false;
    }

    /**
     * Opens the system installer with a file URI in a new task, so callers may pass a service or
     * application context.
     */
    public static void installApk(Context context, File apkFile) {
        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
        apkIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(apkIntent);
    }

    /**
     * Returns Integer.MAX_VALUE when the package is not installed, so a cached archive can never
     * be judged new enough against a missing package.
     */
    private static int getInstalledVersionCode(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The argument must be non-null because its lastVer is read at once; isLatest is recomputed
     * against the running app each time.
     */
    public final void setVerInfo(HttpCheckVer.VerInfo verInfo) {
        this.verInfo = verInfo;
        this.verInfo.isLatest = MyApplication.getInstance().isVersionNotOlder(verInfo.lastVer);
    }

    public final boolean isLatest() {
        // With no version info yet, the app is reported as up to date.
        return verInfo != null ? verInfo.isLatest : true;
    }

    @Deprecated
    public final boolean isCompatible() {
        return verInfo != null ? verInfo.compatible : true;
    }

    /**
     * A forced prompt hides cancel, cannot be dismissed with back, and shows the must-download
     * message. The listeners are attached after show and hold the dialog so they can close it.
     */
    public final void showUpgradeDialog(final Context context, boolean forced) {
        View dialogView;
        if (DeviceUtils.isWaterproofDevice()) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_mini, null);
        } else {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
        }
        dialogView.findViewById(R.id.textViewTitle);
        TextView message = (TextView) dialogView.findViewById(R.id.textViewMessage);
        RelativeLayout cancel = (RelativeLayout) dialogView.findViewById(R.id.cancel);
        final RelativeLayout ok = (RelativeLayout) dialogView.findViewById(R.id.ok);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        if (forced) {
            builder.setCancelable(false);
            dialog.setCancelable(false);
            cancel.setVisibility(View.GONE);
            message.setText(context.getString(R.string.ui_notice_upgrade_need_download));
        } else {
            message.setText(context.getString(R.string.ui_notice_upgrade_found_new));
        }

        dialog.show();

        cancel.setOnClickListener(new DismissClickListener(this, dialog));
        ok.setOnClickListener(new UpgradeClickListener(this, context, forced, dialog));
        dialogView.setOnKeyListener(new OkKeyListener(this, ok));
    }

    public final void startUpgrade(Context context) {
        if (verInfo != null) {
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            File file = getDownloadFile();

            boolean download = true;
            // A cached file is installed directly only when it parses and its version code is at
            // least the installed one. For example, cached 42 against installed 41 installs; a
            // missing installed package gives MAX_VALUE and forces a new download.
            if (file.exists()) {
                if (isApkValid(context, file.getPath())) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 1);
                    if (packageInfo.versionCode >= getInstalledVersionCode(context, packageInfo.packageName)) {
                        installApk(context, file);
                        download = false;
                    }
                }
                // A cached file that is stale or invalid is deleted only while no download runs,
                // so the target of a running download is left in place.
                if (download && !downloading) {
                    file.delete();
                }
            }
            if (download) {
                // With a download already running, only a toast is shown and no second service is
                // started.
                if (downloading) {
                    ToastHelper.showToast(context, context.getString(R.string.ui_notice_upgrade_notification), Toast.LENGTH_SHORT);
                } else {
                    if (isDownloadManagerEnabled()) {
                        context.startService(new Intent(context.getApplicationContext(), UpgradeService.class));
                    } else {
                        context.startService(new Intent(context.getApplicationContext(), UpgradeService2.class));
                        Logger.log("UpgradeManager", "start UpgradeService2");
                    }
                }
            }
        }
    }

    public final File getDownloadFile() {
        Context context = MyApplication.getInstance().getApplicationContext();
        // For example, app name App and lastVer 2.1 give App_2.1.apk.
        String downloadName = String.format(Locale.US, "%s_%s.apk", context.getString(R.string.app_name), verInfo.lastVer);
        return new File(downloadDir, downloadName);
    }
}
