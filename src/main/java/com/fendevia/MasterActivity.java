/*
 * Sets the theme and the action bar look for Master, and holds the pager, adapter, indicator and
 * search view that the subclass's onCreate fills in. onCreateOptionsMenu needs mSearchView to be
 * set first. It builds a search item plus a submenu whose item ids 1 to 5 are what
 * Master.onMenuItemSelected tests. The static search keys outlive any one activity, so they keep
 * their values when Master is made again. onRestart shows a toast when the network is down.
 */
package com.fendevia;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public abstract class MasterActivity extends FragmentActivity {
	private final static Random RANDOM = new Random();
	public MasterFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	/**
	 * One key per list kind; Master reads and writes sfsearchkey to know whether a submitted
	 * search is in effect.
	 */
	public static String afsearchkey="";
	public static String ffsearchkey="";
	public static String sfsearchkey="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("log_tag", "Dealtic -> MasterActivity: onCreate()");
		// setTheme comes before super.onCreate so the theme is in place when the window and action
		// bar are made.
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);		
		getActionBar().setTitle(R.string.app_name);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(0xFF0072C6));
		BitmapDrawable bgSplit = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.c1);
		bgSplit.setTileModeY(Shader.TileMode.REPEAT);
		getActionBar().setSplitBackgroundDrawable(bgSplit);
		

	}

	SearchView mSearchView;
	private boolean menucreated=false;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mSearchView.setQueryHint("Search...");
		// The first build attaches mSearchView as the search item's action view; later builds add
		// the item without it.
		if(menucreated)
		{
			menu.add("Search").setIcon(R.drawable.ic_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		else
		{
			menu.add("Search").setIcon(R.drawable.ic_search).setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			menucreated=true;
		}
		SubMenu subMenu1 = menu.addSubMenu("Action Item");
		subMenu1.setHeaderTitle(R.string.app_name);
		// Each item has group 0, id 1 to 5 and order 0. Renumbering them breaks Master's
		// Menu.FIRST comparisons.
		subMenu1.add(0, 1, 0, getString(R.string.mnuRefresh));
		subMenu1.add(0, 2, 0, getString(R.string.mnuSort));
		subMenu1.add(0, 3, 0, getString(R.string.mnuSettings));
		subMenu1.add(0, 4, 0, getString(R.string.mnuInvite));
		subMenu1.add(0, 5, 0, getString(R.string.mnuMyShoppingList)
				);
		// getItem returns the submenu's own item in the action bar, which is always shown with its
		// text.
		subMenu1.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		Log.e("log_tag", "Dealtic -> MasterActivity: OnResume()");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		Log.e("log_tag", "Dealtic -> MasterActivity: onStop()");
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so coming back offline to Master shows this toast and
		// then Master's own connection toast.
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(
					this,
					"The network is currently unavailable. Please check your connection and try again.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
