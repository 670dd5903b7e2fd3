/*
 * Hosts a VideoPlayerView full screen in a window that blocks screenshots. onCreate reads the
 * video list, the selected video, the client info and a downloadable flag from the launching
 * intent's extras. It then installs an empty FrameLayout as content and adds a player built from
 * those values. The player is created in play() and its media player is released in onDestroy.
 */
package com.jalnotec.ishare;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalnotec.ishare.main.VideoPlayerView;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.ClientInfo;
import unnamed.CommonUtils;
import unnamed.VideoInfo;

public class VideoPlayerActivity extends Activity {
    VideoPlayerView _videoPlayerView;
    ClientInfo _clientInfo;
    ArrayList<VideoInfo> _videos;
    ViewGroup _layoutContainer;
    private boolean _isDownloadable;
    private VideoInfo _videoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, which happens later in onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setNavVisibility(false);
        _layoutContainer = new FrameLayout(this);
        CommonUtils.setFullScreen(_layoutContainer);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry all four extras. The list extra must be a Vector, and it is copied
        // into an ArrayList for the player.
        _videos = new ArrayList<VideoInfo>((Vector<VideoInfo>) bundle.getSerializable("video_list_info"));
        _videoInfo = (VideoInfo) bundle.getSerializable("video_info");
        _clientInfo = (ClientInfo) bundle.getSerializable("client_info");
        _isDownloadable = bundle.getBoolean("downloadable_info");
        setContentView(_layoutContainer);
        play();
    }
    private void play(){
        _videoPlayerView = new VideoPlayerView(this, _videos, _videoInfo, _clientInfo, _isDownloadable);
        CommonUtils.setFullScreen(_videoPlayerView);
        _layoutContainer.addView(_videoPlayerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public void setNavVisibility(boolean visible) {

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (!visible) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
        ActionBar ab = getActionBar();
        ab.hide();
        ab.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.action_bar_transparent));
        ab.setLogo(R.drawable.action_bar_transparent);
        ab.setTitle("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // _videoPlayerView is assigned only in play(), so the null check keeps onDestroy safe if
        // the player was never created.
        if (_videoPlayerView != null)
            _videoPlayerView.cleanMediaPlayer();
    }
}
