package com.fendevia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//this page displays all reviews on a certain bargain only.
public class RatingsAndReviews extends BaseClass {
	
	String queryURL = "";
	private final String URL_QUERY = "1";
	ArrayList<String> reviewIds;
	ArrayList<String> reviewHeaders;
	ArrayList<Float> reviewValues;
	ArrayList<String> reviewDates;		
	ProgressDialog pd;
	String bargainid;
	int languageid;
	public static ListView itemsListView;
	RatingAdapter adapter;		
	LinearLayout pb; //progress bar to be displayed first time only
	
	Tracker mTracker;

	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		// Get tracker.
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        // Set screen name.
        mTracker.setScreenName("Page: Rating and Reviews page");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		setContentView(R.layout.ratingsandreviews);
		getActionBar().setTitle(R.string.hRatingsAndReviews);		
		
		//get the bargain id from the previous activity
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			bargainid = extras.getString("bargainid"); //bargain id
		languageid = Utils.CurrentLanguageCode(this);
		
		if (savedInstanceState != null)
	        queryURL = savedInstanceState.getString(URL_QUERY);           
		
	
		//initiate the list
		itemsListView = (ListView) findViewById(R.id.reviewsList);
		itemsListView.setTextFilterEnabled(true);	
		
		//when the user clicks on the the review, display the review's details
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The network is checked on every click, before the details page is opened.
				if (!Utils.isNetworkAvailable(RatingsAndReviews.this)) {
					Utils.showDialog(RatingsAndReviews.this, "", getString(R.string.msgConnectionError));					
				} else {
					//getting the review id of the selected item
					String reviewID = reviewIds.get(position); 

					//open the page and pass the review id + the language id
					Intent myIntent = new Intent(view.getContext(), ReviewDetails.class);				
					myIntent.putExtra("reviewid", reviewID); //review id
					// The details page always receives language "1" as a string, independent of
					// the languageid field.
					myIntent.putExtra("languageid", "1"); //language id --> the default language is 1.
					startActivityForResult(myIntent, 0);				
				}
		    }
		});
		
		//check for restored data (none when the screen turned before the reviews had loaded)
		final Object[] objs = (Object[]) getLastNonConfigurationInstance();
		
		if(objs != null && objs[0] != null){            
			// These indices must match the order written in
			// onObjectsRetainNonConfigurationInstance: 0 ids, 1 headers, 2 values, 3 dates.
			reviewIds = (ArrayList<String>)objs[0];
			reviewHeaders = (ArrayList<String>)objs[1];
			reviewValues = (ArrayList<Float>)objs[2];
			reviewDates = (ArrayList<String>)objs[3];
			
			adapter = new RatingAdapter(RatingsAndReviews.this, reviewHeaders, reviewValues, reviewDates);
			itemsListView.setAdapter(adapter);
			findViewById(R.id.pbLoadingCon).setVisibility(View.GONE); //nothing to load, so no progress bar
		}else{
			// Without a network this returns early, so no data is loaded and the action bar home
			// setup below is skipped.
			if (!Utils.isNetworkAvailable(this)) {
				findViewById(R.id.pbLoadingCon).setVisibility(View.GONE); //nothing will load, so no progress bar
				Utils.showDialog(this, "", getString(R.string.msgConnectionError));
				return;
			}
				
			// pb is looked up only on this path, before the thread starts, because both UI
			// callbacks in loadFirstTime hide it.
			pb = (LinearLayout) findViewById(R.id.pbLoadingCon); //progress bar
				
			//Start a new thread to fetch JSON from server
		    Thread thread = new Thread(loadFirstTime);
		    thread.start();
		}
		
		// enable app icon in action bar
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.ic_menu_back);
		
	}
	@Override
	public void onResume() {
	  super.onResume();
	  
	  //set tracker
	  mTracker.setScreenName("Page: Rating and Reviews page");
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	 private Runnable loadFirstTime = new Runnable() {
	        @Override
			public void run() {
	        	//after getting the JSON data, the adapter will be initiated using these lists
	        	        	 	        		        		
	        	try {	    
	    			//the arrays will be used later
					queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=ratingsList" + "&bargainid=" + bargainid + "&lang=" + languageid + "&sk=" +  "&so=" + "&page=1" + "&orderby=" + "&os=" + "1";
	    			
	    			// getJSONArray throws if the response has no "reviews" array. That also ends
	    			// in the maintenance toast.
	    			JSONArray reviewsJsonMainNode = JSONfunctions.getJSONfromURL(queryURL).getJSONArray("reviews");        		    				
	    	      				
					reviewIds = new ArrayList<String>();		
					reviewHeaders = new ArrayList<String>();
					reviewValues = new ArrayList<Float>();
					reviewDates = new ArrayList<String>();
	    			
					// The four lists are filled in lockstep, so index i in each belongs to the
					// same review. The click handler's reviewIds.get(position) depends on this,
					// because the adapter only receives headers, values and dates.
					for (int i = 0; i < reviewsJsonMainNode.length(); i++) {						  

						JSONObject jsonObj = reviewsJsonMainNode.getJSONObject(i); 						
						reviewIds.add(jsonObj.getString("ID"));
						reviewHeaders.add(jsonObj.getString("Header"));
						// A non-numeric Value throws here, and so does any missing key. Either one
						// aborts the whole load into the catch below, and the adapter is never
						// set.
						reviewValues.add(Float.parseFloat(jsonObj.getString("Value")));
						reviewDates.add(jsonObj.getString("Date"));
					
												
					}
               	        	    	    		                 
					//the above connection is working in a separate thread, 
					//so in order to access main thread and edit the UI, this method will be used.
					runOnUiThread(new Runnable() { 
				        public void run() {	       
				        	// ListView and adapter changes must run on the main thread, which is
				        	// why this is posted through runOnUiThread.
				        	adapter = new RatingAdapter(RatingsAndReviews.this, reviewHeaders, reviewValues, reviewDates);
				    		itemsListView.setAdapter(adapter);
				    		//remove progress bar
				        	pb.setVisibility(View.GONE);			    		
				        } 
					});	               
	    		} catch (Exception e) {
	    			Log.e("log_tag", "Error parsing data ");
	    			runOnUiThread(new Runnable() { 
	                    public void run() {                    	 
	                    	//remove progress bar
	                    	pb.setVisibility(View.GONE);
	                    	
                    	 	Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
	                    } 
					});
	    		}    		    		
	        }
	    };	    
	    
	    
	    //back to the previous page
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId()) {
	            case android.R.id.home:
	                // app icon click
	            	onBackPressed();

	                // Returning true marks the home click as handled.
	                return true;
	            default:
	            	
	                return super.onOptionsItemSelected(item);
	        }
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        // Stored under URL_QUERY ("1") and read back in onCreate when savedInstanceState is
	        // present.
	        outState.putString(URL_QUERY, queryURL);           
	        super.onSaveInstanceState(outState);
	    }
	     
	    //this method is used to store and recover data.
	    public Object[] onObjectsRetainNonConfigurationInstance() {
	        // Keep this slot order in sync with the casts in onCreate.
	        Object[] objs = new Object[6];
	        objs[0] = reviewIds;
	        objs[1] = reviewHeaders;
	        objs[2] = reviewValues;
	        objs[3] = reviewDates;
	        return objs;
	    }

}
