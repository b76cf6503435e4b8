/*
 * Binds rows of the shopping-list cursor into list items. newView chooses the Arabic or default
 * row layout from the "language" preference, and bindView fills the id, the name and a subtitle
 * built from the item count and sharer. Columns are read by position (0 id, 1 name, 3 sharer, 4
 * shared flag), so the cursor's column order must match.
 */
package com.fendevia;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class MyShoppingListAdapter extends CursorAdapter {

  public MyShoppingListAdapter(Context context, Cursor c) {
      super(context, c);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext()); 
      View retView;   
      
     // An unset preference defaults to "1", meaning the default layout; only "0" picks the _ar
     // layout.
     String languageStr = PreferenceManager.getDefaultSharedPreferences(
			parent.getContext()).getString("language", "1");
   	  if(languageStr.equals("0")){
   		  retView = inflater.inflate(R.layout.single_row_item_ar, parent, false);     
   	  }
   	  else{
   		  retView = inflater.inflate(R.layout.single_row_item, parent, false);
   	  }
         
      return retView;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {    

  	// getColumnIndex(getColumnName(0)) resolves back to index 0 unless column names repeat, so
  	// this reads the first column as a string.
  	String shopping_list_id = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))); 
  	TextView tvShoppingListId = (TextView) view .findViewById(R.id.tv_shoppinglist_id);
  	tvShoppingListId.setText(shopping_list_id);
  	
      TextView tvShoppingListName = (TextView) view .findViewById(R.id.tv_shoppinglist_name);
      
     
  	tvShoppingListName.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))));
     
      TextView tvShoppingListDate = (TextView) view .findViewById(R.id.tv_shoppinglist_date);
      
    //Get the no. of items w/in each shopping list
     
    	ShoppingListDatabaseHelper databaseHelper = new ShoppingListDatabaseHelper(context);
    	int no_of_items = databaseHelper.getShoppingListItemsCount(shopping_list_id);
    	
    	String sub_text;
    	// For example, a count of 0 gives the tvNoItems text, and a count of 3 gives "3 " followed
    	// by the tvItems text.
    	if(no_of_items == 0)
    		sub_text = context.getString(R.string.tvNoItems);
    	else
    		sub_text = no_of_items + " " + context.getString(R.string.tvItems);
    	
      
   	 String is_shared = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
   	 // Only the exact string "1" in column 4 marks a shared list.
   	 if(is_shared.equals("1")){
   		 String shared_by = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
   		 // For a shared list with sharer S and 2 items, the subtitle becomes tvSharedBy + " S, 2 "
   		 // + tvItems; an empty sharer leaves just the count.
   		 if(shared_by != null && !shared_by.equalsIgnoreCase("") )
   			 sub_text = context.getString(R.string.tvSharedBy) + " " + shared_by + ", " + sub_text;
   			 
   	 }
   	tvShoppingListDate.setText(sub_text);
  	

   }
}
