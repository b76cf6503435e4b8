/*
 * Shows the shopping lists stored in the local database in a ListView, and lets the user add,
 * rename, share, delete, open and refresh them. onActivityCreated wires the list and the add
 * button once the host activity's views exist. FillShoppingList reloads every row from
 * ShoppingListDatabaseHelper into a fresh adapter. entryMode, selectedShoppingList_ID and
 * selectedShoppingListTitle are shared state: they are set before AddOrEditShoppingList opens its
 * dialog, and that dialog's save button reads them. Tapping a row opens MyShoppingListItems23 with
 * the row's id.
 */
package com.fendevia.GingerBread;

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

import com.fendevia.GradientColor;
import com.fendevia.Gradients;
import com.fendevia.MyShoppingListAdapter;
import com.fendevia.R;
import com.fendevia.ShoppingListDatabaseHelper;
import com.fendevia.Utils;

public class MyShoppingList23 extends BaseFragment23 {
	private static final String UPDATE_URL = "http://app.example/bargainzapp/login/editandroid.php";
	private ShoppingListDatabaseHelper databaseHelper;
	String language = "en";
	/**
	 * Static, so it is shared by every instance. The refresh option stores its item here, and
	 * FillShoppingList's posted runnable clears its spinner.
	 */
	public static MenuItem refreshMenuItem;
	// Context menu
	static final int EDIT = 1;
	static final int SHARE = 2;
	static final int DELETE = 3;
	static final int CANCEL = 4;

	static final int ADD = 5;
	static final int NEW = 6;
	static final int REFRESH = 7;

	private ListView listView;
	private MyShoppingListAdapter adapter;
	/**
	 * Holds -1 until a list is picked for editing. It is read only when entryMode is EDIT.
	 */
	private int selectedShoppingList_ID = -1;
	private String selectedShoppingListTitle = "";
	/**
	 * Chooses whether the dialog's save inserts a new list (ADD) or updates
	 * selectedShoppingList_ID (EDIT).
	 */
	private int entryMode = ADD;
	String queryurl = "";
	public ProgressDialog progressDialog;
	int languageid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		languageid = Utils.CurrentLanguageCode(getActivity());
		View rootView;
		// A languageid of 0 selects the myshoppinglist_ar layout. Every other value uses
		// myshoppinglist.
		if (languageid == 0)
			rootView = inflater.inflate(R.layout.myshoppinglist_ar, container, false);
		else
			rootView = inflater.inflate(R.layout.myshoppinglist, container, false);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(this.getString(R.string.msgPleaseWait));
		progressDialog.setIndeterminate(true);
		// Indeterminate and not cancelable, so the back key cannot dismiss it while it is showing.
		progressDialog.setCancelable(false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		Log.e("log_tag", "Dealtic -> StoresFragment: onActivityCreated()");
		super.onActivityCreated(savedState);
		// Create options menu
		setHasOptionsMenu(true);
		GradientColor gc = Gradients.AllGradients().get(43);
		// Fill shopping list
		FillShoppingList();

		// Set up the context menu for Shopping list
		ListView lv = (ListView) getActivity().findViewById(R.id.lv_shoppinglist);
		registerForContextMenu(lv);
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter row id is treated as the shopping list id.
				GetShoppingListItems(id);
			}
		});

		LinearLayout llShoppingList = (LinearLayout) getActivity().findViewById(R.id.btnAddNewShoppingList);
		llShoppingList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reset to ADD on every tap; otherwise a previous EDIT would make save update the
				// last edited list.
				entryMode = ADD;
				AddOrEditShoppingList();
			}
		});
	}

	private boolean deleteShoppingList(int shoppinglistid) {
		boolean retval = false;
		ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(getActivity());
		sldbhelper.deleteShoppingList(shoppinglistid);
		return retval;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getString(R.string.mnuActions));
		menu.add(0, EDIT, 0, getString(R.string.tvEdit));
		menu.add(0, SHARE, 0, getString(R.string.mnuShare));
		menu.add(0, DELETE, 0, getString(R.string.mnuDelete));
		menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retval = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// CANCEL bypasses the network check and returns true. Every other item, including the
		// local edit and delete, needs a connection; with no connection the method returns false.
		if (item.getItemId() != CANCEL) {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showDialog(getActivity(), "", this.getString(R.string.msgConnectionError));
				retval = false;
			} else
				switch (item.getItemId()) {
				case EDIT: {
					ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(getActivity());
					// The row id is narrowed to int. The current title is read so the dialog can
					// be prefilled.
					selectedShoppingList_ID = (int) info.id;
					selectedShoppingListTitle = sldbhelper.getShoppingListName(selectedShoppingList_ID);
					entryMode = EDIT;
					AddOrEditShoppingList();
					break;
				}
				case SHARE: {
					// If no userid is stored it defaults to "0", and Utils.IsActiveUser decides
					// whether sharing is allowed.
					String userId = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("userid", "0");
					if (Utils.IsActiveUser(userId)) {
						Intent myIntent = new Intent(getActivity(), MyFriendsList23.class);
						// Passed as an int extra, whereas GetShoppingListItems passes the same key
						// as a long.
						myIntent.putExtra("shoppinglistid", (int) info.id);
						startActivityForResult(myIntent, 0);
					} else
						Toast.makeText(getActivity(), this.getString(R.string.msgPleaseRegisterToContinue), Toast.LENGTH_SHORT).show();
					break;
				}
				case DELETE: {
					deleteShoppingList((int) info.id);
					// Reloads the list so the deleted row disappears.
					FillShoppingList();
					Toast.makeText(getActivity(), R.string.msgShoppingListHasBeenDeletedSuccessfully, Toast.LENGTH_SHORT).show();
					break;
				}
				case CANCEL:
					break;
				default:
					retval = super.onContextItemSelected(item);
					break;
				}
		}
		return retval;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items already in the menu from being duplicated when main is
		// inflated.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {
		case R.id.menu_load: {
			refreshMenuItem = item;
			// The progress-bar action view stays until FillShoppingList's posted runnable removes
			// it. The toast below appears before that reload has run.
			refreshMenuItem.setActionView(R.layout.progressbar);
			refreshMenuItem.expandActionView();
			FillShoppingList();
			Toast.makeText(getActivity().getBaseContext(), R.string.msgShoppingListHasBeenRefreshed, Toast.LENGTH_SHORT).show();
			retval = true;
			break;
		}
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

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
		// The title is prefilled only when editing; adding starts with an empty field.
		if (entryMode == EDIT) {
			EditText title = (EditText) dialog.findViewById(R.id.etShoppingListTitle);
			title.setText(selectedShoppingListTitle);
		}
		Button save = (Button) dialog.findViewById(R.id.btnSLTSave);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText title = (EditText) dialog.findViewById(R.id.etShoppingListTitle);
				// Empty or whitespace-only titles are ignored and the dialog stays open. The text
				// that gets saved is not trimmed.
				if (!title.getText().toString().trim().equals("")) {
					long id;
					ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(getActivity());
					if (entryMode == EDIT) {
						sldbhelper.updateShoppingList(title.getText().toString(), false, false, selectedShoppingList_ID);
						Toast.makeText(getActivity().getBaseContext(), R.string.msgShoppingListHasBeenModifiedSuccessfully, Toast.LENGTH_SHORT).show();
					} else {
						String userName = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("username", "-1");
						String userId = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("userid", "-1");
						// The stored userid is parsed as an int. With none stored the default "-1"
						// gives -1, and a non-numeric value throws NumberFormatException. The new
						// list's id is then opened straight away.
						id = sldbhelper.insertShoppingList(title.getText().toString(), false, Integer.parseInt(userId), userName, false, 0);
						GetShoppingListItems(id);
						Toast.makeText(getActivity().getBaseContext(), R.string.msgShoppingListHasBeenAddedSuccessfully, Toast.LENGTH_SHORT).show();
					}
					// Refreshes the list in both modes before closing the dialog.
					FillShoppingList();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	private void FillShoppingList() {
		databaseHelper = new ShoppingListDatabaseHelper(getActivity());
		listView = (ListView) getActivity().findViewById(R.id.lv_shoppinglist);
		// The Handler is bound to the calling thread's looper, so the query and the adapter swap
		// run after the current message finishes. Each call creates a new helper and a new
		// adapter.
		new Handler().post(new Runnable() {
			public void run() {
				adapter = new MyShoppingListAdapter(getActivity(), databaseHelper.getAllShoppingListData());
				listView.setAdapter(adapter);
				// Removing the action view stops the spinner set by the refresh option. When no
				// refresh has happened, the item is still null and this is skipped.
				if (refreshMenuItem != null) {
					refreshMenuItem.setActionView(null);
					refreshMenuItem.expandActionView();
				}
			}
		});
	}

	private void GetShoppingListItems(long shoppinglistid) {
		Intent myIntent = new Intent(getActivity(), MyShoppingListItems23.class);
		// The id goes as a long extra under shoppinglistid. Both callers pass either a row id or
		// the id returned by insertShoppingList.
		myIntent.putExtra("shoppinglistid", shoppinglistid);
		startActivityForResult(myIntent, 0);
	}

	private Runnable shareShoppingList = new Runnable() {
		public void run() {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}
}
