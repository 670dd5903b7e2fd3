/*
 * A tab pager adapter that pairs each fragment with its title by position. The tab count comes
 * from the titles array, so the fragments array must be at least that long. setDataSource swaps
 * both arrays and notifies the pager.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class TabPagerAdapter extends FragmentPagerAdapter {
	Fragment[] _tabViews;
	String[] _tabTitles;

	public TabPagerAdapter(FragmentManager fm, Fragment[] tabViews, String[] tabTitles) {
		super(fm);
		this._tabViews = tabViews;
		this._tabTitles = tabTitles;
	}

	public void setDataSource(Fragment[] tabViews, String[] tabTitles) {
		this._tabViews = tabViews;
		this._tabTitles = tabTitles;

		this.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return _tabViews[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The index is taken modulo the number of titles and the title is upper-cased. Within the
		// count range, the position maps straight to its title.
		return _tabTitles[position % _tabTitles.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return _tabTitles.length;
	}

}
