/*
 * Shows resolution options as a single-choice list: the row at _selectedIndex shows a checked
 * radio button, and a tap on any row makes that row the selection and redraws the list. The
 * selection is kept by position only, so it is not checked against the size of a new data source.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

public final class ResolutionListAdapter extends BaseAdapter {
	public Vector<ResolutionOption> _resolutions;
	/**
	 * Starts on the first option.
	 */
	private int _selectedIndex = 0;

	public ResolutionListAdapter(Vector<ResolutionOption> resolutions) {
		_resolutions = resolutions;
	}

	public final void setDataSource(Vector<ResolutionOption> resolutions) {
		_resolutions = resolutions;
		notifyDataSetChanged();		
	}
	
	public final int getSelectedIndex(){
		return _selectedIndex;
	}
	
	public final void setSelectedIndex(int index){
		_selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return _resolutions.size();
	}

	@Override
	public final Object getItem(int position) {
		return _resolutions.elementAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		View row = null;
		ResolutionOption resolutionOption = (ResolutionOption) getItem(position);
		if (convertView == null) {
			view = null;
		} else {
			view = convertView;
		}
		if (position < getCount()) {
			LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();
			if (view == null) {
				view = layoutInflater.inflate(R.layout.row_resolution, null);
				// The layout id is stored as the view id to mark the row type, so a recycled view
				// of another type is replaced.
				view.setId(R.layout.row_resolution);
			} else {
				if (view.getId() != R.layout.row_resolution) {
					view = layoutInflater.inflate(R.layout.row_resolution, null);
					view.setId(R.layout.row_resolution);
				}
			}
			row = view;
			
			RadioButton radioButton = (RadioButton)row.findViewById(R.id.button_check);
			// The radio button ignores taps so that they reach the row's listener, which owns the
			// selection.
			radioButton.setClickable(false);
			if(position == _selectedIndex)
				radioButton.setChecked(true);
			else
				radioButton.setChecked(false);
			// The position is kept in the tag and parsed back from its text form in onClick.
			row.setTag(position);
			row.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {			
					int index = Integer.parseInt(view.getTag().toString());
					_selectedIndex = index;
					notifyDataSetChanged();
				}
			});
			
			TextView textView = (TextView)row.findViewById(R.id.text_view_title);
			textView.setText(resolutionOption.name);
		}
		return row;
	}

}
