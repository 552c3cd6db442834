/*
 * Keeps a local SQLite queue of pending commands. Each row holds an operation code (DELETE_ID,
 * INSERT_ID or UPDATE_ID), a type and a data string. open() must run before any insert, delete,
 * query or update, because it sets the static db they all use. Since that handle is static, it is
 * shared by every SyncDB instance and refers to whichever instance opened last.
 */
package com.galdalix.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SyncDB 
{
	public static final String KEY_COMMAND = "cmd";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DATA = "data";
	public static final String KEY_ROWID = "_id";
	
	public static final int DELETE_ID = 0;
	public static final int INSERT_ID = 1;
	public static final int UPDATE_ID = 2;
	
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "sync_db";
	private static final String DATABASE_TABLE = "commands";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Run by DatabaseHelper.onCreate when the database file is first created.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE +" (" +
		KEY_ROWID + " INTEGER \tPRIMARY KEY AUTOINCREMENT, " +
		KEY_COMMAND + " INTEGER \tNOT NULL, " +
		KEY_TYPE + " INTEGER \tNOT NULL, " +
		KEY_DATA + " STRING \tNOT NULL);";

	private final Context context;
	
	private DatabaseHelper DBHelper;
	private static SQLiteDatabase db;

	public SyncDB(Context ctx) 
	{
		this.context  = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only logs a warning; no SQL is executed here.
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will destroy all old data");
		}
	}

	public SyncDB open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		DBHelper.close();
	}

	public long insertCommand(int command, int type, String data) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COMMAND, command);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_DATA, data);
		
		// Returns the new row id, or -1 if SQLite rejected the insert.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteCommand(long rowId) 
	{
		// True only when a row with that id existed and was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID +
				"=" + rowId, null) > 0;
	}

	public Cursor getAllCommands() 
	{
		// No selection or ordering is given, so every queued row comes back in whatever order
		// SQLite returns.
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, 
				KEY_COMMAND,
				KEY_TYPE,
				KEY_DATA}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	public Cursor getCommand(long rowId) throws SQLException 
	{
		Cursor mCursor =
			db.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, 
					KEY_COMMAND,
					KEY_TYPE,
					KEY_DATA}, 
					KEY_ROWID + "=" + rowId, 
					null,
                    null, 
                    null, 
                    null, 
                    null);
		
		// Positions the cursor on the first row. When no row matches, the cursor is empty, so
		// check getCount before reading.
		if (mCursor != null) { mCursor.moveToFirst(); }
		
		return mCursor;
	}
	
	public boolean updateCommand(long rowID, int cmd, int type, String data) 
	{
		ContentValues args = new ContentValues();
        args.put(KEY_COMMAND, cmd);
        args.put(KEY_TYPE, type);
        args.put(KEY_DATA, data);
        
        // True when a row with rowID exists and was changed.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowID, null) > 0;
	}
}
