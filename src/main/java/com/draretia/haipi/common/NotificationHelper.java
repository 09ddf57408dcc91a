/*
 * Posts a download progress notification, then replaces it with a tap-to-install notification and
 * opens the package installer right away once the file is ready. Both notifications use the same
 * id, and on Android 8 and later both go through a low-importance channel created in the
 * constructor.
 */
package com.draretia.haipi.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 下载新版本时的通知栏进度，下载完成后点击安装
 */
public class NotificationHelper {
	/**
	 * Shared by both notifications so the finished one replaces the progress one.
	 */
	private static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL_ID = "download";

	private Context mContext;
	private NotificationManager mManager;

	public NotificationHelper(Context context) {
		this.mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 on, notifications need a channel, and creating one again with the same id
		// is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	private Notification.Builder builder() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return new Notification.Builder(mContext, CHANNEL_ID);
		}
		return new Notification.Builder(mContext);
	}

	/**
	 * @param progress 0~100
	 */
	public void refreshProgress(float progress) {
		// The float is cut to an int, so 42.7 shows as 42%. Ongoing stops the user from swiping
		// the notification away during the download.
		Notification notification = builder()
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载新版本")
				.setContentText((int) progress + "%")
				.setProgress(100, (int) progress, false)
				.setOngoing(true)
				.build();
		mManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 下载完成：通知栏点击安装，并打开安装界面
	 */
	public void notifyDownloadFinish(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android 7 on, a file URI passed to another app throws, so a FileProvider content
		// URI with read permission is used; the authority must match a provider declared for the
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(mContext, "com.draretia.haipi.fileProvider", file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder()
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle("下载完成")
				.setContentText("点击安装")
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		mManager.notify(NOTIFICATION_ID, notification);
		mContext.startActivity(intent);
	}
}
