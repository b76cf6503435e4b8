/*
 * Shows a paged grid of offers fetched as JSON from a web service, filtered by the store,
 * category, bargain and search text from the launching intent or the action-bar search view.
 * BringData builds the shared query string in parameters and starts loadFirstTime on a worker
 * thread. That thread replaces the parallel product lists with page 1 and installs a new
 * LazyAdapter on the UI thread. When the last cell becomes visible, the scroll listener starts
 * loadMoreListItems, which appends the next page to the same lists and hands them to returnRes.
 * The loadingMore flag, shared by the worker threads and the UI thread, stops the scroll listener
 * from starting another load while one is pending. Sort choices and search submissions change
 * sortBy or searchKey and call BringData again.
 */
package com.fendevia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class Items extends BaseClass {

	/**
	 * Grid adapter: a new one is built by each first-page load, and returnRes appends to it for
	 * later pages.
	 */
	LazyAdapter adapter;
	/**
	 * The nine lists are parallel: index i of each holds one field of the i-th product in the
	 * grid, and grid positions index straight into them. Both loaders add once to every list per
	 * JSON row, so all nine stay the same length.
	 */
	ArrayList<String> bargainids;
	ArrayList<String> productname;
	ArrayList<String> productimage;
	ArrayList<String> productcategory;
	ArrayList<String> productprice;
	ArrayList<String> oldPrices;
	ArrayList<String> productRating;
	ArrayList<String> productstore;
	/**
	 * Filled from ProductcategoryID and sent as the productid parameter by AddToWatchList.
	 */
	ArrayList<String> productcategoryids;
	String message = "";
	String queryurl = "";
	/**
	 * bargainid, storeid and productcategoryid come from intent extras and feed the query.
	 * currentBargainid is written by GetItemDetails just before it starts the UpdateNumberOfHits
	 * thread, which reads it.
	 */
	String bargainid = "", storeid = "", storename = "", productcategoryid = "",
			productcategoryname = "", userid, lSearchKey = "", currentBargainid = "", parameters;
	/**
	 * page is the last page number requested. A languageid of 0 selects Arabic resources and the
	 * Arabic sort layout; any other value selects English.
	 */
	int page = 1, languageid;
	/**
	 * lSearchKey elsewhere holds the last search text sent, so clearing the search box reloads
	 * only after a search was actually run.
	 */
	String searchKey = "", searchTemp = "";
	boolean loadingMore = false;
	/**
	 * Set when the intent carried a notification extra, so that going back opens the main screen.
	 */
	Boolean calledFromNotification = false;
	/**
	 * A page with fewer rows than itemsPerPage is taken as the last one. returnRes has its own
	 * fixed 10 per page, so the two must agree.
	 */
	int sortBy = SORT_BY_ITEM_NAME_NEW, itemsPerPage = 10;
	View footerView;
	/**
	 * Keys for the saved-state bundle; they only need to differ from one another.
	 */
	private final String CURRENT_PAGE = "1";
	private final String URL_QUERY = "2";
	private final String CONTEXT_MENU = "3";
	private final String FOOTER_TEXT = "4";
	private final String SEARCH_KEY = "5";
	String footerText = "";
	/**
	 * Chooses which context menu onCreateContextMenu builds. Only SORTING_CONTEXT_MENU adds items.
	 * Long presses and both loaders reset it to the product menu.
	 */
	int contextMenu = PRODUCT_CONTEXT_MENU;
	
	/**
	 * Menu ids are offsets from Menu.FIRST (1), so they are distinct. The SORT_BY_* ids double as
	 * the so value sent to the server: SORT_BY_ITEM_NAME_NEW is 7, so the default query carries
	 * so=7.
	 */
	static final int ADD_TO_MY_WISH_LIST = Menu.FIRST;
	static final int CANCEL = Menu.FIRST + 1;
	static final int PRODUCT_CONTEXT_MENU = Menu.FIRST + 2;
	static final int SORTING_CONTEXT_MENU = Menu.FIRST + 3;
	static final int SORT_BY_MOST_POPULAR = Menu.FIRST + 4;
	static final int SORT_BY_HIGH_RATING = Menu.FIRST + 5;
	static final int SORT_BY_ITEM_NAME_NEW = Menu.FIRST + 6;
	static final int SORT_BY_ITEM_NAME_PRICE_L_H = Menu.FIRST + 7;
	static final int SORT_BY_ITEM_NAME_PRICE_H_L = Menu.FIRST + 8;
	static final int SORT_BY = Menu.FIRST + 9;
	static final int ITEM_DETAILS = Menu.FIRST + 10;
	static final int ADD_TO_SHOPPING_LIST = Menu.FIRST + 11; 
	static final int REFRESH_LIST = Menu.FIRST + 12;
	public static GridView itemsListView;
	LinearLayout pb;
	SearchView mSearchView;
	/**
	 * The action item whose view becomes a progress bar during a load. Both outcomes of
	 * loadFirstTime restore it when it is set.
	 */
	public static MenuItem refreshMenuItem;
	Tracker mTracker;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		menu.add(getString(R.string.action_websearch))
				.setIcon(R.drawable.action_search)
				.setActionView(mSearchView)

				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(0, R.id.menu_load, 2,
				getString(R.string.mnuRefresh))
				.setIcon(R.drawable.ic_action_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.menu_sort, 2,
				getString(R.string.mnuSort))
				.setIcon(R.drawable.sort_menu)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.menu_sort:
			refreshMenuItem = item;
			item.expandActionView();
			OpenSortingOptions();
			handled = true;
			break;
		case R.id.menu_load:
			refreshMenuItem = item;
			refreshMenuItem.setActionView(R.layout.progressbar);
			item.expandActionView();
			BringData();
			handled = true;
			break;
		case android.R.id.home:
			// app icon in action bar clicked; go back
			onBackPressed();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Obtain the shared Tracker instance.
		Application application = (Application) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Page: Store offers");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		setContentView(R.layout.items);
		// Using the action bar's themed context makes the search view match the action bar
		// styling.
		mSearchView = new SearchView(getActionBar().getThemedContext());
		mSearchView.setOnQueryTextListener(queryTextListener);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// "-1" stands for no saved user and is sent as the user parameter of every request.
		userid = prefs.getString("userid", "-1");

		languageid = Utils.CurrentLanguageCode(this);
		// set UI language
		Locale locale = null;
		
		// Changing the base resources' configuration here makes the later getString calls resolve
		// in the chosen language.
		if (languageid == 0)
		locale = new Locale("ar");
		else // English by default
		locale = new Locale("en");	
	
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		

		// get intent from call
		Bundle extras = getIntent().getExtras();
		// A missing productcategoryid becomes an empty string. A missing bargainid stays null,
		// which makes BringData leave out the b parameter.
		if (extras != null) {
			storeid = extras.getString("storeid");
			storename = extras.getString("storename");
			bargainid = extras.getString("bargainid");
			productcategoryid = extras.getString("productcategoryid", "");

			// The store header is filled only when a bargain or a store was given.
			if (bargainid != null || storeid != null) {
				TextView store = (TextView) findViewById(R.id.tvstoreHeader);
				store.setText(storename);
			}

			// Any value of the notification extra counts; only its presence matters.
			String not = extras.getString("notification");
			if (not != null)
				calledFromNotification = true;
		}
		 ActionBar actionBar = getActionBar();

	        // Standard navigation mode
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		itemsListView = (GridView) findViewById(R.id.items_list);
		itemsListView.setTextFilterEnabled(true);

		itemsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GetItemDetails(position);

			}
		});

		itemsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens, now in its product form.
				contextMenu = PRODUCT_CONTEXT_MENU;
				return false;
			}
		});

		registerForContextMenu(itemsListView);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.listfooter, null, false);

		itemsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10, 10 visible, 20 in total gives lastInScreen 20, which
				// equals the total, so the next page is fetched. Without a network only the footer
				// text changes and loadingMore stays false, so a later scroll tries again.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((totalItemCount > 0) && (lastInScreen == totalItemCount)
						&& loadingMore == false) {
					TextView txtViw = (TextView) findViewById(R.id.footerText);
					if (!Utils.isNetworkAvailable(getApplicationContext())) {
						footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
						txtViw.setText(footerText);

					} else {
						footerText = getString(R.string.itemLoadingItems);
						// This is set before the thread starts, so scroll callbacks that arrive
						// while the page is downloading fall through the check above.
						// UpdateFooterText, or a failed request, clears it again.
						loadingMore = true;
						Thread thread = new Thread(loadMoreListItems);
						thread.start();
					}
				}
			}
		});

		// Return data if screen orientation changes.
		if (savedInstanceState != null) {
			queryurl = savedInstanceState.getString(URL_QUERY);
			page = savedInstanceState.getInt(CURRENT_PAGE);
			contextMenu = savedInstanceState.getInt(CONTEXT_MENU);
			footerText = savedInstanceState.getString(FOOTER_TEXT);
			searchKey = savedInstanceState.getString(SEARCH_KEY);
			TextView txtViw = (TextView) findViewById(R.id.footerText);
			txtViw.setText(footerText);

		}

		pb = (LinearLayout) findViewById(R.id.pbLoadingCon);
		// If the lists survived the configuration change, they are shown again without a network
		// request. The index order of the casts must match
		// onObjectsRetainNonConfigurationInstance.
		Object[] objs = (Object[]) getLastNonConfigurationInstance();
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
			adapter = new LazyAdapter(this, productimage, productname,
					productprice, productstore, productRating);
			itemsListView.setAdapter(adapter);
			pb.setVisibility(View.GONE);
		} else {
			// Load first time 
			BringData();
           
		}
		 getActionBar().setHomeButtonEnabled(true);
		 getActionBar().setIcon(R.drawable.ic_menu_back);
	}
	
	

	@Override
	public void onResume() {
	        super.onResume();
	        mTracker.setScreenName("Page: Store offers");
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_PAGE, page);
		outState.putString(URL_QUERY, queryurl);
		outState.putInt(CONTEXT_MENU, contextMenu);
		outState.putString(FOOTER_TEXT, footerText);
		outState.putString(SEARCH_KEY, searchKey);
		super.onSaveInstanceState(outState);
	}



	/**
	 * Returns the nine parallel lists by reference in a fixed order, index 0 to 8, which the casts
	 * in onCreate depend on.
	 */
	public Object[] onObjectsRetainNonConfigurationInstance() {

		Object[] stuffToRetain = new Object[9];
		stuffToRetain[0] = bargainids;
		stuffToRetain[1] = productimage;
		stuffToRetain[2] = productname;
		stuffToRetain[3] = productprice;
		stuffToRetain[4] = oldPrices;
		stuffToRetain[5] = productRating;
		stuffToRetain[6] = productstore;
		stuffToRetain[7] = productcategory;
		stuffToRetain[8] = productcategoryids;

		return stuffToRetain;
	}
	
	/**
	 * Hides the keyboard, then rebuilds parameters and starts loadFirstTime. parameters is rebuilt
	 * only here, so loadMoreListItems keeps paging the latest query. Example: lang 1, search " tv
	 * ", sort 7, store "5", user "-1", no bargain gives
	 * srv=items&lang=1&sk=tv&so=7&productCategory=&store=5&orderby=&os=1&user=-1; the loaders then
	 * add &page=N.
	 */
	private void BringData() {

		InputMethodManager imm = (InputMethodManager) getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

		if (!Utils.isNetworkAvailable(this)) {
			Utils.showDialog(this, "",
					getString(R.string.msgConnectionError));

		} else {
			parameters = "srv=items" + "&lang=" + languageid + "&sk="
					+ URLEncoder.encode(searchKey.trim()) + "&so=" + Integer.toString(sortBy)
					+ "&productCategory=" + productcategoryid + "&store="
					+ storeid + "&orderby=" + "&os=1" + "&user="+ userid
					+ (bargainid != null ? ("&b=" + bargainid) :  "");

			// load the first page
			Thread thread = new Thread(loadFirstTime);
			thread.start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (contextMenu == SORTING_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuSortBy));
			menu.add(0, SORT_BY_MOST_POPULAR, 0,
					getString(R.string.mnuMostPopular));
			menu.add(0, SORT_BY_HIGH_RATING, 0,
					getString(R.string.mnuHighRating));
			menu.add(0, SORT_BY_ITEM_NAME_NEW, 0, getString(R.string.mnuNew));
			menu.add(0, SORT_BY_ITEM_NAME_PRICE_L_H, 0,
					getString(R.string.mnuPriceAsc));
			menu.add(0, SORT_BY_ITEM_NAME_PRICE_H_L, 0,
					getString(R.string.mnuPriceDesc));
			menu.add(0, CANCEL, 0,getString(R.string.mnuCancel));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case CANCEL:
			handled = true;
			break;
		default:
			handled = true;
			if (!Utils.isNetworkAvailable(this)) {
				handled = false;
				Utils.showDialog(this, "",
						getString(R.string.msgConnectionError));

			} else {
				switch (item.getItemId()) {
				case ADD_TO_SHOPPING_LIST:
					AddToShoppingList((int) info.id);
					break;

				case ADD_TO_MY_WISH_LIST:
					AddToWatchList((int) info.id);
					break;
				case ITEM_DETAILS:
					GetItemDetails((int) info.id);
					break;
				case SORT_BY_MOST_POPULAR:
					sortBy = SORT_BY_MOST_POPULAR;
					BringData();
					break;
				case SORT_BY_HIGH_RATING:
					sortBy = SORT_BY_HIGH_RATING;
					BringData();
					break;
				case SORT_BY_ITEM_NAME_NEW:
					sortBy = SORT_BY_ITEM_NAME_NEW;
					BringData();
					break;
				case SORT_BY_ITEM_NAME_PRICE_L_H:
					sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
					BringData();
					break;
				case SORT_BY_ITEM_NAME_PRICE_H_L:
					sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
					BringData();
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
				}
			}

			break;
		}
		return handled;
	}

	/**
	 * Writes the product into the local database with key equal to the current row count plus 1;
	 * for example, 3 rows gives key 4. Any exception, such as an out-of-range index, shows the
	 * error toast instead.
	 */
	private void AddToShoppingList(int id) {
		try {
			DBAdapter db = new DBAdapter(this);
			db.open();

			Cursor d = db.getTitle("id");

			int rowidkey = d.getCount() + 1;
			db.insertTitle(rowidkey, productname.get(id),
					productcategory.get(id), productstore.get(id), false);
			db.close();
			Toast.makeText(getBaseContext(), getString(R.string.msgProductHasBeenAddedSuccessfullyToYourShoppingList),
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.msgError),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The local queryurl hides the field of the same name. The service reply is ignored, so the
	 * success toast appears whenever the request throws nothing.
	 */
	private void AddToWatchList(int id) {
		try {
			String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=addWatchList"
					+ "&productid=" + productcategoryids.get(id) + "&userid="
					+ userid;

			JSONfunctions.getJSONfromURL(queryurl);
			Toast.makeText(getBaseContext(), getString(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList),
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.msgError),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A position outside bargainids is ignored silently. Otherwise the hit count is updated on its
	 * own thread, and ItemDetails is opened with the row's bargain, name and store and a fixed
	 * languageid of "1".
	 */
	private void GetItemDetails(int id) {
		try {
			if (id < bargainids.size()) {
				String bargainId = bargainids.get(id);
				String itemName = productname.get(id);
				String storeName = productstore.get(id);
				currentBargainid = bargainId;
				// increase the product's hit count
				Thread thread = new Thread(UpdateNumberOfHits);
				thread.start();

				Intent myIntent = new Intent(getBaseContext(),
						ItemDetails.class);
				myIntent.putExtra("bargainid", bargainId);
				myIntent.putExtra("itemName", itemName);
				myIntent.putExtra("storeName", storeName);
				myIntent.putExtra("languageid", "1");
				startActivityForResult(myIntent, 0);

			}

		} catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.msgError),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker thread and fetches page 1 of the current parameters. New lists are built
	 * rather than cleared, so a failed request leaves the rows already shown unchanged.
	 */
	private Runnable loadFirstTime = new Runnable() {
		public void run() {
			contextMenu = PRODUCT_CONTEXT_MENU;
			// This blocks the scroll listener from fetching page 2 while page 1 is still loading.
			// It is cleared by UpdateFooterText after the new adapter is set, or when the load fails.
			loadingMore = true;
			try {
				final String _url = Utils.SERVICE_URL + "Handler.ashx?" + parameters
				+ "&page=1";
				JSONObject json = Utils.getJSONfromURL(_url, "", Items.this);
				if (json != null) {
					JSONArray product = json.getJSONArray("product");
					// The paging restarts at 1 once page 1 has arrived, so the next
					// loadMoreListItems increments to page 2 of the new query. A failed request
					// keeps the page of the rows still shown.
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
					int result = product.length();

					// Example: 7 rows, fewer than 10, gives the no-more-items text; 10 rows keeps
					// the loading text so that scrolling fetches page 2.
					if (result > 0 && result >= itemsPerPage)
						footerText = getString(R.string.itemLoadingItems);
					else
						footerText = getString(R.string.itemNoMoreItems);
					// looping through All items

					for (int i = 0; i < product.length(); i++) {
						JSONObject c = product.getJSONObject(i);
						// Storing each json item in variable
						bargainids.add(c.getString("ID"));
						productname.add(c.getString("Product"));
						productimage.add(c.getString("Image"));
						productstore.add(c.getString("Store"));
						productcategoryids
								.add(c.getString("ProductcategoryID"));
						productcategory.add(c.getString("CategoryName"));
						// A null price or rating is stored as "-1"; prices otherwise carry their
						// currency, for example "12 USD".
						productprice
								.add(c.isNull("Price") ? "-1" : (c
										.getString("Price")
										+ " "
										+ c.getString("Currency")));
						oldPrices.add(getString(R.string.tvLastPrice)+": " + c.getString("OldPrice") + " "
								+ c.getString("Currency"));
						productRating
								.add(c.isNull("Rating") ? "-1" : c
										.getString("Rating"));
					}
					// The adapter and views are touched only on the UI thread. runOnUiThread
					// queues these runnables in order, so UpdateFooterText clears loadingMore
					// after the new adapter is set.
					runOnUiThread(new Runnable() {
						public void run() {
							adapter = new LazyAdapter(Items.this, productimage,
									productname, productprice, productstore,
									productRating);

							itemsListView.setAdapter(adapter);
							pb.setVisibility(View.GONE);
							if (refreshMenuItem != null)
							{
								refreshMenuItem.setActionView(null);
								refreshMenuItem.expandActionView();
							}
							
						}

					});
					runOnUiThread(UpdateFooterText);

				} else {
					// A null reply undoes the loading state: it hides the spinner, clears
					// loadingMore, restores the refresh item and shows a toast.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null) {
								refreshMenuItem.setActionView(null);
								refreshMenuItem.expandActionView();
							}
							Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
									Toast.LENGTH_LONG).show();
						}

					});
					

				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						loadingMore = false;
						if (refreshMenuItem != null) {
							refreshMenuItem.setActionView(null);
							refreshMenuItem.expandActionView();
						}
						Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
								Toast.LENGTH_LONG).show();
					}

				});
				

			}
		}
	};

	/**
	 * Increments page before the request, so after page 1 it asks for page 2. New rows are
	 * appended to the existing lists. A short page sets the no-more-items text, and an empty page
	 * only sets footerText.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			contextMenu = PRODUCT_CONTEXT_MENU;
			try {
				page++;
				final String _url = Utils.SERVICE_URL + "Handler.ashx?" + parameters
				+ "&page=" + page;
				JSONObject json = Utils.getJSONfromURL(_url, "", Items.this);
				if (json != null) {
					JSONArray product = json.getJSONArray("product");

					if (product.length() != 0) {
						if (product.length() < itemsPerPage)
							footerText = getString(R.string.itemNoMoreItems);

						// looping through All items

						for (int i = 0; i < product.length(); i++) {
							JSONObject c = product.getJSONObject(i);
							// Storing each json item in variable
							bargainids.add(c.getString("ID"));

							productname.add(c.getString("Product"));
							productstore.add(c.getString("Store"));
							productimage.add(c.getString("Image"));
							productcategoryids.add(c
									.getString("ProductcategoryID"));
							productcategory.add(c.getString("CategoryName"));
							productprice
									.add(c.isNull("Price") ? "-1" : (c
											.getString("Price")
											+ " " + c.getString("Currency")));
							oldPrices.add(getString(R.string.tvLastPrice)+": " + c.getString("OldPrice") + " "
									+ c.getString("Currency"));
							productRating.add(c.isNull("Rating") ? "-1" : c
									.getString("Rating"));
						}
						// returnRes adds the new rows to the adapter; UpdateFooterText then shows
						// the footer and clears loadingMore, in that queued order.
						runOnUiThread(returnRes);
						runOnUiThread(UpdateFooterText);
					} else {
						footerText = getString(R.string.itemNoMoreItems);
					}
				} else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							// The next end of the grid asks for the failed page again.
							page--;
							loadingMore = false;
							Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
									Toast.LENGTH_LONG).show();
						}

					});

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pb.setVisibility(View.GONE);
						// The next end of the grid asks for the failed page again.
						page--;
						loadingMore = false;
						Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
								Toast.LENGTH_LONG).show();
					}

				});
				

			}
		}
	};

	// Appends the items of the last loaded page to the adapter
	private Runnable returnRes = new Runnable() {

		// Appending starts at (page - 1) * 10, which assumes every earlier page had exactly 10
		// rows. Example: page 3 with 25 rows adds rows 20 to 24.
		public void run() {
			if (productname != null) {
				if (productname.size() > 0) {
					int index = ((page - 1) * 10);

					int size = productname.size();

					for (int i = index; i < size; ++i)

						adapter.addItem(productimage.get(i),
								productname.get(i), productprice.get(i),
								productstore.get(i), productRating.get(i));

				}
			}

			// Notifying the adapter redraws the grid; clearing loadingMore lets the scroll
			// listener request the following page.
			adapter.notifyDataSetChanged();

			loadingMore = false;
		}
	};

	private Runnable UpdateFooterText = new Runnable() {

		// The normal end of both loads: it shows the footer text computed by the loader and allows
		// the next page load.
		public void run() {

			TextView txtViw = (TextView) findViewById(R.id.footerText);
			txtViw.setText(footerText);
			loadingMore = false;

		}
	};

	private Runnable UpdateNumberOfHits = new Runnable() {

		public void run() {
			// The parameters go as a separate argument instead of being appended to the URL, as
			// the page loads do. The reply is ignored.
			String _params = "srv=updateNoOfHits" + "&bargainid="
					+ currentBargainid + "&userid=" + userid + "&os=1";
			Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", _params,
					Items.this);

		}
	};

	private OnClickListener sortListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Makes the next context menu show the sort options.
			contextMenu = Items.SORTING_CONTEXT_MENU;
		}
	};

	/**
	 * Shows a sort dialog whose layout follows languageid; both layouts must contain all six row
	 * ids looked up below. Each sort row shows the spinner, stores its order in sortBy, reloads
	 * page 1 and closes the dialog.
	 */
	private void OpenSortingOptions() {
		final Dialog dialog = new Dialog(this);

		// setting custom layout to dialog
		if (languageid == 0)
			dialog.setContentView(R.layout.sort_menu_ar);
		else
			dialog.setContentView(R.layout.sort_menu);
		// set title
		dialog.setTitle(R.string.mnuSort);
		
		LinearLayout mnuItemNameAsc = (LinearLayout) dialog
				.findViewById(R.id.mnuItemNameAsc);

		// This row selects the most-popular order.
		mnuItemNameAsc.setOnClickListener(new OnClickListener() {
			@Override

			public void onClick(View v) {

				pb.setVisibility(View.VISIBLE);
				
				sortBy = SORT_BY_MOST_POPULAR;
				BringData();
				
				dialog.dismiss();
			}
		});

		LinearLayout mnuItemNameDesc = (LinearLayout) dialog
				.findViewById(R.id.mnuItemNameDesc);
		// This row selects the high-rating order.
		mnuItemNameDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_HIGH_RATING;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout mnuNew = (LinearLayout) dialog.findViewById(R.id.mnuNew);
		mnuNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_ITEM_NAME_NEW;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout mnuPriceAsc = (LinearLayout) dialog
				.findViewById(R.id.mnuPriceAsc);
		mnuPriceAsc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout mnuPriceDesc = (LinearLayout) dialog
				.findViewById(R.id.mnuPriceDesc);
		mnuPriceDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout mnuCancel = (LinearLayout) dialog
				.findViewById(R.id.mnuCancel);
		mnuCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close dialog
				dialog.dismiss();
			}
		});

		// now that the dialog is set up, it's time to show it
		dialog.show();
	} 

	@Override
	public void onBackPressed() {
		// After the normal back handling, a screen opened from a notification starts MainActivity
		// so the user lands on the main screen.
		super.onBackPressed();

		if (calledFromNotification) {
			 Intent mainIntent = new Intent(Items.this, MainActivity.class);
			 startActivity(mainIntent);
		}

	}	
	
	/**
	 * Typing alone never searches. A reload happens only on submit, or when the box is cleared
	 * after a search. Example: submitting "tv" sets lSearchKey to "tv"; clearing the box reloads
	 * with sk empty and empties lSearchKey, so clearing it again does nothing.
	 */
	final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {

			try {
				if (newText.isEmpty()) {
					if (!lSearchKey.isEmpty()) {
						searchKey = newText;
						lSearchKey = searchKey;
						pb.setVisibility(View.VISIBLE);
						BringData();
					}
				}
			} catch (Exception ex) {
				Log.e("log_tag", "Dealtic -> Master: " + ex.getMessage());
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returns true only when a search was started; false leaves the submit to the search
			// view's own handling.
			boolean b = false;
			if (!Utils.isNetworkAvailable(getApplicationContext())) {
				Utils.showDialog(Items.this, "",
						getString(R.string.msgConnectionError));

			} else {
				searchKey = query;
				lSearchKey = searchKey;
				pb.setVisibility(View.VISIBLE);
				BringData();
				b = true;
			}
			return b;
		}
	};

}
