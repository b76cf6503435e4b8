/*
 * Shows every location of one store as pins on a MapView. onCreate reads the store id, fetches the
 * store's "stores" array and adds one pin overlay per entry that has coordinates. While doing so
 * it tracks the bounding box of all pins. It then zooms to that box and animates to its centre,
 * converting degrees to the integer microdegrees that GeoPoint and zoomToSpan use. The fetch runs
 * inside onCreate itself, so the screen is built only after the reply arrives.
 */
package com.fendevia;

import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocation extends MapActivity {

	private MapView mapView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapview);
		setTitle(getString(R.string.hStoreLocation));

		double latitude = 0;
		double longitude = 0;
		double minLatitude = 0;
		double maxLatitude = 0;
		double minLongitude = 0;
		double maxLongitude = 0;

		mapView = (MapView) findViewById(R.id.mapview);
		String storeid = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			storeid = extras.getString("storeid");
		}

		JSONObject json = JSONfunctions.getJSONfromURL("http://stores.example/app/storelocations.php?storeid="+ storeid);

		try {
			// No answer from the service leaves the map without pins.
			JSONArray storelocation = json != null ? json.getJSONArray("stores") : new JSONArray();
			// loop through each Store
			Integer jsonlength = storelocation.length();

			for (int i = 0; i < jsonlength; i++) {
				JSONObject e = storelocation.getJSONObject(i);

				latitude = e.getDouble("Latitude");
				longitude = e.getDouble("Longitude");

				// Only a point at exactly 0,0 counts as "no location"; an entry with latitude 0
				// but a non-zero longitude still gets a pin.
				if (latitude != 0 || longitude != 0) {

					// The first entry with a location (no pin placed yet) seeds all four bounds.
					if (mapView.getOverlays().isEmpty()) {
						minLatitude = maxLatitude = latitude;
						minLongitude = maxLongitude = longitude;
					}

					if (minLatitude > latitude)
						minLatitude = latitude;
					if (maxLatitude < latitude)
						maxLatitude = latitude;
					if (minLongitude > longitude)
						minLongitude = longitude;
					if (maxLongitude < longitude)
						maxLongitude = longitude;

					SitesOverlay overlay = new SitesOverlay(getBaseContext(),
										getResources().getDrawable(R.drawable.pin), latitude,longitude);
					mapView.getOverlays().add(overlay);
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}

		mapView.setBuiltInZoomControls(true);

		MapController mapController = mapView.getController();

		// Degrees become microdegrees before subtracting. For example, latitudes 24.5 and 24.7
		// give 24700000 - 24500000 = 200000. With no pins, every bound is still 0, so both spans
		// are 0.
		int latitudeSpan = ((int) Math.round(1000000 * maxLatitude))-((int) Math.round(1000000 * minLatitude));
		int longitudeSpan = ((int) Math.round(1000000 * maxLongitude))-((int) Math.round(1000000 * minLongitude));
		mapController.zoomToSpan(latitudeSpan, longitudeSpan);

		// The sum of the two bounds is halved in the GeoPoint below. For 24.5 and 24.7 that is
		// (24700000 + 24500000) / 2 = 24600000. Even at ±180 degrees the sum stays within int
		// range.
		int latitudeCenter = ((int) Math.round(1000000 * maxLatitude))+ ((int) Math.round(1000000 * minLatitude));
		int longitudeCenter = ((int) Math.round(1000000 * maxLongitude))+ ((int) Math.round(1000000 * minLongitude));
		mapController.animateTo(new GeoPoint(latitudeCenter / 2,longitudeCenter / 2));
		
	}

	/**
	 * MapActivity requires this; no route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
