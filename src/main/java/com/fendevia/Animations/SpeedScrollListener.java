/*
 * Measures list scroll speed in rows per second. onScroll recomputes the speed only when the first
 * visible row changes, and going idle resets it to zero, so GPlusListAdapter then plays its
 * full-length animation.
 */
package com.fendevia.Animations;

import android.widget.AbsListView;

/**
 * Measures how fast a list scrolls, in rows a second, for the row animations of GPlusListAdapter.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {
	private int previousFirstVisibleItem;
	private long previousEventTime;
	private double speed;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem != previousFirstVisibleItem) {
			long now = System.currentTimeMillis();
			// For example, 3 rows in 200 ms gives 15 rows/s. The max(1, ...) keeps a change within
			// one millisecond from dividing by zero.
			speed = Math.abs(firstVisibleItem - previousFirstVisibleItem) * 1000.0 / Math.max(1, now - previousEventTime);
			previousFirstVisibleItem = firstVisibleItem;
			previousEventTime = now;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE)
			speed = 0;
	}

	public double getSpeed() {
		return speed;
	}
}
