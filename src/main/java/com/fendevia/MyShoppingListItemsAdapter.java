/*
 * Binds shopping list item rows from a database cursor into list_item_checkable views for
 * MyShoppingListItems. bindView reads columns by position (0 id, 1 name, 2 store, 4 checked flag),
 * styles checked items and hides a store that is missing or empty. It shows a details icon only
 * when the item's bargain id is not "-1". Tapping that icon looks the item up again, opens
 * ItemDetails and, on a worker thread, sends a hit-count request built from the shared fields
 * currentBargainid and userid.
 */
package com.fendevia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MyShoppingListItemsAdapter extends CursorAdapter{

	public MyShoppingListItemsAdapter(Context context, Cursor c) {
		super(context, c);
		// Read once when the adapter is built, defaulting to "1", and sent with every hit-count
		// request.
		userid=PreferenceManager.getDefaultSharedPreferences(context).getString("userid","1");
	}
	/**
	 * currentBargainid is shared by the icon's click handler and UpdateNumberOfHits; the handler
	 * first stores the row's item id in it, and GetItemDetails then replaces that with the bargain
	 * id before starting the thread.
	 */
	String currentBargainid="";String userid="";
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	      View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkable, parent, false);
	      return retView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// getting shoppinglist id from shopping list row
		TextView tvShoppingListId = (TextView)view.findViewById(R.id.tv_shoppinglist_id);
        // Column 0 holds the item id, which goes into a TextView that the activity's click handler
        // and the icon's click handler read back.
        tvShoppingListId.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))));


        TextView tvShoppingListName = (TextView)view.findViewById(R.id.tv_shoppinglist_name);
        tvShoppingListName.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))));
        
        
        // Column 4 is the checked flag: "1" in any case gives strike-through light-gray text, and
        // anything else clears the strike and sets black, which also resets recycled rows.
        if(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4))).equalsIgnoreCase("1"))
    	{
        	// strike through the text
        	tvShoppingListName.setPaintFlags(tvShoppingListName.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
        	// change the color of the text to light gray
        	tvShoppingListName.setTextColor(Color.LTGRAY);
    	}
    	else
    	{
    		// remove strike
    		tvShoppingListName.setPaintFlags(tvShoppingListName.getPaintFlags() &  ~Paint.STRIKE_THRU_TEXT_FLAG);
    		//change the color of the text to black
    		tvShoppingListName.setTextColor(Color.BLACK);
    	}
	        
        TextView tvShoppingListDate = (TextView)view.findViewById(R.id.tv_shoppinglist_date);
        String store = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
        // The store text is hidden when it is null, the literal string "null" or empty; only a
        // non-empty value is shown.
        if(store!=null && !store.equals("null"))
        {	   	        	
        	if (!store.isEmpty())
        	{	      
        		tvShoppingListDate.setText(store);  
        		tvShoppingListDate.setVisibility(View.VISIBLE);
        	}
        	else
        	{
    	        // hide the store text
    	        tvShoppingListDate.setVisibility(View.GONE);  
        	}
        }
        else
        {
	        // hide the store text
	        tvShoppingListDate.setVisibility(View.GONE);
        }
       
        String itemid=""+tvShoppingListId.getText();
        ShoppingListDatabaseHelper databaseHelper = new ShoppingListDatabaseHelper(context);
        // The bargain id is fetched for each row through a new helper; "-1" marks an item with no
        // bargain, which gets no details icon.
        String bargainid=databaseHelper.getShoppingListItemBargainID(itemid);
        ImageView viewDetails = (ImageView)view.findViewById(R.id.viewDetials);
        if(bargainid.equals("-1"))
        {
        	// disable viewDetails for non bargainz item
        	viewDetails.setVisibility(View.GONE);
        }
        else
        {
        	// enable viewDetails for bargainz item
        	viewDetails.setVisibility(View.VISIBLE);
        	viewDetails.setOnClickListener(
          new View.OnClickListener() {
        		public void onClick(View v) {
        			// Walks three parents up from the icon to reach the row, then reads that row's
        			// item id, so this depends on how deeply the icon is nested in
        			// list_item_checkable.
        			TextView tvShoppingListId = (TextView)((View) v.getParent().getParent().getParent()).findViewById(R.id.tv_shoppinglist_id);
        			currentBargainid=""+tvShoppingListId.getText();
        	        ShoppingListDatabaseHelper databaseHelper = new ShoppingListDatabaseHelper(v.getContext());
        	        
        	        String bargainid=databaseHelper.getShoppingListItemBargainID(currentBargainid);
        	        String name=databaseHelper.getShoppingListItemName(currentBargainid);
        	        String storeName=databaseHelper.getShoppingListItemStoreName(currentBargainid);
        	
        	        // Name and store come from the database by item id rather than from the row's
        	        // views.
        	        GetItemDetails(v.getContext(),bargainid, name, storeName);
        		}
          }
          );
        }
	}
    private void GetItemDetails(Context c,String bargainid,String name,String storeName)
	{	
		try
		{
			currentBargainid=bargainid; // the hit counts for the bargain, not for the list item
			//update number of hits
	        Thread thread =  new Thread(UpdateNumberOfHits);
	        thread.start(); 
				
	        // start activity
			Intent myIntent=new Intent(c,ItemDetails.class);
			myIntent.putExtra("bargainid",bargainid);				
			myIntent.putExtra("itemName",name);				
			myIntent.putExtra("storeName",storeName);				
			// languageid is sent as the string "1".
			myIntent.putExtra("languageid","1");
			c.startActivity(myIntent);
		}
		catch (Exception e)
		{
			// Any exception while setting this up shows a generic error toast.
			Toast.makeText(c, c.getString(R.string.msgError), Toast.LENGTH_SHORT).show();
		}
	}	
    
    private Runnable UpdateNumberOfHits = new Runnable() 
	{
		public void run() 
		{			
       	 	// Builds a GET query on Utils.SERVICE_URL with the bargain id, the user id and os=1;
       	 	// the JSON result is not used.
       	 	String queryurl = Utils.SERVICE_URL+ "Handler.ashx" + "?srv=updateNoOfHits"
       	 					+ "&bargainid=" + currentBargainid
       	 					+ "&userid=" + userid
       	              		+ "&os=" + "1"; 
       	 
       	 	// send the request to the server
     		JSONfunctions.getJSONfromURL(queryurl);         		
		}
	};    
}
