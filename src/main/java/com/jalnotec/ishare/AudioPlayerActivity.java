/*
 * Plays the song list passed in the launching intent through a full-screen AudioPlayerView and
 * lets the user save the current song through a download dialog. Notification controls reach the
 * live activity through getInstance and the onNotification methods. These act on the player, make
 * sure ServiceForNotificationPlay has been started and then send a local broadcast. The download
 * dialog shares _isCompleted, _dialog and _downloadView with onfinished and the cancel
 * confirmation, which switch its button from Cancel All to Close.
 */
package com.jalnotec.ishare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnotec.ishare.main.AudioPlayerView;
import com.jalnotec.ishare.main.DownloadView;
import com.jalnotec.ishare.services.ServiceForNotificationPlay;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.CommonUtils;
import unnamed.DownloadItem;
import unnamed.ClientInfo;
import unnamed.FinishedListener;
import unnamed.SongInfo;

public class AudioPlayerActivity extends Activity implements FinishedListener {

	static AudioPlayerActivity _instance;
	ViewGroup _layoutContainer;
	ArrayList<SongInfo> _songs;

	private SongInfo _songInfo;
	private ClientInfo _clientInfo;
	private boolean _isCompleted;
	private boolean _isDownloadable;
	public AudioPlayerView mAudioPlayerView = null;
	ServiceForNotificationPlay mServicePlayingBackground = null;
	ServiceConnection mServiceBackgroundConnection = null;
	/**
	 * Becomes true once createBackgroundService has called startService; it only keeps this
	 * instance from starting the service again.
	 */
	boolean mIsBackgroundServiceBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHomeCaretType();

		_instance = this;

		_layoutContainer = new FrameLayout(this);
		CommonUtils.setFullScreen(_layoutContainer);

		Bundle extras = getIntent().getExtras();
		_songs = (ArrayList<SongInfo>) extras.getSerializable("audio_list_info");
		_songInfo = (SongInfo) extras.getSerializable("song_info");
		_clientInfo = (ClientInfo) extras.getSerializable("client_info");
		_isDownloadable = extras.getBoolean("downloadable_info");

		setContentView(_layoutContainer);

		play();
	}

	// For Music preview
	private void play() {
		// Builds the player from the full list and the starting song. mAudioPlayerView stays null
		// until this runs, and the notification handlers check for that.
		mAudioPlayerView = new AudioPlayerView(this, this._songs, this._songInfo);
		CommonUtils.setFullScreen(mAudioPlayerView);
		this._layoutContainer.addView(mAudioPlayerView);
	}

	public static AudioPlayerActivity getInstance() {
		return _instance;
	}

	public void closeNotificationState() {
		// createBackgroundService always leaves the flag true, so the close broadcast is sent on
		// every call, after starting the service if this instance had not yet done so.
		try {
			createBackgroundService();
			if (mIsBackgroundServiceBound) {
				Intent localIntent = new Intent("com.jalnotec.ishare.ACTION_CLOSE");
				LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void onNotificationPlay() {
		try {
			// When the player has not been built, the action is skipped but the notification is
			// still refreshed.
			if (mAudioPlayerView != null)
				mAudioPlayerView.play();
			refreshNotificationState();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void onNotificationNext() {
		try {
			if (mAudioPlayerView != null)
				mAudioPlayerView.doNext();
			refreshNotificationState();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void onNotificationPre() {
		try {
			if (mAudioPlayerView != null)
				mAudioPlayerView.doPrevious();
			refreshNotificationState();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void refreshNotificationState() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					createBackgroundService();
					if (mIsBackgroundServiceBound) {
						Intent localIntent = new Intent("com.jalnotec.ishare.ACTION_ON_NEW_SONG");
						LocalBroadcastManager.getInstance(AudioPlayerActivity.this).sendBroadcast(localIntent);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public void createBackgroundService() {
		if (!mIsBackgroundServiceBound) {
			Intent serviceIntent = new Intent(this, ServiceForNotificationPlay.class);
			startService(serviceIntent);
			mIsBackgroundServiceBound = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAudioPlayerView != null) {
			mAudioPlayerView.cleanMediaPlayer();
		}

		closeNotificationState();

		if (_downloadView != null)
			_downloadView.exit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With no client there is no menu at all; with a client, the save item stays only when the
		// song is marked downloadable.
		if (_clientInfo != null)
		{
			getMenuInflater().inflate(R.menu.music_preview, menu);

			if (!_isDownloadable)
				menu.removeItem(R.id.menu_item_save);
		}

		return true;
	}

	@SuppressLint("NewApi")
	void setHomeCaretType() {
		try {
			// getActionBar returns null when the theme has no action bar; the catch turns that
			// into a missing up caret instead of a crash.
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Throwable e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		// Save opens the download dialog and returns false; any other item, including the up
		// caret, closes the activity.
		if (item.getItemId() == R.id.menu_item_save) {
			download();
			ret = false;
		} else {
			finish();
			ret = true;
		}

		return ret;

	}

	private AlertDialog _dialog;
	private DownloadView _downloadView;

	@SuppressLint("NewApi")
	public void download() {

		this._isCompleted = false;

		final SongInfo currentSongInfo = mAudioPlayerView.getCurrentSong();

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		Vector<DownloadItem> _items = new Vector<DownloadItem>();
		_items.add(currentSongInfo);
		_downloadView = new DownloadView(this, this._clientInfo, this, _items);
		builder.setTitle("Downloads");
		builder.setView(_downloadView);
		// The empty listener only makes the button exist. Its click is replaced after show so that
		// pressing it does not dismiss the dialog on its own.
		builder.setPositiveButton("Cancel All", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		_dialog = builder.create();
		_dialog.show();

		// override button click
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Before completion the press asks for confirmation; after onfinished or a
					// confirmed cancel it closes the dialog.
					if (!_isCompleted)
						showCancelConfirmation();
					else
						_dialog.cancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// Every dismissal resets the song's download fields, so the same SongInfo is back
				// in a queued, zero-progress state if saved again.
				currentSongInfo.downloadStatus = AppConstants.DownloadState.Queue;
				currentSongInfo.localUri = "";
				currentSongInfo.percentage = 0;
				currentSongInfo.startRange = 0;
			}
		});

		// Back presses cannot close the dialog until a download finishes or is cancelled, both of
		// which make it cancelable again.
		_dialog.setCancelable(false);
	}

	@SuppressLint("NewApi")
	private void showCancelConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Confirmation");
		builder.setMessage(MainActivity.getInstance().getString(R.string.action_cancel_confim));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Confirming stops the transfer and puts the dialog in the same finished state
					// onfinished sets; Cancel only closes this confirmation.
					_downloadView.cancelDownloading();
					_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");
					_isCompleted = true;
					_dialog.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void onfinished(boolean value) {
		// The argument is ignored, so success and failure both turn the button into Close.
		_isCompleted = true;
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");
		_dialog.setCancelable(true);
	}

}
