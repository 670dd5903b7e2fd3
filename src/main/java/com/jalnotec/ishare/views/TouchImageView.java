/*
 * Draws its picture through an image matrix rebuilt from four values: a quarter-turn rotation, a
 * zoom over the fitted size, and a drag offset from the center. Gestures and setters only change
 * those values and then call updateMatrix. updateMatrix clamps them and rebuilds the matrix, so it
 * is the one place that decides what is shown.
 */
package com.jalnotec.ishare.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the view, zooms it with two fingers, drags it with one and
 * turns it by quarter turns. A new picture starts fitted, unzoomed and unturned.
 */
public class TouchImageView extends ImageView {
	/**
	 * A cap on the picture's scale against its own pixels, not on mZoom; updateMatrix turns it
	 * into a cap on mZoom.
	 */
	private float mMaxZoom = 3;
	/**
	 * Degrees, always 0, 90, 180 or 270, since only rotate and the image setters change it.
	 */
	private int mRotation;
	private float mZoom = 1, mDx, mDy;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The pinch multiplies the zoom, and updateMatrix then clamps it.
				mZoom *= detector.getScaleFactor();
				updateMatrix();
				return true;
			}
		});
	}

	// The largest scale against the picture's own pixels (1: up to its real size); a picture
	// smaller than the view can still be fitted.
	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
		updateMatrix();
	}

	public void rotate(boolean clockwise) {
		// Adding 270 turns back a quarter without going negative: from 0 it gives 270.
		reset((mRotation + (clockwise ? 90 : 270)) % 360);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset(0);
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		reset(0);
	}

	private void reset(int rotation) {
		mRotation = rotation;
		mZoom = 1;
		mDx = mDy = 0;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// A one-finger move shifts the picture by the finger's travel since the previous event.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			mDx += event.getX() - mLastX;
			mDy += event.getY() - mLastY;
			updateMatrix();
		}
		// When the first finger lifts, the other one goes on from where it is.
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		return true;
	}

	// Fits the turned picture in the view, then applies the zoom and the drag, kept within bounds.
	private void updateMatrix() {
		Drawable d = getDrawable();
		// There is nothing to fit before layout or without a picture of known size, and
		// onSizeChanged calls this again once the size is known.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0)
			return;
		boolean turned = mRotation % 180 != 0;
		int w = turned ? d.getIntrinsicHeight() : d.getIntrinsicWidth();
		int h = turned ? d.getIntrinsicWidth() : d.getIntrinsicHeight();
		// The fit fills the view on the picture's tighter side: a 1000x500 picture in a 500x500
		// view gives 0.5.
		float fit = Math.min(getWidth() / (float) w, getHeight() / (float) h);
		// The zoom stays between 1 (fitted) and mMaxZoom / fit. With fit 0.5 and mMaxZoom 3 that
		// is 6. When fit already exceeds mMaxZoom, the floor of 1 wins.
		mZoom = Math.max(1, Math.min(mZoom, mMaxZoom / fit));
		float scale = fit * mZoom;
		// The picture may move only as far as it overhangs each side. At zoom 2 that 1000-wide
		// picture spans 1000 px in a 500 px view, so mDx stays within ±250.
		float maxDx = Math.max(0, (w * scale - getWidth()) / 2), maxDy = Math.max(0, (h * scale - getHeight()) / 2);
		mDx = Math.max(-maxDx, Math.min(mDx, maxDx));
		mDy = Math.max(-maxDy, Math.min(mDy, maxDy));

		Matrix matrix = new Matrix();
		// Centers the unturned picture on the origin so it rotates and scales about its middle,
		// then moves it to the view center plus the drag.
		matrix.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
		matrix.postRotate(mRotation);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f + mDx, getHeight() / 2f + mDy);
		setImageMatrix(matrix);
	}
}
