/*
 * Keeps the most recently created instance for getInstance, and moves one busy view between
 * parents, creating it when none is passed.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnotec.ishare.views.BusyView;

/**
 * Created by MainActivity; shows and hides the busy mark over any view group.
 */
public final class AppContext {
	private static AppContext _instance;

	public AppContext(Context context) {
		_instance = this;
	}

	public static AppContext getInstance() {
		return _instance;
	}

	// Puts busyView (a new one when null) on top of parent and returns it.
	public BusyView showBusyAnimation(ViewGroup parent, BusyView busyView) {
		if (busyView == null)
			busyView = new BusyView(parent.getContext());
		// A view can have only one parent, and addView would throw otherwise, so the view is
		// detached first. Passing back the returned view reuses it.
		ViewGroup oldParent = (ViewGroup) busyView.getParent();
		if (oldParent != null)
			oldParent.removeView(busyView);
		parent.addView(busyView);
		busyView.bringToFront();
		return busyView;
	}

	public void hideBusyAnimation(ViewGroup parent, BusyView busyView) {
		parent.removeView(busyView);
	}
}
