/*
 * Shows and updates one scan-progress notification. The constructor builds a reusable builder
 * around a custom RemoteViews layout and fixes an id from the current time. showNotify reports the
 * app being scanned and updateNotify reports its risk verdict, and both post with the same id, so
 * each call replaces the previous notification. Risk level 0 taps go to an empty intent and the
 * notification is removed after a delay, while any other level opens ResultActivity.
 */
package com.cyroza.engine.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLi18nSupport;
import com.cyroza.engine.content.AvAppInfo;

public class AVLNotificationManager {

	private Context context;

	NotificationManager notificationManager;
	private int notificationId; // notification的id
	private NotificationCompat.Builder builder = null;
	private RemoteViews remoteViews;

	public AVLNotificationManager(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.avl_notification_bar);
		String title = I18nHolder.getInstance().getString(
				R.string.avl_scaning_t);
		remoteViews.setTextViewText(R.id.install_notify_title, title);
		builder.setTicker(title);
		builder.setContent(remoteViews);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.avl_ic_launcher);
		// Casting the millisecond time to int keeps only its low 32 bits, so the id can be
		// negative; it also serves as the PendingIntent request code.
		notificationId = (int) System.currentTimeMillis();
	}

	private void configureIntent(int risk) {
		Intent intent;

		// Risk 0, which showNotify also passes, attaches an Intent with no target; every other
		// value targets ResultActivity.
		if (0 == risk) {
			intent = new Intent();
		} else {
			intent = new Intent(context, ResultActivity.class);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);
	}

	private void setContentText(String tip) {
		remoteViews.setTextViewText(R.id.install_notify_content, tip);
	}

	public void showNotify(String name) {
		AVLi18nSupport i18nHolder = I18nHolder.getInstance();
		// The localized prefix is joined directly to the name, with no separator added here.
		String tip = i18nHolder.getString(R.string.avl_scaning) + name;
		configureIntent(0);
		setContentText(tip);
		builder.setTicker(tip);

		Notification notification = builder.build();
		if (Build.VERSION.SDK_INT < 14) {
			notification.contentView = remoteViews;
		}

		// show notification
		notificationManager.notify(notificationId, notification);
	}

	public void updateNotify(AvAppInfo info) {
		int risk = info.getRiskLevel();
		// state stays empty for risk values other than 0, 1 and 2, which leaves just the app name
		// and a trailing space.
		String state = "";
		// This local StringBuilder shadows the notification builder field, which is why the field
		// is reached through this.builder below.
		StringBuilder builder = new StringBuilder();
		builder.append(info.getAppName()).append(" ");

		AVLi18nSupport i18nHolder = I18nHolder.getInstance();

		switch (risk) {
		case 0:
			state = i18nHolder.getString(R.string.avl_scan_is_safe);
			break;
		case 1:
			state = i18nHolder.getString(R.string.avl_scan_is_black);
			break;

		case 2:
			state = i18nHolder.getString(R.string.avl_scan_is_risky);
			break;
		}

		builder.append(state);
		String tip = builder.toString();

		configureIntent(risk);
		setContentText(tip);
		this.builder.setTicker(tip);

		Notification notification = this.builder.build();

		if (Build.VERSION.SDK_INT < 14) {
			notification.contentView = remoteViews;
		}

		// show notification
		notificationManager.notify(notificationId, notification);

		// Only risk level 0 is removed automatically, on a separate thread after the task's delay;
		// other levels stay until tapped, since auto-cancel is on, or until they are replaced.
		if (0 == risk) {
			Runnable r = new NotificationCancelTask(this, notificationId);
			new Thread(r).start();
		}
	}
}
