/*
 * Turns three parallel lists of review headers, ratings and dates into ratingandreviews rows,
 * where row i takes index i from each list. getCount follows the header list only, so the three
 * lists must stay the same length, and addItem appends to all three together. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

public class RatingAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<String> reviewheaders;
    private ArrayList<Float> reviewvalues;
    private ArrayList<String> reviewdates;
    
    /**
     * Static and reassigned by every constructor call, so all instances use the inflater from the
     * most recently created adapter.
     */
    private static LayoutInflater inflater=null;
    
    public RatingAdapter(Activity a, ArrayList<String> rh, ArrayList<Float> rv, ArrayList<String> rd) 
    {
        activity = a;
        String s = "activity name : " + activity;
        Log.d("activity", s);
        
        reviewheaders = rh;
        reviewvalues = rv;
        reviewdates = rd;        
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() 
    {
        // A null header list counts as no rows; the other two lists are not checked.
        if(reviewheaders == null)
        	return 0; 
        else
        	return reviewheaders.size();
    }

    public Object getItem(int position)
    {
        // getItem and getItemId both return the position itself.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public void addItem(String rh, Float rv, String rd)
    {
    	// Appending to all three lists keeps them aligned; as with any BaseAdapter,
    	// notifyDataSetChanged is needed before the list shows the new row.
    	reviewheaders.add(rh);
    	reviewvalues.add(rv);
    	reviewdates.add(rd);
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        ViewHolder holder;

        // A new row is inflated and its three child views are cached in a ViewHolder tag; a
        // recycled row reuses that holder instead of calling findViewById again.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.ratingandreviews, null);
            holder=new ViewHolder();

            holder.reviewheader = (TextView)vi.findViewById(R.id.reviewHeader);
            holder.reviewvalue = (RatingBar)vi.findViewById(R.id.reviewValue);
            holder.reviewdate = (TextView)vi.findViewById(R.id.reviewDate);
            
            vi.setTag(holder);
        }
        else
        {
        	holder=(ViewHolder)vi.getTag();
        }
        
        // Each row's header, rating and date come from the same index of their lists.
        holder.reviewheader.setText(reviewheaders.get(position));
        holder.reviewvalue.setRating(reviewvalues.get(position));
        holder.reviewdate.setText(reviewdates.get(position));
        
        return vi;
    }

    public static class ViewHolder
    {       
        public TextView reviewheader;
        public RatingBar  reviewvalue;
        public TextView reviewdate;
    }   
}
