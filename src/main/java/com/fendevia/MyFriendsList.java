package com.fendevia;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Shares a shopping list (extra "shoppinglistid", int) with the checked friends: the list and its items go to
 * the service (srv=syncShoppingList), and the list is marked shared with the cloud id the service answers.
 * Friends come from the local database; a new one is added by email or phone number.
 */
public class MyFriendsList extends BaseClass {
	private ShoppingListDatabaseHelper sldbhelper;
	private FriendsAdapter adapter;
	private ListView listView;
	private int shoppingListID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriendslist);
		getActionBar().setTitle(R.string.hMyFriendsList);

		shoppingListID = getIntent().getIntExtra("shoppinglistid", -1);
		sldbhelper = new ShoppingListDatabaseHelper(this);
		adapter = new FriendsAdapter(this, sldbhelper.getAllFriendsData());
		listView = (ListView) findViewById(R.id.lv_friendslist);
		listView.setAdapter(adapter);

		findViewById(R.id.btnAddFriend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText friend = (EditText) findViewById(R.id.etFriend);
				if (!friend.getText().toString().trim().equals("")) {
					sldbhelper.insertFriendInfo(friend.getText().toString().trim());
					adapter.changeCursor(sldbhelper.getAllFriendsData());
					friend.setText("");
				}
			}
		});

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String friends = "";
				for (int i = 0; i < listView.getChildCount(); i++) {
					View row = listView.getChildAt(i);
					if (((CheckBox) row.findViewById(R.id.ctvFriend)).isChecked())
						friends += (friends.equals("") ? "" : "^|")
								+ ((TextView) row.findViewById(R.id.tv_friendslist_email_phone)).getText();
				}
				if (friends.equals("")) {
					Toast.makeText(MyFriendsList.this, R.string.msgShoppingListHasNotBeenShareddWithOthers, Toast.LENGTH_SHORT).show();
				} else if (!Utils.isNetworkAvailable(MyFriendsList.this)) {
					Utils.showDialog(MyFriendsList.this, "", getString(R.string.msgConnectionError));
				} else {
					v.setEnabled(false);
					final String sharedWith = friends;
					new Thread(new Runnable() {
						public void run() {
							final boolean shared = share(sharedWith);
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), shared ? R.string.msgYourShoppingListHasBeenSharedSuccessfully
											: R.string.msgShoppingListHasNotBeenShareddWithOthers, Toast.LENGTH_SHORT).show();
									if (shared) {
										setResult(RESULT_OK);
										finish();
									}
									v.setEnabled(true);
								}
							});
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Sends the list as MyShoppingListItems23 does (its cloud id, 0 for a new one, its row, and each item field
	 * joined by "^|", "null" for an empty value) with the friends, and keeps the cloud id the service answers.
	 */
	private boolean share(String friends) {
		try {
			Cursor list = sldbhelper.getShoppingListDataById(shoppingListID);
			Cursor items = sldbhelper.getAllShoppingListItemData(shoppingListID);
			list.moveToFirst();
			// item, sid, sn, chk, ioid, ion, bid, so from the item columns 1, 5, 2, 4, 7, 8, 6, 3
			String[] keys = { "item", "sid", "sn", "chk", "ioid", "ion", "bid", "so" };
			int[] columns = { 1, 5, 2, 4, 7, 8, 6, 3 };
			String[] values = { "", "", "", "", "", "", "", "" };
			while (items.moveToNext())
				for (int i = 0; i < keys.length; i++)
					values[i] += (items.isFirst() ? "" : "^|") + items.getString(columns[i]);

			String params = "srv=syncShoppingList&id=" + list.getInt(6)
					+ "&name=" + URLEncoder.encode(list.getString(1).trim(), "UTF-8")
					+ "&ro=" + list.getInt(2)
					+ "&oid=" + list.getInt(3)
					+ "&on=" + URLEncoder.encode(String.valueOf(list.getString(4)), "UTF-8")
					+ "&shared=" + list.getInt(5);
			for (int i = 0; i < keys.length; i++)
				params += "&" + keys[i] + "=" + URLEncoder.encode(values[i], "UTF-8");
			params += "&slid=" + shoppingListID
					+ "&sb=" + URLEncoder.encode(PreferenceManager.getDefaultSharedPreferences(this).getString("username", "0"), "UTF-8")
					+ "&friends=" + URLEncoder.encode(friends, "UTF-8")
					+ "&registrationos=1";

			JSONObject result = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", params, this);
			int cloudId = result.getJSONArray("result").getJSONObject(0).getInt("ID");
			sldbhelper.updateShoppingListSharing(true, shoppingListID, cloudId);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
