/*
 * Lists the photos of a received MediaList in a ListView and lets the user check them. newInstance
 * stores the receiving fragment, client info and list; createView builds the adapter over an empty
 * vector, then bindData swaps in the list's photoList, clearing every check and filling in file
 * names. The select and deselect methods change isChecked on the shared PhotoInfo objects, hand
 * the vector back to the adapter and, except for doDeselecting, ask the receiving fragment to
 * refresh its count.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

public final class ContentFragment extends Fragment {

	/**
	 * Starts empty so the adapter gets a non-null source before bindData replaces it.
	 */
	private Vector<PhotoInfo> _photos = new Vector<PhotoInfo>();

	private PhotoAdapter _adapter;
	private FrameLayout _contentView;
	private MediaList mMainData;
	private ReceivingMediaFragment _mediaReceivingView;
	private ClientInfo _clientInfo;

	public static ContentFragment newInstance(
			ReceivingMediaFragment mediaReceivingView, ClientInfo clientInfo,
			MediaList mainData) {
		ContentFragment f = new ContentFragment();
		f.mMainData = mainData;
		f._clientInfo = clientInfo;
		f._mediaReceivingView = mediaReceivingView;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = createView();
		CommonUtils.setFullScreen(view);
		return view;

	}

	private View createView() {
		// main view
		_contentView = new FrameLayout(MainActivity.getInstance());
		_contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ListView lvPhoto = new ListView(MainActivity.getInstance());
		lvPhoto.setBackgroundResource(R.color.background_color);

		_adapter = new PhotoAdapter(_mediaReceivingView, _photos, _clientInfo);
		lvPhoto.setAdapter(_adapter);
		lvPhoto.setClickable(false);

		// Must follow adapter creation, since bindData calls setDataSource.
		bindData();
		_contentView.addView(lvPhoto);
		return _contentView;
	}

	private void bindData() {
		// Takes the MediaList's own vector, so isChecked and name changes are made on the same
		// objects the MediaList holds.
		_photos = mMainData.photoList;
		for (PhotoInfo pi : _photos) {
			pi.isChecked = false;
			pi.name = CommonUtils.getFileName(pi.path);
		}

		_adapter.setDataSource(_photos);
	}

	public void doSelecting() {
		_adapter.notifyDataSetChanged();
	}

	public Vector<DownloadItem> getSelectedItems() {
		Vector<DownloadItem> items = new Vector<DownloadItem>();
		for (PhotoInfo item : _photos) {
			if (item.isChecked) {
				// PhotoInfo is added to a DownloadItem vector directly, so each checked photo is
				// returned as-is.
				items.add(item);
			}
		}

		return items;
	}

	public void selectAll() {
		for (PhotoInfo item : _photos) {
			item.isChecked = true;
		}
		_adapter.setDataSource(_photos);
		_mediaReceivingView.showSelectedItemCount();
	}

	public void deselectAll() {
		for (PhotoInfo item : _photos) {
			item.isChecked = false;
		}
		_adapter.setDataSource(_photos);
		_mediaReceivingView.showSelectedItemCount();
	}

	@SuppressLint("NewApi")
	public void doDeselecting() {

		// Clears checks only while the receiving fragment's mIsDoChecking is set; unlike
		// deselectAll, the selected count is not refreshed.
		if (_mediaReceivingView.mIsDoChecking) {
			for (PhotoInfo item : _photos) {
				item.isChecked = false;
			}
			_adapter.setDataSource(_photos);
		}

	}
}
