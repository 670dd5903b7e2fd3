/*
 * Shows the songs of a received MediaList as a list. A tap either plays the song or, while the
 * owning ReceivingMediaFragment is in checking mode, toggles the song's check mark and refreshes
 * that fragment's selected-item count. The song list is taken from mMainData when the view is
 * built, with every check cleared and names derived from file paths. The select and deselect
 * methods work on that same list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class MusicListFragment extends Fragment {

	private FrameLayout _contentView;
	private ReceivingMediaFragment _mediaReceivingView;
	private SongListAdapter _adapter;
	private ArrayList<SongInfo> _songs = new ArrayList<SongInfo>();
	private ClientInfo _clientInfo;
	private MediaList mMainData;
	Vector<SongInfo> _selectedSongs;
	public static MusicListFragment newInstance(ReceivingMediaFragment mediaReceivingView,
                                                ClientInfo client, MediaList mainData) {
		MusicListFragment fragement = new MusicListFragment();
		fragement.mMainData = mainData;
		fragement._clientInfo = client;
		fragement._mediaReceivingView = mediaReceivingView;
		return fragement;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createView();
		CommonUtils.setFullScreen(view);
		return view;
	}

	private View createView() {
		_contentView = new FrameLayout(MainActivity.getInstance());
		_contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ListView listView = new ListView(MainActivity.getInstance());
		listView.setBackgroundResource(R.color.background_color);
		// The adapter starts on the empty initial list; bindData then switches it to the received
		// songs.
		_adapter = new SongListAdapter(MainActivity.getInstance(),
				_mediaReceivingView, _songs, _clientInfo);
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the adapter index, which depends on SongListAdapter's ids
				// matching positions.
				SongInfo song = _adapter.getItem((int) id);
				if (song == null) {
					return;
				}
				if (!_mediaReceivingView.mIsDoChecking) {
					// Playback receives the whole list and the client, along with the sender's
					// isDownloadable flag.
					CommonUtils.playMusic(MainActivity.getInstance(), song,
							_songs, _clientInfo,
							_mediaReceivingView.mMainData.isDownloadable);
				} else {
					song.isChecked = !song.isChecked;
					_adapter.notifyDataSetChanged();
					_mediaReceivingView.showSelectedItemCount();
				}
			}

		});
		bindData();
		_contentView.addView(listView);
		return _contentView;
	}

	private void bindData() {

		// Works on the MediaList's own list object, so check flags set here are visible through
		// mMainData.songList.
		_songs = mMainData.songList;

		Iterator<SongInfo> iterator = _songs.iterator();
		while (iterator.hasNext()) {
			SongInfo song = iterator.next();
			song.isChecked = false;
			// Names come from the file path, replacing any name the sender supplied.
			song.name = CommonUtils.getFileName(song.path);
		}
		_adapter.setDataSource(_songs);
	}

	public void doSelecting() {
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Collects checked songs in list order and returns an empty vector when none are checked.
	 */
	public Vector<DownloadItem> getSelectedItems() {
		Vector<DownloadItem> selectedSongs = new Vector<DownloadItem>();

		Iterator<SongInfo> iterator = _songs.iterator();
		while (iterator.hasNext()) {
			SongInfo song = iterator.next();
			if (song.isChecked) {
				selectedSongs.add(song);
			}
		}
		return selectedSongs;
	}

	public void selectAll() {
		Iterator<SongInfo> iterator = _songs.iterator();
		while (iterator.hasNext()) {

			SongInfo song = iterator.next();
			song.isChecked = true;

		}

		_adapter.setDataSource(_songs);
		_mediaReceivingView.showSelectedItemCount();
	}

	public void deselectAll() {
		Iterator<SongInfo> iterator = _songs.iterator();
		while (iterator.hasNext()) {

			SongInfo song = iterator.next();
			song.isChecked = false;

		}

		_adapter.setDataSource(_songs);
		_mediaReceivingView.showSelectedItemCount();
	}

	@SuppressLint("NewApi")
	public void doDeselecting() {
		// Only clears checks while checking mode is on. Unlike deselectAll, it sends no count
		// update.
		if (_mediaReceivingView.mIsDoChecking) {
			Iterator<SongInfo> iterator = _songs.iterator();
			while (iterator.hasNext()) {
				SongInfo song = iterator.next();
				song.isChecked = false;
			}

			_adapter.setDataSource(_songs);
		}
	}
}
