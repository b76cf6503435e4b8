/*
 * Shows a paged, sortable list of stores. onCreate calls BringData, which builds the base query
 * from language, search key and sort order and runs loadFirstTime on a background thread. That
 * runnable resets to page 1, refills four parallel lists and posts a new LazyAdapter to the UI
 * thread. When the list is scrolled to its footer, loadMoreListItems fetches the next page and
 * appends to the same lists, and returnRes then copies the new rows into the adapter. The
 * loadingMore flag, shared across threads, keeps loads from overlapping. The static contextMenu
 * and sortBy decide which long-press menu appears and how the server sorts.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoresFragment extends ListFragment{ 
	
	/**
	 * Ids are offsets from Menu.FIRST so they stay distinct. CANCEL is shared by both menus, and
	 * the two *_CONTEXT_MENU values only select the menu and are never added as items.
	 */
	final static int BARGAINS_ID = Menu.FIRST;
	final static int LOCATION_ID = Menu.FIRST + 1;

	final static int CANCEL = Menu.FIRST + 2;

	final static int STORE_CONTEXT_MENU = Menu.FIRST + 3;
	final static int SORTING_CONTEXT_MENU = Menu.FIRST + 4;

	final static int SORT_BY_STORE_NAME_A_Z = Menu.FIRST + 5;
	final static int SORT_BY_STORE_NAME_Z_A = Menu.FIRST + 6;

	final static int SORT_BY = Menu.FIRST + 7;

	/**
	 * openSortingMenu and sortListener switch this to the sorting menu, and onCreateContextMenu
	 * switches it back after building that menu.
	 */
	public static int contextMenu = STORE_CONTEXT_MENU;

	
	/**
	 * newInstance stores each newly created fragment here, replacing the previous one.
	 */
	public static StoresFragment mStoresFragment = null;
	private final String URL_QUERY = "1";
	private final String SEARCH_KEY = "2";
	private final String CURRENT_PAGE = "3";

	String queryURL = "";
	String searchKey = "";
	/**
	 * One-based page number of the last page requested; the loaders append it to queryURL.
	 */
	int page = 1;
	/**
	 * A page that returns fewer stores than this is taken as the last one when the footer text is
	 * chosen.
	 */
	int itemsPerPage = 10;
	/**
	 * Set before a fetch starts and cleared on the UI thread by UpdateFooterText or returnRes.
	 * onScroll starts no new load while it is true.
	 */
	boolean loadingMore = false;
	String footerText = "";
	int languageid;
	View footerView;
	static boolean isloaded = false;

	public static StoresFragment newInstance() {
		Log.e("log_tag", "Dealtic -> StoresFragment: newInstance()");

		StoresFragment f = new StoresFragment();
		mStoresFragment = f;
		return f;
	}



	// Store Data Class
	ArrayList<String> storenames;
	/**
	 * Parallel lists: index i in each of storeid, storenames, storescategory and storesimage
	 * describes the same store, and list positions index them directly.
	 */
	ArrayList<String> storescategory;
	ArrayList<String> storesimage;
	ArrayList<String> storeid;

	// Store Control Variables

	ListView list;
	LazyAdapter adapter;
	public static ListView SFListView;

	static ProgressDialog pd;

	public void onCreate(Bundle savedInstanceState) {
		Log.e("log_tag", "Dealtic -> StoresFragment: onCreate()");

		super.onCreate(savedInstanceState);
		languageid = Utils.CurrentLanguageCode(getActivity());// 1-English 0-Arabic
		// Loading starts here, before the list view exists; the adapter is attached later from the
		// UI thread once data arrives.
		BringData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		Log.e("log_tag", "Dealtic -> StoresFragment: onActivityCreated()");

		super.onActivityCreated(savedState);
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.storefooter, null, false);
		getListView().addFooterView(footerView);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				GetLatestBargains(position);
			}
		});
		getListView().setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the footer row. With 10 stores plus the footer, showing
				// rows 5 to 10 gives 5 + 6 = 11 = totalItemCount, which triggers the next page.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				Log.e("log_tag", "Dealtic -> StoresFragment: onScroll(lastInscreen:"+ lastInScreen + ", TotalItemcount:"+ totalItemCount);
				if ((totalItemCount > 0) && (lastInScreen == totalItemCount) && !loadingMore) {
					TextView txtViw = (TextView) getActivity().findViewById(R.id.storefooterText);
					// Without a network, only the footer text changes; the next scroll at the end
					// checks again.
					if (!Utils.isNetworkAvailable(getActivity())) {
						footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
						txtViw.setText(footerText);
					} 
					else {
						footerText = getString(R.string.itemLoadingItems);
						loadingMore = true;
						Thread thread = new Thread(loadMoreListItems);
						thread.start();
					}
				}
			}
		});
		SFListView = this.getListView();

	}

	public void BringData() {
		Log.e("log_tag", "Dealtic -> StoresFragment: BringData()");

		if (!Utils.isNetworkAvailable(getActivity())){
			Utils.showDialog(getActivity(), "",getString(R.string.msgConnectionError));
		} 
		else {
			// The page parameter is left off here, because loadFirstTime and loadMoreListItems
			// each append "&page=" with their own page number. The search key is trimmed and
			// URL-encoded, and "so" carries the sortBy constant.
			queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=stores"
						+ "&lang=" + languageid
						+ "&sk=" + URLEncoder.encode(searchKey.trim())
						+ "&so=" + Integer.toString(sortBy)
						+ "&os=1" 
						+ "&sc="; 
			
			Thread thread = new Thread(loadFirstTime);
			thread.start();
		}
	}

	// Context Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (contextMenu == STORE_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuActions));
			menu.add(0, BARGAINS_ID, 0, getString(R.string.mnuLatestBargains));
			menu.add(0, LOCATION_ID, 0, getString(R.string.mnuLocationOnMap));
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
		} 
		else if (contextMenu == SORTING_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuSortBy));
			menu.add(0, SORT_BY_STORE_NAME_A_Z, 0, getString(R.string.mnuMostPopular));
			menu.add(0, SORT_BY_STORE_NAME_Z_A, 0, getString(R.string.mnuHighRating));
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
			// Sorting is asked for each time (Master's Sort item): the next long press gets the store menu again.
			contextMenu = STORE_CONTEXT_MENU;

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// CANCEL skips the network check and just closes the menu with result true.
		if (item.getItemId() != CANCEL) {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
				result = false;
			} 
			else {
				// Only the sort items reload data, by setting the static sortBy and rebuilding the
				// query in BringData.
				switch (item.getItemId()) {
				case BARGAINS_ID:
				case LOCATION_ID:
				case CANCEL:
					break;

				case SORT_BY_STORE_NAME_A_Z:
					// The list is loaded again in the new sort order.
					sortBy = SORT_BY_STORE_NAME_A_Z;
					BringData();
					break;

				case SORT_BY_STORE_NAME_Z_A:
					sortBy = SORT_BY_STORE_NAME_Z_A;
					BringData();
					break;

				default:
					// Ids not handled above fall through to ListFragment's handling.
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Uses the clicked position as an index into the parallel lists. Clicking the footer row
	 * (position 10 with 10 stores) or clicking before the first load finishes throws, and the
	 * catch shows the error toast instead.
	 */
	public void GetLatestBargains(int position){
		try {
			String storename = storenames.get(position);
			String storeids = storeid.get(position);

			Intent myIntent = new Intent(getActivity().getBaseContext(),Items.class);
			myIntent.putExtra("storeid", storeids);
			myIntent.putExtra("storename", storename);
			startActivityForResult(myIntent, 0);
			
		} 
		catch (Exception e) {
			Toast.makeText(StoresFragment.this.getActivity().getBaseContext(),getString(R.string.msgError),  Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the multi-pin StoreLocation map, passing only the store id.
	 */
	public void ViewLocationOnMap(int position){
		try {
			Intent myIntent = new Intent(StoresFragment.this.getActivity().getBaseContext(), StoreLocation.class);
			myIntent.putExtra("storeid", storeid.get(position));
			startActivityForResult(myIntent, 0);
		} 
		catch (Exception e) {
			Toast.makeText(StoresFragment.this.getActivity().getBaseContext(),getString(R.string.msgError),  Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Switches the flag first so onCreateContextMenu builds the sort menu for this open.
	 */
	public void openSortingMenu(FragmentActivity activity){
		contextMenu = SORTING_CONTEXT_MENU;
		activity.openContextMenu(getListView());
	}
	
	
	private Runnable loadFirstTime = new Runnable() {
		public void run() {
			Log.e("log_tag","Dealtic -> StoresFragment: loadFirstTime");

			// Blocks the scroll listener from starting a page load while the first page is being
			// fetched.
			loadingMore = true;
			try {
				page = 1;
				
				JSONObject json = JSONfunctions.getJSONfromURL(queryURL+ "&page=" + Integer.toString(page));

				try {
					if (json != null) {
						JSONArray stores = json.getJSONArray("stores");
						// Fresh lists replace the old ones, so a reload after a sort change starts
						// from the new order instead of appending.
						storescategory = new ArrayList<String>();
						storesimage = new ArrayList<String>();
						storeid = new ArrayList<String>();
						storenames = new ArrayList<String>();

						int result = stores.length();
						// A full first page (10 or more stores) means more may follow. For
						// example, 7 stores leads straight to the "no more items" text.
						if (result > 0 && result >= itemsPerPage)
							footerText = getString(R.string.itemLoadingItems);
						else
							footerText = getString(R.string.itemNoMoreItems);

						for (int i = 0; i < stores.length(); i++) {
							JSONObject e = stores.getJSONObject(i);
							storeid.add(e.getString("ID"));
							storenames.add(e.getString("Name"));
							storescategory.add(e.getString("Category Name"));
							storesimage.add(e.getString("Image"));
						}

						// The adapter must be created and attached on the UI thread. It is posted
						// before UpdateFooterText, so loadingMore is cleared only after the list
						// has its adapter.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								adapter = new LazyAdapter(getActivity(),
										storesimage, storenames, storescategory,null,null);
								setListAdapter(adapter);
							}
						});

						getActivity().runOnUiThread(UpdateFooterText);
					} 
					else
						Utils.toast(StoresFragment.this, R.string.msgWeAreDoingSomeServerMaintenance, Toast.LENGTH_LONG);

				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());

					Utils.toast(StoresFragment.this, R.string.msgError, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data ");

				Utils.toast(StoresFragment.this, R.string.msgError, Toast.LENGTH_SHORT);
			}
			if (pd != null)
				pd.dismiss();
		}
	};

	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			Log.e("log_tag",
					"Dealtic -> StoresFragment: loadMoreListItems");
			try {
				// The page is advanced before the fetch and decremented in both catch blocks, so a
				// failed page is requested again.
				page++;
				JSONObject json = JSONfunctions.getJSONfromURL(
						queryURL + "&page=" +	Integer.toString(page));
				try {
					// A null reply throws here, and the outer catch handles it with page--.
					JSONArray stores = json.getJSONArray("stores");

					// An empty page leaves the lists unchanged and only updates the footer.
					if (stores.length() != 0) {
						if (stores.length() < itemsPerPage)
							footerText = getString(R.string.itemNoMoreItems);
						// loop through each store and add it to the lists
						for (int i = 0; i < stores.length(); i++) {
							JSONObject e = stores.getJSONObject(i);
							storeid.add(e.getString("ID"));
							storenames.add(e.getString("Name"));
							storescategory.add(e.getString("Category Name"));
							storesimage.add(e.getString("Image"));
						}

						// Posted in order: returnRes adds the rows and then UpdateFooterText shows
						// the footer and clears loadingMore.
						getActivity().runOnUiThread(returnRes);
						getActivity().runOnUiThread(UpdateFooterText);
					} else {
						footerText = getString(R.string.itemNoMoreItems);
						getActivity().runOnUiThread(UpdateFooterText);
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data 1" + e.toString());
					// The failed page is asked for again on the next scroll.
					page--;
					getActivity().runOnUiThread(UpdateFooterText);
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data 2" + e.toString());
				page--;
				// getActivity() can be null once the fragment is detached, so the footer update is
				// skipped in that case.
				if (getActivity() != null)
					getActivity().runOnUiThread(UpdateFooterText);
			}

		}
	};

	private Runnable returnRes = new Runnable() {
		public void run() {
			if (storenames != null && storenames.size() > 0) {
				// The fixed 10 matches itemsPerPage. After page 2 arrives, copying starts at index
				// 10 and runs to the end of the lists, so only the rows just appended are added to
				// the adapter.
				int startindex = (page - 1) * 10;
				int storenamessize = storenames.size();
				for (int i = startindex; i < storenamessize; i++)
					adapter.addItem(storesimage.get(i), storenames.get(i),
							storescategory.get(i), null);
			}
			adapter.notifyDataSetChanged();

			loadingMore = false;

			// Keeps the static reference pointing at this fragment's current list view.
			SFListView = StoresFragment.this.getListView();
		}
	};

	private Runnable UpdateFooterText = new Runnable() {
		public void run() {
			Log.e("log_tag", "Dealtic -> StoresFragment: UpdateFooterText");
			// The footer text view is looked up through the activity and may be missing once the
			// fragment's view is gone; in that case only loadingMore is cleared.
			TextView txtViw = (TextView) getActivity().findViewById(R.id.storefooterText);
			if (txtViw != null)
				txtViw.setText(footerText);
			loadingMore = false;
		}
	};

	/**
	 * Same effect as openSortingMenu, but uses this fragment's own activity.
	 */
	private OnClickListener sortListener = new OnClickListener() {
		public void onClick(View v) {
			contextMenu = SORTING_CONTEXT_MENU;
			getActivity().openContextMenu(getListView());
		}
	};

	// Sorting Variables
	static int sortBy = SORT_BY_STORE_NAME_A_Z;

	@Override
	public void onResume() {
		super.onResume();

		// Apply the language chosen in the preferences ("0" = Arabic, otherwise English)
		final String lang = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("language", "1");
		Locale locale;
		if (lang.equals("0"))
			locale = new Locale("ar");
		else
			locale = new Locale("en");

		// Changes the default locale and the application resources, so later getString calls use
		// the chosen language. The already built query keeps the languageid read in onCreate.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());
	}
}
