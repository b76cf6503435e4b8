/*
 * Shows one store branch on a map. It reads the branch id, store name and address from the
 * launching intent's extras and asks the service for the branch's coordinates on a background
 * thread. Back on the UI thread it hides the loading bar, centers the camera at zoom 14 and drops
 * a marker titled with the store and addressed with the snippet. The fields are shared by
 * onCreate, the worker and the UI runnable, so params must be built before the thread starts.
 */
package com.fendevia.GingerBread;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendevia.R;
import com.fendevia.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBranchLocation23 extends ActionBarActivity {
		GoogleMap map;
		LinearLayout pb;
		
		/**
		 * Query string for the service call, built in onCreate before the worker starts; for
		 * example, branch id 42 gives srv=sblocation&sbid=42&os=1.
		 */
		String params;
		String storebranchid = "";
		String store = "";
		String address = "";
	
	    /**
	     * Written by the worker thread and read by the UI runnable posted after it; if the
	     * location array is empty they stay 0.0 and the map centers there.
	     */
	    double latitude = 0.0;
	    double longitude = 0.0;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.mapview_23);
	        setTitle(getString(R.string.hStoreLocation));
	        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	        
	        pb = (LinearLayout) findViewById(R.id.pbLoadingCon);
	        
	        // Without extras the three strings keep their empty defaults, so the request goes out
	        // with an empty sbid.
	        Bundle e = this.getIntent().getExtras();
	        
	        if (e != null){
				storebranchid = e.getString("storebranchid");
				store = e.getString("store");
				address = e.getString("address");
			}
	        
	        params = "srv=sblocation&sbid=" + storebranchid + "&os=1";
	        // The loading bar shows until a result or an error hides it.
	        pb.setVisibility(View.VISIBLE);
			Thread thread = new Thread(this.loadMapInfo);
			thread.start();
	    }
	    
	    // Threads and handlers
		private Runnable loadMapInfo = new Runnable() {
			public void run() {
				Log.e("log_tag", "Dealtic -> StoresFragment: loadFirstTime");
				
				try {
					JSONObject json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", params, StoreBranchLocation23.this);
					// A missing location key throws JSONException, which the catch below turns
					// into the generic error toast.
					JSONArray jArray = json.getJSONArray("location");    
					Integer resultLen = jArray.length();
					
					for (int i = 0; i < resultLen; i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						
						// Any entry lacking either coordinate ends the whole load: a toast, the
						// activity closes, and no marker is drawn.
						if(json_data.isNull("Latitude") || json_data.isNull("Longitude")){
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Sorry, store branch location is not available at this moment!", Toast.LENGTH_SHORT).show();
								}
							});
							finish();
							return;
						}
						
						// Each entry overwrites the previous one, so with several entries only the
						// last is shown.
						latitude = json_data.getDouble("Latitude");
						longitude = json_data.getDouble("Longitude");
					}
					
					runOnUiThread(new Runnable(){
					    public void run() {
					    	pb.setVisibility(View.GONE);
					    	LatLng latLng = new LatLng(latitude, longitude);
							map.setMyLocationEnabled(true);
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
							map.addMarker(new MarkerOptions()
											.title(store)
											.snippet(address)
											.position(latLng));
					    }
					});
				}
				catch (JSONException ex) {
					Log.e("log_tag", "Error parsing data "+ex.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							pb.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
}
