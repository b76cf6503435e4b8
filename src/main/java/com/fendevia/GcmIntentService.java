package com.fendevia;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.fendevia.GingerBread.Items23;
import com.fendevia.GingerBread.MainActivity23;
import com.fendevia.GingerBread.MyShoppingListItems23;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Only the send-error and deleted-messages notices use this id. Message notifications post
	 * with id 0, so they do not replace these.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final String TAG = "GCM Demo";

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// With empty extras, all handling is skipped, but the wake lock is still released below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				String _message = extras.getString("message");
				String _tickerText = extras.getString("tickerText");
				//check for the message type
				//old messages just contain the shopping list id for the shared shopping list
				//new messages contain a JSON object with shopping list id and email address of the sharing persion
				if (_tickerText == null) {
					try {
						JSONObject jsonParams = new JSONObject(extras.getString("data"));
						_message = jsonParams.getString("message");
						_tickerText = jsonParams.getString("shoppinglistid");
						String senderEmail = jsonParams.getString("sharedby");
						long id = ImportShoppingList(_tickerText,senderEmail);
						if(id>0){
							generateNotification(this, _message, id);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					//clearence message.
					//the tickertext starts with cl which is the delimiter "cl;storeId;storeName"
					if (_tickerText.startsWith("cl;")) {

						// For example, "cl;12;Corner" gives storeid 12 and storename "Corner". The
						// text needs at least three fields, and the second must be an int.
						String[] tickertextelements = _tickerText.split(";");
						int storeid = Integer.parseInt(tickertextelements[1]);
						String storename = tickertextelements[2];
						generateNotification(this, _message, storeid, storename);

					} else {
						long id = 0;
						// New shared shopping List
						//the tickertext starts with n which is the delimiter "n;sharedby;shoppinglistid"
						if (_tickerText.startsWith("n;")) {
							// For example, "n;sharer;45" gives sharedby "sharer" and list id "45".
							// The id must later parse as an int in ImportShoppingList.
							String[] tickertextelements = _tickerText.split(";");
							String sharedby = tickertextelements[1];
							_tickerText = tickertextelements[2];
							id = ImportShoppingList(_tickerText, sharedby);
						} else {
							// The ticker text is just the shopping list id
							id = ImportShoppingList(_tickerText, "");
						}

						// The message is displayed for both the "n;" form and the plain-id form,
						// whatever the import returned. Only the notification depends on a
						// positive id.
						Utils.displayMessage(this, _message);
						if (id > 0) {
							generateNotification(this, _message, id);
						}
					}
				}

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	// This is just one simple example of what you might choose to do with
	// a GCM message.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private static void generateNotification(Context context, String message,
			long storeID, String storeName) {
		int icon = R.drawable.notification;
		long when = System.currentTimeMillis();
		Intent notificationIntent;
		if (!Utils.IsGingerBreadOrOlder()) {
			notificationIntent = new Intent(context, Items.class);

		} else {
			notificationIntent = new Intent(context, Items23.class);

		}
		// The store id goes out as a String extra, while the shopping list id below goes out as a
		// long. The receiving activities must read the matching types.
		notificationIntent.putExtra("storeid", String.valueOf(storeID));
		notificationIntent.putExtra("storename", storeName);
		notificationIntent.putExtra("notification", "y");

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// This check must pick the same branch as the one choosing the target activity, so Back
		// from a *23 screen leads to the *23 main activity.
		if (!Utils.IsGingerBreadOrOlder()) {
			stackBuilder.addParentStack(MainActivity.class);
		} else {
			stackBuilder.addParentStack(MainActivity23.class);
		}
		stackBuilder.addNextIntent(notificationIntent);

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), icon);

		String title = storeName;
		String text = message;

		// These flags must be set before getPendingIntent, which is when the stack is turned into
		// the PendingIntent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Both notification builders use request code 0 with FLAG_UPDATE_CURRENT, so a newer
		// notification overwrites the extras of an older pending intent still showing.
		PendingIntent intent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setLargeIcon(bm).setContentTitle(title)// Dynamic store
																// name comes
																// here
				.setContentText(text); // Here will come the actual message of
										// notification

		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS);
		mBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
		mBuilder.setContentIntent(intent);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(title);
		inboxStyle.addLine(text);
		mBuilder.setStyle(inboxStyle);
		mBuilder.setAutoCancel(true);
		mBuilder.setSubText(""); // Line below the text.
		mBuilder.setSmallIcon(icon);

		// Store and shopping list notifications share id 0, so each one replaces the one before
		// it. Error notices use NOTIFICATION_ID instead.
		notificationManager.notify(0, mBuilder.build());
	}

	private static void generateNotification(Context context, String message,
			long shoppingListID) {
		int icon = R.drawable.notification;

		long when = System.currentTimeMillis();
		Intent notificationIntent;

		if (!Utils.IsGingerBreadOrOlder()) {
			notificationIntent = new Intent(context, MyShoppingListItems.class);
		} else {
			notificationIntent = new Intent(context,
					MyShoppingListItems23.class);
		}
		notificationIntent.putExtra("shoppinglistid",
				shoppingListID);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		if (!Utils.IsGingerBreadOrOlder()) {
			stackBuilder.addParentStack(MainActivity.class);
		} else {
			stackBuilder.addParentStack(MainActivity23.class);
		}
		stackBuilder.addNextIntent(notificationIntent);

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), icon);

		String title = "Shopping list";
		String text = message;

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setLargeIcon(bm).setContentTitle(title)
				.setContentText(text); // Here will come the actual message of
										// notification

		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS);
		mBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
		mBuilder.setContentIntent(intent);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(title);
		inboxStyle.addLine(text);
		mBuilder.setStyle(inboxStyle);
		mBuilder.setAutoCancel(true);
		mBuilder.setSubText("Shared shopping list"); // Line below the text.
		mBuilder.setSmallIcon(icon);

		notificationManager.notify(0, mBuilder.build());
	}

	public long ImportShoppingList(String shoppingListId, String sharedby) {

		Log.e("log_tag", "Dealtic -> Import Shopping List");

		// The id stays -1 when the network is unavailable or the list JSON cannot be read. A
		// positive id comes only from the insert or from the existing local row.
		long id = -1;
		String queryurl;

		if (Utils.isNetworkAvailable(this)) {

			JSONArray shoppingListItemArray;
			boolean isShoppingListExists = false;
			JSONObject json;

			ShoppingListDatabaseHelper sldbhelper = new ShoppingListDatabaseHelper(
					this);

			// The cloud id must be numeric, because parseInt throws NumberFormatException here,
			// and that is not a JSONException.
			Cursor shoppinglistinfo = sldbhelper
					.getShoppingListDataByCloudId(Integer
							.parseInt(shoppingListId));

			// Whether a local row with this cloud id exists decides between insert and update, and
			// whether old items get deleted.
			if (shoppinglistinfo.getCount() == 0) {
				isShoppingListExists = false;
			} else {
				isShoppingListExists = true;
			}

			// Get Shopping List. This service will return the shopping list
			// name and the readonly and ownership info.
			queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=gssl" + "&lang="
					+ "1" + "&sharedShoppingListId="
					+ shoppingListId + "&os=1";

			// Fetch the JSON object
			json = JSONfunctions.getJSONfromURL(queryurl);

			// If the dealtic call fails -100 will be returned.
			if (json != null) {
				try {

					// Json has only one shopping list, just read the index
					// zero.
					JSONArray shoppingListArray = json
							.getJSONArray("shoppinglist");
					JSONObject shoppingListObject = shoppingListArray
							.getJSONObject(0);

					String name = shoppingListObject.getString("Name");
					String readonly = shoppingListObject.getString("ReadOnly");

					// A list without an owner id gets -1, as the other ids of this import do.
					int ownerID = !shoppingListObject.isNull("OwnerID") ? shoppingListObject
							.getInt("OwnerID") : -1;
					String ownerName = !shoppingListObject.isNull("OwnerName") ? shoppingListObject
							.getString("OwnerName") : null;

					// On insert, any ReadOnly value other than exactly "false" marks the list
					// read-only. On update below, only exactly "true" does, so values such as
					// "False" are read differently in the two branches.
					if (!isShoppingListExists) {
						// New Shopping List in the local database. Dealtic
						// user doesn't have this shopping list in local DB.
						// Insert the information in local DB from
						// dealtic.
						id = sldbhelper.insertShoppingList(name,
								"false".equals(readonly) ? false : true, ownerID,
								ownerName, true, Integer
										.parseInt(shoppingListId));

						// Insert Friend name into the local database
						sldbhelper.insertFriendInfo(sharedby);

					} else {

						// Existing Shopping List but updated. Dealtic user
						// already has this shopping list in local database.
						// Just update the shopping list information.

						// Read the shopping list id in the local DB From the
						// shopping list info
						shoppinglistinfo.moveToNext();
						// moveToNext steps from before-first to the first row. Column 0 of that
						// row is read as the local shopping list id, which then keys the update
						// and the item inserts.
						id = shoppinglistinfo.getLong(0);

						// update the information in local database
						sldbhelper.updateShoppingList(name,
								"true".equals(readonly) ? true : false, true,
								(int) id);
					}

				} catch (JSONException e) {
					Log.e("log_tag",
							"Dealtic -> Somthing went wrong while importing the shared shopping list");
				}

				// Get the shopping list items from dealtic database.
				if (id > 0) {

					queryurl = Utils.SERVICE_URL
							+ "Handler.ashx?srv=gssli"
							+ "&lang="
							+ "1"
							+ "&sharedShoppingListId="
							+ shoppingListId
							+ "&os="
							+ "1";

					// Fetch the JSON object
					json = JSONfunctions.getJSONfromURL(queryurl);

					try {
						shoppingListItemArray = json
								.getJSONArray("shoppinglistitems");

						// 1st delete all the shopping list items from local
						// DB.
						if (isShoppingListExists) {
							// Items are replaced, not merged. An existing list loses all its local
							// items before the server's items are inserted. A new list has nothing
							// to delete.
							sldbhelper.deleteAllShoppingListItems(String
									.valueOf(id));
						}

						for (int i = 0; i < shoppingListItemArray.length(); i++) {
							JSONObject shoppingListItemObject = shoppingListItemArray
									.getJSONObject(i);

							String item = shoppingListItemObject
									.getString("Item");

							// The store id is only parsed, it is not stored
							if (!shoppingListItemObject.getString("StoreID")
									.equalsIgnoreCase("-1")) {
								Integer.parseInt(shoppingListItemObject
										.getString("StoreID"));
							}

							String storename = !shoppingListItemObject
									.isNull("StoreName") ? shoppingListItemObject
									.getString("StoreName") : null;

							String strchecked = shoppingListItemObject
									.getString("Checked");

							int shoppingListOwnerId = !shoppingListItemObject
									.isNull("OwnerID") ? shoppingListItemObject
									.getInt("OwnerID") : -1;
							String ownername = !shoppingListItemObject
									.isNull("OwnerName") ? shoppingListItemObject
									.getString("OwnerName") : null;

							// The text "-1" is kept as -1 without parsing. Any other BargainID,
							// and likewise SortOrder below, must parse as an int.
							int bid = shoppingListItemObject
									.getString("BargainID").equalsIgnoreCase(
											"-1") ? -1
									: Integer.parseInt(shoppingListItemObject
											.getString("BargainID"));

							int sortOrder = shoppingListItemObject.getString(
									"SortOrder").equalsIgnoreCase("-1") ? -1
									: Integer.parseInt(shoppingListItemObject
											.getString("SortOrder"));

							// Any Checked value other than exactly "false" is stored as checked.
							sldbhelper
									.insertShoppingListItem(item, storename,
											"false".equals(strchecked) ? false
													: true, shoppingListOwnerId,
											ownername, (int) id, bid, sortOrder);
						}

					} catch (Exception e) { // a bad answer, or none (null) when the items request failed
						Log.e("log_tag",
								"Dealtic -> Somthing went wrong while importing the shared shopping list items");
					}
				}
			} else {
				// A null response from the list service is reported as -100, set apart from the -1
				// left when there is no network or the list JSON fails to parse. Callers post a
				// notification only for an id above zero, so both cases stay silent.
				id = -100;
			}
		}
		return id;
	}
}
