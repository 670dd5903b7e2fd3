/*
 * Lets the user choose between share-only and share-with-download, with an option to remember the
 * choice. The two radio buttons are kept mutually exclusive by their listeners, start from the
 * saved "share_type_setting" ordinal (default ShareOnly) and take their labels from
 * AppConfig2.getSignal(). Tapping Next saves both settings, sets the activity's isDownloadable
 * flag and moves on to the sharing details.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

public final class ShareTypeFragment extends BaseFragment {

	RadioButton _buttonShareOnly, _buttonShareFull;
	CheckBox _checkBoxRememberSelection;

	public static ShareTypeFragment newInstance() {
		return new ShareTypeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		// Once the app is terminated an empty View is returned and the layout is never built.
		if (MainActivity.getInstance().isAppTerminated()) {
			view = new View(getActivity());
		} else {
			view = createView();
			CommonUtils.setFullScreen(view);
		}

		return view;
	}

	private View createView() {
		final LayoutInflater factory = MainActivity.getInstance()
				.getLayoutInflater();
		final View v = factory
				.inflate(R.layout.share_type_chooser_view, null);

		// radio button share only
		_buttonShareOnly = (RadioButton) v
				.findViewById(R.id.button_share_only);
		_buttonShareOnly.setText(AppConfig2.getSignal().shareOnlyButton);
		_buttonShareOnly
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the change to checked acts; the other button then gets unchecked,
						// and its listener ignores false, so the two listeners do not keep
						// triggering each other.
						if (isChecked) {
							_buttonShareFull.setChecked(false);
						}
					}
				});
		TextView textView = (TextView) v.findViewById(R.id.text_view_share_only);
		textView.setText(AppConfig2.getSignal().shareOnlyMsg);

		// radio button allow download
		_buttonShareFull = (RadioButton) v
				.findViewById(R.id.button_share_full);
		_buttonShareFull.setText(AppConfig2.getSignal().shareAndDownloadButton);
		_buttonShareFull
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							_buttonShareOnly.setChecked(false);
						}

					}
				});

		// The saved number is an enum ordinal used as an index into values(); reordering ShareMode
		// changes what saved values mean, and an out-of-range number throws
		// ArrayIndexOutOfBoundsException.
		final AppConstants.ShareMode sMode = AppConstants.ShareMode.values()[CommonUtils
				.getFromSharedPref("share_type_setting",
						AppConstants.ShareMode.ShareOnly.ordinal())];

		_buttonShareOnly.setChecked(sMode == AppConstants.ShareMode.ShareOnly);
		// Every mode other than ShareOnly checks the download button.
		_buttonShareFull.setChecked(sMode != AppConstants.ShareMode.ShareOnly);

		_checkBoxRememberSelection = (CheckBox) v.findViewById(R.id.check_box_remember_selection);

		boolean isSetShareType = CommonUtils.getFromSharedPref(
				"is_set_share_type_setting", false);
		_checkBoxRememberSelection.setChecked(isSetShareType);
		
		TextView tvRemember = (TextView) v
				.findViewById(R.id.text_view_remember_selection_msg);
		tvRemember.setText(AppConfig2.getSignal().rememberSelectionMsg);
		TextView tvAllowDownloadMsg = (TextView) v
				.findViewById(R.id.text_view_share_full);
		tvAllowDownloadMsg.setText(AppConfig2.getSignal().shareAndDownloadMsg);

		TextView tvNext = (TextView) v.findViewById(R.id.text_view_next);
		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the remember flag and the mode are saved on every tap, whether or not
				// remembering is checked.
				CommonUtils.saveToSharedPref("is_set_share_type_setting", _checkBoxRememberSelection.isChecked());

				// Anything but share-only being checked is treated as ShareAndDownload.
				final AppConstants.ShareMode mode = _buttonShareOnly.isChecked() ? AppConstants.ShareMode.ShareOnly
						: AppConstants.ShareMode.ShareAndDownload;

				CommonUtils.saveToSharedPref("share_type_setting",
						mode.ordinal());
				MainActivity.getInstance().mMainData.isDownloadable = (mode == AppConstants.ShareMode.ShareAndDownload);

				MainActivity.getInstance().showSharingDetails();
			}
		});
		return v;
	}
}
