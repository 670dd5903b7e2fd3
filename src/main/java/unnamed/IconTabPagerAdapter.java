/*
 * A tab pager adapter built on three parallel arrays: the fragment for each tab, its title and its
 * icon resource. The page indicator uses getPageTitle and getIconResId. The tab count always comes
 * from the titles array, so the fragment and icon arrays must be at least that long. setDataSource
 * swaps all three arrays and notifies the pager.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

public final class IconTabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * All three arrays are indexed by tab position. Only _tabTitles determines the count.
	 */
	Fragment[] _tabViews;
	String[] _tabTitles;
	int[] _tabIcons;

	public IconTabPagerAdapter(FragmentManager fm, Fragment[] tabViews, String[] tabTitles, int[] tabIcons) {
		super(fm);
		this._tabViews = tabViews;
		this._tabTitles = tabTitles;
		this._tabIcons = tabIcons;
	}

	public void setDataSource(Fragment[] tabViews, String[] tabTitles, int[] tabIcons) {
		this._tabViews = tabViews;
		this._tabTitles = tabTitles;
		this._tabIcons = tabIcons;

		this.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return _tabViews[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the index. With 3 titles, position 4 gives title 1. Within the count
		// range the index is unchanged, and the title is upper-cased for display.
		return _tabTitles[position % _tabTitles.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return _tabTitles.length;
	}

	@Override
	public int getIconResId(int position) {
		// The icon index is also taken modulo the titles length, not the icons length.
		return _tabIcons[position % _tabTitles.length];
	}

}
