/*
 * Shows one store branch on a map. onCreate reads the branch id, store name and address from the
 * intent extras, builds the request parameters, shows the loading bar and starts loadMapInfo on a
 * background thread. That runnable fetches the branch's "location" array. If an entry has no
 * coordinates, it posts a toast and closes the activity. Otherwise it posts work to the UI thread
 * that hides the loading bar, centres the map on the coordinates and adds a marker with the store
 * name and address. JSON errors hide the bar and show the generic error toast.
 */
package com.fendevia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBranchLocation extends Activity {

	GoogleMap map;
	LinearLayout pb;
	String storebranchid = "";
	String store = "";
	String address = "";
	
	/**
	 * Written on the background thread by loadMapInfo and read afterwards on the UI thread when
	 * the marker is placed; an empty "location" array leaves both at 0.
	 */
	double latitude = 0;
	double longitude = 0;

	String params;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.storebranchlocation);
		setTitle(getString(R.string.hStoreLocation));

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		map = mapFragment.getMap();
		pb = (LinearLayout) findViewById(R.id.pbLoadingCon);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			storebranchid = extras.getString("storebranchid");
			store = extras.getString("store");
			address= extras.getString("address");
		}
		
		// For branch id 42 this gives "srv=sblocation&sbid=42&os=1"; a missing extra keeps the
		// empty default, so sbid is sent empty.
		params = "srv=sblocation&sbid="+ storebranchid + "&os=1";
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread(loadMapInfo);
		thread.start();
	 
	}

	private Runnable loadMapInfo = new Runnable() {
		public void run() {
			Log.e("log_tag", "Dealtic -> StoresFragment: loadFirstTime");

			try {
				JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", params, StoreBranchLocation.this);
				JSONArray storelocation = json.getJSONArray("location");
				// loop through each Store
				Integer jsonlength = storelocation.length();

				// Each entry overwrites latitude and longitude, so with several entries the last
				// one decides where the marker goes.
				for (int i = 0; i < jsonlength; i++) {
					JSONObject e = storelocation.getJSONObject(i);
					if (e.isNull("Latitude") || e.isNull("Longitude")){
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(StoreBranchLocation.this.getApplicationContext(),"Sorry, store branch location is not available at this moment!",  Toast.LENGTH_SHORT).show();
								StoreBranchLocation.this.finish();
							}
						});
						// Leaving here means the map update below is never posted, so the activity
						// closes without touching the map.
						return;
					}
					
					latitude = e.getDouble("Latitude");
					longitude = e.getDouble("Longitude");
				}

				runOnUiThread(new Runnable() {
					public void run() {
						pb.setVisibility(View.GONE);
						
						LatLng location = new LatLng(latitude, longitude);
						map.setMyLocationEnabled(true);
						// Zoom level 14 centres the camera directly on the single branch; no
						// bounds are computed.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
						map.addMarker(new MarkerOptions().title(store).snippet(address).position(location));
					}
				});

			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						pb.setVisibility(View.GONE);
						Toast.makeText(StoreBranchLocation.this.getApplicationContext(), getString(R.string.msgError),  Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
}
