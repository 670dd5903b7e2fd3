/*
 * A list adapter for SongInfo rows. Its mode is fixed by which constructor is used: Sharing or
 * Gallery (from the sharing view's flag), Receiving (with client info), or ViewList (with a
 * selected song id). Every row shows title, duration, size and artist. The check mark and the
 * action button stay visible only in Sharing mode. The action menu's Play item passes the whole
 * list to CommonUtils.playMusic. A row whose id matches the selected id, ignoring case, gets the
 * playing background.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.jalnotec.ishare.R;

import java.util.ArrayList;

import unnamed.AppConstants.ScreenMode;

public final class SongListAdapter extends BaseAdapter {

	/**
	 * Only one of these two views is set, depending on the constructor. The ViewList constructor
	 * sets neither.
	 */
	ReceivingMediaFragment _mediaReceivingView;
	MediaSharingView _mediaSharingView;
	public ArrayList<SongInfo> _songList;

	/**
	 * The mode is fixed at construction. Only Sharing shows the check mark and the action button.
	 */
	private AppConstants.ScreenMode _itemMode = ScreenMode.Sharing;

	private String _selectedId;

	private Activity _context;
	/**
	 * Set only by the Receiving constructor. It stays null otherwise and is passed to playMusic as
	 * it is.
	 */
	private ClientInfo _clientInfo;

	public SongListAdapter(Activity context, MediaSharingView mediaSharingView, ArrayList<SongInfo> songList) {
		this._songList = songList;
		this._mediaSharingView = mediaSharingView;
		this._context = context;
		// The sharing flag is read once here. Later changes to mIsSharingMode do not change this
		// adapter's mode.
		this._itemMode = mediaSharingView.mIsSharingMode ? ScreenMode.Sharing : ScreenMode.Gallery;
	}

	public SongListAdapter(Activity context, ReceivingMediaFragment mediaReceivingView, ArrayList<SongInfo> songList, ClientInfo clientInfo) {
		this._songList = songList;
		this._mediaReceivingView = mediaReceivingView;
		this._context = context;
		this._itemMode = ScreenMode.Receiving;
		this._clientInfo = clientInfo;
	}

	public SongListAdapter(Activity context, ArrayList<SongInfo> songList, String songId) {
		this._songList = songList;
		this._context = context;
		this._selectedId = songId;
		this._itemMode = ScreenMode.ViewList;
	}

	/**
	 * Set resource for adapter
	 * 
	 * @param songList
	 */
	public void setDataSource(ArrayList<SongInfo> songList) {
		this._songList = songList;

		this.notifyDataSetChanged();
	}

	/**
	 * Redrawing is needed so the previously highlighted row gets its normal background back.
	 */
	public void updateSelectedSong(String id) {
		this._selectedId = id;

		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View listItem = null;
		SongInfo item = getItem(position);
		if (position < getCount()) {
			listItem = getRowSong(convertView, item);

			// Backgrounds are set only while a selection id exists. Example: with selected id
			// "ab", a song whose id is "AB" gets the playing color and every other row gets the
			// normal background.
			if (!CommonUtils.isNullOrEmpty(this._selectedId)) {
				if (this._selectedId.equalsIgnoreCase(item.id)) {
					listItem.setBackgroundResource(R.color.playing_row_color);
				} else {
					listItem.setBackgroundResource(R.color.background_color);
				}
			}
		}

		return listItem;
	}

	private View getRowSong(View convertView, SongInfo song) {

		ViewGroup viewGroup;
		LayoutInflater inflater = _context.getLayoutInflater();
		inflater.inflate(R.layout.row_song, null);

		// reuse convertView only when it holds this layout
		if (convertView == null) {
			viewGroup = (ViewGroup) inflater.inflate(R.layout.row_song, null);

			viewGroup.setId(R.layout.row_song);

		} else {
			viewGroup = (ViewGroup) convertView;

			if (viewGroup.getId() != R.layout.row_song) {
				viewGroup = (ViewGroup) inflater.inflate(R.layout.row_song, null);

				viewGroup.setId(R.layout.row_song);
			}
		}

		TextView txtTitle = (TextView) viewGroup.findViewById(R.id.text_view_title);
		txtTitle.setText(song.name);

		TextView txtTime = (TextView) viewGroup.findViewById(R.id.text_view_time);
		// The duration is in milliseconds, and integer division truncates it to whole seconds. For
		// example, 185999 ms becomes 185 s.
		txtTime.setText(CommonUtils.secondToString(song.duration / 1000));

		TextView txtSize = (TextView) viewGroup.findViewById(R.id.text_view_size);
		txtSize.setText(SizeFormatter.formatFileSize(song.fileSize));

		TextView txtArtist = (TextView) viewGroup.findViewById(R.id.text_view_artist);
		txtArtist.setText(song.artist);

		ImageView imgCheck = (ImageView) viewGroup.findViewById(R.id.image_view_check);
		// The check mark is visible only when the mode is Sharing and the song is checked.
		if (_itemMode == ScreenMode.Sharing) {
			imgCheck.setVisibility(song.isChecked ? View.VISIBLE : View.GONE);
		} else {

			imgCheck.setVisibility(View.GONE);
		}

		// The song is stored as the row's tag.
		viewGroup.setTag(song);

		ImageView imgAction = (ImageView) viewGroup.findViewById(R.id.image_view_action);
		imgAction.setTag(song);
		imgAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SongInfo song = (SongInfo) v.getTag();

				showActionMenu(v, song);
			}
		});

		// Outside Sharing mode the action button is hidden, so the popup can only open in that
		// mode.
		if (_itemMode != ScreenMode.Sharing) {
			imgAction.setVisibility(View.GONE);
		}

		return viewGroup;
	}

	@SuppressLint("NewApi")
	private void showActionMenu(View v, final SongInfo song) {
		final PopupMenu popup = new PopupMenu(this._context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.row_song, popup.getMenu());

		// The listener is attached right after show(). A menu item can only be clicked after this
		// method returns, so no click is missed.
		popup.show();

		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only the Play item is handled. The handler returns false for every item.
				if (item.getItemId() == R.id.menu_item_play) {
					// Play passes the full current song list and the client info, with false as
					// the last argument.
					CommonUtils.playMusic(_context, song, _songList, _clientInfo, false);
				}
				return false;
			}
		});
	}

	@Override
	public int getCount() {
		return _songList.size();
	}

	@Override
	public SongInfo getItem(int position) {
		return _songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, not song ids.
		return position;
	}

}
