// Replacement for the ViewPagerIndicator library's TabPageIndicator: one text tab per ViewPager page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The first child is a LinearLayout holding one TextView per page. Tabs are built by
 * setViewPager, so setExtendWidth and alignLeft must come before it.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout tabLayout;
	private final Paint markPaint = new Paint();
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private boolean extendWidth;
	private int tabGravity = Gravity.CENTER;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * True makes the tabs share the full width.
	 */
	public void setExtendWidth(boolean extendWidth) {
		this.extendWidth = extendWidth;
		setFillViewport(extendWidth);
	}

	/**
	 * Puts each tab's icon and title at its left instead of its centre.
	 */
	public void alignLeft() {
		tabGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// A pager bound earlier keeps this indicator as its listener, unlike the library, which
		// detaches it.
		pager.addOnPageChangeListener(this);
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(tabGravity);
			tab.setPadding(padding, padding, padding, padding);
			if (adapter instanceof IconPagerAdapter) {
				tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, extendWidth
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		markTab(pager.getCurrentItem());
	}

	/**
	 * The listener hears the pager's page changes through this indicator.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		// Before setViewPager this fails with a NullPointerException, where the library throws
		// IllegalStateException.
		viewPager.setCurrentItem(item);
		markTab(item);
	}

	private void markTab(int index) {
		// The selected tab is not scrolled into view, unlike the library, which animates a scroll
		// to it.
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == index);
		}
		invalidate();
	}

	/**
	 * Draws a bar in the text colour under the current tab.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		TextView tab = (TextView) tabLayout.getChildAt(selectedIndex);
		if (tab != null) {
			int markHeight = (int) (3 * getResources().getDisplayMetrics().density);
			markPaint.setColor(tab.getCurrentTextColor());
			canvas.drawRect(tab.getLeft(), getHeight() - markHeight, tab.getRight(), getHeight(), markPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
