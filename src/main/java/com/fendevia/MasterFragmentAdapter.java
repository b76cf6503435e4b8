package com.fendevia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Two pages: position 0 is the stores list and position 1 is the categories list.
 */
class MasterFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	protected static final String[] CONTENT = new String[] { "1", "2" };
	protected static final int[] ICONS = new int[] {};
	/**
	 * Only page 0's fragment is stored here. It is added in getItem and removed in destroyItem, so
	 * a lookup returns null whenever that page is not live. Master relies on this in onResume.
	 */
	public static Map<Integer, ListFragment> mPageReferenceMap = new HashMap<Integer, ListFragment>();

	private int mCount = CONTENT.length;
	private int mSort = -1;

	public MasterFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public MasterFragmentAdapter(FragmentManager fm, int sortid) {
		super(fm);
		this.mSort = sortid;
	}

	@Override
	public Fragment getItem(int position) {
		Log.e("log_tag", "Dealtic -> MasterFragmentAdapter: getItem()");
		Fragment lf = null;
		if (mPageReferenceMap == null) {
			mPageReferenceMap = new HashMap<Integer, ListFragment>();
		}
		if (position == 0) {
			StoresFragment sf = StoresFragment.newInstance();
			// Only the stores fragment is registered, so getFragment(1) always returns null.
			mPageReferenceMap.put(position, sf);
			lf = sf;
		} else if (position == 1) {
			lf = CategoriesFragment.newInstance();
		}
		return lf;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}

	public ListFragment getFragment(int key) {
		if (mPageReferenceMap == null) {
			mPageReferenceMap = new HashMap<Integer, ListFragment>();
		}
		return mPageReferenceMap.get(key);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Both titles load resources through page 0's fragment.
		return position == 0 ? getFragment(0).getString(R.string.fStores)
				: getFragment(0).getString(R.string.fCategories);
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored and leave the pager unchanged.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
