/*
 * Shows photo categories as one flat list: each category takes one header row, and an expanded
 * category is followed by rows of up to photoCountPerRow photos. getCount and getItem walk the
 * categories with the same row arithmetic, so getView gets either a PhotoCategory or a Vector
 * holding that row's photos and builds a header or a photo row from it. Header taps toggle
 * expansion. In sharing mode, check-all and photo taps change isChecked and adjust the selection
 * counters on both the MediaSharingView and the CategoryFragment. Outside sharing mode, a photo
 * tap opens ImageDetailsActivity with the flat _photos list that resetIndex builds.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotec.ishare.ImageDetailsActivity;
import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

public final class PhotoListAdapter extends BaseAdapter {
	public Vector<PhotoCategory> _photoCategories;
	/**
	 * All photos of all categories in category order, rebuilt by resetIndex and handed whole to
	 * the details screen.
	 */
	Vector<PhotoInfo> _photos = new Vector<PhotoInfo>();
	ThumbnailLoader imageLoader;
	MediaSharingView _mediaSharingView;
	/**
	 * Equals the number of child cells in the row_photo layout, so the layout alone decides how
	 * wide the grid is.
	 */
	private int photoCountPerRow;
	CategoryFragment _photoTabView;

	public PhotoListAdapter(Vector<PhotoCategory> photoCategories, MediaSharingView mediaSharingView,
			CategoryFragment photoTabView) {
		_photoCategories = photoCategories;
		imageLoader = new ThumbnailLoader(MainActivity.getInstance().getApplicationContext());

		LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
		// A throwaway inflation is made only to count cells; a layout with four cells gives 4
		// photos per row.
		PhotoListAdapter.this.photoCountPerRow = ((ViewGroup) layoutInflater.inflate(R.layout.row_photo, null))
				.getChildCount();

		_mediaSharingView = mediaSharingView;
		_photoTabView = photoTabView;
		// Numbering has to happen before any row is bound so that each PhotoInfo.index lines up
		// with its place in _photos.
		resetIndex();
	}

	/**
	 * Swaps in new categories, renumbers every photo and redraws the list.
	 */
	public final void setDataSource(Vector<PhotoCategory> photoCategories) {
		this._photoCategories = photoCategories;
		resetIndex();
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		int count = 0;
		int nRows = 0;
		for (PhotoCategory category : _photoCategories) {
			if (category.isExpanded) {
				// Rounds up so a partial last row still counts, e.g. 10 photos at 4 per row gives
				// ceil(2.5) = 3 rows; an empty category adds no rows.
				nRows = (int) Math.ceil((double) category.photos.size() / this.photoCountPerRow);
				count += nRows;
			}
		}

		// Each category adds one header row, whether or not it is expanded.
		count += _photoCategories.size();

		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Returns null for a position past the end; getView checks that case only after calling
		// this.
		Object returnValue = null;
		// sum is the position of the current category's header, and each photo row of an expanded
		// category moves it on by one. Example with 4 per row, A expanded with 5 photos, then B: 0
		// is A's header, 1 holds A's photos 0-3, 2 holds photo 4 and 3 is B's header.
		int sum = 0;
		for (PhotoCategory category : _photoCategories) {
			if (position == sum) {
				returnValue = category;
				break;
			}
			if (category.isExpanded) {
				int nRows = (int) Math.ceil((double) category.photos.size() / this.photoCountPerRow);

				for (int row = 0; row < nRows; ++row) {
					++sum;
					if (position == sum) {
						Vector<PhotoInfo> photos = new Vector<PhotoInfo>();
						for (int i = 0; i < this.photoCountPerRow; ++i) {
							int index = this.photoCountPerRow * row + i;
							if (index < category.photos.size()) {
								photos.add(category.photos.elementAt(index));
							}
						}
						returnValue = photos;
						// This leaves only the row loop; the outer loop goes on, but sum only
						// grows, so no later comparison can match and the found row is kept.
						break;
					}
				}

			}
			// Moves sum past the current category to the next header's position.
			++sum;
		}

		return returnValue;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		View row = null;
		Object item = getItem(position);
		if (convertView == null) {
			view = null;
		} else {
			view = convertView;
		}
		System.out.println("row: " + position);
		if (position < getCount()) {
			if (item instanceof PhotoCategory) {

				PhotoCategory photoCategory = (PhotoCategory) item;
				LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
				if (view == null) {
					view = layoutInflater.inflate(R.layout.row_photo_category, null);
					// The layout id is stored as the view id to mark the row type, so a recycled
					// photo row is replaced rather than reused as a header.
					view.setId(R.layout.row_photo_category);
				} else {
					if (view.getId() != R.layout.row_photo_category) {
						view = layoutInflater.inflate(R.layout.row_photo_category, null);
						view.setId(R.layout.row_photo_category);
					}
				}
				row = view;
				TextView textViewTitle = (TextView) row.findViewById(R.id.text_view_title);
				textViewTitle.setText((photoCategory.index) + ". " + photoCategory.name);
				textViewTitle.setTag(photoCategory);
				textViewTitle.setClickable(true);
				textViewTitle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						PhotoCategory photoCategory = (PhotoCategory) view.getTag();
						// notifyDataSetChanged makes getCount and getItem recount, which adds or
						// removes this category's photo rows.
						photoCategory.isExpanded = !photoCategory.isExpanded;
						notifyDataSetChanged();
					}
				});

				// Recomputed on every bind so check-all stays in step with single-photo taps.
				photoCategory.isAllChecked = photoCategory.getIsAllChecked();
				View IcCheckAll = row.findViewById(R.id.layout_action);
				TextView checkAllText = (TextView) row.findViewById(R.id.text_view_all);
				IcCheckAll.setTag(photoCategory);
				IcCheckAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PhotoCategory photoCategory = (PhotoCategory) v.getTag();
						// When all are checked, every photo is unchecked and the counters drop
						// only for photos that were checked; otherwise every photo is checked and
						// the counters rise only for unchecked ones. With 5 photos, 3 of them
						// checked, both counters rise by 2.
						for (PhotoInfo photo : photoCategory.photos) {
							if (photoCategory.isAllChecked) {
								if (photo.isChecked == true) {
									_mediaSharingView.mSelectedCount--;
									_photoTabView.mSelectedItemCount--;
								}
								photo.isChecked = false;
							} else {
								if (photo.isChecked == false) {
									_mediaSharingView.mSelectedCount++;
									_photoTabView.mSelectedItemCount++;
								}
								photo.isChecked = true;
							}
						}

						notifyDataSetChanged();
						_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);
					}
				});
				checkAllText.setVisibility(photoCategory.isAllChecked ? View.GONE : View.VISIBLE);

				ImageView checkAllCheck = (ImageView) row.findViewById(R.id.image_view_check_all);
				checkAllCheck.setTag(photoCategory);
				checkAllCheck.setVisibility(photoCategory.isAllChecked ? View.VISIBLE : View.GONE);

				// The check-all area is hidden outside sharing mode.
				if (!_mediaSharingView.mIsSharingMode) {
					IcCheckAll.setVisibility(View.GONE);
				}
			} else {
				@SuppressWarnings("unchecked")
				Vector<PhotoInfo> photos = (Vector<PhotoInfo>) item;
				// Any item that is not a header is a row's photo list, which always has at least
				// one photo because of the rounding up in getItem.
				row = getRowPhotos(view, photos);
			}
		}
		return row;
	}

	/**
	 * Numbers photos across all categories in one run, e.g. categories with 3 and then 2 photos
	 * get 0-2 and 3-4.
	 */
	private void resetIndex() {
		_photos = new Vector<PhotoInfo>();
		int index = 0;
		for (PhotoCategory photoCategory : _photoCategories) {
			for (PhotoInfo photoInfo : photoCategory.photos) {
				photoInfo.index = index++;
				_photos.add(photoInfo);
			}
		}
	}

	/**
	 * Binds up to four cells from the row's photos and hides cells beyond photos.size(); the first
	 * cell is always filled.
	 */
	private View getRowPhotos(View convertView, Vector<PhotoInfo> photos) {
		int containerWidth = CommonUtils.getScreenWidth();
		LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
		@SuppressWarnings("unused")
		View cView = layoutInflater.inflate(R.layout.row_photo, null);
		boolean newRow = false;
		ViewGroup vg = null;
		if (convertView == null) {
			vg = (ViewGroup) layoutInflater.inflate(R.layout.row_photo, null);
			vg.setId(R.layout.row_photo);
			newRow = true;
		} else {
			vg = (ViewGroup) convertView;
			if (vg.getId() != R.layout.row_photo) {
				vg = (ViewGroup) layoutInflater.inflate(R.layout.row_photo, null);
				vg.setId(R.layout.row_photo);
				newRow = true;
			}
		}

		// photo 1
		ViewGroup layoutPhoto1 = (ViewGroup) vg.findViewById(R.id.layout_1);
		// The tag carries the PhotoInfo that eventListener reads back on a tap.
		layoutPhoto1.setTag(photos.elementAt(0));
		layoutPhoto1.setOnClickListener(eventListener);
		ImageView imageViewChecked1 = (ImageView) vg.findViewById(R.id.image_checked_1);
		ImageView imageViewPhoto1 = (ImageView) vg.findViewById(R.id.image_1);
		imageLoader.DisplayImage(Integer.toString(photos.elementAt(0).resourceId), imageViewPhoto1, true,
				R.drawable.c_cloud);
		imageViewChecked1.setVisibility(photos.elementAt(0).isChecked ? View.VISIBLE : View.GONE);
		int size = 0;
		// a freshly inflated row gets square cells sized so the row fills the screen width
		if (newRow) {
			// Takes off one padding per gap, e.g. a width of 1080 with 4 cells and padding 8 gives
			// 1080 - 5*8 = 1040, so size is 260 and the row height is 8*2 + 260 = 276. Recycled
			// rows keep the sizes they got when first inflated.
			containerWidth = containerWidth - (vg.getChildCount() + 1) * vg.getPaddingLeft();
			size = containerWidth / this.photoCountPerRow;
			vg.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, vg.getPaddingLeft()
					* 2 + size));
			// Width = size
			ViewGroup.LayoutParams params = layoutPhoto1.getLayoutParams();
			params.height = size;
			params.width = size;
			layoutPhoto1.setLayoutParams(params);
		}

		// photo 2
		ViewGroup layoutPhoto2 = (ViewGroup) vg.findViewById(R.id.layout_2);
		layoutPhoto2.setOnClickListener(eventListener);
		if (photos.size() > 1) {
			layoutPhoto2.setTag(photos.elementAt(1));

			ImageView imageViewPhoto2 = (ImageView) vg.findViewById(R.id.image_2);
			imageLoader.DisplayImage(Integer.toString(photos.elementAt(1).resourceId), imageViewPhoto2, true,
					R.drawable.c_cloud);
			ImageView imageViewChecked2 = (ImageView) vg.findViewById(R.id.image_checked_2);
			imageViewChecked2.setVisibility(photos.elementAt(1).isChecked ? View.VISIBLE : View.GONE);
		}
		// Width = size
		if (newRow) {
			ViewGroup.LayoutParams params = layoutPhoto2.getLayoutParams();
			params.height = size;
			params.width = size;
			layoutPhoto2.setLayoutParams(params);
		}
		// Hides the second cell in a row with only one photo, such as the last row of a category.
		layoutPhoto2.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);

		// photo 3
		ViewGroup layoutPhoto3 = (ViewGroup) vg.findViewById(R.id.layout_3);
		if (photos.size() > 2) {
			layoutPhoto3.setTag(photos.elementAt(2));

			ImageView imageViewPhoto3 = (ImageView) vg.findViewById(R.id.image_3);
			imageLoader.DisplayImage(Integer.toString(photos.elementAt(2).resourceId), imageViewPhoto3, true,
					R.drawable.c_cloud);
			ImageView imageViewChecked3 = (ImageView) vg.findViewById(R.id.image_checked_3);
			imageViewChecked3.setVisibility(photos.elementAt(2).isChecked ? View.VISIBLE : View.GONE);
		}

		layoutPhoto3.setOnClickListener(eventListener);
		if (newRow) {
			ViewGroup.LayoutParams params = layoutPhoto3.getLayoutParams();
			params.height = size;
			params.width = size;
			layoutPhoto3.setLayoutParams(params);
		}
		layoutPhoto3.setVisibility(photos.size() > 2 ? View.VISIBLE : View.GONE);

		// photo 4
		ViewGroup layoutPhoto4 = (ViewGroup) vg.findViewById(R.id.layout_4);
		// The null check lets the row layout have only three cells.
		if (layoutPhoto4 != null) {
			if (photos.size() > 3) {
				layoutPhoto4.setTag(photos.elementAt(3));
				ImageView imageViewPhoto4 = (ImageView) vg.findViewById(R.id.image_4);
				imageLoader.DisplayImage(Integer.toString(photos.elementAt(3).resourceId), imageViewPhoto4, true,
						R.drawable.c_cloud);
				ImageView imageVieChecked4 = (ImageView) vg.findViewById(R.id.image_checked_4);
				imageVieChecked4.setVisibility(photos.elementAt(3).isChecked ? View.VISIBLE : View.GONE);
			}
			layoutPhoto4.setOnClickListener(eventListener);

			if (newRow) {
				ViewGroup.LayoutParams params = layoutPhoto4.getLayoutParams();
				params.height = size;
				params.width = size;
				layoutPhoto4.setLayoutParams(params);
			}
			layoutPhoto4.setVisibility(photos.size() > 3 ? View.VISIBLE : View.GONE);
		}

		return vg;
	}

	/**
	 * In sharing mode a tap toggles the photo and moves both counters by one in the direction of
	 * its new state; otherwise it opens the details screen with the full list and the tapped
	 * photo.
	 */
	OnClickListener eventListener = new OnClickListener() {
		@Override
		public final void onClick(View v) {
			System.out.println("clicked");
			PhotoInfo photoInfo = (PhotoInfo) v.getTag();
			if (_mediaSharingView.mIsSharingMode) {
				photoInfo.isChecked = !photoInfo.isChecked;

				notifyDataSetChanged();
				_mediaSharingView.mSelectedCount += photoInfo.isChecked ? 1 : -1;

				_photoTabView.mSelectedItemCount += photoInfo.isChecked ? 1 : -1;

				_mediaSharingView.showSelectedItems(_mediaSharingView.mSelectedCount);

			} else {
				Intent intent = new Intent(MainActivity.getInstance(), ImageDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("photo_list_info", _photos);
				bundle.putSerializable("photo_info", photoInfo);
				intent.putExtras(bundle);
				MainActivity.getInstance().startActivity(intent);
			}
		}
	};

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

}
