/*
 * Audio player view that plays one song at a time from a playlist and handles play/pause, next,
 * previous, seek, shuffle and repeat. play(song, ...) sets the activity title, rebuilds the
 * MediaPlayer through playMedia and play(uri), marks the song in the embedded PlayingSongListView
 * and refreshes the notification through AudioPlayerActivity. Each MediaPlayer is prepared
 * asynchronously and starts once prepared. Its completion listener calls doNext(false), which
 * applies the shuffle and repeat rules to pick the next song. A Timer polls the player every
 * second to update the time, the duration and the seek bar, while _isPreparing keeps both the
 * timer and seeking away from a player that is not yet ready.
 */
package com.jalnotec.ishare.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.PlayerSettings;
import com.jalnotec.ishare.AudioPlayerActivity;
import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.views.BusyView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.SwitchState;
import unnamed.CommonUtils;
import unnamed.MusicPlaylist;
import unnamed.SongInfo;

public class AudioPlayerView extends FrameLayout {
	protected Button buttonPlay;
	public MediaPlayer mMediaPlayer;
	private Activity _context;
	private Timer _timer;
	private TimerTask _task;
	/**
	 * Both modes are reloaded from PlayerSettings in the constructor and saved back whenever their
	 * buttons change them.
	 */
	private RepeatMode _repeatType = RepeatMode.RepeatAll;
	private SwitchState _shuffleType;
	private PlayingSongListView _playingSongListView;
	private BusyView _busyView;
	/**
	 * Starts true so the timer tick and doSeekTo ignore the player until the first onPrepared sets
	 * it false.
	 */
	private boolean _isPreparing = true;
	/**
	 * Holds the current song and the list it is played from; doNext and doPrevious index into
	 * playingSongList and replace currentSongInfo.
	 */
	public MusicPlaylist mPlayingAudioInfo;
	public AudioPlayerView(Activity context,
			ArrayList<SongInfo> playingAudioInfo, SongInfo song) {
		super(context);
		_context = context;
		_shuffleType = PlayerSettings.getShuffleType();
		_repeatType = PlayerSettings.getRepeatType();
		// The list view is created before bindData, because createView places it into the
		// layout_content container.
		_playingSongListView = new PlayingSongListView(context,
				AudioPlayerView.this, playingAudioInfo, song);
		
		bindData(true);
		// The playlist must exist before the play call below, which writes currentSongInfo into
		// it.
		mPlayingAudioInfo = new MusicPlaylist();
		mPlayingAudioInfo.currentSongInfo = song;
		mPlayingAudioInfo.playingSongList = playingAudioInfo;
		play(song, true);
	}
	private void bindData(boolean bCreateFirstTime)
	{
		// On a rebuild the list view still sits in the old layout, and Android refuses to add a
		// view that already has a parent, so it is detached here first.
		if(bCreateFirstTime == false)
		{
			this.removeAllViews();	
			((ViewGroup) _playingSongListView.getParent()).removeView(_playingSongListView);
		}
		View view = createView();
		this.addView(view);
		// These look up their buttons with findViewById on this view, so they only work after the
		// inflated layout has been added above.
		bindShuffleType();
		bindRepeatType();
	}
	/**
	 * Each call loads the given song into a fresh MediaPlayer and then updates the title, the list
	 * selection and the notification.
	 */
	public void play(SongInfo song, boolean isPlayMedia) {
		this.mPlayingAudioInfo.currentSongInfo = song;
		bindData(song);
		this.playMedia(song);
		if(_playingSongListView != null)
		{
			_playingSongListView.updateSelectedSong(song.id);
		}
		AudioPlayerActivity.getInstance().refreshNotificationState();
	}

	private void bindData(SongInfo song) {
		_context.setTitle(song.name);
	}

	/**
	 * The whole layout is inflated again, so buttonPlay and the other buttons are replaced by the
	 * new instances.
	 */
	public void onOrientationChanged(int new_orientation) {
		bindData(false);
	}

	private View createView() {
		LayoutInflater inflater = _context.getLayoutInflater();
		View contentMainView  = inflater.inflate(R.layout.audio_player, null);
		buttonPlay = (Button) contentMainView.findViewById(R.id.button_play);
		buttonPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				play();

			}
		});
		Button buttonShuffle = (Button) contentMainView
				.findViewById(R.id.button_shuffle);
		buttonShuffle.setOnClickListener(buttonShuffleClick);

		Button buttonRepeat = (Button) contentMainView
				.findViewById(R.id.button_repeat);
		buttonRepeat.setOnClickListener(buttonRepeatClick);

		Button buttonNext = (Button) contentMainView
				.findViewById(R.id.button_next);
		buttonNext.setOnClickListener(buttonNextClick);

		Button buttonPrevious = (Button) contentMainView
				.findViewById(R.id.button_previous);
		buttonPrevious.setOnClickListener(buttonPreviousClick);

		SeekBar progress = (SeekBar) contentMainView
				.findViewById(R.id.seek_bar_progress);
		// The player seeks only when the user lets go of the thumb, not on every progress change.
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				doSeekTo(seekBar);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		LinearLayout layoutList = (LinearLayout) contentMainView.findViewById(R.id.layout_content);
		layoutList.addView(_playingSongListView);
		return contentMainView;
	}

	private OnClickListener buttonRepeatClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each click cycles RepeatAll to RepeatOne to Off and back to RepeatAll, then redraws
			// the icon and saves the mode.
			_repeatType = (_repeatType == RepeatMode.RepeatAll ? RepeatMode.RepeatOne
					: (_repeatType == RepeatMode.RepeatOne ? RepeatMode.Off
							: RepeatMode.RepeatAll));
			bindRepeatType();
			PlayerSettings.SavePlayerRepeatSetting(_repeatType);
		}
	};
	private OnClickListener buttonShuffleClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each click flips shuffle between On and Off, then redraws the icon and saves the
			// state.
			_shuffleType = (_shuffleType == SwitchState.On ? SwitchState.Off
					: SwitchState.On);
			bindShuffleType();
			PlayerSettings.SavePlayerShuffleSetting(_shuffleType);
		}
	};
	public void doPrevious() {
		doPrevious(true);
	}
	/**
	 * With shuffle on, any index in 0..size-1 can be picked, the current one included. Otherwise
	 * the index steps back and wraps, e.g. index 0 in a list of 5 goes to 4. The repeat mode is
	 * not consulted here.
	 */
	private void doPrevious(boolean bClickFromUser) {
		int newIndex;
		int currentIndex = mPlayingAudioInfo.getCurrentIndex();
		if (this._shuffleType == SwitchState.On) {
			{
				newIndex = new Random().nextInt(this.mPlayingAudioInfo.playingSongList.size());
			}
		} else {
			if (currentIndex > 0) {
				newIndex = currentIndex - 1;
			} else {
				newIndex = this.mPlayingAudioInfo.playingSongList.size() - 1;
			}
		}
		mPlayingAudioInfo.currentSongInfo = this.mPlayingAudioInfo.playingSongList.get(newIndex); 
		play(mPlayingAudioInfo.currentSongInfo, bClickFromUser);
	}
	private OnClickListener buttonPreviousClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			doPrevious();
		}
	};
	private OnClickListener buttonNextClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			doNext();
		}
	};
	
	/**
	 * bclickFromUser is true for the Next button and false when a song finishes playing. With
	 * shuffle on a random index is taken; otherwise the repeat mode decides.
	 */
	private void doNext(boolean bclickFromUser) {
		int newIndex = 0, currentIndex = mPlayingAudioInfo.getCurrentIndex();
		if (this._shuffleType == SwitchState.On) {
			{
				newIndex = new Random().nextInt(this.mPlayingAudioInfo.playingSongList.size());
			}
		} else {
			if (this._repeatType == RepeatMode.RepeatAll) {
				// RepeatAll wraps at the end: index 4 in a list of 5 goes to 0.
				if (currentIndex < this.mPlayingAudioInfo.playingSongList.size()-1) {
					newIndex = currentIndex + 1;
				} else {
					newIndex = 0;
				}
			} else if (this._repeatType == RepeatMode.RepeatOne) {
				if (bclickFromUser) {
					if (currentIndex < this.mPlayingAudioInfo.playingSongList.size() - 1) {
						newIndex = currentIndex + 1;
					} else {
						newIndex = 0;
					}
				} else {
					// Auto replay same song
					play();
					return;
				}
			} else {
				// With repeat Off, a user click still wraps like RepeatAll, but the automatic
				// advance stops after the last song: at index 4 of 5 it returns without playing
				// anything.
				if (bclickFromUser) {
					if (currentIndex < this.mPlayingAudioInfo.playingSongList.size() - 1) {
						newIndex = currentIndex + 1;
					} else {
						newIndex = 0;
					}
				} else {
					// if current songinfo is last song. stop playing
					if (currentIndex < this.mPlayingAudioInfo.playingSongList.size()-1) {
						newIndex = currentIndex + 1;
					}else
					{
						// Last in music list
						return;	
					}
					
				}
			}
		}
		mPlayingAudioInfo.currentSongInfo = this.mPlayingAudioInfo.playingSongList.get(newIndex); 
		play(mPlayingAudioInfo.currentSongInfo, bclickFromUser);
	}
	public void doNext() {
		doNext(true);
	}
	private void doSeekTo(SeekBar seekProgress) {
		try {
			// Progress is in whole seconds, because showTime sets the bar's max to the duration in
			// seconds; e.g. 90 becomes seekTo(90000) milliseconds.
			int curProgress = seekProgress.getProgress();
			// A player still preparing cannot seek yet.
			if (mMediaPlayer != null && !_isPreparing) {
				boolean isPlaying = mMediaPlayer.isPlaying();
				// Pausing around the seek and restarting only when it was playing before keeps a
				// paused player paused.
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(curProgress * 1000);
				if (isPlaying)
					mMediaPlayer.start();
			}
		} catch (Throwable ex) {

		}
	}

	private void bindShuffleType() {
		Button buttonShuffle = (Button) findViewById(R.id.button_shuffle);
		int bitmapId = _shuffleType == SwitchState.Off ? R.drawable.ic_action_shuffle_off_1
				: R.drawable.ic_action_shuffle_on_1;
		buttonShuffle.setBackgroundDrawable(_context.getResources().getDrawable(
						bitmapId));
	}

	private void bindRepeatType() {
		Button buttonRepeat = (Button) findViewById(R.id.button_repeat);

		int bitmapId = _repeatType == RepeatMode.RepeatAll ? R.drawable.ic_action_repeat_all_1
				: (_repeatType == RepeatMode.RepeatOne ? R.drawable.ic_action_repeat_one_1
						: R.drawable.ic_action_repeat_off_1);
		buttonRepeat.setBackgroundDrawable(_context.getResources().getDrawable(
						bitmapId));
	}

	/**
	 * Acts as the play/pause toggle. The icon is chosen from the state before toggling: while the
	 * player is playing it switches to the play icon, because the player is about to pause.
	 */
	public void play() {
		int buttonImageResource;
		// Switch state
		buttonImageResource = mMediaPlayer.isPlaying() ? R.drawable.ic_action_play_1	: R.drawable.ic_action_pause_1;
		Drawable drawable = _context.getResources().getDrawable(buttonImageResource);
		buttonPlay.setBackgroundDrawable(drawable);

		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				mMediaPlayer.start();
			}
		}
		AudioPlayerActivity.getInstance().refreshNotificationState();
	}

	/**
	 * Returns true only when a playing player was actually paused; it returns false when the
	 * player is idle or absent, or after any exception.
	 */
	public boolean pause() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					return true;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Resumes only a player that exists and is not playing; any failure is printed and ignored.
	 */
	public void continuePlaying() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void hideBusyAnimation() {
	}

	private void showBusyAnimation() {
	}

	/**
	 * Local songs play from song.path and show the pause icon at once. Remote songs play the URL
	 * built by CommonUtils.buildParamValues and show the play icon until onPrepared calls
	 * updatePlayButtonState.
	 */
	public void playMedia(SongInfo song) {
		if (song.isInLocal) {
			cleanMediaPlayer();
			play(song.path);
			Drawable drawable = _context.getResources().getDrawable(
					R.drawable.ic_action_pause_1);
			buttonPlay.setBackgroundDrawable(drawable);

		} else {
			Drawable drawable = _context.getResources().getDrawable(
					R.drawable.ic_action_play_1);
			buttonPlay.setBackgroundDrawable(drawable);
			cleanMediaPlayer();
			play(CommonUtils.buildParamValues(song.url, song));
		}
	}

	
	public void play(String mediaUri) {
		try {
			// Set before the new player exists, so the timer and doSeekTo leave it alone until
			// onPrepared clears the flag.
			_isPreparing = true;
			cleanMediaPlayer();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(mediaUri.toString());
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					CommonUtils.showMessageToast(MainActivity.getInstance()
							.getString(R.string.error_occurred));
					// Returning false tells MediaPlayer the error was not handled, so it then
					// calls the completion listener if one is set, and that advances through
					// doNext(false).
					return false;
				}

			});
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					// The completion, info and buffering listeners are attached only once
					// preparation has succeeded.
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									// Move on when the current song has finished
									doNext(false);
								}
							});
					mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer player, int what,
								int extra) {
							switch (what) {
							case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								showBusyAnimation();
								break;
							case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								hideBusyAnimation();
								updatePlayButtonState();
								break;
							}
							return false;
						}
					});
					mMediaPlayer
							.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {
									// Buffering updates that arrive while the player is playing
									// resync the button icon with the real state.
									if (mp.isPlaying()) {
										hideBusyAnimation();
										updatePlayButtonState();
									}
								}
							});
					mMediaPlayer.start();
					_isPreparing = false;
					updatePlayButtonState();

				}
			});
			mMediaPlayer.prepareAsync();
			// cleanMediaPlayer has just cancelled and cleared the old timer, so this creates a new
			// one for the new player.
			showTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the field to null after release so the timer and other callers see no player. The timer
	 * is cancelled too; the next play starts a new one.
	 */
	public void cleanMediaPlayer() {
		try {
			if (_timer != null) {
				_timer.cancel();
				_timer = null;
			}
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer=null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void showTime() {
		// One timer serves each player, until cleanMediaPlayer cancels it. It ticks every 1000 ms
		// after a 1000 ms delay and updates the views on the UI thread.
		if (_timer == null) {
			_timer = new Timer();
			_task = new TimerTask() {
				public void run() {
					_context.runOnUiThread(new Runnable() {
						public void run() {
							// Ticks that come before onPrepared or after cleanMediaPlayer do
							// nothing.
							if (mMediaPlayer == null || _isPreparing) {
								return;
							}

							try {
								SongInfo song = AudioPlayerView.this.mPlayingAudioInfo.currentSongInfo;
								TextView textViewTime = (TextView) findViewById(R.id.text_view_playing_time);
								TextView textViewDuration = (TextView) findViewById(R.id.text_view_duration);
								SeekBar progress = (SeekBar) findViewById(R.id.seek_bar_progress);

								int currentPos = mMediaPlayer
										.getCurrentPosition() / 1000;
								textViewTime.setText(CommonUtils
										.secondToString(currentPos));
								int duration = mMediaPlayer.getDuration() / 1000;
								// A player duration above 36000 seconds (10 hours) is replaced by
								// the song's own duration field divided by 1000.
								if (duration > 36000) {
									duration = song.duration / 1000;
								}
								textViewDuration.setText(CommonUtils
										.secondToString(duration));
								// The seek bar works in seconds: its max is the duration and its
								// progress is the current position.
								progress.setMax(duration);
								progress.setProgress(currentPos);
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			};
			_timer.schedule(_task, 1000, 1000);
		}
	}

	public boolean isPlaying() {

		// Reports false when there is no player.
		return mMediaPlayer != null && mMediaPlayer.isPlaying() ? true : false;

	}

	public SongInfo getCurrentSong() {
		return mPlayingAudioInfo.currentSongInfo;
	}

	/**
	 * Unlike play(), this reads the state after it has changed: the pause icon while playing, the
	 * play icon otherwise.
	 */
	public void updatePlayButtonState() {
		try {
			AudioPlayerActivity.getInstance().refreshNotificationState();
			int buttonImageResource;
			// Switch state
			buttonImageResource = (!mMediaPlayer.isPlaying() ? R.drawable.ic_action_play_1
					: R.drawable.ic_action_pause_1);
			Drawable drawable = _context.getResources().getDrawable(
					buttonImageResource);
			buttonPlay.setBackgroundDrawable(drawable);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
