package com.cyroza.engine.ui;

final class NotificationCancelTask implements Runnable {

	final AVLNotificationManager manager;
	// 取消前等待的时间，默认为1000ms
	long delayTime = 0;
	int notificationId;

	/**
	 * Creates a task that cancels the given notification after a delay.
	 * 
	 * @param notificationId
	 *            the id of the notification to cancel
	 */
	public NotificationCancelTask(AVLNotificationManager manager,
			int notificationId) {
		this.manager = manager;
		this.delayTime = 0;
		this.notificationId = notificationId;
		this.delayTime = 1000;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.manager.notificationManager.cancel(notificationId);
	}
}
