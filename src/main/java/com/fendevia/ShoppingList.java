/*
 * Shows the stored shopping list as a scrolling list and lets the user add, strike through,
 * delete, clear and share items. Every change opens the database, writes, closes it, and then
 * calls refreshlist, which reads all rows again into parallel lists and rebuilds the adapter.
 * changestrikestate saves the scroll position in currentposition and top so that the rebuilt list
 * reopens at the same place. A tap toggles an item's state. A long press opens a delete menu.
 * Sharing formats every row into one plain-text message.
 */
package com.fendevia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ShoppingList extends BaseListClass{

	private static final int CLEARITEMS = 0;
	private static final int SHARELIST = 1;
	private static final int SORTBYSTORE = 2;
	private static final int SORTBYCATEGORY = 3;

	ProgressDialog pd;
	ListView list;
	ShoppingListAdapter adapter;
	ArrayList<String> item;
	ArrayList<String> category;
	ArrayList<String> rowid;
	ArrayList<String> state;
	ArrayList<String> storename;

	String allList = "";
	int currentposition = 0, top = 0;
	final static int ITEM_CONTEXT_MENU = 1;
	int positionconv;
	String sort = "", addKey = "";
	int rowidkey = 0;
	String queryurl = "";

	int contextMenu = ITEM_CONTEXT_MENU;
	final static int DELETE_ITEM = 1;
	final static int CANCEL = 2;
	DBAdapter db = new DBAdapter(this);

    /**
     * The tables are created before the first refreshlist so the first read has a table to query;
     * refreshlist repeats the call, so this open/create/close pair only runs it earlier.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	registerForContextMenu(getListView());
        setContentView(R.layout.shoppinglistplaceholder);
        this.setTitle(getString(R.string.btnShoppingList));
    	Button addBtn = (Button) findViewById(R.id.btnadd);
        addBtn.setOnClickListener(addListener);
        db.open();
		db.createShoppingListDBTables();
		db.close();
        refreshlist();
    }

	/**
	 * The five lists are rebuilt together from the same cursor, so index i in each one describes
	 * the same row; ShoppingListAdapter and the click handler depend on that alignment.
	 */
	public void refreshlist() {
		db.open();
		db.createShoppingListDBTables();
		rowid = new ArrayList<String>();
		item = new ArrayList<String>();//*items
		state = new ArrayList<String>();
		category = new ArrayList<String>();//*category
		storename = new ArrayList<String>();//*storename

		Cursor d = db.getTitle(sort);
		if (d.moveToFirst()) {
			do {
				rowid.add(d.getString(0));
				item.add(d.getString(1));
				category.add(d.getString(2));
				storename.add(d.getString(3));
				state.add(d.getString(4));

			} while (d.moveToNext());
		}
		db.close();
		registerForContextMenu(getListView());
		adapter = new ShoppingListAdapter(this, item,category,storename,state);
		setListAdapter(adapter);
		ListView lv = getListView();
		// This restores the scroll offset that changestrikestate saved. Both values start at 0, so
		// later refreshes without a toggle reuse the last saved position.
		lv.setSelectionFromTop(currentposition, top);
		lv.setTextFilterEnabled(true);
		//click on single item in the list
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					try{
						// The adapter reports each row's position as its id, so this maps the
						// tapped position to that row's database id string; if parsing fails,
						// positionconv keeps its earlier value.
						positionconv = Integer.parseInt(rowid.get((int) id));					
					}catch (NumberFormatException nfe)
					{
						System.out.println("Could not parse " + nfe);
					}	
				   changestrikestate(positionconv);
			    }  
		});

		//long clicking an item opens the context menu (delete item / cancel)
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				contextMenu=ITEM_CONTEXT_MENU;
				return false;
			}
		});
	}

//    changes the strike through state of a selected item 
	public void changestrikestate(int position) {
		// The first visible position and the pixel offset of the top child are saved before the
		// list is rebuilt. If no child exists, the offset is 0.
		ListView lvp = getListView();
		currentposition= lvp.getFirstVisiblePosition();
		View v = lvp.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		int rowid = 0,state=0;
		db.open();
			Cursor checkeditem = db.getcheckedstate(position);
			// If the cursor returns several rows, the last one wins. With no rows, rowid and state
			// stay 0, so strikeitem(0, true) is called.
			if (checkeditem.moveToFirst()){
				do {
					state = checkeditem.getInt(4);
					rowid = checkeditem.getInt(0);
				}while (checkeditem.moveToNext());
			}
			// State 1 is the struck value, matching ShoppingListAdapter's check for "1", so this
			// toggles it: 1 becomes unstruck and anything else becomes struck.
			if(state==1){
				db.strikeitem(rowid, false);
			}else{
				db.strikeitem(rowid, true);
			}
		db.close();
		refreshlist();
	}

	public void additem() {//adds an item to the list
		db.open();
		Cursor d = db.getTitle(sort);		
		// The new key is the current row count plus one; for example, with three rows the item is
		// inserted with key 4.
		rowidkey = d.getCount()+1;
		db.insertTitle(rowidkey, addKey,"","", false);
		db.close();
		refreshlist();
	}

	private View.OnClickListener addListener = new View.OnClickListener () {
		public void onClick(View v) {
			EditText add = (EditText) findViewById(R.id.txtadd);
			addKey = add.getText().toString();
			// Input that is empty or only whitespace is ignored; otherwise the field is cleared
			// and the item is saved from addKey.
			if(!addKey.trim().isEmpty()){		    	  
		    	  add.setText("");
		    	  Toast.makeText(ShoppingList.this, "Item Added Successfully " , Toast.LENGTH_SHORT).show();
		    	  additem();
		      }
		}
	};

	//removes all the items from the database table
	public void clearallitems() {
		AlertDialog.Builder usure = new AlertDialog.Builder(this);
		 usure.setOnKeyListener( new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		                // A first press of the search key is consumed so it does not act on the
		                // dialog; any other key is left to default handling.
		                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
		                        return true; 
		                } else {
		                        return false; 
		                }           
		        }       
		}).setCancelable(true).setTitle("Clear Shopping List?").setMessage("Are You Sure You Want To Clear The Shopping List?").
			 setNeutralButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) { 
					db.open();
						// After the tables are deleted, refreshlist calls
						// createShoppingListDBTables again, so the list shows empty instead of
						// failing.
						db.deleteShoppingListDBTables();
					db.close();
					refreshlist();
				}
		    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dlg, int sumthin) {    		 
		    	}  
		    }).show();
	} 

	public void sharelist() {
		db.open();
		Cursor d = db.getTitle("");
		if (d.moveToFirst()) {//add the items with layout to the array "allList"
			do { 
				// Each row adds its first three columns; for example, "3", "Milk", "Dairy" adds
				// "3.Milk", a newline, six spaces, "Dairy" and a newline.
				allList = allList+(d.getString(0))+"."+(d.getString(1))+"\n"+"      "+(d.getString(2))+"\n";
			} while (d.moveToNext());
		}
		db.close();
		//sharing always uses the whole shopping list
		Intent a = new Intent(Intent.ACTION_SEND);
		a.setType("text/plain");
		a.putExtra(Intent.EXTRA_TEXT, allList+"\n"+"www.shoppinglist.example");
		startActivity(Intent.createChooser(a, getString(R.string.mnuShare)));
		// allList is a field that keeps growing during the loop, so it is reset here to keep the
		// next share from repeating these rows.
		allList = "";
	}

	public void deleterow(int deleterowid) {
		db.open();
		db.DeleteRow(deleterowid);
		db.close();
		refreshlist(); 
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo); 	
	    if (contextMenu == ITEM_CONTEXT_MENU){
		    menu.setHeaderTitle("Actions");  	          
		    menu.add(Menu.NONE, DELETE_ITEM, Menu.NONE, "Delete Item"); 
		    menu.add(Menu.NONE, CANCEL, Menu.NONE, "Cancel");     
	    }
	}

	public boolean onContextItemSelected(MenuItem item) {
	    // info.id is the adapter id of the long-pressed row, which ShoppingListAdapter sets equal
	    // to the row's position, and that value is what deleterow receives.
	    AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
	    switch (item.getItemId()) {
		        case DELETE_ITEM:
					deleterow((int) info.id);        
		            return true;
		        case CANCEL:
		            return true;
		        default:
		            return super.onContextItemSelected(item);
	    }        
	}  
}
