/*
 * Opens StoreBranchLocation with a branch id plus the store's name and address as extras, then
 * checks what its location request produces. Branch 101 gives one marker at its coordinates,
 * titled and described by the extras, with zoom 14 and the progress bar hidden. Branch 202 makes
 * the screen show a toast and finish.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** StoreBranchLocation, started by intent with a branch, marks it on the map (srv=sblocation). */
@RunWith(RobolectricTestRunner.class)
public class StoreBranchLocationTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * The store and address extras come back as the marker's title and snippet.
	 */
	private static StoreBranchLocation start(String branch) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreBranchLocation.class).putExtra("storebranchid", branch)
				.putExtra("store", "Tech Hub").putExtra("address", "Salmiya");
		return Robolectric.buildActivity(StoreBranchLocation.class, intent).setup().get();
	}

	@Test
	public void theBranchIsMarkedOnTheMap() {
		final StoreBranchLocation screen = start("101");
		final GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// The marker is added only after the request returns, so the map is polled until it has
		// one.
		ServiceRule.waitFor(() -> !map.getMarkers().isEmpty());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Tech Hub", marker.getTitle());
		assertEquals("Salmiya", marker.getSnippet());
		// A tolerance of 1e-9 requires the coordinates to arrive unchanged.
		assertEquals(29.3759, marker.getPosition().latitude, 1e-9);
		assertEquals(47.9774, marker.getPosition().longitude, 1e-9);
		assertEquals(14, map.getCameraZoom(), 0);
		assertEquals(View.GONE, screen.findViewById(R.id.pbLoadingCon).getVisibility());
	}

	@Test
	public void aBranchWithoutAPlaceSaysSoAndCloses() {
		final StoreBranchLocation screen = start("202");
		// The screen finishing is the signal waited for; the toast is read only afterwards.
		ServiceRule.waitFor(() -> screen.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, store branch location is not available"));
	}
}
