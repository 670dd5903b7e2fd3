/*
 * An adapter that flattens a two-level list of video folders into one list. Each folder header row
 * is followed by its videos when that folder is expanded. getCount and getItem walk the folders in
 * order to map each flat position to a header or a video. Clicking a header title toggles
 * expansion. Clicking the header action area checks or unchecks all videos in the folder. Clicking
 * a video row toggles its check mark in sharing mode and plays it otherwise. Each change to the
 * selection keeps the counters on MediaSharingView and VideoCategoryFragment in step. The
 * per-video popup offers play, resize, convert to mp3 and info.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.VideoPlayerActivity;

import java.util.Vector;

public final class VideoListAdapter2 extends BaseAdapter {

	/**
	 * The thumbnail loader is built once from the application context and reused for every row and
	 * for the info dialog.
	 */
	ThumbnailLoader imageLoader;
	public Vector<VideoFolder> _videoCategories;

	MediaSharingView _mediaSharingView;
	VideoCategoryFragment _videoTabView;

	public VideoListAdapter2(Vector<VideoFolder> videoCategories, MediaSharingView mediaSharingView, VideoCategoryFragment videoTabView) {
		this._videoCategories = videoCategories;
		this.imageLoader = new ThumbnailLoader(MainActivity.getInstance().getApplicationContext());

		this._mediaSharingView = mediaSharingView;
		this._videoTabView = videoTabView;

	}

	/**
	 * Set resource for adapter
	 * 
	 * @param videoCategories
	 */
	public void setDataSource(Vector<VideoFolder> videoCategories) {
		this._videoCategories = videoCategories;

		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item is a VideoFolder for header positions and a VideoInfo for video positions.
		Object obj = getItem(position);
		System.out.println("row: " + position);

		if (position < getCount()) {
			LayoutInflater inflater;
			// The runtime type of the item decides which layout and which bindings the row gets.
			if (obj instanceof VideoFolder) {
				final VideoFolder category = (VideoFolder) obj;

				inflater = MainActivity.getInstance().getLayoutInflater();

				// A recycled view is reused only if its id marks it as a header layout. A recycled
				// video row is replaced.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_photo_category, null);

					convertView.setId(R.layout.row_photo_category);

				} else if (convertView.getId() != R.layout.row_photo_category) {
					convertView = inflater.inflate(R.layout.row_photo_category, null);

					convertView.setId(R.layout.row_photo_category);
				}

				TextView txtTitle = (TextView) convertView.findViewById(R.id.text_view_title);
				// For example, index 2 and name Camera display as "2. Camera".
				txtTitle.setText(category.index + ". " + category.name);

				txtTitle.setTag(category);
				txtTitle.setClickable(true);
				txtTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoFolder category = (VideoFolder) v.getTag();
						// The flag is flipped on the shared folder object. notifyDataSetChanged
						// then makes getCount and getItem recompute the flat positions.
						category.isExpanded = !category.isExpanded;

						notifyDataSetChanged();
					}

				});

				// Recomputed on every bind, so the header reflects checks toggled on individual
				// videos.
				category.isAllChecked = category.getIsAllChecked();

				View layoutAction = convertView.findViewById(R.id.layout_action);
				TextView txtActionAll = (TextView) convertView.findViewById(R.id.text_view_all);

				layoutAction.setTag(category);
				layoutAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VideoFolder category = (VideoFolder) v.getTag();

						// A counter changes only for a video whose state actually flips, so the
						// counters stay equal to the number of checked videos. Example: a folder
						// has 5 videos, 2 of them checked, and not all are checked. The click
						// checks all 5 and adds 3 to each counter.
						for (VideoInfo video : category.videos) {
							if (category.isAllChecked) {
								if (video.isChecked) {
									_mediaSharingView.mSelectedCount--;
									_videoTabView.mSelectedItemCount--;
								}
								video.isChecked = false;
							} else {
								if (!video.isChecked) {
									_mediaSharingView.mSelectedCount++;
									_videoTabView.mSelectedItemCount++;
								}
								video.isChecked = true;
							}
						}

						notifyDataSetChanged();

						_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);
					}

				});

				// The "all" label shows while some videos are unchecked. The check icon shows once
				// every video is checked.
				txtActionAll.setVisibility(category.isAllChecked ? View.GONE : View.VISIBLE);
				ImageView imgCheckAll = (ImageView) convertView.findViewById(R.id.image_view_check_all);
				imgCheckAll.setTag(category);
				imgCheckAll.setVisibility(category.isAllChecked ? View.VISIBLE : View.GONE);

				if (!_mediaSharingView.mIsSharingMode) {
					layoutAction.setVisibility(View.GONE);
				}
			} else {
				final VideoInfo video = (VideoInfo) obj;
				// Video rows get the shared listener, which reads the VideoInfo from the tag that
				// getRowVideo sets.
				convertView = getRowVideo(convertView, video);
				convertView.setOnClickListener(eventListener);
			}
		} else {
			convertView = null;
		}

		return convertView;

	}

	// get row video
	private View getRowVideo(View convertView, VideoInfo video) {
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		inflater.inflate(R.layout.row_video, null);

		// reuse convertView only when it holds this layout
		ViewGroup viewGroup;
		if (convertView == null) {
			viewGroup = (ViewGroup) inflater.inflate(R.layout.row_video, null);

			viewGroup.setId(R.layout.row_video);

		} else {
			viewGroup = (ViewGroup) convertView;

			if (viewGroup.getId() != R.layout.row_video) {
				viewGroup = (ViewGroup) inflater.inflate(R.layout.row_video, null);

				viewGroup.setId(R.layout.row_video);
			}
		}
		TextView txtTitle = (TextView) viewGroup.findViewById(R.id.text_view_title);
		txtTitle.setText(video.name);

		ImageView imageView = (ImageView) viewGroup.findViewById(R.id.image_view_thumb);

		// The thumbnail is keyed by the video's resource id as a string, with c_cloud as the
		// placeholder drawable.
		imageLoader.DisplayImage(Integer.toString(video.resourceId), imageView, false, R.drawable.c_cloud);

		TextView txtTime = (TextView) viewGroup.findViewById(R.id.text_view_time);
		txtTime.setText(CommonUtils.secondToString(video.duration / 1000));

		TextView txtSize = (TextView) viewGroup.findViewById(R.id.text_view_size);
		txtSize.setText(SizeFormatter.formatFileSize(video.fileSize));

		TextView txtBitRate = (TextView) viewGroup.findViewById(R.id.text_view_bitrate);
		txtBitRate.setText(video.getDisplayBitrate());
		// The bitrate text uses the sharing color when the video is streamable and red otherwise.
		txtBitRate.setTextColor(MainActivity.getInstance().getResources().getColor(video.isStreamable() ? R.color.sharing : R.color.red));

		ImageView imgCheck = (ImageView) viewGroup.findViewById(R.id.image_view_check);
		imgCheck.setVisibility(video.isChecked ? View.VISIBLE : View.GONE);
		// Outside sharing mode the check mark is hidden even when the video is checked.
		if (!_mediaSharingView.mIsSharingMode) {
			imgCheck.setVisibility(View.GONE);
		}
		viewGroup.setTag(video);

		ImageView imgAction = (ImageView) viewGroup.findViewById(R.id.image_view_action);
		imgAction.setTag(video);
		imgAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoInfo video = (VideoInfo) v.getTag();

				showActionMenu(v, video);
			}
		});

		return viewGroup;
	}

	@SuppressLint("NewApi")
	private void showActionMenu(View v, final VideoInfo video) {
		final PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.row_video_sharing, popup.getMenu());

		// Outside sharing mode the Play item is removed from the menu.
		if (!_mediaSharingView.mIsSharingMode) {
			popup.getMenu().removeItem(R.id.menu_item_play);
		}

		// The smaller of the two dimensions decides whether Resize is offered. For a 1920x1080
		// video, 1080 is passed to isVisibleResizeAction.
		int mininumWH = Math.min(video.videoHeight, video.videoWidth);
		if (!CommonUtils.isVisibleResizeAction(mininumWH)) {
			popup.getMenu().removeItem(R.id.menu_item_resize);
		}

		popup.show();

		// The listener is attached after show(), which works because item clicks can only arrive
		// after this method returns.
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_item_play) {
					play(video);
				} else if (item.getItemId() == R.id.menu_item_resize) {
					_mediaSharingView.resize(video);
				} else if (item.getItemId() == R.id.menu_item_convert_2_mp3) {
					_mediaSharingView.convertToMp3(video);
				} else if (item.getItemId() == R.id.menu_item_info) {
					CommonUtils.showVideoInfo(MainActivity.getInstance(), video, imageLoader);
				}
				return false;
			}
		});
	}

	/**
	 * The player receives every video from every folder, collapsed folders included, plus the
	 * chosen video. Downloadable is set to false. All three values travel in one Bundle under the
	 * keys shown.
	 */
	private void play(VideoInfo video) {
		Intent videoIntent = new Intent(MainActivity.getInstance(), VideoPlayerActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("video_list_info", getAllVideos());
		bundle.putSerializable("video_info", video);
		bundle.putBoolean("downloadable_info", false);
		videoIntent.putExtras(bundle);
		MainActivity.getInstance().startActivity(videoIntent);
	}

	/**
	 * Videos are collected folder by folder, in folder order.
	 */
	private Vector<VideoInfo> getAllVideos() {
		Vector<VideoInfo> videos = new Vector<VideoInfo>();
		for (VideoFolder category : _videoCategories) {
			videos.addAll(category.videos);
		}

		return videos;
	}

	@Override
	public int getCount() {
		// The count is one row per folder plus the videos of each expanded folder. Example: folder
		// A has 3 videos and is expanded, folder B has 2 and is collapsed, so the count is 3 + 2 =
		// 5.
		int count = 0;
		for (VideoFolder category : _videoCategories) {
			if (category.isExpanded) {
				count += category.videos.size();
			}
		}

		return count + _videoCategories.size();
	}

	@Override
	public Object getItem(int position) {
		int count = 0;
		for (VideoFolder category : _videoCategories) {
			// The post-increment compares the position with the header slot before advancing past
			// it. With the example above, position 0 is A, positions 1 to 3 are A's videos, and
			// position 4 is B.
			if (position == count++) {
				return category;
			}

			if (category.isExpanded) {
				for (int i = 0; i < category.videos.size(); i++, count++) {
					if (position == count) {
						return category.videos.elementAt(i);
					}
				}
			}
		}

		// A position past the last row yields null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener is shared by every video row. It reads the video from the view's tag.
	 */
	OnClickListener eventListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("clicked");
			VideoInfo video = (VideoInfo) v.getTag();
			if (_mediaSharingView.mIsSharingMode) {
				if (video != null) {
					// The check is flipped first. Each counter then moves by +1 or -1 based on the
					// new state, and the list and the selection display are refreshed.
					video.isChecked = !video.isChecked;

					notifyDataSetChanged();

					_mediaSharingView.mSelectedCount += video.isChecked ? 1 : -1;
					_videoTabView.mSelectedItemCount += video.isChecked ? 1 : -1;

					_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);
				}

			} else {

				play(video);
			}
		}
	};

}
