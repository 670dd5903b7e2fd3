/*
 * Shows download items as list rows, each with the item's name, a status text coloured by download
 * state, a progress bar and an underlined Open link. It keeps the caller's vector itself rather
 * than a filtered copy, and inflates rows and reads colours through the activity it was given.
 * Open is shown only for items with a local URI, and tapping it passes the row's item to
 * CommonUtils.openFolder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotec.ishare.R;

import java.util.Vector;

public final class DownloadAdapter extends BaseAdapter {
	private Activity _context;
	/**
	 * The same vector object the caller passed, not a copy, so changes the caller makes appear on
	 * the next redraw.
	 */
	public Vector<DownloadItem> _items;
	
	public DownloadAdapter( Activity context, Vector<DownloadItem> items ) {
        _context = context;
        _items   = items;
    }
	
	public final void setDataSource( Vector<DownloadItem> items ){
		_items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return _items.size();
	}
	
	@Override
	public final Object getItem( int position ) {
		return _items.elementAt(position);
	}
	
	@Override
	public final long getItemId( int position ) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public final View getView( int position, View convertView, ViewGroup parent ) {
		final DownloadItem item = _items.elementAt(position);
		View ret;
		if (position < getCount()) {
			LayoutInflater inflater = _context.getLayoutInflater();

			View view = null;
			// A recycled view is reused only when it carries the row_download id. Otherwise a new
			// row is inflated and tagged with that id.
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_download, null);
				view.setId(R.layout.row_download);
			}
			else if (convertView.getId() != R.layout.row_download) {
				view = inflater.inflate(R.layout.row_download, null);
				view.setId(R.layout.row_download);
			}
			else 
				view = convertView;
			
			TextView textViewTitle = (TextView)view.findViewById(R.id.text_view_title);
			textViewTitle.setText(item.name);
			
			TextView textViewStatus = (TextView)view.findViewById(R.id.text_view_status);
			textViewStatus.setText(item.getDisplayStatus());
			
			// Queue is grey, Caching uses the started colour, Saved uses the saved colour, and any
			// other state is red.
			if (item.downloadStatus == AppConstants.DownloadState.Queue){
				textViewStatus.setTextColor( _context.getResources().getColor(R.color.text_color_70_percent));
			}else if (item.downloadStatus == AppConstants.DownloadState.Caching){
				textViewStatus.setTextColor( _context.getResources().getColor(R.color.started));
			}else if (item.downloadStatus == AppConstants.DownloadState.Saved){
				 textViewStatus.setTextColor( _context.getResources().getColor(R.color.saved));
			}else{
				textViewStatus.setTextColor( _context.getResources().getColor(R.color.red));
			}
			
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
			// The percentage is passed straight through; ProgressBar clamps it to its own range.
			progressBar.setProgress(item.percentage);
						
			TextView textViewOpen = (TextView)view.findViewById(R.id.text_view_open);
			// The link shows only once the item has a non-empty localUri, so a download without a
			// local file offers no Open.
			textViewOpen.setVisibility(CommonUtils.isNullOrEmpty(item.localUri) ? View.GONE : View.VISIBLE);
			
			textViewOpen.setTag(item);
			SpannableString content = new SpannableString("Open");
	        // The span covers characters 0 to 4, which is the whole word "Open", so it is
	        // underlined like a link.
	        content.setSpan(new UnderlineSpan(), 0, 4, 0);
	        textViewOpen.setText(content);  
			textViewOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View v )
				{
					try{
						// The item is read back from the tag set above. Any failure from
						// openFolder is only printed.
						DownloadItem item = (DownloadItem)v.getTag();
						
						CommonUtils.openFolder(item);
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			});
			
			ret = view;
		}
		else
			ret = null;

		return ret;
	}

	
}
