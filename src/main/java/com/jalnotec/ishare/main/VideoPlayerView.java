/*
 * Plays one item of a playlist at a time in a MediaPlayer, drawn on a SurfaceView inside an
 * inflated layout, with transport controls delegated to a VideoPlayerControllerView. Each source
 * change goes through setDataSource, which swaps in a fresh player via resetMediaPlayer and
 * prepares it asynchronously. onPrepared then binds the surface, seeks to mPosition, starts
 * playback, installs completion and buffering listeners and sizes the surface to the video's
 * aspect ratio. Completion feeds doNext, which picks the next item from the shared VideoPlaylist
 * by mShuffleType and mRepeatType and loads it through updateNewVideo. A failed remote load sets
 * _isNeedReinit so the next start() reloads the stream, and a separate dialog path runs a
 * DownloadView for the current item that reports back through onfinished.
 */
package com.jalnotec.ishare.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.PlayerSettings;
import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.views.BusyView;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.AppContext;
import unnamed.ClientInfo;
import unnamed.CommonUtils;
import unnamed.DownloadItem;
import unnamed.FileManager;
import unnamed.FinishedListener;
import unnamed.VideoInfo;
import unnamed.VideoPlaylist;

public class VideoPlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener, FinishedListener{
    /**
     * Set only in onPrepared and cleared by resetMediaPlayer and cleanMediaPlayer; seeks are
     * skipped and getCurrentPosition returns 0 while it is false, because a player that has not
     * finished preparing has no valid position.
     */
    private boolean _isReady = false;
    /**
     * Request URL of a remote item; set to null for local files, which is what keeps
     * resumeBackgroundPlaying from reloading a local item.
     */
    public String mMediaUrl;
    /**
     * Milliseconds to seek to once the next prepare completes; 0 means start from the beginning,
     * and every new item resets it to 0.
     */
    public int mPosition;
    public boolean mIsNetworkError;
    public AppConstants.RepeatMode mRepeatType = AppConstants.RepeatMode.RepeatAll;
    public AppConstants.SwitchState mShuffleType;
    public boolean mIsRotationLocked = false;
    /**
     * Replaced by a new instance on every source change, so a reference obtained from
     * getMediaPlayer is only valid until the next load.
     */
    MediaPlayer player;
    private AlertDialog _dialog;
    private DownloadView _downloadView;
    /**
     * Set by the remote error listener and consumed by start(), which reloads the stream when it
     * is true.
     */
    private boolean _isNeedReinit = false;
    private Activity _context;
    private ClientInfo _clientInfo;
    private ViewGroup containerView;
    private BusyView _busyView;
    private VideoInfo _videoInfo;
    private VideoPlaylist _playingInfo;
    public VideoPlayerControllerView controller;
    private boolean isFullScreen;
    /**
     * Whether the download dialog has finished or been cancelled; decides whether its positive
     * button asks for confirmation or just closes the dialog.
     */
    private boolean _isCompleted;
    private boolean _isPlaying;
    private TimerTask _task;
    private Timer _timer;
    /**
     * Duration captured at prepare time, compared against the position in the completion listener.
     */
    private long _currentDuration = 0;
    /**
     * Kept so setDisplay can remove the callback it added last time before adding a new one;
     * without the removal every onPrepared would stack another callback on the same holder.
     */
    private SurfaceHolder.Callback _surfaceCallback;

    SurfaceView videoSurface;

    /**
     * The playlist list is stored by reference in a new VideoPlaylist, so doNext and doPrevious
     * walk the caller's list, not a copy.
     */
    public VideoPlayerView(Activity context, ArrayList<VideoInfo> playlist, VideoInfo currentVideoInfo, ClientInfo info, boolean isDownloadable) {
        super(context);
        _context = context;
        VideoPlaylist playingInfo = new VideoPlaylist();
        playingInfo.currentVideoInfo = currentVideoInfo;
        playingInfo.playingVideoList = playlist;
        _videoInfo = currentVideoInfo;
        _playingInfo = playingInfo;
        _clientInfo = info;

        // containerView is still null on a new instance, so this block always runs during
        // construction.
        if (containerView == null) {
            mShuffleType = PlayerSettings.getShuffleType();
            mRepeatType = PlayerSettings.getRepeatType();
            containerView = (ViewGroup) _context.getLayoutInflater().inflate(R.layout.video_player, null);
            controller = new VideoPlayerControllerView(_context, isDownloadable);
            mPosition = 0;
            player = new MediaPlayer();
            mIsNetworkError = false;

            // Local items are opened through a file descriptor; remote items get a URL built from
            // the item and show the busy overlay until onPrepared or a buffering update hides it.
            if (_videoInfo.isInLocal) {
                setDataSource(FileManager.getFileDescriptor(_videoInfo.path));
            } else {
                mMediaUrl = CommonUtils.buildParamValues(_videoInfo.url, _videoInfo);
                setDataSource();
                // Show busy animation
                showBusyAnimation();
            }

            // Attaching the controller also shows it, so it is hidden straight away and appears
            // only when the user touches the video.
            setPlayerController();
            controller.hide();

            controller.setSongTitle(_videoInfo.name);
        }

        addView(containerView);
    }

    public SurfaceView getVideoSurface(){
        return videoSurface;
    }

    /**
     * Switches to another item without rebuilding the view; the error flags are cleared first so a
     * network error from the previous item does not make start() reload the new one.
     */
    public void updateNewVideo(VideoInfo newVideoInfo){
        _videoInfo = newVideoInfo;
        mIsNetworkError = false;
        _isNeedReinit = false;
        mPosition = 0;
        controller.hideNetworkError();

        controller.setSongTitle(newVideoInfo.name);

        if (_videoInfo.isInLocal) {
            // Cleared so resumeBackgroundPlaying does not try to reload a stream for a local file.
            mMediaUrl = null;
            setDataSource(FileManager.getFileDescriptor(_videoInfo.path));
        } else {
            mMediaUrl = CommonUtils.buildParamValues(_videoInfo.url, _videoInfo);
            setDataSource();
            // Show busy animation
            showBusyAnimation();
        }
    }

    public MediaPlayer getMediaPlayer(){
        return player;
    }

    public SurfaceView getSurfaceView(){
        return videoSurface;
    }

    /**
     * Loads mMediaUrl into a fresh player; any exception is printed and swallowed, leaving
     * _isReady false so position queries return 0.
     */
    private void setDataSource() {
        try {
            resetMediaPlayer();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(containerView.getContext(), Uri.parse(mMediaUrl));

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // A code of 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN, the only code that also gets
                    // a toast; every code still marks the network error.
                    if (what == 1) {
                        CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.error_occurred));
                    }
                    // The stream failed: the network error stays shown until play reloads it.
                    mIsNetworkError = true;
                    _isNeedReinit = true;
                    controller.showNetworkError();
                    // Returning false leaves the error unhandled, which makes the platform call
                    // the completion listener if one is set; none is installed before onPrepared.
                    return false;
                }
            });

            player.setOnPreparedListener(this);
            player.prepareAsync();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Local variant: a FileDescriptor is passed straight to the player, anything else is used as a
     * path string. Its error listener only shows a toast and never sets _isNeedReinit, so start()
     * does not retry a local load.
     */
    private void setDataSource(Object source) {
        try {
            resetMediaPlayer();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (source instanceof FileDescriptor) {
                player.setDataSource((FileDescriptor) source);
            } else {
                player.setDataSource(source.toString());
            }

            player.setOnPreparedListener(this);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.error_occurred));
                    return false;
                }
            });
            player.prepareAsync();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marks the player usable before anything else so seeks and position reads issued from the
        // listeners below take effect.
        _isReady = true;
        hideBusyAnimation();

        _currentDuration = mp.getDuration();

        // The surface is bound and the saved position applied before start(), so playback resumes
        // where resumeBackgroundPlaying left it; for example mPosition 42000 restarts at 42 s.
        setDisplay();
        if (mPosition != 0) {
            player.seekTo(mPosition);
        }

        player.start();

        // From here on, playback errors no longer mark a network error or show the toast; the
        // error listener only covers the loading phase.
        player.setOnErrorListener(null);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Treated as a real end only when the position is 0, equals the prepared duration,
                // or is within 500 ms of it: duration 60000 and position 59700 gives 300 < 500, so
                // the next item loads, while a completion at 30000 is ignored. doNext(false) then
                // applies the repeat rules for a non-automatic call.
                if(mp.getCurrentPosition()==0 || _currentDuration == mp.getCurrentPosition() || (_currentDuration - mp.getCurrentPosition()) < 500){

                    doNext(false);
                }
            }
        });

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBusyAnimation();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    hideBusyAnimation();
                    if (controller != null) {
                        controller.updatePausePlay();
                    }
                }
                return false;
            }
        });

        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Any buffering update that arrives while the player is playing hides the overlay,
                // covering cases where no BUFFERING_END info was delivered.
                if (mp.isPlaying()) {
                    hideBusyAnimation();
                }
            }
        });

        videoSurface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.show();
                // Returning false leaves the touch unconsumed, so other listeners still receive
                // it.
                return false;
            }
        });

        // Scaling runs here because the video width and height are only known after prepare.
        scalePlayer();
        controller.updatePausePlay();
    }

    public void setDisplay() {
        // Also fills the videoSurface field that scalePlayer and the surface getters read, so
        // those getters return null before the first onPrepared.
        videoSurface = (SurfaceView) containerView.findViewById(R.id.videoSurface);
        setDisplay(videoSurface.getHolder());
    }

    /**
     * Fits the surface to the video's aspect ratio: a portrait video in landscape gets height
     * equal to the screen width and a proportional width (1080 and a 720x1280 video give width
     * 1080*720/1280 = 607). A landscape video in portrait gets width equal to the screen width and
     * a proportional height (1080 and 1920x1080 give 607). The other two cases fill the parent.
     * Square video takes the second branch; a 0x0 size in portrait throws on the division and the
     * catch leaves the layout unchanged.
     */
    private void scalePlayer(){
        try{
            ViewGroup.LayoutParams videoSurfaceParams = videoSurface.getLayoutParams();

            if(player.getVideoHeight() > player.getVideoWidth()){
                if(_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    videoSurfaceParams.height = CommonUtils.getScreenWidth();
                    videoSurfaceParams.width = CommonUtils.getScreenWidth() * player.getVideoWidth() / player.getVideoHeight();

                    int screenHeight = CommonUtils.getScreenHeight();

                    int playerWidth = videoSurfaceParams.width;
                }else{

                    videoSurfaceParams.height = LayoutParams.MATCH_PARENT;
                    videoSurfaceParams.width = LayoutParams.MATCH_PARENT;
                }
            }
            else{
                if(_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                    videoSurfaceParams.height = LayoutParams.MATCH_PARENT;
                    videoSurfaceParams.width = LayoutParams.MATCH_PARENT;
                }else{

                    videoSurfaceParams.width = CommonUtils.getScreenWidth();
                    videoSurfaceParams.height = CommonUtils.getScreenWidth() * player.getVideoHeight() / player.getVideoWidth();

                }
            }

            videoSurface.setLayoutParams(videoSurfaceParams);
        }
        catch (Throwable ignored){
            ignored.printStackTrace();
        }

    }

    /**
     * Passing null detaches the player from any surface; otherwise the holder is hooked so later
     * surface creation and destruction follow the player.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (player != null) {
            if (sh == null) {
                player.setDisplay(null);
            } else {
                sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                // The callbacks read the player field when they fire, so after resetMediaPlayer
                // swaps instances they still drive the current one. The previous one is replaced.
                sh.removeCallback(_surfaceCallback);
                sh.addCallback(_surfaceCallback = new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        try {
                            player.setDisplay(holder);
                        } catch (Throwable ignored) {
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format,
                                               int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        try {
                            player.setDisplay(null);
                        } catch (Throwable ignored) {
                        }
                    }
                });
                // If the surface already exists, surfaceCreated will not fire for it, so the
                // player is attached directly here.
                if (sh.getSurface() != null) {
                    try {
                        player.setDisplay(sh);
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Full teardown: player is null afterwards, which is why every accessor checks for null.
     * Listeners are cleared before reset so that no callback runs on a released player. A later
     * source change builds a new player through resetMediaPlayer; the controller's timer stays
     * cancelled.
     */
    public void cleanMediaPlayer() {
        try {
            if (player != null) {
                if (player.isPlaying()) player.stop();
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnPreparedListener(null);
                player.reset();
                player.release();
                player = null;
                mMediaUrl = null;
                mPosition = 0;
                _isReady = false;
            }

            // Closes a running download view along with the player.
            if (_downloadView != null) {
                _downloadView.exit();
            }
            controller._timer.cancel();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Stops without releasing; a stopped player has to be prepared again before it can play, which
     * setDataSource does by building a new one.
     */
    public void stopMedia() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Always ends with a new, unconfigured player, even when the old one was already null after
     * cleanMediaPlayer. _isReady is cleared first so position reads return 0 until the new player
     * is prepared; callers must set listeners and a source afterwards.
     */
    public void resetMediaPlayer() {
        try {
            _isReady = false;
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnPreparedListener(null);
                player.reset();
                player.release();
                player = null;
            }
            player = new MediaPlayer();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Passes the existing overlay so AppContext can reuse it, and makes a tap on the overlay bring
     * up the controller while loading.
     */
    public void showBusyAnimation() {
        _busyView = AppContext.getInstance().showBusyAnimation(this, _busyView);
        _busyView.setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        controller.show();
                        return false;
                    }
                }
        );
    }

    public void hideBusyAnimation() {
        AppContext.getInstance().hideBusyAnimation(this, _busyView);
    }

    /**
     * Jumps back 15 s, clamped at 0: at 9000 ms the target is -6000, so playback goes to 0.
     */
    public void seekBackward() {
        if (player != null && _isReady) {
            int position = getCurrentPosition() - 15000; // 15s
            if (position < 0)
                position = 0;
            player.seekTo(position);
        }
    }

    /**
     * Jumps ahead 15 s; if that passes the end it lands 1 s before the end instead: duration
     * 120000 at 110000 gives 125000, so the seek goes to 119000.
     */
    public void seekForward() {
        if (player != null && _isReady) {
            int position = getCurrentPosition() + 15000; // 15s
            if (position > player.getDuration()) {
                position = player.getDuration() - 1000;
            }
            player.seekTo(position);
        }
    }

    /**
     * Opens a non-cancelable dialog that downloads the current item through a DownloadView; the
     * view gets this player as its FinishedListener, so onfinished is called when the download
     * ends.
     */
    @SuppressLint("NewApi")
    public void download() {
        try {
            _isCompleted = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);

            Vector<DownloadItem> vector = new Vector<DownloadItem>();

            vector.add(_videoInfo);

            _downloadView = new DownloadView(_context, _clientInfo, this, vector);

            builder.setTitle("Downloads");
            builder.setView(_downloadView);
            // The empty handler only creates the button; its real listener is replaced after
            // show(), because the default dialog handler would dismiss the dialog on every press.
            builder.setPositiveButton("Cancel All", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            _dialog = builder.create();
            _dialog.show();

            // getButton only returns the button once the dialog is shown, so this must stay after
            // show(); the replacement listener keeps the dialog open until the download is
            // finished or cancelled.
            _dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!_isCompleted) {
                                    showCancelConfirmation();
                                } else {
                                    _dialog.cancel();
                                }
                            } catch (Throwable ignored) {
                                ignored.printStackTrace();
                            }
                        }
                    });

            // On dismissal the item's download fields go back to queued with no progress,
            // whichever way the dialog was closed.
            _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (_videoInfo != null) {
                        _videoInfo.downloadStatus = AppConstants.DownloadState.Queue;
                        _videoInfo.localUri = "";
                        _videoInfo.percentage = 0;
                        _videoInfo.startRange = 0;
                    }
                }
            });

            // Blocks the back key until onfinished or a confirmed cancel makes the dialog
            // cancelable again.
            _dialog.setCancelable(false);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void showCancelConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Confirmation");
        builder.setMessage(MainActivity.getInstance().getString(R.string.action_cancel_confim));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    _downloadView.cancelDownloading();

                    _dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");

                    _isCompleted = true;

                    _dialog.setCancelable(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public int getBufferPercentage() {
        return 0;
    }

    public int getCurrentPosition() {
        if (player != null) {
            if (_isReady) {
                return player.getCurrentPosition();
            }
        }
        return 0;
    }

    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(int i) {
        if (player != null) {
            player.seekTo(i);
        }
    }

    /**
     * Resumes the current player and, if the last remote load failed, reloads the stream;
     * setDataSource swaps in a new player and onPrepared starts it from mPosition.
     */
    public void start() {
        if (player != null) {
            player.start();
        }

        if (_isNeedReinit) {
            setDataSource();
            _isNeedReinit = false;
            mIsNetworkError = false;
            controller.hideNetworkError();
        }
    }

    public boolean isFullScreen() {

        return isFullScreen;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * Re-anchors the controller and rescales the surface, since the branch scalePlayer takes
     * depends on the current orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setPlayerController();

        scalePlayer();
    }

    /**
     * Hands this view to the controller as the player it drives and the view it attaches to, then
     * shows it with the current title.
     */
    public void setPlayerController()
    {
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.show();
            controller.setSongTitle(_videoInfo.name);
        }
    }

    public void visibleController(boolean visible){
        if(visible){
            controller.show();
        }else{
            controller.hide();
        }
    }

    /**
     * With shuffle on, picks any index uniformly, possibly the current one; otherwise steps back
     * and wraps, so index 0 of 5 items goes to 4. An empty list does nothing.
     */
    public void doPrevious() {
        try {
            if(_playingInfo.playingVideoList.size() > 0){
                int currentPlayIndex = _playingInfo.getCurrentIndex();

                if(mShuffleType == AppConstants.SwitchState.On){
                    Random rand = new Random();

                    int index = rand.nextInt(_playingInfo.playingVideoList.size());

                    _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(index);

                    updateNewVideo(_playingInfo.currentVideoInfo);
                } else {
                    if(currentPlayIndex > 0){
                        currentPlayIndex --;
                    } else {
                        currentPlayIndex = _playingInfo.playingVideoList.size() - 1;
                    }
                    _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(currentPlayIndex);

                    updateNewVideo(_playingInfo.currentVideoInfo);
                }
            }
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Toggles play and pause; after a completion the player is not playing, so this restarts it.
     */
    private void replay(){
        if(player != null){
            if(player.isPlaying()){
                player.pause();
            } else {
                player.start();
            }

            controller.updatePausePlay();
        }
    }

    /**
     * With shuffle on, a random item loads. RepeatAll always advances and wraps (index 2 of 3 goes
     * to 0). RepeatOne replays the current item when isAuto is false and advances when it is true.
     * Off advances only when isAuto is true; otherwise it just refreshes the play button. The
     * completion listener passes false, so under Off playback stops at the end of each item.
     */
    public void doNext(boolean isAuto) {
        try {
            if(_playingInfo.playingVideoList.size() > 0){
                int currentPlayIndex = _playingInfo.getCurrentIndex();

                if(mShuffleType == AppConstants.SwitchState.On){
                    Random rand = new Random();

                    int index = rand.nextInt(_playingInfo.playingVideoList.size());

                    _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(index);

                    updateNewVideo(_playingInfo.currentVideoInfo);
                } else {
                    if(mRepeatType == AppConstants.RepeatMode.RepeatAll){
                        if(currentPlayIndex < _playingInfo.playingVideoList.size() - 1){
                            currentPlayIndex++;
                        } else {
                            currentPlayIndex = 0;
                        }

                        _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(currentPlayIndex);

                        updateNewVideo(_playingInfo.currentVideoInfo);
                    } else {
                        if(mRepeatType == AppConstants.RepeatMode.RepeatOne){
                            if(!isAuto){
                                replay();
                            } else {
                                if(currentPlayIndex < _playingInfo.playingVideoList.size() - 1){
                                    currentPlayIndex++;
                                } else {
                                    currentPlayIndex = 0;
                                }

                                _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(currentPlayIndex);

                                updateNewVideo(_playingInfo.currentVideoInfo);
                            }
                        } else {
                            if(isAuto){
                                if(currentPlayIndex < _playingInfo.playingVideoList.size() - 1){
                                    currentPlayIndex++;
                                } else {
                                    currentPlayIndex = 0;
                                }

                                _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(currentPlayIndex);

                                updateNewVideo(_playingInfo.currentVideoInfo);
                            } else {
                                controller.updatePausePlay();
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Advances without wrapping and ignores shuffle and repeat; on the last item it does nothing.
     */
    public void doNext() {
        int currentPlayIndex = _playingInfo.getCurrentIndex();
        if(currentPlayIndex < _playingInfo.playingVideoList.size() - 1){
            currentPlayIndex++;
            _playingInfo.currentVideoInfo = _playingInfo.playingVideoList.get(currentPlayIndex);

            updateNewVideo(_playingInfo.currentVideoInfo);
        }
    }

    public void doRepeatAction() {
        // Cycles RepeatAll, then RepeatOne, then Off, then back to RepeatAll, and persists the new
        // mode.
        mRepeatType = (mRepeatType == AppConstants.RepeatMode.RepeatAll) ? AppConstants.RepeatMode.RepeatOne : (mRepeatType == AppConstants.RepeatMode.RepeatOne) ? AppConstants.RepeatMode.Off : AppConstants.RepeatMode.RepeatAll;

        PlayerSettings.SavePlayerRepeatSetting(mRepeatType);
    }

    public void doShuffleAction() {
        // Flips shuffle on or off and persists it; doNext and doPrevious read it on their next
        // call.
        mShuffleType = (mShuffleType == AppConstants.SwitchState.On) ? AppConstants.SwitchState.Off : AppConstants.SwitchState.On;

        PlayerSettings.SavePlayerShuffleSetting(mShuffleType);
    }

    public void lockRotation() {
        // Keep the current orientation, still following the sensor within it
        int mode = (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        _context.setRequestedOrientation(mode);
        mIsRotationLocked = true;
    }

    public void unlockRotation() {
        // UNSPECIFIED lets the system choose the orientation again.
        _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mIsRotationLocked = false;
    }

    /**
     * Reloads only a remote item that is playing: the current position is saved so onPrepared
     * seeks back to it after setDataSource replaces the player.
     */
    public void resumeBackgroundPlaying() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    if (!CommonUtils.isNullOrEmpty(mMediaUrl)) {
                        // Remember position
                        mPosition = player.getCurrentPosition();

                        setDataSource();
                    }
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    private void pauseForBuffing(int percentage) {
        try {
            if (player != null) {
                int currentDuration = player.getDuration();
                int bufferDuration = currentDuration * percentage / 100;

                if (bufferDuration < (10 * 1000) && percentage < 100) { // < 10s and buffer is not finished
                    // Pause playing until enough is buffered
                    _isPlaying = player.isPlaying();
                    player.pause();
                } else {
                    // Play again
                    if (_isPlaying) {
                        player.start();
                    }
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Called by DownloadView when the download ends; the dialog becomes closable whether or not it
     * succeeded. _dialog is set by download(), so this relies on that dialog existing.
     */
    @Override
    public void onfinished(boolean succeeded) {
        _isCompleted = true;

        _dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");

        _dialog.setCancelable(true);
    }
}
