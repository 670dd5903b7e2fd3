/*
 * Shows the device's external images grouped by folder in a ListView and tracks which are checked.
 * onCreateView first picks up the category list held in the activity's media data, then getData
 * queries the media store, groups rows by folder into PhotoCategory objects, and copies each
 * photo's checked state from that earlier list before createView replaces it. doCheckAll,
 * getIsAllChecked and getCheckedItems then work on mPhotoCategories, keeping mSelectedItemCount
 * and the sharing view's mSelectedCount in step.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class CategoryFragment extends Fragment implements CheckAllController {

	private PhotoListAdapter _adapter;
	private MediaSharingView _mediaSharingView;
	public Vector<PhotoCategory> mPhotoCategories;
	/**
	 * mItemCount is the raw cursor row count and mSelectedItemCount the number of checked photos;
	 * getIsAllChecked compares the two.
	 */
	public int mItemCount, mSelectedItemCount;

	public static CategoryFragment newInstance(MediaSharingView mediaView) {
		CategoryFragment f = new CategoryFragment();
		f._mediaSharingView = mediaView;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must come before createView, because getData reads this earlier list through
		// isPhotoSelected to restore checks.
		if (MainActivity.getInstance().mMediaDataInfo != null) {
			mPhotoCategories = MainActivity.getInstance().mMediaDataInfo.photoCategories;
		}

		return createView();
	}

	private Vector<PhotoCategory> getData() {
		Vector<PhotoCategory> groupedPhotos = null;

		// Reset here because the count is rebuilt from the restored checked states below.
		mSelectedItemCount = 0;

		String[] projection = { Media.DATA, Media._ID, Media.SIZE };

		// Sorted by DATE_MODIFIED descending, so categories are created in order of each folder's
		// newest photo.
		Cursor cursor = MainActivity.getInstance().getContentResolver()
				.query(Media.EXTERNAL_CONTENT_URI, projection, null, null,
						Media.DATE_MODIFIED + " DESC");
		mItemCount = cursor.getCount();

		String[] paths = new String[mItemCount];
		Map<String, Vector<PhotoInfo>> map = new HashMap<String, Vector<PhotoInfo>>();
		groupedPhotos = new Vector<PhotoCategory>();

		int catIndex = 0;

		for (int i = 0; i < mItemCount; i++) {
			cursor.moveToPosition(i);
			final int dataColumnIndex = cursor.getColumnIndex(Media.DATA);
			final int rIdColumnIndex = cursor.getColumnIndex(Media._ID);
			final int sizeColumnIndex = cursor.getColumnIndex(Media.SIZE);

			paths[i] = cursor.getString(dataColumnIndex);

			final String catPath = CommonUtils.getFolderPath(paths[i]);
			final String catName = CommonUtils.getFolderName(catPath);

			// Rows whose folder path or folder name is empty are counted in mItemCount but placed
			// in no category.
			if (!CommonUtils.isNullOrEmpty(catPath)
					&& !CommonUtils.isNullOrEmpty(catName)) {

				final PhotoInfo photo = new PhotoInfo();
				photo.path = paths[i];
				photo.resourceId = cursor.getInt(rIdColumnIndex);
				photo.fileSize = cursor.getInt(sizeColumnIndex);

				// A photo missing from the earlier list starts unchecked.
				photo.isChecked = isPhotoSelected(catPath, photo);
				if (photo.isChecked) {
					mSelectedItemCount++;
				}

				if (map.containsKey(catPath)) {
					Vector<PhotoInfo> photos = map.get(catPath);
					photos.add(photo);
				} else {
					final Vector<PhotoInfo> photos = new Vector<PhotoInfo>();
					photos.add(photo);
					map.put(catPath, photos);

					final PhotoCategory category = new PhotoCategory();
					category.name = catName;
					category.photos = photos;
					// Pre-increment gives the first folder index 1; three folders get 1, 2 and 3.
					category.index = ++catIndex;
					category.path = catPath;
					groupedPhotos.add(category);
				}
			}

		}
		cursor.close();

		// Called after the counts are rebuilt so the tab icons reflect the restored selection.
		_mediaSharingView.updateTabCheckIcons();
		return groupedPhotos;
	}

	/**
	 * Returns the checked state of the first item matching both folder and file path, ignoring
	 * case. On the first load mPhotoCategories may be null; the for-each then throws, the catch
	 * swallows it, and the result is false.
	 */
	private boolean isPhotoSelected(String path, PhotoInfo photo) {
		try {
			for (PhotoCategory cat : mPhotoCategories) {
				if (cat.path.equalsIgnoreCase(path)) {
					for (PhotoInfo item : cat.photos) {
						if (item.path.equalsIgnoreCase(photo.path)) {
							return item.isChecked;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void doCheckAll(boolean isCheckAll) {
		for (PhotoCategory cat : mPhotoCategories) {
			for (PhotoInfo item : cat.photos) {
				// XOR is true only when the state actually flips: an item already checked with
				// isCheckAll true gives false, so both counters move by exactly the number of
				// flipped items.
				final boolean isChanged = item.isChecked ^ isCheckAll;
				item.isChecked = isCheckAll;
				if (isChanged) {
					_mediaSharingView.mSelectedCount += isCheckAll ? 1 : -1;
					mSelectedItemCount += isCheckAll ? 1 : -1;
				}
			}
		}

		_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);
		_adapter.notifyDataSetChanged();
	}

	@Override
	public boolean getIsAllChecked() {
		// An empty list is never reported as all checked.
		return mItemCount != 0 && mItemCount == mSelectedItemCount;
	}

	public Vector<PhotoInfo> getCheckedItems() {
		Vector<PhotoInfo> checkedItems = new Vector<PhotoInfo>();
		for (PhotoCategory cat : mPhotoCategories) {
			for (PhotoInfo item : cat.photos) {
				if (item.isChecked) {
					checkedItems.add(item);
				}
			}
		}

		return checkedItems;
	}

	private View createView() {
		// main view
		this.mPhotoCategories = getData();
		final ListView lvPhoto = new ListView(MainActivity.getInstance());
		_adapter = new PhotoListAdapter(mPhotoCategories, _mediaSharingView,
				this);
		lvPhoto.setAdapter(_adapter);
		lvPhoto.setClickable(false);
		return lvPhoto;
	}
}
