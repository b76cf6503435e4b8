package com.fendevia.Animations;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter whose rows, the first time they scroll in from below, rise into place; the faster the
 * list scrolls, the shorter the animation. Subclasses build the rows in getRowView and may pick the
 * interpolator in defineInterpolator.
 */
public abstract class GPlusListAdapter extends BaseAdapter {
	private static final long ANIMATION_DURATION = 600;
	protected Activity context;
	protected SpeedScrollListener scrollListener;
	protected Interpolator interpolator = new DecelerateInterpolator();
	private final SparseBooleanArray animated = new SparseBooleanArray();
	private int previousPosition = -1;

	public GPlusListAdapter(Activity context, SpeedScrollListener scrollListener, ArrayList<String> items) {
		this.context = context;
		this.scrollListener = scrollListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getRowView(position, convertView, parent);
		if (v != null && position > previousPosition && !animated.get(position)) {
			previousPosition = position;
			animated.put(position, true);
			defineInterpolator();
			double speed = scrollListener.getSpeed();
			long duration = speed < 1 ? ANIMATION_DURATION : Math.min(ANIMATION_DURATION, (long) (15000 / speed));
			v.setTranslationY(context.getResources().getDisplayMetrics().heightPixels / 4f);
			v.setAlpha(0f);
			v.animate().translationY(0).alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
		}
		return v;
	}

	public abstract View getRowView(int position, View convertView, ViewGroup parent);

	protected abstract void defineInterpolator();
}
