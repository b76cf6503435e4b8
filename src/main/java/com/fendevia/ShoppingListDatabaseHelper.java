/*
 * Stores shopping lists, their items and a list of friend contacts in a local SQLite database,
 * through a nested SQLiteOpenHelper that builds the three tables on first open and drops and
 * rebuilds them on a version change. The constructor opens one writable connection, and every
 * method below shares it. Inserts stamp a creation date and leave the modification date NULL,
 * while updates stamp the modification date. Item order within a list lives in a sort-order
 * column, which the two resort methods shift as items move or are removed. Read methods either
 * hand an open Cursor to the caller or read one value from the first row.
 */
package com.fendevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class ShoppingListDatabaseHelper {
	/**
	 * Owns schema creation and upgrade and hands out the connection stored in database.
	 */
	private DatabaseOpenHelper openHelper;
	/**
	 * Single writable connection, opened in the constructor and used by every query and write
	 * below.
	 */
	private SQLiteDatabase database;

	private static final String DATABASE_NAME = "bargainsdb";
	/**
	 * Raising this number makes onUpgrade drop all three tables and recreate them, so stored
	 * lists, items and friends are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String SHOPPING_LIST_TABLE_NAME = "shoppinglist";
	private static final String SHOPPING_LIST_TABLE_COLUMN_ID = "_id";
	private static final String SHOPPING_LIST_TABLE_COLUMN_NAME = "shoppinglist_name";
	private static final String SHOPPING_LIST_TABLE_COLUMN_READONLY = "shoppinglist_readonly";
	private static final String SHOPPING_LIST_TABLE_COLUMN_OWNERID = "shoppinglist_ownerid";
	private static final String SHOPPING_LIST_TABLE_COLUMN_OWNER = "shoppinglist_owner";
	private static final String SHOPPING_LIST_TABLE_COLUMN_SHARED = "shoppinglist_shared";
	private static final String SHOPPING_LIST_TABLE_COLUMN_CLOUDID = "shoppinglist_cloudid";
	private static final String SHOPPING_LIST_TABLE_COLUMN_CREATIONDATE = "shoppinglist_creationdate";
	private static final String SHOPPING_LIST_TABLE_COLUMN_LASTMODIFICATIONDATE = "shoppinglist_lastmodificationdate";

	private static final String SHOPPING_LIST_ITEM_TABLE_NAME = "shoppinglistitem";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_ID = "_id";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_ITEM = "shoppinglistitem_item";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_STORE = "shoppinglistitem_store";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_STOREID = "shoppinglistitem_storeid";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED = "shoppinglistitem_checked";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNERID = "shoppinglistitem_ownerid";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNER = "shoppinglistitem_owner";
	/**
	 * Links an item to the _id of its list; deleteShoppingList, the item count and the item
	 * queries all filter on it.
	 */
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID = "shoppinglistitem_shoppinglistid";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_BARGAINID = "shoppinglistitem_bargainid";
	/**
	 * Position of the item within its list; the resort methods shift it and
	 * getAllShoppingListItemData orders by it.
	 */
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER = "shoppinglistitem_sortorder";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_CREATIONDATE = "shoppinglistitem_creationdate";
	private static final String SHOPPING_LIST_ITEM_TABLE_COLUMN_LASTMODIFICATIONDATE = "shoppinglistitem_lastmodificationdate";

	private static final String FRIENDS_TABLE_NAME = "friend";
	private static final String FRIENDS_TABLE_COLUMN_ID = "_id";
	private static final String FRIENDS_TABLE_COLUMN_EMAIL_OR_PHONE = "friend_emailorphone";

	private static final String TAG = ShoppingListDatabaseHelper.class
			.getSimpleName();

	public ShoppingListDatabaseHelper(Context context) {

		openHelper = new DatabaseOpenHelper(context);
		// getWritableDatabase runs DatabaseOpenHelper.onCreate the first time the database file is
		// made, or onUpgrade when DATABASE_VERSION is higher than the stored one, before it
		// returns.
		database = openHelper.getWritableDatabase();
	}
	
	/**
	 * Adds a list row and returns its new row id from SQLiteDatabase.insert, which gives -1 on
	 * failure rather than throwing. Booleans are stored as 1 or 0 in INTEGER columns.
	 */
	public long insertShoppingList(String name, boolean readonly,
			int ownerid, String owner, boolean shared, int cloudId) {
		Calendar d = Calendar.getInstance();
		ContentValues newShoppingListValues = new ContentValues();
		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_NAME, name);
		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_READONLY, readonly);

		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_OWNERID, ownerid);
		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_OWNER, owner);
		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_SHARED, shared);
		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_CLOUDID, cloudId);
		// The creation stamp comes from Utils.formatDateAsLong of the current Calendar and is
		// stored in an INTEGER column.
		newShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_CREATIONDATE,
				Utils.formatDateAsLong(d));
		// An explicit NULL marks a list that has not been updated yet; the update methods fill it
		// in.
		newShoppingListValues.putNull(SHOPPING_LIST_TABLE_COLUMN_LASTMODIFICATIONDATE);

		long newShoppingListID = database.insert(SHOPPING_LIST_TABLE_NAME,
				null, newShoppingListValues);
		return newShoppingListID;
	}

	/**
	 * Rewrites the name, read-only flag and shared flag of the list with this _id, leaving owner,
	 * cloud id and creation date alone. An unknown id updates no rows and raises nothing.
	 */
	public void updateShoppingList(String name, boolean readonly, boolean shared, int id) {
		String where = SHOPPING_LIST_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		Calendar d = Calendar.getInstance();

		ContentValues updateShoppingListValues = new ContentValues();
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_NAME, name);
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_READONLY, readonly);
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_SHARED, shared);
		
		// Each update stamps this date, so a non-null value means the list changed after it was
		// created.
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_LASTMODIFICATIONDATE,
				Utils.formatDateAsLong(d));
		database.update(SHOPPING_LIST_TABLE_NAME, updateShoppingListValues, where, whereArgs);
	}

	/**
	 * Changes only the sharing state and cloud id; name and read-only flag keep their values.
	 */
	public void updateShoppingListSharing(boolean shared, int id, int cloudid) {
		String where = SHOPPING_LIST_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		Calendar d = Calendar.getInstance();

		ContentValues updateShoppingListValues = new ContentValues();
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_SHARED, shared);
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_CLOUDID, cloudid);
		updateShoppingListValues.put(SHOPPING_LIST_TABLE_COLUMN_LASTMODIFICATIONDATE,
				Utils.formatDateAsLong(d));
		database.update(SHOPPING_LIST_TABLE_NAME, updateShoppingListValues, where, whereArgs);
	}
	
	/**
	 * Returns every list, highest _id first. Cursor columns in order are _id, name, a COUNT
	 * subquery over the item table, owner and shared, so callers read them at indexes 0 to 4. The
	 * caller owns the returned cursor.
	 */
	public Cursor getAllShoppingListData() {
		String sql = "SELECT " + SHOPPING_LIST_TABLE_COLUMN_ID + ","
				+ SHOPPING_LIST_TABLE_COLUMN_NAME + "," + "(SELECT COUNT(*) FROM "
				+ SHOPPING_LIST_ITEM_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + " = "
				+ SHOPPING_LIST_TABLE_COLUMN_ID + "),"
				+ SHOPPING_LIST_TABLE_COLUMN_OWNER + ","
				+ SHOPPING_LIST_TABLE_COLUMN_SHARED + " FROM "
				+ SHOPPING_LIST_TABLE_NAME + " ORDER BY "
				+ SHOPPING_LIST_TABLE_COLUMN_ID + " DESC";

		Log.d(TAG, "getAllData SQL: " + sql);

		return database.rawQuery(sql, null);
	}
	
	/**
	 * The id must exist, because on an empty cursor moveToFirst returns false and getString then
	 * throws.
	 */
	public String getShoppingListName(int shoppinglistid) {
		String sql;
		String[] SelectionArgs = { String.valueOf(shoppinglistid) };
		sql = "SELECT " + SHOPPING_LIST_TABLE_COLUMN_NAME + " FROM "
				+ SHOPPING_LIST_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_TABLE_COLUMN_ID + "=?";
		Log.d(TAG, "getAData SQL: " + sql);

		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		return rows.getString(0);
	}


	/**
	 * Returns zero or one row, since _id is the primary key. Its columns are _id, name, readonly,
	 * ownerid, owner, shared and cloudid in that order, and the cursor starts before the first
	 * row.
	 */
	public Cursor getShoppingListDataById(int shoppinglistid) {
		String sql;
		String[] SelectionArgs = { String.valueOf(shoppinglistid) };
		sql = "SELECT " + SHOPPING_LIST_TABLE_COLUMN_ID + ","
				+ SHOPPING_LIST_TABLE_COLUMN_NAME + ","
				+ SHOPPING_LIST_TABLE_COLUMN_READONLY + ","
				+ SHOPPING_LIST_TABLE_COLUMN_OWNERID + ","
				+ SHOPPING_LIST_TABLE_COLUMN_OWNER + ","
				+ SHOPPING_LIST_TABLE_COLUMN_SHARED + ","
				+ SHOPPING_LIST_TABLE_COLUMN_CLOUDID
				+ " FROM " + SHOPPING_LIST_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_TABLE_COLUMN_ID + " =?";
		Log.d(TAG, "getAllData SQL: " + sql);

		return database.rawQuery(sql, SelectionArgs);
	}

	/**
	 * Maps a cloud id back to local list ids. The cursor holds only _id and may be empty, or hold
	 * several rows because cloudid has no unique constraint.
	 */
	public Cursor getShoppingListDataByCloudId(int cloudId) {
		String sql;
		String[] SelectionArgs = { String.valueOf(cloudId) };
		sql = "SELECT " + SHOPPING_LIST_TABLE_COLUMN_ID 
				+ " FROM " + SHOPPING_LIST_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_TABLE_COLUMN_CLOUDID + " =?";
		Log.d(TAG, "getAllData SQL: " + sql);

		return database.rawQuery(sql, SelectionArgs);
	}
	
	public int getShoppingListItemsCount(String shoppingListID) {
		String sql;
		String[] SelectionArgs = { shoppingListID };
		sql = "SELECT COUNT(*) FROM " + SHOPPING_LIST_ITEM_TABLE_NAME
				+ " WHERE " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID
				+ " =?";
		Log.d(TAG, "getAData SQL: " + sql);

		// COUNT(*) always yields exactly one row, so moveToFirst succeeds even for a list with no
		// items, which gives 0.
		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		return rows.getInt(0);
	}
	
	/**
	 * Unlike insertShoppingList, this uses insertOrThrow, so a failed insert raises SQLException
	 * instead of returning -1. The store id column is not set here and stays NULL.
	 */
	public long insertShoppingListItem(String item, String store, boolean checked,
			int ownerid, String owner, int shoppingListID, int bargainID, int sortOrder) {
		Calendar d = Calendar.getInstance();
		ContentValues newShoppingListItemValues = new ContentValues();
		newShoppingListItemValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_ITEM,
				item);
		// A null store is written as an explicit SQL NULL.
		if(store == null)
			newShoppingListItemValues.putNull(SHOPPING_LIST_ITEM_TABLE_COLUMN_STORE);
		else
			newShoppingListItemValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_STORE,
					store);
		newShoppingListItemValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED,
				checked);
		newShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNERID, ownerid);
		newShoppingListItemValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNER,
				owner);
		newShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID, shoppingListID);
		newShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_BARGAINID, bargainID);
		newShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER, sortOrder);
		// Same stamping rule as for lists: creation date now, modification date NULL until an
		// update.
		newShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_CREATIONDATE,
				Utils.formatDateAsLong(d));
		newShoppingListItemValues.putNull(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_LASTMODIFICATIONDATE);

		long newid = database.insertOrThrow(SHOPPING_LIST_ITEM_TABLE_NAME, null,
				newShoppingListItemValues);
		return newid;
	}

	/**
	 * Changes the text and checked flag only; store, sort order and list link stay as they are.
	 */
	public void updateShoppingListItem(String item, boolean checked, int id) {
		String where = SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		Calendar d = Calendar.getInstance();

		ContentValues updateShoppingListItemValues = new ContentValues();
		updateShoppingListItemValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_ITEM,
				item);
		updateShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED, checked);
		updateShoppingListItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_LASTMODIFICATIONDATE,
				Utils.formatDateAsLong(d));

		database.update(SHOPPING_LIST_ITEM_TABLE_NAME,
				updateShoppingListItemValues, where, whereArgs);
	}
	
	/**
	 * Reads the INTEGER checked column as a string, so a stored true comes back as "1" and false
	 * as "0". The item id must exist.
	 */
	public String getShoppingListCheckStatus(String shoppingListItemID) {
		String sql;
		String[] SelectionArgs = { shoppingListItemID };
		sql = "SELECT " + SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED + " FROM "
				+ SHOPPING_LIST_ITEM_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		Log.d(TAG, "getAData SQL: " + sql);

		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		return rows.getString(0);
	}
	
	/**
	 * The INTEGER bargain id comes back in text form, for example 42 as "42". The item id must
	 * exist.
	 */
	public String getShoppingListItemBargainID(String shoppingListItemID) {
		String sql;
		String[] SelectionArgs = { shoppingListItemID };
		sql = "SELECT " + SHOPPING_LIST_ITEM_TABLE_COLUMN_BARGAINID + " FROM "
				+ SHOPPING_LIST_ITEM_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		Log.d(TAG, "getAData SQL: " + sql);

		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		return rows.getString(0);
	}
	
	public String getShoppingListItemName(String shoppingListItemID) {
		String sql;
		String[] SelectionArgs = { shoppingListItemID };
		sql = "SELECT " + SHOPPING_LIST_ITEM_TABLE_COLUMN_ITEM + " FROM "
				+ SHOPPING_LIST_ITEM_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		Log.d(TAG, "getAData SQL: " + sql);

		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		return rows.getString(0);
	}
	
	/**
	 * Returns null for an item that was inserted with a null store.
	 */
	public String getShoppingListItemStoreName(String shoppingListItemID) {
		String sql;
		String[] SelectionArgs = { shoppingListItemID };
		sql = "SELECT " + SHOPPING_LIST_ITEM_TABLE_COLUMN_STORE + " FROM "
				+ SHOPPING_LIST_ITEM_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		Log.d(TAG, "getAData SQL: " + sql);

		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		return rows.getString(0);
	}
	
	/**
	 * Takes the item id as a string, like the other item lookups, and stamps the modification date
	 * along with the new flag.
	 */
	public void updateShoppingListItemCheckStatus(boolean checked, String id) {
		String where = SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { id };
		Calendar d = Calendar.getInstance();

		ContentValues updateShoppingItemValues = new ContentValues();
		updateShoppingItemValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED,
				checked);
		updateShoppingItemValues.put(
				SHOPPING_LIST_ITEM_TABLE_COLUMN_LASTMODIFICATIONDATE,
				Utils.formatDateAsLong(d));

		long rows = database.update(SHOPPING_LIST_ITEM_TABLE_NAME, updateShoppingItemValues,
				where, whereArgs);
	}
	
	/**
	 * Moves one item to toItemIndex and shifts the items between its old and new place. Moving
	 * from 5 to 2: the item gets 2, and the others at 2, 3 and 4 become 3, 4 and 5. Moving from 2
	 * to 5: the item gets 5, and the others at 3, 4 and 5 become 2, 3 and 4. Equal indexes take
	 * the else branch, which decrements any other item of the list holding that same order.
	 */
	public void resortShoppingListItem(Context context, int shoppinglistid, String item_id, int fromItemIndex, int toItemIndex){
		String where = SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { item_id };
		ContentValues updateValues = new ContentValues();
		// Written first, so the shift below can exclude this row by id and it keeps toItemIndex
		// instead of being shifted with the rest.
		updateValues.put(SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER, toItemIndex);
		database.update(SHOPPING_LIST_ITEM_TABLE_NAME, updateValues,
				where, whereArgs);
		// shift the items between the old and the new position, leaving the moved item alone
		String sql;
		if(fromItemIndex>toItemIndex){
			// The list id and both indexes are ints concatenated into the SQL; only the item id is
			// passed as a bound argument.
			sql = "UPDATE " + SHOPPING_LIST_ITEM_TABLE_NAME + " SET " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " = " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " + 1" 
					+ " WHERE " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + " = " + shoppinglistid 
					+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " <= " + fromItemIndex
					+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " >= " + toItemIndex
					+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + " != ?";
		}else{
			sql = "UPDATE " + SHOPPING_LIST_ITEM_TABLE_NAME + " SET " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " = " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " - 1" 
					+ " WHERE " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + " = " + shoppinglistid
					+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " >= " + fromItemIndex
					+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " <= " + toItemIndex
					+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + " != ?";
		}	
		database.execSQL(sql, new Object[] { item_id });
	}
	
	/**
	 * Every item of the list with a larger sort order moves down one. For example, once the item
	 * at position 1 is gone, orders 0, 2 and 3 become 0, 1 and 2.
	 */
	public void resortShoppingListItem(int shoppinglistid, int position){
		String sql = "UPDATE " + SHOPPING_LIST_ITEM_TABLE_NAME + " SET " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " = " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " - 1" 
				+ " WHERE " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + " = " + shoppinglistid 
				+ " AND " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " > " + position;
		database.execSQL(sql);
	}
	
	/**
	 * Removes the list row and then every item whose list id matches, so no items are left
	 * pointing at the deleted list.
	 */
	public void deleteShoppingList(int id) {
		String where = SHOPPING_LIST_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		database.delete(SHOPPING_LIST_TABLE_NAME, where, whereArgs);

		where = SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + "=?";
		String[] whereArgs1 = new String[] { String.valueOf(id) };
		database.delete(SHOPPING_LIST_ITEM_TABLE_NAME, where, whereArgs1);
	}

	public void deleteShoppingListItem(String id) {
		String where = SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + "=?";
		String[] whereArgs = new String[] { id };

		database.delete(SHOPPING_LIST_ITEM_TABLE_NAME, where, whereArgs);
	}

	/**
	 * Empties a list but keeps the list row itself.
	 */
	public void deleteAllShoppingListItems(String shoppinglistid) {
		String where = SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + "=?";
		String[] whereArgs = new String[] { shoppinglistid };

		database.delete(SHOPPING_LIST_ITEM_TABLE_NAME, where, whereArgs);
	}
	
	/**
	 * Returns the items of one list in ascending sort order. Cursor columns are _id, item, store,
	 * sortorder, checked, storeid, bargainid, ownerid and owner, at indexes 0 to 8.
	 */
	public Cursor getAllShoppingListItemData(int shoppingListID) {
		String sql;
		String[] SelectionArgs = { String.valueOf(shoppingListID) };
		sql = "SELECT "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ID
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ITEM
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_STORE
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_STOREID
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_BARGAINID
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNERID
				+ ","
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNER
				+ " FROM " + SHOPPING_LIST_ITEM_TABLE_NAME + " WHERE "
				+ SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + "=? "
				+ " ORDER BY " + SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER;
		Log.d(TAG, "getAllData SQL: " + sql);

		return database.rawQuery(sql, SelectionArgs);
	}
	
	/**
	 * Adds the contact only when isFriendExists finds no row with the exact same text, so repeated
	 * calls keep a single entry per value.
	 */
	public void insertFriendInfo(String friendEmailOrPhone) {
		if(!isFriendExists(friendEmailOrPhone)){
			Calendar d = Calendar.getInstance();
			ContentValues newFriendValues = new ContentValues();
			newFriendValues.put(FRIENDS_TABLE_COLUMN_EMAIL_OR_PHONE, friendEmailOrPhone);
			database.insert(FRIENDS_TABLE_NAME,
					null, newFriendValues);
		}
	}
	
	public boolean isFriendExists(String emailOrPhoneNumber){
		String sql;
		String[] SelectionArgs = { emailOrPhoneNumber };
		sql = "SELECT COUNT(*) FROM " + FRIENDS_TABLE_NAME
				+ " WHERE " + FRIENDS_TABLE_COLUMN_EMAIL_OR_PHONE
				+ " =?";
		Log.d(TAG, "getAData SQL: " + sql);

		Cursor rows = database.rawQuery(sql, SelectionArgs);
		rows.moveToFirst();
		// The COUNT row always exists; any count above zero means the value is already stored.
		return rows.getInt(0) > 0;
	}
	
	/**
	 * Returns every stored contact as _id and value, with no ORDER BY, so the order is
	 * unspecified.
	 */
	public Cursor getAllFriendsData() {
		String sql = "SELECT " + FRIENDS_TABLE_COLUMN_ID
				+ "," + FRIENDS_TABLE_COLUMN_EMAIL_OR_PHONE 
				+ " FROM " + FRIENDS_TABLE_NAME;
				
		Log.d(TAG, "getAllData SQL: " + sql);

		return database.rawQuery(sql, null);
	}

	/**
	 * Defines the schema. SQLiteOpenHelper calls onCreate once for a new database file and
	 * onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	private class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// INTEGER PRIMARY KEY makes _id the SQLite row id, so an insert that omits it gets an
			// id assigned automatically.
			String sql = "CREATE TABLE " + SHOPPING_LIST_TABLE_NAME + "( "
					+ SHOPPING_LIST_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY, "
					+ SHOPPING_LIST_TABLE_COLUMN_NAME + " TEXT,"
					+ SHOPPING_LIST_TABLE_COLUMN_READONLY + " INTEGER,"
					+ SHOPPING_LIST_TABLE_COLUMN_OWNERID + " INTEGER,"
					+ SHOPPING_LIST_TABLE_COLUMN_OWNER + " TEXT,"
					+ SHOPPING_LIST_TABLE_COLUMN_SHARED + " INTEGER,"
					+ SHOPPING_LIST_TABLE_COLUMN_CLOUDID + " INTEGER,"
					+ SHOPPING_LIST_TABLE_COLUMN_CREATIONDATE + " INTEGER,"
					+ SHOPPING_LIST_TABLE_COLUMN_LASTMODIFICATIONDATE
					+ " INTEGER" + " );";
			Log.d(TAG, "onCreate SQL: " + sql);
			db.execSQL(sql);
			
			// Items refer to a list only through the shoppinglistid column, with no foreign key,
			// so deleteShoppingList removes the items itself.
			sql = "CREATE TABLE " + SHOPPING_LIST_ITEM_TABLE_NAME + "( "
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY, "
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_ITEM + " TEXT,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_STOREID + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_STORE + " TEXT,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_CHECKED + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNERID + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_OWNER + " TEXT,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_SHOPPINGLISTID + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_BARGAINID + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_SORTORDER + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_CREATIONDATE + " INTEGER,"
					+ SHOPPING_LIST_ITEM_TABLE_COLUMN_LASTMODIFICATIONDATE + " INTEGER" + ");";
			Log.d(TAG, "onCreate SQL: " + sql);
			db.execSQL(sql);
			
			sql = "CREATE TABLE " + FRIENDS_TABLE_NAME + "( "
					+ FRIENDS_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY, "
					+ FRIENDS_TABLE_COLUMN_EMAIL_OR_PHONE + " TEXT" + ");";
			Log.d(TAG, "onCreate SQL: " + sql);
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int old, int newV) {
			String sql = "DROP TABLE IF EXISTS " + SHOPPING_LIST_TABLE_NAME;
			db.execSQL(sql);
			sql = "DROP TABLE IF EXISTS " + SHOPPING_LIST_ITEM_TABLE_NAME;
			Log.d(TAG, "onUpgrade SQL: " + sql);
			db.execSQL(sql);
			db.execSQL("DROP TABLE IF EXISTS " + FRIENDS_TABLE_NAME);

			onCreate(db);
		}

	}

}
