/*
 * Sets the app's locale from the "language" preference, then builds a pager with a title indicator
 * over MasterFragmentAdapter's four list fragments. The indicator's page listener keeps
 * selectedPage current. The search listener, onMenuItemSelected and onContextItemSelected all read
 * selectedPage to find the page's fragment through mAdapter.getFragment. Work on the stores page
 * follows one order: a cancelable progress dialog is put in the static StoresFragment.pd, then a
 * StoresFragment method such as BringData runs. onResume checks the network and the server each
 * time the screen returns.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: a pager of stores (page 0), categories, all offers and featured offers. Search and
 * refresh reach a fragment only while page 0 is selected; sort also on the offers pages.
 */
public class Master extends MasterActivity {
	/**
	 * Updated only by the indicator's page listener; it starts at 0, the page the pager shows
	 * first.
	 */
	private int selectedPage = 0;
	public static int selectedStore = -1;
	public static int selectedCategory = -1;
	String queryURL;
	/**
	 * Filled by FillFilterOptions together with storenames. Entry i of both lists comes from the
	 * same JSON object, so the two stay the same length and in step.
	 */
	public static ArrayList<String> storeid;
	/**
	 * Parallel to productCategoryNames in the same way, filled from the categories reply.
	 */
	public static ArrayList<String> productCategoryIds;
	public static ArrayList<String> storenames;
	public static ArrayList<String> productCategoryNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("log_tag", "Dealtic -> Master: onCreate()");
		super.onCreate(savedInstanceState);

		// Set locale from shared preference
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Only the stored value "0" chooses Arabic. Any other value, or no value (the default is
		// "1"), chooses English.
		Locale locale;
		if (prefs.getString("language", "1").equals("0")) {
			locale = new Locale("ar");
		} else {
			locale = new Locale("en");
		}
		// The default locale and the base context's resources are changed before setContentView,
		// so the layout and every later getString use the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.master);
		// This constructor keeps the activity as context, which the adapter needs to turn page
		// titles into strings.
		this.mAdapter = new MasterFragmentAdapter(
				getSupportFragmentManager(), this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(this.mAdapter);
		final TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator
				.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		mIndicator = indicator;
		// setViewPager made the indicator the pager's listener, so page changes are caught on the
		// indicator and not on the pager.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				selectedPage = position;
			}

			public void onPageScrolled(int i, float v, int i2) {
			}

			public void onPageScrollStateChanged(int i) {
			}
		});

		// MasterActivity.onCreateOptionsMenu uses mSearchView, so it must exist before the menu is
		// built.
		mSearchView = new SearchView(getActionBar().getThemedContext());
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			// Typing only updates the fragment's key; data is fetched only when the box is cleared
			// after a submitted search. Example: after submitting "shoe", sfsearchkey is "shoe".
			// Clearing the box gives "" with a non-empty sfsearchkey, so the key is reset and the
			// full list is reloaded. Further empty changes fetch nothing, because sfsearchkey is
			// now empty.
			public boolean onQueryTextChange(String newText) {
				try {
					if (selectedPage == 0) {
						StoresFragment sf = (StoresFragment) mAdapter
								.getFragment(selectedPage);
						sf.searchKey = newText;

						if (newText.isEmpty() && !sfsearchkey.isEmpty()) {
							sfsearchkey = "";
							// ProgressDialog.show is called with indeterminate and cancelable both
							// true, and the dialog goes into the static StoresFragment.pd before
							// BringData starts.
							StoresFragment.pd = ProgressDialog.show(
									Master.this,
									getString(R.string.msgLoading),
									getString(R.string.msgLoadingPleaseWait),
									true, true);
							sf.BringData();
						}
					}
				} catch (Exception ex) {
					Log.e("log_tag", "Dealtic -> Master: "
							+ ex.getMessage());
					// reopen this activity
					Intent myIntent = new Intent(Master.this,
							Master.class);
					startActivity(myIntent);
				}
				return true;
			}

			// Returns false, leaving the query unhandled by the listener, only when the network is
			// down. On pages other than 0 a submit returns true and does nothing.
			public boolean onQueryTextSubmit(String query) {
				boolean retflag = true;
				if (!Utils.isNetworkAvailable(Master.this)) {
					Utils.showDialog(Master.this, "",
							getString(R.string.msgConnectionError));
					retflag = false;
				} else {
					retflag = true;
					if (selectedPage == 0) {
						StoresFragment sf = (StoresFragment) mAdapter
								.getFragment(selectedPage);
						StoresFragment.pd = ProgressDialog.show(
								Master.this,
								getString(R.string.msgLoading),
								getString(R.string.msgLoadingPleaseWait),
								true, true);
						// Both keys are set before BringData: the fragment's key for this fetch,
						// and sfsearchkey so that a later clear in onQueryTextChange reloads the
						// list.
						sf.searchKey = query;
						sfsearchkey = query;
						sf.BringData();

					}
				}
				return retflag;
			}
		};
		mSearchView.setOnQueryTextListener(queryTextListener);
	}

	/**
	 * Menu.FIRST is 1, so Menu.FIRST + 0..4 match the submenu ids 1..5 added in MasterActivity:
	 * refresh, sort, settings, invite and shopping list. Context-menu items go on to
	 * onContextItemSelected.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Context-menu selections go to the superclass, which passes them on to
		// onContextItemSelected.
		if (featureId == Window.FEATURE_CONTEXT_MENU)
			return super.onMenuItemSelected(featureId, item);
		// Items with a submenu, such as the "Action Item" holder, are ignored. The search item's
		// id is 0 and matches no branch, and every path returns true.
		if (!item.hasSubMenu()) {
			// Settings and the shopping list both open MainActivity and are told apart only by the
			// "section" extra, 3 or 4.
			if (item.getItemId() == Menu.FIRST + 2) {
				Intent myIntent = new Intent(getApplicationContext(),
						MainActivity.class).putExtra("section", 3);
				startActivityForResult(myIntent, 0);
			} else if (item.getItemId() == Menu.FIRST + 1) {
				// Page 1 has no sort branch, so sort does nothing there.
				if (selectedPage == 0) {
					StoresFragment fragment = ((StoresFragment) mAdapter
							.getFragment(selectedPage));
					StoresFragment.contextMenu = StoresFragment.SORTING_CONTEXT_MENU;
					// The chosen item comes back through onContextItemSelected, where the sort ids
					// set the sort order.
					openContextMenu(StoresFragment.SFListView);
				} else if (selectedPage == 2) {
					((AllFragment) mAdapter.getFragment(2)).ShowSortingMenu(this);
				} else if (selectedPage == 3) {
					((FeaturedFragment) mAdapter.getFragment(3)).ShowSortingMenu(this);
				}
			} else if (item.getItemId() == Menu.FIRST + 0) {
				if (selectedPage == 0) {
					StoresFragment sf = (StoresFragment) mAdapter
							.getFragment(selectedPage);
					StoresFragment.pd = ProgressDialog.show(
							Master.this,
							getString(R.string.msgLoading),
							getString(R.string.msgLoadingPleaseWait),
							true, true);
					sf.BringData();
				}
			} else if (item.getItemId() == Menu.FIRST + 3) {
				// Hands a plain-text message to whichever app handles ACTION_SEND.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			} else if (item.getItemId() == Menu.FIRST + 4) {
				Intent myIntent = new Intent(getApplicationContext(),
						MainActivity.class).putExtra("section", 4);
				startActivityForResult(myIntent, 0);
			}
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Latest bargains and the map use the row id from the menu info, narrowed to int.
		boolean retflag = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Cancel on the stores page does nothing. It is handled before the network check, so no
		// dialog is shown for it.
		if (selectedPage == 0 && item.getItemId() == StoresFragment.CANCEL) {

		} else {
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showDialog(this, "",
						getString(R.string.msgConnectionError));
				retflag = false;
			} else {
				retflag = true;
				if (selectedPage == 0) {
					StoresFragment sf = (StoresFragment) mAdapter
							.getFragment(selectedPage);
					// The dialog is shown for every item that reaches the switch, before the item
					// is known, including items passed on in the default case.
					StoresFragment.pd = ProgressDialog.show(this,
							getString(R.string.msgLoading),
							getString(R.string.msgLoadingPleaseWait), true,
							true);
					switch (item.getItemId()) {
					case StoresFragment.BARGAINS_ID:
						sf.GetLatestBargains((int) info.id);
						break;
					case StoresFragment.LOCATION_ID:
						sf.ViewLocationOnMap((int) info.id);
						break;
					// Sort items store the order in the static sortBy and then refetch, so the new
					// order comes from a fresh BringData.
					case StoresFragment.SORT_BY_STORE_NAME_A_Z:
						StoresFragment.sortBy = StoresFragment.SORT_BY_STORE_NAME_A_Z;
						sf.BringData();
						break;

					case StoresFragment.SORT_BY_STORE_NAME_Z_A:
						StoresFragment.sortBy = StoresFragment.SORT_BY_STORE_NAME_Z_A;
						sf.BringData();
						break;
					case StoresFragment.CANCEL:
						break;
					default:
						retflag = super.onContextItemSelected(item);
						break;
					}
				} else {
					// Every page's fragment gets the items of every context menu, page 0's first:
					// the menu goes to the page that built it.
					retflag = mAdapter.getFragment(selectedPage).onContextItemSelected(item);
				}

			}
		}
		return retflag;
	}

	@SuppressWarnings("unused")
	private void FillFilterOptions() {
		// Only pages 0 and 1 load filter options; on other pages every list stays as it was. Each
		// branch fetches the first page of its list and copies each entry's ID and Name into a
		// pair of parallel static lists.
		if (selectedPage == 0) {
			queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=stores" + "&lang=1"
					+ "&sk=" + "&so=6" + "&os=1";
			// Any exception ends the branch without a message. A failed fetch leaves the lists
			// from an earlier call, or null. A failure while reading entries leaves new lists that
			// hold only the entries read so far.
			try {

				JSONObject json = JSONfunctions.getJSONfromURL(queryURL
						+ "&page=1");
				JSONArray values = json.getJSONArray("stores");
				storeid = new ArrayList<String>();
				storenames = new ArrayList<String>();
				for (int i = 0; i < values.length(); i++) {
					JSONObject e = values.getJSONObject(i);

					storeid.add(e.getString("ID"));
					storenames.add(e.getString("Name"));
				}
			} catch (Exception e) {

			}

		} else if (selectedPage == 1) {
			queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=categories&lang=1"
					+ "&parentid=" + "&sk=" + "&so=3" + "&page=1&os=1";
			try {

				JSONObject json = JSONfunctions.getJSONfromURL(queryURL
						+ "&page=1");
				productCategoryIds = new ArrayList<String>();
				productCategoryNames = new ArrayList<String>();

				JSONArray values = json.getJSONArray("category");
				for (int i = 0; i < values.length(); i++) {
					JSONObject e = values.getJSONObject(i);

					productCategoryIds.add(e.getString("ID"));
					productCategoryNames.add(e.getString("Name"));
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Back moves the whole task to the background without finishing Master, so returning to the
	 * app shows this screen as it was.
	 */
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("log_tag", "Dealtic -> Master: OnResume()");
		try {
			
			// There are three outcomes. Offline gives a toast. A server that fails
			// Utils.isServerReachable with 2000 as its timeout argument opens
			// NoConnectionToServer. Otherwise only the page 0 check below runs.
			if (!Utils.isNetworkAvailable(this)) {
				Toast.makeText(this,
						getString(R.string.msgConnectionError),
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isServerReachable(Utils.SERVICE_URL, 2000)==false) {
				Intent myIntent = new Intent(this,
						NoConnectionToServer.class);
				startActivity(myIntent);
			} else {
				// Once the pager has made its pages (at its first layout, after the first onResume), a
				// null entry means page 0's fragment has been destroyed, so the app goes through Splash
				// again.
				if (mPager.getChildCount() > 0 && MasterFragmentAdapter.mPageReferenceMap.get(0) == null) {
					Intent myIntent = new Intent(
							Master.this,
							Splash.class);
					startActivity(myIntent);
				}
			}
		} catch (Exception e) {
			// Any exception from these checks is logged with a fixed message, and the screen stays
			// as it is.
			Log.e("log_tag", "Error parsing data ");
		}
	}

	@Override
	public void onStop() {
		Log.e("log_tag", "Dealtic -> Master: onStop()");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
