/*
 * Shows received photo thumbnails as a grid built from list rows, where each row holds as many
 * cells as the row_photo layout has children. Positions therefore index rows: getItem slices the
 * photo vector into groups of that size, and getRowPhotos fills, sizes, shows or hides each cell
 * of a row. Each PhotoInfo's index is renumbered whenever a data source is set. A cell tap opens
 * ImageDetailsActivity with the whole list and the tapped photo. While the fragment's
 * mIsDoChecking flag is on, the tap instead toggles that photo's isChecked flag, redraws, and
 * updates the fragment's selection count.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnotec.ishare.ImageDetailsActivity;
import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

public final class PhotoAdapter extends BaseAdapter {
	public Vector<PhotoInfo> _photos = new Vector<PhotoInfo>();

	/**
	 * Child count of a freshly inflated row_photo, measured once in the constructor. It is the
	 * divisor in getCount and the slice size in getItem.
	 */
	private int photoCountPerRow;
	private ClientInfo _clientInfo;
	
	private ReceivingMediaFragment _mediaReceivingView;
	
	public PhotoAdapter( ReceivingMediaFragment mediaReceivingView, Vector<PhotoInfo> photos, ClientInfo clientInfo ) {
		_photos = photos;
		resetIndex();
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		View view = inflater.inflate(R.layout.row_photo, null);
		// count the children of photo
		photoCountPerRow = ((ViewGroup) view).getChildCount();
		_clientInfo =clientInfo;
		_mediaReceivingView = mediaReceivingView;
	}

	public final void setDataSource( Vector<PhotoInfo> photos ){
		_photos = photos;
		resetIndex();
		this.notifyDataSetChanged();
	}

	/**
	 * Numbers the photos 0, 1, 2 and so on in vector order, overwriting any earlier index.
	 * setDataSource calls it before notifyDataSetChanged, so rows drawn afterwards see the new
	 * numbers.
	 */
	private void resetIndex() {
		int index = 0;
		for( PhotoInfo p : _photos )
			p.index = index++;
	}

	@Override
	public final int getCount() {
		// Rounds up so a partly filled last row still counts: 10 photos at 3 per row give
		// ceil(3.33) = 4 rows.
		return (int) Math.ceil((double) _photos.size() / photoCountPerRow);
	}

	@Override
	public final Object getItem( int position ) {
		// Returns a new vector for each call. With 3 per row and 10 photos, position 3 covers
		// indices 9 to 11, but only 9 exists, so that row holds one photo.
		Vector<PhotoInfo> vector = new Vector<PhotoInfo>();
		for (int i = 0; i < photoCountPerRow; i++) {
			int pos = photoCountPerRow * position + i;
			if (pos < _photos.size())
				vector.add(_photos.elementAt(pos));
		}

		return vector;
	}

	@Override
	public final long getItemId( int position ) {
		return position;
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent ) {
		@SuppressWarnings("unchecked")
		Vector<PhotoInfo> photos = (Vector<PhotoInfo>) getItem(position);
		System.out.println("row: " + position);

		View ret;
		if (position < getCount()) {
			ret = getRowPhotos(convertView, photos);
		}
		else
			ret = null;
		return ret;
	}

	private View getRowPhotos( View convertView, Vector<PhotoInfo> photos ) {
		ViewGroup viewGroup = null;

		final int screenWidth = CommonUtils.getScreenWidth();
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		View viewDummy = inflater.inflate(R.layout.row_photo, null);

		boolean createNew = false;
		// createNew marks freshly inflated rows. Only those rows get the sizes computed below; a
		// recycled row keeps the sizes it was given when it was created.
		if (convertView == null) {
			viewGroup = (ViewGroup) inflater.inflate(R.layout.row_photo, null);
			viewGroup.setId(R.layout.row_photo);
			createNew = true;
		}
		else {
			viewGroup = (ViewGroup) convertView;
			if (viewGroup.getId() != R.layout.row_photo) {
				viewGroup = (ViewGroup) inflater.inflate(R.layout.row_photo, null);
				viewGroup.setId(R.layout.row_photo);
				createNew = true;
			}
		}

		// set click event, view
		int viewWidth = 0;
		
		ViewGroup layout1 = (ViewGroup) viewGroup.findViewById(R.id.layout_1);
		// For a position within getCount, the first cell always has a photo, since every slice
		// holds at least one.
		layout1.setTag(photos.elementAt(0));
		layout1.setOnClickListener(eventListener);
		
		ImageView imageChecked1 = (ImageView)viewGroup.findViewById(R.id.image_checked_1);
		
		ImageView img1 = (ImageView) viewGroup.findViewById(R.id.image_1);

		// The thumbnail address is built from urlThumb and the photo by buildParamValues, and
		// c_cloud is passed as the placeholder image.
		final String url = CommonUtils.buildParamValues(photos.elementAt(0).urlThumb, photos.elementAt(0));
		
		MainActivity.getInstance().mImageLoaderOnline.DisplayImage(url,
				img1, R.drawable.c_cloud);
		
		// Outside selection mode, the check overlay appears only on checked photos. In selection
		// mode it is always shown, with checked or unchecked art.
		if (!_mediaReceivingView.mIsDoChecking){
			imageChecked1.setVisibility(photos.elementAt(0).isChecked ? View.VISIBLE : View.GONE);
		}else{
			imageChecked1.setImageResource(photos.elementAt(0).isChecked ? R.drawable.checked_photo : R.drawable.unchecked_photo);
			imageChecked1.setVisibility(View.VISIBLE);
		}
		
		if (createNew) {
			// Square cell size: the screen width minus one padding per gap, split across the
			// cells. For example, a width of 1080, 3 cells and a padding of 10 give (1080 - 4*10)
			// / 3 = 346, and the row height is 346 + 20 = 366.
			viewWidth = (screenWidth - (viewGroup.getChildCount() + 1) * viewGroup.getPaddingLeft()) / photoCountPerRow;//margin
			viewGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, viewWidth + viewGroup.getPaddingLeft() + viewGroup.getPaddingLeft()));
			ViewGroup.LayoutParams params = layout1.getLayoutParams();
			params.height = viewWidth;
			params.width = viewWidth;
			layout1.setLayoutParams(params);
		}
		
		ViewGroup layout2 = (ViewGroup) viewGroup.findViewById(R.id.layout_2);
		layout2.setOnClickListener(eventListener);
		// Cell 2 is filled only when the row has a second photo. Otherwise it is hidden further
		// down.
		if (photos.size() <= 1) {
		}else{
			layout2.setTag(photos.elementAt(1));
			
			ImageView img2 = (ImageView) viewGroup.findViewById(R.id.image_2);
			String url2 = CommonUtils.buildParamValues(photos.elementAt(1).urlThumb, photos.elementAt(1));
			
			MainActivity.getInstance().mImageLoaderOnline.DisplayImage(url2,
					img2, R.drawable.c_cloud);
			
			ImageView imageChecked2 = (ImageView)viewGroup.findViewById(R.id.image_checked_2);
			if (!_mediaReceivingView.mIsDoChecking){
				imageChecked2.setVisibility(photos.elementAt(1).isChecked ? View.VISIBLE : View.GONE);
			}else{
				imageChecked2.setImageResource(photos.elementAt(1).isChecked ? R.drawable.checked_photo : R.drawable.unchecked_photo);
				imageChecked2.setVisibility(View.VISIBLE);
			}
		}
				
		if (createNew) {
			ViewGroup.LayoutParams params = layout2.getLayoutParams();
			params.height = viewWidth;
			params.width = viewWidth;
			layout2.setLayoutParams(params);
		}
		layout2.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);

		ViewGroup layout3 = (ViewGroup) viewGroup.findViewById(R.id.layout_3);
		// Cell 3 follows the same rule, filled only when the row has a third photo.
		if (photos.size() <= 2) {
		}else{
			layout3.setTag(photos.elementAt(2));
			
			ImageView img3 = (ImageView) viewGroup.findViewById(R.id.image_3);

			String url3 =  CommonUtils.buildParamValues(photos.elementAt(2).urlThumb, photos.elementAt(2));
			
			MainActivity.getInstance().mImageLoaderOnline.DisplayImage(url3,
					img3, R.drawable.c_cloud);
			
			ImageView imageChecked3 = (ImageView)viewGroup.findViewById(R.id.image_checked_3);
			
			if (!_mediaReceivingView.mIsDoChecking){
				imageChecked3.setVisibility(photos.elementAt(2).isChecked ? View.VISIBLE : View.GONE);
			}else{
				imageChecked3.setImageResource(photos.elementAt(2).isChecked ? R.drawable.checked_photo : R.drawable.unchecked_photo);
				imageChecked3.setVisibility(View.VISIBLE);
			}
		}
		
		layout3.setOnClickListener(eventListener);
		if (createNew) {
			ViewGroup.LayoutParams params = layout3.getLayoutParams();
			params.height = viewWidth;
			params.width = viewWidth;
			layout3.setLayoutParams(params);
		}
		layout3.setVisibility(photos.size() > 2 ? View.VISIBLE : View.GONE);
		
		ViewGroup layout4 = (ViewGroup) viewGroup.findViewById(R.id.layout_4);
		// When row_photo has no layout_4, findViewById returns null and the fourth cell is skipped
		// entirely.
		if (layout4 != null) {
			if (photos.size() <= 3) {
			}else{
				layout4.setTag(photos.elementAt(3));
				
				ImageView img4 = (ImageView) viewGroup.findViewById(R.id.image_4);

				String url4 = CommonUtils.buildParamValues(photos.elementAt(3).urlThumb, photos.elementAt(3));
				
				MainActivity.getInstance().mImageLoaderOnline.DisplayImage(url4,
						img4, R.drawable.c_cloud);
				
				ImageView imageChecked4 = (ImageView)viewGroup.findViewById(R.id.image_checked_4);
				
				if (!_mediaReceivingView.mIsDoChecking){
					imageChecked4.setVisibility(photos.elementAt(3).isChecked ? View.VISIBLE : View.GONE);
				}else{
					imageChecked4.setImageResource(photos.elementAt(3).isChecked ? R.drawable.checked_photo : R.drawable.unchecked_photo);
					imageChecked4.setVisibility(View.VISIBLE);
				}
			}
			
			layout4.setOnClickListener(eventListener);
			if (createNew) {
				ViewGroup.LayoutParams params = layout4.getLayoutParams();
				params.height = viewWidth;
				params.width = viewWidth;
				layout4.setLayoutParams(params);
			}
			layout4.setVisibility(photos.size() <= 3 ? View.GONE : View.VISIBLE);
		}
		
		return viewGroup;
	}
	
	/**
	 * One listener is shared by every cell and reads the tapped photo from the cell's tag.
	 */
	View.OnClickListener eventListener = new View.OnClickListener() {
		@Override
		public void onClick( View v )
		{
			PhotoInfo photoInfo = (PhotoInfo)v.getTag();
			if (!_mediaReceivingView.mIsDoChecking){
				Intent intent = new Intent(MainActivity.getInstance(), ImageDetailsActivity.class);
				Bundle bundle = new Bundle();
				
				// The whole photo list goes along with the tapped photo, together with the
				// fragment's downloadable flag and this adapter's client.
				bundle.putSerializable("photo_list_info", _photos);
				
				bundle.putSerializable("photo_info", photoInfo);
				bundle.putBoolean("downloadable_info", _mediaReceivingView.mMainData.isDownloadable);
				bundle.putSerializable("client_info", _clientInfo);
				
				intent.putExtras(bundle);
				MainActivity.getInstance().startActivity(intent);
			}else{
				// Flips the selection. notifyDataSetChanged redraws the check art, and the
				// fragment updates its displayed count.
				photoInfo.isChecked = photoInfo.isChecked ? false : true;
				
				notifyDataSetChanged();
				_mediaReceivingView.showSelectedItemCount();
			}
		}
	};
}
