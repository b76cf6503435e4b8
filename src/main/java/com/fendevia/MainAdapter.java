/*
 * Turns parallel lists of strings into list rows for GPlusListAdapter, which is given the speed
 * scroll listener. The first constructor takes image URLs, main text, two subtexts and ratings.
 * The second takes only text and subtext and leaves images, the second subtext and ratings null,
 * which selects the basicitem layout. Rows are matched to the lists by position, so every non-null
 * list must have an entry at each position up to getCount.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fendevia.Animations.GPlusListAdapter;
import com.fendevia.Animations.SpeedScrollListener;

import java.util.ArrayList;

public class MainAdapter extends GPlusListAdapter{
	/**
	 * Static, so every adapter shares one inflater that each constructor reassigns.
	 */
	private static LayoutInflater inflater = null;
    public ImageLoaderAdvanced imageLoader; 
	private ArrayList<String> imageurls, maintext, subtext, subtext1, ratings;
	private Activity activity;
	
	public MainAdapter(Activity a, SpeedScrollListener listener, ArrayList<String> aimageurls,ArrayList<String> amaintext,ArrayList<String> asubtext, ArrayList<String> asubtext1, ArrayList<String> aratings) {
		super(a, listener, aimageurls);
		Log.e("log_tag", "Catalogo -> LazyAdapter: LazyAdapter(1)");
		activity = a;
		// clone gives a shallow copy, so adding or removing items in the caller's lists later does
		// not change the rows.
		imageurls =(ArrayList<String>) aimageurls.clone();
		maintext =(ArrayList<String>) amaintext.clone();
		subtext = asubtext != null ? (ArrayList<String>) asubtext.clone() : null;
		subtext1 = asubtext1 != null ? (ArrayList<String>) asubtext1.clone() : null;
		ratings = aratings != null ? (ArrayList<String>) aratings.clone() : null;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoaderAdvanced(activity.getApplicationContext());
	}
	/**
	 * Leaves imageurls, subtext1, ratings and imageLoader null; addItem needs the first
	 * constructor because it adds to imageurls without a null check.
	 */
	public MainAdapter(Activity a, SpeedScrollListener listener, ArrayList<String> amaintext1,ArrayList<String> asubtext1) {
		super(a, listener, amaintext1);
		Log.e("log_tag", "Catalogo -> LazyAdapter: LazyAdapter(2)");
		activity = a;
		maintext =(ArrayList<String>) amaintext1.clone();
		subtext =  asubtext1 != null ? (ArrayList<String>) asubtext1.clone() : null;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public int getCount() {
		// The row count follows maintext alone, so the other non-null lists must be at least as
		// long.
		return maintext != null ? maintext.size() : 0;
    }

    public Object getItem(int position) {
        // Returns the boxed position rather than the row's data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * A null subtext is simply not added; a non-null one needs that list to exist.
     */
    public void addItem(String image, String text, String subtxt, String subtxt1){
		imageurls.add(image);           	
		maintext.add(text);
		if (subtxt != null)
			subtext.add(subtxt);
		if (subtxt1 != null)
			subtext1.add(subtxt1);
    }
    
    public void addItem(String image, String text, String subtxt, String subtxt1, String rate){
		imageurls.add(image);           	
		maintext.add(text);
		if (subtxt != null)
			subtext.add(subtxt);
		if (subtxt1 != null)
			subtext1.add(subtxt1);
		// ratings is not null-checked, so this overload needs an adapter built with a ratings
		// list.
		ratings.add(rate);
    }

	@Override
	protected void defineInterpolator() {}

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
    	Log.e("log_tag", "Catalogo -> LazyAdapter: getView()");
        // convertView is not used; each call inflates a new row view.
        View vi = null;
        if(imageurls!=null){
	    	// A language value of "0" picks item_ar; a missing value defaults to "1" and picks
	    	// item.
	    	if(PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getString("language", "1").equals("0"))
	    		vi = inflater.inflate(R.layout.item_ar, null);
	    	else
	    		vi = inflater.inflate(R.layout.item, null);
        }
	    else
        	vi = inflater.inflate(R.layout.basicitem, null);

		ViewHolder holder = new ViewHolder();
        holder.text=(TextView)vi.findViewById(R.id.text);
		Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/Roboto-Black.ttf");
        holder.subtext=(TextView)vi.findViewById(R.id.subtext);
        holder.subtext1=(TextView)vi.findViewById(R.id.subtext1);
        holder.rating=(RatingBar)vi.findViewById(R.id.rating);
        holder.pb=(LinearLayout)vi.findViewById(R.id.pbLoadingImage);
        if(imageurls!=null){
	        holder.image=(ImageView)vi.findViewById(R.id.image);
	        // The stub is shown until the image loader replaces it.
	        holder.image.setImageResource(R.drawable.stub);
        }
        
		vi.setTag(holder);
		holder.text.setText(maintext.get(position));
        if(subtext!=null){
        	// The subtext is hidden when it is blank or "-1" after trimming; for example " -1 "
        	// trims to "-1" and the view is set to GONE.
        	if(!subtext.get(position).trim().equals("") && !subtext.get(position).trim().equals("-1")){
        		Log.e("log_tag", "Catalogo -> LazyAdapter: price= " + subtext.get(position));
              	holder.subtext.setText(subtext.get(position));
            	holder.subtext.setVisibility(View.VISIBLE);
        	}
        	else
        		holder.subtext.setVisibility(View.GONE);
        }
        else
        	holder.subtext.setVisibility(View.GONE);

        if(subtext1!=null){
        	// subtext1 text is set without changing its visibility, unlike subtext.
        	holder.subtext1.setText(subtext1.get(position));
        }
        
		if (imageurls!=null){
	        holder.image.setTag(imageurls.get(position));
	        // The view is tagged with its URL before the loader gets the view and the pb layout.
	        this.imageLoader.DisplayImage(imageurls.get(position), activity, holder.image, holder.pb);
		}
	    
        if(this.ratings!=null)
        {
        	String r = ratings.get(position);
        	// "-1" hides the bar; any other value must parse as a float, for example "3.5" shows
        	// three and a half stars, while non-numeric text throws NumberFormatException.
        	if("-1".equals(r))
        	{
        		holder.rating.setVisibility(View.GONE);
        	}
        	else
        	{
	        	holder.rating.setVisibility(View.VISIBLE);
	        	holder.rating.setRating(Float.parseFloat(r));
        	}
        }
        else if(holder.rating!=null)
        {
        	holder.rating.setVisibility(View.GONE);
        }
		
    	return vi;
    }
    
    public static class ViewHolder{
    	public TextView text;
    	public TextView subtext;
    	public TextView subtext1;
    	public RatingBar rating;
    	public ImageView image;
    	public LinearLayout pb;
    }
}
