/*
 * Shows a list of rows, each with a text and a checkbox, and in one variant an image fetched
 * through ImageLoader. The checked state of every row lives in one list of "True"/"False" strings
 * that all row listeners share. Row 0 acts as select-all: tapping it sets every entry, while
 * tapping another row updates that entry and makes row 0 "True" only when rows 1 onward are all
 * "True". Each change calls notifyDataSetInvalidated, so getView rebuilds the rows from the list.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomizeAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> maintext;
    private ArrayList<String> checkboxes;
    private ArrayList<String> imageurls;
    private ArrayList<Integer> indexes;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    
    /**
     * Image variant: the image, text and checkbox lists must line up by position. Each list is
     * copied with clone, so addItem and checkbox taps change only this adapter's copies and never
     * the caller's lists. A null checkbox list leaves the rows without stored states.
     */
    public CustomizeAdapter(Activity a, ArrayList<String> imageurl, ArrayList<String> maintexts, ArrayList<String> checkbox) {
    		Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
        activity = a;
    	imageurls = (ArrayList<String>) imageurl.clone();
    	maintext = (ArrayList<String>) maintexts.clone();
    	if (checkbox != null)
    		checkboxes = (ArrayList<String>) checkbox.clone();
    	else
    		checkboxes = null;
    	indexes = new ArrayList<Integer>(imageurls.size());
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
    
    /**
     * Text-only variant: imageurls and imageLoader stay null, and getView and addItem test
     * imageurls to skip all image work.
     */
    public CustomizeAdapter(Activity a, ArrayList<String> maintexts, ArrayList<String> checkbox) {
    		Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(2)");
        activity = a;
    	maintext = (ArrayList<String>) maintexts.clone();
    	if (checkbox != null)
    		checkboxes = (ArrayList<String>) checkbox.clone();
    	else
    		checkboxes = null;
    	// No image list in this variant, so size by the text entries
    	indexes = new ArrayList<Integer>(maintext.size());
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // A null maintext counts as an empty list, giving zero rows.
        if (maintext != null)
        	return maintext.size();
    	else
    		return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public String getItemCheckStatus(int position) {
    	return checkboxes.get(position);
    }
    
    /**
     * The text is always appended. The image URL is appended only in the image variant, and the
     * check state only when the argument is not null.
     */
    public void addItem(String imageurl, String maintext, String checkbox) {
    	if (imageurls != null)
    		imageurls.add(imageurl);
    	this.maintext.add(maintext);
    	if (checkbox != null) 
    		checkboxes.add(checkbox);
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");
    	View vi;
    	if (imageurls != null) {
    	    // The Arabic layout is used only in the image variant, when the "language" preference
    	    // is "0". If the preference is missing, the default "1" selects the normal layout.
    	    SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(parent.getContext());
	    	String languageCode = prefs.getString("language", "1");
	    	if (languageCode.equals("0"))
	            vi = inflater.inflate(R.layout.checkable_item_ar, null);
	    	else
	    		vi = inflater.inflate(R.layout.checkable_item, null);
    	} else 
    		vi = inflater.inflate(R.layout.checkable_item, null);
        
        final ViewHolder holder = new ViewHolder();
        holder.text=(TextView)vi.findViewById(R.id.tvCategory);
        holder.checkbox=(CheckBox)vi.findViewById(R.id.cbCategory);
        
        if (imageurls != null) {
	        holder.image=(ImageView)vi.findViewById(R.id.imgCategory);
	        // The stub drawable stays visible until the loader replaces it.
	        holder.image.setImageResource(R.drawable.stub);
        }
        
        vi.setTag(holder);
        
        holder.text.setText(maintext.get(position));
        // The listeners below read holder.index when the checkbox is tapped, so they act on the
        // row this view was built for.
        holder.index = position;
        
        // Only the exact string "True" checks the box; any other value leaves it unchecked.
        if(checkboxes != null && checkboxes.get(position).equals("True"))
        	holder.checkbox.setChecked(true);
        else
        	holder.checkbox.setChecked(false);
        
        if (imageurls != null) {
	        holder.image.setTag(imageurls.get(position));
	        imageLoader.DisplayImage(imageurls.get(position), activity, holder.image);
        }
        // Without a checkbox list there are no states for a tap to keep.
        if (checkboxes == null)
        	return vi;
        // Row 0 uses a click listener, which fires only on user taps. Every other row uses a
        // checked-change listener, which is attached after setChecked above, so restoring the
        // state does not fire it.
        if (position == 0) {
        	holder.checkbox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	CheckBox cb = (CheckBox) v;
                	if (cb.isChecked()) {
                		for (int i = 0; i < checkboxes.size(); i++)
                			checkboxes.set(i, "True");
                	}
                	else {
                		for (int i = 0; i < checkboxes.size(); i++)
                			checkboxes.set(i, "False");
                	}
                	notifyDataSetInvalidated();
                }
            });
        } else {
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	// Example with states [False, True, False]: checking row 2 gives [False, True,
                	// True], and the scan from index 1 finds no "False", so index 0 becomes
                	// "True". Unchecking row 1 then gives [False, False, True].
                	int indx = holder.index;
                	if (isChecked) {
                    	checkboxes.set(indx, "True");
                    	boolean checkAll = true;
                    	for (int i = 1; i < checkboxes.size(); i++) {
                    		if (checkboxes.get(i).equals("False")) {
                    			checkAll = false;
                    			break;
                    		}
                    	}
                    	checkboxes.set(0, checkAll ? "True" : "False");
                    	notifyDataSetInvalidated();
                	} else {
                		checkboxes.set(indx, "False");
                		checkboxes.set(0, "False");
                		notifyDataSetInvalidated();
                	}
                }
            });
        }
        return vi;
    }
    
    /**
     * Stored as the row view's tag; it holds the row's widgets and its position.
     */
    public static class ViewHolder{
        public TextView text;
        public ImageView image;
        public CheckBox checkbox;
        public Integer index;
    }
}
