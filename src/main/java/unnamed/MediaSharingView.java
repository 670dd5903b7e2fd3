/*
 * Hosts the photo, music and video tabs in a ViewPager and turns the user's checked items into a
 * MediaList for sharing. In sharing mode the tab strip shows a check icon for each tab. Tapping
 * the current tab toggles check-all in that tab's fragment, and tapping another tab switches to
 * it. The tabs report changes back through mSelectedCount and showSelectedItems. The Next button
 * stamps HTTP URLs on every checked item, publishes the selection and the category data through
 * MainActivity, then opens either the sharing details or the share-type screen. A second path
 * converts one video, through resize(VideoInfo) or convertToMp3, in a progress dialog; its Cancel
 * All button, the _isCompleted flag and the onfinished callback share state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.main.ConvertVideoView;
import com.jalnotec.ishare.main.ResolutionListView;
import com.jalnotec.ishare.views.BusyView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class MediaSharingView extends BaseFragment implements FinishedListener {

	private ViewGroup _mainView;
	ViewPager pager;
	Fragment[] _tabsViews;
	CategoryFragment _photoTabView;
	VideoCategoryFragment _videoTabView;
	MusicTabView _musicTabView;
	int[] icons;

	TabPageIndicator indicator;
	BusyView mBusyView;
	/**
	 * Items handed to ConvertVideoView. resize(VideoInfo) and convertToMp3 replace this with a
	 * one-item list before each conversion dialog opens, and the items are reset to Queue state
	 * when that dialog is dismissed.
	 */
	Vector<VideoInfo> selectedItemsToResize = new Vector<VideoInfo>();
	private ConvertVideoView _convertVideoView;
	/**
	 * Holds whichever dialog was shown last: first the resolution picker, then the conversion
	 * dialog that replaces it, which the button handlers and onfinished act on.
	 */
	private AlertDialog _dialog;
	/**
	 * False while a conversion runs. onfinished or a confirmed cancel sets it, after which Cancel
	 * All closes the dialog instead of asking.
	 */
	private boolean _isCompleted;

	public boolean mIsSharingMode;
	/**
	 * Running total across all tabs. Tab fragments add or subtract as single items or whole tabs
	 * change, and the total is seeded from the previous MediaList's itemCount.
	 */
	public int mSelectedCount;

	public static MediaSharingView newInstance(boolean isSharingMode) {
		MediaSharingView view = new MediaSharingView();
		view.mIsSharingMode = isSharingMode;
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns a bare placeholder view once MainActivity reports the app terminated, skipping
		// all setup.
		if (MainActivity.getInstance().isAppTerminated()) {
			return new View(getActivity());
		}
		// Must come first: initNextEvent and initSelectedItemCount look up views inside _mainView,
		// and updateTabCheckIcons needs the indicator built here.
		_mainView = createView();

		initNextEvent();
		setTitle(mIsSharingMode ? MainActivity.getInstance().getString(
				R.string.sharing) : MainActivity.getInstance().getString(
				R.string.gallery));

		initSelectedItemCount();

		return _mainView;
	}

	private ViewGroup createView() {
		LayoutInflater inflater = MainActivity.getInstance()
				.getLayoutInflater();
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.media_sharing_view, null);

		_photoTabView = CategoryFragment.newInstance(this);
		_videoTabView = VideoCategoryFragment.newInstance(this);
		_musicTabView = MusicTabView.newInstance(this);

		// This order fixes the tab indices used elsewhere: 0 is photo, 1 is music and 2 is video.
		// The branches in initCheckEvent and the loop in updateTabCheckIcons match it.
		_tabsViews = new Fragment[] { _photoTabView, _musicTabView,
				_videoTabView };
		String[] titles = { "photo", "music", "video" };
		// Per-tab check state held as a drawable id; initCheckEvent and updateTabCheckIcons both
		// read and overwrite these entries.
		icons = new int[] { R.drawable.ic_tab_unchecked,
				R.drawable.ic_tab_unchecked, R.drawable.ic_tab_unchecked };

		/** Create Adapter for ViewPager */
		FragmentPagerAdapter viewPagerAdapter = mIsSharingMode ? new IconTabPagerAdapter(
				getChildFragmentManager(), _tabsViews, titles, icons)
				: new TabPagerAdapter(getChildFragmentManager(), _tabsViews,
						titles);

		// Binding ViewPager with Adapter
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(viewPagerAdapter);
		// A limit of 4 with only three pages keeps every tab created and retained. Each tab's data
		// and adapter therefore exist even when the tab is off screen, which doNext and doCheckAll
		// rely on.
		pager.setOffscreenPageLimit(4);

		// binding ViewPager with TabPageIndicator in UI
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setExtendWidth(true);
		if (mIsSharingMode) {
			indicator.alignLeft();
		}
		indicator.setViewPager(pager);
		// Listeners on the tab labels are rebound on every scroll and page change, because which
		// label toggles and which one navigates depends on the current page.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				initCheckEvent();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				initCheckEvent();

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The action area with the Next button is only used for sharing.
		if (!mIsSharingMode) {
			view.findViewById(R.id.layout_action).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Assumes the indicator's first child is a LinearLayout holding three TextView labels. The
	 * current tab's label gets a toggle handler; the other two get a handler that moves the pager
	 * to the index stored in their tag.
	 */
	private void initCheckEvent() {
		if (mIsSharingMode) {
			for (int i = 0; i < 3; i++) {
				final TextView tv = (TextView) ((LinearLayout) indicator
						.getChildAt(0)).getChildAt(i);
				tv.setTag(i);
				if (i == pager.getCurrentItem()) {
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Example: if the current tab's icon is unchecked, isChecked becomes
							// true, the icon flips to ic_tab_check and that tab checks all its
							// items; a second tap reverses this.
							boolean isChecked = icons[pager.getCurrentItem()] != R.drawable.ic_tab_check;
							int resId = isChecked ? R.drawable.ic_tab_check
									: R.drawable.ic_tab_unchecked;
							// change icon
							icons[pager.getCurrentItem()] = resId;
							tv.setCompoundDrawablesWithIntrinsicBounds(
									resId, 0, 0, 0);
							if (pager.getCurrentItem() == 0) {
								_photoTabView.doCheckAll(isChecked);
							} else if (pager.getCurrentItem() == 1) {
								_musicTabView.doCheckAll(isChecked);
							} else if (pager.getCurrentItem() == 2) {
								_videoTabView.doCheckAll(isChecked);
							}
						}
					});
				} else {
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pager.setCurrentItem(CommonUtils.getInt(v.getTag()));
						}
					});
				}
			}

		}
	}

	/**
	 * Recomputes each tab's icon from the fragment's own all-checked state, so the icons follow
	 * changes made item by item. Tabs that are not a CheckAllController keep their current icon.
	 */
	public void updateTabCheckIcons() {
		if (mIsSharingMode) {
			for (int i = 0; i < 3; i++) {
				TextView tv = (TextView) ((LinearLayout) indicator
						.getChildAt(0)).getChildAt(i);
				Fragment f = _tabsViews[i];
				if (f instanceof CheckAllController) {
					CheckAllController ctrl = (CheckAllController) f;
					boolean isChecked = ctrl.getIsAllChecked();
					int resId = !isChecked ? R.drawable.ic_tab_unchecked
							: R.drawable.ic_tab_check;
					icons[i] = resId;
					tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0,
							0);

				}
			}
		}
	}

	private void initNextEvent() {
		TextView nextButton = (TextView) _mainView
				.findViewById(R.id.text_view_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any video is listed by getLargeResolutionItems, the tap goes through
				// showResizeConfirmation, which shows a warning toast and then calls doNext.
				if (_videoTabView.getLargeResolutionItems().size() > 0) {
					showResizeConfirmation();
				} else {
					doNext();
				}
			}
		});
	}

	private void doNext() {
		Vector<PhotoInfo> photoList = _photoTabView.getCheckedItems();
		Vector<VideoInfo> videoList = _videoTabView.getCheckedItems();
		ArrayList<SongInfo> songList = _musicTabView.getCheckedItems();

		// With nothing checked in any tab, only a toast is shown and no state changes.
		if (photoList.size() == 0 && videoList.size() == 0
				&& songList.size() == 0) {
			CommonUtils.showMessageToast(MainActivity.getInstance().getString(
					R.string.no_selected));
		} else {
			// set url
			Iterator<PhotoInfo> iterator = photoList.iterator();
			while (iterator.hasNext()) {
				PhotoInfo photo = iterator.next();
				photo.url = String.format("http://%s:%s/%s",
						CommonUtils.getIP(), HttpServerThread.HttpServerPORT,
						CommonUtils.encodePath(photo.path));
				photo.urlThumb = String.format("http://%s:%s/%s%s",
						CommonUtils.getIP(), HttpServerThread.HttpServerPORT,
						"PhotoThumb_", photo.resourceId);
			}

			Iterator<VideoInfo> iterator1 = videoList.iterator();
			while (iterator1.hasNext()) {
				VideoInfo video = iterator1.next();
				video.url = String.format("http://%s:%s/%s",
						CommonUtils.getIP(), HttpServerThread.HttpServerPORT,
						CommonUtils.encodePath(video.path));
				video.urlThumb = String.format("http://%s:%s/%s%s",
						CommonUtils.getIP(), HttpServerThread.HttpServerPORT,
						"PhotoThumb_", video.resourceId);
			}

			Iterator<SongInfo> iterator2 = songList.iterator();
			while (iterator2.hasNext()) {
				SongInfo song = iterator2.next();
				// Songs get only a media URL, with no thumbnail.
				song.url = String.format("http://%s:%s/%s",
						CommonUtils.getIP(), HttpServerThread.HttpServerPORT,
						CommonUtils.encodePath(song.path));
			}

			// Read before mMainData is replaced, so the new MediaList keeps the earlier
			// isDownloadable setting.
			boolean isDownloadable = MainActivity.getInstance()
					.mMainData.isDownloadable;
			MediaList data = new MediaList();
			data.photoList = photoList;
			data.videoList = videoList;
			data.songList = songList;
			data.itemCount = mSelectedCount;
			data.isDownloadable = isDownloadable;
			MainActivity.getInstance().mMainData = data;

			// Stores the full tab data, not just the checked items, so MusicTabView can restore
			// check marks from mMediaDataInfo when it is rebuilt.
			MediaCategories dataInfo = new MediaCategories();
			dataInfo.photoCategories = _photoTabView.mPhotoCategories;
			dataInfo.videoCategories = _videoTabView.mVideoCategories;
			dataInfo.songList = _musicTabView.mSongList;
			MainActivity.getInstance().mMediaDataInfo = dataInfo;
			// A saved share-type choice skips the ShareTypeFragment step.
			if (CommonUtils.getFromSharedPref(
					"is_set_share_type_setting", false)) {
				// show sharing layout
				MainActivity.getInstance().showSharingDetails();
			} else {
				// show share setting layout
				ShareTypeFragment view = ShareTypeFragment.newInstance();
				MainActivity.getInstance().launchFragment(view);
			}

		}
	}

	/**
	 * Restores the count from a previous selection when this view is rebuilt. With no earlier
	 * MediaList the count stays 0 and the label is left untouched.
	 */
	private void initSelectedItemCount() {
		MediaList preData = MainActivity.getInstance().mMainData;
		if (preData != null) {
			mSelectedCount = preData.itemCount;
			showSelectedItems(mSelectedCount);
		}
	}

	/**
	 * Called by the tabs after every change, so it also refreshes the tab icons.
	 */
	public void showSelectedItems(int count) {
		TextView textView = (TextView) _mainView
				.findViewById(R.id.text_view_num_selected_items);
		textView.setText(String.format("Selected (%d)", count));
		updateTabCheckIcons();
	}

	/**
	 * Opens the non-cancelable conversion dialog for selectedItemsToResize, which must already be
	 * filled by resize(VideoInfo) or convertToMp3. The resolution's convertType decides which tab
	 * is reloaded on dismissal.
	 */
	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public void resize(final ResolutionOption resolutionInfo) {
		_isCompleted = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);

		_convertVideoView = new ConvertVideoView(getActivity(), this,
				selectedItemsToResize, resolutionInfo);
		builder.setTitle("Videos");
		builder.setView(_convertVideoView);
		builder.setPositiveButton("Cancel All",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		_dialog = builder.create();
		_dialog.show();
		// Setting the button's own click listener after show() replaces the default handler that
		// would close the dialog, so a running conversion keeps it open. While running, a tap asks
		// for confirmation; once completed, it closes the dialog.
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        try {
                            if (_isCompleted == false) {
                                showCancelConfirmation();
                            } else {
                                _dialog.cancel();
                            }
                        } catch ( Throwable e ) {
                            e.printStackTrace();
                        }
					}
				});
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal, whether finished or cancelled, resets the items to a fresh
				// Queue state and reloads the tab that matches the conversion kind.
				Iterator<? extends DownloadItem> iterator = selectedItemsToResize
						.iterator();
				while (iterator.hasNext()) {
					DownloadItem item = iterator.next();
					item.downloadStatus = AppConstants.DownloadState.Queue;
					item.localUri = "";
					item.percentage = 0;
					item.startRange = 0;
				}

				if (resolutionInfo.convertType == AppConstants.MediaKind.Video) {
					_videoTabView.refreshData();
				} else {
					_musicTabView.refreshData();
				}

			}
		});

		// The back key cannot close the dialog until onfinished or a confirmed cancel enables it.
		_dialog.setCancelable(false);

	}

	public void resize(VideoInfo item) {
		// A fresh list per request, so only this one item is converted; the clone carries fileType
		// Video for the converter.
		selectedItemsToResize = new Vector<VideoInfo>();
        VideoInfo copy = item.clone();
		copy.fileType = AppConstants.FileType.Video;
		selectedItemsToResize.add(copy);
		selectResolution(item);
	}

	public void convertToMp3(VideoInfo item) {
		selectedItemsToResize = new Vector<VideoInfo>();
        VideoInfo copy = item.clone();
		copy.fileType = AppConstants.FileType.Music;
		selectedItemsToResize.add(copy);
		// MP3 conversion skips the resolution picker and uses the fixed MP3 option.
		resize(AppConfig2.getSignal().resolutionMp3);
	}

	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public void selectResolution(final VideoInfo item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		// Example: a 1920x1080 video passes 1080, its shorter side, to the resolution list.
		int minVal = Math.min(item.videoHeight, item.videoWidth);
		final ResolutionListView view = new ResolutionListView(getActivity(),
				minVal);
		builder.setTitle("Select a Resolution");
		builder.setView(view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The picker's selected index is used directly as a position in resolutionList, so
				// both must list the options in the same order.
				ResolutionOption resolutionInfo = AppConfig2.getSignal().resolutionList
						.elementAt(view.getSelectedIndex());
				resize(resolutionInfo);

			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		_dialog = builder.create();
		_dialog.show();

	}

	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	private void showCancelConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Confirmation");
		builder.setMessage(MainActivity.getInstance().getString(
				R.string.action_cancel_confim));

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							_convertVideoView.cancelResizing();
							_dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setText("Close");
							_isCompleted = true;
							_dialog.setCancelable(true);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		builder.show();

	}

    @SuppressLint("NewApi")
	private void showResizeConfirmation() {
		// Warns that some videos cannot play directly, then continues with doNext without asking.
		CommonUtils.showMessageLongToast(MainActivity.getInstance().getString(
				R.string.can_not_play_directly));
		doNext();
	}

	@Override
	public void onfinished(boolean completed) {
		_isCompleted = true;
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");

		_dialog.setCancelable(true);
	}

}
