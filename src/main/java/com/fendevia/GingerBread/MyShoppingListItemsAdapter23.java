/*
 * Binds rows of a shopping list item cursor to the checkable row layout: id, name, checked styling
 * and an optional store label. For each row it also looks up the item's bargain id in the
 * database. When there is one, it shows a details icon whose click opens the item details screen
 * and, on a separate thread, reports a hit to the web service. The clicked bargain id reaches that
 * thread through the currentBargainid field.
 */
package com.fendevia.GingerBread;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.ShoppingListDatabaseHelper;
import com.fendevia.Utils;

public class MyShoppingListItemsAdapter23 extends CursorAdapter  {

	/**
	 * Written by the UI thread on a details click and read by the UpdateNumberOfHits thread; it is
	 * empty until the first click.
	 */
	String currentBargainid;
	/**
	 * Read once at construction, defaulting to "1" when no user id is stored.
	 */
	String userid;
	
	public MyShoppingListItemsAdapter23(Context context, Cursor c) {
		super(context, c);
		currentBargainid = "";
		userid = PreferenceManager.getDefaultSharedPreferences(context).getString("userid", "1");
	}
	
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	// Row views are only inflated here; all data is applied in bindView, since views are
    	// reused.
    	View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkable, parent, false);
    	return retView;
    }

	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		
		TextView tvShoppingListId = (TextView) view.findViewById(R.id.tv_shoppinglist_id);
		// getColumnIndex(getColumnName(n)) resolves back to column n, so the columns are read by
		// position: 0 id, 1 name, 2 store, 4 check status.
		tvShoppingListId.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))));
		
		TextView tvShoppingListName = (TextView) view.findViewById(R.id.tv_shoppinglist_name);
		tvShoppingListName.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))));
		
		
      // Both branches set the flag and the color explicitly, because a reused view keeps the
      // previous row's styling.
      if(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4))).equalsIgnoreCase("1")) {
   			tvShoppingListName.setPaintFlags(tvShoppingListName.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
   			tvShoppingListName.setTextColor(Color.LTGRAY);
   		} else {
   			tvShoppingListName.setPaintFlags(tvShoppingListName.getPaintFlags() &  ~Paint.STRIKE_THRU_TEXT_FLAG);
   			tvShoppingListName.setTextColor(Color.BLACK);
   		}
      
		TextView tvShoppingListDate = (TextView) view.findViewById(R.id.tv_shoppinglist_date);
		
		String store = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
		// The store label is hidden for a SQL null, the text "null" or an empty string.
		if ((store != null ) && !store.equals("null")) {
			if (!store.isEmpty()){
				tvShoppingListDate.setText(store);
				tvShoppingListDate.setVisibility(View.VISIBLE);
			}else{
				tvShoppingListDate.setVisibility(View.GONE);
			}
		}else{
			tvShoppingListDate.setVisibility(View.GONE);
		}
		
		String itemid = tvShoppingListId.getText() + "";
		
		ShoppingListDatabaseHelper databaseHelper = new ShoppingListDatabaseHelper(context);
        // One database query per bound row; "-1" means the item has no bargain.
        String bargainid = databaseHelper.getShoppingListItemBargainID(itemid);
        
        ImageView viewDetails = (ImageView) view.findViewById(R.id.viewDetials);
		
        if(bargainid.equals("-1"))
        {
        	//Hide bargain details button
        	viewDetails.setVisibility(View.GONE);
        }
        else
        {
        	//Show bargain details button
        	viewDetails.setVisibility(View.VISIBLE);
        	viewDetails.setOnClickListener(new OnClickListener(){
            	@Override
            	public void onClick(View v) {
            		
            		// Climbs three parents from the icon to reach the view holding the id, so this
            		// depends on the nesting in list_item_checkable.
            		TextView tvShoppingListId=(TextView)((View)v.getParent().getParent().getParent()).findViewById(R.id.tv_shoppinglist_id);
					
            		// The item's id first; the hit-count thread that GetItemDetails starts reads
            		// the bargain's id, set below.
            		currentBargainid = tvShoppingListId.getText() + "";
					
					ShoppingListDatabaseHelper db = new ShoppingListDatabaseHelper(v.getContext());
					
					String bargainid = db.getShoppingListItemBargainID(currentBargainid);
					String name = db.getShoppingListItemName(currentBargainid);
					String storeName = db.getShoppingListItemStoreName(currentBargainid);
					currentBargainid = bargainid;
					
					GetItemDetails(v.getContext(), bargainid, name, storeName);
	        		
        		}
            });
        }
	}
	
	private void GetItemDetails(Context c, String bargainId, String name, String storeName) {

		try {

			// Started before the activity launch; it reads currentBargainid whenever it runs.
			Thread thread = new Thread(UpdateNumberOfHits);
			thread.start();
			
			Intent myIntent = new Intent(c, ItemDetails23.class);
			myIntent.putExtra("bargainid", bargainId);
			myIntent.putExtra("itemName", name);
			myIntent.putExtra("storeName", storeName);
			// languageid is always sent as "1", not taken from the current language.
			myIntent.putExtra("languageid", "1");
			c.startActivity(myIntent);

		} catch (Exception e) {
			Toast.makeText(c, c.getString(R.string.msgError), Toast.LENGTH_SHORT).show();

		}

}
	
	//********************************************//
	// Update thread
	//********************************************//
	private Runnable UpdateNumberOfHits = new Runnable() {
		@Override
		public void run() {
			// Appends the bargain and user ids and os=1 to the query string; the returned value is
			// discarded.
			String queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=updateNoOfHits"
					+ "&bargainid="+currentBargainid 
					+ "&userid="+userid
					+ "&os=1";
	
			JSONfunctions.getJSONfromURL(queryurl);
			
		}
	};
}
