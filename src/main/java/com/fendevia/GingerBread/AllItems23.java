/*
 * Shows a paged product list loaded from a JSON web service, with search, sorting and a category
 * filter in the action bar. BringData builds one query string from the search key, sort code,
 * category, store and user, then runs loadFirstTime on a new thread. loadFirstTime replaces nine
 * parallel lists and sets a new adapter on the UI thread. When the list is scrolled to its end,
 * loadMoreListItems fetches the next page and returnRes appends it to the adapter. The loadingMore
 * flag keeps a second load from starting while one runs, and the lists are handed across
 * configuration changes through onRetainNonConfigurationInstance.
 */
package com.fendevia.GingerBread;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.DBAdapter;
import com.fendevia.JSONfunctions;
import com.fendevia.LazyAdapter;
import com.fendevia.R;
import com.fendevia.SpinnerLazyAdapter;
import com.fendevia.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are written from background threads and read on the UI thread, so the order of
 * posting to runOnUiThread matters more than any locking.
 */
public class AllItems23 extends BaseFragment23 {
	
	String message="";
	String queryurl="";
    /**
     * Last page number fetched; loadMoreListItems requests page + 1 and returnRes derives the
     * first new row index from it.
     */
    int page = 1;
	
	// Lazy Adapter
	LazyAdapter adapter;
	String storeid="",storename="",productcategoryid="",productcategoryname="";
	/**
	 * These nine lists are parallel: index i in each describes the same product, and list
	 * positions from clicks and context menus index into them directly.
	 */
	ArrayList<String> bargainids;
	ArrayList<String> productname;
	ArrayList<String> productimage;
	ArrayList<String> productprice;
	ArrayList<String> oldPrices;
	ArrayList<String> productstore;
	ArrayList<String> productcategory;
	ArrayList<String> productcategoryids;
	ArrayList<String> productRating;
	/**
	 * Static, so each new view from onCreateView overwrites them and they refer to the most
	 * recently created instance.
	 */
	public static LinearLayout Retry;
	public static RelativeLayout NoInternetConnection;
    public static ListView itemsListView;
    public static MenuItem refreshMenuItem;
    
    SearchView mSearchView;

    Boolean calledFromNotification=false;
    
    LinearLayout pb;

	View footerView;
	String searchKey = "";  
	String lSearchKey = "";	  
	String searchTemp = "";
	
	//product categories
	ArrayList<String> productCategoryIds;
	ArrayList<String> productCategoryNames;
	ArrayList<String> productCategoryImages;
	String selectedCategory = "";
	
	SpinnerLazyAdapter spinnerAdapter;
	View rootView;
	String currentBargainid="";
	String footerText = "";
	String userid;
	
	//context menu
	final static int PRODUCT_CONTEXT_MENU = 3;
	final static int ADD_TO_MY_WISH_LIST = 1;
	final static int CANCEL = 2;
	final static int SORTING_CONTEXT_MENU = 4;
	final static int ADD_TO_SHOPPING_LIST = 12;
	final static int REFRESH_LIST = 13;
	
	final static int ITEM_DETAILS = 11;
	
	
	/**
	 * Values 5 to 9 serve both as context-menu item ids and as the "so" value sent in the query.
	 */
	final static int SORT_BY_MOST_POPULAR = 5;
	final static int SORT_BY_HIGH_RATING = 6;
	final static int SORT_BY_ITEM_NAME_NEW = 7;
	final static int SORT_BY_ITEM_NAME_PRICE_L_H = 8;
	final static int SORT_BY_ITEM_NAME_PRICE_H_L = 9;
	
	final static int SORT_BY = 10;

	/**
	 * Decides what onCreateContextMenu builds: only SORTING_CONTEXT_MENU adds entries, so the
	 * product mode shows an empty menu.
	 */
	int contextMenu = PRODUCT_CONTEXT_MENU;

	/**
	 * Sent as the "so" parameter by BringData; defaults to the newest-first code.
	 */
	int sortBy = SORT_BY_ITEM_NAME_NEW;
	/**
	 * Page size used to tell a full page (more may follow) from a short last page.
	 */
	int itemsPerPage = 10;
	/**
	 * True while a page load is running; onScroll starts no new load until UpdateFooterText,
	 * returnRes or a failure path sets it back to false.
	 */
	boolean loadingMore = false;
	
	/**
	 * The action bar fires a navigation callback when the spinner is first attached; this flag
	 * lets that first call pass without reloading.
	 */
	boolean initializing = true;
	
	String checksumcols = "";

	ProgressDialog pd;
	int languageid;
	
	String parameters;
	
	/**
	 * Bundle keys for onSaveInstanceState and onActivityCreated; the values only need to be
	 * distinct.
	 */
	private final String CURRENT_PAGE = "1";
	private final String URL_QUERY = "2";
	private final String CONTEXT_MENU = "3";
	private final String FOOTER_TEXT = "4";
	private final String SEARCH_KEY = "5";
	
	/**
	 * Runs on a worker thread: fetches page 1 for the current parameters, rebuilds every parallel
	 * list and swaps in a new adapter.
	 */
	private Runnable loadFirstTime = new Runnable(){
		
		public void run() {
			
			contextMenu = PRODUCT_CONTEXT_MENU;
			
			// Set before the request so a scroll to the end during the first load does not also
			// start loadMoreListItems.
			loadingMore = true;
			
	        try{
	        	// The page number is appended here rather than stored in parameters, so
	        	// loadMoreListItems can reuse the same parameters with a different page.
	        	String queryString = Utils.SERVICE_URL + "Handler.ashx?" + parameters + "&page=1";	
	        	
	        	JSONObject json = Utils.getJSONfromURL(queryString, "", getActivity());
	        	if(json != null)
	        	{
		    		JSONArray product = json.getJSONArray("product");
		    		// Paging restarts at 1 once page 1 has arrived; a failed request keeps the
		    		// page of the rows still shown.
		    		page = 1;
		    		
		    		// New list objects rather than cleared ones, so the adapter built below sees
		    		// exactly this page and the old adapter keeps its old lists.
		    		bargainids = new ArrayList<String>(); 
		    		productname = new ArrayList<String>();
		    		productimage = new ArrayList<String>();
		    		productprice = new ArrayList<String>();
		    		oldPrices = new ArrayList<String>();
		    		productRating = new ArrayList<String>();
		    		productstore = new ArrayList<String>();
		    		productcategory = new ArrayList<String>();
		    		productcategoryids = new ArrayList<String>();
	
		    		//if there are items and the number of the items is at least the number of items in a page
		    		int result = product.length();

		    		// With 10 items per page: 10 rows show the loading text, since another page
		    		// may exist; 7 rows or 0 rows show the no-more-items text.
		    		if(result > 0 && result >= itemsPerPage)
		    			footerText = getString(R.string.itemLoadingItems);
		    		else
		    			footerText = getString(R.string.itemNoMoreItems);
		    		
		    		for(int i=0;i<product.length();i++){
		    		    JSONObject e = product.getJSONObject(i);
			    		bargainids.add(e.getString("ID"));
		    		    productname.add(e.getString("Product"));
		    		    productimage.add(e.getString("Image"));   		
			    		productstore.add(e.getString("Store"));
			    		productcategoryids.add(e.getString("ProductcategoryID"));
			    		productcategory.add(e.getString("CategoryName"));
			    		// A JSON null price is stored as the string "-1" so every list keeps one
			    		// entry per product.
			    		String tempPrice = (!e.isNull("Price")) ? e.getString("Price") + " " + e.getString("Currency") : "-1";  
			    		productprice.add(tempPrice);
			    		String tempOldPrice = getString(R.string.tvLastPrice) + ": " + e.getString("OldPrice") + " " + e.getString("Currency");  
			    		oldPrices.add(tempOldPrice);
			    		String productRate = (!e.isNull("Rating")) ? e.getString("Rating") : "-1";
			    		productRating.add(productRate);
		    		}
	
		    		// The adapter is created on the UI thread only after all lists are filled, so
		    		// it never sees a partly built list.
		    		getActivity().runOnUiThread(new Runnable()  
					    {  
					    	@Override  
					    	public void run()  
					    	{  
					    		// Pass results to LazyAdapter Class
					    		adapter = new LazyAdapter(getActivity(), productimage, productname, productprice, productstore, productRating);
					    		itemsListView.setAdapter(adapter);
								pb.setVisibility(View.GONE);
								if (refreshMenuItem != null) {
						             // Remove the progress bar view
									MenuItemCompat.setActionView(refreshMenuItem, null);
						        }
					    	}  
					    }
				  ); 
		    		
				    // Posted after the adapter runnable, so it runs second; it writes the footer
				    // text and clears loadingMore.
				    getActivity().runOnUiThread(UpdateFooterText);
	        	}
	        	else
	        	{	
	        		//failed response			
	
	        		getActivity().runOnUiThread(new Runnable()  
				    {  
				    	@Override  
				    	public void run()  
				    	{  
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null)
								MenuItemCompat.setActionView(refreshMenuItem, null);
							Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
						    
				    	}  
				    }
			  ); 
	        	}
        	}
        	catch (Exception e) {
        		// isAdded is checked because getActivity returns null once the fragment has been
        		// detached, and the runOnUiThread call would then fail.
        		if (isAdded())
		        	getActivity().runOnUiThread(new Runnable()  {  
				    	@Override  
				    	public void run()  {  
							pb.setVisibility(View.GONE);
							loadingMore = false;
							if (refreshMenuItem != null)
								MenuItemCompat.setActionView(refreshMenuItem, null);
							Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
				    	}  
				    }
			  ); 
	        }  
	    } 
		
	}; 
	
	/**
	 * Runs on a worker thread started by onScroll: fetches the next page and appends its rows to
	 * the existing parallel lists.
	 */
	private Runnable loadMoreListItems = new Runnable() {          
		          
	        public void run() {
	        	contextMenu = PRODUCT_CONTEXT_MENU;
	        	
	        	try{
	        		// The page number advances before the request is made. An empty reply leaves
	        		// it advanced; a failed one steps it back so the next scroll asks again.
	        		page++;
	        		
	        		String queryString = Utils.SERVICE_URL + "Handler.ashx?" + parameters + "&page=" + page;

		        	JSONObject json = Utils.getJSONfromURL(queryString, "", getActivity());

		        	if(json != null)
		        	{
			    		JSONArray product = json.getJSONArray("product");
			    		
			    		// An empty reply posts nothing to the UI thread.
			    		if(product.length() != 0)
			    		{	
				    		//fewer items than a full page means this was the last page
				    		if(product.length() < itemsPerPage)
				    			footerText = getString(R.string.itemNoMoreItems);
				    		
				    		for(int i=0;i<product.length();i++){
				    		    JSONObject e = product.getJSONObject(i);
					    		bargainids.add(e.getString("ID"));
				    		    productname.add(e.getString("Product"));
				    		    productstore.add(e.getString("Store"));
				    		    
				    		    productimage.add(e.getString("Image"));
					    		productcategoryids.add(e.getString("ProductcategoryID"));
					    		productcategory.add(e.getString("CategoryName"));
					    		String tempPrice = (!e.isNull("Price")) ? e.getString("Price") + " " + e.getString("Currency") : "-1";  
					    		productprice.add(tempPrice);
					    		String tempOldPrice = getString(R.string.tvLastPrice) + ": " + e.getString("OldPrice") + " " + e.getString("Currency");  
					    		oldPrices.add(tempOldPrice);
					    		String productRate = (!e.isNull("Rating")) ? e.getString("Rating") : "-1";
					    		productRating.add(productRate);
				    		}
		
				    		// returnRes copies the rows just appended into the adapter;
				    		// UpdateFooterText, posted after it, then shows the footer text.
				    		getActivity().runOnUiThread(returnRes);
			    		
				    		getActivity().runOnUiThread(UpdateFooterText);
			    		}
			    		else{
			    			//empty result - same page number	
				    		
				    		footerText = getString(R.string.itemNoMoreItems);
				    		
			    		}
		        	}
		        	else
		        	{	    	
		        		//failed response			
		
		        		getActivity().runOnUiThread(new Runnable()  
					    {  
					    	@Override  
					    	public void run()  
					    	{  
								pb.setVisibility(View.GONE);
								page--;
								loadingMore = false;
								Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
					    	}  
					    }
				  ); 
		        	}
	        	}
	        	catch (Exception e) {
	        		if (isAdded())
			        	getActivity().runOnUiThread(new Runnable()  
					    {  
					    	@Override  
					    	public void run()  
					    	{  
								pb.setVisibility(View.GONE);
								page--;
								loadingMore = false;
								Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
					    	}
					    }
	        		);
	        		
		        }
	        }         
	}; 
	
	
    /**
     * Runs on its own thread from GetItemDetails and reports a view of the item in
     * currentBargainid, with the user id and os=1.
     */
    private Runnable UpdateNumberOfHits = new Runnable() {  
        public void run()  
        {
        	String postparameters = "";
		    postparameters = "srv=updateNoOfHits&bargainid=" + currentBargainid + "&userid=" + userid + "&os=1";
		    Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", postparameters,getActivity());
		    JSONfunctions.getJSONfromURL(queryurl); 
        }
    };
    
	/**
	 * Runs on the UI thread after loadMoreListItems has appended rows; it hands only the new rows
	 * to the adapter.
	 */
	private Runnable returnRes = new Runnable() {          
		          
	        public void run() {  
	            // Pass results to LazyAdapter Class
	        	if(productname != null && productname.size() > 0){
					//updating adapter arrays	
					int count = (productname.size()-1) + 1;
					
					//first index of the newly loaded page
					int startindex = (page-1) * itemsPerPage;
					
					for(int i = startindex ; i < count ; i++)
					{
						adapter.addItem(productimage.get(i), productname.get(i), productprice.get(i), productstore.get(i), productRating.get(i));
					}	
	        	}
	            
	        	// Called even when the lists are empty, so the list redraws in every case, and
	        	// loadingMore is then cleared.
	        	adapter.notifyDataSetChanged();
				
				loadingMore = false;
	        }         
	}; 
	
    /**
     * Writes footerText into the footer view on the UI thread; the footer is found through the
     * list because it was added as a footer view.
     */
    private Runnable UpdateFooterText = new Runnable() {          
        
        public void run() {  
			
			TextView txtViw = (TextView)(itemsListView).findViewById(R.id.footerText);
			
			txtViw.setText(footerText);
			
			loadingMore = false;
        }         
	};
	
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
	    menu.clear();
		
		MenuItem misearch = menu.add(getString(R.string.action_websearch)).setIcon(R.drawable.action_search);
		// The SearchView built in onCreate becomes the action view, so its query listener handles
		// the input.
		MenuItemCompat.setActionView(misearch, mSearchView);
		MenuItemCompat.setShowAsAction(misearch, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		MenuItem mirefresh = menu.add(0, R.id.menu_load, 2, getString(R.string.mnuRefresh)).setIcon(R.drawable.ic_action_refresh);
		MenuItemCompat.setShowAsAction(mirefresh, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		MenuItem misort = menu.add(0, R.id.menu_sort, 2, getString(R.string.mnuSort)).setIcon(R.drawable.sort_menu);
		MenuItemCompat.setShowAsAction(misort, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);		
		
		inflater.inflate(R.menu.items_menu, menu);
		

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;

		int itemId = item.getItemId();
		switch(itemId)
		{
			case R.id.menu_sort:
				refreshMenuItem = item;
				OpenSortingOptions();
				break;
				
			case R.id.menu_load:	
				refreshMenuItem = item;
				// Shows a progress bar in place of the refresh icon until loadFirstTime resets the
				// action view to null.
				MenuItemCompat.setActionView(item, R.layout.progressbar);
				BringData();
				break;		
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	// switches the context menu to the sorting options
	private View.OnClickListener sortListener = new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v) {
				contextMenu = SORTING_CONTEXT_MENU;
			}
		};
		
	/**
	 * Typing does not search; only submit or clearing the field reloads.
	 */
	final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		
	 @Override
	 public boolean onQueryTextChange(String newText) {	
			
			boolean result = true; 
			
			try
			{
				//press backspace
				if(newText.isEmpty() && !lSearchKey.isEmpty())
				{
					searchKey = newText;
					
					//keep the same last search key
					lSearchKey = searchKey;
		
					pb.setVisibility(View.VISIBLE);
			        BringData();
			        
			      	 
					result = true;
				}
				else
				{	
					result = true;
				}	
			}
			catch (Exception e) {
		        Log.e("log_tag", "Dealtic -> Master: " + e.getMessage());
			}
			
			return result;
		}
		 
	 @Override
	 public boolean onQueryTextSubmit(String s) {
		 // Returning false when offline lets the SearchView keep its default handling of the
		 // submit.
		 boolean result = false; 
			
		 if(!Utils.isNetworkAvailable(getActivity().getApplicationContext())){
			Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
		 }
		 else
		 {	
		    searchKey = s;
		    
		    //keep the same last search key
		    lSearchKey = searchKey;
		    
			pb.setVisibility(View.VISIBLE);	 
		    BringData();
			 
		    result = true;
		 }
		 return result;
	 }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
	   super.onCreate(savedInstanceState);   

       
       mSearchView = new SearchView(((ActionBarActivity)getActivity()).getSupportActionBar().getThemedContext());
       mSearchView.setOnQueryTextListener(queryTextListener);
       ((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
       // Must be set before the category thread starts, because loadStoreCategories reads it.
       categoryParameters = "srv=mcat&os=1";
       languageid = Utils.CurrentLanguageCode(getActivity());
	   Thread thread =  new Thread(loadStoreCategories);
	   thread.start();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.items,
				container, false);

		itemsListView = (ListView) rootView.findViewById(R.id.items_list);
		pb=(LinearLayout)rootView.findViewById(R.id.pbLoadingCon);
		NoInternetConnection = (RelativeLayout) rootView.findViewById(R.id.toast_layout_root);
		Retry = (LinearLayout) rootView.findViewById(R.id.llRetry);

		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		 
	 		super.onActivityCreated(savedInstanceState);
 	 	 	setHasOptionsMenu(true);
 	 	 	
 	 	 	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
 	 	 	// "-1" is the default when no user id has been stored, and it is sent as the user in
 	 	 	// every query.
 	 	 	userid = sp.getString("userid", "-1");
 			
 	 	 	
 	 	 	
			Bundle extras = getActivity().getIntent().getExtras();
		    if(extras != null) {
		    	storeid = extras.getString("storeid");
		    	storename = extras.getString("storename");
		    	
		    	if(storeid != null){
			    	TextView store = (TextView)getActivity().findViewById(R.id.tvstoreHeader);
			    	store.setText(storename);
		    	}
		    	
		    	String not = extras.getString("notification");
		    	// Only whether the "notification" extra is present matters, not its value.
		    	if(not != null){
		    		calledFromNotification = true;
		    	}
		    	
		    }
			    
	    	TextView header = (TextView)getActivity().findViewById(R.id.tvstoreHeader);
	    	header.setText(getString(R.string.mnuRecentOffers));
	
		    	
		    itemsListView.setTextFilterEnabled(true);

    		

		    	
		    itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    
		    	@Override
		    	public void onItemClick(AdapterView<?> parent, View view, int position,
			    		long id) {
		    		// The position is used as an index into the parallel lists; the footer
		    		// position falls outside them and GetItemDetails ignores it.
		    		GetItemDetails(position);
		   		}
		    });
	
		    itemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			    
		    	@Override
		    	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			    		long id) {
		    		// Returning false lets the long click go on to open the context menu, which
		    		// this mode leaves empty.
		    		contextMenu = PRODUCT_CONTEXT_MENU;
					return false;
			    		
		   		}
		   });
			    
			registerForContextMenu(itemsListView);
				
			// footer view
			footerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		            .inflate(R.layout.listfooter, null, false);
		    // Added before any adapter is set, so the footer is part of every adapter set later
		    // and counts in totalItemCount.
		    itemsListView.addFooterView(footerView);
		    
		    itemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// totalItemCount includes the footer row. Example: first visible 5 and 6
					// visible gives 11; with 10 products plus the footer the total is 11, so the
					// end is reached.
					final int lastItem = firstVisibleItem + visibleItemCount;
					// load the next page once the end of the list is visible
					if(totalItemCount > 0) 
					{
						if(lastItem == totalItemCount){
					         if(loadingMore == false) 
					        {

					        	TextView txtViw = (TextView)view.findViewById(R.id.footerText);
					        	// Offline, only the footer text changes and no thread starts, so
					        	// the next scroll to the end tries again.
					        	if(!Utils.isNetworkAvailable(getActivity().getApplicationContext())){
					        		 footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
									 txtViw.setText(footerText);
								 }
								 else
								 {	
						        	 footerText = getString(R.string.itemLoadingItems);
		
						        	 loadingMore = true;	
								   	 Thread thread =  new Thread(loadMoreListItems);
								   	 thread.start();
								 }
					         } 
						}
					}
				}
			});

	   
	    
	    // Restores parameters and page so that loadMoreListItems continues the same query from the
	    // same page after recreation.
	    if (savedInstanceState != null) {
	    	
	    	//reload the data without reload the listener
		  	parameters = savedInstanceState.getString(URL_QUERY);
	    	page = savedInstanceState.getInt(CURRENT_PAGE);
	    	contextMenu = savedInstanceState.getInt(CONTEXT_MENU);
	    	footerText = savedInstanceState.getString(FOOTER_TEXT);
	    	searchKey = savedInstanceState.getString(SEARCH_KEY);
		    
	    	TextView txtViw = (TextView)itemsListView.findViewById(R.id.footerText);
	    	txtViw.setText(footerText);
	    }
	    
        //reloading ArrayLists
        final Object[] objs = (Object[])((ActionBarActivity)getActivity()).getLastCustomNonConfigurationInstance();
        // Restores lists retained across a configuration change instead of fetching them again.
        // MainActivity23 hands them on from onRetainNonConfigurationInstance below. Without
        // retained lists a fresh first load starts.
        if (objs!=null) {       	       	
			// Indexes 0 to 8 follow the order of the array built in
			// onRetainNonConfigurationInstance; the unchecked casts rely on that order.
			bargainids = (ArrayList)objs[0];
	        productimage = (ArrayList)objs[1];
	        productname = (ArrayList)objs[2];
	        productprice = (ArrayList)objs[3];
	        oldPrices = (ArrayList)objs[4];
	        productRating = (ArrayList)objs[5];
			productstore = (ArrayList)objs[6];
	        productcategory = (ArrayList)objs[7];
	        productcategoryids = (ArrayList)objs[8];

			
	        adapter = new LazyAdapter(getActivity(), productimage, productname, productprice, productstore, productRating);
			itemsListView.setAdapter(adapter);
			// pb is looked up through the activity here, after BringData has already started the
			// worker thread.
			pb.setVisibility(View.GONE);
        }
        else{
        	
		    BringData();
			pb=(LinearLayout)getActivity().findViewById(R.id.pbLoadingCon);

        }
        
        ((ActionBarActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

	}
		 	 	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  // Only scalars are saved here; the lists themselves travel through
	  // onRetainNonConfigurationInstance.
	  outState.putInt(CURRENT_PAGE, page);
	  outState.putString(URL_QUERY, parameters);
	  outState.putInt(CONTEXT_MENU, contextMenu);
	  outState.putString(FOOTER_TEXT, footerText);
	  outState.putString(SEARCH_KEY, searchKey);
	  super.onSaveInstanceState(outState);
	}
	
	
	public Object[] onRetainNonConfigurationInstance(){
		
	    // MainActivity23's onRetainCustomNonConfigurationInstance calls this once the first page has
	    // loaded. The order here must match the indexes 0 to 8 that onActivityCreated casts back.
	    Object[] loadedItems = new Object[]{bargainids, productimage, productname, productprice, oldPrices, productRating, productstore, productcategory, productcategoryids};
	    return loadedItems;
	}
	
    /**
     * Hides the keyboard, checks the network, rebuilds parameters from the current search key,
     * sort, category, store and user, then starts loadFirstTime.
     */
    private void BringData(){
    	
     //hide keyboard
     InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
     // Uses the SearchView's window token, so the keyboard opened by the search field is closed
     // before loading.
     imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
     
     if(!Utils.isNetworkAvailable(getActivity())){
		 
		    Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
		 
		 
     }
     else{
            // Builds five random values, each from 1 to 5, joined by commas; the loop runs for i =
            // 1 to 5.
            checksumcols = "";
    		Random r = new Random();
    		for(int i = 1; i < 6; i++) {
    			checksumcols += (r.nextInt(5)+1) + ",";	
    		}
    		
    		// Drops the trailing comma, e.g. "3,1,5,2,4," becomes "3,1,5,2,4".
    		checksumcols = checksumcols.substring(0, checksumcols.length()-1);
    		// Only the search key is URL-encoded; the other values are used as they are.
    		parameters = "srv=items&lang=" + languageid +
    						"&sk=" + URLEncoder.encode(searchKey.trim()) +
    						"&so=" + Integer.toString(sortBy) + 
    						"&productCategory=" + selectedCategory + 
    						"&store=" + storeid +
    						"&orderby=" + 
    						"&os=1" +
    						"&user=" + userid + "" +
    						"&cs=" + checksumcols;
    		   
	   	    Thread thread =  new Thread(loadFirstTime);
	   	    thread.start();
	   	 
      }
    }  

	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
		 super.onCreateContextMenu(menu, v, menuInfo);  
		 
		 if(contextMenu != PRODUCT_CONTEXT_MENU)
		 {	 
		 	if(contextMenu == SORTING_CONTEXT_MENU){
		 		menu.setHeaderTitle(getString(R.string.mnuSortBy));  
		 		menu.add(0, SORT_BY_MOST_POPULAR, 0, getString(R.string.mnuMostPopular));
		 		menu.add(0, SORT_BY_HIGH_RATING, 0, getString(R.string.mnuHighRating));
		 		menu.add(0, SORT_BY_ITEM_NAME_NEW, 0, getString(R.string.mnuNew));
				menu.add(0, SORT_BY_ITEM_NAME_PRICE_L_H, 0, getString(R.string.mnuPriceAsc));
				menu.add(0, SORT_BY_ITEM_NAME_PRICE_H_L, 0, getString(R.string.mnuPriceDesc));
		 		menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
		 	}
		 } 
	}  
	
   @Override  
   public boolean onContextItemSelected(MenuItem item)   {  
	   //Menu selection helpers
	   AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	   
	   boolean ok = true;
	   
	   // The network check covers every item, including the local shopping-list insert.
	   if(item.getItemId() != CANCEL){
	   
		   if(!Utils.isNetworkAvailable(getActivity())){
			  	
			   Utils.showDialog(getActivity(), "", getString(R.string.msgConnectionError));
			   ok = false;
		   }
		   else
		   {
			    switch (item.getItemId())   {   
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
		        case ITEM_DETAILS:
					 // info.id is the list position here, so it indexes the parallel lists the
					 // same way as a click.
					 GetItemDetails((int) info.id);
		           break;
		        case ADD_TO_MY_WISH_LIST:
					 AddToWatchList((int) info.id);
			       break;
		        case ADD_TO_SHOPPING_LIST:
					 AddToShoppingList((int) info.id);
			       break;		
		        case CANCEL:
			       break;
			    default:   
			       ok=super.onContextItemSelected(item);   
			     break;
			    }
		   }
	   }//end if
	   return ok;   
   }  
	   
	/**
	 * Inserts the product's name, category and store as a local row; any exception, such as a bad
	 * index, shows the error toast instead.
	 */
	private void AddToShoppingList(int id) {
		try {
			DBAdapter db = new DBAdapter(getActivity());
			db.open();
			Cursor d = db.getTitle("id");
			// The new key is one more than the number of rows in the cursor from getTitle("id"): a
			// cursor with 4 rows gives key 5.
			int rowidkey = d.getCount()+1;

			db.insertTitle(rowidkey, productname.get(id), productcategory.get(id), productstore.get(id), false);
			db.close();
			
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgProductHasBeenAddedSuccessfullyToYourShoppingList), Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}   
	   
	/**
	 * Sends the productcategoryids entry at this position as "productid", plus the user id; the
	 * success toast shows after the request call returns without throwing.
	 */
	private void AddToWatchList(int id) {
		try {
			
			String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=addWatchList" + "&productid=" + productcategoryids.get(id) + "&userid=" + userid;
			
			JSONfunctions.getJSONfromURL(queryurl);
			
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList), Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}   

	   
	/**
	 * Looks up the product at this position, starts the hit counter on its own thread, then opens
	 * ItemDetails23 with the id, name and store.
	 */
	private void GetItemDetails(int id) {
		
		
		try{
	        // Example: with 10 products the footer sits at position 10, which fails this check, so
	        // a footer click does nothing.
	        if(id < bargainids.size()){
		        String bargainId = bargainids.get(id);
		        String itemName = productname.get(id);
		        String storeName = productstore.get(id);
		        
		        //update number of hits
		        currentBargainid = bargainId;
		  	    Thread thread =  new Thread(UpdateNumberOfHits);
		  	    thread.start();		        
		        
		        Intent myIntent = new Intent(getActivity().getBaseContext(), ItemDetails23.class);
		
		        myIntent.putExtra("bargainid", bargainId);
		        myIntent.putExtra("itemName", itemName);
		        myIntent.putExtra("storeName", storeName);
		        myIntent.putExtra("languageid", "1");
		        
		        startActivityForResult(myIntent, 0);
	        }
	        
		} catch (Exception e) {
			Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	} 
	
	/**
	 * Shows a dialog in which each row sets sortBy, shows the progress view and reloads; the
	 * layout depends on languageid.
	 */
	private void OpenSortingOptions() 
	{
		final Dialog dialog = new Dialog(getActivity());

		// A languageid of 0 selects the sort_menu_ar layout; any other value uses sort_menu.
		if(languageid == 0)
			dialog.setContentView(R.layout.sort_menu_ar);
		else
			dialog.setContentView(R.layout.sort_menu);
		
		dialog.setTitle(R.string.mnuSort);
	    
		
		LinearLayout mnuItemNameAsc = (LinearLayout) dialog.findViewById(R.id.mnuItemNameAsc);
	    // The row with id mnuItemNameAsc selects SORT_BY_MOST_POPULAR, whatever its id suggests.
	    mnuItemNameAsc.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  pb.setVisibility(View.VISIBLE);
	          sortBy = SORT_BY_MOST_POPULAR;
		      BringData();
	    	  dialog.dismiss();
	      }
	    });
	    
	    LinearLayout mnuItemNameDesc = (LinearLayout) dialog.findViewById(R.id.mnuItemNameDesc);
	    // The row with id mnuItemNameDesc selects SORT_BY_HIGH_RATING.
	    mnuItemNameDesc.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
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
	    	  pb.setVisibility(View.VISIBLE);
	          sortBy = SORT_BY_ITEM_NAME_NEW;
		      BringData();
	    	  dialog.dismiss();
	      }
	    });
	    	    
	    LinearLayout mnuPriceAsc = (LinearLayout) dialog.findViewById(R.id.mnuPriceAsc);
	    mnuPriceAsc.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  pb.setVisibility(View.VISIBLE);
	          sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
		      BringData();
	    	  dialog.dismiss();
	      }
	    });
	    
	    LinearLayout mnuPriceDesc = (LinearLayout) dialog.findViewById(R.id.mnuPriceDesc);
	    mnuPriceDesc.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  pb.setVisibility(View.VISIBLE);
	          sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
		      BringData();
	    	  dialog.dismiss();
	      }
	    });
	    
	    LinearLayout mnuCancel = (LinearLayout) dialog.findViewById(R.id.mnuCancel);
	    mnuCancel.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  dialog.dismiss();
	      }
	    });
	    
	    
	    dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	    unbindDrawables(rootView.findViewById(R.id.root));
	    System.gc();
	}

	/**
	 * Walks the tree depth first: clears each background's callback, recurses into children, then
	 * removes them.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        // AdapterView throws UnsupportedOperationException on removeAllViews, so its children
	        // are left attached.
	        if (view instanceof AdapterView<?>) {
	            return;
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

	/**
	 * Service parameters for the category request; set in onCreate before loadStoreCategories
	 * runs.
	 */
	String categoryParameters ;

   	/**
   	 * Runs on the thread started in onCreate: fetches categories, fills three parallel lists and
   	 * attaches them to the action bar as a spinner.
   	 */
   	private Runnable loadStoreCategories = new Runnable(){
   		
   		public void run() {
   			Log.e("log_tag", "Dealtic -> StoresFragment: loadStoreCategories " + categoryParameters);
   			try{
   	   			// languageid is read again here, so the category names follow the current
   	   			// language.
   	   			languageid = Utils.CurrentLanguageCode(getActivity());		   				
   				
   				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", categoryParameters + "&lang=" + languageid, getActivity());	  
   		    	if(json != null)
   		    	{

   					JSONArray productCategories = json.getJSONArray("category");
   					
   					productCategoryIds = new ArrayList<String>(); 
   					productCategoryNames = new ArrayList<String>(); 
   					productCategoryImages = new ArrayList<String>();
   					
   					for(int i=0;i<productCategories.length();i++){
   					    
   						JSONObject e = productCategories.getJSONObject(i);
   		         	
   						productCategoryIds.add(e.getString("ID"));
   	           		 	productCategoryNames.add(e.getString("Name"));
   	           		 	productCategoryImages.add(e.getString("Image"));
   	   			    
   					}

   					// The spinner adapter and navigation listener are attached on the UI thread,
   					// after all three category lists are complete.
   					getActivity().runOnUiThread(new Runnable()  
   		           {  
   		               @Override  
   		               public void run()  
   		               {  
   		            	    
   		               	    spinnerAdapter = new SpinnerLazyAdapter(getActivity(), productCategoryImages, productCategoryNames, null);
	   		            	    SpinnerAdapter mSpinnerAdapter = spinnerAdapter;
	   		            	    ActionBar.OnNavigationListener navListener = new ActionBar.OnNavigationListener() { 
	   		            	        @Override
	   		            	        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
	   		            	       
	   		            	        	//skip the call fired at initialization
	   		            	        	if(initializing){
	   		            	        		initializing = false;
	   		            	        		
	   		            	        	}else{
	   		            	        		
	    		            	        	//the first entry means no category filter
	    		            	        	if(itemPosition == 0) 
		    		            	        	selectedCategory = ""; 
	    		            	        	else
	    		            	        		selectedCategory = productCategoryIds.get(itemPosition);
		    		            	        
	    		   		                	// Every real selection reloads page 1 through
	    		   		                	// BringData, with the chosen category in its
	    		   		                	// parameters.
	    		   		                	pb.setVisibility(View.VISIBLE);	
	    		  		                	BringData();
	   		            	        	}
	   		            	            return true;
	   		            	        }
	   		            	    };
	   		            	    ((ActionBarActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, navListener);
   		               }  
   		           }
   		         );
   		    	}
   		    	else{
   		    		Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
   		    	}
   			}catch (Exception e) {
   				Log.e("log_tag", "Error parsing data ");
   			}
   			
   		};
   	};	
}
