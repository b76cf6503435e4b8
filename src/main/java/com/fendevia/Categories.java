/*
 * Shows one level of a category tree fetched as JSON from the service, and lets the user search
 * and re-sort it, each of which fetches the list again. onCreate reads an optional parentid extra
 * and restores the query URL and search key. It then either reuses the lists kept over a
 * configuration change or calls BringData, which builds queryurl and starts a thread on run. run
 * parses the "category" array into parallel lists of ids, names and child counts, then sets the
 * adapter on the UI thread.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categories extends BaseListClass implements Runnable {
	LazyAdapter adapter;
	int languageid;
	ProgressDialog pd;
	/**
	 * Empty for the top level, so the first screen's URL carries an empty parentid parameter.
	 */
	String parentid="";
	/**
	 * Filled together by run: index i of names, ids and child counts describes one category, in
	 * the order the service sent them.
	 */
	ArrayList<String> productCategoryNames;
	ArrayList<String> productCategoryIds;
	ArrayList<Integer> productCategoryNoOfChildren;
	ListView list;
	String searchKey = "";
	private final String URL_QUERY = "1";
	private final String SEARCH_KEY = "2";
	/**
	 * Written by BringData before the thread starts, and read by run on that thread.
	 */
	String queryurl="";
	final static int CANCEL = 1;
	final static int SORTING_CONTEXT_MENU = 2;
	final static int SORT_BY_CATEGORY_NAME_A_Z = 3;
	final static int SORT_BY_CATEGORY_NAME_Z_A = 4;
	final static int SORT_BY = 5;
	
	int contextMenu = SORTING_CONTEXT_MENU;
	/**
	 * Sent as the so parameter; onContextItemSelected sets it to 3 or 4 from the chosen menu item
	 * id.
	 */
	int sortBy = SORT_BY_CATEGORY_NAME_A_Z;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageid = Utils.CurrentLanguageCode(this);

        // Android requires the custom title feature to be requested before setContentView, and the
        // title layout to be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listplaceholder);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView titleHeader = (TextView) findViewById( R.id.titleHeader );
		titleHeader.setText(getString(R.string.btnCategories));

		GradientColor gd = Gradients.AllGradients().get(43);
		
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Categories.this.finish();
				    }
			    }
			);
		backButton.setBackgroundDrawable(Gradients.NewGradient(gd));
        backButton.setTextColor(gd.getTextColor());
        backButton.setShadowLayer(1, 1, 1, gd.getColorE());
        
        setTitle(getString(R.string.btnCategories));
        
		// Registering the list lets the sort button's openContextMenu call show the sort menu
		// built in onCreateContextMenu.
		registerForContextMenu(getListView()); 	    
		
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	if (extras.getString("parentid") != null) {
	    		parentid = extras.getString("parentid");	    		
	    	}
	    }

		ImageButton btnSearch = (ImageButton) findViewById(R.id.btnsearch);
		btnSearch.setOnClickListener(searchListener);
		ImageButton btnSort = (ImageButton) findViewById(R.id.btnsort);
		btnSort.setOnClickListener(sortListener);
		
	    // Restored before BringData may run below, so a fetch after recreation reuses the earlier
	    // search key in its URL.
	    if(savedInstanceState != null) {
	    	queryurl = savedInstanceState.getString(URL_QUERY);
	    	searchKey = savedInstanceState.getString(SEARCH_KEY);
	    }        

		// Reuses the lists kept across a configuration change instead of fetching again, once they
		// were fetched. Indices 0, 1 and 2 must match onRetainNonConfigurationInstance.
		Object[] objs = ( Object[] )getLastNonConfigurationInstance();
		if( objs != null && objs[ 0 ] != null ) {
		    productCategoryIds = (ArrayList<String>) objs[ 0 ];
		    productCategoryNames = (ArrayList<String>) objs[ 1 ];
		    productCategoryNoOfChildren =  (ArrayList<Integer>) objs[ 2 ];		    
		    
		    adapter = new LazyAdapter(this, productCategoryNames,null);
		    setListAdapter(adapter);	
		} else {
			BringData();
		}
			
	    ListView lv = getListView();
	    
	    lv.setTextFilterEnabled(true);
	    // Position indexes the lists filled by run. A row whose child count is 3 opens another
	    // Categories with its id as parentid, while a count of 0 opens Items with it as
	    // productcategoryid.
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view,
	    			int position, long id) {
	    		String productCategoryId = productCategoryIds.get(position); 
	    		int numberOfChildren = productCategoryNoOfChildren.get(position);

	    		Intent myIntent;
	    		
	    		// Categories with children open another category level, others open their items
	    		if (numberOfChildren > 0) {
		    		myIntent = new Intent(view.getContext(), Categories.class);		    		
		    		myIntent.putExtra("parentid", productCategoryId);
		    		myIntent.putExtra("languageid", "1");
	    		} else {
	    			myIntent = new Intent(view.getContext(), Items.class);
		    		myIntent.putExtra("productcategoryid", productCategoryId);
		    		myIntent.putExtra("languageid", "1");
	    		}
	    		startActivityForResult(myIntent,0);
	    		
	    	}
	    });
	    
    }
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		outState.putString(URL_QUERY, queryurl);
		outState.putString(SEARCH_KEY, searchKey);
        super.onSaveInstanceState(outState);
    }
	@Override
	public Object[] onRetainNonConfigurationInstance() {
	    // Six slots, of which only 0 to 2 are filled; onCreate reads ids, names and child counts
	    // back from them.
	    final Object[] loadedItems = new Object[6];
	    loadedItems[0] = productCategoryIds;
	    loadedItems[1] = productCategoryNames;
	    loadedItems[2] = productCategoryNoOfChildren;
	    return loadedItems;
	}
    /**
     * Offline, only a dialog is shown and the current list stays. Otherwise the URL always asks
     * for page 1, the search key " tea cup " is sent as sk=tea+cup, and sortBy 4 as so=4.
     */
    private void BringData() {
		if(!Utils.isNetworkAvailable(this))
		{
			Utils.showDialog(this, "", getResources().getString(R.string.msgConnectionError));
		} else {
			queryurl = Utils.SERVICE_URL +  "Handler.ashx?srv=categories&"+         			
	    			"lang="+ languageid+
	    			"&parentid="+parentid+
	    			"&sk=" + URLEncoder.encode(searchKey.trim()) + 
	    			"&so=" +Integer.toString(sortBy) + 
	    			"&page=1&os=1";  
			pd = ProgressDialog.show(this, getResources().getString(R.string.msgLoading), getResources().getString(R.string.msgLoadingPleaseWait), true, true);		
		    Thread thread = new Thread(this);
		    thread.start();		    
		}
    }

    /**
     * Runs on the thread started by BringData. The three lists are replaced with new ones, so a
     * fetch never appends to earlier results.
     */
    public void run() {
    	try{
			JSONObject json = JSONfunctions.getJSONfromURL(queryurl);	
			JSONArray productCategories = json.getJSONArray("category");
			productCategoryIds = new ArrayList<String>();
			productCategoryNames = new ArrayList<String>();
			productCategoryNoOfChildren = new ArrayList<Integer>();
			for(int i=0;i<productCategories.length();i++){
				JSONObject e = productCategories.getJSONObject(i);
				productCategoryIds.add(e.getString("ID"));
				productCategoryNames.add(e.getString("Name"));
				productCategoryNoOfChildren.add(e.getInt("NoOfChildrens"));
			}
			
				runOnUiThread(new Runnable() {
					public void run() {
						adapter = new LazyAdapter(Categories.this, productCategoryNames,null);
						setListAdapter(adapter);	    	
			        }
				});
    	} catch (Exception e) {
    		// Any failure, from the download or from a missing ID, Name or NoOfChildrens key, is
    		// only logged.
    		Log.e("log_tag", "Error parsing data " );    		
    	}
	    // Reached after success and failure alike, so the loading dialog closes either way.
	    pd.dismiss();    	
    } 
	
	private View.OnClickListener searchListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	EditText txtSearch = (EditText) findViewById(R.id.txtsearch);
	    	searchKey = txtSearch.getText().toString(); 
		    BringData();	
	    }
	};

	private View.OnClickListener refreshListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	EditText txtSearch = (EditText) findViewById(R.id.txtsearch);
	    	txtSearch.setText("");
	    	searchKey = "";
		    BringData();	
	    }
	};

	/**
	 * Sets the menu kind first, because onCreateContextMenu reads contextMenu when openContextMenu
	 * builds the menu.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	contextMenu = SORTING_CONTEXT_MENU;
    		openContextMenu(getListView());
	    }
	};	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  if (contextMenu == SORTING_CONTEXT_MENU) {

	  menu.setHeaderTitle(getString(R.string.mnuSortBy));
	  // Item ids are the sort constants, so the chosen id can be stored directly as sortBy.
	  menu.add(0, SORT_BY_CATEGORY_NAME_A_Z, 0,getString(R.string.mnuMostPopular) );
	  menu.add(0, SORT_BY_CATEGORY_NAME_Z_A, 0,getString(R.string.mnuHighRating) );
	  menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
	  
	  }
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	  boolean toReturn = true;
	  

	  if (item.getItemId() == CANCEL) {
		  
	  } else {
	   
		  
		  // The network is checked before sortBy changes, so an offline choice leaves the sort
		  // order as it was and returns false.
		  if(!Utils.isNetworkAvailable(this))
		  {
			  toReturn = false;
			  Utils.showDialog(this, "", getResources().getString(R.string.msgConnectionError));
		  } else {		  
			  
			  switch (item.getItemId()) {
				  case SORT_BY_CATEGORY_NAME_A_Z:
					  sortBy = SORT_BY_CATEGORY_NAME_A_Z;
					  BringData();
					  break;
				  case SORT_BY_CATEGORY_NAME_Z_A:
					  sortBy = SORT_BY_CATEGORY_NAME_Z_A;
					  BringData();
					  break;
				  default:
					  toReturn = super.onContextItemSelected(item);
			  }
		  } 
	  }

	  return toReturn;
	}	
    
  
}
