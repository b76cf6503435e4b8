/*
 * Shows the same store category list inside a BaseFragment with its own layout, a search action
 * and a refresh item in the options menu. onCreateView inflates the layout, keeps the list in the
 * static CFListView and starts BringData, whose thread runs run. run fills parallel id, name and
 * image lists, then on the UI thread sets the adapter on CFListView and hides the progress bar.
 * Every failure goes through failed, which also hides the bar. Taps open MainActivity's section 1
 * with the tapped id, and onResume reapplies the preferred language.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Category extends BaseFragment implements Runnable {
	static boolean loaded = false;
	LazyAdapter adapter;
	int languageid;
	ProgressDialog pd;
	String parentid="";
	ArrayList<String> productCategoryNames;
	ArrayList<String> productCategoryIds;
	ArrayList<String> productCategoryImages;
	ArrayList<Integer> productCategoryNoOfChildren;
	ListView list;
	ProgressBar pb;
	
	String searchKey = "";
	private final String URL_QUERY = "1";
	private final String SEARCH_KEY = "2";
	String queryurl="";
	final static int CANCEL = 1;
	final static int SORTING_CONTEXT_MENU = 2;
	final static int SORT_BY_CATEGORY_NAME_A_Z = 3;
	final static int SORT_BY_CATEGORY_NAME_Z_A = 4;
	final static int SORT_BY = 5;
	/**
	 * Static, so it holds the list view of the most recently created instance; run, the tap
	 * listener and the menu code all reach the list through it.
	 */
	public static ListView CFListView;
	/**
	 * Holds the refresh item once it is tapped, with a progress bar as its action view.
	 */
	public static MenuItem refreshMenuItem = null;
	SearchView mSearchView;
	
	int contextMenu = SORTING_CONTEXT_MENU;
	int sortBy = SORT_BY_CATEGORY_NAME_A_Z;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // Requires the host activity to be an ActionBarActivity with a support action bar; the
        // themed context gives the search view the action bar's styling.
        mSearchView = new SearchView(((ActionBarActivity) getActivity()).getSupportActionBar().getThemedContext());
	    
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so only this fragment's search and the items from
        // R.menu.main are shown.
        menu.clear();

        menu.add(getString(R.string.action_websearch))
                .setIcon(R.drawable.action_search)
                .setActionView(mSearchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        inflater.inflate(R.menu.main, menu);
    }    

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res = true;
	    switch (item.getItemId()) {
	        // The refresh item swaps its icon for a progress bar and reloads with the current
	        // search key and sort order.
	        case R.id.menu_load:
	        	refreshMenuItem = item;
	        	refreshMenuItem.setActionView(R.layout.progressbar);
	        	refreshMenuItem.expandActionView();
	    		BringData();
	            break;
	        default:
	            res = super.onOptionsItemSelected(item);
	            break;
	    }
	    return res;
	}
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.categories, container, false);
		
		CFListView = (ListView) rootView.findViewById(R.id.categoriesList);
		
		registerForContextMenu(CFListView);
		
        // Must be set before BringData, whose URL carries it as lang.
        languageid = Utils.CurrentLanguageCode(getActivity());
		BringData();		

        // Assigned after BringData starts the thread, yet before anything run posts can execute,
        // because posted runnables wait until the UI thread finishes this call.
        pb = (ProgressBar) rootView.findViewById(R.id.pbLoading);

		return rootView;	    	    
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		registerForContextMenu(CFListView); 	    
		
	    // Rows map to the id list by position; every row opens MainActivity's section 1 with that
	    // category id.
	    ListView lv = CFListView;		    
	    lv.setTextFilterEnabled(true);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view,
	    			int position, long id) {
	    		String productCategoryId = productCategoryIds.get(position); 

	    		Intent myIntent;

	    			myIntent = new Intent(view.getContext(), MainActivity.class).putExtra("section", 1);
	    			myIntent.putExtra("storecategoryid", productCategoryId);
	    		
	    		
	    		startActivityForResult(myIntent,0);
	    		
	    	}
	    });
		
	}
	
    /**
     * Same request as the list screen's: srv=scategories, a trimmed and URL-encoded search key,
     * sortBy as so, and always page 1.
     */
    private void BringData() {
    	Log.e("log_tag", "Dealtic -> CategoriesFragment: BringData()");
		if(!Utils.isNetworkAvailable(getActivity()))
		{
			Utils.showDialog(getActivity(), "", getResources().getString(R.string.msgConnectionError));
		} else {
			queryurl = Utils.SERVICE_URL +  "Handler.ashx?srv=scategories&"+         			
	    			"lang="+ languageid+
	    			"&sk=" + URLEncoder.encode(searchKey.trim()) + 
	    			"&so=" +Integer.toString(sortBy) + 
	    			"&page=1&os=1";  
            
		    Thread thread = new Thread(this);
		    thread.start();		    
		}
    }

    
    public void run() {
    	Log.e("log_tag", "Dealtic -> CategoriesFragment: loadFirstTime");
    	
    	try{
			JSONObject json = JSONfunctions.getJSONfromURL(queryurl);
			// A null result counts as server maintenance and gets a long toast; parse errors get
			// the short generic one.
			if (json != null) {
				JSONArray productCategories = json.getJSONArray("category");
				productCategoryIds = new ArrayList<String>();
				productCategoryNames = new ArrayList<String>();
				productCategoryNoOfChildren = new ArrayList<Integer>();
				productCategoryImages = new ArrayList<String>();
				// Every category needs ID, Name and Image, or getString throws and the error is
				// shown.
				for(int i=0;i<productCategories.length();i++){
					JSONObject e = productCategories.getJSONObject(i);
					productCategoryIds.add(e.getString("ID"));
					productCategoryNames.add(e.getString("Name"));
					productCategoryImages.add(e.getString("Image"));
				}
				
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							
							// The adapter is set on the UI thread, and the progress bar is hidden
							// only once the list has data.
							adapter = new LazyAdapter(getActivity(), productCategoryImages, productCategoryNames, null, null,null);
							CFListView.setAdapter(adapter);		
                            pb.setVisibility(View.GONE);
				        }
					});
			} else {
				failed(R.string.msgWeAreDoingSomeServerMaintenance, Toast.LENGTH_LONG);
			}
    	} catch (Exception e) {
    		Log.e("log_tag", "Error parsing data " );    		
    		failed(R.string.msgError, Toast.LENGTH_SHORT);
    	}
    } 

	/**
	 * From the loader thread: the message goes through the UI thread (a thread without a looper
	 * cannot toast), and the progress bar is hidden as no list is coming.
	 */
	private void failed(final int message, final int duration) {
		// The user may have left the screen while the load ran.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), getString(message), duration).show();
				pb.setVisibility(View.GONE);
			}
		});
	}
	
	private View.OnClickListener sortListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	contextMenu = SORTING_CONTEXT_MENU;
    		getActivity().openContextMenu(CFListView);
	    }
	};	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  if (contextMenu == SORTING_CONTEXT_MENU) {

	  menu.setHeaderTitle(getString(R.string.mnuSortBy));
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
		  // The network is checked before sortBy changes, so an offline choice keeps the old order
		  // and returns false.
		  if(!Utils.isNetworkAvailable(getActivity()))
		  {
			  toReturn = false;
			  Utils.showDialog(getActivity(), "", getResources().getString(R.string.msgConnectionError));
		  } else {		  
			  
			  // Menu item ids are the sort constants, so the chosen id becomes the so parameter of
			  // the reload.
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
	
	/**
	 * A "language" preference of "0" selects Arabic; any other value, or the default "1" when
	 * unset, selects English. The default Locale and the application's resources are updated so
	 * later strings load in that language.
	 */
	@Override
    public void onResume() {
        super.onResume();
		Locale locale;
        if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("language", "1").equals("0"))
        	locale = new Locale("ar");
        else locale = new Locale("en");            

        Locale.setDefault(locale);
		Configuration config = new Configuration();
        config.locale = locale;
		getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());
    }	
  
}
