/*
 * Shows a paged, sortable product list loaded as JSON from a web service, and lets the user open
 * an item, re-sort the list or add an item to a shopping list through ShoppingListDatabaseHelper.
 * BringData builds queryurl from the search key, sortBy, category and store, then starts
 * loadFirstTime on a background thread. loadFirstTime fetches page 1, rebuilds nine parallel lists
 * and installs a new LazyAdapter on the UI thread. When the list is scrolled to its last row,
 * loadMoreListItems fetches the next page, appends it to the same lists and posts returnRes to add
 * only the new rows. The loadingMore flag and the footer text coordinate the two loaders. The
 * static fields sortBy, pd and FFListView are shared by every instance.
 */
package com.fendevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeaturedFragment extends ListFragment {
	/**
	 * Static reference to this fragment's list view, set in onActivityCreated and refreshed by
	 * returnRes; because it is static, it points at whichever instance set it last.
	 */
	public static ListView FFListView;
	String message = "";

	final static int ADD_TO_MY_WISH_LIST = 1;
	final static int CANCEL = 2;
	final static int PRODUCT_CONTEXT_MENU = 3;
	final static int SORTING_CONTEXT_MENU = 4;
	/**
	 * These sort ids also become the so parameter of the query, because the menus copy them
	 * straight into sortBy.
	 */
	final static int SORT_BY_MOST_POPULAR = 5;
	final static int SORT_BY_HIGH_RATING = 6;
	final static int SORT_BY_ITEM_NAME_NEW = 7;
	final static int SORT_BY_ITEM_NAME_PRICE_L_H = 8;
	final static int SORT_BY_ITEM_NAME_PRICE_H_L = 9;
	final static int SORT_BY = 10;
	final static int ITEM_DETAILS = 11;
	final static int ADD_TO_SHOPPING_LIST = 12;
	final static int REFRESH_LIST = 13;

	
	/**
	 * Static, so an order chosen through newInstance(int) or a menu applies to the next BringData
	 * of every instance.
	 */
	static int sortBy = SORT_BY_ITEM_NAME_NEW;
	/**
	 * Progress dialog opened by ShowSortingMenu and dismissed by loadFirstTime or
	 * onContextItemSelected.
	 */
	static ProgressDialog pd;
    private static boolean Loaded = false;
    
	/**
	 * Service query without the page parameter; both loaders append "&page=N" to it.
	 */
	String queryurl = "";
	/**
	 * Number of the last page asked for; loadFirstTime resets it to 1, and loadMoreListItems
	 * raises it before fetching and lowers it again on failure.
	 */
	int page = 1;
	String storeid = "";
	String storename = "";
	String productcategoryid = "";
	String searchKey = "";
	String userid;
	/**
	 * Parallel lists: index i in each describes the same product, so both loaders add to all nine
	 * in step, and list positions index into them.
	 */
	ArrayList<String> bargainids;
	ArrayList<String> productname;
	ArrayList<String> productimage;
	ArrayList<String> productprice;
	ArrayList<String> oldPrices;
	ArrayList<String> productRating;
	ArrayList<String> productstore;
	ArrayList<String> productcategory;
	ArrayList<String> productcategoryids;
	int languageid;
	String currentBargainid = "";
	String footerText = "";

	/**
	 * Selects which context menu onCreateContextMenu builds; every path here sets it to
	 * SORTING_CONTEXT_MENU.
	 */
	int contextMenu = SORTING_CONTEXT_MENU;

	/**
	 * Size of a full page; a page shorter than this is treated as the last one.
	 */
	int itemsPerPage = 10;
	/**
	 * True while a page load is pending, so onScroll starts at most one load at a time; returnRes,
	 * UpdateFooterText and allowPaging clear it on the UI thread.
	 */
	boolean loadingMore = false;

	private ShoppingListDatabaseHelper databaseHelper;
	private MyShoppingListAdapter shoppingListAdapter;
	private ListView listView;
	LazyAdapter adapter;

	View headerView;
	View footerView;
	/**
	 * Bundle keys under which onSaveInstanceState stores paging, query, menu, footer and search
	 * state.
	 */
	private final String CURRENT_PAGE = "1";
	private final String URL_QUERY = "2";
	private final String CONTEXT_MENU = "3";
	private final String FOOTER_TEXT = "4";
	private final String SEARCH_KEY = "5";

	/**
	 * Thread to execute web service call
	 */
	private Runnable loadFirstTime = new Runnable() {
		// Runs on the background thread started by BringData and replaces the whole list with page
		// 1 of queryurl.
		public void run() {
			Log.e("log_tag", "Dealtic -> FeaturedFragment: loadFirstTime");
			contextMenu = SORTING_CONTEXT_MENU;
			loadingMore = true;
			JSONObject json = null;

			try {
				// Page 1 is fetched whatever was loaded before, so a new sort or search restarts
				// paging.
				page = 1;

				json = JSONfunctions.getJSONfromURL(queryurl
						+ "&page="
						+ Integer.toString(page));

				try {
					JSONArray jobjects = json.getJSONArray("product");

					// The lists are replaced only once the response holds a product array, so a
					// parse failure keeps the old data.
					bargainids = new ArrayList<String>();
					productname = new ArrayList<String>();
					productimage = new ArrayList<String>();
					productprice = new ArrayList<String>();
					oldPrices = new ArrayList<String>();
					productRating = new ArrayList<String>();
					productstore = new ArrayList<String>();
					productcategory = new ArrayList<String>();
					productcategoryids = new ArrayList<String>();

					int count = jobjects.length();

					// A full first page may have more rows behind it: 10 rows give the loading
					// text, while 7 rows give the no-more-items text.
					if ((count > 0) && (count >= itemsPerPage))
						footerText = getString(R.string.itemLoadingItems);
					else
						footerText = getString(R.string.itemNoMoreItems);

					for (int i = 0; i < jobjects.length(); i++) {
						JSONObject jot = jobjects.getJSONObject(i);
						bargainids.add(jot.getString("ID"));
						productname.add(jot.getString("Product"));
						productimage.add(jot.getString("Image"));
						productstore.add(jot.getString("Store"));
						productcategoryids.add(jot
								.getString("ProductcategoryID"));
						productcategory.add(jot.getString("CategoryName"));

						// A null Price or Rating is stored as "-1" so every list keeps one entry
						// per product; otherwise the price joins the amount and Currency with a
						// space.
						if (!jot.isNull("Price"))
							productprice.add(jot.getString("Price") + " "
									+ jot.getString("Currency"));
						else
							productprice.add("-1");

						oldPrices.add(getString(R.string.tvLastPrice) + ": "
								+ jot.getString("OldPrice") + " "
								+ jot.getString("Currency"));

						if (!jot.isNull("Rating"))
							productRating.add(jot.getString("Rating"));
						else
							productRating.add("-1");

					} 

					// setListAdapter touches views, so it is posted to the UI thread, where a new
					// LazyAdapter is built over the fresh lists.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (getActivity() == null)
								return; // the user left (e.g. rotated) while it loaded
							adapter = new LazyAdapter(getActivity(), productimage,
									productname, productprice, productstore,
									productRating);
							setListAdapter(adapter);
							
							loadingMore = true;

						}
					});
					// runOnUiThread calls from a background thread run in order, so the footer is
					// updated after the adapter is set, and its clearing of loadingMore comes
					// after the loadingMore = true above, which turns paging back on.
					getActivity().runOnUiThread(UpdateFooterText);

				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data 1" + e.toString());
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null)
								return;
							Toast.makeText(getActivity(), getString(R.string.msgError),
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}

			catch (Exception e) {
				// Other failures, such as one in the fetch itself, end up here; the toast is
				// posted only while the fragment is attached.
				Log.e("log_tag", "Error parsing data 2" + e.toString());
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null)
								return;
							Toast.makeText(getActivity(), getString(R.string.msgError),
									Toast.LENGTH_SHORT).show();
						}
					});
			}

			// Runs after success or failure and closes the dialog opened by ShowSortingMenu, if
			// there is one.
			if (pd != null)
				pd.dismiss();

		}
	};

	private Runnable loadMoreListItems = new Runnable() {
		// Started by onScroll after it has set loadingMore; appends the next page to the parallel
		// lists.
		public void run() {
			Log.e("log_tag", "Dealtic -> FeaturedFragment: loadMoreListItems");
			contextMenu = SORTING_CONTEXT_MENU;

			JSONObject json = null;

			try {
				// The page is raised before the fetch so the URL asks for the next one.
				page += 1;

				json = JSONfunctions.getJSONfromURL(queryurl
						+ "&page="
						+ Integer.toString(page));

				try {
					JSONArray jobjects = json.getJSONArray("product");

					if (jobjects.length() != 0) {

						// A short page is the last one: with itemsPerPage at 10, a page of 4 rows
						// switches the footer to the no-more-items text.
						if (jobjects.length() < itemsPerPage)
							footerText = getString(R.string.itemNoMoreItems);

						for (int i = 0; i < jobjects.length(); i++) {
							JSONObject jot = jobjects.getJSONObject(i);
							bargainids.add(jot.getString("ID"));
							productname.add(jot.getString("Product"));
							productstore.add(jot.getString("Store"));
							productimage.add(jot.getString("Image"));
							productcategoryids.add(jot
									.getString("ProductcategoryID"));
							productcategory
									.add(jot.getString("CategoryName"));

							if (!jot.isNull("Price"))
								productprice.add(jot.getString("Price") + " "
										+ jot.getString("Currency"));
							else
								productprice.add("-1");

							oldPrices.add(getString(R.string.tvLastPrice)
									+ ": " + jot.getString("OldPrice") + " "
									+ jot.getString("Currency"));

							if (!jot.isNull("Rating"))
								productRating.add(jot.getString("Rating"));
							else
								productRating.add("-1");

						}

						// returnRes adds only the new rows to the existing adapter, and then
						// UpdateFooterText shows footerText.
						getActivity().runOnUiThread(returnRes);
						getActivity().runOnUiThread(UpdateFooterText);

					} else {
						// On an empty page the text is only stored, not shown, and loadingMore
						// stays true, so onScroll starts no further load until a new first load
						// clears it.
						footerText = getString(R.string.itemNoMoreItems);

					}

				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data 1" + e.toString());
					// The page is asked for again on the next scroll.
					page -= 1;
					if (getActivity() != null)
						getActivity().runOnUiThread(allowPaging);
				}

			}

			catch (Exception e) {
				Log.e("log_tag", "Error parsing data 2" + e.toString());
				// Same rollback for failures outside parsing, such as one in the fetch.
				page -= 1;
				if (getActivity() != null)
					getActivity().runOnUiThread(allowPaging);
			}
		}
	};

	/**
	 * Runs on the UI thread and copies rows from index (page - 1) * 10 to the end of the lists
	 * into the adapter; for example, after page 2 the lists hold 17 names, so i runs from 10 to
	 * 16.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			if ((productname != null) && (productname.size() > 0)) {

				int i = (page - 1) * 10;
				int count = productname.size();

				for (; i < count; i++) {
					adapter.addItem(productimage.get(i), productname.get(i),
							productprice.get(i), productstore.get(i),
							productRating.get(i));
				}

			}
			
			// The static reference is refreshed so other classes reach the current list, while the
			// page has a view (it goes when the user moves two pages away).
			if (getView() != null)
				FFListView = getListView();

			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
	};

	/**
	 * Shows footerText in the footer's TextView and turns paging back on; footerView must already
	 * have been inflated by onActivityCreated.
	 */
	private Runnable UpdateFooterText = new Runnable() {
		@Override
		public void run() {
			// Check footer text
			TextView txtViw = (TextView) footerView.findViewById(
					R.id.footerText);
			txtViw.setText(footerText);
			loadingMore = false;
		}
	};

	/**
	 * Clears loadingMore after a page failed, so the next scroll asks for it again. The footer is
	 * left as it is: setting its text lays the list out, which would ask again at once.
	 */
	private Runnable allowPaging = new Runnable() {
		@Override
		public void run() {
			loadingMore = false;
		}
	};

	private Runnable NetworkNotAvailable = new Runnable() {

		public void run() {
			headerView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.spnstores, null, false);
			getListView().addHeaderView(headerView);
			setListAdapter(adapter);

			final Button btnNetworkNotAvailable = (Button) getActivity()
					.findViewById(R.id.btnrefreshfeatured);

			// Set the background
			GradientColor gd = Gradients.AllGradients().get(43);
			btnNetworkNotAvailable.setBackgroundDrawable(Gradients
					.NewGradient(gd));
			// Set the text color
			btnNetworkNotAvailable.setTextColor(gd.getTextColor());

			// Set the text shadow
			btnNetworkNotAvailable.setShadowLayer(1, 1, 1, gd.getColorE());

			btnNetworkNotAvailable.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					BringData();
				}
			});

		}

	};

	/**
	 * Reports a view of currentBargainid for userid to the service and ignores the response; it
	 * reads currentBargainid when it runs, so GetItemDetails sets that field before starting the
	 * thread.
	 */
	private Runnable UpdateNumberOfHits = new Runnable() {
		public void run() {
			String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv="
					+ "updateNoOfHits" 
					+ "&bargainid="
					+ currentBargainid + "&userid=" + userid + "&os=1";

			JSONfunctions.getJSONfromURL(queryurl);

		}
	};

	
	public static FeaturedFragment newInstance() {
		Log.e("log_tag", "Dealtic -> FeaturedFragment: newInstance()");
		FeaturedFragment f = new FeaturedFragment();
		return f;
	}

	/**
	 * Sets the static sortBy, so the order applies to the next load of every instance, not just
	 * the one returned.
	 */
	public static FeaturedFragment newInstance(int sortid) {
		Log.e("log_tag", "Dealtic -> FeaturedFragment: newInstance(int)");
		FeaturedFragment f = new FeaturedFragment();
		sortBy = sortid;
		return f;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("log_tag", "Dealtic -> FeaturedFragment: onCreate()");
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaults to "-1" when no user id is stored; the value is sent to the service and parsed
		// with Integer.parseInt for shopping list entries.
		userid = prefs.getString("userid", "-1");
		languageid = Utils.CurrentLanguageCode(getActivity());

			

		// The first load starts here, before the view exists; its results reach the list through
		// setListAdapter on the UI thread.
		BringData();

	}

	

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("log_tag", "FeaturedFragment: onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("log_tag",
				"Dealtic -> FeaturedFragment: onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		headerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.spnstores, null, false);

		footerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listfooter, null, false);
		// The footer holds R.id.footerText used by UpdateFooterText and onScroll. It is added
		// with or without a network, as a load may start once the network returns.
		getListView().addFooterView(footerView);
		// Registering the list lets openContextMenu on it show the sorting menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());

		getListView().setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: with 11 rows (10 products and the footer), a first visible row of 5 and
				// 6 visible rows give 11, which equals totalItemCount, so the bottom is reached
				// and a load starts if none is pending.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((totalItemCount > 0) && (lastInScreen == totalItemCount)
						&& loadingMore == false) {

					// Check internet connectivity
					// Check footer text
					TextView txtViw = (TextView) footerView.findViewById(
							R.id.footerText);

					// When offline, the footer says so and loadingMore stays false, so the next
					// scroll event tries again.
					if (!Utils.isNetworkAvailable(getActivity())) {
						footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
						txtViw.setText(footerText);
					} else {
						// The text is only stored here; UpdateFooterText shows it after the page
						// arrives.
						footerText = getString(R.string.itemLoadingItems);
						// Set before the thread starts so that scroll events in the meantime do
						// not start a second load.
						loadingMore = true;
						Thread thread = new Thread(loadMoreListItems);
						thread.start();

					}
				}
			}

		});

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		// A tap opens item details; GetItemDetails itself ignores the footer position.
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GetItemDetails(position);

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < productname.size()) // not the footer row
					ShowProductMenu(position);
				// The long press is consumed, so no item click or context menu follows it.
				return true;
			}

		});

		FFListView = getListView();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e("log_tag", "FeaturedFragment: onSaveInstanceState()");
		outState.putInt(CURRENT_PAGE, page);
		outState.putString(URL_QUERY, queryurl);
		outState.putInt(CONTEXT_MENU, contextMenu);
		outState.putString(FOOTER_TEXT, footerText);
		outState.putString(SEARCH_KEY, searchKey);
		super.onSaveInstanceState(outState);
	}

	

	/**
	 * Bring Data and show it to the user
	 */
	public void BringData() {
		Log.e("log_tag", "Dealtic -> FeaturedFragment: BringData()");

		// When offline, a dialog is shown and the current list and query stay as they are.
		if (!Utils.isNetworkAvailable(getActivity())) {
			Utils.showDialog(getActivity(), "",
					getString(R.string.msgConnectionError));
		} else {

			// Builds the first-page query from the search key, sortBy, category and store, and the
			// loaders add the page number; the trimmed key is URL-encoded so spaces and symbols
			// keep the query string intact.
			queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=items"
					+ "&lang=" + languageid + "&sk="
					+ URLEncoder.encode(searchKey.trim()) + "&so="
					+ Integer.toString(sortBy) + "&productCategory="
					+ productcategoryid + "&store=" + storeid + "&orderby="
					+ "&os=1" + "&ft=1";

			Thread t = new Thread(loadFirstTime);
			t.start();
		}

	}

	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only the sorting menu is built; its item ids are the sort constants that
		// onContextItemSelected handles.
		if (contextMenu == SORTING_CONTEXT_MENU) // Sorting context menu
		{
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
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
		}

	}

	/**
	 * Handle context clicks
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		// A pending progress dialog is closed before any choice is handled.
		if (pd != null)
			pd.dismiss();

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		// CANCEL skips the network check and returns true with nothing done.
		if (item.getItemId() != CANCEL) {
			// check Internet availability
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "",
						getString(R.string.msgConnectionError));
				// Returning false when offline reports the selection as not handled.
				result = false;
			} else {

				switch (item.getItemId()) {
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
				case ADD_TO_MY_WISH_LIST:
					// info.id, cast to int, is used as the index into the parallel lists.
					AddToWatchList((int) info.id);
					break;
				case ITEM_DETAILS:
					GetItemDetails((int) info.id);
					break;
				case ADD_TO_SHOPPING_LIST:
					AddToShoppingList((int) info.id);
					break;
				case CANCEL:
					// do nothing
					break;
				default:
					// Ids not listed here go to the superclass's default handling.
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		return result;
	}

	private void AddToShoppingList(int itemIndex) {
		try {
			AddOrEditShoppingList(itemIndex);
		} catch (Exception ex) {
			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the productcategoryids value at itemIndex and the user id to the service; any
	 * exception, including an index out of range, gives an error toast.
	 */
	private void AddToWatchList(int itemIndex) {
		try {
			String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv="
					+ "addWatchList" + "&productid="
					+ productcategoryids.get(itemIndex) 
					+ "&userid=" + userid;

			JSONfunctions.getJSONfromURL(queryurl);
			Toast.makeText(
					getActivity().getBaseContext(),
					getString(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList),
					Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	private void GetItemDetails(int itemIndex) {
		try {
			// Positions at or past the end of the lists belong to the footer row and are ignored.
			if (itemIndex < bargainids.size()) {
				String bargainid = bargainids.get(itemIndex);
				currentBargainid = bargainid;
				Thread t = new Thread(UpdateNumberOfHits);
				t.start();
				Intent myIntent = new Intent(getActivity().getBaseContext(),
						ItemDetails.class);
				myIntent.putExtra("bargainid", bargainid);
				myIntent.putExtra("languageid", "1");
				// Request code 0; the bargain id travels as the "bargainid" extra.
				startActivityForResult(myIntent, 0);
			}

		} catch (Exception ex) {

			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Can call this method from the outside
	 */
	public void openSortingMenu(FeaturedFragment f) {
		// The menu opens on this fragment's list, through the activity of the fragment passed in.
		contextMenu = SORTING_CONTEXT_MENU;
		f.getActivity().openContextMenu(getListView());
	}

	/**
	 * Menu options
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// SORT_BY is reported as handled but does nothing here, and REFRESH_LIST reloads page 1;
		// other ids return false so that other handlers may take them.
		switch (item.getItemId()) {
		case SORT_BY:
			break;
		case REFRESH_LIST:
			BringData();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	

	
	/**
	 * Shopping List
	 */
	private void AddOrEditShoppingList(final int itemPosition) {
		// Dialog listing the user's shopping lists; tapping one adds the product at itemPosition
		// to it and closes the dialog.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.myshoppinglist);
		dialog.setTitle(R.string.hMyShoppingLists);

		LinearLayout btnAddNewShoppingList = (LinearLayout) dialog
				.findViewById(R.id.btnAddNewShoppingList);
		btnAddNewShoppingList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddOrEditShoppingList();
			}
		});

		// The picker's list view is kept in the listView field, which FillShoppingList and
		// AddCurrentItemToShoppingList use, so it must be set before FillShoppingList runs.
		listView = (ListView) dialog.findViewById(R.id.lv_shoppinglist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddCurrentItemToShoppingList(id, itemPosition);
				dialog.dismiss();

			}
		});

		FillShoppingList();
		dialog.show();
	}

	private void AddOrEditShoppingList() {
		// Dialog that creates a new shopping list; on save it stores the list and refreshes the
		// picker through FillShoppingList.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.shoppinglistentry);
		dialog.setTitle(R.string.hShoppingListTitle);

		Button btnCancel = (Button) dialog.findViewById(R.id.btnSLTCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnSave = (Button) dialog.findViewById(R.id.btnSLTSave);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText et_shoppinglisttitle = (EditText) dialog
						.findViewById(R.id.etShoppingListTitle);

				// A blank or whitespace-only title does nothing, and the dialog stays open.
				if (!et_shoppinglisttitle.getText().toString().trim()
						.equals("")) {
					ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(
							getActivity());
					String username = PreferenceManager
							.getDefaultSharedPreferences(
									getActivity().getBaseContext()).getString(
									"username", "-1");
					String userId = PreferenceManager
							.getDefaultSharedPreferences(
									getActivity().getBaseContext()).getString(
									"userid", "-1");

					// Integer.parseInt throws NumberFormatException for a non-numeric stored user
					// id; the default "-1" parses to -1.
					sldbhelper.insertShoppingList(et_shoppinglisttitle
							.getText().toString(), false,
							Integer.parseInt(userId), username, false, 0);
					FillShoppingList();
					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}

	private void FillShoppingList() {
		databaseHelper = new ShoppingListDatabaseHelper(getActivity());
		// The Handler is bound to the calling thread's looper, so the adapter is filled after the
		// current message ends, which is after dialog.show in AddOrEditShoppingList.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				shoppingListAdapter = new MyShoppingListAdapter(getActivity(),
						databaseHelper.getAllShoppingListData());
				listView.setAdapter(shoppingListAdapter);
			}
		});
	}

	private void AddCurrentItemToShoppingList(long shoppinglistid,
			int itemPosition) {
		// The shopping list id comes from the picker row's id, cast to int; the name, store and
		// bargain id come from the parallel lists at itemPosition, and listView.getCount() is
		// passed as the last argument.
		databaseHelper = new ShoppingListDatabaseHelper(getActivity());

		databaseHelper.insertShoppingListItem(productname.get(itemPosition),
				productstore.get(itemPosition), false, Integer.parseInt(userid),
				PreferenceManager.getDefaultSharedPreferences(
						getActivity().getBaseContext()).getString("username", "-1"),
				(int) shoppinglistid,
				Integer.parseInt(bargainids.get(itemPosition)), listView.getCount());

		Toast.makeText(getActivity().getBaseContext(),
				getString(R.string.msgProductHasBeenAddedSuccessfullyToYourShoppingList),
				Toast.LENGTH_SHORT).show();

	}

	public void ShowProductMenu(final int itemIndex) {
		// Offers details, add to shopping list and cancel, and each choice closes the dialog after
		// acting; the long-click listener has already checked itemIndex against the footer.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.product_menu);
		dialog.setTitle(R.string.hOptions);

		LinearLayout btnProductDetails = (LinearLayout) dialog
				.findViewById(R.id.mnuProductDetails);
		btnProductDetails.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GetItemDetails(itemIndex);
				dialog.dismiss();
			}
		});

		LinearLayout btnAddToShoppingList = (LinearLayout) dialog
				.findViewById(R.id.mnuAddToShoppingList);
		btnAddToShoppingList.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AddToShoppingList(itemIndex);
				dialog.dismiss();
			}
		});

		LinearLayout btnCancel = (LinearLayout) dialog
				.findViewById(R.id.mnuCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void ShowSortingMenu(final Context c) {
		// Each option opens a cancelable progress dialog on c, sets sortBy and reloads; when a
		// load runs, loadFirstTime dismisses pd at its end.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.sort_menu);
		dialog.setTitle(R.string.mnuSortBy);

		LinearLayout btnItemNameAsc = (LinearLayout) dialog
				.findViewById(R.id.mnuItemNameAsc);
		btnItemNameAsc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pd = ProgressDialog.show(c, getString(R.string.msgLoading),
						getString(R.string.msgLoadingPleaseWait), true, true);
				sortBy = SORT_BY_MOST_POPULAR;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout btnItemNameDesc = (LinearLayout) dialog
				.findViewById(R.id.mnuItemNameDesc);
		btnItemNameDesc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pd = ProgressDialog.show(c, getString(R.string.msgLoading),
						getString(R.string.msgLoadingPleaseWait), true, true);
				sortBy = SORT_BY_HIGH_RATING;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout btnNew = (LinearLayout) dialog.findViewById(R.id.mnuNew);
		btnNew.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pd = ProgressDialog.show(c, getString(R.string.msgLoading),
						getString(R.string.msgLoadingPleaseWait), true, true);
				sortBy = SORT_BY_ITEM_NAME_NEW;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout btnPriceAsc = (LinearLayout) dialog
				.findViewById(R.id.mnuPriceAsc);
		btnPriceAsc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pd = ProgressDialog.show(c, getString(R.string.msgLoading),
						getString(R.string.msgLoadingPleaseWait), true, true);
				sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout btnPriceDesc = (LinearLayout) dialog
				.findViewById(R.id.mnuPriceDesc);
		btnPriceDesc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pd = ProgressDialog.show(c, getString(R.string.msgLoading),
						getString(R.string.msgLoadingPleaseWait), true, true);
				sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
				BringData();
				dialog.dismiss();
			}
		});

		LinearLayout btnCancel = (LinearLayout) dialog
				.findViewById(R.id.mnuCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// Search button click
		OnClickListener searchListener = new OnClickListener() {
			// Reads the search box from the host activity, hides the keyboard and reloads page 1
			// with the new key.
			public void onClick(View v) {
				EditText txtSearch = (EditText) getActivity().findViewById(
						R.id.txtsearch);
				searchKey = txtSearch.getText().toString();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
				BringData();
			}
		};

		// Refresh button click
		OnClickListener refreshListener = new OnClickListener() {
			// Clears the search box and the key, so the reload asks for items with an empty search
			// key.
			public void onClick(View v) {
				EditText searchtxt = (EditText) getActivity().findViewById(
						R.id.txtsearch);
				searchtxt.setText("");	
				searchKey = "";
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtxt.getWindowToken(), 0);
				BringData();
			}
		};

		// Sort button click
		OnClickListener sortListener = new OnClickListener() {
			// Opens the sorting context menu, as openSortingMenu does.
			public void onClick(View v) {
				contextMenu = SORTING_CONTEXT_MENU;
				getActivity().openContextMenu(getListView());
			}
		};

}
