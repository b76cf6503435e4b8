/*
 * Supplies image cells to an android.widget.Gallery. Each getView builds a new fixed-size 230 by
 * 150 ImageView with the theme's gallery item background. The view shows the loading drawable
 * until DrawableManager fetches the real image on another thread. getScale shrinks cells by half
 * for each step away from the centre.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private Activity activity;
    int mGalleryItemBackground;
    private Context mContext;
    private boolean ies;
    private ArrayList<String> imageurls;
    public ImageLoader imageLoader;
    private DrawableManager drawableManager;

    public GalleryAdapter(Activity act, Context context, ArrayList<String> imageurl, boolean isExternalSource) {
        activity = act;
        mContext = context;
        imageurls = imageurl;
        ies = isExternalSource;
        imageLoader = new ImageLoader(context);
        drawableManager = new DrawableManager();

        // Reads the first attribute of the GalleryTheme styleable as the cell background, falling
        // back to 0 when it is unset. The TypedArray is recycled right after.
        TypedArray typArray = context.obtainStyledAttributes(R.styleable.GalleryTheme);

        mGalleryItemBackground = typArray.getResourceId(0, 0);

        typArray.recycle();

    }

    @Override
    public int getCount() {
        return imageurls.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView i = new ImageView(mContext);

        i.setImageResource(R.drawable.loading);
        // The loading drawable is set first so the cell is never blank. The fetch replaces it
        // later from another thread.
        drawableManager.fetchDrawableOnThread(mContext, imageurls.get(position), i, position);

        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Gallery.LayoutParams takes pixels, so cells are 230 by 150 pixels on every screen
        // density.
        i.setLayoutParams(new android.widget.Gallery.LayoutParams(230, 150));

        i.setBackgroundResource(mGalleryItemBackground);

        return i;
    }

    /**
     * Returns the scale of a child based on its distance from the center of its
     * parent *
     */
    public float getScale(boolean focused, int offset) {
        // For example, an offset of 0 gives 1, 1 gives 0.5, 2 gives 0.25 and -3 gives 0.125. The
        // sign does not matter, and the focused flag is not used.
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
}
