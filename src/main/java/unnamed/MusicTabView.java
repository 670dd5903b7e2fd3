/*
 * Lists the device's audio files from MediaStore as the music tab of MediaSharingView and keeps
 * that view's shared selection count in step with check changes. Each load rebuilds mSongList from
 * the query and carries over check marks by matching paths against the list it replaces. On first
 * creation, that list is the saved songList from MainActivity.mMediaDataInfo. mItemCount and
 * mSelectedItemCount back getIsAllChecked, which MediaSharingView uses for the tab icon, and
 * checked songs are read back through getCheckedItems.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class MusicTabView extends Fragment implements CheckAllController {

	private SongListAdapter _adapter;
	private MediaSharingView _mediaSharingView;
	/**
	 * Number of songs with a duration above zero from the last query.
	 */
	public int mItemCount;
	public int mSelectedItemCount;
	public ArrayList<SongInfo> mSongList;

	public static MusicTabView newInstance(MediaSharingView mediaSharingView) {
		MusicTabView fragement = new MusicTabView();

		fragement._mediaSharingView = mediaSharingView;

		return fragement;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Must run before createView, because getData consults the old mSongList to restore check
        // marks before the list is overwritten.
        if ( MainActivity.getInstance().mMediaDataInfo != null ) {
            mSongList = MainActivity.getInstance().mMediaDataInfo.songList;
        }
		return createView();
	}

	private ArrayList<SongInfo> getData() {
		// Both counts are reset here and rebuilt while rows are read, so they describe the list
		// this call returns.
		mSelectedItemCount = 0;
		mItemCount = 0;
		ArrayList<SongInfo> sourceSongs = new ArrayList<SongInfo>();
		try {
			String[] requiredColumns = new String[] {
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST
					};
	        // Newest modified files come first.
	        Cursor cursor = MainActivity.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
	            requiredColumns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
	        int count = cursor.getCount();
		    String[] songPaths = new String[count];
	        for( int i = 0; i < count; i++ ) {
	            cursor.moveToPosition(i);
	            // Rows with zero or negative duration are skipped and not counted.
	            if ( cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) > 0 ) {
	                ++mItemCount;
	                SongInfo song = null;
	                songPaths[i] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
	                song = new SongInfo();
	                song.path = songPaths[i];
	                song.id = songPaths[i];
	                song.resourceId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	                song.fileSize = cursor.getLong(cursor
	                        .getColumnIndex(MediaStore.Audio.Media.SIZE));
	                song.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
	                song.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
	                song.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
	                // Check state comes from the previous list, since mSongList is only replaced
	                // by the caller after this returns.
	                song.isChecked = isChecked(song.path);
	                if (song.isChecked) {
	                    ++mSelectedItemCount;
	                }
	                sourceSongs.add(song);
	            }
	        }
	        cursor.close();

		} catch ( Throwable e ) {
			e.printStackTrace();
		}
		return sourceSongs;
	}

	/**
	 * Case-insensitive path lookup in the current mSongList. An unmatched path, or a null list
	 * whose exception the catch absorbs, counts as unchecked.
	 */
	private boolean isChecked(String path) {
		try {
			Iterator<SongInfo> iterator = mSongList.iterator();
			while (iterator.hasNext()) {
				SongInfo song = iterator.next();
				if (song.path.equalsIgnoreCase(path)) {
					return song.isChecked;
				}
			}
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void doCheckAll(boolean isChecked) {
		Iterator<SongInfo> iterator = mSongList.iterator();
		while (iterator.hasNext()) {
			SongInfo song = iterator.next();
			// XOR marks the songs whose state actually changes, so the counts only move for those.
			// Example: with 5 songs of which 2 are checked, doCheckAll(true) changes 3 songs and
			// adds 3 to both counts.
			boolean isModified = song.isChecked ^ isChecked;
			song.isChecked = isChecked;
			if (isModified) {
				_mediaSharingView.mSelectedCount += isChecked ? 1 : -1;
				mSelectedItemCount += isChecked ? 1 : -1;
			}
		}

		_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);

		_adapter.notifyDataSetChanged();
	}

	public ArrayList<SongInfo> getCheckedItems() {
		ArrayList<SongInfo> checkedItems = new ArrayList<SongInfo>();

		Iterator<SongInfo> iterator = mSongList.iterator();
		while (iterator.hasNext()) {
			SongInfo song = iterator.next();
			if (song.isChecked) {
				checkedItems.add(song);

			}
		}

		return checkedItems;
	}

	private View createView() {
		mSongList = getData();
		ListView listView = new ListView(MainActivity.getInstance());
		_adapter = new SongListAdapter(MainActivity.getInstance(),
				_mediaSharingView, mSongList);
		listView.setAdapter(_adapter);
		listView.setClickable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the adapter index, as in the receiving list.
				SongInfo song = _adapter.getItem((int) id);
				if (_mediaSharingView.mIsSharingMode) {

					if (song == null || _mediaSharingView == null) {
						return;
					}

					song.isChecked = !song.isChecked;
					_adapter.notifyDataSetChanged();

					// Moves both the shared total and this tab's count by one, in the direction of
					// the new state.
					_mediaSharingView.mSelectedCount += song.isChecked ? 1 : -1;

					mSelectedItemCount += song.isChecked ? 1 : -1;

					_mediaSharingView
							.showSelectedItems(_mediaSharingView.mSelectedCount);

				} else {
					// Outside sharing mode a tap plays the song, with no client and downloads off.
					CommonUtils.playMusic(MainActivity.getInstance(), song,
							mSongList, null, false);
				}
			}
		});
		return listView;
	}

	@Override
	public boolean getIsAllChecked() {

		// An empty tab never counts as all checked, so its icon stays unchecked.
		return mItemCount != 0 && mItemCount == mSelectedItemCount;
	}

	/**
	 * Reloads from MediaStore while keeping check marks, since getData matches against the current
	 * list before it is replaced.
	 */
	public void refreshData() {
		mSongList = getData();
		_adapter.setDataSource(mSongList);
	}
}
