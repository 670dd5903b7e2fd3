/*
 * Fragment that only shows the a_empty_view layout, inflated without attaching it to the
 * container, since the framework adds the returned view itself.
 */
package com.jalnotec.ishare.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotec.ishare.R;

public class DefaultFragmentView extends Fragment {
	public DefaultFragmentView() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstanceState) {
		return inflate.inflate(R.layout.a_empty_view, container, false);
	}
}
