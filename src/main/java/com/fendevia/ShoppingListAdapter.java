/*
 * Binds the parallel item, category, store and state lists from ShoppingList to list rows. It
 * keeps the same list references it is given, so getCount follows their size. Each row is inflated
 * from R.layout.shoppingitem. A state of "1" draws the title struck through in light gray.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ShoppingListAdapter extends BaseAdapter {
    
    private ArrayList<String> itemsarray;
    private ArrayList<String> storenamesarray;
    private ArrayList<String> categoriesarray;
    private ArrayList<String> statesarray;
    private Activity activity;
    /**
     * The inflater is static, so each new adapter replaces it with one taken from that adapter's
     * activity.
     */
    private static LayoutInflater inflater = null;

    public ShoppingListAdapter(Activity my, ArrayList<String> item, ArrayList<String> category,ArrayList<String> storename,ArrayList<String> state) {
    	
        activity = my;
        
        this.itemsarray=item;
        this.storenamesarray=storename;
        this.categoriesarray=category;
        this.statesarray=state;
     
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return itemsarray!=null ? itemsarray.size():0;
    }

    /**
     * Both getItem and getItemId return the position, which ShoppingList relies on to index its
     * rowid list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends one entry to each list so the indexes stay aligned; the parameter order here differs
     * from the constructor's.
     */
    public void addItem(String item,String state,String storename,String category) {
    	itemsarray.add(item);
    	statesarray.add(state);
    	storenamesarray.add(storename);
    	categoriesarray.add(category);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so a row never keeps
        // strike flags or colour from an earlier row.
        View vi=inflater.inflate(R.layout.shoppingitem, null);
        
    	ViewHolder holder = new ViewHolder();  	    	   	    	
        holder.titletextview = (TextView) vi.findViewById(R.id.text);
        holder.storenameview = (TextView) vi.findViewById(R.id.storenameview);
        holder.categoryview = (TextView) vi.findViewById(R.id.categoryview);
        
        vi.setTag(holder);

        final ViewHolder boundHolder = (ViewHolder) vi.getTag();
        boundHolder.titletextview.setText(itemsarray.get(position));
        boundHolder.storenameview.setText(storenamesarray.get(position));
        boundHolder.categoryview.setText(categoriesarray.get(position));
        if(statesarray.get(position).equals("1")){
	        boundHolder.titletextview.setPaintFlags(boundHolder.titletextview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        boundHolder.titletextview.setTextColor(activity.getResources().getColor(R.color.lightgray)); 
        }
	   	return vi;
    }

	public static class ViewHolder {
	    public TextView titletextview;
	    public TextView storenameview;
	    public TextView categoryview;
	}
}
