/*
 * Draws a single map marker at the latitude and longitude given to the constructor. The overlay's
 * item list holds just that point, and the marker is anchored by its bottom center.
 */
package com.fendevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class SitesOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items = new ArrayList<OverlayItem>(); 
	private Drawable marker = null; 

	public SitesOverlay(Context ctx, Drawable marker, double lat, double lon) { 
		super(marker); 
		this.marker = marker; 
		
		items.add(new OverlayItem(GeoUtil.getGeoPoint(lat, lon), "", "")); 

		// populate must run after the list is filled, because it makes the base class read size
		// and createItem.
		populate(); 
	} 

	@Override
	protected OverlayItem createItem(int i) { 
		return items.get(i); 
	} 

	@Override
	public void draw(Canvas canvas, 
		MapView mapView, 
		boolean shadow) { 
		super.draw(canvas, mapView, shadow); 
		// Sets the marker bounds so that its bottom center sits on the point.
		boundCenterBottom(marker); 
	} 

	@Override
	public int size() { 
		return items.size(); 
	} 
	}
