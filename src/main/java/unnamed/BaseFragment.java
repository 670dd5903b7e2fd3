/*
 * A base fragment that keeps a title string and pushes it to the main activity's title bar, and
 * tells that activity to call updateHomeIcon(false) once its view is created. Subclasses can
 * override the back-press and resume hooks.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnotec.ishare.MainActivity;

public class BaseFragment extends Fragment {

	public String mId;
	public String mTitle;

	/**
	 * Stores the title even when it is empty, but only a non-empty title is sent to the activity.
	 * Any Throwable from the activity call is printed and swallowed.
	 */
	public void setTitle(String title) {
		try {
			mTitle = title;

			if (!CommonUtils.isNullOrEmpty(mTitle)) {
				MainActivity.getInstance().setTitle(mTitle);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		MainActivity.getInstance().updateHomeIcon(false);
	}

	/**
	 * Re-applies the title saved by setTitle. It does nothing if no title was set or the title was
	 * empty.
	 */
	public void resetTitle() {
		try {
			if (!CommonUtils.isNullOrEmpty(mTitle)) {
				MainActivity.getInstance().setTitle(mTitle);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// handle back button
	public boolean onBackPressed() {
		return false;
	}

	public void doOnResume() {

	}
}
