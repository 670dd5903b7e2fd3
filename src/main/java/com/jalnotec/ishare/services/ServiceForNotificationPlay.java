/*
 * Runs the notification controls as a started, unbound service. Each start command builds a
 * NotificationSystem whose handler forwards previous, play and next to the player activity when it
 * exists. Close stops the service, tears down the notification and finishes the activity.
 */
package com.jalnotec.ishare.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnotec.ishare.AudioPlayerActivity;

public class ServiceForNotificationPlay extends Service {

	NotificationSystem mNotification;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startNotification();
		// START_NOT_STICKY means the system does not restart the service after killing it; a new
		// start command is needed.
		return START_NOT_STICKY;
	}

	/**
	 * Each media action is skipped quietly when no player activity instance exists.
	 */
	class NotificationHandler implements NotificationCallbacks {
		@Override
		public void onNotificationPre() {
			if (AudioPlayerActivity.getInstance() != null) {
				AudioPlayerActivity.getInstance().onNotificationPre();
			}
		}

		@Override
		public void onNotificationPlay() {
			if (AudioPlayerActivity.getInstance() != null) {
				AudioPlayerActivity.getInstance().onNotificationPlay();
			}
		}

		@Override
		public void onNotificationNext() {
			if (AudioPlayerActivity.getInstance() != null) {
				AudioPlayerActivity.getInstance().onNotificationNext();
			}
		}

		@Override
		public void onNotificationClose() {
			stopServiceAndShutNotification();
		}
	}

	void stopServiceAndShutNotification() {
		try {
			// A second close finds the field null and returns, so shutdown runs once.
			if (null == mNotification)
				return;
			// Requests the stop first. destroy then unregisters both receivers and cancels
			// notification 1.
			stopSelf();

			if (null != mNotification) {
				mNotification.destroy();
				mNotification = null;
			}

			if (null != AudioPlayerActivity.getInstance()) {
				AudioPlayerActivity.getInstance().finish();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void startNotification() {
		mNotification = new NotificationSystem(
				new NotificationHandler(), this);
		mNotification.recreateAndShowNotificationForeground();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
