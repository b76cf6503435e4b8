/*
 * Shows a paged list of deals fetched as JSON from a remote service, with searching, sorting and a
 * per-row menu to open an item's details or add it to a shopping list kept in a local database.
 * BringData builds the query URL from the search key, sort order, category and store, then runs
 * loadFirstTime on a new thread. That thread fetches page 1, rebuilds the parallel row lists and
 * sets a LazyAdapter on the UI thread. Scrolling the footer into view starts loadMoreListItems,
 * which fetches the next page, appends it to the same lists and posts returnRes and
 * UpdateFooterText to move the new rows into the adapter. The page counter, the loadingMore flag
 * and the row lists are shared between the UI thread and these worker threads, and one row
 * position indexes every list at once.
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
import android.view.Menu;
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
import android.widget.AdapterView.OnItemLongClickListener;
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

public final class AllFragment extends ListFragment {

	/**
	 * The list view last attached by any instance; it is static, so it is shared across instances,
	 * and it is set in onActivityCreated and again by returnRes.
	 */
	public static ListView AFListView;
	LazyAdapter adapter;
	String userid;
	String message = "";
	int languageid;
	String queryurl = "";
	int page = 1;
	String storeid = "";
	String storename = "";
	String productcategoryid = "";
	String searchKey = "";
	String currentBargainid = "";
	String footerText = "";
	/**
	 * Chooses which menu onCreateContextMenu builds; the loaders and sort openers set it back to
	 * SORTING_CONTEXT_MENU.
	 */
	int contextMenu = SORTING_CONTEXT_MENU;
	/**
	 * A page holding fewer rows than this is taken as the last one, and the footer then says there
	 * are no more items.
	 */
	int itemsPerPage = 10;
	boolean loadingMore = false;
	private static boolean Loaded = false; 
	
	/**
	 * Static, so it outlives the instance: the ShowSortingMenu options set it, and loadFirstTime
	 * dismisses it once its load ends, whether it succeeded or failed.
	 */
	static ProgressDialog pd;
	// Context Menu constants
	static final int ADD_TO_MY_WISH_LIST = Menu.FIRST;
	static final int CANCEL = Menu.FIRST + 1;
	/**
	 * The two *_CONTEXT_MENU values are only stored in contextMenu to choose a menu layout; they
	 * are not added as menu items.
	 */
	static final int PRODUCT_CONTEXT_MENU = Menu.FIRST + 2;
	static final int SORTING_CONTEXT_MENU = Menu.FIRST + 3;

	//Sort By
	static int sortBy = 7;
	/**
	 * Menu.FIRST is 1, so these ids run from 5 to 9, and the chosen menu id is itself what
	 * BringData sends as the so parameter. The default sortBy of 7 equals SORT_BY_ITEM_NAME_NEW.
	 */
	static final int SORT_BY_MOST_POPULAR = Menu.FIRST + 4;	
	static final int SORT_BY_HIGH_RATING = Menu.FIRST + 5;
	static final int SORT_BY_ITEM_NAME_NEW = Menu.FIRST + 6;
	static final int SORT_BY_ITEM_NAME_PRICE_L_H = Menu.FIRST + 7;
	static final int SORT_BY_ITEM_NAME_PRICE_H_L = Menu.FIRST + 8;
	static final int SORT_BY = Menu.FIRST + 9;
	static final int ITEM_DETAILS = Menu.FIRST + 10;
	static final int ADD_TO_SHOPPING_LIST = Menu.FIRST + 11;
	static final int REFRESH_LIST = Menu.FIRST + 12;
	/**
	 * Parallel lists with one entry per loaded row, where index i in each list describes the same
	 * product. loadFirstTime replaces them and loadMoreListItems appends to them, so every product
	 * must add exactly one entry to each list, or the positions drift apart.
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
	/**
	 * Bundle keys under which onSaveInstanceState stores the paging, query, menu, footer and
	 * search state.
	 */
	private final String CURRENT_PAGE = "1";
	private final String URL_QUERY = "2";
	private final String CONTEXT_MENU = "3";
	private final String FOOTER_TEXT = "4";
	private final String SEARCH_KEY = "5";
	/**
	 * footerView holds the footerText TextView, which shows the loading, no-more-items and
	 * no-network messages.
	 */
	View footerView;
	View headerView;
	//Shopping List variables
    private ShoppingListDatabaseHelper databaseHelper;
	private MyShoppingListAdapter 		shoppingListAdapter; 
    /**
     * The list inside the shopping-list dialog, not the fragment's own list. FillShoppingList
     * fills it, and AddCurrentItemToShoppingList reads its row count.
     */
    private ListView 					listView;
	
	/**
     * Create a new instance of the fragment
     */
    public static AllFragment newInstance() {
    	Log.e("log_tag", "Dealtic -> AllFragment: newInstance()");
    	AllFragment f = new AllFragment();
        return f;
    }

    /**
     * sortBy is static, so this sort order applies to every AllFragment. It takes effect when the
     * new fragment's onCreate calls BringData.
     */
    public static AllFragment newInstance(int sortid) {
    	Log.e("log_tag", "Dealtic -> AllFragment: newInstance(int)");
    	AllFragment f = new AllFragment();
    	sortBy = sortid;
    	return f;
    }
    
    @Override
	public void onResume() {
		Log.e("log_tag", "Dealtic -> AllFragment: OnResume()");
    	super.onResume();
	}
    
    @Override
	public void onStop() {
    	Log.e("log_tag", "Dealtic -> AllFragment: onStop()");
		super.onStop();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("log_tag", "Dealtic -> AllFragment: onCreate()");
		super.onCreate(savedInstanceState);
		// The user id defaults to "-1" when none is stored. Loading starts here, before any view
		// exists, so the loader reaches the list only through runOnUiThread.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userid = settings.getString("userid","-1");
		languageid = Utils.CurrentLanguageCode(getActivity());		
		BringData();
    }


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("log_tag", "Dealtic -> AllFragment: onCreateView()");
        View detailListHeader = inflater.inflate(R.layout.spnstores, null, false);
        // The store header is inserted into the container at index 0, above the list, not into the
        // list itself, once: a view made again finds it there already.
        if(container.findViewById(R.id.txtsearch) == null)
        	container.addView(detailListHeader, 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		headerView = (( LayoutInflater )getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.spnstores, null, false ); 
		footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.listfooter, null, false );
		// The footer is added before any adapter is set, because on older platforms addFooterView
		// must come before setListAdapter.
		getListView().addFooterView(footerView);
		// Lets openContextMenu(getListView()) in sortListener and openSortingMenu show the menu
		// from onCreateContextMenu. A long press on a row is consumed by the listener below
		// instead.
		registerForContextMenu(getListView());
		getListView().setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}                 
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with 10 rows plus the footer, totalItemCount is 11. When
				// firstVisibleItem is 3 and 8 rows are visible, lastInScreen is 11, which equals
				// the total, so the next page is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if((totalItemCount > 0) && (lastInScreen == totalItemCount)) {
					// The footer counts in totalItemCount, so the last visible row equals the
					// total once the footer scrolls into view. loadingMore stops a second page
					// request while one is in flight. It is cleared only on the UI thread by
					// returnRes, UpdateFooterText or allowPaging.
					if(!loadingMore) {
						TextView txtViw = (TextView) footerView.findViewById(R.id.footerText);
						// With no network, only the message is shown and loadingMore stays false,
						// so the next scroll event tries again.
						if(!Utils.isNetworkAvailable(getActivity())) {
							footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
							txtViw.setText(footerText);
						} else {
							// The footer keeps its old text until UpdateFooterText runs after the
							// page arrives.
							footerText = getString(R.string.itemLoadingItems);
							loadingMore = true;
					        Thread thread =  new Thread(loadMoreListItems);
					        thread.start();
						}
					}				                	
				}
			}
	    });

		ListView lv = getListView(); 
		lv.setTextFilterEnabled(true);  
		lv.setOnItemClickListener(new OnItemClickListener(){

		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   // The position is used directly as the index into the row lists. GetItemDetails
			   // ignores positions beyond bargainids, such as the footer row.
			   GetItemDetails(position);
		   }
		});
		

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
    		@Override
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    			if(position < productname.size()) // not the footer row
    				ShowProductMenu(position);
    			// The long press is consumed, so no item click or context menu follows it.
    			return true;
    		}
		});
		AFListView = getListView();
	}

	public void onSaveInstanceState (Bundle outState) {
		// onSaveInstanceState stores the page number, the last query URL, the menu mode, the
		// footer text and the search key.
		outState.putInt(CURRENT_PAGE, page);
		outState.putString(URL_QUERY, queryurl);
		outState.putInt(CONTEXT_MENU, contextMenu);
		outState.putString(FOOTER_TEXT, footerText);
		outState.putString(SEARCH_KEY, searchKey);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on the worker thread started by BringData. Setting loadingMore to true blocks scroll
	 * paging until UpdateFooterText clears it on the UI thread.
	 */
	private Runnable loadFirstTime = new Runnable(){
	    public void run() {
	    	Log.e("log_tag", "Dealtic -> AllFragment: loadFirstTime");
	    	contextMenu = SORTING_CONTEXT_MENU;
	    	loadingMore = true;
	    	try{
			    // The page is reset so that later scroll loads continue from page 2 of this query.
			    page = 1;
				JSONObject json = JSONfunctions.getJSONfromURL(queryurl + "&page=" + Integer.toString(page));
				try{
					// The old lists are replaced only after the "product" array is found. A
					// response without that array leaves the previous rows in place and shows the
					// error toast, and a null response fails in the outer catch.
					JSONArray product = json.getJSONArray("product");
					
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
					// For example, 7 rows is fewer than 10, so the footer says no more items.
					// Exactly 10 rows keeps "loading", and 0 rows also says no more items.
					if(result > 0) {
						if(result < itemsPerPage) {
							footerText = getString(R.string.itemNoMoreItems);
						} else {
							footerText = getString(R.string.itemLoadingItems);
						}
					} else {
						footerText = getString(R.string.itemNoMoreItems);
					}

					for(int i=0;i<product.length();i++){
						JSONObject e = product.getJSONObject(i);
						bargainids.add(e.getString("ID"));
						productname.add(e.getString("Product"));
						productimage.add(e.getString("Image"));
						productstore.add(e.getString("Store"));
						productcategoryids.add(e.getString("ProductcategoryID"));
						productcategory.add(e.getString("CategoryName"));
						// A JSON-null Price becomes "-1"; otherwise the price and currency are
						// joined with a space, for example "4.99" and "EUR" give "4.99 EUR".
						productprice.add(
								(e.isNull("Price")==false) ? 
										(e.getString("Price") + " " + e.getString("Currency")) : "-1");
						// getString throws when a key is missing, so one row without OldPrice or
						// any other read key sends the whole page to the catch. Only Price and
						// Rating are checked for JSON null.
						oldPrices.add(getString(R.string.tvLastPrice) + ": " + e.getString("OldPrice") + " " + e.getString("Currency"));
						productRating.add((e.isNull("Rating")==false) ? (e.getString("Rating")) : "-1");
					}
					// The adapter is created and set on the UI thread, because views may only be
					// changed there.
					getActivity().runOnUiThread( new Runnable(){
			            public void run() {
			            	if(getActivity() == null) return; // the user left (e.g. rotated) while it loaded
							adapter = new LazyAdapter(getActivity(), productimage, productname, productprice, productstore, productRating);
							setListAdapter(adapter);
			            }
			        });
					// This is queued after the adapter runnable, so the footer updates and
					// loadingMore is cleared only once the new adapter is in place.
					getActivity().runOnUiThread( UpdateFooterText);
				} catch(JSONException e1){
					Log.e("log_tag", "Error parsing data 1"+e1.toString());
					getActivity().runOnUiThread(showError);
				}
			}catch(Exception e){
				Log.e("log_tag", "Error parsing data 2"+e.toString());
				if(getActivity() != null)
					getActivity().runOnUiThread(showError);
			}
			// Dismissed on success and on failure alike; pd is set only when the load was started
			// from ShowSortingMenu.
			if(pd!=null){
				pd.dismiss();
			}
	    }
	};
	// The loader thread has no looper to toast on
	private Runnable showError = new Runnable(){
		public void run() {
			if(getActivity() == null) return;
			Toast.makeText(getActivity(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Appends to the lists that loadFirstTime created, so it relies on a first load having
	 * succeeded. The page number is raised before the request and lowered again on any failure, so
	 * the same page is asked for next time.
	 */
	private Runnable loadMoreListItems = new Runnable(){
		public void run() {
			contextMenu = SORTING_CONTEXT_MENU;
	    	try{
	    		page++;
				JSONObject json = JSONfunctions.getJSONfromURL(queryurl + "&page=" + Integer.toString(page));
				try{
					JSONArray product = json.getJSONArray("product");
					
					// For an empty page, nothing is posted to the UI thread, so loadingMore stays
					// true and scrolling requests no more pages until a new BringData load clears
					// it.
					if(product.length()!=0){
						// For example, a page of 4 rows is the last one; the rows are still
						// appended and the footer then says no more items.
						if(product.length() < itemsPerPage) {
							footerText = getString(R.string.itemNoMoreItems);
						}
						for(int i=0;i<product.length();i++){
							JSONObject e = product.getJSONObject(i);
							
					    	bargainids.add(e.getString("ID"));
							productname.add(e.getString("Product"));
							productstore.add(e.getString("Store"));
							productimage.add(e.getString("Image"));
							productcategoryids.add(e.getString("ProductcategoryID"));
							productcategory.add(e.getString("CategoryName"));
							productprice.add(
									(e.isNull("Price")==false) ? 
											(e.getString("Price") + " " + e.getString("Currency")) : "-1" );
							oldPrices.add(getString(R.string.tvLastPrice)+ ": " + e.getString("OldPrice")+ " " + e.getString("Currency"));
							productRating.add((e.isNull("Rating")==false) ? e.getString("Rating") : "-1");
						}
						// returnRes and then UpdateFooterText run in this order on the UI thread:
						// the rows are added first, and loadingMore is cleared last by
						// UpdateFooterText.
						getActivity().runOnUiThread( returnRes);
						getActivity().runOnUiThread( UpdateFooterText);
					} else {
						footerText = getString(R.string.itemNoMoreItems);
					}
				} catch(JSONException e1){
					Log.e("log_tag", "Error parsing data 1"+e1.toString());
					// The page is asked for again on the next scroll.
					page--;
					if(getActivity() != null)
						getActivity().runOnUiThread( allowPaging);
				}
			}catch(Exception e){
				Log.e("log_tag", "Error parsing data 2"+e.toString());
				page--;
				if(getActivity() != null)
					getActivity().runOnUiThread( allowPaging);
			}
	    }
	};
	private Runnable returnRes = new Runnable(){

        public void run() {
        	if(productname != null && productname.size() > 0){
    			// Only the rows of the newest page are copied. For page 2 the copy starts at index
    			// (2-1)*10 = 10, which assumes that each earlier page held 10 rows, matching
    			// itemsPerPage.
    			for(int i=(page-1)*10;i<productname.size();i++){
    				adapter.addItem(productimage.get(i), productname.get(i), productprice.get(i), productstore.get(i), productRating.get(i));
    			}
    		}
        	if(getView() != null) // the page's view goes when the user moves two pages away
        		AFListView = getListView();
        	// The adapter gained rows in place, so the list is told to redraw.
        	adapter.notifyDataSetChanged();
        	loadingMore = false;
        }
    };
    
    /**
     * Clears loadingMore after a page failed, so the next scroll asks for it again. The footer is
     * left as it is: setting its text lays the list out, which would ask again at once.
     */
    private Runnable allowPaging = new Runnable(){
        public void run() {
        	loadingMore = false;
        }
    };

    private Runnable UpdateFooterText = new Runnable(){
        public void run() {
        	// Shows the footerText that the worker thread computed; it must run on the UI thread,
        	// and it also ends the loading state.
        	TextView txtViw = (TextView) footerView.findViewById(R.id.footerText);
        	txtViw.setText(footerText);
        	loadingMore = false;
        }
    };
    
	/**
	 * Run on its own thread from GetItemDetails. It reads currentBargainid when it runs, and the
	 * response is ignored.
	 */
	private Runnable UpdateNumberOfHits = new Runnable(){
        public void run() {
    		String url = Utils.SERVICE_URL + "Handler.ashx?srv=updateNoOfHits" +      			
        			"&bargainid=" + currentBargainid + 
        			"&userid=" + userid +
        			"&os=1";
    	    JSONfunctions.getJSONfromURL(url);
        }
    };

	// Searches with the text typed in the search box
	private OnClickListener searchListener = new OnClickListener() {
		public void onClick(View v) {
			// The search box is in the header that onCreateView added to the container, so it is
			// found through the activity rather than the list.
			EditText text = (EditText) getActivity().findViewById(R.id.txtsearch);
			searchKey = text.getText().toString();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			BringData();
		}
	};

	// Clears the search box and reloads the full list
	private OnClickListener refreshListener = new OnClickListener() {
		public void onClick(View v) {
			EditText searchtxt = (EditText) getActivity().findViewById(R.id.txtsearch);
			searchtxt.setText("");
			searchKey = "";
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchtxt.getWindowToken(), 0);
			BringData();
		}
	};

	private OnClickListener sortListener = new OnClickListener() {
		public void onClick(View v) {
			contextMenu = SORTING_CONTEXT_MENU;
			getActivity().openContextMenu(getListView());
		}
	};
	
        
/***********************************************************************
 * 
 *Function: BringData
 *Description: This function is responsible for getting data out 
 *				of online service
 *                     
 **********************************************************************/
	public void BringData() {
		Log.e("log_tag", "Dealtic -> AllFragment: BringData");
		// Without a network, a dialog is shown and the current rows and the query URL stay as they
		// were.
		if(Utils.isNetworkAvailable(getActivity())==false){
        	Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
			return;
		}
		// The search key is trimmed and URL-encoded, so "red shoes" is sent as "red+shoes". The
		// category and store default to empty strings, so those parameters are sent empty unless
		// set, and orderby is always empty.
		queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=items" +      			
	        	    	"&lang="+languageid+
	        	    	"&sk="+ URLEncoder.encode(searchKey.trim()) +
	        	    	"&so="+ Integer.toString(sortBy) +
	        	    	"&productCategory="+productcategoryid+
	        	    	"&store="+storeid+
	        	    	"&orderby="+
	        	    	"&os=1";
        // Each call starts its own thread running loadFirstTime with the queryurl just built.
        Thread thread =  new Thread(loadFirstTime);
        thread.start();		
	}

	/**
	 * The contextMenu mode decides the layout: product actions or sort options. Any other value
	 * adds no items.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(contextMenu == PRODUCT_CONTEXT_MENU){
			menu.setHeaderTitle(getString(R.string.mnuActions));
			menu.add(0, ITEM_DETAILS, 0, getString(R.string.mnuProductDetails));
			menu.add(0, ADD_TO_SHOPPING_LIST, 0, getString(R.string.mnuAddToShoppingList));
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
		} else if(contextMenu == SORTING_CONTEXT_MENU) {
			menu.setHeaderTitle(getString(R.string.mnuSortBy));
			menu.add(0, SORT_BY_MOST_POPULAR, 0, getString(R.string.mnuMostPopular));
			menu.add(0, SORT_BY_HIGH_RATING, 0, getString(R.string.mnuHighRating));
			menu.add(0, SORT_BY_ITEM_NAME_NEW, 0, getString(R.string.mnuNew));
			menu.add(0, SORT_BY_ITEM_NAME_PRICE_L_H, 0, getString(R.string.mnuPriceAsc));
			menu.add(0, SORT_BY_ITEM_NAME_PRICE_H_L, 0, getString(R.string.mnuPriceDesc));
			menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
		}
	}
	public boolean onContextItemSelected(MenuItem item) {
    	boolean canDo = true;
		// Only the product actions use info, where its id serves as the row index into the lists.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// CANCEL skips the network check and returns true, which simply closes the menu.
		if(item.getItemId()!=CANCEL){
			if(Utils.isNetworkAvailable(getActivity())==false){
	        	Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
	        	canDo = false;
	        } else {
				switch (item.getItemId()) {
					case ADD_TO_MY_WISH_LIST:
						AddToWatchList((int)info.id);
						break;
					case ITEM_DETAILS:
						GetItemDetails((int)info.id);
						break;
					case ADD_TO_SHOPPING_LIST:
						AddToShoppingList((int)info.id);
						break;
					case CANCEL:
						break;
					case SORT_BY_MOST_POPULAR://sort_by_most_popular
						sortBy = SORT_BY_MOST_POPULAR;
						BringData();
				        break;
					case SORT_BY_HIGH_RATING://sort_by_high_rating
						sortBy = SORT_BY_HIGH_RATING;
						BringData();
				        break;
					case SORT_BY_ITEM_NAME_NEW://sort_by_newest
						sortBy = SORT_BY_ITEM_NAME_NEW;
						BringData();
				        break;
					case SORT_BY_ITEM_NAME_PRICE_L_H://sort_by_price_ascending
						sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
						BringData();				    	
				        break;
					case SORT_BY_ITEM_NAME_PRICE_H_L://sort_by_price_descending
						sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
						BringData();
				        break;
					default :
						// Item ids this fragment does not handle are passed to the superclass, and
						// its answer is returned.
						canDo = super.onContextItemSelected(item);
						break;
				}
	        }
		}
		return canDo;
	}

/***********************************************************************
 * 
 *Function: AddToShoppingList
 *Description: This function is responsible for adding an item to either 
 *				the current shopping list or a newly added one from either
 *				search list or list of items
 *                      
 **********************************************************************/
	private void AddToShoppingList(int id) {
		// Any exception raised while building the shopping-list dialog is turned into an error
		// toast.
		try{
			AddOrEditShoppingList(id);
		} catch (Exception e){
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void AddToWatchList(int id) {
		try{
			// The productid parameter is filled from productcategoryids at the row index. A bad
			// index throws, and the catch turns it into an error toast. The success toast does not
			// depend on the response.
			String query = Utils.SERVICE_URL + "Handler.ashx?srv=addWatchList"+ 
					        "&productid=" + productcategoryids.get(id)+
					        "&userid=" + userid;
			JSONfunctions.getJSONfromURL(query);
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList), Toast.LENGTH_SHORT).show();
		} catch (Exception e){
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}


/***********************************************************************
 * 
 *Function: GetItemDetails
 *Description: This function is responsible for showing details of 
 *				an item clicked on
 *                      
 **********************************************************************/	
	private void GetItemDetails(int id) {
		try{
			// Rows outside the loaded range, such as the footer, are ignored without a message.
			if(id < bargainids.size()){
				String bargainid = bargainids.get(id);
				currentBargainid = bargainid;
					
				//update number of hits
			    Thread thread =  new Thread(UpdateNumberOfHits);
			    thread.start();	
				Intent myIntent = new Intent(getActivity().getBaseContext(), ItemDetails.class);
				myIntent.putExtra("bargainid", bargainid);
				myIntent.putExtra("languageid", "1");
				startActivityForResult(myIntent, 0);			
			}
		}catch (Exception e){
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}


/***********************************************************************
 * 
 *Function: openSortingMenu
 *Description: This function is responsible for showing sorting menu
 *                      
 **********************************************************************/
	public void openSortingMenu(final AllFragment f) {
		// The menu opens through the given fragment's activity but on this fragment's list, so the
		// sort menu from onCreateContextMenu is shown.
		contextMenu = SORTING_CONTEXT_MENU;
		f.getActivity().openContextMenu(getListView());
	}

	
/***********************************************************************
 * 
 *Function: onOptionsItemSelected
 *Description: This function is responsible for getting the selected 
 *				optionMenu item e.g. Sort By
 *id -> 10 when Sort By is selected
 *                      
 **********************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// SORT_BY is consumed without action, and REFRESH_LIST reloads page 1. Returning false for
		// other ids lets the activity or other fragments handle them.
		switch (item.getItemId()){
    		case SORT_BY://sort_by//this value is not used anymore
    		return true;
    		case REFRESH_LIST:
    		BringData();
    		return true;
		}

	    return false;
	}
	
/***********************************************************************
 * 
 *Function: AddOrEditShoppingList
 *Description: This function is responsible for showing a popup dialog
 *				that brings the current lists
 *                      
 **********************************************************************/
	private void AddOrEditShoppingList(final int itemPosition){
		// Lists the saved shopping lists. Tapping one stores the row at itemPosition in that list
		// and closes the dialog, and the add button opens a second dialog for a new list.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.myshoppinglist);
		dialog.setTitle(R.string.hMyShoppingLists);	
		
		LinearLayout addNewShoppingList = (LinearLayout) dialog.findViewById(R.id.btnAddNewShoppingList);
		addNewShoppingList.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				AddOrEditShoppingList();
			}
		});
		
		listView = (ListView) 	dialog.findViewById(R.id.lv_shoppinglist);
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The adapter's row id is passed on as the shopping list id.
		    	AddCurrentItemToShoppingList(id, itemPosition);
		    	dialog.dismiss();
		    }
		});

		//displays to the list view on the dialog
		FillShoppingList();
		dialog.show();
	}
	
/***********************************************************************
 * 
 *Function: AddOrEditShoppingList
 *Description: This function is responsible for showing a popup dialog
 *				that adds a new shopping list to the current shopping list
 *                      
 **********************************************************************/
	private void AddOrEditShoppingList(){
		// Creates a shopping list from the typed title. A blank or whitespace-only title does
		// nothing, so the dialog stays open.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.shoppinglistentry);
		dialog.setTitle(R.string.hShoppingListTitle);
		
		Button cancel = (Button) dialog.findViewById(R.id.btnSLTCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button save = (Button) dialog.findViewById(R.id.btnSLTSave);
		save.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				EditText title = (EditText) dialog.findViewById(R.id.etShoppingListTitle);
				if(!title.getText().toString().trim().equals("")){
					ShoppingListDatabaseHelper sldbhelper;
					sldbhelper = new ShoppingListDatabaseHelper(getActivity());
					String userName = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("username", "1");
					String userId = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("userid", "-1");
					// The stored user id defaults to "-1", which parses to -1; the username
					// defaults to "1". After the insert, the first dialog's list is refilled.
					sldbhelper.insertShoppingList(title.getText().toString(), false, Integer.parseInt(userId), userName, false, 0);
					AllFragment.this.FillShoppingList();
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
		
/***********************************************************************
 * 
 *Function: FillShoppingList
 *Description: This function is responsible for filling the list that 
 *				would be shown in the popup shopping list dialog
 *                      
 **********************************************************************/
	private void FillShoppingList(){
		// new Handler() binds to the calling thread's looper, so the adapter is set on a later
		// pass of the UI loop, after AddOrEditShoppingList has shown the dialog. The listView
		// field must already point at the dialog's list.
		databaseHelper = new ShoppingListDatabaseHelper(getActivity());
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				shoppingListAdapter = new MyShoppingListAdapter(
										getActivity(), 
										databaseHelper.getAllShoppingListData()
									  );
		        listView.setAdapter(shoppingListAdapter);
			}
		});
	}
	
/***********************************************************************
 * 
 *Function: AddCurrentItemToShoppingList
 *Description: This function is responsible for storing the selected 
 *				item in the chosen shopping list
 *                      
 **********************************************************************/
	private void AddCurrentItemToShoppingList(long shoppinglistid, int itemPosition){
		// Stores the row's name and store, the userid field and the bargain id parsed as ints, the
		// chosen list id, and the dialog list's row count as the last argument. Both userid and
		// the bargain id must be numeric strings.
		databaseHelper = new ShoppingListDatabaseHelper(getActivity());
		databaseHelper.insertShoppingListItem(productname.get(itemPosition), 
												productstore.get(itemPosition), 
												false, 
												Integer.parseInt(userid), 
												PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("username", "-1"), 
												(int)shoppinglistid,
												Integer.parseInt(bargainids.get(itemPosition)),
												listView.getCount());
		Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgProductHasBeenAddedSuccessfullyToYourShoppingList), Toast.LENGTH_SHORT).show();
	}

/***********************************************************************
 * 
 *Function: ShowProductMenu
 *Description: This function is responsible for showing the main products
 *				menu -> product details, add to shopping list and cancel
 *                      
 **********************************************************************/
public void ShowProductMenu(final int itemIndex){
	// A dialog offering the same product actions as the context menu; each option closes it.
	final Dialog dialog = new Dialog(getActivity());
	dialog.setContentView(R.layout.product_menu);
	dialog.setTitle(R.string.hOptions);

	LinearLayout productDetails = (LinearLayout) dialog.findViewById(R.id.mnuProductDetails);
	productDetails.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			GetItemDetails(itemIndex);
			dialog.dismiss();
		}
	});
	LinearLayout addToShoppingList = (LinearLayout) dialog.findViewById(R.id.mnuAddToShoppingList);
	addToShoppingList.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			AddToShoppingList(itemIndex);
			dialog.dismiss();
		}
	});
	LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.mnuCancel);
	cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});
	
	dialog.show();
}

/***********************************************************************
 * 
 *Function: ShowSortingMenu
 *Description: This function is responsible for showing sorting menu
 * 					sort_by_most_popular
 * 					sort_by_high_rating
 * 					sort_by_newest
 * 					sort_by_price_ascending
 * 					sort_by_price_descending
 *                      
 **********************************************************************/
public void ShowSortingMenu(Context c){
	// Each option shows a cancellable, indeterminate progress dialog on the given context and
	// keeps it in pd so loadFirstTime can dismiss it. It then sets sortBy and reloads from page 1.
	// The view ids map as follows: mnuItemNameAsc gives most popular, mnuItemNameDesc gives high
	// rating, mnuNew gives newest, and the two price ids give ascending and descending price.
	final Context cont = c; 
	final Dialog dialog = new Dialog(getActivity());
	dialog.setContentView(R.layout.sort_menu);
	dialog.setTitle(R.string.mnuSortBy);	

	LinearLayout itemNameAsc = (LinearLayout) dialog.findViewById(R.id.mnuItemNameAsc);
	itemNameAsc.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(cont,
	 			   getString(R.string.msgLoading),
	 			   getString(R.string.msgLoadingPleaseWait), true, true);
			sortBy = SORT_BY_MOST_POPULAR;
			BringData();
			dialog.dismiss();
		}
	});
	LinearLayout itemNameDesc = (LinearLayout) dialog.findViewById(R.id.mnuItemNameDesc);
	itemNameDesc.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(cont,
		 			   getString(R.string.msgLoading),
		 			   getString(R.string.msgLoadingPleaseWait), true, true);
			sortBy = SORT_BY_HIGH_RATING;
			BringData();
			dialog.dismiss();
		}
	});
	LinearLayout mNew = (LinearLayout) dialog.findViewById(R.id.mnuNew);
	mNew.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(cont,
	 			   getString(R.string.msgLoading),
	 			   getString(R.string.msgLoadingPleaseWait), true, true);
    		sortBy = SORT_BY_ITEM_NAME_NEW;
			BringData();
			dialog.dismiss();
		}
	});
	LinearLayout priceAsc = (LinearLayout) dialog.findViewById(R.id.mnuPriceAsc);
	priceAsc.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(cont,
	 			   getString(R.string.msgLoading),
	 			   getString(R.string.msgLoadingPleaseWait), true, true);
			sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
			BringData();
			dialog.dismiss();
		}
	});
	LinearLayout priceDesc = (LinearLayout) dialog.findViewById(R.id.mnuPriceDesc);
	priceDesc.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(cont,
	 			   getString(R.string.msgLoading),
	 			   getString(R.string.msgLoadingPleaseWait), true, true);
			sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
			BringData();
			dialog.dismiss();
		}
	});
	LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.mnuCancel);
	cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the sort dialog without changing sortBy or reloading.
			dialog.dismiss();
		}
	});

	dialog.show();
}


}
