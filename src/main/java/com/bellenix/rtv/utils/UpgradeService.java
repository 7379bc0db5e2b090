/*
 * Downloads an upgrade APK from a started service and reports the outcome. onStartCommand reads
 * the app name, URL and compatible flag from the intent, prepares the target file and a progress
 * notification, and starts a download thread. handleMessage, the callback of the service's own
 * handler, acts on what codes 0 and 1. Code 0 turns the notification into a failure notice. Code 1
 * either posts an install notification or shows an install dialog over the current activity; both
 * paths then stop the service.
 */
package com.bellenix.rtv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;

import java.io.File;

@Deprecated
public class UpgradeService extends Service implements Handler.Callback {
	private String appName;
	private boolean compatible;

	/**
	 * The handler is created with the constructing thread's looper, the main thread for a service,
	 * so handleMessage runs there and can build dialogs and views.
	 */
	Handler handler = new Handler(this);
	Message message = new Message();

	String downloadUrl;
	File apkFile;

	private PendingIntent contentIntent;
	Notification notification;
	NotificationManager notificationManager;
	/**
	 * A single id is used, so each notify replaces the previous notification and cancel removes
	 * it.
	 */
	int notificationId = 0;

	RemoteViews remoteViews;

	public UpgradeService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system passes when restarting a sticky service, skips all
		// setup.
		if (intent != null) {
			appName = intent.getStringExtra("app_name");
			// Without an app name or a download URL, the service stops itself at once.
			if (appName == null) {
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}

			downloadUrl = intent.getStringExtra("download_url");
			if (downloadUrl == null) {
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}

			// compatible defaults to true when absent; a false value later clears the saved home
			// address and port and dims the dialog's cancel button.
			compatible = intent.getBooleanExtra("compatible", true);

			apkFile = new File(Environment.getExternalStorageDirectory() + "/ZOM/upgrade_download/" + appName + ".apk");
			if (apkFile.exists()) {
				long filesize = apkFile.length();
			}

			// The file actually used comes from DeviceUtils; a null result stops the service
			// before any notification is posted.
			apkFile = DeviceUtils.createExternalFile("upgrade_download", appName + ".apk");
			if (apkFile == null) {
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			remoteViews = new RemoteViews(getPackageName(), R.layout.notification_download);
			remoteViews.setTextViewText(R.id.notificationTitle, getString(R.string.app_name) + getString(R.string.ui_notice_upgrade_notification));
			remoteViews.setTextViewText(R.id.notificationPercent, "0%");
			// Progress starts at 0 of 100 on a determinate bar.
			remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);

			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_itrunk_middle);
			notification = new Notification.Builder(getApplicationContext()).setContent(remoteViews).setSmallIcon(R.drawable.icon_download).setLargeIcon(largeIcon).build();

			notificationManager.notify(notificationId, notification);

			new Thread(new UpgradeDownloadTask(this)).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// On failure, the progress notification is replaced under the same id by an
		// auto-cancelling notice whose content intent wraps an empty Intent. The service then
		// stops.
		case 0: {// download fail
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_itrunk);
			String tickertext = getString(R.string.app_name) + getString(R.string.ui_notice_upgrade_download_failed);
			String contentTitle = getString(R.string.ui_notice_upgrade);
			String contentText = getString(R.string.ui_notice_upgrade_failed);

			notification = new Notification.Builder(getApplicationContext()).setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(R.drawable.icon_download).setLargeIcon(largeIcon).setTicker(tickertext).setDefaults(Notification.DEFAULT_SOUND).setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0)).build();

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationId, notification);

			stopSelf();

		}
			break;
		case 1: {// download success

			// 安装APK
			if (DeviceUtils.isOtherAppInForeground(getApplicationContext())) {
				Uri uri = Uri.fromFile(apkFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				contentIntent = PendingIntent.getActivity(UpgradeService.this, 0, intent, 0);

				Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_itrunk);
				String tickertext = getString(R.string.app_name) + getString(R.string.ui_notice_upgrade_download_complete);
				String contentTitle = getString(R.string.ui_notice_upgrade);
				String contentText = getString(R.string.ui_notice_upgrade_download_complete);

				notification = new Notification.Builder(getApplicationContext()).setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(R.drawable.icon_download).setLargeIcon(largeIcon).setTicker(tickertext).setContentIntent(contentIntent).build();

				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

				notificationManager.notify(notificationId, notification);

			} else {
				// Otherwise a non-cancelable dialog is shown over the activity that MyApplication
				// reports as current; if that lookup gives null, nothing is shown and only the
				// service stops.
				Activity activity = MyApplication.getActivity(MyApplication.getCurrentActivityName()); 				
				if(activity != null){
					LayoutInflater lf = activity.getLayoutInflater();
					View layout = lf.inflate(R.layout.layout_warnning, null);
					TextView textMsg = (TextView) layout.findViewById(R.id.warning_text);

					final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupDialog).setCancelable(false).create();
					dialog.setCanceledOnTouchOutside(false);
					

					final RelativeLayout confirmLayout = (RelativeLayout) layout.findViewById(R.id.warning_ok);
					final RelativeLayout cancelLayout = (RelativeLayout) layout.findViewById(R.id.warning_cancel);
					
					// 手动安装APK
					confirmLayout.setOnClickListener(new ConfirmInstallListener(this, dialog));
					if (compatible) {
						textMsg.setText(getString(R.string.ui_notice_upgrade_download_complete_install));
						cancelLayout.setOnClickListener(new DismissDialogListener(this, dialog));
					} else {
						// For an incompatible build, the saved home IP and port are cleared before
						// the dialog asks to install now, and the cancel button is drawn half
						// transparent.
						SettingsStore.setHomeIp(null);
						SettingsStore.setHomePort(0);
						textMsg.setText(getString(R.string.ui_notice_upgrade_download_complete_install_now));
						cancelLayout.setAlpha(0.5f);
						cancelLayout.setOnClickListener(new EmptyClickListener(this));
					}

					dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
					dialog.show();
					// The custom layout is set on the dialog window after show, in place of the
					// alert content.
					dialog.getWindow().setContentView(layout);
					
					// The progress notification is removed only on this dialog path; the
					// notification path replaced it above under the same id.
					if (notification != null) {
						notificationManager.cancel(notificationId);
					}
				}
			}

			stopSelf();
		}
			break;
		default: {
			stopService(serviceIntent);
		}
			break;
		}
		return true;
	}

	private Intent serviceIntent;
}
