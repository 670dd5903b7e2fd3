/*
 * A full-size overlay that shows the busy-progress layout. Being clickable, it takes touches so
 * the views beneath get none while it is shown.
 */
package com.jalnotec.ishare.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalnotec.ishare.R;

public class BusyView extends FrameLayout {

	public BusyView(Context ctx) {
		super(ctx);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		inflater.inflate(R.layout.a_busy_progress, this);
		setLayoutParams(params);
		setClickable(true);
	}
}
