/*
 * Shows one product review fetched from the service by the "reviewid" intent extra. onCreate picks
 * the Arabic or default layout from the "language" preference and, when state was saved, first
 * fills the views from it. It then starts run() on a worker thread if the network is up; if not,
 * it hides the loading panel and shows a connection error. run() reads the first "reviewdetails"
 * entry into the fields and posts them to the views on the UI thread. onSaveInstanceState writes
 * the same fields under the keys "1" to "9" that onCreate reads back.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so that onCreate can pass this activity to new Thread and run the fetch off
 * the UI thread.
 */
public class ReviewDetails extends BaseClass implements Runnable {
	Tracker mTracker;

	/**
	 * Filled by run() or by the restore in onCreate; if state is saved before the load completes,
	 * these empty defaults are what gets saved.
	 */
	String bargainDescription="", reviewHeader="", reviewedBy="", rating="", reviewBody="", age="", gender="";
	/**
	 * Indexes into the R.array.ownership and R.array.usage string arrays; they stay 0, the first
	 * entry, until loaded or restored.
	 */
	int ownership, usage;
	String reviewid;
	int languageid;
	ProgressDialog pd;
	TextView tvProductHeader,tvReviewedBy, tvReviewBody,tvAge,tvGender, tvOwnership, tvUsage;
	RatingBar rateReviewValue;
	LinearLayout pb;
	static final int BARGAINS_ID = Menu.FIRST;
	static final int LOCATION_ID = Menu.FIRST + 1;
	static final int CANCEL = Menu.FIRST + 2;
	ImageView ivProductImage;
	TextView tvVendor, tvProductDescription, tvProductPrice, tvProductOldPrice, tvEndDate;
	byte[] firstImage;
	public ImageLoader imageLoader; 
	
	/**
	 * Bundle keys shared by onSaveInstanceState and the restore in onCreate, so a value must be
	 * written and read under the same constant.
	 */
	private final String PRODUCT_DESC = "1";
	private final String RATING_HEADER = "2";
	private final String REVIEWED_BY = "3";
	private final String VALUE = "4";
	private final String RATING_BODY = "5";
	private final String USER_AGE = "6";
	private final String USER_GENDER = "7";
	private final String OWNERSHIP = "8";
	private final String USAGE = "9";
	
	/** Called when the activity is first created. */
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		Application application = (Application)getApplication();
		mTracker = application.getDefaultTracker();
		// The screen name is set before the hit is built so that the hit carries it; onResume
		// sends the same hit again, so a first launch sends two.
		mTracker.setScreenName("Page: Rating Details page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		SharedPreferences followPrefs;
		followPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String language = followPrefs.getString("language", "1");
		
		// Only "0" selects the Arabic layout; with no stored preference the default "1" gives the
		// standard layout.
		if(language.equals("0"))
		setContentView(R.layout.reviewdetails_ar);	
		else
		setContentView(R.layout.reviewdetails);	
		
		// Every path ends by hiding this loading panel, on success, on failure, or when there is
		// no network.
		pb=(LinearLayout) findViewById(R.id.pbLoadingCon);

		getActionBar().setTitle(R.string.hReviewDetails);		
		GradientColor clr = Gradients.AllGradients().get(43);		
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Without extras reviewid stays null, and string concatenation in run() sends it as
			// the text "null".
			reviewid = extras.getString("reviewid");	
		}
		
		languageid = Utils.CurrentLanguageCode(ReviewDetails.this);
		
		if(savedInstanceState != null){
			bargainDescription = savedInstanceState.getString(PRODUCT_DESC);
			reviewHeader = savedInstanceState.getString(RATING_HEADER);
			reviewedBy = savedInstanceState.getString(REVIEWED_BY);
			rating = savedInstanceState.getString(VALUE);
			reviewBody = savedInstanceState.getString(RATING_BODY);
			age = savedInstanceState.getString(USER_AGE);
			gender = savedInstanceState.getString(USER_GENDER);
			// Bundle.getInt returns 0 when the key is absent, which maps to the first entry of
			// each array.
			ownership = savedInstanceState.getInt(OWNERSHIP);
			usage = savedInstanceState.getInt(USAGE);

			tvProductHeader = (TextView) findViewById(R.id.tvProductHeader);
			tvReviewedBy = (TextView) findViewById(R.id.tvReviewedBy);			
			rateReviewValue = (RatingBar) findViewById(R.id.rateReviewValue);
			tvReviewBody= (TextView) findViewById(R.id.tvReviewBody);
			tvAge= (TextView) findViewById(R.id.tvAge);
			tvGender= (TextView) findViewById(R.id.tvGender);
			tvOwnership= (TextView) findViewById(R.id.tvOwnership);
			tvUsage= (TextView) findViewById(R.id.tvUsage);

			tvProductHeader.setText(bargainDescription);
			// The restored line gets a "by " prefix, but run() later sets the name without it.
			tvReviewedBy.setText("by " + reviewedBy);
			// A rating or index that the load could not show was saved as it came, so it stops the
			// filling here as it did there, instead of crashing the restore.
			try {
				// the rating is still empty if the state was saved before loading finished
				if (rating != null && rating.length() > 0)
					rateReviewValue.setRating(Float.parseFloat(rating));			
				tvReviewBody.setText(reviewBody);
				tvAge.setText(age);
				tvGender.setText(gender);
				
				
				// getItem(index) turns a stored index into its label; an index past the end of
				// either array throws, which the catch below absorbs.
				ArrayAdapter<CharSequence> ownershipList = ArrayAdapter.createFromResource(this,
						R.array.ownership, android.R.layout.simple_spinner_item);
				ArrayAdapter<CharSequence> usageList = ArrayAdapter.createFromResource(this,
						R.array.usage, android.R.layout.simple_spinner_item);
				tvOwnership.setText((String) ownershipList.getItem(ownership));
				tvUsage.setText((String) usageList.getItem(usage));		
			} catch (Exception e) {
			}
			
			// A restored screen still fetches again, so the restored values are replaced when the
			// load finishes.
			if(!Utils.isNetworkAvailable(ReviewDetails.this)) {
				pb.setVisibility(View.GONE);
				Utils.showDialog(ReviewDetails.this, "", getString(R.string.msgConnectionError));
			} else{
				Thread thread = new Thread(this);
				thread.start();
			}
		}else{
			if(!Utils.isNetworkAvailable(ReviewDetails.this)) {
				pb.setVisibility(View.GONE);
				Utils.showDialog(ReviewDetails.this, "", getString(R.string.msgConnectionError));
			} else{
				Thread thread = new Thread(this);
		        thread.start();
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		mTracker.setScreenName("Page: Rating Details page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(PRODUCT_DESC, bargainDescription);
		outState.putString(RATING_HEADER, reviewHeader);
		outState.putString(REVIEWED_BY, reviewedBy);
		outState.putString(VALUE, rating);
		outState.putString(RATING_BODY, reviewBody);
		outState.putString(USER_AGE, age);
		outState.putString(USER_GENDER, gender);
		outState.putInt(OWNERSHIP, ownership);
		outState.putInt(USAGE, usage);
        super.onSaveInstanceState(outState);
    }
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Any failure here (network, a missing key, an empty array) hides the loading panel and
		// shows the maintenance message, as a review that cannot be shown does.
		try 
		{
			JSONObject json;
			JSONArray jArray;
			JSONObject ratingDetails;
			
	        // With reviewid "15" and languageid 2, queryurl becomes SERVICE_URL +
	        // "Handler.ashx?srv=ratingDetails&reviewid=15&lang=2&os=1".
	        String url = Utils.SERVICE_URL + "Handler.ashx?srv=ratingDetails";
    		String queryurl = url + "&reviewid=" + reviewid + "&lang=" + languageid + "&os=1";
    		
    		json = JSONfunctions.getJSONfromURL(queryurl);
        	jArray = json.getJSONArray("reviewdetails");
  
    		// Only the first entry is read; any further entries are ignored.
    		ratingDetails = jArray.getJSONObject(0);

        	bargainDescription = ratingDetails.getString("Product");
        	reviewHeader = ratingDetails.getString("RatingHeader");
        	reviewedBy = ratingDetails.getString("RatedBy");
        	rating = ratingDetails.getString("RatingValue");
        	reviewBody = ratingDetails.getString("RatingBody");
        	// isNull is true for a missing key or a JSON null, so age and gender become "" instead
        	// of throwing; the other getString calls throw when their key is missing.
        	age = (ratingDetails.isNull("age") ? "" : ratingDetails.getString("age") );
        	gender = ratingDetails.isNull("gender") ? "" : ratingDetails.getString("gender");
        	// JSONObject.getInt also accepts a numeric string, but anything else throws into the
        	// outer catch.
        	ownership = ratingDetails.getInt("Ownership");
        	usage = ratingDetails.getInt("ItemUsage");

    		// The views are only looked up on this worker thread; every setText happens inside
    		// runOnUiThread, because Android views may only be changed on the UI thread.
    		tvProductHeader = (TextView) findViewById(R.id.tvProductHeader);
			tvReviewedBy = (TextView) findViewById(R.id.tvReviewedBy);			
			rateReviewValue = (RatingBar) findViewById(R.id.rateReviewValue);
			tvReviewBody= (TextView) findViewById(R.id.tvReviewBody);
			tvAge= (TextView) findViewById(R.id.tvAge);
			tvGender= (TextView) findViewById(R.id.tvGender);
			tvOwnership= (TextView) findViewById(R.id.tvOwnership);
			tvUsage= (TextView) findViewById(R.id.tvUsage);
			
			
			ArrayAdapter<CharSequence> ownershipList = ArrayAdapter.createFromResource(this,
					R.array.ownership, android.R.layout.simple_spinner_item);
			ArrayAdapter<CharSequence> usageList = ArrayAdapter.createFromResource(this,
					R.array.usage, android.R.layout.simple_spinner_item);
			
			// The posted anonymous Runnable can capture only final locals, so the adapters are
			// copied here, while ownership and usage are read from the fields.
			final ArrayAdapter<CharSequence> finalownershipList = ownershipList;
			final ArrayAdapter<CharSequence> finalusageList = usageList;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try
					{
						tvProductHeader.setText(bargainDescription);
						tvReviewedBy.setText(reviewedBy);
						// A rating that is not numeric throws NumberFormatException, leaving the
						// header and reviewer already set and the remaining views unchanged.
						rateReviewValue.setRating(Float.parseFloat(rating));
						tvReviewBody.setText(reviewBody);
						tvAge.setText(age);
						tvGender.setText(gender);
						
						tvOwnership.setText((String) finalownershipList.getItem(ownership));
						tvUsage.setText((String) finalusageList.getItem(usage));

						// Hidden only after every view is filled, so a failure above leaves the
						// panel to the catch below.
						pb.setVisibility(View.GONE);
					}
					catch (Exception e) {
						// This already runs on the UI thread, so runOnUiThread runs this Runnable
						// at once rather than queueing it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pb.setVisibility(View.GONE);
								Toast.makeText(getBaseContext(),getString(R.string.msgWeAreDoingSomeServerMaintenance),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
		} catch (Exception e) {  
			Log.e("log_tag", "Error parsing data ");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pb.setVisibility(View.GONE);
					Toast.makeText(getBaseContext(),getString(R.string.msgWeAreDoingSomeServerMaintenance),
							Toast.LENGTH_LONG).show();
				}
			});
		}
    }
}
