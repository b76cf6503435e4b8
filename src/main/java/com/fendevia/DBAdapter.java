package com.fendevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Wraps the shoppingitems table. open() must be called before any other method, because db is only
 * set there. db is static and shared by every instance.
 */
public class DBAdapter 
{
	//for database opearation
	private DatabaseHelper DBHelper;
	private static SQLiteDatabase db;

	private static final String DATABASE_NAME = "bargainsdb";
	private static final String DATABASE_TABLE = "shoppingitems";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE_SHOPPING_LIST_ITEMS = "create table if not exists shoppingitems (id integer, item text, category text, storename text, checked boolean, ownerid integer, owner text, shoppinglistid integer, bargainid integer, creationdate datetime, lastmodificationdate datetime); ";
	private static final String DATABASE_CREATE_SHOPPING_LIST = "create table if not exists shoppinglist (id integer, name text, readonly boolean, ownerid integer, owner text, shared boolean, cloudid integer, creationdate datetime, lastmodificationdate datetime); ";
	
	public static final String KEY_ROWID = "id";
	public static final String KEY_SHOPPINGITEM = "item";
	public static final String KEY_CHECKED = "checked";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_STORENAME = "storename";
	
	private final Context context; 
	boolean checked = false;
	String sort = "";  
	
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * onCreate and onUpgrade do nothing, so tables exist only after createShoppingListDBTables
	 * runs.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db)
		{

		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) 
		{

		}
	}

	public DBAdapter open() throws SQLException 
	{
		new ShoppingListDatabaseHelper(context); // it creates the shared file's tables before this empty onCreate sets its version
		db = DBHelper.getWritableDatabase();
		return this;
	}  
	//close the database connection  
	public void close() 
	{
		DBHelper.close();
	}
	
	//insert function
	public long insertTitle(int ID, String ITEM, String CATEGORY,String STORENAME, boolean CHECKED) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, ID);
		initialValues.put(KEY_SHOPPINGITEM, ITEM);
		initialValues.put(KEY_CHECKED, CHECKED);
		initialValues.put(KEY_CATEGORY, CATEGORY);
		initialValues.put(KEY_STORENAME, STORENAME);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Renumbers ids to 1..n in the last sort order used. It reads every row, drops and recreates
	 * the items table, then reinserts each row with id = cursor position + 1. For example, after id 2
	 * is deleted from ids 1, 2, 3, the two rows left get ids 1 and 2. It closes db at the end, so
	 * open() is needed again afterwards.
	 */
	public void reorderdb() {
		
		ArrayList<String> item = new ArrayList<String>();
		ArrayList<Boolean> checked = new ArrayList<Boolean>(); 
		ArrayList<String> category = new ArrayList<String>();
		ArrayList<String> storename = new ArrayList<String>();
		ArrayList<Integer> ids = new ArrayList<Integer>(); 

		Cursor d = getTitle(sort);
		String ITEM;
		String STORENAME;
		String CATEGORY;
		int ID;
		boolean CHECKED;
		// With an empty table, nothing is dropped or rebuilt.
		if (d.moveToFirst())
		{
			do
			{
				ID = d.getPosition() + 1;
				ITEM = d.getString(1);
				CATEGORY = d.getString(2);
				STORENAME = d.getString(3);

				// Any positive stored value counts as checked.
				if (d.getInt(4) > 0)
				{
					CHECKED = true;
				}
				else
				{
					CHECKED = false; 
				}
				
				// Collect the rows with consecutive ids
				ids.add(ID);
				item.add(ITEM);
				checked.add(CHECKED);
				category.add(CATEGORY);
				storename.add(STORENAME);
			}while (d.moveToNext());

			// Delete my shopping items table
			deleteShoppingListDBTables();
			
			// Recreate my shopping items and Shopping list tables
			createShoppingListDBTables();
			
			// Add items back to the shopping items table
			for (int i = 0; i < ids.size(); i++) {
				insertTitle(ids.get(i), item.get(i), category.get(i), storename.get(i), checked.get(i));
			}
		}

		db.close();


	}
	
	public long strikeitem(int ID,Boolean CHECKED) 
	{
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_CHECKED, CHECKED);
		// ID is an int, so the concatenated where clause can only hold a number.
		return db.update(DATABASE_TABLE, newValues, KEY_ROWID + "=" + ID, null); 
	}
	
	/**
	 * Always returns null. Callers recreate the tables with createShoppingListDBTables.
	 */
	public Cursor deleteShoppingListDBTables() {
		db.execSQL("DROP TABLE IF EXISTS shoppingitems;");
		return null;
	}

	public Cursor createShoppingListDBTables() {
		db.execSQL(DATABASE_CREATE_SHOPPING_LIST);
		db.execSQL(DATABASE_CREATE_SHOPPING_LIST_ITEMS);
		return null;
	}

	//delete a particular record  
	public void DeleteRow(int position)  
	{  
		// Positions are zero-based while ids start at 1, so position 0 removes id 1.
		position = position+1;
		db.delete(DATABASE_TABLE, KEY_ROWID+"="+position ,null); 
		// Reorder Database
		reorderdb();
	}   
	public Cursor getTitle(String order) throws SQLException 
	{
		// Stores the order so that reorderdb renumbers rows in the order last shown.
		sort=order;
		Cursor mCursor =db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_SHOPPINGITEM,KEY_CATEGORY,KEY_STORENAME,KEY_CHECKED}, null,null,null,null,sort, null);
		if (mCursor != null) 
		{  
			mCursor.moveToFirst();  
		}  

		return mCursor;
	}
	
	public Cursor getcheckedstate(int id) throws SQLException 
	{
		Cursor mCursor =db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_SHOPPINGITEM,KEY_CATEGORY,KEY_STORENAME,KEY_CHECKED}, KEY_ROWID +" = " +id,null,null,null,null, null);
		if (mCursor != null) 
		{  
			mCursor.moveToFirst();  
		}  
		return mCursor;
	}
	
}
