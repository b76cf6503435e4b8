// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: keeps the centre and span of its MapView.
package com.google.android.maps;

public class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int latitudeSpanE6 = 180000000;
	int longitudeSpanE6 = 360000000;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
