/*
 * Shows the user's shopping lists from the local database in a list view and lets the user open,
 * add, rename, share or delete one. onActivityCreated fills the list, then wires row clicks to the
 * items screen and the add button to the title dialog. The context menu sends edit, share and
 * delete through a network check first. The fields entryMode, selectedShoppingList_ID and
 * selectedShoppingListTitle carry the chosen action into AddOrEditShoppingList, so they must be
 * set before it runs. FillShoppingList rebuilds the adapter after every change and clears the
 * refresh spinner that the options menu sets.
 */
package com.fendevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyShoppingList extends BaseFragment {
	private ListView listView;
	private MyShoppingListAdapter adapter;
	private ShoppingListDatabaseHelper databaseHelper;
	/**
	 * Static, so it is shared by every instance of this fragment; it stays null until the refresh
	 * action is first chosen, and FillShoppingList's posted runnable resets its action view.
	 */
	public static MenuItem refreshMenuItem;
	/**
	 * Stays -1 until Edit is picked from the context menu; the Save handler reads it only in EDIT
	 * mode.
	 */
	private int selectedShoppingList_ID = -1;
	private String selectedShoppingListTitle = "";
	public ProgressDialog progressDialog;
	private final static String UPDATE_URL = "http://shoplist.example/app/login/editandroid.php";
	/**
	 * Holds ADD or EDIT; AddOrEditShoppingList reads it when building the dialog to decide on
	 * prefill, and reads it again when Save is pressed.
	 */
	private int entryMode = ADD;
	String queryurl = "";
	/**
	 * These values serve as context-menu item ids, and EDIT and ADD double as entryMode values.
	 */
	static final int EDIT = 1;
	static final int SHARE = 2;
	static final int DELETE = 3;
	static final int CANCEL = 4;
	static final int ADD = 5;
	static final int NEW = 6;
	static final int REFRESH = 7;
	 Tracker mTracker;
	 int languageid;
	 String language = "en";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		Application application = (Application) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Page: Shopping list");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		  
		((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  // A language code of 0 selects the _ar layout variant; any other value uses the default
		  // layout.
		  languageid = Utils.CurrentLanguageCode(getActivity());  
		  View rootView;
		  if(languageid==0){
			  rootView = inflater.inflate(R.layout.myshoppinglist_ar,
						container, false);
		  }
		  else{
			  rootView = inflater.inflate(R.layout.myshoppinglist,
						container, false);
		  }
		
		// Indeterminate and not cancelable, so once shown it stays until code dismisses it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.msgPleaseWait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedState) {
		Log.e("log_tag", "Dealtic -> StoresFragment: onActivityCreated()");

		super.onActivityCreated(savedState);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);

		GradientColor gColor = Gradients.AllGradients().get(43);
		// Runs here rather than in onCreateView because it looks up the list view through the
		// activity, which needs the fragment's view already attached.
		FillShoppingList();

		ListView lv = (ListView) getActivity().findViewById(R.id.lv_shoppinglist);
		registerForContextMenu(lv);
		lv.setTextFilterEnabled(true);

		/* Respond to clicks on shopping list name in the listview */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				// id is the adapter's row id, which CursorAdapter takes from the cursor's _id
				// column, so it is the shopping list's database id.
				GetShoppingListItems(id);
			}
		});

		LinearLayout addNewShoppingList = (LinearLayout) getActivity()
				.findViewById(R.id.btnAddNewShoppingList);
		addNewShoppingList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform actions when Add New Shopping List is pressed

				entryMode = ADD;
				AddOrEditShoppingList();
			}
		});
	}

	private boolean deleteShoppingList(final int shoppingListId) {
		boolean isDeleted = false;

		ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(getActivity());
		sldbhelper.deleteShoppingList(shoppingListId);

		return isDeleted;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getString(R.string.mnuActions));
		menu.add(0, EDIT, 0, getString(R.string.tvEdit));
		menu.add(0, SHARE, 0, getString(R.string.mnuShare));
		menu.add(0, DELETE, 0, getString(R.string.mnuDelete));
		menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		// info.id is the same cursor row id used on click, i.e. the shopping list id of the
		// long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Every action except cancel requires a network connection
		if (item.getItemId() != CANCEL) {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "",
						getString(R.string.msgConnectionError));
				// Returning false tells the framework the selection was not consumed.
				result = false;
			} else {
				switch (item.getItemId()) {
				case EDIT:
					ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(
							getActivity());

					selectedShoppingList_ID = (int) info.id;
					selectedShoppingListTitle = sldbhelper
							.getShoppingListName(selectedShoppingList_ID);
					entryMode = EDIT;
					AddOrEditShoppingList();
					break;

				case SHARE:
					// A missing userid defaults to "0", which is what IsActiveUser receives for a
					// user who never logged in.
					String userid = PreferenceManager.getDefaultSharedPreferences(
							getActivity().getBaseContext()).getString("userid", "0");
					// If user is not logged in yet, ask him to login first
					if (Utils.IsActiveUser(userid)) {
						Intent myIntent = new Intent(getActivity(),
								MyFriendsList.class);
						myIntent.putExtra("shoppinglistid", (int) info.id);
						startActivityForResult(myIntent, 0);
					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.msgPleaseRegisterToContinue),
								Toast.LENGTH_SHORT).show();
					}
					break;

				case DELETE:

					// The list is refilled right after the delete so the removed row disappears.
					deleteShoppingList((int) info.id);
					FillShoppingList();
					Toast.makeText(getActivity(),
							R.string.msgShoppingListHasBeenDeletedSuccessfully,
							Toast.LENGTH_SHORT).show();
					break;
				case CANCEL:
					// Do Nothing
					break;

				default:
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		return result;
	}

	/*
	 * Create new Invocation of Options Menu (Action Bar actions)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items contributed earlier, so only the entries from R.menu.main remain.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.menu_load:
			refreshMenuItem = item;
			// The progress bar stays as the action view until the runnable posted by
			// FillShoppingList sets it back to null.
			refreshMenuItem.setActionView(R.layout.progressbar);
			refreshMenuItem.expandActionView();
			FillShoppingList();
			// This toast appears at once, before the posted refill has actually run.
			Toast.makeText(getActivity().getBaseContext(),
					R.string.msgShoppingListHasBeenRefreshed,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Shows a modal title dialog that inserts a new list in ADD mode or renames
	 * selectedShoppingList_ID in EDIT mode, then refreshes the list view.
	 */
	private void AddOrEditShoppingList() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.shoppinglistentry);
		dialog.setTitle(R.string.hShoppingListTitle);

		Button cancel = (Button) dialog.findViewById(R.id.btnSLTCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (entryMode == EDIT) {
			EditText title = (EditText) dialog
					.findViewById(R.id.etShoppingListTitle);

			title.setText(selectedShoppingListTitle);
		}

		Button save = (Button) dialog.findViewById(R.id.btnSLTSave);

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText title = (EditText) dialog
						.findViewById(R.id.etShoppingListTitle);

				// A blank or whitespace-only title does nothing and leaves the dialog open; a
				// non-blank title is saved untrimmed.
				if (!title.getText().toString().trim().equals("")) {
					ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(
							getActivity());

					if (entryMode == EDIT) {
						sldbhelper.updateShoppingList(title.getText()
								.toString(), false, false,
								selectedShoppingList_ID);

						Toast.makeText(
								getActivity().getBaseContext(),
								R.string.msgShoppingListHasBeenModifiedSuccessfully,
								Toast.LENGTH_SHORT).show();
					} else {
						// If the user is not logged in, both values fall back to "-1", so the new
						// list gets owner id -1; a non-numeric userid would make parseInt throw
						// NumberFormatException.
						String username = PreferenceManager
								.getDefaultSharedPreferences(
										getActivity().getBaseContext())
								.getString("username", "-1");
						String userid = PreferenceManager
								.getDefaultSharedPreferences(
										getActivity().getBaseContext())
								.getString("userid", "-1");

						long new_sl_id = sldbhelper.insertShoppingList(title
								.getText().toString(), false,
								Integer.parseInt(userid), username, false, 0);

						// A newly created list opens straight into its items screen.
						GetShoppingListItems(new_sl_id);

						Toast.makeText(
								getActivity().getBaseContext(),
								R.string.msgShoppingListHasBeenAddedSuccessfully,
								Toast.LENGTH_SHORT).show();
					}

					FillShoppingList();

					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/*
	 * Fill the shopping list from database in listview
	 */
	private void FillShoppingList() {

		databaseHelper = new ShoppingListDatabaseHelper(getActivity());

		listView = (ListView) getActivity().findViewById(R.id.lv_shoppinglist);

		// The Handler is created on the calling UI thread, so the query and adapter swap run on
		// the main thread after the current callback returns.
		new Handler().post(new Runnable() {
			public void run() {
				adapter = new MyShoppingListAdapter(getActivity(),
						databaseHelper.getAllShoppingListData());
				listView.setAdapter(adapter);

				// The refresh item is only non-null once refresh has been pressed; restoring it
				// here ends the spinner after the new data is shown.
				if (refreshMenuItem != null) {
					refreshMenuItem.setActionView(null);
					refreshMenuItem.expandActionView();

				}

			}
		});
	}

	private void GetShoppingListItems(long shoppingListId) {
		Intent myIntent = new Intent(getActivity(), MyShoppingListItems.class);
		// The id is put as a long here, while the SHARE path puts an int under the same key.
		myIntent.putExtra("shoppinglistid", shoppingListId);

		startActivityForResult(myIntent, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		    mTracker.setScreenName("Page: Shopping list");
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private Runnable shareShoppingList = new Runnable() {
		public void run() {

		}
	};
}
