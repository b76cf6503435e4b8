/*
 * Shows one bargain. onCreate reads the bargain id and placeholder names from the intent and wires
 * the buttons. When a network is present, it starts a worker thread on this activity, whose run
 * fetches the item and posts the filled views back to the UI thread. The fields set in onCreate
 * are read by that thread and by the watch-list thread, so they must be assigned before either
 * starts.
 */
package com.fendevia;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * One bargain, opened with the "bargainid" extra (and its "itemName" and "storeName", shown until it is
 * loaded): its name, store, prices, rating and picture from srv=items&b=. Its buttons open the bargain's
 * Gallery, RatingsAndReviews and InsertNewReview, add it to the user's watch list (srv=addWatchList) and
 * open WatchList.
 */
public class ItemDetails extends BaseClass implements Runnable {

	/**
	 * Sent with every service call and handed on to the bargain's other screens by open.
	 */
	String bargainid;
	String userid;
	int languageid;
	/**
	 * Progress container, hidden once the load succeeds or fails, or at once when there is no
	 * network.
	 */
	LinearLayout pb;
	public ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.itemdetails);
		getActionBar().setTitle(R.string.mnuProductDetails);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.ic_menu_back);

		languageid = Utils.CurrentLanguageCode(this);
		userid = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "-1");
		imageLoader = new ImageLoader(getApplicationContext());
		pb = (LinearLayout) findViewById(R.id.pbLoadingCon);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bargainid = extras.getString("bargainid");
			((TextView) findViewById(R.id.tvItemName)).setText(extras.getString("itemName"));
			((TextView) findViewById(R.id.tvStoreName)).setText(extras.getString("storeName"));
		}

		((Button) findViewById(R.id.btnGallery)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(Gallery.class);
			}
		});
		((Button) findViewById(R.id.btnRatingsAndReviews)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(RatingsAndReviews.class);
			}
		});
		((Button) findViewById(R.id.btnWriteReview)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(InsertNewReview.class);
			}
		});
		((Button) findViewById(R.id.btnAddToWatchList)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddToWatchList();
			}
		});
		((Button) findViewById(R.id.btnMyWatchList)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ItemDetails.this, WatchList.class));
			}
		});

		// Without a network nothing is fetched, but the buttons still work.
		if (!Utils.isNetworkAvailable(this)) {
			pb.setVisibility(View.GONE);
			Utils.showDialog(this, "", getString(R.string.msgConnectionError));
		} else {
			// run() below is this activity's Runnable; Thread.start makes the fields assigned
			// above visible to it.
			new Thread(this).start();
		}
	}

	/** Opens a screen of this bargain. */
	protected void open(Class<?> screen) {
		// ItemDetails23 rebinds three buttons to its twins through this same method, so each of
		// those screens gets the same bargainid extra.
		Intent myIntent = new Intent(this, screen);
		myIntent.putExtra("bargainid", bargainid);
		startActivity(myIntent);
	}

	private void AddToWatchList() {
		// When Utils.IsActiveUser rejects the stored id, a register prompt shows and no request is
		// sent.
		if (!Utils.IsActiveUser(userid)) {
			Toast.makeText(this, getString(R.string.msgPleaseRegisterToContinue), Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final JSONObject json = JSONfunctions.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx?srv=addWatchList"
						+ "&productid=" + bargainid + "&userid=" + userid);
				runOnUiThread(new Runnable() {
					public void run() {
						// Any non-null answer counts as success; a null, which JSONfunctions
						// returns when the call or parsing fails, shows the error message.
						Toast.makeText(getBaseContext(), getString(json != null
								? R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList : R.string.msgError),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/** Loads the bargain on a worker thread and shows it on the UI thread. */
	public void run() {
		try {
			String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=items" + "&b=" + bargainid + "&lang=" + languageid
					+ "&os=1" + "&page=1";
			// A null answer makes this chain throw into the catch below, as does a missing product
			// array or field.
			final JSONObject e = JSONfunctions.getJSONfromURL(queryurl).getJSONArray("product").getJSONObject(0);
			final String currency = e.getString("Currency");
			final String name = e.getString("Product");
			final String store = e.getString("Store");
			// Price 12.5 with Currency USD shows "12.5 USD"; a null price leaves the view empty.
			// OldPrice is shown after the tvLastPrice label.
			final String price = e.isNull("Price") ? "" : e.getString("Price") + " " + currency;
			final String oldPrice = e.isNull("OldPrice") ? ""
					: getString(R.string.tvLastPrice) + ": " + e.getString("OldPrice") + " " + currency;
			// Rating arrives as text, so "3.5" sets 3.5 stars; null gives 0, and non-numeric text
			// throws into the catch.
			final float rating = e.isNull("Rating") ? 0 : Float.parseFloat(e.getString("Rating"));
			final String image = e.getString("Image");

			// Views may be touched only on the UI thread, and the image load starts here too
			// because a memory-cache hit sets the bitmap directly.
			runOnUiThread(new Runnable() {
				public void run() {
					((TextView) findViewById(R.id.tvItemName)).setText(name);
					((TextView) findViewById(R.id.tvStoreName)).setText(store);
					((TextView) findViewById(R.id.tvPrice)).setText(price);
					((TextView) findViewById(R.id.tvOldPrice)).setText(oldPrice);
					((RatingBar) findViewById(R.id.rbRating)).setRating(rating);
					imageLoader.DisplayImage(image, ItemDetails.this, (ImageView) findViewById(R.id.ivItemImage));
					pb.setVisibility(View.GONE);
				}
			});
		} catch (Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					pb.setVisibility(View.GONE);
					Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is clickable because onCreate enabled it with a back icon; it acts as Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
