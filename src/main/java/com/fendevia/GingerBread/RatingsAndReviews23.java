/*
 * Shows the ratings and reviews of one bargain in a list, and opens a review's details when a row
 * is tapped. onCreate either reuses review lists handed over from the previous instance across a
 * configuration change, or, when online, fetches them on a background thread through
 * loadFirstTime. The four parallel lists reviewIds, reviewHeaders, reviewValues and reviewDates
 * share row indexes, so a tapped list position maps straight to a review id.
 */
package com.fendevia.GingerBread;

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

import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.RatingAdapter;
import com.fendevia.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsAndReviews23 extends BaseClass23 {
	
	/**
	 * Read from the "bargainid" intent extra; stays null when the intent carries no extras.
	 */
	String bargainid;	
	public static ListView itemsListView;
    ProgressDialog pd;	
	
	RatingAdapter adapter;
	ArrayList<String> reviewHeaders,reviewDates,reviewIds;
	ArrayList<Float> reviewValues;
	
	LinearLayout pb;

	String queryURL="";
	private final String  URL_QUERY="1";
	
	int languageid;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);        

		setContentView(R.layout.ratingsandreviews);

		getSupportActionBar().setTitle(R.string.hRatingsAndReviews);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			bargainid = extras.getString("bargainid");
		}
		languageid = Utils.CurrentLanguageCode(this);

		if(savedInstanceState!=null)
		{
			// Restores the query URL that onSaveInstanceState stored under URL_QUERY.
			queryURL = savedInstanceState.getString(URL_QUERY);
		}

		itemsListView = (ListView) findViewById(R.id.reviewsList); 
		itemsListView.setTextFilterEnabled(true);
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{       
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{

				if(Utils.isNetworkAvailable(RatingsAndReviews23.this) == false)
				{						
					Utils.showDialog(RatingsAndReviews23.this, "", getString(R.string.msgConnectionError));
					return;
				}

				// The position indexes reviewIds directly because the adapter rows come from lists
				// filled in the same order.
				String reviewId = reviewIds.get(position);

				Intent myIntent = new Intent(view.getContext(), ReviewDetails23.class);
				myIntent.putExtra("reviewid", reviewId);
				myIntent.putExtra("languageid", "1");				
				RatingsAndReviews23.this.startActivityForResult(myIntent,0);	 

			}      
		});

		//get the list of reviews for this location	
		final Object[] objs = (Object[]) getLastNonConfigurationInstance();

		// The retained array uses the slot order written by
		// onObjectsRetainNonConfigurationInstance: 0 ids, 1 headers, 2 values, 3 dates.
		if(objs!=null)
		{			
			reviewIds = (ArrayList<String>)objs[0];
			reviewHeaders = (ArrayList<String>)objs[1];
			reviewValues = (ArrayList<Float>)objs[2];
			reviewDates = (ArrayList<String>)objs[3];

			adapter = new RatingAdapter(RatingsAndReviews23.this, reviewHeaders,reviewValues , reviewDates);

			itemsListView.setAdapter(adapter);

		}
		else
		{
			// When offline with no retained data, nothing is fetched and the list stays empty.
			// Returning here also skips the action bar home setup at the end of onCreate.
			if(Utils.isNetworkAvailable(RatingsAndReviews23.this) == false)
			{						
				findViewById(R.id.pbLoadingCon).setVisibility(View.GONE); //nothing will load, so no progress bar
				Utils.showDialog(RatingsAndReviews23.this, "", getString(R.string.msgConnectionError));
				return;
			}

			// pb is assigned only on this path. This is also the only path that starts
			// loadFirstTime, so the runnable's pb.setVisibility calls find it set.
			pb = (LinearLayout) findViewById(R.id.pbLoadingCon);
			Thread thread = new Thread(loadFirstTime);
			thread.start();

		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu_back);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true; 
		switch (item.getItemId()) {

		// The home icon, set up as a back arrow, acts like the back key.
		case android.R.id.home:
			this.onBackPressed();
			break;


		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(URL_QUERY, queryURL);		

		super.onSaveInstanceState(outState);
	}

	private Runnable loadFirstTime = new Runnable(){
		@Override
		public void run() {
			try {

				// Asks for page 1 with os=1 and empty sk, so and orderby. For example, bargainid
				// 42 and language 2 give
				// "...srv=ratingsList&bargainid=42&lang=2&sk=&so=&page=1&orderby=&os=1".
				queryURL = Utils.SERVICE_URL+"Handler.ashx?srv=ratingsList" +				
				"&bargainid="+ bargainid +
				"&lang=" + languageid +				
				"&sk=" +
				"&so="  +
				"&page="+ 1 +
				"&orderby=" +
				"&os="  + 1 ;

				// Runs on the worker thread, so the network call stays off the UI thread. The
				// response must hold a "reviews" array.
				JSONArray jArray = JSONfunctions.getJSONfromURL(queryURL).getJSONArray("reviews");		

				reviewIds = new ArrayList<String>();
				reviewHeaders = new ArrayList<String>();
				reviewValues = new ArrayList<Float>();
				reviewDates = new ArrayList<String>();
				
				for(int idx=0;idx< jArray.length();idx++)
				{

					JSONObject json_data = jArray.getJSONObject(idx); 

					reviewIds.add(json_data.getString("ID"));
					reviewHeaders.add(json_data.getString("Header"));
					// Value arrives as a string. A non-numeric value throws here and sends the
					// whole load to the catch block.
					reviewValues.add(Float.parseFloat(json_data.getString("Value")));
					reviewDates.add(json_data.getString("Date"));

				}		

				// Views may only be touched on the UI thread, so the adapter is attached there.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {

						adapter = new RatingAdapter(RatingsAndReviews23.this, reviewHeaders,reviewValues , reviewDates);

						itemsListView.setAdapter(adapter);

						//hide the progress bar when the main content is visible
						pb.setVisibility(View.GONE);

					}
				});

			} catch(Exception e)     {
				// Any failure ends here, whether from the network, a missing key or a bad number.
				// The progress bar is hidden and a maintenance message is shown, and the list gets
				// no adapter.
				Log.e("log_tag", "Error parsing data ");	

				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						pb.setVisibility(View.GONE); 
						Toast.makeText(getBaseContext(),getString(R.string.msgWeAreDoingSomeServerMaintenance),Toast.LENGTH_LONG).show();
					}
				});

			}

		}
	};

	/**
	 * Packs the four lists in the slot order onCreate reads back; slots 4 and 5 stay null.
	 */
	public Object[] onObjectsRetainNonConfigurationInstance() {
		// Save the state of the reviews list
		final Object[] loadedItems = new Object[6];
		loadedItems[0] = reviewIds;
		loadedItems[1] = reviewHeaders;
		loadedItems[2] = reviewValues;
		loadedItems[3] = reviewDates;
		return loadedItems;
	}
}
