/*
 * Loads store categories from the service on a worker thread and shows them with images in a
 * ListFragment. onCreate starts the fetch at once. onActivityCreated runs once the list view
 * exists and wires the row taps and the context menu. run fills parallel id, name and image lists
 * and sets the adapter on the UI thread, or shows a toast when the service returns nothing or
 * parsing fails. onResume reapplies the app language chosen in the preferences.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists store categories ("scategories") without a parent level. Tapping one opens MainActivity's
 * stores section with its id.
 */
public final class CategoriesFragment extends ListFragment implements Runnable {
	LazyAdapter adapter;
	int languageid;
	ProgressDialog pd;
	String parentid="";
	ArrayList<String> productCategoryNames;
	/**
	 * Parallel lists filled by run; index i of ids, names and images is one category.
	 */
	ArrayList<String> productCategoryIds;
	ArrayList<String> productCategoryImages;
	ArrayList<Integer> productCategoryNoOfChildren;
	ListView list;
	
	String searchKey = "";
	private final String URL_QUERY = "1";
	private final String SEARCH_KEY = "2";
	/**
	 * Built by BringData before the thread starts, then read by run on that thread.
	 */
	String queryurl="";
	final static int CANCEL = 1;
	final static int SORTING_CONTEXT_MENU = 2;
	final static int SORT_BY_CATEGORY_NAME_A_Z = 3;
	final static int SORT_BY_CATEGORY_NAME_Z_A = 4;
	final static int SORT_BY = 5;
	static boolean loaded = false;
	
	int contextMenu = SORTING_CONTEXT_MENU;
	int sortBy = SORT_BY_CATEGORY_NAME_A_Z;
	
    /**
     * Creates the fragment with no arguments; all its data comes from the fetch in onCreate.
     */
    public static CategoriesFragment newInstance() {
        Log.e("log_tag", "Dealtic -> CategoriesFragment: newInstance()");
        
    	CategoriesFragment fragment = new CategoriesFragment();
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageid = Utils.CurrentLanguageCode(getActivity());
        
		// The fetch starts before the view exists; the list only receives an adapter when run
		// posts it to the UI thread.
		BringData();		
	    
    }

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		
		// Needed so that openContextMenu on the list shows the sort menu from onCreateContextMenu.
		registerForContextMenu(getListView()); 	    
		
		ListView lv = getListView();		    
	    lv.setTextFilterEnabled(true);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view,
	    			int position, long id) {
	    		// The position indexes the id list filled by run, so it matches the row's name
	    		// only while both lists come from the same fetch.
	    		String productCategoryId = productCategoryIds.get(position); 

	    		Intent myIntent;

	    			myIntent = new Intent(view.getContext(), MainActivity.class).putExtra("section", 1);
	    			myIntent.putExtra("storecategoryid", productCategoryId);
	    		
	    		
	    		startActivityForResult(myIntent,0);
	    		
	    	}
	    });
		
	}
	
    /**
     * Same URL form as the product category list, but with srv=scategories and no parentid. The
     * search key is trimmed and encoded, page 1 is always requested, and no progress dialog is
     * shown.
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
			// A null result, rather than an exception, is treated as server maintenance and gets
			// the longer toast.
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
							
							adapter = new LazyAdapter(getActivity(), productCategoryImages, productCategoryNames, null, null,null);
							setListAdapter(adapter);
				        }
					});
			} else {
				Utils.toast(this, R.string.msgWeAreDoingSomeServerMaintenance, Toast.LENGTH_LONG);
			}
    	} catch (Exception e) {
    		Log.e("log_tag", "Error parsing data " );    		
    		// Download and JSON errors end here with the short generic error toast.
    		Utils.toast(this, R.string.msgError, Toast.LENGTH_SHORT);
    	}
    } 
	
	private View.OnClickListener sortListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	contextMenu = SORTING_CONTEXT_MENU;
    		getActivity().openContextMenu(getListView());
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
		  if(!Utils.isNetworkAvailable(getActivity()))
		  {
			  toReturn = false;
			  Utils.showDialog(getActivity(), "", getResources().getString(R.string.msgConnectionError));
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
	
	/**
	 * Reapplies the chosen language each time the fragment resumes. A "language" preference of "0"
	 * selects Arabic, and anything else, including the default "1" when unset, selects English.
	 * Both the default Locale and the application's resource configuration are updated, so later
	 * getString calls use that language.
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
