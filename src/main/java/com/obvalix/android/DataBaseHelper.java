/*
 * Opens a local SQLite database holding one table of favorite items through one shared
 * SQLiteOpenHelper instance that getObject returns. The table is created on first open by
 * onCreate. query, insert, update and delete each get the writable database and pass their
 * arguments unchanged to SQLiteDatabase, so callers supply table names, columns, where clauses and
 * arguments. The schema version is 1 and onUpgrade does nothing.
 */
package com.obvalix.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static DataBaseHelper myDbHelper;
	private static String TAG = "DataBaseHelper";
	/**
	 * Android calls onUpgrade only when this number is above the version stored in the database
	 * file.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "MPCE.db";

	// Table of favorite items
	public static final String TABLE_FAVOURITE = "Favorite";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_FILE1 = "file1";
	public static final String COLUMN_FILE2 = "file2";
	public static final String COLUMN_IMAGE1 = "image1";
	public static final String COLUMN_IMAGE2 = "image2";
	public static final String COLUMN_TYPE_ID = "type_id";
	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_LIKES = "likes";

	/**
	 * IF NOT EXISTS makes the statement a no-op when the table already exists; text columns
	 * default to '', so an insert that leaves one out stores an empty string instead of null.
	 */
	private final String CREATE_TABLE_FAVORITE = "CREATE TABLE IF NOT EXISTS " +
			TABLE_FAVOURITE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ITEM_ID + " INTEGER, " +
			COLUMN_NAME + " TEXT DEFAULT '', " +
			COLUMN_DESCRIPTION + " TEXT DEFAULT '', " +
			COLUMN_FILE1 + " TEXT DEFAULT '', " +
			COLUMN_FILE2 + " TEXT DEFAULT '', " +
			COLUMN_IMAGE1 + " TEXT DEFAULT '', " +
			COLUMN_IMAGE2 + " TEXT DEFAULT '', " +
			COLUMN_TYPE_ID + " TEXT DEFAULT '', " +
			COLUMN_CATEGORY_ID + " TEXT DEFAULT '', " +
			COLUMN_TAG + " TEXT DEFAULT '', " +
			COLUMN_LIKES + " TEXT DEFAULT '' " +
			")";

	public DataBaseHelper() {
		// Uses the application context, so MyApplication must have its context ready before the
		// first getObject call.
		super(MyApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Lazily creates the single instance. It is synchronized, so loads started together on
	 * several threads share that one instance.
	 */
	public static synchronized DataBaseHelper getObject() {
		if (myDbHelper == null) {
			myDbHelper = new DataBaseHelper();
		}
		return myDbHelper;
	}


	public SQLiteDatabase getDB() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_FAVORITE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns a Cursor that the caller must close; the database is opened writable even for reads.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		SQLiteDatabase db = getWritableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	/**
	 * Inserts a row into the given table.
	 * 
	 * @return Id of inserted item
	 * 
	 */
	public long insert(String table, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on error instead of throwing.
		return getWritableDatabase().insert(table, null, values);
	}
	
	/**
	 * This method will be called to update item in database.
	 * 
	 * @return Number of records updated.
	 * 
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// A null whereClause updates every row of the table.
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Deletes rows from the given table.
	 * 
	 * @return Number of records deleted.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// A null whereClause deletes every row and returns how many were removed.
		return db.delete(table, whereClause, whereArgs);
	}


}
