/*
 * Draws a pill-shaped outline whose colour fades as the view gets taller. It sets a new rounded
 * GradientDrawable background on each draw.
 */
package com.jalnotec.ishare.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CommonUtils;

public class GIFView extends View {

	public Movie mMovie;
	public long movieStart;

	public GIFView(Context context) {
		super(context);
	}

	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GIFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		super.onDraw(canvas);
		// Alpha falls as the view grows. A height of pointToPixels(325) gives 0, and
		// pointToPixels(325) minus pointToPixels(225) gives 255. Taller views clamp to 0, shorter
		// ones to 255.
		int alpha = ((CommonUtils.pointToPixels(325) - getHeight()) * 255)
				/ CommonUtils.pointToPixels(225);
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		// Pads the hex alpha to two digits so the string is eight-digit ARGB. For example, alpha
		// 10 gives "a", padded to "#0a1abbff", and 255 gives "#ff1abbff".
		String sAlpha = String.format("#%s1abbff",
				(Integer.toHexString(alpha).length() == 1) ? "0"
						+ Integer.toHexString(alpha) : Integer
						.toHexString(alpha));

		// Half the height as corner radius rounds the short sides fully.
		int radius = getHeight() / 2;
		int backgroundColor = Color.TRANSPARENT;
		try {
			backgroundColor = Color.parseColor(sAlpha);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(radius);
		// Only the 2-pixel stroke carries the computed colour; no fill colour is set.
		gradientDrawable.setStroke(2, backgroundColor);
		this.setBackgroundDrawable(gradientDrawable);
	}
}
