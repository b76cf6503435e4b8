/*
 * Lists stores in a grid, loading them page by page from the Handler.ashx service with search,
 * category and sort filters. onCreate starts loadStoreCategories on a worker thread, and its
 * result fills the action-bar drop-down. A category pick, a search submit, a cleared search and
 * the refresh item all call BringData, which builds the shared query in parameters and runs
 * loadFirstTime to rebuild the parallel store lists and a new MainAdapter. Scrolling to the last
 * row runs loadMoreListItems with the next page, and returnRes appends the new rows to the
 * adapter. Worker threads post all view changes through runOnUiThread, and the loadingMore flag
 * stops a second page load while one is running.
 */
package com.fendevia;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.support.v7.widget.SearchView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.Animations.SpeedScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store extends BaseFragment {

	/**
	 * Static so openSortingMenu and sortListener can open the context menu on it; each
	 * onCreateView replaces it with the new view's grid.
	 */
	public static GridView SFListView;
	ListView list;
	private SpeedScrollListener listener;
	int languageid;
	SearchView mSearchView;
	/**
	 * Parallel lists: index i of storeid, storenames, storescategory, storesimage and
	 * noOfActiveOffers describes the same store, and a grid position is used directly as that
	 * index. productCategory lists are indexed by drop-down position.
	 */
	ArrayList<String> storenames, noOfActiveOffers, storeid, productCategoryIds, productCategoryNames, productCategoryImages;
	ArrayList<String> storescategory;
	ArrayList<String> storesimage;
	SpinnerLazyAdapter spinnerAdapter;
	String queryURL = "";
	/**
	 * searchKey is sent as the sk parameter; lSearchKey holds the last submitted key so that
	 * clearing the box reloads only after a search was made.
	 */
	String searchKey = "", lSearchKey = "";
	/**
	 * Empty means no category filter; otherwise it is a category ID sent as sc.
	 */
	String selectedCategory = "";
	/**
	 * Built by BringData without a page number, so loadMoreListItems can reuse the same filters
	 * and only append a different page.
	 */
	String parameters;
	static ProgressDialog pd;
	Tracker mTracker;
	LinearLayout pb;
	public static LinearLayout Retry;
	public static RelativeLayout NoInternetConnection;
	public static MenuItem refreshMenuItem;
	final static int LOCATION_ID = 2;
	final static int BARGAINS_ID = 1;
	final static int CANCEL = 3;
	final static int STORE_CONTEXT_MENU = 4;
	final static int SORTING_CONTEXT_MENU = 5;
	final static int SORT_BY_STORE_NAME_A_Z = 6;
	final static int SORT_BY_STORE_NAME_Z_A = 7;
	final static int SORT_BY = 8;
	public static int contextMenu = STORE_CONTEXT_MENU;
	/**
	 * Static, so the chosen order outlives this fragment instance; it is sent to the server as the
	 * so parameter.
	 */
	static int sortBy = SORT_BY_STORE_NAME_A_Z;
	/**
	 * Set before a page request starts and cleared by UpdateFooterText, returnRes or a failed
	 * first load; onScroll starts no new load while it is true.
	 */
	boolean loadingMore = false;
	static boolean isloaded = false;
	public static Store mStoresFragment = null;
	/**
	 * page is the last page added to the lists. A page with fewer than itemsPerPage stores is
	 * treated as the end of the list.
	 */
	int page = 1, itemsPerPage = 10;
	final private String URL_QUERY = "1", SEARCH_KEY = "2", CURRENT_PAGE = "3";
	View footerView;
	String footerText = "";
	MainAdapter adapter = null;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get tracker.
		final Application application = (Application) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Page: Stores List");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// A store category picked on Master's Categories page (CategoriesFragment) starts the list on it.
		if (getActivity().getIntent().hasExtra("storecategoryid"))
			selectedCategory = getActivity().getIntent().getStringExtra("storecategoryid");

		// Uses the action bar's themed context so the search box matches the action bar's style.
		mSearchView = new SearchView(((ActionBarActivity) getActivity()).getSupportActionBar().getThemedContext());
		mSearchView.setOnQueryTextListener(queryTextListener);

		((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The category request is network work, so it runs off the UI thread.
		Thread thread = new Thread(loadStoreCategories);
		thread.start();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes items added earlier to this menu, so only the items below are shown.
		menu.clear();

		// Dropdown and/or tabs will be populated from the fragment. Hence we
		// can override here.
		menu.add(getString(R.string.action_websearch)).setIcon(R.drawable.action_search)
				.setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(Menu.NONE, R.id.menu_load, 2, getString(R.string.mnuRefresh)).setIcon(R.drawable.ic_action_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.menu_load:
			// Kept in a static field so the loaders can swap the progress bar back to the normal
			// icon with setActionView(null) once loading ends.
			refreshMenuItem = item;
			refreshMenuItem.setActionView(R.layout.progressbar);
			refreshMenuItem.expandActionView();

			BringData();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		this.languageid = Utils.CurrentLanguageCode(getActivity());

		// Arabic layout for language 0
		if (this.languageid == 0) {
			rootView = inflater.inflate(R.layout.stores_ar, container, false);
		} else {
			rootView = inflater.inflate(R.layout.stores, container, false);
		}

		SFListView = (GridView) rootView.findViewById(R.id.storesList);

		// The same listener object is later handed to each MainAdapter that loadFirstTime creates.
		listener = new SpeedScrollListener();
		SFListView.setOnScrollListener(listener);

		pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);
		NoInternetConnection = (RelativeLayout) rootView.findViewById(R.id.toast_layout_root);
		Retry = (LinearLayout) rootView.findViewById(R.id.llRetry);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		Log.e("log_tag", "Dealtic -> StoresFragment: onActivityCreated()");
		super.onActivityCreated(savedState);

		this.setHasOptionsMenu(true);

		// Loading the footer
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(infService);
		footerView = li.inflate(R.layout.storefooter, null, false);

		final GridView lv = SFListView;
		// Lets a long press on a store open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A tap opens the offers of the store at that grid position.
				GetLatestBargains(position);
			}
		});

		// Start lazy loading {during the scroll}
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// what is the bottom item that is visible
				int lastInScreen = firstVisibleItem + visibleItemCount;
				Log.e("log_tag", "Dealtic -> StoresFragment: onScroll(lastInscreen:" + lastInScreen + ", TotalItemcount:" + totalItemCount);

				// is the bottom item visible & not loading more items?
				if ((totalItemCount > 0) && (lastInScreen == totalItemCount) && (!(loadingMore))) {
					// Reached only when the grid is non-empty, its last row is on screen and no
					// load is running. For example, 2 rows visible from row 8 gives 8 + 2 = 10,
					// which equals a total of 10, so the next page is requested.
					TextView txtViw = (TextView) getActivity().findViewById(R.id.storefooterText);

					// When offline, loadingMore stays false, so the next scroll event checks the
					// network again.
					if (!Utils.isNetworkAvailable(getActivity())) {
						// Network is currently unavailable!
						footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
						txtViw.setText(footerText);
					} else {
						footerText = getString(R.string.itemLoadingItems);
						// Set before the thread starts so the many onScroll calls made during a
						// fling cannot start a second load.
						loadingMore = true;
						Thread thread = new Thread(loadMoreListItems);
						thread.start();
					}
				}
			}
		});
	}

	/**
	 * Hides the keyboard first, because a search submit also ends here.
	 */
	public void BringData() {
		// Hide Virtual Keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

		Log.e("log_tag", "Dealtic -> StoresFragment: BringData()");

		if (!Utils.isNetworkAvailable(getActivity())) {
			// When offline, the Retry panel calls BringData again and hides itself if the network
			// is back.
			Retry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NoInternetConnection.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					BringData();
				}
			});

			pb.setVisibility(View.GONE);
			NoInternetConnection.setVisibility(View.VISIBLE);
			if (refreshMenuItem != null) {
				refreshMenuItem.setActionView(null);
				refreshMenuItem.expandActionView();
			}
		} else {
			NoInternetConnection.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			// userid "0" is sent when no user ID is saved.
			String userid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userid", "0");
			// With lang 1, key " pizza ", sortBy 6 and no category, this gives
			// "srv=stores&lang=1&sk=pizza&so=6&os=1&sc=&userid=0". The key is trimmed and
			// URL-encoded so spaces or & cannot split the query.
			parameters = "srv=stores&lang=" + this.languageid + "&sk=" + URLEncoder.encode(this.searchKey.trim()) + "&so=" + Integer.toString(sortBy)
					+ "&os=" + 1 + "&sc=" + selectedCategory + "&userid=" + userid;
			Thread thread = new Thread(loadFirstTime);
			thread.start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The contextMenu field decides which menu a long press or openContextMenu shows: store
		// actions or sort choices.
		if (Store.contextMenu == Store.STORE_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuActions));
			menu.add(0, Store.BARGAINS_ID, 0, getString(R.string.mnuLatestBargains));
			menu.add(0, Store.LOCATION_ID, 0, getString(R.string.mnuLocationOnMap));
			menu.add(0, Store.CANCEL, 0, getString(R.string.mnuCancel));
		} else if (Store.contextMenu == Store.SORTING_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuSortBy));
			menu.add(0, Store.SORT_BY_STORE_NAME_A_Z, 0, getString(R.string.mnuMostPopular));
			menu.add(0, Store.SORT_BY_STORE_NAME_Z_A, 0, getString(R.string.mnuHighRating));
			menu.add(0, Store.CANCEL, 0, getString(R.string.mnuCancel));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Cancel only closes the menu and returns true. Every other item first needs a network
		// connection.
		if (item.getItemId() == Store.CANCEL) {

		} else if (!Utils.isNetworkAvailable(getActivity())) {
			Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
			res = false;
		} else {
			switch (item.getItemId()) {
			case BARGAINS_ID:
				// info holds the long-pressed position and is read only for the two store actions.
				GetLatestBargains(info.position);
				break;
			case LOCATION_ID:
				ViewLocationOnMap(info.position);
				break;
			case CANCEL:

				break;
			case SORT_BY_STORE_NAME_A_Z:
				// Only the stored order changes; the list is sorted by it on the next BringData.
				sortBy = SORT_BY_STORE_NAME_A_Z;

				break;
			case SORT_BY_STORE_NAME_Z_A:
				sortBy = SORT_BY_STORE_NAME_Z_A;

				break;
			default:
				res = super.onContextItemSelected(item);
				break;
			}
		}

		return res;
	}

	public void GetLatestBargains(int position) {
		try {
			// Positions past the loaded stores are ignored. Before the first load the lists are
			// null, and the resulting exception is caught and shown as an error toast.
			if (position < storenames.size()) {
				String storename = storenames.get(position);
				String storeids = storeid.get(position);

				Intent myIntent = new Intent(getActivity().getBaseContext(), Items.class);
				myIntent.putExtra("storeid", storeids);
				myIntent.putExtra("storename", storename);

				startActivityForResult(myIntent, 0);
			}
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	public void ViewLocationOnMap(int position) {
		try {
			Intent myIntent = new Intent(getActivity().getBaseContext(), StoreLocation.class);
			// A position outside the lists throws an exception, which is caught and shown as an
			// error toast.
			myIntent.putExtra("storeid", storeid.get(position));

			startActivityForResult(myIntent, 0);
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	public void openSortingMenu(FragmentActivity activity) {
		// Switches the menu type before opening it on the grid, so onCreateContextMenu builds the
		// sort choices.
		Store.contextMenu = Store.SORTING_CONTEXT_MENU;
		activity.openContextMenu(SFListView);
	}

	private Runnable loadFirstTime = new Runnable() {
		public void run() {
			Log.e("log_tag", "Dealtic -> StoresFragment: loadFirstTime");
			// Keeps onScroll from requesting the next page while the first one loads.
			// UpdateFooterText, or a failed load, clears it afterwards.
			loadingMore = true;
			try {
				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", parameters + "&page=1",
						getActivity());
				try {
					if (json != null) {
						// A response without a "stores" array throws JSONException, which is
						// handled in the inner catch.
						JSONArray stores = json.getJSONArray("stores");
						// Paging restarts at 1 once page 1 has arrived; a failed request keeps the page of
						// the stores still shown.
						page = 1;
						// New lists replace the old ones, so a refresh or filter change never
						// mixes in stores from the previous query.
						storescategory = new ArrayList<String>();
						storesimage = new ArrayList<String>();
						storeid = new ArrayList<String>();
						storenames = new ArrayList<String>();
						noOfActiveOffers = new ArrayList<String>();

						// A full page of itemsPerPage stores means more may follow. For example, 7
						// stores makes the footer read no more items.
						if (stores.length() > 0 && stores.length() >= itemsPerPage) {
							footerText = getString(R.string.itemLoadingItems);
						} else {
							footerText = getString(R.string.itemNoMoreItems);
						}

						for (int i = 0; i < stores.length(); i++) {
							JSONObject storeObj = stores.getJSONObject(i);
							storeid.add(storeObj.getString("ID"));
							storenames.add(storeObj.getString("Name"));
							storescategory.add(storeObj.getString("Category Name"));
							storesimage.add(storeObj.getString("Image"));
							// Filled with empty strings only to keep this list the same length as
							// the others.
							noOfActiveOffers.add("");
						}

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) return; // another drawer section replaced this one while it loaded
								// A new adapter replaces the grid's data; returnRes later appends
								// to this same adapter.
								adapter = new MainAdapter(getActivity(), listener, storesimage, storenames, storescategory, noOfActiveOffers,
										null);

								SFListView.setAdapter(adapter);
								pb.setVisibility(View.GONE);
								if (refreshMenuItem != null) {
									refreshMenuItem.setActionView(null);
									refreshMenuItem.expandActionView();
								}
							}
						});

						// Posted after the adapter runnable, so on the UI thread it runs second
						// and clears loadingMore only after the grid has its adapter.
						getActivity().runOnUiThread(UpdateFooterText);

					} else {
						// A null response means the server gave no usable JSON: the spinner stops
						// and a maintenance message is shown.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) return; // the user left this section while it loaded
								pb.setVisibility(View.GONE);
								loadingMore = false;
								if (refreshMenuItem != null) {
									refreshMenuItem.setActionView(null);
									refreshMenuItem.expandActionView();
								}
								Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null) {
								refreshMenuItem.setActionView(null);
								refreshMenuItem.expandActionView();
							}
							Toast.makeText(getActivity(), getActivity().getString(R.string.msgError), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data ");
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							Toast.makeText(getActivity(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			// pd is static and is closed here whether the load succeeded or failed.
			if (pd != null) {
				pd.dismiss();
			}
		}
	};

	/**
	 * Load more items
	 */

	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			Log.e("log_tag", "Dealtic -> StoresFragment: loadMoreListItems");
			try {

				// Incremented before the request so parameters asks for the next page; the catch
				// blocks below undo it if the page fails.
				page++;

				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", parameters + "&page=" + Integer.toString(page),
						getActivity());
				try {
					// A null response throws here and reaches the outer catch, which also steps
					// page back.
					JSONArray stores = json.getJSONArray("stores");

					if (stores.length() != 0) {
						// A short page is the last one; a full page leaves the footer text as it
						// is.
						if (stores.length() < itemsPerPage) {
							footerText = getString(R.string.itemNoMoreItems);
						}

						for (int i = 0; i < stores.length(); i++) {

							JSONObject storeObj = stores.getJSONObject(i);

							storeid.add(storeObj.getString("ID"));
							storenames.add(storeObj.getString("Name"));
							storescategory.add(storeObj.getString("Category Name"));
							storesimage.add(storeObj.getString("Image"));
							noOfActiveOffers.add("");
						}
						// returnRes adds the rows to the adapter and then UpdateFooterText clears
						// loadingMore, so another page can only be requested after these rows are
						// shown.
						getActivity().runOnUiThread(returnRes);
						getActivity().runOnUiThread(UpdateFooterText);

					} else {
						// With an empty page the footer shows the end of the list, and loadingMore
						// is still cleared by UpdateFooterText.
						footerText = getString(R.string.itemNoMoreItems);
						getActivity().runOnUiThread(UpdateFooterText);
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data 1" + e.toString());
					// The next end of the grid asks for the failed page again.
					page--;
					if (isAdded())
						getActivity().runOnUiThread(UpdateFooterText);
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data 2" + e.toString());
				page--;
				if (isAdded())
					getActivity().runOnUiThread(UpdateFooterText);
			}
		}
	};

	private Runnable returnRes = new Runnable() {
		public void run() {
			if (storenames != null && storenames.size() > 0) {
				// Starts at the first row of the newest page. With page 3 and 27 stores it adds
				// indices 20 to 26, the rows appended by the last loadMoreListItems.
				for (int i = ((page - 1) * 10), il = storenames.size(); i < il; i++) {
					adapter.addItem(storesimage.get(i), storenames.get(i), storescategory.get(i), noOfActiveOffers.get(i));
				}
			}

			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
	};

	private Runnable UpdateFooterText = new Runnable() {
		public void run() {
			try {
				Log.e("log_tag", "Dealtic -> StoresFragment: UpdateFooterText");
				// The footer is looked up in the activity's views. If it is not found, only
				// loadingMore is reset.
				TextView txtViw = (TextView) getActivity().findViewById(R.id.storefooterText);
				if (txtViw != null) {
					txtViw.setText(footerText);
				}
				// Clearing the flag lets onScroll request the next page again. Any exception, such
				// as when the fragment is detached, is ignored.
				loadingMore = false;
			} catch (Exception ex) {

			}
		}
	};

	private Runnable loadStoreCategories = new Runnable() {
		public void run() {
			Log.e("log_tag", "Dealtic -> StoresFragment: loadStoreCategories");
			try {
				// Read here as well, because this runs from onCreate before onCreateView sets
				// languageid.
				languageid = Utils.CurrentLanguageCode(getActivity());

				// srv=mcat asks for the category list in the current language.
				String opts = "srv=" + "mcat" + "&lang=" + languageid + "&os=" + 1;
				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", opts, getActivity());

				if (json != null) {
					JSONArray productCategories = json.getJSONArray("category");

					productCategoryIds = new ArrayList<String>();
					productCategoryNames = new ArrayList<String>();
					productCategoryImages = new ArrayList<String>();

					for (int i = 0; i < productCategories.length(); i++) {
						JSONObject categoryObj = productCategories.getJSONObject(i);

						productCategoryIds.add(categoryObj.getString("ID"));
						productCategoryNames.add(categoryObj.getString("Name"));
						productCategoryImages.add(categoryObj.getString("Image"));
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) return;
							spinnerAdapter = new SpinnerLazyAdapter(getActivity(), productCategoryImages, productCategoryNames, null);
							SpinnerAdapter mSpinnerAdapter = spinnerAdapter;

							ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
								@Override
								public boolean onNavigationItemSelected(int itemPosition, long itemId) {
									// Position 0 clears the filter so all stores are listed; any
									// other position maps to the category ID at the same index.
									if (itemPosition == 0) {
										selectedCategory = "";
									} else {
										selectedCategory = productCategoryIds.get(itemPosition);
									}
									pb.setVisibility(View.VISIBLE);
									BringData();
									return true;
								}
							};
							((ActionBarActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
							// Preselects the category passed in the intent. indexOf looks up its
							// position among the loaded IDs.
							if (!selectedCategory.isEmpty())
								((ActionBarActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(productCategoryIds.indexOf(selectedCategory));
						}
					});

				} else {

					Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data ");
			}
		}
	};

	/**
	 * Opens the sort-choice version of the context menu on the grid.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Store.contextMenu = Store.SORTING_CONTEXT_MENU;
			getActivity().openContextMenu(SFListView);
		}
	};

	final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {
			try {
				// Reloads only when the box becomes empty after a search. For example, submitting
				// "pizza" sets lSearchKey; clearing the box then reloads the full list once, and
				// lSearchKey becomes empty so further edits do nothing.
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

			// Return true if the query has been handled by the listener, false
			// to let the SearchView perform the default action.
			boolean res = false;
			// When offline, it shows a dialog and returns false, leaving the query to the
			// SearchView.
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
			} else {
				searchKey = query;
				lSearchKey = searchKey;

				pb.setVisibility(View.VISIBLE);
				BringData();

				res = true;
			}

			return res;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Sends the screen view again each time the page comes back into view.
		mTracker.setScreenName("Page: Stores List");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		Locale locale;

		// A "language" preference of "0" selects Arabic, and any other value or no value selects
		// English.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("language", "1").equals("0")) {
			locale = new Locale("ar");
		}

		else {
			locale = new Locale("en");
		}
		// Updating the application's resource configuration makes later getString calls return
		// text in the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getApplicationContext().getResources()
				.updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());
	}
}
