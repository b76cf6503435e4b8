// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: an overlay of items that draws its
// marker at each item's point, placed by a flat projection of the MapView's centre and span.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// On the shadow pass this stub draws nothing at all, whereas the Maps library's
		// ItemizedOverlay draws the markers' shadows on that pass.
		if (shadow || defaultMarker == null) {
			return;
		}
		GeoPoint center = mapView.getMapCenter();
		int latSpan = Math.max(mapView.getLatitudeSpan(), 1);
		int lonSpan = Math.max(mapView.getLongitudeSpan(), 1);
		for (Item item : items) {
			GeoPoint point = item.getPoint();
			float x = mapView.getWidth() / 2f
					+ (point.getLongitudeE6() - center.getLongitudeE6()) * (float) mapView.getWidth() / lonSpan;
			float y = mapView.getHeight() / 2f
					- (point.getLatitudeE6() - center.getLatitudeE6()) * (float) mapView.getHeight() / latSpan;
			canvas.save();
			canvas.translate(x, y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
