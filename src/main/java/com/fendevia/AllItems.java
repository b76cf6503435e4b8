/*
 * Shows a paged grid of offers fetched as JSON from a remote handler, filtered by search text,
 * sort order and an action-bar category drop-down. BringData builds one shared query string and
 * starts loadFirstTime on a worker thread, which replaces the parallel item lists and binds a
 * fresh MainAdapter on the UI thread. Reaching the grid's end starts loadMoreListItems, which
 * appends the next page and hands off to returnRes and UpdateFooterText. The lists, page,
 * parameters and loadingMore are written by worker threads and read on the UI thread without
 * locking, and a row is matched across all lists by index. Categories are fetched once from
 * onCreate; choosing one, submitting or clearing a search, refreshing or picking a sort all end in
 * BringData.
 */
package com.fendevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.Animations.SpeedScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllItems extends BaseFragment {

	/**
	 * Parallel lists, one entry per offer row: each load adds one entry from the same JSON object
	 * to all nine lists, so index i in every list describes the same offer, and clicks and context
	 * actions use a grid position as that index.
	 */
	ArrayList<String> bargainids, productname, productstore, productimage,
			oldPrices;
	/**
	 * productprice holds "price currency", or "-1" when the JSON price is null; productRating
	 * holds the rating or "-1" the same way.
	 */
	ArrayList<String> productprice, productcategory, productcategoryids,
			productRating;
	MainAdapter adapter;
	String userid;

	/**
	 * Loading overlay; shown before a reload starts and hidden on the UI thread when a first-page
	 * load succeeds or fails.
	 */
	LinearLayout pb;
	View footerView;
	/**
	 * Static, so these view references are shared by every instance of this fragment and point at
	 * the views of whichever instance last ran onCreateView.
	 */
	public static GridView itemsListView;
	/**
	 * The toolbar item last tapped for refresh or sort; first-page loads clear its progress action
	 * view when they finish or fail.
	 */
	public static MenuItem refreshMenuItem;
	public static RelativeLayout NoInternetConnection;
	public static LinearLayout Retry;
	Tracker mTracker;

	/**
	 * Query string built by BringData; loadMoreListItems reuses it and appends only a different
	 * page number, so later pages keep the same search, sort, category and checksum columns.
	 */
	String parameters;
	String message = "";
	String queryurl = "";
	/**
	 * Highest page number merged into the lists; loadFirstTime resets it to 1 and
	 * loadMoreListItems raises it before each request.
	 */
	int page = 1;
	String storeid = "";
	String storename = "";
	String productcategoryid = "";
	String productcategoryname = "";
	String searchKey = "";
	/**
	 * Last submitted search key; clearing the box reloads only while this is non-empty.
	 */
	String lSearchKey = "";
	String searchTemp = "";

	// Category Navigation
	ArrayList<String> productCategoryIds, productCategoryNames,
			productCategoryImages;
	/**
	 * Language code from Utils, sent as lang; the value 0 selects the sort_menu_ar layout in
	 * OpenSortingOptions.
	 */
	int languageid;
	/**
	 * Category id sent as productCategory; empty when the first drop-down entry is chosen.
	 */
	String selectedCategory = "";
	SpinnerLazyAdapter spinnerAdapter;
	String categoryParameters;
	/**
	 * Final, so it must be assigned in the constructor, before onCreate attaches it to the search
	 * view.
	 */
	final SearchView.OnQueryTextListener queryTextListener;
	SearchView mSearchView;

	ProgressDialog pd;

	String currentBargainid = "";
	String footerText = "";
	Boolean calledFromNotification = false;

	/**
	 * Keys for the values kept in the saved-instance bundle; they only need to differ from each
	 * other.
	 */
	private final String CURRENT_PAGE = "1";
	private final String URL_QUERY = "2";
	private final String CONTEXT_MENU = "3";
	private final String FOOTER_TEXT = "4";
	private final String SEARCH_KEY = "5";

	View rootView;
	/**
	 * Chooses what onCreateContextMenu builds: only SORTING_CONTEXT_MENU adds entries, while
	 * long-presses and every load set PRODUCT_CONTEXT_MENU, which adds none.
	 */
	int contextMenu = PRODUCT_CONTEXT_MENU;
	/**
	 * Sent to the server as the so parameter, so the numeric value of each SORT_BY constant is
	 * what the server receives.
	 */
	int sortBy = SORT_BY_ITEM_NAME_NEW;// Default sort by Item Name New/Old.
	/**
	 * Sent as ps; a page returning fewer rows than this marks the end, and returnRes uses it to
	 * find the first new row.
	 */
	int itemsPerPage = 25;
	boolean loadingMore = false;
	/**
	 * Skips the first drop-down selection callback, so only later category choices trigger a
	 * reload.
	 */
	boolean initializing = true;
	/**
	 * Comma-separated random column numbers sent as cs; rebuilt on every BringData call.
	 */
	String checksumcols = "";

	/**
	 * Menu ids offset from Menu.FIRST (which is 1), so for example SORT_BY_ITEM_NAME_NEW is 7;
	 * onContextItemSelected switches on them, so every value here must stay distinct.
	 */
	static final int ITEM_DETAILS = Menu.FIRST + 10;
	static final int ADD_TO_SHOPPING_LIST = Menu.FIRST + 11;
	static final int ADD_TO_MY_WISH_LIST = Menu.FIRST;
	static final int CANCEL = Menu.FIRST + 1;

	static final int PRODUCT_CONTEXT_MENU = Menu.FIRST + 2;
	static final int SORTING_CONTEXT_MENU = Menu.FIRST + 3;
	static final int SORT_BY = Menu.FIRST + 9;

	static final int SORT_BY_MOST_POPULAR = Menu.FIRST + 4;
	static final int SORT_BY_HIGH_RATING = Menu.FIRST + 5;
	static final int SORT_BY_ITEM_NAME_NEW = Menu.FIRST + 6;
	static final int SORT_BY_ITEM_NAME_PRICE_L_H = Menu.FIRST + 7;
	static final int SORT_BY_ITEM_NAME_PRICE_H_L = Menu.FIRST + 8;

	// List
	static final int REFRESH_LIST = Menu.FIRST + 12;

	/**
	 * Builds the search listener here because the field is final; it only reaches the fragment's
	 * fields when its callbacks run.
	 */
	public AllItems() {

		queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				try {
					// Reloads only when the box is emptied after a real search: with lSearchKey
					// "shoe", clearing the text sends sk empty and restores the full list, while
					// any other typing makes no request.
					if (newText.isEmpty() && !lSearchKey.isEmpty()) {
						searchKey = newText;
						lSearchKey = searchKey;
						pb.setVisibility(View.VISIBLE);
						BringData();
					}
				} catch (Exception ex) {
					Log.e("log_tag", "Dealtic -> Master: " + ex.getMessage());
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// Returns false when offline so the search view keeps its default handling, and
				// true once the query has been taken and a reload started.
				boolean valid = false;
				if (!Utils.isNetworkAvailable(
						getActivity().getApplicationContext())) {
					Utils.showDialog(getActivity(), "",
							getString(R.string.msgConnectionError));
				} else {
					searchKey = query;
					lSearchKey = searchKey;
					pb.setVisibility(View.VISIBLE);
					BringData();
					valid = true;
				}
				return valid;
			}
		};
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clears items others added to this menu so only the search, refresh and sort entries
		// appear.
		menu.clear();
		// SearchItem
		menu
				.add(getString(R.string.action_websearch))
				.setIcon(R.drawable.action_search)
				.setActionView(mSearchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Refresh
		menu.add(0, R.id.menu_load, 2, getString(R.string.mnuRefresh))
				.setIcon(R.drawable.ic_action_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Sort
		menu.add(0, R.id.menu_sort, 2, getString(R.string.mnuSort))
				.setIcon(R.drawable.ic_action_sort_by_size)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_sort:
			refreshMenuItem = item;
			refreshMenuItem.expandActionView();
			OpenSortingOptions();
			handled = true;
			break;
		case R.id.menu_load:
			refreshMenuItem = item;
			// A progress bar layout stands in for the icon until loadFirstTime resets the action
			// view to null.
			refreshMenuItem.setActionView(R.layout.progressbar);
			refreshMenuItem.expandActionView();
			BringData();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		Application application = (Application) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		mTracker.setScreenName("Page: Latest offers");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Search Items
		mSearchView = new SearchView(((ActionBarActivity) getActivity()).getSupportActionBar()
				.getThemedContext());
		mSearchView.setOnQueryTextListener(queryTextListener);
		// Enable NavigationMode for Drop down for categories.
		((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);

		// ProductCategory
		languageid = Utils.CurrentLanguageCode(getActivity());
		// Category request parameters; loadStoreCategories appends the language before sending.
		categoryParameters = "srv=mcat&os=1";
		Thread thread = new Thread(loadStoreCategories);
		thread.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("Page: Latest offers");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.items, container, false);
		itemsListView = (GridView) rootView.findViewById(R.id.items_list);
		// A grid keeps one scroll listener, so the one set in onActivityCreated replaces this on
		// the grid; this instance is still passed to each MainAdapter.
		listener = new SpeedScrollListener();
		itemsListView.setOnScrollListener(listener);
		pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);
		NoInternetConnection = (RelativeLayout) rootView
				.findViewById(R.id.toast_layout_root);
		Retry = (LinearLayout) rootView.findViewById(R.id.llRetry);
		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Get USER ID
		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// "-1" is used as the user id when none is stored in preferences.
		userid = customSharedPreference.getString("userid", "-1");

		// Get Parameters
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			storeid = extras.getString("storeid");
			storename = extras.getString("storename");
			if (storeid != null) {
				TextView store = (TextView) getActivity().findViewById(
						R.id.tvstoreHeader);
				store.setText(storename); // Display Store
			}
			String not = extras.getString("notification");
			if (not != null) {
				calledFromNotification = true;
			}
		}
		TextView header = (TextView) getActivity().findViewById(
				R.id.tvstoreHeader);
		header.setText(getString(R.string.mnuRecentOffers));

		itemsListView.setTextFilterEnabled(true);
		itemsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						GetItemDetails(position);

					}
				});

		// Returns false so the long press still opens the context menu registered just below.
		itemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				contextMenu = PRODUCT_CONTEXT_MENU;
				return false;
			}
		});

		registerForContextMenu(itemsListView);

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		footerView = li.inflate(R.layout.listfooter, null, false);

		itemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row: with rows 20 to 24 visible out of 25,
				// lastItem is 25, equal to the total, so the next page is requested.
				final int lastItem = firstVisibleItem + visibleItemCount;
				// An empty grid never requests more, so a first load with no rows cannot start
				// paging.
				if (totalItemCount > 0) {
					if (lastItem == totalItemCount) {
						TextView txtViw;
						// Only one page load runs at a time. The flag is set before the thread
						// starts and cleared by returnRes, UpdateFooterText or a failed request.
						// After an empty page it stays set, so reaching the end again starts no
						// new request.
						if (!loadingMore) {
							txtViw = (TextView) rootView
									.findViewById(R.id.footerText);

							if (!Utils.isNetworkAvailable(getActivity()
									.getApplicationContext())) {
								// Offline: only the footer text changes and loadingMore stays
								// false, so a later scroll to the end tries again.
								footerText = getString(
										R.string.msgThenetworkIsCurrentlyUnavailable);
								txtViw.setText(footerText);

							} else {

								loadingMore = true;
								Thread thread = new Thread(loadMoreListItems);
								thread.start();
							}

						}
					}
				}
			}
		});

		// Restores paging, footer and search state; the lists themselves come back through the
		// retained object below, not the bundle.
		if (savedInstanceState != null) {

			queryurl = savedInstanceState.getString(URL_QUERY);
			page = savedInstanceState.getInt(CURRENT_PAGE);
			contextMenu = savedInstanceState.getInt(CONTEXT_MENU);
			footerText = savedInstanceState.getString(FOOTER_TEXT);
			searchKey = savedInstanceState.getString(SEARCH_KEY);

			TextView txtViw;
			txtViw = (TextView) itemsListView.findViewById(R.id.footerText);

		}

		// Index order must match the array built in onRetainNonConfigurationInstance; the casts
		// are unchecked, so a different order fails only when a list is used.
		Object[] objs = (Object[]) getActivity()
				.getLastNonConfigurationInstance();
		if (objs != null) {

			bargainids = (ArrayList<String>) objs[0];
			productimage = (ArrayList<String>) objs[1];
			productname = (ArrayList<String>) objs[2];
			productprice = (ArrayList<String>) objs[3];
			oldPrices = (ArrayList<String>) objs[4];
			productRating = (ArrayList<String>) objs[5];
			productstore = (ArrayList<String>) objs[6];
			productcategory = (ArrayList<String>) objs[7];
			productcategoryids = (ArrayList<String>) objs[8];

			adapter = new MainAdapter(getActivity(), listener, productimage,
					productname, productprice, productstore, productRating);
			itemsListView.setAdapter(adapter); // Bind Data

		} else { // Search for fresh data
			// No retained rows, so a fresh first page is requested; pb is then looked up again
			// through the activity.
			BringData();
			pb = (LinearLayout) getActivity().findViewById(R.id.pbLoadingCon);
		}

		// Show back button
		((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The lists are not stored here; only the scalar paging and search state fits in the
		// bundle.
		outState.putInt(CURRENT_PAGE, page);
		outState.putString(URL_QUERY, queryurl);
		outState.putInt(CONTEXT_MENU, contextMenu);
		outState.putString(FOOTER_TEXT, footerText);
		outState.putString(SEARCH_KEY, searchKey);

		super.onSaveInstanceState(outState);
	}

	public Object[] onRetainNonConfigurationInstance() {

		// Array order is fixed: onActivityCreated reads back the same indexes 0 to 8.
		Object[] loadedItems = { bargainids, productimage, productname,
				productprice, oldPrices, productRating, productstore,
				productcategory, productcategoryids };
		return loadedItems;
	}

	private void BringData() {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so the reloaded grid is not covered after a search submit.
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

		if (!Utils.isNetworkAvailable(getActivity())) {

			Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));

		} else {
			this.checksumcols = "";

			Random r = new Random();
			// Five picks of 1 to 5 each, giving for example "3,1,5,5,2" once the trailing comma is
			// cut off below.
			for (int i = 1; i < 6; i++) {
				//Random Columns for checksum.
				checksumcols += (r.nextInt(5) + 1) + ",";
			}
			
			checksumcols = checksumcols.substring(0,checksumcols.length()-1);

			// The page number is left out; each loader appends its own page parameter to this
			// string.
			parameters = "srv=items" + "&lang=" + languageid + "&sk="
					+ URLEncoder.encode(searchKey.trim()) + "&so="
					+ Integer.toString(sortBy) + "&productCategory="
					+ selectedCategory + "&store=" + storeid + "&orderby="
					+ "&os=1" + "&user=" + userid
					+ "&ps=" + itemsPerPage 
					+ "&cs=" + checksumcols;

			Thread thread = new Thread(loadFirstTime);
			thread.start();
		}

	}

	/**
	 * Replaces all rows with page 1 of the current query; loadingMore is set first so reaching the
	 * end while this runs starts no second request.
	 */
	private Runnable loadFirstTime = new Runnable() {
		@Override
		public void run() {

			contextMenu = PRODUCT_CONTEXT_MENU;
			loadingMore = true;

			try {

				String url = Utils.SERVICE_URL + "Handler.ashx?"
						+ parameters + "&page=1";

				JSONObject json = Utils.getJSONfromURL(url, "", getActivity());

				if (json != null) {

					// getJSONArray and the getString calls below throw when a key is missing,
					// which sends the whole load to the catch path with no rows changed on screen.
					JSONArray product = json.getJSONArray("product");

					// A new search, sort or category restarts paging once page 1 has arrived; a failed
					// request keeps the page of the rows still shown. The lists are replaced below
					// instead of appended to.
					page = 1;

					bargainids = new ArrayList<String>();

					productname = new ArrayList<String>();
					productimage = new ArrayList<String>();
					productprice = new ArrayList<String>();
					oldPrices = new ArrayList<String>();
					productRating = new ArrayList<String>();
					productstore = new ArrayList<String>();
					productcategory = new ArrayList<String>();
					productcategoryids = new ArrayList<String>();

					// Footer rule: with itemsPerPage 25, a 25-row page leaves the footer empty
					// because more may follow, while 10 rows or 0 rows shows the no-more-items
					// text.
					int result = product.length();
					if (result > 0) {

						if (result < itemsPerPage) {

							// Stop
							footerText = getString(R.string.itemNoMoreItems);

						} else {

							footerText = "";
						}
					} else {

						footerText = getString(R.string.itemNoMoreItems);
					}

					for (int i = 0; i < product.length(); i++) {

						JSONObject e = product.getJSONObject(i);
						bargainids.add(e.getString("ID"));
						productname.add(e.getString("Product"));
						productimage.add(e.getString("Image"));
						productstore.add(e.getString("Store"));
						productcategoryids.add(e
								.getString("ProductcategoryID"));
						productcategory.add(e.getString("CategoryName"));
						// The old price line is built from the label, OldPrice and Currency even
						// though the adapter below is not given oldPrices.
						productprice.add(!e.isNull("Price") ? e.getString("Price") + " " + e.getString("Currency") : "-1");
						oldPrices
								.add(getString(R.string.tvLastPrice)
										+ ": " + e.getString("OldPrice")
										+ " " + e.getString("Currency"));
						productRating.add(!e.isNull("Rating") ? e.getString("Rating")
								: "-1");
					}

					// A new adapter is needed because the lists were replaced by new objects
					// above.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) return; // another drawer section replaced this one while it loaded
							adapter = new MainAdapter(getActivity(), listener,
									productimage, productname, productprice,
									productstore, productRating);
							itemsListView.setAdapter(adapter); // Bind Data
							pb.setVisibility(View.GONE);
							if (refreshMenuItem != null) {
								refreshMenuItem.setActionView(null);
								refreshMenuItem.expandActionView();
							}
						}
					});
					// Posted after the binding runnable, so the footer updates and loadingMore
					// clears only after the new rows are bound.
					getActivity().runOnUiThread(UpdateFooterText);

				} else {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null) {
								refreshMenuItem.setActionView(null);
								refreshMenuItem.expandActionView();
							}
							Toast.makeText(
									getActivity().getBaseContext(),
									getString(R.string.msgWeAreDoingSomeServerMaintenance),
									Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (Exception e2) {
				// isAdded is checked before getActivity, which would return null once the fragment
				// is detached.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null) {
								refreshMenuItem.setActionView(null);
								refreshMenuItem.expandActionView();
							}
							Toast.makeText(getActivity().getBaseContext(),
									getString(R.string.msgWeAreDoingSomeServerMaintenance),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	};

	/**
	 * Appends the next page: page rises before the request, and both failure paths lower it again
	 * on the UI thread.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {

			contextMenu = PRODUCT_CONTEXT_MENU;
			try {
				page = page + 1;
				String url = Utils.SERVICE_URL + "Handler.ashx?"
						+ parameters + "&page=" + page;

				JSONObject json = Utils.getJSONfromURL(url, "", getActivity());

				if (json != null) {

					JSONArray product = json.getJSONArray("product");

					// An empty page only sets the footer text; nothing is posted, so loadingMore
					// stays set.
					if (product.length() != 0) {

						if (product.length() < itemsPerPage) {
							footerText = getString(R.string.itemNoMoreItems);
						}

						for (int i = 0; i < product.length(); i++) {

							JSONObject e = product.getJSONObject(i);
							bargainids.add(e.getString("ID"));
							productname.add(e.getString("Product"));
							productstore.add(e.getString("Store"));
							productimage.add(e.getString("Image"));
							productcategoryids.add(e
									.getString("ProductcategoryID"));
							productcategory.add(e.getString("CategoryName"));
							productprice.add(!e.isNull("Price") ? e.getString("Price") + " " + e.getString("Currency") : "-1");
							oldPrices
									.add(getString(R.string.tvLastPrice)
											+ ": " + e.getString("OldPrice")
											+ " " + e.getString("Currency"));
							productRating.add(!e.isNull("Rating") ? e
									.getString("Rating") : "-1");
						}

						// returnRes copies the new rows into the adapter, then UpdateFooterText
						// shows the footer and clears loadingMore, in that order on the UI thread.
						getActivity().runOnUiThread(returnRes);
						getActivity().runOnUiThread(UpdateFooterText);
					}

					else {
						footerText = getString(R.string.itemNoMoreItems);
					}
				}

				else {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							// The next end of the grid asks for the failed page again.
							page--;
							loadingMore = false;
							Toast.makeText(
									getActivity().getBaseContext(),
									getString(R.string.msgWeAreDoingSomeServerMaintenance),
									Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (Exception e2) {
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							// The next end of the grid asks for the failed page again.
							page--;
							loadingMore = false;
							Toast.makeText(getActivity().getBaseContext(),
									getString(R.string.msgWeAreDoingSomeServerMaintenance),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	};

	/**
	 * Runs once on a worker thread started from onCreate, fetching the category list that fills
	 * the action bar drop-down.
	 */
	private Runnable loadStoreCategories = new Runnable() {
		@Override
		public void run() {

			Log.e("log_tag", "Dealtic -> StoresFragment: loadStoreCategories");
			try {

				languageid = Utils.CurrentLanguageCode(getActivity());
				// Unlike the item loaders, the parameters go in the second argument here instead
				// of being appended to the URL.
				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL
						+ "Handler.ashx", categoryParameters + "&lang="
						+ languageid, getActivity());
				if (json != null) {

					JSONArray productCategories = json.getJSONArray("category");
					// looping through All

					productCategoryIds = new ArrayList<String>();
					productCategoryNames = new ArrayList<String>();
					productCategoryImages = new ArrayList<String>();
					for (int i = 0; i < productCategories.length(); i++) {
						JSONObject e = productCategories.getJSONObject(i);
						productCategoryIds.add(e.getString("ID"));
						productCategoryNames.add(e.getString("Name"));
						productCategoryImages.add(e.getString("Image"));
					}

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// The fragment may have been detached while the request ran, and
							// getActivity would then be null.
							if (!isAdded()) return;

							spinnerAdapter = new SpinnerLazyAdapter(
									getActivity(), productCategoryImages,
									productCategoryNames, null);

							SpinnerAdapter mSpinnerAdapter = spinnerAdapter;
							ActionBar.OnNavigationListener navListener = new ActionBar.OnNavigationListener() {

								@Override
								public boolean onNavigationItemSelected(
										int itemPosition, long itemId) {

									if (!initializing) {

										// Position 0 means all categories; any other position
										// reads the id at the same index, so position 3 sends
										// productCategoryIds.get(3).
										if (itemPosition == 0) {
											selectedCategory = "";
										} else {
											selectedCategory = productCategoryIds
													.get(itemPosition);
										}

										// Show Progress
										pb.setVisibility(View.VISIBLE);
										BringData();

									} else {
										initializing = false;
									}

									return true;
								}
							};

							((ActionBarActivity) getActivity())
									.getSupportActionBar()
									.setListNavigationCallbacks(mSpinnerAdapter,
											navListener);
						}
					});
				} else {

					// Error in server
					Toast.makeText(getActivity().getBaseContext(),
							getString(R.string.msgWeAreDoingSomeServerMaintenance),
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data " + "");
			}
		}
	};

	/**
	 * Reports a view of the offer in currentBargainid, which GetItemDetails sets just before
	 * starting this thread; the response is ignored.
	 */
	private Runnable UpdateNumberOfHits = new Runnable() {
		@Override
		public void run() {

			String param = "srv=updateNoOfHits&bargainid=" + currentBargainid
					+ "&userid=" + userid + "&os=1";
			Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", param,
					getActivity());

		}
	};

	/**
	 * Adds only the rows from the latest page to the adapter: on page 2 with 25 per page,
	 * startIndex is 25, so rows 25 to 49 of a 50-row list are added.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {

			if (productname != null && productname.size() > 0) {
				int startIndex = (page - 1) * itemsPerPage;
				int size = productname.size();
				for (int i = startIndex; i < size; i++) {

					adapter.addItem(productimage.get(i), productname.get(i),
							productprice.get(i), productstore.get(i),
							productRating.get(i));
				}
			}

			// Runs even when no rows were added, then clears loadingMore so the next end of the
			// grid can load again.
			adapter.notifyDataSetChanged();
			loadingMore = false;

		}
	};

	private Runnable UpdateFooterText = new Runnable() {

		@Override
		public void run() {

			// The text view is found under rootView on each run, and is skipped once the fragment
			// is detached.
			if (isAdded())
				((TextView) rootView.findViewById(R.id.footerText)).setText(footerText);
			loadingMore = false;
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the sorting variant builds entries: five sort choices and a cancel whose ids match
		// the cases in onContextItemSelected.
		if (contextMenu != PRODUCT_CONTEXT_MENU) {
			if (contextMenu == SORTING_CONTEXT_MENU) {

				menu.setHeaderTitle(getString(R.string.mnuSortBy));
				// Most popular
				menu.add(0, SORT_BY_MOST_POPULAR, 0,
						getString(R.string.mnuMostPopular));
				// High rating.
				menu.add(0, SORT_BY_HIGH_RATING, 0,
						getString(R.string.mnuHighRating));
				// New
				menu.add(0, SORT_BY_ITEM_NAME_NEW, 0,
						getString(R.string.mnuNew));
				// Price Low to High
				menu.add(0, SORT_BY_ITEM_NAME_PRICE_L_H, 0,
						getString(R.string.mnuPriceAsc));
				// Price High to Low
				menu.add(0, SORT_BY_ITEM_NAME_PRICE_H_L, 0,
						getString(R.string.mnuPriceDesc));

				menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// info.id is used below as the index into the parallel lists.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Cancel just closes the menu and is handled even when offline.
		if (item.getItemId() == CANCEL) {
			handled = true;
		} else {
			// Every other action needs the network; offline it shows a dialog and reports the item
			// as not handled.
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "",
						getString(R.string.msgConnectionError));
				handled = false;
			} else {
				switch (item.getItemId()) {

				case ITEM_DETAILS:
					GetItemDetails((int) info.id);
					handled = true;
					break;
				case ADD_TO_MY_WISH_LIST:
					AddToWatchList((int) info.id);
					handled = true;
					break;

				case ADD_TO_SHOPPING_LIST:
					AddToShoppingList((int) info.id);
					handled = true;
					break;

				// Each sort choice stores its id, which BringData sends as so, then reloads page
				// 1.
				case SORT_BY_MOST_POPULAR:
					sortBy = SORT_BY_MOST_POPULAR;
					BringData();
					handled = true;
					break;

				case SORT_BY_HIGH_RATING:
					sortBy = SORT_BY_HIGH_RATING;
					BringData();
					handled = true;
					break;

				case SORT_BY_ITEM_NAME_NEW:
					sortBy = SORT_BY_ITEM_NAME_NEW;
					BringData();
					handled = true;
					break;

				case SORT_BY_ITEM_NAME_PRICE_L_H:
					sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
					BringData();
					handled = true;
					break;

				case SORT_BY_ITEM_NAME_PRICE_H_L:
					sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
					BringData();
					handled = true;
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		}

		return handled;
	}

	/**
	 * Adds the row to the local database list; the new row key is the current row count plus one,
	 * so with 4 stored rows the key is 5.
	 */
	private void AddToShoppingList(int id) {

		try {
			// Add to my shopping list
			DBAdapter db = new DBAdapter(getActivity());
			db.open();

			Cursor d = db.getTitle("id");
			int rowidkey = d.getCount() + 1;
			db.insertTitle(rowidkey, productname.get(id),
					productcategory.get(id), productstore.get(id), false);

			db.close();
			Toast.makeText(
					getActivity().getBaseContext(),
					getString(R.string.msgProductHasBeenAddedSuccessfullyToYourShoppingList),
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the row's productcategoryids entry as productid; the request runs on the calling
	 * thread, and the local queryurl shadows the field, which stays unchanged.
	 */
	private void AddToWatchList(int id) {

		try {

			// Add to my wishlist
			String queryurl = Utils.SERVICE_URL
					+ "Handler.ashx?srv=addWatchList" + "&productid="
					+ productcategoryids.get(id) + "&userid=" + userid;

			JSONfunctions.getJSONfromURL(queryurl);
			Toast.makeText(
					getActivity().getBaseContext(),
					getString(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList),
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.msgError), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Positions beyond the loaded rows are ignored; otherwise the hit counter starts on its own
	 * thread and the details screen opens with this row's id, name and store.
	 */
	private void GetItemDetails(int id) {
		try {

			if (id < bargainids.size()) {

				String bargainId = "";
				String itemName = "";
				String storeName = "";

				bargainId = bargainids.get(id);
				itemName = productname.get(id);
				storeName = productstore.get(id);

				currentBargainid = bargainId;
				Thread thread = new Thread(UpdateNumberOfHits);
				thread.start();

				Intent myIntent;
				myIntent = new Intent(getActivity().getBaseContext(),
						ItemDetails.class);

				myIntent.putExtra("bargainid", bargainId);
				myIntent.putExtra("itemName", itemName);
				myIntent.putExtra("storeName", storeName);
				myIntent.putExtra("languageid", "1");
				startActivityForResult(myIntent, 0);

			}
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}

	}

	private SpeedScrollListener listener;

	/**
	 * Builds the sort dialog: each option shows the loader, stores its sort id and reloads page 1;
	 * the mnuItemNameAsc entry selects most-popular and mnuItemNameDesc selects high-rating.
	 */
	private void OpenSortingOptions() {

		final Dialog dialog = new Dialog(getActivity());

		// set layout
		if (languageid == 0) {

			dialog.setContentView(R.layout.sort_menu_ar); // Open Sort menu
		} else {
			dialog.setContentView(R.layout.sort_menu);
		}

		// set title
		dialog.setTitle(R.string.mnuSort);

		// Ascending.
		LinearLayout mnuItemNameAsc = (LinearLayout) dialog
				.findViewById(R.id.mnuItemNameAsc);
		mnuItemNameAsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Progress
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_MOST_POPULAR;
				BringData();
				dialog.dismiss();
			}
		});

		// Descending.
		LinearLayout mnuItemNameDesc = (LinearLayout) dialog
				.findViewById(R.id.mnuItemNameDesc);
		mnuItemNameDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Progress
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_HIGH_RATING;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout mnuNew = (LinearLayout) dialog.findViewById(R.id.mnuNew);
		mnuNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Progress
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_ITEM_NAME_NEW;
				BringData();
				dialog.dismiss();
			}
		});

		// Low to High.
		LinearLayout mnuPriceAsc = (LinearLayout) dialog
				.findViewById(R.id.mnuPriceAsc);
		mnuPriceAsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Progress
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
				BringData();
				dialog.dismiss();
			}
		});

		// High to Low.
		LinearLayout mnuPriceDesc = (LinearLayout) dialog
				.findViewById(R.id.mnuPriceDesc);
		mnuPriceDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show Progress
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
				BringData();
				dialog.dismiss();
			}
		});

		// Cancel
		LinearLayout mnuCancel = (LinearLayout) dialog
				.findViewById(R.id.mnuCancel);
		mnuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Show
		dialog.show();

	}

	private View.OnClickListener sortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			contextMenu = SORTING_CONTEXT_MENU;
		}
	};

	/**
	 * Detaches view drawables after the fragment is destroyed; System.gc only asks for a
	 * collection.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		unbindDrawables(rootView.findViewById(R.id.root));
		System.gc();

	}

	/**
	 * Walks the view tree depth first, dropping each background's callback so drawables stop
	 * referring to views, then empties each group except adapter views, whose removeAllViews
	 * throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AdapterView<?>)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
