/*
 * Turns pager positions 0 to 3 into four list fragments and their title strings, and records each
 * live fragment in a static map by position. getItem makes a fragment. instantiateItem records the
 * one the fragment manager returns, whether new or restored, and destroyItem removes the entry, so
 * getFragment answers Master's lookups for the current page. Because the map is static, every
 * adapter shares it and it outlives an activity.
 */
package com.fendevia;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Four pages: the stores list, the categories list, all offers and featured offers.
 */
class MasterFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	/**
	 * Only its length is read here; it sets the starting count of four pages.
	 */
	protected static final String[] CONTENT = new String[] { "1", "2", "3", "4" };
	/**
	 * Indexed by position, so the order must match the fragments made in getItem.
	 */
	protected static final int[] TITLES = new int[] { R.string.fStores, R.string.fCategories, R.string.fAll, R.string.fFeatured };
	protected static final int[] ICONS = new int[] {};
	/**
	 * Each page's fragment is stored here when getItem makes it, or when instantiateItem finds it
	 * restored after the activity was made again. Master reads page 0's in onResume.
	 */
	public static Map<Integer, ListFragment> mPageReferenceMap = new HashMap<Integer, ListFragment>();

	private int mCount = CONTENT.length;
	/**
	 * Set only by the sortid constructor.
	 */
	private int mSort = -1;
	private Context context;

	public MasterFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	public MasterFragmentAdapter(FragmentManager fm, int sortid) {
		super(fm);
		this.mSort = sortid;
	}

	@Override
	public Fragment getItem(int position) {
		Log.e("log_tag", "Dealtic -> MasterFragmentAdapter: getItem()");
		ListFragment lf = null;
		// Recreated if null so the put below cannot throw.
		if (mPageReferenceMap == null) {
			mPageReferenceMap = new HashMap<Integer, ListFragment>();
		}
		if (position == 0) {
			lf = StoresFragment.newInstance();
		} else if (position == 1) {
			lf = CategoriesFragment.newInstance();
		} else if (position == 2) {
			lf = AllFragment.newInstance();
		} else if (position == 3) {
			lf = FeaturedFragment.newInstance();
		}
		// Any position other than 0 to 3 stores and returns null.
		mPageReferenceMap.put(position, lf);
		return lf;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super.instantiateItem returns the fragment the manager already holds for this position
		// if there is one, and calls getItem only otherwise. This put therefore also covers
		// fragments restored without getItem.
		ListFragment lf = (ListFragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, lf);
		return lf;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		// After removal getFragment returns null for this page, which Master.onResume takes to
		// mean page 0 is gone.
		mPageReferenceMap.remove(position);
	}

	/**
	 * Returns null for a page not yet made or already destroyed; callers cast the result to the
	 * page's fragment class.
	 */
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
		return context.getString(TITLES[position]);
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	/**
	 * Only counts from 1 to 10 are taken; others are ignored. Example: setCount(3) drops the
	 * featured page, and notifyDataSetChanged makes the pager reread the count; setCount(0)
	 * changes nothing.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
