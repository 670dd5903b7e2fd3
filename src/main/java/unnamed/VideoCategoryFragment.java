/*
 * Lists the device's videos grouped by folder in a ListView and tracks which ones are checked.
 * getData queries MediaStore newest first, skips videos without a positive duration, and groups
 * the rest by folder path in first-seen order. Checked and expanded states carry over by matching
 * paths in the previous mVideoCategories, which is why that field is replaced only after getData
 * returns. getData rebuilds mItemCount and mSelectedItemCount, doCheckAll adjusts them, and
 * getIsAllChecked compares them. The shared MediaSharingView receives selection counts and is told
 * to refresh its tab icons.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class VideoCategoryFragment extends Fragment implements CheckAllController {
	private MediaSharingView _mediaSharingView;
	private VideoListAdapter2 _adapter;
	public Vector<VideoFolder> mVideoCategories;
	public int mItemCount, mSelectedItemCount;
	
	public static VideoCategoryFragment newInstance(MediaSharingView mediaSharingView) {
		VideoCategoryFragment fragment = new VideoCategoryFragment();
		// The MediaSharingView is held in a plain field set only here, not in the fragment's
		// arguments.
		fragment._mediaSharingView = mediaSharingView;
		return fragment;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Seeds the previous-state list from the activity's shared media data, so the first
		// getData restores its checked and expanded flags.
		if(MainActivity.getInstance().mMediaDataInfo != null){
			mVideoCategories = MainActivity.getInstance().mMediaDataInfo.videoCategories;
		}
		return createView();
	}
	
	private Vector<VideoFolder> getData() {
		mSelectedItemCount = 0;
		mItemCount = 0;
		String[] proj = new String[] {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION,
		};
		// Sorted by date_modified descending, so within each folder the newest video comes first,
		// and folders appear in the order of their newest video.
		Cursor videocursor = MainActivity.getInstance().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
			    "date_modified" + " DESC");
		int count = videocursor.getCount();
		String[] videoPaths = new String[count];
		
		Map<String, Vector<VideoInfo>> videoCategories = new HashMap<String, Vector<VideoInfo>>();
		Vector<VideoFolder> vectorVideoCategories = new Vector<VideoFolder>();
		int iVideoFolderIndex = 0;
		for (int i = 0; i < count; i++) {
			videocursor.moveToPosition(i);
			int dataColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DATA);
			int idColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media._ID);
			int sizeColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.SIZE);
			int durationColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DURATION);
			int resolutionColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

			// Videos with zero or negative duration are left out entirely and not counted.
			if(videocursor.getInt(durationColumnIndex) <= 0){
				continue;
			}
			// Counted before the folder-path check, so a video skipped for an empty folder path or
			// name is still included in mItemCount.
			mItemCount++;
			videoPaths[i] = videocursor.getString(dataColumnIndex);
			String folderPath = CommonUtils.getFolderPath(videoPaths[i]);
			String folderName = CommonUtils.getFolderName(folderPath);
			if(CommonUtils.isNullOrEmpty(folderPath) || CommonUtils.isNullOrEmpty(folderName)){
				continue;
			}
			
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.path = videoPaths[i];
			// The id is the file path. The MediaStore _ID goes into resourceId.
			videoInfo.id = videoPaths[i];
			videoInfo.resourceId = videocursor.getInt(idColumnIndex);
			videoInfo.fileSize = videocursor.getLong(sizeColumnIndex);
			videoInfo.duration = videocursor.getInt(durationColumnIndex);
			videoInfo.videoWidth = CommonUtils.getWidth(videocursor.getString(resolutionColumnIndex));
			videoInfo.videoHeight = CommonUtils.getHeight(videocursor.getString(resolutionColumnIndex));
			videoInfo.name = CommonUtils.getFileName(videoInfo.path);
			// Restored from the previous list by case-insensitive folder and file path. A video
			// not found there starts unchecked.
			videoInfo.isChecked = isVideoSelected(folderPath, videoInfo);
			if(videoInfo.isChecked){
				mSelectedItemCount++;
			}
			videoInfo.bitrate = CommonUtils.getBitRate(videoInfo.path);
			// A new folder path creates a VideoFolder that shares the same Vector, so videos later
			// added to the map entry also appear in the folder. Indexes start at 1, in order of
			// first appearance.
			if(videoCategories.containsKey(folderPath)){
				videoCategories.get(folderPath).add(videoInfo);
			}else{
				Vector<VideoInfo> videos = new Vector<VideoInfo>();
				videos.add(videoInfo);
				videoCategories.put(folderPath, videos);
				iVideoFolderIndex++;
				VideoFolder videoFolder = new VideoFolder();
				videoFolder.name = folderName;
				videoFolder.path = folderPath;
				videoFolder.videos = videos;
				videoFolder.index = iVideoFolderIndex;
				videoFolder.isExpanded = isExpanded(folderPath);
				vectorVideoCategories.add(videoFolder);
			}
		}
		videocursor.close();
		// Called after both counts are final for this pass.
		_mediaSharingView.updateTabCheckIcons();
		return vectorVideoCategories;
	}
	
	private boolean isExpanded(String folderPath){
		// If mVideoCategories is null, the for-each throws and the catch returns false, so a first
		// load without prior data starts collapsed.
		try{
			for(VideoFolder videoFolder : mVideoCategories){
				if(videoFolder.path.equalsIgnoreCase(folderPath)){
					return videoFolder.isExpanded;
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean isVideoSelected(String folderPath, VideoInfo videoInfo){
		// As in isExpanded, a null previous list ends in the catch, and the video starts
		// unchecked.
		try{
			for(VideoFolder videoFolder : mVideoCategories){
				if(videoFolder.path.equalsIgnoreCase(folderPath)){
					for(VideoInfo video : videoFolder.videos){
						if(video.path.equalsIgnoreCase(videoInfo.path)){
							return video.isChecked;
						}
					}
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public final void doCheckAll(boolean isCheck) {
		for(VideoFolder videoFolder : mVideoCategories){
			for(VideoInfo videoInfo : videoFolder.videos){
				boolean oldCheckState = videoInfo.isChecked;
				videoInfo.isChecked = isCheck;
				// XOR is true only when the state changed, so each counter moves once per changed
				// video. With three videos and one checked, doCheckAll(true) adds 2 to both.
				if(oldCheckState ^ videoInfo.isChecked){
					_mediaSharingView.mSelectedCount = _mediaSharingView.mSelectedCount + (isCheck ? 1 : -1);
					mSelectedItemCount = mSelectedItemCount + (isCheck ? 1 : -1);
				}
			}
		}
		// Displays the view's overall total, not this fragment's count.
		_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);
		_adapter.notifyDataSetChanged();
	}
	
	public final Vector<VideoInfo> getCheckedItems() {
		Vector<VideoInfo> checkedVideos = new Vector<VideoInfo>();
		for(VideoFolder videoFolder : mVideoCategories){
			for(VideoInfo videoInfo : videoFolder.videos){
				if(videoInfo.isChecked){
					checkedVideos.add(videoInfo);
				}
			}
		}
		return checkedVideos;
	}
	
	
	/**
	 * Returns checked videos whose isStreamable() is false, in the same folder order as
	 * getCheckedItems.
	 */
	public final Vector<VideoInfo> getLargeResolutionItems() {
		Vector<VideoInfo> checkedVideos = getCheckedItems();
		Vector<VideoInfo> largeVideos = new Vector<VideoInfo>();
		for(VideoInfo v : checkedVideos){
			if(!v.isStreamable()){
				largeVideos.add(v);
			}
		}
		
		return largeVideos;
	}

	private View createView(){
		// getData reads the current mVideoCategories for carried-over state before the field is
		// replaced.
		mVideoCategories = getData();
		ListView listView = new ListView(MainActivity.getInstance());
		_adapter = new VideoListAdapter2(mVideoCategories, _mediaSharingView, this);
		listView.setAdapter(_adapter);
		listView.setClickable(false);
		return listView;
	}
	
	public final void refreshData() {
		// Requires createView to have run, since _adapter is set there. Check and expand states
		// survive the rebuild through getData.
		mVideoCategories = getData();
		_adapter.setDataSource(mVideoCategories);
	}

	@Override
	public final boolean getIsAllChecked() {
		// False when there are no items, so an empty list never shows as all checked.
		return mItemCount !=0 && mItemCount == mSelectedItemCount;
	}
}
