/*
 * Overlay of playback controls for a VideoPlayerView: play/pause, seek bar, rewind/forward,
 * previous/next, shuffle, repeat, rotation lock, an optional download button, title and time
 * labels, and a network-error panel. setAnchorView inflates the layout and wires each widget it
 * finds to a listener. setMediaPlayer attaches the player those listeners act on, and listeners
 * that check for a player do nothing before it is set. show adds the view to the anchor and stamps
 * the time. A one-second timer, started in the constructor, refreshes progress and hides the
 * overlay once it has been idle longer than the timeout.
 */
package com.jalnotec.ishare.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.CommonUtils;

public class VideoPlayerControllerView extends FrameLayout {
    private static final String TAG = "VideoControllerView";
    private VideoPlayerView mPlayer;

    /**
     * Idle time in milliseconds after the latest show() before the timer hides the controls.
     */
    private static final int sDefaultTimeout = 5000;

    private boolean mShowing;
    /**
     * True while the seek bar thumb is held. It stops both progress refresh and auto-hide, so the
     * bar does not jump under the finger.
     */
    private boolean mDragging;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private Button buttonPlay;
    private Button buttonRewind;
    private Button buttonForward;
    private Button buttonNext;
    private Button buttonLockRotation;
    private Button buttonPrevious;
    private Button buttonDownload;
    private Button buttonShuffle;
    private Button buttonRepeat;
    private ProgressBar mProgress;
    private TextView mEndTime, mCurrentTime, textViewTitle;
    private View mRoot;
    private Activity mContext;
    private ViewGroup mAnchor;
    Timer _timer;
    private TimerTask _task;
    private RelativeLayout layoutNetworkError;

    /**
     * Wall-clock milliseconds of the latest show(). It stays 0 until then, so any timer tick
     * before the first show() sees the timeout as already passed.
     */
    long _startedTime;

    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private OnClickListener mShuffleListener = new OnClickListener() {
        public void onClick(View v) {
            if (mPlayer != null) {
                mPlayer.doShuffleAction();
                // The icon follows mPlayer.mShuffleType, so it is redrawn after the player changes
                // the mode.
                bindShuffleType();
            }
        }
    };

    private OnClickListener mRepeatListener = new OnClickListener() {
        public void onClick(View v) {
            if (mPlayer != null) {
                mPlayer.doRepeatAction();
                bindRepeatType();
            }
        }
    };
    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mDragging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			 if (mPlayer != null) {
                 int second = seekBar.getProgress();
                 // setProgress sets the bar's max to the duration in seconds, so progress is in
                 // seconds: a progress of 75 becomes 75000 ms.
                 long position = second * 1000;

                 // Pauses, seeks, then starts, so after a drag the video plays from the new point
                 // even if it was paused before.
                 mPlayer.pause();
                 mPlayer.seekTo((int) position);
                 mPlayer.start();

                 if (mCurrentTime != null)
                     mCurrentTime.setText(CommonUtils.secondToString(second));
                 // Clearing the drag flag lets the timer refresh progress again. show() restamps
                 // _startedTime, so the controls stay for another full timeout.
                 mDragging = false;
                 show();
             }
		}
    	
    };

    private OnClickListener mRewListener = new OnClickListener() {
        public void onClick(View v) {
            if (mPlayer != null) {
                mPlayer.seekBackward();
                // Refreshes the bar right away instead of waiting up to a second for the next
                // tick.
                setProgress();
                show();
            }
        }
    };

    private OnClickListener mFfwdListener = new OnClickListener() {
        public void onClick(View v) {
            if (mPlayer != null) {
                mPlayer.seekForward();
                setProgress();
                show();
            }
        }
    };

    private OnClickListener mDownloadListener = new OnClickListener() {
        public void onClick(View v) {
            mPlayer.download();
        }
    };
    
    boolean _isDownloadable;
    
    public VideoPlayerControllerView(Activity context, boolean isDownloadable) {
        super(context);
        mContext = context;
        _isDownloadable = isDownloadable;
        Log.i(TAG, "VideoControllerView");
        
        // The refresh timer starts here, before any player or anchor is set.
        startProgress();
    }

    @Override
    public void onFinishInflate() {
        // mRoot is set only by makeControllerView, so widgets are rewired here only if the layout
        // was already inflated.
        if (mRoot != null)
            initControllerView(mRoot);
    }

    public void setMediaPlayer(VideoPlayerView player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setAnchorView(ViewGroup view) {
        mAnchor = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        // Drops earlier controls, so repeated calls replace the layout instead of stacking it.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
        // The newly inflated play button has its layout default background, so the icon is synced
        // to the player here.
        updatePausePlay();
    }

    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; its layout params come from addView in setAnchorView.
        mRoot = inflate.inflate(R.layout.video_player_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }

    private void initControllerView(View v) {
        buttonPlay = (Button) v.findViewById(R.id.button_pause);
        if (buttonPlay != null) {
            buttonPlay.requestFocus();
            buttonPlay.setOnClickListener(mPauseListener);
        }

        buttonPrevious = (Button) v.findViewById(R.id.button_previous);
        buttonNext = (Button) v.findViewById(R.id.button_next);
        buttonForward = (Button) v.findViewById(R.id.button_forward);
        buttonRewind = (Button) v.findViewById(R.id.button_rewind);
        buttonLockRotation = (Button) v.findViewById(R.id.button_lock_rotation);
        buttonRepeat = (Button) v.findViewById(R.id.button_repeat);
        buttonShuffle = (Button) v.findViewById(R.id.button_shuffle);
        buttonDownload = (Button) v.findViewById(R.id.button_download);
        textViewTitle = (TextView) v.findViewById(R.id.song_title);
        layoutNetworkError = (RelativeLayout) v.findViewById(R.id.layout_network_error);
        layoutBody = (ViewGroup) v.findViewById(R.id.layout_body);

        if (buttonForward != null)
            buttonForward.setOnClickListener(mFfwdListener);

        if (buttonDownload != null){
        	// Hidden when downloads are not allowed. A GONE view receives no clicks, so the
        	// listener below has no effect then.
        	if(!_isDownloadable)
        		buttonDownload.setVisibility(View.GONE);
            buttonDownload.setOnClickListener(mDownloadListener);
        }

        if (buttonRewind != null)
            buttonRewind.setOnClickListener(mRewListener);
        
        if (buttonShuffle != null)
            buttonShuffle.setOnClickListener(mShuffleListener);

        if (buttonRepeat != null)
            buttonRepeat.setOnClickListener(mRepeatListener);

        if (buttonLockRotation != null)
            buttonLockRotation.setOnClickListener(mLockRotationListener);
        
        if (layoutBody != null){
            layoutBody.setOnClickListener(new View.OnClickListener() {
          	  @Override
          	  public void onClick(View v) {
          		  // A tap on the body hides the controls, except while the player reports a
          		  // network error, so the error panel stays on screen.
          		  if (!mPlayer.mIsNetworkError)
          			  hide();
          	  }
          	});
        }

        mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // Starting max only; the first setProgress replaces it with the duration in seconds.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // These calls read mPlayer. If setMediaPlayer has not run yet, the shuffle, repeat and
        // rotation icons keep their layout defaults.
        installPrevNextListeners();
        displayLockRotationButton();
        bindShuffleType();
        bindRepeatType();
    }
    
    private void bindShuffleType(){
        if (mPlayer != null && buttonShuffle != null) {
        	int id = mPlayer.mShuffleType == AppConstants.SwitchState.Off ? R.drawable.ic_action_shuffle_off : R.drawable.ic_action_shuffle_on;
        	buttonShuffle.setBackgroundDrawable(MainActivity.getInstance().getResources().getDrawable(id));
        }
    }
    
    private void bindRepeatType(){
        if (mPlayer != null && buttonRepeat != null) {
        	// RepeatAll and RepeatOne each get their own icon; any other mode shows the repeat-off
        	// icon.
        	int id = mPlayer.mRepeatType == AppConstants.RepeatMode.RepeatAll ? R.drawable.ic_action_repeat_all : mPlayer.mRepeatType == AppConstants.RepeatMode.RepeatOne ? R.drawable.ic_action_repeat_one : R.drawable.ic_action_repeat_off;
        	buttonRepeat.setBackgroundDrawable(MainActivity.getInstance().getResources().getDrawable(id));
        }
    }
    
    public void setSongTitle(String title) {
        if (textViewTitle != null)
            textViewTitle.setText(title);
    }

    /**
     * A view can have only one parent, so it is detached first, then added to the anchor centered.
     * The idle countdown restarts from now. mAnchor must already be set by setAnchorView.
     */
    public void show() {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        mAnchor.addView(this, frameParams);
        mShowing = true;
        _startedTime = (new Date()).getTime();
    }

    // Every second: auto-hide the controller after the timeout and refresh the progress display
    public void startProgress() {
        if (_timer == null) {
            _timer = new Timer();
            _task = new TimerTask() {
                public void run() {
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Auto-hide is skipped while dragging or while the player reports
                                // a network error. Progress is refreshed on every tick either way.
                                if (((new Date().getTime() - _startedTime) > sDefaultTimeout) && !mDragging
                                                && !mPlayer.mIsNetworkError)
                                    hide();
                                setProgress();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            };
            // First tick after 1 s, then every 1 s. The timer thread only posts work; all view
            // changes run on the UI thread.
            _timer.schedule(_task, 1000, 1000);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }

        // An IllegalArgumentException from the removal is logged and ignored, and mShowing is
        // cleared in either case.
        try {
            mAnchor.removeView(this);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        mShowing = false;
    }

    public int getProgress() {
        // Returns 0 before the layout is inflated.
        return mProgress == null ? 0 : mProgress.getProgress();
    }

    private void setProgress() {
        if (mPlayer == null || mEndTime == null || mProgress == null || mDragging) {
            return;
        }

        // Both values go from milliseconds to whole seconds: 90500 ms into a 300000 ms video shows
        // as 90 of 300, and the bar's max becomes 300.
        int position = mPlayer.getCurrentPosition() / 1000;
        int duration = mPlayer.getDuration() / 1000;

        // If the duration exceeds 36000 s (ten hours), the bar and labels are left unchanged.
        if (duration <= 10 * 3600) {
            if (mProgress != null) {
                mProgress.setMax(duration);
                mProgress.setProgress(position);
            }

            mEndTime.setText(CommonUtils.secondToString(duration));
            if (mCurrentTime != null)
                mCurrentTime.setText(CommonUtils.secondToString(position));
        }
    }

    public void updatePausePlay() {
        // Does nothing until the layout is inflated and a player is attached.
        if (mRoot == null || buttonPlay == null || mPlayer == null)
            return;
        updatePlayIcon(mPlayer.isPlaying());
    }

    private void updatePlayIcon(boolean isPlaying) {
        if (isPlaying)
            buttonPlay.setBackgroundResource(R.drawable.ic_action_pause);
        else
            buttonPlay.setBackgroundResource(R.drawable.ic_action_play);
    }
    
    public void showNetworkError() {
        show();
        if (layoutNetworkError != null)
            layoutNetworkError.setVisibility(VISIBLE);
    }

    public void hideNetworkError() {
        if (layoutNetworkError != null)
            layoutNetworkError.setVisibility(GONE);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        // Toggles on the player's real state rather than on the icon, then redraws the icon to
        // match.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the transport buttons and the bar are changed. The FrameLayout's own setEnabled
        // does not reach its children, so each child is set one by one.
        if (buttonPlay != null) {
            buttonPlay.setEnabled(enabled);
        }
        if (buttonForward != null)
            buttonForward.setEnabled(enabled);

        if (buttonRewind != null)
            buttonRewind.setEnabled(enabled);

        if (buttonNext != null)
            buttonNext.setEnabled(enabled);

        if (buttonPrevious != null)
            buttonPrevious.setEnabled(enabled);

        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private void installPrevNextListeners() {
        if (buttonNext != null) {
            buttonNext.setVisibility(View.VISIBLE);
            buttonNext.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mPlayer != null)
                        mPlayer.doNext(true);
                }
            });
        }

        if (buttonPrevious != null) {
            buttonPrevious.setVisibility(View.VISIBLE);
            buttonPrevious.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mPlayer != null)
                        mPlayer.doPrevious();
                }
            });
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       // Re-syncs the play icon after a configuration change such as rotation.
       updatePausePlay();
    }
    
    private ViewGroup layoutBody;

    /**
     * Shows the lock glyph while rotation is locked and the rotation glyph otherwise; the click
     * listener below uses the same pair.
     */
    public void displayLockRotationButton() {
        if (mPlayer != null && buttonLockRotation != null) {
        	int id = mPlayer.mIsRotationLocked
			? R.drawable.ic_action_screen_rotation_lock
			: R.drawable.c_ic_action_screen_rotation;
        	buttonLockRotation.setBackgroundResource(id);
        }
    }

    private OnClickListener mLockRotationListener = new OnClickListener() {
        public void onClick(View v) {
            if (mPlayer != null && buttonLockRotation != null) {
				// The icon is switched before the player call, based on mIsRotationLocked as it
				// was before the toggle.
				if (mPlayer.mIsRotationLocked) {
					buttonLockRotation.setBackgroundResource(R.drawable.c_ic_action_screen_rotation);
					mPlayer.unlockRotation();
				} else {
					buttonLockRotation.setBackgroundResource(R.drawable.ic_action_screen_rotation_lock);
					mPlayer.lockRotation();
				}
			}
        }
    };
}
