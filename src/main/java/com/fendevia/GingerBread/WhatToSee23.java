/*
 * Lets the user pick which categories they want to see. After the activity exists it checks
 * connectivity, fetches the category list for the stored user id and language on a worker thread,
 * and shows it through a check-list adapter. The Save action item joins the ids and current check
 * states into comma-separated lists and sends them on another worker thread; a non-negative result
 * leaves the screen. Both workers read the shared queryURL, so each caller sets it just before
 * starting its thread. onResume switches the app locale between Arabic and English from the stored
 * language preference.
 */
package com.fendevia.GingerBread;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendevia.CustomizeAdapter;
import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.SpinnerLazyAdapter;
import com.fendevia.Utils;
import com.fendevia.WhatToSee;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WhatToSee23 extends BaseFragment23 {
	
	static final int STORE_CONTEXT_MENU		= 4;
	static final int SORTING_CONTEXT_MENU	= 5;
	
    /**
     * Static views set in onCreateView and shown or hidden by BringData; being static, they refer
     * to the most recently created view.
     */
    public static LinearLayout Retry;
    public static RelativeLayout NoInternetConnection;
    
    public static ListView listView;
	CustomizeAdapter adapter;
	SpinnerLazyAdapter spinnerAdapter;
    
    ListView list;
    LinearLayout pb;
	
	/**
	 * Four parallel lists filled by loadFirstTime in the same order, so index i in each describes
	 * the same category; Save walks categoryids by index against the adapter's check states.
	 */
	ArrayList<String> categoryids;
	ArrayList<String> categorynames;
	ArrayList<String> categoryimages;
	ArrayList<String> categorychecks;
	
	/**
	 * Shared by BringData, the Save handler and both worker runnables; whichever caller starts a
	 * thread last decides which URL that thread reads.
	 */
	String queryURL = "";
	String searchKey = "";
	String lSearchKey = "";
	String selectedCategory = "";
	int page = 1;
	int itemsPerPage = 10;
	boolean loadingMore = false;
	String footerText = "";

	static boolean isloaded = false;
	
	public ProgressDialog progressDialog;
	
	private final String URL_QUERY		= "1";
	private final String SEARCH_KEY		= "2";
	private final String CURRENT_PAGE	= "3";
	
	int languageid;

	
	/**
	 * Dismissed at the end of both worker runnables whenever it is not null.
	 */
	static ProgressDialog pd;
	public static WhatToSee mStoresFragment = null;
    public static int contextMenu = STORE_CONTEXT_MENU;
	
	@Override
	public void onStart() {
		super.onStart();  // Always call the superclass method first
	}

	
//////////////////////////////////////////////////////////////////////////////
/////// LifeCycle Methods ////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
    }
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Read on each view creation; it picks the layout here and is later sent as lang in the
		// category query.
		languageid = Utils.CurrentLanguageCode(getActivity());
		
		View rootView = null;
		
		// A languageid of 0 picks the _ar layout; any other value picks the default layout.
		if(languageid == 0)
       		rootView = inflater.inflate(R.layout.what_to_see_ar, container,false);
       	else
       		rootView = inflater.inflate(R.layout.what_to_see, container,false);
		
		listView = (ListView) rootView.findViewById(R.id.categoriesList);
		
		registerForContextMenu(listView);
		
		pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);
		
		NoInternetConnection = (RelativeLayout) rootView.findViewById(R.id.toast_layout_root);
		Retry = (LinearLayout) rootView.findViewById(R.id.llRetry);
		
		// Built here but shown only by Save; it is not cancelable, so the save worker has to
		// dismiss it itself.
		progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msgPleaseWait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
		
		return rootView;
    }
	
	@Override
    public void onActivityCreated(Bundle savedState) {
		Log.e("log_tag", "Dealtic -> StoresFragment: onActivityCreated()");
		
		super.onActivityCreated(savedState);
		
		// Show ActionBar Menu
		setHasOptionsMenu(true);
		
		registerForContextMenu(listView);
		
		listView.setTextFilterEnabled(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
            }
        }); 
		
		// Loading starts only once the activity exists, since BringData and the worker call
		// getActivity().
		BringData();
	}
	
	/**
	 * Without a network it shows the no-connection panel and arms Retry to hide it and call
	 * BringData again, so each tap rechecks until the network is back. Otherwise it builds the
	 * category query and loads it on a new thread.
	 */
	public void BringData(){
		Log.e("log_tag", "Dealtic -> StoresFragment: BringData()");
    	
    	if(!Utils.isNetworkAvailable(getActivity())){
    		Retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoInternetConnection.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					BringData();
				}
    		});
    		
    		pb.setVisibility(View.GONE);
    		NoInternetConnection.setVisibility(View.VISIBLE);
    		return;
    	}
    	else
    		NoInternetConnection.setVisibility(View.GONE);
    	
    	pb.setVisibility(View.VISIBLE);
    	
    	// A user id missing from preferences is sent as -1; for example, user 7 with language 1
    	// gives ...srv=wts&user=7&lang=1&os=1.
    	String userid = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext()).getString("userid", "-1");
		queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=wts&user=" + userid + "&lang=" + languageid + "&os=1";
		Thread thread = new Thread(loadFirstTime);
		thread.start();
	}
	
	

	
//////////////////////////////////////////////////////////////////////////////
/////// Local Methods ////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////
	
	private Runnable loadFirstTime = new Runnable() {
         public void run() {
        	Log.e("log_tag", "Dealtic -> StoresFragment: loadFirstTime");
        	
        	try {
        		// A null result is treated as server maintenance rather than as a parse error.
        		JSONObject json = JSONfunctions.getJSONfromURL(queryURL);

                try {
                	if(json != null){
                		JSONArray jArray = json.getJSONArray("category");
                		
                		// Fresh lists on each load, so a retry replaces the previous categories
                		// instead of appending to them.
                		categorynames = new ArrayList<String>();
            			categoryimages = new ArrayList<String>();
            			categorychecks = new ArrayList<String>();
            			categoryids = new ArrayList<String>();
                		int resultLen = jArray.length();
                		for (int i = 0; i < resultLen; i++) {
                			JSONObject json_data = jArray.getJSONObject(i);
                			
                			// Every field is read with getString, so a missing key throws
                			// JSONException and leaves the lists partly filled.
                			categoryids.add(json_data.getString("ID"));
                			categorynames.add(json_data.getString("Category"));
                			categoryimages.add(json_data.getString("Image"));
                			categorychecks.add(json_data.getString("Checked"));
                		}
                		
						// Adapter and view changes must happen on the UI thread, so the finished
						// lists are handed over through runOnUiThread.
						getActivity().runOnUiThread(new Runnable(){
						    @SuppressWarnings({ "unchecked" })
						    public void run() {
						    	adapter = new CustomizeAdapter(getActivity(), categoryimages, categorynames, categorychecks);
								listView.setAdapter(adapter);
								
								pb.setVisibility(View.GONE);
						    }
						});
                	}
                	else
                		getActivity().runOnUiThread(new Runnable() {
            			    public void run() {
            			    	pb.setVisibility(View.GONE);
            			    	Toast.makeText(getActivity().getBaseContext(), 
            			    			getString(R.string.msgWeAreDoingSomeServerMaintenance), 
            			    			Toast.LENGTH_LONG).show();
            			    }
            			});
                }catch (JSONException e) {
                	Log.e("log_tag", "Error parsing data "+e.toString());
                	getActivity().runOnUiThread(new Runnable() {
                	    public void run() {
                	    	pb.setVisibility(View.GONE);
                	    	Toast.makeText(getActivity(), getActivity().getString(R.string.msgError), Toast.LENGTH_SHORT).show();
                	    }
                	});
            	}
        	}catch (Exception e) {
        		// Catches anything else thrown by the fetch, and touches the UI only while the
        		// fragment is still attached to its activity.
        		Log.e("log_tag", "Error parsing data ");
        		if(isAdded())
        			getActivity().runOnUiThread(new Runnable() {
            			public void run() {
            				pb.setVisibility(View.GONE);
            				Toast.makeText(getActivity(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
            			}
            		});
            }
        	
        	if(pd != null) pd.dismiss();
        }
	};
	
	
	//////////////////////////////////////////////////////////////////////////////
	/////// On-Create Options Menu & On-Options Item Selected ////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	static final int BARGAINS_ID = Menu.FIRST;
    /**
     * Menu ids offset from Menu.FIRST; SORT_BY is one past the Z-A id, and sortBy starts at A-Z.
     */
    static final int LOCATION_ID = Menu.FIRST + 1;
    static final int CANCEL = Menu.FIRST + 2;
    static final int SORT_BY_STORE_NAME_A_Z = Menu.FIRST + 5;
    static final int SORT_BY_STORE_NAME_Z_A = Menu.FIRST + 6;
    static final int SORT_BY = SORT_BY_STORE_NAME_Z_A + 1;
    
    static int sortBy = SORT_BY_STORE_NAME_A_Z;
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so any items already in the shared menu are removed, leaving Save as the
		// only entry.
		menu.clear();

		MenuItem miSave = menu.add(0, R.id.menu_save, 2, getString(R.string.mnuSave)).setIcon(android.R.drawable.ic_menu_save);
		MenuItemCompat.setShowAsAction(miSave, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_save:
				// Nothing to save until the list is loaded.
				if (adapter == null)
					return true;
				// Shown before the request is built; the save worker dismisses it on every path.
				progressDialog.show();
				
				String ids = "";
				String checks = "";
				// Both strings keep a trailing comma; for example, ids 3 and 8 with only 8 checked
				// give categoryids=3,8, and checks=0,1,.
				for(int i = 0; i < categoryids.size(); i ++){
					ids += categoryids.get(i).toString() + ",";
			
					// Check states are compared with the exact text True; any other value,
					// including other casing, is sent as 0.
					checks += (adapter.getItemCheckStatus(i).equals("True") ? "1" : "0") + ",";
				}
				
				String userid = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext()).getString("userid", "-1");
				
				// Overwrites the shared queryURL with the save request before the save thread
				// reads it.
				queryURL =  Utils.SERVICE_URL + "Handler.ashx?srv=scc" + "&user=" + userid + 
							"&categoryids=" + ids + "&checks=" + checks + "&os=1";
				Thread thread = new Thread(save);
				thread.start();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private Runnable save = new Runnable() {
        public void run() {
        	Log.e("log_tag", "Dealtic -> CustomizeFragment: Save");
        	
        	try{
        		// Checked again inside the worker, because the network state may have changed
        		// since the menu tap.
        		if(!Utils.isNetworkAvailable(getActivity())){
        			progressDialog.dismiss();
        			
        			getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.msgConnectionError), Toast.LENGTH_SHORT).show();
						}
					});
        			
    				return;
       	    	}
	            
	            JSONObject json = JSONfunctions.getJSONfromURL(queryURL);
	
	            try {
	            	if(json != null){
		        		// Only the first result entry is read; its nor field, parsed as an
		        		// integer, decides the outcome, with negatives meaning failure. A
		        		// non-numeric nor throws NumberFormatException, which the outer catch
		        		// handles.
		        		JSONArray jArray = json.getJSONArray("result");
		        		JSONObject json_data = jArray.getJSONObject(0);
		        		
		        		int result = Integer.parseInt(json_data.getString("nor"));
		        		
		        		progressDialog.dismiss();
		        		
		        		if(result < 0)
		        			getActivity().runOnUiThread(new Runnable() {
		        			    public void run() {
		        			    	Toast.makeText(getActivity(), getString(R.string.msgSomethingWentWrongPleaseTryAgain), Toast.LENGTH_SHORT).show();
		        			    }
		        			});
		        		else{
		        			getActivity().runOnUiThread(new Runnable() {
		        			    public void run() {
		        			    	Toast.makeText(getActivity(), getString(R.string.msgYourCustomizationHaveBeenSavedSuccessfully),Toast.LENGTH_SHORT).show();
		        			    	// On success the screen is left as if Back had been pressed.
		        			    	getActivity().onBackPressed();
		        			    }
		        			});
		        		}
		        	}
            		else
            			getActivity().runOnUiThread(new Runnable() {
        			    public void run() {
        			    	pb.setVisibility(View.GONE);
        			    	Toast.makeText(getActivity().getBaseContext(), 
        			    			getString(R.string.msgWeAreDoingSomeServerMaintenance), 
        			    			Toast.LENGTH_LONG).show();
        			    }
        			});
	            }catch (JSONException e) {
	            	Log.e("log_tag", "Error parsing data "+e.toString());
	            	if(isAdded())
	            		getActivity().runOnUiThread(new Runnable() {
	            			public void run() {
	            				pb.setVisibility(View.GONE);
	            				Toast.makeText(getActivity(), getActivity().getString(R.string.msgError), Toast.LENGTH_SHORT).show();
	            			}
	            		});
	            }
        	}catch (Exception e) {
        		Log.e("log_tag", "Error parsing data ");
        		if(isAdded())
        			getActivity().runOnUiThread(new Runnable() {
            			public void run() {
            				pb.setVisibility(View.GONE);
            				Toast.makeText(getActivity(), getActivity().getString(R.string.msgError), Toast.LENGTH_SHORT).show();
            			}
            		});
        	}
        	
        	// The dialog is not cancelable, so close it on every failure path too
        	progressDialog.dismiss();
            if(pd != null) pd.dismiss();
  		}
	};

	
	@Override 
	public void onResume() {
	    super.onResume();

	    Locale locale;
	    
	    // A language preference of 0 selects Arabic; any other value, including the default 1,
	    // selects English. Setting the default locale and updating the application resources makes
	    // later string and layout lookups use it.
	    String _languageid = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("language", "1");

	    if(_languageid.equals("0"))
	    	locale = new Locale("ar"); 
  		else
  			locale = new Locale("en");
  		
	    Locale.setDefault(locale);
  	    Configuration config = new Configuration(); 
  	    config.locale = locale;
  	    getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());
	}
    
}
