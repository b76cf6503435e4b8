/*
 * Shows one product review, fetched from the service by the review id passed in the intent.
 * onCreate picks the Arabic or default layout from the "language" preference. It then either
 * refills the views from a saved Bundle or, when the network is up, starts a worker thread whose
 * body is run(). run() fetches JSON, copies the first "reviewdetails" entry into the fields, and
 * posts the view updates to the UI thread. onSaveInstanceState writes those same fields under the
 * numbered keys, which is what lets the restore path skip the fetch.
 */
package com.fendevia.GingerBread;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.fendevia.GradientColor;
import com.fendevia.Gradients;
import com.fendevia.ImageLoader;
import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.Utils;

import org.json.JSONObject;

public class ReviewDetails23 extends BaseClass23 implements Runnable {
	static final int BARGAINS_ID = Menu.FIRST;
	static final int LOCATION_ID = Menu.FIRST + 1;
	static final int CANCEL = Menu.FIRST + 2;
	LinearLayout pb;
	ProgressDialog pd;
	TextView tvVendor;
	TextView tvProductOldPrice, tvProductPrice, tvProductDescription, tvEndDate;
	ImageView ivProductImage;
	public ImageLoader imageLoader; 
	TextView tvProductHeader, tvReviewedBy;
	TextView tvReviewTitle, tvReviewBody;
	TextView tvAge, tvGender, tvOwnership, tvUsage;
	RatingBar rateReviewValue;
	byte[] firstImage;
	
	String bargainDescription = "";
	String reviewHeader = "";
	String reviewedBy = "";
	String rating = "";	
	String reviewBody = "";
	String age = "";
	String gender ="";
	/**
	 * usage and ownership are indexes into the R.array.usage and R.array.ownership string arrays,
	 * not display text.
	 */
	int usage;
	int ownership;
	
	String reviewid;
	int languageid;

    // Keys used to keep the loaded review across configuration changes
    private final String PRODUCT_DESC = "1";
    private final String RATING_HEADER = "2";
    private final String REVIEWED_BY = "3";
    private final String VALUE = "4";
    private final String RATING_BODY = "5";
    private final String USER_AGE = "6";
    private final String USER_GENDER = "7";
    private final String OWNERSHIP = "8";
    private final String USAGE = "9";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default is "1" when no preference is stored, and only "0" selects the _ar layout.
		String MypreferLang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("language", "1"); 
		if(MypreferLang.equals("0"))
			setContentView(R.layout.reviewdetails_ar);
		else
			setContentView(R.layout.reviewdetails);
		pb = (LinearLayout) findViewById(R.id.pbLoadingCon);
        getSupportActionBar().setTitle(R.string.hReviewDetails);
		GradientColor GC=Gradients.AllGradients().get(43);
		// get intent data
		Intent i = getIntent();
		
		Bundle extras = i.getExtras();
		if (extras != null) {
			// reviewid stays null when the intent carries no extras, and run() still concatenates
			// it into the query.
			reviewid = extras.getString("reviewid");
		}
		languageid = Utils.CurrentLanguageCode(this);
		// On the restore path the fields come from the Bundle, so no fetch is made.
		if (savedInstanceState != null){
			bargainDescription = savedInstanceState.getString(PRODUCT_DESC);
			reviewHeader = savedInstanceState.getString(RATING_HEADER);
			reviewedBy = savedInstanceState.getString(REVIEWED_BY);
			rating = savedInstanceState.getString(VALUE);
			reviewBody = savedInstanceState.getString(RATING_BODY);
			age = savedInstanceState.getString(USER_AGE);
			gender = savedInstanceState.getString(USER_GENDER);
			ownership = savedInstanceState.getInt(OWNERSHIP);
			usage = savedInstanceState.getInt(USAGE);
			// Initialize UI views
			tvProductHeader = (TextView) findViewById(R.id.tvProductHeader);
			tvReviewedBy = (TextView) findViewById(R.id.tvReviewedBy);
			rateReviewValue = (RatingBar) findViewById(R.id.rateReviewValue);
			tvReviewBody = (TextView) findViewById(R.id.tvReviewBody);
			tvAge = (TextView) findViewById(R.id.tvAge);
			tvGender = (TextView) findViewById(R.id.tvGender);
			tvOwnership = (TextView) findViewById(R.id.tvOwnership);
			tvUsage = (TextView) findViewById(R.id.tvUsage);
			
			tvProductHeader.setText(bargainDescription);
			tvReviewedBy.setText("by " + reviewedBy);
			// A rating or index that the load could not show was saved as it came, so it stops the
			// filling here as it did there, instead of crashing the restore.
			try {
				// rating is still empty if the state was saved before loading finished
				if (rating != null && rating.length() > 0)
					rateReviewValue.setRating(Float.parseFloat(rating));
				tvReviewBody.setText(reviewBody);
				tvAge.setText(age);
				tvGender.setText(gender);
				
				ArrayAdapter<CharSequence> ownershipList = ArrayAdapter.createFromResource(this, R.array.ownership, android.R.layout.simple_spinner_item);
				ArrayAdapter<CharSequence> usageList = ArrayAdapter.createFromResource(this, R.array.usage, android.R.layout.simple_spinner_item);
				// getItem throws for an index outside the array, for example 5 on a three-item
				// array. The empty catch then leaves tvOwnership and tvUsage unset, but the views
				// filled before it keep their text.
				tvOwnership.setText((String) ownershipList.getItem(ownership));
				tvUsage.setText((String) usageList.getItem(usage));
			} catch (Exception e) {
			}
			// Nothing is loaded on this path, so the loading panel goes at once.
			pb.setVisibility(View.GONE);
		}else{
		// Without a network the fields stay empty and no thread starts, so pb is hidden here;
		// otherwise it would spin forever.
		if (!Utils.isNetworkAvailable(ReviewDetails23.this)){
			pb.setVisibility(View.GONE);
    		Utils.showDialog(ReviewDetails23.this,
                    "", 
                    getString(R.string.msgConnectionError));
		}else{
			// The fetch runs off the main thread because Android forbids network calls on the UI
			// thread.
			Thread thread = new Thread(this);
			thread.start();
		}
		}
	} // end onCreate method
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
      // If this runs before run() has filled the fields, it saves "" and 0s. A restore then shows
      // blank text and item 0 of each array, and the length check skips the empty rating.
      savedInstanceState.putString(PRODUCT_DESC, bargainDescription);
      savedInstanceState.putString(RATING_HEADER, reviewHeader);
      savedInstanceState.putString(REVIEWED_BY, reviewedBy);
      savedInstanceState.putString(VALUE, rating);
      savedInstanceState.putString(RATING_BODY, reviewBody);
      savedInstanceState.putString(USER_AGE, age);
      savedInstanceState.putString(USER_GENDER, gender);
      savedInstanceState.putInt(OWNERSHIP, ownership);
      savedInstanceState.putInt(USAGE, usage);
      super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
	public void run(){
		try
        {
		// Create the URL request
		String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=ratingDetails"
				+ "&reviewid=" + reviewid + "&lang=" + languageid
				+ "&os=1";
		// Make the API call 
			
			JSONObject json = JSONfunctions.getJSONfromURL(queryurl);
			// Only the first entry is read. A missing or empty array throws JSONException, which
			// lands in the outer catch.
			JSONObject jReviewDetails = json.getJSONArray("reviewdetails").getJSONObject(0);
			
			
			bargainDescription = jReviewDetails.getString("Product");
			reviewHeader = jReviewDetails.getString("RatingHeader");
			reviewedBy = jReviewDetails.getString("RatedBy");
			rating = jReviewDetails.getString("RatingValue");
			reviewBody = jReviewDetails.getString("RatingBody");
			// JSON null for age or gender becomes "". The other keys use plain getString or
			// getInt, so a missing key throws into the outer catch.
			age = jReviewDetails.isNull("age") ? "" : jReviewDetails.getString("age");
			gender = jReviewDetails.isNull("gender") ? "" : jReviewDetails.getString("gender");
			ownership = jReviewDetails.getInt("Ownership");
			usage = jReviewDetails.getInt("ItemUsage");
			
			// Initialize UI views
			tvProductHeader = (TextView) findViewById(R.id.tvProductHeader);
			tvReviewedBy = (TextView) findViewById(R.id.tvReviewedBy);
			rateReviewValue = (RatingBar) findViewById(R.id.rateReviewValue);
			tvReviewBody = (TextView) findViewById(R.id.tvReviewBody);
			tvAge = (TextView) findViewById(R.id.tvAge);
			tvGender = (TextView) findViewById(R.id.tvGender);
			tvOwnership = (TextView) findViewById(R.id.tvOwnership);
			tvUsage = (TextView) findViewById(R.id.tvUsage);
			
			// The adapters are built here and captured by the posted Runnable, so it can map the
			// two indexes to their strings.
			ArrayAdapter<CharSequence> ownershipList = ArrayAdapter.createFromResource(this, R.array.ownership, android.R.layout.simple_spinner_item);
			ArrayAdapter<CharSequence> usageList = ArrayAdapter.createFromResource(this, R.array.usage, android.R.layout.simple_spinner_item);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						tvProductHeader.setText(bargainDescription);
						tvReviewedBy.setText(reviewedBy);
						// A non-numeric rating, such as "", makes parseFloat throw
						// NumberFormatException. Views set above keep their new text, and the
						// catch handles pb.
						rateReviewValue.setRating(Float.parseFloat(rating));
						tvReviewBody.setText(reviewBody);
						tvAge.setText(age);
						tvGender.setText(gender);
						tvOwnership.setText((String) ownershipList.getItem(ownership));
						tvUsage.setText((String) usageList.getItem(usage));
						// pb is hidden only after every view is set. Any exception before this
						// skips the line, leaving it to the catch.
						pb.setVisibility(View.GONE);} 
					catch (Exception e) {
						// This code is already on the UI thread, so Activity.runOnUiThread runs
						// this Runnable immediately rather than queuing it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pb.setVisibility(View.GONE);
								Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
					             }
					          });
					     }
				}
			});
			
        }catch(Exception e)
        {
            // Network or JSON failures hide pb and show the maintenance message, as a review
            // that cannot be shown does.
            Log.e("log_tag", "Error parsing data ");
            // The outer catch runs on the worker thread, so hiding pb and showing the toast must
            // be posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
                }
            });
        }	
	} // end run method
	
}
