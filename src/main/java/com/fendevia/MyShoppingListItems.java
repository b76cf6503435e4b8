/*
 * Shows and edits the items of one shopping list, chosen by the "shoppinglistid" extra, in a
 * drag-sortable list backed by ShoppingListDatabaseHelper and drawn by MyShoppingListItemsAdapter.
 * Adding an item (button or keyboard action), toggling its checked state, dragging it and removing
 * it each write to the database first. Each then either rebuilds the adapter through
 * FillShoppingListItems or swaps the adapter's cursor. The handlers share shoppingListID,
 * sldbhelper, databaseHelper and adapter, which onCreate sets up. For active users, the refresh
 * action shows a progress view and runs syncShoppingList on a worker thread, which restores the
 * menu item and opens MyFriendsList for this list.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortListView;

public class MyShoppingListItems extends BaseClass {
	
	/**
	 * Filled from Utils.CurrentLanguage in onCreate; only the value "0" is checked, and it selects
	 * the alternate layout.
	 */
	String language="en";
	Tracker mTracker;
	
	private ShoppingListDatabaseHelper databaseHelper;
	/**
	 * Read from the "shoppinglistid" extra with getLong and cast to int for every database call;
	 * it stays 0 when the activity starts without extras.
	 */
	private long shoppingListID;
	/**
	 * Replaced with a new instance on each FillShoppingListItems call; the click, drop and remove
	 * handlers keep the instance and only swap its cursor.
	 */
	private MyShoppingListItemsAdapter adapter;

	// define menu IDs
	static final int EDIT = Menu.FIRST,
					 SHARE = Menu.FIRST+1,
					 DELETE = Menu.FIRST+2,
					 CANCEL = Menu.FIRST+3,
					 ADD =  Menu.FIRST+4,
					 NEW = Menu.FIRST+5,
					 REFRESH = Menu.FIRST+6;	
	/**
	 * Static, and set only when refresh is chosen, so that syncShoppingList's UI-thread callback
	 * can find the item and remove its progress view.
	 */
	public static MenuItem refreshMenuItem;
	public ProgressDialog progressDialog;
	private DragSortListView listView;
	/**
	 * Created in onCreate only when extras are present; the check toggle, drop and remove handlers
	 * call it.
	 */
	ShoppingListDatabaseHelper sldbhelper;
	private String user;
	int languageid;
	protected Object mActionMode;
	
	/**
	 * Sends a screen view each time the activity comes to the foreground; a fresh start runs
	 * onCreate and then onResume, so it reports twice.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  mTracker.setScreenName("Page: Shopping List Details");
	  mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Application application =  (Application)getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Page: Shopping List Details");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		language = Utils.CurrentLanguage(MyShoppingListItems.this);

    	int layout=R.layout.myshoppinglistitems;
    	// Any language value other than "0" keeps the default layout.
    	if(language.equals("0")){
    		layout=R.layout.myshoppinglistitems_ar;
    	}
    	
    	setContentView(layout);
    	
    	languageid=Utils.CurrentLanguageCode(this);
    	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// getting user name from shared prefrence
		user = settings.getString ("username", "0");
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{
			shoppingListID = extras.getLong("shoppinglistid");
			sldbhelper = new ShoppingListDatabaseHelper(MyShoppingListItems.this);
			// The list's name is looked up by id and used as the action bar title.
			String shoppingListTitle = sldbhelper.getShoppingListName((int)shoppingListID);
			
			getActionBar().setTitle(shoppingListTitle);
		}
		
		EditText edit = (EditText)findViewById(R.id.etItem);
		// Labels the keyboard action with the Add text and gives it action id NEW, which the
		// editor listener below tests for before adding an item.
		edit.setImeActionLabel(getString(R.string.tvAdd), NEW);
		
		progressDialog =new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msgPleaseWait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		
		// Called before listView is assigned at the lookup below; this works because
		// FillShoppingListItems sets the adapter inside a posted Runnable.
		FillShoppingListItems();

		
		Button addItem = (Button)findViewById(R.id.btnAddItem);
		addItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText item = (EditText)findViewById(R.id.etItem);
				
				databaseHelper = new ShoppingListDatabaseHelper(MyShoppingListItems.this);
				
				String vitem = item.getText().toString();
				
				// Input that is empty or only whitespace shows a toast and inserts nothing.
				if(!vitem.trim().equals(""))
				{
					String userName = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("username","-1");
					String userId=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("userid","-1");
					// The new item's sort value is the current row count, its position; for example, 3
					// rows give 3. A stored user id that is not numeric makes Integer.parseInt
					// throw NumberFormatException.
					databaseHelper.insertShoppingListItem(vitem, null, false, Integer.parseInt(userId), userName, (int)shoppingListID,-1, listView.getCount());

		            // Rebuilds the adapter from the database so that the new row appears.
		            FillShoppingListItems();
					
					// clear text box
		            item.setText("");
				}
				else
					Toast.makeText(getBaseContext(), getString(R.string.msgYouMustFillItemFieldBeforeYouCanAddItToShoppingList), Toast.LENGTH_SHORT).show();
			}
			
		});
		
		 EditText item = (EditText)findViewById(R.id.etItem);
		 item.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                // Only the custom action id NEW is consumed, returning true; any other action
	                // id returns false and is left to default handling.
	                if(actionId == NEW)
	                {
	                	databaseHelper = new ShoppingListDatabaseHelper(MyShoppingListItems.this);
	                	String vitem = v.getText().toString();
	    				
	    				if(!vitem.trim().equals(""))
	    				{
	    					String userName = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("username","-1");
	    					String userId=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("userid","-1");
	    					// Same insert as the button handler: the current row count becomes the
	    					// new item's sort position.
	    					databaseHelper.insertShoppingListItem(vitem, null, false, Integer.parseInt(userId), userName, (int)shoppingListID,-1, listView.getCount());

	    					FillShoppingListItems();
		    					
	    					// clear text box
	    		            v.setText("");
	    				}
	    				else
	    					Toast.makeText(getBaseContext(), getString(R.string.msgYouMustFillItemFieldBeforeYouCanAddItToShoppingList), Toast.LENGTH_SHORT).show();

	                    return true;
	                }
	                return false;
	            }
	        });
	    
		// The adapter posted by FillShoppingListItems needs this field, and its Runnable runs only
		// after onCreate returns.
		listView = (DragSortListView)findViewById(R.id.lv_shoppinglistitems); 
		// A drag is handled by onDrop and a remove by onRemove; both write to the database and
		// then reload the cursor.
		listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            	// Get the location on the particular view
                TextView tvName = (TextView)view.findViewById(R.id.tv_shoppinglist_name);
                TextView tvId = (TextView)view.findViewById(R.id.tv_shoppinglist_id);
                // The row's id TextView, filled by the adapter from cursor column 0, carries the
                // item's database id.
                String id=tvId.getText().toString();
                // Check if we checked before or not  
                String checked=sldbhelper.getShoppingListCheckStatus(id);
				// A checked item is unchecked (strike removed, text black) and an unchecked one is
				// checked (strike added, text light gray), and the database is updated to match
				// before the cursor is reloaded.
				if(checked.equalsIgnoreCase("1"))
				{
	                // Remove strike if checked
	                tvName.setPaintFlags(tvName.getPaintFlags() &  ~Paint.STRIKE_THRU_TEXT_FLAG);
	                tvName.setTextColor(Color.BLACK);
	                //update database
	                sldbhelper.updateShoppingListItemCheckStatus(false, id);
				}
                else
                {
 	                // check
	                tvName.setPaintFlags(tvName.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
	                tvName.setTextColor(Color.LTGRAY);
	                //update database
	                sldbhelper.updateShoppingListItemCheckStatus(true, id);
                }
				//refresh list
				adapter.changeCursor(databaseHelper.getAllShoppingListItemData((int)shoppingListID));
            }
        });
		
		registerForContextMenu(listView);
	    
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.ic_menu_back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the refresh action under id R.id.menu_load, always shown in the action bar, with
		// order 2.
		menu.add(Menu.NONE, R.id.menu_load, 2, getString(R.string.mnuRefresh))
        .setIcon(R.drawable.ic_action_refresh)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		switch(item.getItemId()) {
	    case R.id.menu_load:
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String userid=sp.getString("userid", "0");
	    	
			// Only users that Utils.IsActiveUser accepts, judged by the stored userid (default
			// "0"), may sync; anyone else gets a registration toast and the selection is reported
			// as unhandled.
			if (Utils.IsActiveUser(userid) == true)
			{
		    	// Stored in the static field so that the worker's UI-thread callback can swap the
		    	// progress view back out.
		    	refreshMenuItem = item;
				refreshMenuItem.setActionView(R.layout.progressbar);
		        refreshMenuItem.expandActionView();	     
		        // The sync runs off the UI thread; syncShoppingList returns to the UI thread with
		        // runOnUiThread for its view change.
		        Thread thread =  new Thread(syncShoppingList);
			    thread.start(); 
			}
			else
			{
				Toast.makeText(MyShoppingListItems.this, getString(R.string.msgPleaseRegisterToContinue), Toast.LENGTH_SHORT).show();
				return(false);
			}
			return(true);
	    case android.R.id.home:
	        // app icon in action bar clicked; go back
	        onBackPressed();
	        return(true);
	    }
	    return super.onOptionsItemSelected(item);
	}	
	
	private void FillShoppingListItems()
	{
		// Each call creates a fresh helper and then a new adapter over all items of the current
		// list.
		databaseHelper = new ShoppingListDatabaseHelper(MyShoppingListItems.this);
		
		// The adapter is created in a Runnable posted to this thread's queue, so it runs after the
		// current work, such as onCreate, has finished.
		Handler h = new Handler(); 
	    h.post(new Runnable() { 
	        public void run() { 
	        	adapter = new MyShoppingListItemsAdapter(MyShoppingListItems.this, databaseHelper.getAllShoppingListItemData((int)shoppingListID));
	     		listView.setAdapter(adapter);
	        }
	    });
	}

    private DragSortListView.DropListener onDrop =  new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping a row back onto its own position does nothing; otherwise, for example,
            // moving row 0 to row 2 passes row 0's item id with from 0 and to 2, and the cursor is
            // then reloaded in the new order.
            if (from != to) {
            	sldbhelper.resortShoppingListItem(getBaseContext(),(int) shoppingListID, ""+adapter.getItemId(from), from, to);
                adapter.changeCursor(databaseHelper.getAllShoppingListItemData((int)shoppingListID));
            }
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
        	// The id is read before the delete, while the adapter's cursor still holds the row at
        	// position which.
        	long id = adapter.getItemId(which);
        	sldbhelper.deleteShoppingListItem(""+id);
        	// After the delete, the helper resorts the list using the removed position.
        	sldbhelper.resortShoppingListItem((int)shoppingListID,which);
        	
        	//refresh list
            adapter.changeCursor(databaseHelper.getAllShoppingListItemData((int)shoppingListID));
        }
    };
    
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback)
    {
    	return super.startActionMode(callback);
    } 
    
    /**
     * Inflates R.menu.contextual when an action mode starts; onPrepareActionMode returns false to
     * report no change, and only R.id.toast counts as handled, with no further action.
     */
    private ActionMode.Callback mActionModeCallBack = new ActionMode.Callback(){

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextual, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
			case R.id.toast:
				return true;
			}
			return false;
		}
    	
    };
    
    /**
     * Runs on a worker thread: reads the list's row, restores the refresh item on the UI thread,
     * then opens MyFriendsList for this list.
     */
    private Runnable syncShoppingList = new Runnable() 
	{
		public void run() 
		{	
			ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(MyShoppingListItems.this);
		    
			//get shopping list from database
			Cursor shoppinglistinfo = sldbhelper.getShoppingListDataById((int)shoppingListID);
			// Moves the cursor onto its first row.
			shoppinglistinfo.moveToNext();
			
			runOnUiThread(new Runnable() 
			{
	        	public void run() 
	        	{
	        		// Skips the restore if refresh was never chosen.
	        		if(refreshMenuItem != null){
	        			refreshMenuItem.setActionView(null);
	        			refreshMenuItem.expandActionView();
	        		}
	        	}
			});
			Intent myIntent=new Intent(getBaseContext(),MyFriendsList.class);
			// Sent as an int extra here, while this activity reads its own id with getLong.
			myIntent.putExtra("shoppinglistid",(int)shoppingListID);
			startActivityForResult(myIntent,0);
		}
	};
}
