/*
 * A list adapter that shows VideoInfo items as conversion jobs. Each row shows the name, a status
 * text colored by the conversion state, a progress bar filled from resizePercentage, and an
 * underlined "Open" link. The link appears only when the item has a local URI, and it calls
 * CommonUtils.openFolder. The backing vector is public and is read on every getCount and getView
 * call. setDataSource swaps the vector and asks the list to redraw.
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

public final class DownloadListAdapter extends BaseAdapter {

	private Activity _context;
	/**
	 * Shared with the caller. Changing its contents in place shows on screen only after
	 * notifyDataSetChanged runs, which setDataSource does when it swaps the vector.
	 */
	public Vector<VideoInfo> _items;

	public DownloadListAdapter(Activity context, Vector<VideoInfo> items) {
		this._context = context;
		this._items = items;
	}

	/**
	 * Set DataSource
	 * 
	 * @param items
	 */
	public void setDataSource(Vector<VideoInfo> items) {
		_items = items;

		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoInfo download = _items.elementAt(position);

		if (position < getCount()) {
			LayoutInflater inflater = _context.getLayoutInflater();

			// A recycled view is reused only if its id equals the row layout resource id. Newly
			// inflated rows get that id as a marker, so a view inflated from any other layout is
			// replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_download, null);

				convertView.setId(R.layout.row_download);

			} else if (convertView.getId() != R.layout.row_download) {
				convertView = inflater.inflate(R.layout.row_download, null);

				convertView.setId(R.layout.row_download);
			}

			TextView txtTitle = (TextView) convertView.findViewById(R.id.text_view_title);
			txtTitle.setText(download.name);

			TextView txtStatus = (TextView) convertView.findViewById(R.id.text_view_status);
			txtStatus.setText(download.getResizeStatus());
			// Queue uses the 70% text color, Resizing and Converting use the started color, and
			// Done uses the saved color. Every other state falls through to red.
			if (download.resizeStatus == AppConstants.ConversionState.Queue) {
				txtStatus.setTextColor(_context.getResources().getColor(R.color.text_color_70_percent));
			} else if (download.resizeStatus == AppConstants.ConversionState.Resizing || download.resizeStatus == AppConstants.ConversionState.Converting) {
				txtStatus.setTextColor(_context.getResources().getColor(R.color.started));
			} else if (download.resizeStatus == AppConstants.ConversionState.Done) {
				txtStatus.setTextColor(_context.getResources().getColor(R.color.saved));
			} else {
				txtStatus.setTextColor(_context.getResources().getColor(R.color.red));
			}

			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			// The percentage is passed to the bar unchanged, with no clamping.
			progressBar.setProgress(download.resizePercentage);

			TextView txtOpen = (TextView) convertView.findViewById(R.id.text_view_open);
			// A null or empty localUri hides the link with GONE, so it takes no space in the row.
			boolean canOpen = !CommonUtils.isNullOrEmpty(download.localUri);
			txtOpen.setVisibility(canOpen ? View.VISIBLE : View.GONE);

			// The listener reads the item from the tag at click time, so a recycled row always
			// opens the item it currently shows.
			txtOpen.setTag(download);
			SpannableString content = new SpannableString("Open");
			// The span runs from index 0 to 4, which covers exactly the four characters of "Open".
			// A different label needs a different end index.
			content.setSpan(new UnderlineSpan(), 0, 4, 0);
			txtOpen.setText(content);
			txtOpen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any failure while opening the folder is printed and swallowed, so a click
					// cannot crash the list.
					try {
						VideoInfo download = (VideoInfo) v.getTag();
						CommonUtils.openFolder(download);

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			convertView = null;
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change whenever the vector changes.
		return position;
	}
}
