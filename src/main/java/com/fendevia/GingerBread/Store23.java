/*
 * Lists stores fetched from a JSON service, with a search box, a category filter in the action bar
 * list navigation, a sort context menu and paged loading when the list is scrolled to its end.
 * onCreate starts the category fetch on a worker thread, and onActivityCreated wires the footer
 * and the click, long-press and scroll handlers. BringData builds the shared query string and
 * starts loadFirstTime, which replaces the store lists and the adapter; scrolling to the end
 * starts loadMoreListItems, which appends to the same lists and lets returnRes copy the new rows
 * into the adapter. Worker threads and the UI thread share the parallel lists, page, footerText
 * and the loadingMore flag, and all view changes are posted with runOnUiThread. onCreateView must
 * run before BringData or any loader, because it assigns the views they touch.
 */
package com.fendevia.GingerBread;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.OnNavigationListener;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.LazyAdapter;
import com.fendevia.R;
import com.fendevia.SpinnerLazyAdapter;
import com.fendevia.Store;
import com.fendevia.StoreLocation;
import com.fendevia.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class Store23 extends BaseFragment23 {
	ListView list;
	LazyAdapter adapter;
	SpinnerLazyAdapter spinnerAdapter;

	static ProgressDialog pd;
	/**
	 * Static so the retry handler and the load runnables can reach them; onCreateView assigns
	 * them, and BringData switches between the offline panel and the progress bar.
	 */
	public static LinearLayout Retry;
	public static RelativeLayout NoInternetConnection;
	
	String queryURL = "";
	
	/**
	 * Parallel lists: index i of every list describes the same store, in list-row order.
	 * loadFirstTime creates them, loadMoreListItems appends to them, and GetLatestBargains and
	 * ViewLocationOnMap read them by row position.
	 */
	ArrayList<String> storeid;
	ArrayList<String> storenames; 
	ArrayList<String> storescategory; 
	ArrayList<String> storesimage;
	ArrayList<String> noOfActiveOffers;

	/**
	 * Built by BringData and reused by loadMoreListItems with only the page appended, so later
	 * pages keep the same search, sort, category and user.
	 */
	String parameters;
	String categoryParameters;
	int languageid;
	SearchView mSearchView;

	/**
	 * Consecutive ids starting at Menu.FIRST (1), so BARGAINS_ID is 1 and the two sort ids are 6
	 * and 7. They serve as context-menu item ids and as contextMenu selectors, and sortBy's value
	 * is sent as the so parameter.
	 */
	static final int BARGAINS_ID = Menu.FIRST;
	static final int LOCATION_ID = BARGAINS_ID + 1;
	static final int CANCEL = LOCATION_ID + 1;
	static final int STORE_CONTEXT_MENU = CANCEL + 1;
	static final int SORTING_CONTEXT_MENU = STORE_CONTEXT_MENU + 1;
	static final int SORT_BY_STORE_NAME_A_Z = SORTING_CONTEXT_MENU + 1;
	static final int SORT_BY_STORE_NAME_Z_A = SORT_BY_STORE_NAME_A_Z + 1;
	static final int SORT_BY = SORT_BY_STORE_NAME_Z_A + 1;

	static boolean isloaded =  false;
	public static ListView SFListView;
	
	private static final String TAG = "log_tag";
	private final String URL_QUERY = "1";
	private final String SEARCH_KEY = "2";
	private final String CURRENT_PAGE = "3";
	public static Store mStoresFragment = null;
	/**
	 * Selects which context menu onCreateContextMenu builds. openSortingMenu and sortListener
	 * switch it to the sort menu, and building the sort menu switches it back to the store menu.
	 */
	public static int contextMenu = STORE_CONTEXT_MENU;
	/**
	 * Static, so the chosen sort carries over to new instances of this fragment; it starts at 6
	 * and sends so=6.
	 */
	static int sortBy = SORT_BY_STORE_NAME_A_Z;
	/**
	 * Empty means no category filter and sends an empty sc parameter.
	 */
	String selectedCategory = "";
	/**
	 * Parallel category lists; the position in the navigation spinner indexes all three.
	 */
	ArrayList<String> productCategoryIds;
	ArrayList<String> productCategoryNames;
	ArrayList<String> productCategoryImages;

	/**
	 * lSearchKey holds the last key sent, so clearing the search box reloads only when a non-empty
	 * search is active.
	 */
	String searchKey = "";
	String lSearchKey = "";
	/**
	 * Number of the last page loaded. itemsPerPage is the row count below which a page is taken as
	 * the last one.
	 */
	int page = 1;
	int itemsPerPage = 10;
	/**
	 * While true, scrolling to the end starts no load-more; UpdateFooterText and returnRes reset
	 * it on the UI thread.
	 */
	boolean loadingMore = false;
	String footerText = "";
	View footerView;
	LinearLayout pb;
	
	public Store23() { }
	
	public void onStart() {
		super.onStart();
    }
	
	/**
	 * The SearchView uses the action bar's themed context so it matches the bar, and the bar is
	 * put in list mode for the category spinner. Categories are fetched on a worker thread because
	 * the request is a network call.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//ActionBar style
		mSearchView = new SearchView(((ActionBarActivity) getActivity()).getSupportActionBar().getThemedContext());
		mSearchView.setOnQueryTextListener(queryTextListener);
		((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		
		languageid = Utils.CurrentLanguageCode(getActivity());
		// With language code 1 this gives "srv=mcat&lang=1&os=1".
		categoryParameters = "srv=mcat" + "&lang=" + languageid  + "&os=1";
	   	Thread thread = new Thread(loadStoreCategories);
    	thread.start();
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// Clears the menu first, so the search and refresh items are added once, ahead of the
		// items inflated from the main menu.
		menu.clear();		
		MenuItem misearch = menu.add(getString(R.string.action_websearch))
				.setIcon(R.drawable.action_search);
		
		MenuItemCompat.setActionView(misearch, mSearchView);
		MenuItemCompat.setShowAsAction(misearch, MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		MenuItem mirefresh = menu.add(Menu.NONE, R.id.menu_load,
				2, getString(R.string.mnuRefresh))
				.setIcon(R.drawable.ic_action_refresh);
		MenuItemCompat.setShowAsAction(mirefresh, MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		inflater.inflate(R.menu.main, menu);
	}
	
	public static MenuItem refreshMenuItem;
	/**
	 * Refresh swaps the icon for a progress bar; refreshMenuItem is static so the load runnables
	 * can restore the icon by clearing the action view.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_load:
			refreshMenuItem = item;
			MenuItemCompat.setActionView(item, R.layout.progressbar);
			BringData();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		languageid = Utils.CurrentLanguageCode(getActivity());
		// Language code 0 gets the stores_ar layout and any other code gets the stores layout;
		// both must hold the ids looked up below.
		if (languageid == 0) {
			rootView = inflater.inflate(R.layout.stores_ar, container, false);
		} else {
			rootView = inflater.inflate(R.layout.stores, container, false);
		}

		SFListView = (ListView) rootView.findViewById(R.id.storesList);

		pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);

		NoInternetConnection = (RelativeLayout) rootView
				.findViewById(R.id.toast_layout_root);
		Retry = (LinearLayout) rootView.findViewById(R.id.llRetry);
		return rootView;
	}

	public void onActivityCreated(Bundle savedState) {
		Log.e(TAG, "Dealtic -> StoresFragment: onActivityCreated()");
		super.onActivityCreated(savedState);

		setHasOptionsMenu(true);
		// add the footer before adding the adapter, else the footer will not
		// load!
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.storefooter, null, false);
		SFListView.addFooterView(footerView);

		ListView lv = SFListView;
		// Registering the list lets a long press build the store menu, and lets openContextMenu on
		// the list show the sort menu.
		registerForContextMenu(lv);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's position equals the number of stores, e.g. 10 with 10 stores,
				// so GetLatestBargains' bound check ignores taps on it.
				GetLatestBargains(position);
			}
		});

		SFListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer. With 10 stores plus the footer, first visible
				// 5 and 6 visible give 11 == 11, which starts a load.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				Log.e(TAG, "Dealtic -> StoresFragment: onScroll(lastInscreen:"
						+ lastInScreen + ", TotalItemcount:" + totalItemCount);

				if (totalItemCount > 0 && (lastInScreen == totalItemCount)
						&& !loadingMore) {
					TextView txtViw = (TextView) getActivity().findViewById(R.id.storefooterText);
					// Offline, only the footer text changes and loadingMore stays false, so a
					// later scroll tries again.
					if (!Utils.isNetworkAvailable(getActivity())) {
						footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
						txtViw.setText(footerText);
					} else {
						footerText = getString(R.string.itemLoadingItems);
						loadingMore = true;
						Thread thread = new Thread(loadMoreListItems);
						thread.start();
					}
				}
			}
		});

	}

	/**
	 * Hides the keyboard, then either shows the offline panel or starts a fresh first-page load.
	 * The retry click calls BringData again, so each retry rechecks the network.
	 */
	public void BringData() {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

		Log.e(TAG, "Dealtic -> StoresFragment: BringData()");

		if (!Utils.isNetworkAvailable(getActivity())) {
			Retry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NoInternetConnection.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					BringData();
				}
			});

			pb.setVisibility(View.GONE);
			NoInternetConnection.setVisibility(View.VISIBLE);
			if (refreshMenuItem != null)
				MenuItemCompat.setActionView(refreshMenuItem, null);

		} else {
			NoInternetConnection.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			// Defaults to "0" when no user id is stored.
			String userid = PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("userid", "0");

			// For search key " shoes ", language 1, sort 6, no category and user "0" this gives
			// "srv=stores&lang=1&sk=shoes&so=6&os=1&sc=&userid=0"; the key is trimmed and
			// URL-encoded, while the category id is added as is.
			parameters = "srv=stores" + "&lang=" + languageid
					+ "&sk=" + URLEncoder.encode(searchKey.trim()) 
					+ "&so="+ Integer.toString(sortBy) 
					+ "&os=1" 
					+ "&sc=" + selectedCategory 
					+ "&userid" 
					+ "=" + userid;

			Thread thread = new Thread(loadFirstTime);
			thread.start();
		}

	}
	
	/**
	 * Runs on a worker thread. It always asks for page 1, and every view change is posted to the
	 * UI thread.
	 */
	private Runnable loadFirstTime = new Runnable() {
		public void run() {
			Log.e(TAG, "Dealtic -> StoresFragment: loadFirstTime");

			// Set before the request so scrolling cannot start a load-more while the first page is
			// loading. UpdateFooterText clears it once the first page is shown, and each failure
			// path below clears it too.
			loadingMore = true;

			try {

				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL
						+ "Handler.ashx", parameters + "&page=1", getActivity());

				try {

					if (json != null) {

						JSONArray stores = json.getJSONArray("stores");

						// The paging restarts here once page 1 has arrived, so the next load-more
						// asks for page 2 of the new query; a failed request keeps the page shown.
						page = 1;

						// New lists rather than cleared ones, so the adapter built below is tied
						// to the new query's data.
						storescategory = new ArrayList<String>();
						storesimage = new ArrayList<String>();
						storeid = new ArrayList<String>();
						storenames = new ArrayList<String>();
						noOfActiveOffers = new ArrayList<String>();

						int result = stores.length();

						// A full first page may have more behind it: 10 rows show the loading
						// text, 7 rows show no-more.
						if (result > 0 && result >= itemsPerPage) {
							footerText = getString(R.string.itemLoadingItems);
						} else {
							footerText = getString(R.string.itemNoMoreItems);
						}

						for (int i = 0; i < stores.length(); i++) {

							JSONObject e = stores.getJSONObject(i);
							storeid.add(e.getString("ID"));
							storenames.add(e.getString("Name"));
							storescategory.add(e.getString("Category Name"));
							storesimage.add(e.getString("Image"));
							// Stored as display text: the localized label, a space, then the
							// server's count.
							noOfActiveOffers.add(getString(R.string.tvActiveOffers)+ " " + e.getString("NoOfActiveOffers"));
						}

						// Posted before UpdateFooterText, and posts run in order, so the footer
						// text is set after the new adapter is in place.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								adapter = new LazyAdapter(getActivity(),
										storesimage, storenames,
										storescategory, noOfActiveOffers, null);
								SFListView.setAdapter(adapter);
								pb.setVisibility(View.GONE);
								if (refreshMenuItem != null) MenuItemCompat.setActionView(refreshMenuItem, null);
							}

						});

						getActivity().runOnUiThread(UpdateFooterText);

					} else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								pb.setVisibility(View.GONE);
								loadingMore = false;
								if (refreshMenuItem != null)
									MenuItemCompat.setActionView(refreshMenuItem, null);
								Toast.makeText(getActivity().getBaseContext(),
										getString(R.string.msgWeAreDoingSomeServerMaintenance),
										Toast.LENGTH_LONG).show();
							}
						});

					}

				} catch (JSONException e) {
					Log.e(TAG, "Error parsing data " + e.toString());
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null)
								MenuItemCompat.setActionView(refreshMenuItem, null);
							Toast.makeText(getActivity(), getActivity().getString(R.string.msgError),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// Also catches request failures and errors from a detached fragment; isAdded
				// guards the UI post, because getActivity can return null once the fragment is
				// detached.
				Log.e(TAG, "Error parsing data ");
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null)
								MenuItemCompat.setActionView(refreshMenuItem, null);
							Toast.makeText(getActivity(),
									getString(R.string.msgError), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
			if (pd != null)
				pd.dismiss();
		}
	};

	private Runnable loadMoreListItems = new Runnable() {

		// Loads the next page and appends it. On a parse or network failure it steps the page back
		// and UpdateFooterText clears loadingMore, so the next scroll asks for that page again.
		public void run() {
			Log.e(TAG, "Dealtic -> StoresFragment: loadMoreListItems");

			try {
				// Advanced before the request, so from page 1 this asks for page 2; each failure
				// path below steps it back.
				page++;
				JSONObject json = Utils.getJSONfromURL(
						Utils.SERVICE_URL + "Handler.ashx",
						parameters + "&page=" + Integer.toString(page),getActivity());

				try {

					// A null response throws here and reaches the outer catch, which also steps
					// the page back.
					JSONArray stores = json.getJSONArray("stores");
					if (stores.length() == 0) {

						footerText = getString(R.string.itemNoMoreItems);
						getActivity().runOnUiThread(UpdateFooterText);

					} else {

						// A short page is still appended, but the footer then says there are no
						// more items.
						if (stores.length() < itemsPerPage) {
							footerText = getString(R.string.itemNoMoreItems);
						}

						for (int i = 0; i < stores.length(); i++) {

							JSONObject e = stores.getJSONObject(i);
							storeid.add(e.getString("ID"));
							storenames.add(e.getString("Name"));
							storescategory.add(e.getString("Category Name"));
							storesimage.add(e.getString("Image"));
							noOfActiveOffers.add(getString(R.string.tvActiveOffers)+ " " + e.getString("NoOfActiveOffers"));

						}

						// returnRes adds the rows and UpdateFooterText then shows the footer text;
						// both post in this order.
						getActivity().runOnUiThread(returnRes);
						getActivity().runOnUiThread(UpdateFooterText);
					}

				} catch (JSONException e) {
					Log.e(TAG, "Error parsing data 1" + e.toString());
					page--;
					if (isAdded())
						getActivity().runOnUiThread(UpdateFooterText);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error parsing data 2" + e.toString());
				page--;
				if (isAdded())
					getActivity().runOnUiThread(UpdateFooterText);
			}
		}
	};

	/**
	 * Runs on the UI thread and copies the newest page from the lists into the adapter. The start
	 * index assumes every earlier page held exactly itemsPerPage rows: on page 2 it starts at (2 -
	 * 1) * 10 = 10 and copies up to the list size.
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {

			if (storenames != null && storenames.size() > 0) {

				int startIndex = (page - 1) * itemsPerPage;
				int size = storenames.size();
				for (int i = startIndex; i < size; i++) {

					adapter.addItem(storesimage.get(i), storenames.get(i),
							storescategory.get(i), noOfActiveOffers.get(i));

				}

			}
			
			adapter.notifyDataSetChanged();
			loadingMore = false;

		}

	};

	/**
	 * Finds the footer text view through the activity on each run; any exception, such as a
	 * detached activity, is ignored, and loadingMore is then left as it was.
	 */
	private Runnable UpdateFooterText = new Runnable() {

		public void run() {

			try {
				Log.e(TAG, "Dealtic -> StoresFragment: UpdateFooterText");
				TextView txtViw  = (TextView) getActivity().findViewById(R.id.storefooterText);
				if (txtViw != null) txtViw.setText(footerText);
				loadingMore = false;
			} catch (Exception e) {
				//just catch it.
			}
		}

	};
	
    /**
     * Fetches the category list, builds the spinner adapter and sets the action bar navigation.
     * Its listener stores the selected category and reloads through BringData.
     */
    private Runnable loadStoreCategories = new Runnable() {
    	
		public void run() {
			Log.e(TAG, "Dealtic -> StoresFragment: loadStoreCategories");
			try {
				languageid = Utils.CurrentLanguageCode(getActivity());
				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL  + "Handler.ashx", categoryParameters, getActivity());
				if (json != null) {						
					JSONArray productCategories = json.getJSONArray("category");
					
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
							
				
							spinnerAdapter = new SpinnerLazyAdapter(getActivity(), productCategoryImages, productCategoryNames, null);
							
				            // actionbar navigation callback
				            SpinnerAdapter mSpinnerAdapter = spinnerAdapter;
				            OnNavigationListener navListener = new OnNavigationListener() {
								@Override
								public boolean onNavigationItemSelected(int itemPosition, long itemId) {
									// Position 0 clears the filter; any other position sends the
									// ID at the same index, e.g. position 3 sends
									// productCategoryIds.get(3).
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

				 
				            ((ActionBarActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, navListener);

						}
					});
					
				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {		
				// A failure is only logged, and the category navigation is then not set up.
				Log.e(TAG, "Error parsing data ");   				
			}
		}
	};
	
	/**
	 * Switches the selector before opening the menu, so onCreateContextMenu builds the sort menu
	 * for this one opening.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {
		public void onClick(View v) {
			contextMenu = SORTING_CONTEXT_MENU;
			getActivity().openContextMenu(SFListView);
		}
	};

	final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		public boolean onQueryTextChange(String newText) {
			try {
				// Typing never reloads by itself. Only clearing the box after a submitted search
				// does, e.g. lSearchKey "abc" then empty text reloads with no search key.
				if (newText.isEmpty()) {
					if (!lSearchKey.isEmpty()) {
						searchKey = newText;
						lSearchKey = searchKey;
						pb.setVisibility(View.VISIBLE);
						BringData();
					}
				}
			} catch (Exception ex) {
				android.util.Log.e("log_tag", "Dealtic -> Master: " + ex.getMessage());
			}
			return true;
		}
		
		// Offline, it shows the connection dialog and returns false with the stored search key
		// unchanged. Online, it stores the query as the last sent key and reloads.
		public boolean onQueryTextSubmit(String query) {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
				return false;
			} else {
				searchKey = query;
				lSearchKey = searchKey;
				pb.setVisibility(View.VISIBLE);
				BringData();
				return true;
			}
		}
	};
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The sort menu resets the selector as soon as it is built, so the next long press on a
		// row shows the store menu again.
		if (contextMenu == STORE_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuActions));
			menu.add(0, BARGAINS_ID, 0, getString(R.string.mnuLatestBargains));
			menu.add(0, LOCATION_ID, 0, getString(R.string.mnuLocationOnMap));
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
		} else if (contextMenu == SORTING_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuSortBy));
			menu.add(0, SORT_BY_STORE_NAME_A_Z, 0,getString(R.string.mnuMostPopular));
			menu.add(0, SORT_BY_STORE_NAME_Z_A, 0,getString(R.string.mnuHighRating));
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
			contextMenu = STORE_CONTEXT_MENU;
		}
	}

	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;
		// menuInfo is read only for the row actions; the sort items and CANCEL do not use it.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		// CANCEL does nothing and still returns true.
		if (item.getItemId() == CANCEL) {

		} else {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
				result = false;
			} else {
				switch (item.getItemId()) {
				case SORT_BY_STORE_NAME_A_Z:
					// Both sort choices change only sortBy; BringData then rebuilds the parameters
					// with the new so value and reloads page 1.
					sortBy = SORT_BY_STORE_NAME_A_Z;		
					BringData();
					break;
				case SORT_BY_STORE_NAME_Z_A:
					sortBy = SORT_BY_STORE_NAME_Z_A;		
					BringData();
					break;
				case BARGAINS_ID:
					GetLatestBargains(menuInfo.position);
					break;
				case LOCATION_ID:
					ViewLocationOnMap(menuInfo.position);
					break;
				default:
					result = super.onContextItemSelected(item);
				}
			}
		}
		return result;
	}

	/**
	 * Opens Items23 for the store at the tapped position, passing its id and name as extras.
	 * Positions past the list, such as the footer, do nothing, and an exception, such as lists not
	 * yet loaded, shows an error toast.
	 */
	public void GetLatestBargains(int index) {

		try {
			if (index < storenames.size()) {

				String storename = storenames.get(index);
				String storeId = storeid.get(index);

				Intent myIntent = new Intent(getActivity().getBaseContext(), Items23.class);
				myIntent.putExtra("storeid", storeId);
				myIntent.putExtra("storename", storename);
				startActivityForResult(myIntent, 0);
			}
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Has no bound check; an out-of-range index throws inside the try and shows the error toast.
	 */
	public void ViewLocationOnMap(int index) {
		try {
			Intent myIntent = new Intent(getActivity().getBaseContext(), StoreLocation.class);
			myIntent.putExtra("storeid", storeid.get(index));
			startActivityForResult(myIntent, 0);
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does the same as sortListener, but opens the menu through the activity it is given.
	 */
	public void openSortingMenu(FragmentActivity activity){
		contextMenu = SORTING_CONTEXT_MENU;
		activity.openContextMenu(SFListView);
	}
	
	@SuppressLint("NewApi")
	public void onResume(){
		super.onResume();	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		Locale locale;
		if(sp.getString("language", "1").equals("0")){
			locale = new Locale("ar");
		}else{
			locale = new Locale("en");
		}
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());
	}

}
