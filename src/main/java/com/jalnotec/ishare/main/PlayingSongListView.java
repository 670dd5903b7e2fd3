/*
 * Shows the current play queue as a list with one song highlighted, and plays whichever row the
 * user taps. The adapter starts with the selected song's id; updateSelectedSong moves the
 * highlight and redraws. Row clicks go straight to the shared AudioPlayerView.
 */
package com.jalnotec.ishare.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.SongInfo;
import unnamed.SongListAdapter;

public class PlayingSongListView extends FrameLayout implements AdapterView.OnItemClickListener {
    private AudioPlayerView _audioPlayerView;

    public SongListAdapter mAdapterSong;
    private ArrayList<SongInfo> _songList = new ArrayList<SongInfo>();

    public PlayingSongListView(Activity context, AudioPlayerView audioPlayerView, ArrayList<SongInfo> songList,
                    SongInfo selectedSong) {
        super(context);
        _songList = songList;
        _audioPlayerView = audioPlayerView;

        ListView listView = new ListView(context);
        // selectedSong must be non-null, since its id is read here.
        mAdapterSong = new SongListAdapter(context, _songList, selectedSong.id);
        listView.setAdapter(mAdapterSong);
        listView.setOnItemClickListener(this);
        
        addView(listView);
    }
    
    public void updateSelectedSong(String songId){
    	mAdapterSong.updateSelectedSong(songId);
    	mAdapterSong.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is cast to an index into _songList, and play is asked with
        // true.
        _audioPlayerView.play(_songList.get((int) id), true);
    }
}
