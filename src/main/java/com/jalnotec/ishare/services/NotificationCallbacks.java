/*
 * Declares one callback for each playback notification button: previous, play, next and close.
 */
package com.jalnotec.ishare.services;

/**
 * The playback notification's buttons, as NotificationSystem receives them.
 */
public interface NotificationCallbacks {
	void onNotificationPre();

	void onNotificationPlay();

	void onNotificationNext();

	void onNotificationClose();
}
