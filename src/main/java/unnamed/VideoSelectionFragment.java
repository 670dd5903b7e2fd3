/*
 * Fragment that lists the videos of a MediaList with a checkbox state per item. newInstance stores
 * the data, the client and the parent ReceivingMediaFragment in fields. createView then builds the
 * list adapter and binds the videos. Select and deselect methods flip isChecked on the shared
 * VideoInfo objects and rebind the adapter. selectAll and deselectAll then ask the parent to
 * refresh its selected-count display.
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

public final class VideoSelectionFragment extends Fragment {

	
	public static VideoSelectionFragment newInstance(
			ReceivingMediaFragment videoReceivingView, ClientInfo clientInfo,MediaList mainData) {
		// The inputs go straight into fields, not into a Bundle of arguments.
		VideoSelectionFragment retVal = new VideoSelectionFragment();
		retVal.mMainData = mainData;
		retVal._clientInfo = clientInfo;
		retVal._mediaReceivingView = videoReceivingView;
		return retVal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retVal = createView();
		CommonUtils.setFullScreen(retVal);
		return retVal;
	}

	private View createView() {
		_contentView = new FrameLayout(MainActivity.getInstance());
		_contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ListView videoList = new ListView(MainActivity.getInstance());
		videoList.setBackgroundResource(R.color.background_color);
		// The adapter is created first because bindData calls setDataSource on it. At this point
		// it gets the empty initial vector, and bindData swaps in the real list.
		_adapter = new VideoListAdapter(_mediaReceivingView, _videos,_clientInfo);
		videoList.setAdapter(_adapter);
		videoList.setClickable(false);
		bindData();
		_contentView.addView(videoList);
		return _contentView;
	}

	private void bindData() {
		// _videos becomes the same vector as mMainData.videoList, so check marks are written onto
		// the shared VideoInfo objects. Every check is cleared and each name is set from its path.
		_videos = mMainData.videoList;
		for (VideoInfo videoInfo : _videos) {
			videoInfo.isChecked = false;
			videoInfo.name = CommonUtils.getFileName(videoInfo.path);
		}
		_adapter.setDataSource(_videos);
	}

	public void doSelecting() {
		_adapter.notifyDataSetChanged();
	}

	/**
	 * The result follows list order, and each checked VideoInfo is added as a DownloadItem.
	 */
	public Vector<DownloadItem> getSelectedItems() {
		Vector<DownloadItem> retVal = new Vector<DownloadItem>();
		for (VideoInfo item : _videos) {
			if (item.isChecked) {
				retVal.add(item);
			}
		}
		return retVal;
	}

	public void selectAll() {
		for (VideoInfo item : _videos) {
			item.isChecked = true;
		}
		_adapter.setDataSource(_videos);
		_mediaReceivingView.showSelectedItemCount();
	}

	public void deselectAll() {
		for (VideoInfo item : _videos) {
			item.isChecked = false;
		}
		_adapter.setDataSource(_videos);
		_mediaReceivingView.showSelectedItemCount();
	}
	
	@SuppressLint("NewApi")
	public void doDeselecting() {
		// Does nothing unless the parent is in checking mode. Unlike deselectAll, it does not
		// refresh the parent's selected count.
		if (!_mediaReceivingView.mIsDoChecking) {
			return;
		}
		
		for (VideoInfo item : _videos) {
			item.isChecked = false;
		}
		_adapter.setDataSource(_videos);
	}
	
	private MediaList mMainData;
	private VideoListAdapter _adapter;
	private Vector<VideoInfo> _videos = new Vector<VideoInfo>();
	Vector<VideoInfo> _selectedVideos;
	private ReceivingMediaFragment _mediaReceivingView;
	private ClientInfo _clientInfo;
	private FrameLayout _contentView;
	
}
