/*
 * Shows the items of one shopping list in a drag-sortable list, reading them from the local
 * database by the id passed in the launching intent. Items are added from a text field, either
 * with the button or with the keyboard's Done action, and the list is then reloaded from the
 * database. Tapping a row toggles its checked state, dragging reorders and removing deletes; each
 * of these writes through the database helper and then swaps a fresh cursor into the adapter. The
 * refresh action runs a background sync. For a list whose shared flag is 0, the sync opens the
 * friend picker; otherwise it posts every item to the web service. It then restores the refresh
 * icon on the UI thread.
 */
package com.fendevia.GingerBread;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fendevia.R;
import com.fendevia.ShoppingListDatabaseHelper;
import com.fendevia.Utils;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyShoppingListItems23 extends BaseClass23 {
	
	int languageid;
	/**
	 * Overwritten in onCreate; the value "0" selects the layout variant suffixed _ar.
	 */
	String language = "en";
	private DragSortListView listView;
	private MyShoppingListItemsAdapter23 adapter;
	/**
	 * Local id of the list on screen, from the "shoppinglistid" extra; it stays 0 when the
	 * activity starts without extras, and it is cast to int for the database calls.
	 */
	private long shoppingListID;
	/**
	 * Replaced with a new helper by FillShoppingListItems and by each add; the item click, drop
	 * and remove handlers read their fresh cursors through it.
	 */
	private ShoppingListDatabaseHelper databaseHelper;
	/**
	 * User name from preferences, defaulting to "0", sent as the sb parameter of the sync request.
	 */
	private String user;
	/**
	 * Created only when the intent has extras; used for the title, check toggling, reordering and
	 * deletion.
	 */
	ShoppingListDatabaseHelper sldbhelper;
	/**
	 * Consecutive menu ids counted up from Menu.FIRST.
	 */
	static final int EDIT = Menu.FIRST;
	static final int SHARE = Menu.FIRST + 1;
	static final int DELETE = Menu.FIRST + 2;
	static final int CANCEL = Menu.FIRST + 3;
	static final int ADD = Menu.FIRST + 4;
	static final int NEW = Menu.FIRST + 5;
	static final int REFRESH = Menu.FIRST + 6;
	/**
	 * Static so the sync runnable can reach it; holds the refresh item whose action view is a
	 * progress bar while a sync runs, and each branch of the sync runnable clears that view on the
	 * UI thread.
	 */
	public static MenuItem refreshMenuItem;
	/**
	 * Built in onCreate as an indeterminate, non-cancelable wait dialog.
	 */
	public ProgressDialog progressDialog;
	
	protected Object mActionMode;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		
		// The language decides the layout before any findViewById call, so both layouts need the
		// same view ids used below.
		language = Utils.CurrentLanguage(MyShoppingListItems23.this);
		if(language.equals("0")){
			setContentView(R.layout.myshoppinglistitems_ar);
		}else{
			setContentView(R.layout.myshoppinglistitems);
		}
		
		languageid = Utils.CurrentLanguageCode(MyShoppingListItems23.this);
		
		user = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "0");
		
		Bundle extras = getIntent().getExtras();
		
		// sldbhelper is only created here, and the item click, drop and remove handlers all call
		// it.
		if (extras != null) {
			shoppingListID = extras.getLong("shoppinglistid");
			sldbhelper = new ShoppingListDatabaseHelper(this);
			String shoppingListTitle = sldbhelper.getShoppingListName((int) shoppingListID);
			getSupportActionBar().setTitle(shoppingListTitle);
		}
		
		EditText edit = (EditText) findViewById(R.id.etItem);
		// Labels the keyboard's Done key with the Add text, matching the editor listener below,
		// which treats IME_ACTION_DONE as an add.
		edit.setImeActionLabel(getString(R.string.tvAdd), EditorInfo.IME_ACTION_DONE);
		
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msgPleaseWait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

		// Called before listView is assigned below; this works because FillShoppingListItems only
		// posts its work to the UI thread's queue, which runs after onCreate returns.
		FillShoppingListItems();
              
		Button addItem = (Button) findViewById(R.id.btnAddItem);
        addItem.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				EditText item = (EditText) findViewById(R.id.etItem);
				databaseHelper = new ShoppingListDatabaseHelper(MyShoppingListItems23.this);
				
				String vitem = item.getText().toString();
				
				// Whitespace-only input is rejected with a toast, while non-blank input is stored
				// untrimmed.
				if (!vitem.trim().equals("")) {
					String userName = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("username", "-1");
					String userId = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("userid", "-1");
					// parseInt throws NumberFormatException if the stored userid is not numeric. A
					// missing userid becomes -1. The sort order is the new item's position, as with
					// the keyboard's Done below.
					databaseHelper.insertShoppingListItem(vitem, null, false, Integer.parseInt(userId), userName, (int) shoppingListID, -1, listView.getCount());
					
					// Reloads the whole list from the database so the new row shows.
					FillShoppingListItems();
					
					item.setText("");
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.msgYouMustFillItemFieldBeforeYouCanAddItToShoppingList), Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        EditText item = (EditText) findViewById(R.id.etItem);
        item.setOnEditorActionListener(new OnEditorActionListener() {
		    // Only IME_ACTION_DONE is consumed; other actions return false so their default
		    // handling still runs.
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	
		        	databaseHelper = new ShoppingListDatabaseHelper(MyShoppingListItems23.this);
					
					String vitem = v.getText().toString();
					
					if (!vitem.trim().equals("")) {
						String userName = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("username", "-1");
						String userId = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("userid", "-1");
						databaseHelper.insertShoppingListItem(vitem, null, false, Integer.parseInt(userId), userName, (int) shoppingListID, -1, listView.getCount());
						
						FillShoppingListItems();
						
						v.setText("");
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.msgYouMustFillItemFieldBeforeYouCanAddItToShoppingList), Toast.LENGTH_SHORT).show();
					}
		        	
		            // Done is reported as handled even when the text was blank and only the toast
		            // was shown.
		            handled = true;
		        }
		        return handled;
		    }
		});
        
        // DragSortListView adds drag-to-reorder (onDrop) and remove (onRemove) on top of a normal
        // list.
        listView = (DragSortListView) findViewById(R.id.lv_shoppinglistitems);
        listView.setDropListener(onDrop);
    	listView.setRemoveListener(onRemove);
        listView.setOnItemClickListener(new OnItemClickListener() {

       		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
       			
       			TextView tvName = (TextView) view.findViewById(R.id.tv_shoppinglist_name);
       			TextView tvId = (TextView) view.findViewById(R.id.tv_shoppinglist_id);
       			
       			// The id TextView is filled by the adapter from cursor column 0 and names the
       			// database row to update.
       			String id = tvId.getText().toString();
       			
       			// A stored status of "1" turns the row unchecked, and anything else turns it
       			// checked; the view is restyled at once and the database updated to match.
       			if(sldbhelper.getShoppingListCheckStatus(id).equalsIgnoreCase("1")) {
       				tvName.setPaintFlags(tvName.getPaintFlags() &  ~Paint.STRIKE_THRU_TEXT_FLAG);
       				tvName.setTextColor(Color.BLACK);
       				sldbhelper.updateShoppingListItemCheckStatus(false, id);
       			} else {
       				tvName.setPaintFlags(tvName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
       				tvName.setTextColor(Color.LTGRAY);
       				sldbhelper.updateShoppingListItemCheckStatus(true, id);
       			}
       			
               	// Swapping in a fresh cursor re-runs bindView, which restyles the visible rows
               	// from the stored status.
               	adapter.changeCursor(databaseHelper.getAllShoppingListItemData((int) shoppingListID));
       		}
   		});
                
        registerForContextMenu(listView);
        
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_menu_back);
	}

@Override
public boolean onCreateOptionsMenu(Menu menu) {		
	// Refresh item at order 2, always in the action bar; onOptionsItemSelected matches its id to
	// start a sync.
	MenuItem mi = menu.add(0, R.id.menu_load, 2, getString(R.string.mnuRefresh))
			.setIcon(R.drawable.ic_action_refresh);
	MenuItemCompat.setShowAsAction(mi,MenuItem.SHOW_AS_ACTION_ALWAYS);
	
	return super.onCreateOptionsMenu(menu);
	
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
		case android.R.id.home :
		        onBackPressed();
		        return true;
		
		case R.id.menu_load:
			// Defaults to "0" when no user id is stored; Utils.IsActiveUser decides whether
			// syncing is allowed.
			String userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "0");
			if(Utils.IsActiveUser(userId)){
				// The item is kept in the static field so the background runnable can restore its
				// icon; the progress bar layout replaces the icon until then.
				refreshMenuItem = item;
				MenuItemCompat.setActionView(item, R.layout.progressbar);
				// The sync does database and network work, so it runs on a plain thread and
				// reports back through runOnUiThread.
				Thread thread = new Thread(syncShoppingList);
                thread.start();
			}else{
				Toast.makeText(MyShoppingListItems23.this, getString(R.string.msgPleaseRegisterToContinue), Toast.LENGTH_SHORT).show();
				return false;	
			}
	
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
	
	}

}

	/**
	 * Each call builds a new helper and a new adapter over a fresh cursor of the list's items,
	 * rather than changing the cursor of the existing adapter. The work is posted to a Handler
	 * bound to the calling thread's looper, so on the UI thread it runs after the current
	 * callback, for example after onCreate has assigned listView.
	 */
	private void FillShoppingListItems() {
		databaseHelper = new ShoppingListDatabaseHelper(MyShoppingListItems23.this);
		Handler handler = new Handler();
		handler.post(new Runnable() {
            public void run() {
           	adapter = new MyShoppingListItemsAdapter23(MyShoppingListItems23.this, databaseHelper.getAllShoppingListItemData((int) shoppingListID));
           	listView.setAdapter(adapter);
            }
        });
	}
	
	/**
	 * Called when a dragged row is dropped. Equal positions mean no move, so nothing is written.
	 * Otherwise the helper gets the list id, the dragged row's id and both positions, for example
	 * from=3 and to=0, and the adapter gets a new cursor.
	 */
	private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
            	
            	// The row id has to be read before changeCursor, because afterwards position from
            	// may hold a different row.
            	sldbhelper.resortShoppingListItem(getBaseContext(), (int) shoppingListID, "" + adapter.getItemId(from), from, to);
            	
            	adapter.changeCursor(databaseHelper.getAllShoppingListItemData((int) shoppingListID));
            }
        }
    };

    /**
     * Called when the row at position which is removed from the list. The row id is read first,
     * then the row is deleted, the two-argument resort overload is passed the list id and the
     * vacated position, and a fresh cursor is loaded.
     */
    private RemoveListener onRemove = new RemoveListener() {
        @Override
        public void remove(int which) {
        	long id = adapter.getItemId(which);
        	sldbhelper.deleteShoppingListItem(id + "");
        	sldbhelper.resortShoppingListItem((int) shoppingListID, which);
        	
        	adapter.changeCursor(databaseHelper.getAllShoppingListItemData((int) shoppingListID));
        }
    };
    
    /**
     * Contextual action bar callback that inflates R.menu.contextual; the toast item is consumed
     * with no action, and onPrepareActionMode returns false to report that the menu did not
     * change.
     */
    private ActionMode.Callback mActionModeCallBack = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.toast:
                return true;
            default:
                return false;
            }
        }
    };
	
    /**
     * Delegates to the framework action mode unchanged.
     */
    @Override
    public android.view.ActionMode startActionMode(android.view.ActionMode.Callback callback)
    {
        return super.startActionMode(callback);
    }
    
    /**
     * Runs on a worker thread started from the refresh item. It reads the list's row, then
     * branches on column 5, which is sent as shared: 0 opens the friend list, and otherwise every
     * item is joined into per-column strings and posted to the service. Each branch clears the
     * refresh spinner on the UI thread.
     */
    private Runnable syncShoppingList = new Runnable() {
    	
    	@Override
        public void run() {
    		
    		// This local helper shadows the field, so the worker thread uses its own instance.
    		ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(MyShoppingListItems23.this);
    		Cursor shoppinglistinfo = sldbhelper.getShoppingListDataById((int) shoppingListID);
    		
    		// Parallel strings: the n-th "^|"-separated entry of each one belongs to the n-th item
    		// row.
    		String items = "";
    		String storeids = "";
    		String storenames = "";
    		String chks = "";
    		String ownerids = "";
    		String ownernames = "";
    		String bargainids = "";
    		String sortorders = "";
    		
    		// Positions the list cursor on its first row before the getInt and getString calls
    		// below.
    		shoppinglistinfo.moveToNext();
    		
    		// Column 5 of the list row is the value sent below as shared; 0 routes to sharing
    		// instead of syncing.
    		if(shoppinglistinfo.getInt(5)==0){
    			
    			//IF YOU NEED TO REFRESH THEN BY DEFAULT IT WILL OPEN
    			// THE FRIEND LIST TO SHARE THE LIST WITH THEM
    			
    			runOnUiThread(new Runnable() {
    				public void run() {
    					if (refreshMenuItem != null) {
	    					MenuItemCompat.setActionView(refreshMenuItem, null);
	    				}
    			Intent myIntent = new Intent(getBaseContext(), MyFriendsList23.class);
				// Passed as an int extra, unlike the long extra this activity itself receives.
				myIntent.putExtra("shoppinglistid",(int)shoppingListID);
				startActivityForResult(myIntent, 0);
    				}
    			});
				
    			
    		}else{
    		
	    		Cursor shoppinglistitemsinfo = sldbhelper.getAllShoppingListItemData((int)shoppingListID);
	    		int noOfItems = shoppinglistitemsinfo.getCount();
	    		
	    		if(noOfItems != 0){
	        		
	        		// Every row except the last gets a "^|" suffix, and null store or bargain ids
	        		// become the text "null"; for example, items Milk and Eggs with no store give
	        		// items "Milk^|Eggs" and storeids "null^|null".
	        		for (int i=0; i<noOfItems; ++i){
	        			shoppinglistitemsinfo.moveToNext();
	        			
	        			if(shoppinglistitemsinfo.isLast()){
	       
	        				items = items + shoppinglistitemsinfo.getString(1);
		        			storeids = storeids + (shoppinglistitemsinfo.isNull(5) ? "null" : Integer.toString(shoppinglistitemsinfo.getInt(5)));
		        			storenames = storenames + shoppinglistitemsinfo.getString(2);
		        			chks = chks + Integer.toString(shoppinglistitemsinfo.getInt(4));
		        			ownerids = ownerids + Integer.toString(shoppinglistitemsinfo.getInt(7));
		        			ownernames = ownernames + shoppinglistitemsinfo.getString(8);
		        			bargainids = bargainids + (shoppinglistitemsinfo.isNull(6) ? "null" : Integer.toString(shoppinglistitemsinfo.getInt(6)));
		        			sortorders = sortorders + Integer.toString(shoppinglistitemsinfo.getInt(3));
	        				
	        			}else{
	        				
	        				items = items + shoppinglistitemsinfo.getString(1) + "^|";
		        			storeids = storeids + (shoppinglistitemsinfo.isNull(5) ? "null" : Integer.toString(shoppinglistitemsinfo.getInt(5))) + "^|";
		        			storenames = storenames + shoppinglistitemsinfo.getString(2) + "^|";
		        			chks = chks + Integer.toString(shoppinglistitemsinfo.getInt(4)) + "^|";
		        			ownerids = ownerids + Integer.toString(shoppinglistitemsinfo.getInt(7)) + "^|";
		        			ownernames = ownernames + shoppinglistitemsinfo.getString(8) + "^|";
		        			bargainids = bargainids + (shoppinglistitemsinfo.isNull(6) ? "null" : Integer.toString(shoppinglistitemsinfo.getInt(6))) + "^|";
		        			sortorders = sortorders + Integer.toString(shoppinglistitemsinfo.getInt(3)) + "^|" ;
	        			}
	        		}
	        		
	        		try {
	        			
	        			int registrationos = 1;

		        		String url = Utils.SERVICE_URL + "Handler.ashx";
	        			
	        			// List fields are read by position (id from column 6, name from 1, ro from
	        			// 2, oid from 3, on from 4, shared from 5), and the item fields come from
	        			// the joined strings; the text values are URL-encoded as UTF-8.
	        			String params = "srv=syncShoppingList&id=" + Long.toString(shoppinglistinfo.getInt(6))
	        					+ "&name=" + URLEncoder.encode(shoppinglistinfo.getString(1).trim(), "UTF-8")
	        					+ "&ro=" + Integer.toString(shoppinglistinfo.getInt(2))
	        					+ "&oid=" + Integer.toString(shoppinglistinfo.getInt(3))
	        					+ "&on=" + URLEncoder.encode(String.valueOf(shoppinglistinfo.getString(4)), "UTF-8")
	        					+ "&shared=" + Integer.toString(shoppinglistinfo.getInt(5))
	        					+ "&item=" + URLEncoder.encode(items.trim(), "UTF-8")
	        					+ "&sid=" + URLEncoder.encode(storeids, "UTF-8")
	        					+ "&sn=" + URLEncoder.encode(storenames, "UTF-8")
	        					+ "&chk=" + URLEncoder.encode(chks, "UTF-8")
	        					+ "&ioid=" + URLEncoder.encode(ownerids, "UTF-8")
	        					+ "&ion=" + URLEncoder.encode(ownernames.trim(), "UTF-8")
	        					+ "&slid=" + Long.toString(shoppingListID)
	        					+ "&bid=" + URLEncoder.encode(bargainids, "UTF-8")
	        					+ "&so=" + URLEncoder.encode(sortorders, "UTF-8")
	        					+ "&sb=" + URLEncoder.encode(String.valueOf(user), "UTF-8")
	        					+ "&registrationos="+registrationos;
	        			
	        			// Posted to Handler.ashx; a null result counts as failure and gives the
	        			// not-shared toast.
	        			org.json.JSONObject result = Utils.getJSONfromURL(url, params, MyShoppingListItems23.this);
	        			
	        		    if(result != null){
	        		    	
	        		    	runOnUiThread(new Runnable() {
	        		            public void run() {
	        		            	if (refreshMenuItem != null) {
	        	    					MenuItemCompat.setActionView(refreshMenuItem, null);
	        	    				}
	        		            	Toast.makeText(getApplicationContext(), getString(R.string.msgYourShoppingListHasBeenSharedSuccessfully), Toast.LENGTH_SHORT).show();
	        		            }
	        		        });
	        		    }else{
	        		    	
	        		    	runOnUiThread(new Runnable() {
	        		            public void run() {
	        		            	if (refreshMenuItem != null) {
	        		            		MenuItemCompat.setActionView(refreshMenuItem, null);
	        		            	}
	        		            	Toast.makeText(getApplicationContext(), getString(R.string.msgShoppingListHasNotBeenShareddWithOthers), Toast.LENGTH_SHORT).show();
	        		            }
	        		        });
	         		    }

	        		
	        		} catch (UnsupportedEncodingException e) {
	        			// UTF-8 is a standard Java charset, so this branch only resets the spinner
	        			// and shows a generic error.
	        			runOnUiThread(new Runnable() {
    		            	public void run() {
    		            		if (refreshMenuItem != null) {
    		            			MenuItemCompat.setActionView(refreshMenuItem, null);
    		            		}
    		            		Toast.makeText(getApplicationContext(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
    		            	}
    		            });
			
	        		}
	        		
	        	}else{
	        		// With no items, nothing is sent to the service.
	        		runOnUiThread(new Runnable() {
		            	public void run() {
		            		if (refreshMenuItem != null) {
		            			MenuItemCompat.setActionView(refreshMenuItem, null);
		            		}
		            		Toast.makeText(getApplicationContext(), getString(R.string.msgShoppingListIsEmpty), Toast.LENGTH_SHORT).show();
		            	}
		            });
	        		
	        	}//Ending if the shopping list is empty
    		
    		}//Ending if shopping list is not shared
    		
        }//Ending run method
    };
}
