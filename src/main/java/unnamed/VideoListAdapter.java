/*
 * Lists a client's videos one row per VideoInfo, with a thumbnail loaded online, duration, size, a
 * bitrate coloured by whether the video can be streamed, and a check mark. getView binds each row
 * through getRowVideo, which sets the VideoInfo as the row's tag, and attaches the shared
 * eventListener. A tap either toggles the check when the fragment is in checking mode or opens
 * VideoPlayerActivity with the whole list, the tapped video, the client info and the downloadable
 * flag.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.VideoPlayerActivity;

import java.util.Vector;

public final class VideoListAdapter extends BaseAdapter {
	public Vector<VideoInfo> _videos;
	ReceivingMediaFragment _mediaReceivingView;
	/**
	 * Passed on to the player screen with each tap.
	 */
	private ClientInfo _clientInfo;

	public VideoListAdapter(ReceivingMediaFragment mediaReceivingView, Vector<VideoInfo> videos, ClientInfo clientInfo) {
		_videos = videos;
		_clientInfo = clientInfo;
		_mediaReceivingView = mediaReceivingView;
	}

	public final void setDataSource(Vector<VideoInfo> videos) {
		this._videos = videos;
	
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return _videos.size();
	}

	@Override
	public final VideoInfo getItem(int position) {
		return _videos.elementAt(position);

	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		View row = null;
		VideoInfo item = getItem(position);
		if (convertView == null) {
			view = null;
		} else {
			view = convertView;
		}
		System.out.println("row: " + position);
		if (position < getCount()) {
			row = getRowVideo(view, item);
			// The listener reads the VideoInfo that getRowVideo set as the row's tag.
			row.setOnClickListener(eventListener);
		}
		return row;
	};


	private View getRowVideo(View convertView, VideoInfo info) {
		LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
		@SuppressWarnings("unused")
		View cView = layoutInflater.inflate(R.layout.row_video, null);
		ViewGroup vg = null;
		if (convertView == null) {
			vg = (ViewGroup) layoutInflater.inflate(R.layout.row_video, null);
			vg.setId(R.layout.row_video);

		} else {
			vg = (ViewGroup) convertView;
			// A recycled view whose id does not match the row_video layout id is replaced with a
			// fresh inflation.
			if (vg.getId() != R.layout.row_video) {
				vg = (ViewGroup) layoutInflater.inflate(R.layout.row_video, null);
				vg.setId(R.layout.row_video);
			}
		}

		// set info
		TextView textViewTitle = (TextView) vg.findViewById(R.id.text_view_title);
		textViewTitle.setText(info.name);

		ImageView imageViewThumb = (ImageView) vg.findViewById(R.id.image_view_thumb);		
		// The thumbnail address comes from urlThumb combined with values from the same VideoInfo.
		String url = CommonUtils.buildParamValues(info.urlThumb, info);
		MainActivity.getInstance().mImageLoaderOnline.DisplayImage(url, imageViewThumb, R.drawable.c_cloud);

		TextView textViewDuration = (TextView) vg.findViewById(R.id.text_view_time);
		// Duration is divided by 1000 before formatting, e.g. 90000 becomes 90.
		textViewDuration.setText(CommonUtils.secondToString(info.duration / 1000));

		TextView textViewSize = (TextView) vg.findViewById(R.id.text_view_size);
		textViewSize.setText(SizeFormatter.formatFileSize(info.fileSize));

		TextView textViewBitrate = (TextView) vg.findViewById(R.id.text_view_bitrate);
		textViewBitrate.setText(info.getDisplayBitrate());
		textViewBitrate.setTextColor(MainActivity.getInstance().getResources().getColor(info.isStreamable()?R.color.sharing:R.color.red));

		ImageView imageViewAction = (ImageView) vg.findViewById(R.id.image_view_action);
		// The action icon is hidden on every row.
		imageViewAction.setVisibility(View.GONE);

		ImageView imageViewCheck = (ImageView) vg.findViewById(R.id.image_view_check);
		imageViewCheck.setVisibility(info.isChecked?View.VISIBLE:View.GONE);

		vg.setTag(info);
		return vg;
	}


	OnClickListener eventListener = new OnClickListener() {
		@Override
		public final void onClick(View v) {
			VideoInfo videoInfo = (VideoInfo) v.getTag();

			if (_mediaReceivingView.mIsDoChecking) {
				videoInfo.isChecked = !videoInfo.isChecked;
				
				notifyDataSetChanged();				
				// No counter is kept here; the fragment is asked to show its selection count again
				// after each toggle.
				_mediaReceivingView.showSelectedItemCount();
			} else {
				Intent intent = new Intent(MainActivity.getInstance(), VideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("video_list_info", _videos);
				bundle.putSerializable("video_info", videoInfo);
				bundle.putSerializable("client_info", _clientInfo);
				// The downloadable flag is read when the tap happens, so it reflects the
				// fragment's data at that moment.
				bundle.putBoolean("downloadable_info", _mediaReceivingView.mMainData.isDownloadable);
				intent.putExtras(bundle);
				MainActivity.getInstance().startActivity(intent);
			}
		}
	};
	
	
}
