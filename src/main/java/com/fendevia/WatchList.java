/*
 * Shows the signed-in user's watched products as a list and lets a long press remove one. onCreate
 * reads the stored user id and language, then RefreshList checks the network, shows a blocking
 * progress dialog and starts run on a worker thread. run fetches the watchList service, fills
 * productids and four display lists row by row, and installs a new LazyAdapter on the UI thread.
 * The context menu's remove item calls RemoveFromWishList, which sends that row's product id and,
 * once the service answers, reloads the whole list through RefreshList.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchList extends com.fendevia.BaseListClass implements Runnable {
	ListView list;
    LazyAdapter adapter;

	String userid = "";
	/**
	 * Product ids in the order of the list rows; run replaces the array on each load, and
	 * RemoveFromWishList looks up a row's id here.
	 */
	String[] productids;
	int languageid = 1;
	ProgressDialog pd;
	String message = "";
	static final int ADD = 1;
	static final int REMOVE_FROM_MY_WISH_LIST = 2;
	static final int CANCEL = 3;
	static final int REFRESH = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		languageid = Utils.CurrentLanguageCode(this);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored id, the string "-1" is sent to the service as the user.
		userid = pref.getString("userid", "-1");
		setContentView(R.layout.wishlist);
		setTitle(getString(R.string.btnMyWatchList));

		registerForContextMenu(getListView());

		try {
			RefreshList(userid, languageid);
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data ");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.mnuActions));
		menu.add(0, REMOVE_FROM_MY_WISH_LIST, 0,
				getString(R.string.mnuRemoveFromWatchList));
		menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean b = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case REMOVE_FROM_MY_WISH_LIST:
			// The menu info's id is used as an index into productids, so it must equal the row
			// position that run gave the product.
			RemoveFromWishList((int) info.id);
			break;
		case CANCEL:
			break;
		default:
			b = super.onContextItemSelected(item);
		}
		return b;
	}

	private void RemoveFromWishList(int id) {
		final String url = Utils.SERVICE_URL + "Handler.ashx?srv=" + "removeWatchList"
				+ "&userid=" + userid + "&productid=" + productids[id];
		// The request runs on a worker thread, as the platform allows no network on the UI thread; the
		// refresh and the toast follow on the UI thread.
		new Thread() {
			public void run() {
				final JSONObject json = JSONfunctions.getJSONfromURL(url);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (json == null) // no answer: nothing was removed
								throw new Exception("no answer");
							// RefreshList starts a new load on another thread, so
							// notifyDataSetChanged still acts on the current adapter, which run
							// later replaces.
							RefreshList(userid, languageid);
							adapter.notifyDataSetChanged();
							// The toast only means the service answered. The response body is never examined.
							Toast.makeText(
									getBaseContext(),
									getString(R.string.msgProductHasBeenRemovedSuccessfullyFromYourWishList),
									Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
							Toast.makeText(getBaseContext(), getString(R.string.msgError),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The arguments are not handed to the worker: run reads the userid and languageid fields,
	 * which both calls here pass in.
	 */
	private void RefreshList(String userid, int languageid) {
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showDialog(this, "", getString(R.string.msgConnectionError));
		} else {
			// Indeterminate and not cancelable, so the screen stays blocked until run dismisses
			// it.
			pd = ProgressDialog.show(this, getString(R.string.msgLoading),
					getString(R.string.msgLoadingPleaseWait), true, false);
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void run() {
		String url = Utils.SERVICE_URL + "Handler.ashx?" + "srv=" + "watchList"
				+ "&lang=" + languageid + "&sk=" + "" + "&so=" + "5"
				+ "&productCategory=" + "" + "&store=" + "" + "&orderby="
				+ "" + "&os=" + "1" + "&page=" + "1" + "&userid=" + userid;
		final JSONObject json = JSONfunctions.getJSONfromURL(url);

		try {
			JSONArray jarray = json.getJSONArray("product");
			Integer length = jarray.length();
			// Sized from the answer, so an empty product array gives an empty list with no row to
			// remove.
			productids = new String[length];

			final ArrayList<String> names = new ArrayList<String>();
			final ArrayList<String> urls = new ArrayList<String>();
			final ArrayList<String> prices = new ArrayList<String>();
			final ArrayList<String> oldPrices = new ArrayList<String>();

			for (int i = 0; i < jarray.length(); i++) {
				JSONObject product = jarray.getJSONObject(i);
				productids[i] = product.getString("ProductID");
				names.add(product.getString("Product"));
				urls.add(product.getString("Image"));
				// prices and oldPrices use the same Price and Currency; for Price 10 and Currency
				// EUR the rows read "10 EUR" and the last-price label followed by ": 10 EUR".
				prices.add(product.getString("Price") + " "
						+ product.getString("Currency"));
				oldPrices.add(getString(R.string.tvLastPrice) + ": "
						+ product.getString("Price") + " "
						+ product.getString("Currency"));
			}

			// The adapter is built and set on the UI thread because views may not be changed from
			// this worker; the lists are final so the inner Runnable can read them.
			runOnUiThread(new Runnable() {
				public void run() {
					adapter = new LazyAdapter(WatchList.this, urls, names,
							prices, oldPrices, null);
					setListAdapter(adapter);
				}
			});
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data ");
			// no answer (null) or a bad one: say so, as RefreshList does offline
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.showDialog(WatchList.this, "", getString(R.string.msgConnectionError));
				}
			});
		}
		// Reached after both the success path and the error path, so the dialog from RefreshList
		// is closed either way.
		pd.dismiss();
	}

}
