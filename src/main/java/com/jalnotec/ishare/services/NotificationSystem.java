/*
 * Shows the player's foreground notification with previous, next, play and close buttons, and
 * routes the taps back to a callback object. The constructor registers this receiver for five
 * actions, both system-wide and with LocalBroadcastManager. Each button's PendingIntent broadcasts
 * one of those actions, and onReceive hands it to the listener. The refresh action rebuilds the
 * notification from the current song and play state of the AudioPlayerActivity singleton.
 * Notification id 1 is shared by startForeground, notify and cancel, so each new build replaces
 * the last one and destroy removes it.
 */
package com.jalnotec.ishare.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.jalnotec.ishare.AudioPlayerActivity;
import com.jalnotec.ishare.R;

import unnamed.SongInfo;

public class NotificationSystem extends BroadcastReceiver {

	public static final String NOTIFICATION_ACTION_PLAY = "com.jalnotec.ishare.ACTION_PLAY";

	public static final String NOTIFICATION_ACTION_NEXT = "com.jalnotec.ishare.ACTION_NEXT";

	public static final String NOTIFICATION_ACTION_PRE = "com.jalnotec.ishare.ACTION_PRE";

	public static final String NOTIFICATION_ACTION_CLOSE = "com.jalnotec.ishare.ACTION_CLOSE";

	public static final String NOTIFICATION_REFRESH_NOTIFICATION = "com.jalnotec.ishare.ACTION_ON_NEW_SONG";

	/**
	 * Layout of the most recent build, replaced on every createNotification call.
	 */
	RemoteViews mRemoteView;

	NotificationCallbacks mListener;

	Notification mNotification;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action makes the equals call below throw inside the try, so the broadcast is only
		// logged.
		String action = intent.getAction();
		try {
			if (action.equals(NOTIFICATION_ACTION_PRE)) {
				mListener.onNotificationPre();
			} else if (action.equals(NOTIFICATION_ACTION_NEXT)) {
				mListener.onNotificationNext();
			} else if (action.equals(NOTIFICATION_ACTION_PLAY)) {
				mListener.onNotificationPlay();
			} else if (action.equals(NOTIFICATION_ACTION_CLOSE)) {
				mListener.onNotificationClose();
			} else if (action.equals(NOTIFICATION_REFRESH_NOTIFICATION)) {
				// Rebuilding picks the playing or paused layout again and sets the current song
				// name, so the sender only needs the action string.
				recreateAndShowNotificationForeground();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Holds the Service passed to the constructor, which recreateAndShowNotificationForeground
	 * casts back to Service, and is set to null by destroy.
	 */
	Context mContext;

	public NotificationSystem(NotificationCallbacks listener,
			Service context) {
		mListener = listener;
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NOTIFICATION_ACTION_PRE);
			intentFilter.addAction(NOTIFICATION_ACTION_NEXT);
			intentFilter.addAction(NOTIFICATION_ACTION_PLAY);
			intentFilter.addAction(NOTIFICATION_ACTION_CLOSE);
			intentFilter.addAction(NOTIFICATION_REFRESH_NOTIFICATION);
			// Registered system-wide so the button PendingIntents reach it, and locally so the
			// refresh action can be sent with LocalBroadcastManager. destroy unregisters both.
			context.registerReceiver(this, intentFilter);
			LocalBroadcastManager.getInstance(context).registerReceiver(this,
					intentFilter);
		}
		mContext = context;
	}

	public void recreateAndShowNotificationForeground() {
		Notification notification = null;
		notification = this.createNotification();
		showNotificationForeground((Service) this.mContext, notification);
		// Stored only after startForeground succeeds, so a build that throws leaves the previous
		// notification in place.
		mNotification = notification;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	Notification createNotification() {
		// The activity singleton must be live here, because its player view is dereferenced
		// directly below.
		AudioPlayerActivity activity = AudioPlayerActivity.getInstance();
		Intent intent = new Intent(activity, AudioPlayerActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(activity, 1, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Notification.Builder builder = new Notification.Builder(activity)
				.setSmallIcon(R.drawable.a_ic_launcher).setAutoCancel(true)
				.setTicker("iShare").setContentIntent(pIntent);
		SongInfo songInfo = AudioPlayerActivity.getInstance().mAudioPlayerView.mPlayingAudioInfo.currentSongInfo;

		// When paused the plain layout is used, and while playing the control_notification_playing
		// layout is used, so the play button can show the current state.
		int viewResource;
		if (!AudioPlayerActivity.getInstance().mAudioPlayerView.isPlaying()) {
			viewResource = R.layout.control_notification;
		} else {
			viewResource = R.layout.control_notification_playing;
		}
		RemoteViews notificationView = new RemoteViews(activity
				.getPackageName(), viewResource);
		this.mRemoteView = notificationView;
		// set event for buttons.
		notificationView
				.setOnClickPendingIntent(R.id.notification_pre,
						notificationCreatePendingIntent(NOTIFICATION_ACTION_PRE,
								activity));
		notificationView
				.setOnClickPendingIntent(R.id.notification_next,
						notificationCreatePendingIntent(
								NOTIFICATION_ACTION_NEXT, activity));
		notificationView
				.setOnClickPendingIntent(R.id.notification_play,
						notificationCreatePendingIntent(
								NOTIFICATION_ACTION_PLAY, activity));
		notificationView.setOnClickPendingIntent(R.id.notification_close,
				notificationCreatePendingIntent(NOTIFICATION_ACTION_CLOSE,
						activity));
		if (songInfo != null) {
			notificationView.setTextViewText(R.id.notification_title,
					songInfo.name);
		}
		builder.setContent(notificationView);
		// Uses the older builder call, so the builder only needs the compatibility it is marked
		// for.
		Notification notification = builder.getNotification();
		// FLAG_NO_CLEAR keeps clear-all from removing the controls. Only the close button, through
		// destroy, cancels them.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		return notification;
	}

	void showNotificationForeground(Service service, Notification notification) {
		if (service != null) {
			// Id 1 must match the cancel in destroy and the notify in showNotification, so all
			// three work on the same notification.
			service.startForeground(1, notification);
		}
	}

	void showNotification(Activity activity, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts without making the service foreground, using the same id 1 as the foreground path.
		notificationManager.notify(1, notification);
	}

	PendingIntent notificationCreatePendingIntent(String intentAction,
			Activity activity) {
		// Every button uses request code 1, and the intents differ only by action. Intent matching
		// counts the action, so the four PendingIntents stay distinct, and FLAG_UPDATE_CURRENT
		// reuses each one across rebuilds.
		Intent intent = new Intent(intentAction);
		return PendingIntent.getBroadcast(activity, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Unregisters both receivers, cancels notification 1 and drops the context. After this the
	 * object cannot show a notification again.
	 */
	public void destroy() {
		mContext.unregisterReceiver(this);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
		mNotification = null;
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
		mContext = null;
	}
}
