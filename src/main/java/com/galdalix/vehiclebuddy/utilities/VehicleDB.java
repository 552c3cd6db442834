/*
 * Stores vehicles, their maintenance entries and their alerts in a local SQLite database managed
 * through Android's SQLiteOpenHelper. A caller constructs VehicleDB with a Context, calls open()
 * to get a writable connection, uses the insert, get, update and delete methods, then calls
 * close(). The nested helper creates all three tables on a fresh install and migrates databases
 * stored at version 1 or 2 by copying rows out to a temporary table, rebuilding the table, and
 * copying them back. Maintenance and alert rows point at a vehicle through the vehicle's _id
 * stored in their vehicleid column. Every row also carries a cloud_id, which the ByCloudID lookups
 * match on.
 */
package com.galdalix.vehiclebuddy.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Every data method runs on the db field, so open() has to succeed before any of them is called.
 */
public class VehicleDB 
{
	/**
	 * Log tag for the messages the helper writes while upgrading.
	 */
	private static final String TAG = "VehicleDB";
	/**
	 * Maintenance and alert rows refer into this table by storing a vehicle's _id in their
	 * vehicleid column.
	 */
	private static final String TABLE_VEHICLES = "vehicles";
	/**
	 * All three tables use _id as the autoincrement primary key, and every update, delete and
	 * single-row get method matches on it.
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * All three tables have cloud_id, and the ByCloudID lookups match on it; rows carried over by
	 * a migration get -1 here.
	 */
	public static final String KEY_CLOUD_ID = "cloud_id";
	public static final String KEY_VEHICLE_ID = "vehicleid";
	/**
	 * Written as given by the data object on insert and update; rows carried over by a migration
	 * get -1.
	 */
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_MAKE= "make";
	public static final String KEY_MODEL = "model";
	/**
	 * KEY_TYPE, KEY_MAINT_TYPE and KEY_ALERT_TYPE all name a column "type", each in its own table.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_VIN = "vin";
	public static final String KEY_YEAR = "year";
	public static final String KEY_INSURANCE = "insurance";
	public static final String KEY_PLATE_NUM = "plate_num";
	public static final String KEY_MILEAGE = "mileage";
	/**
	 * KEY_NOTES maps to the column named tire_size, so a vehicle's getNotes() value is stored and
	 * read under that name; changing the string would stop it matching the column in databases
	 * already created.
	 */
	public static final String KEY_NOTES = "tire_size";
	public static final String KEY_TIRE_PRESSURE = "tire_pressure";
	/**
	 * distance_unit and volume_unit are the columns added for version 3; rows migrated from
	 * version 1 or 2 get -1 in both.
	 */
	public static final String KEY_DISTANCE_UNIT = "distance_unit";
	public static final String KEY_VOLUME_UNIT = "volume_unit";
	/**
	 * Current vehicles schema, used by onCreate for new installs and by updateVehicleTable2 as its
	 * target. Every column is NOT NULL, so an insert that leaves one out or puts null in it fails
	 * and insert returns -1. updateVehicleTable builds the same shape from a literal SQL string
	 * rather than from this constant.
	 */
	private static final String TABLE_VEHICLE_CREATE = "CREATE TABLE " +
			TABLE_VEHICLES + " (" + 
			KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_CLOUD_ID + " INTEGER NOT NULL, " +
			KEY_TIMESTAMP + " LONG 	NOT NULL, " +
			KEY_TYPE + " INTEGER NOT NULL, " +
			KEY_VIN + " STRING 	NOT NULL, " +
			KEY_PLATE_NUM + " STRING 	NOT NULL, " +
			KEY_INSURANCE + " STRING 	NOT NULL, " +
			KEY_YEAR + " INTEGER NOT NULL, " +
			KEY_MAKE + " STRING 	NOT NULL, " +
			KEY_MODEL + " STRING 	NOT NULL, " +
			KEY_NOTES + " STRING 	NOT NULL, " +
			KEY_TIRE_PRESSURE + " FLOAT 	NOT NULL, " +
			KEY_MILEAGE + " LONG 	NOT NULL, " +
			KEY_DISTANCE_UNIT + " INTEGER NOT NULL, " +
			KEY_VOLUME_UNIT + " INTEGER NOT NULL" + ");";
	/**
	 * Maintenance entries are tied to a vehicle by vehicleid; their mileage column is declared
	 * REAL.
	 */
	private static final String TABLE_MAINTENANCE = "maintenance";
	public static final String KEY_MAINT_NOTES = "notes";
	public static final String KEY_MAINT_DATE = "date";
	public static final String KEY_MAINT_TYPE = "type";
	/**
	 * KEY_MAINT_MILEAGE, KEY_ALERT_MILEAGE and the vehicles KEY_MILEAGE all name a column
	 * "mileage", each in its own table.
	 */
	public static final String KEY_MAINT_MILEAGE = "mileage";
	public static final String KEY_MAINT_DESC = "description";
	public static final String KEY_MAINT_LOC = "location";
	public static final String KEY_MAINT_COST = "cost";
	public static final String KEY_MAINT_GALLONS = "gallons";
	/**
	 * Declared BOOLEAN; a Java boolean put into ContentValues is stored as 1 or 0, which the
	 * migrations read back with a > 0 test.
	 */
	public static final String KEY_MAINT_FULL = "full";
	/**
	 * Current maintenance schema, shared by onCreate and by updateMaintenanceTable as the shape it
	 * rebuilds into.
	 */
	private static final String TABLE_MAINTENANCE_CREATE = "CREATE TABLE " +
			TABLE_MAINTENANCE + " (" + 
			KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_CLOUD_ID + " INTEGER NOT NULL, " +
			KEY_TIMESTAMP + " LONG 	NOT NULL, " +
			KEY_VEHICLE_ID + " INTEGER NOT NULL, " +
			KEY_MAINT_TYPE + " INTEGER	NOT NULL, " +
			KEY_MAINT_DESC + " STRING 	NOT NULL, " +
			KEY_MAINT_MILEAGE + " REAL 	NOT NULL, " +
			KEY_MAINT_DATE + " LONG 	NOT NULL, " +
			KEY_MAINT_COST + " FLOAT 	NOT NULL, " +
			KEY_MAINT_LOC + " STRING	NOT NULL, " +
			KEY_MAINT_GALLONS + " FLOAT   NOT NULL, " +
			KEY_MAINT_FULL + " BOOLEAN NOT NULL, " +
			KEY_MAINT_NOTES + " STRING  NOT NULL" + ");";
	private static final String TABLE_ALERTS = "alerts";
	public static final String KEY_ALERT_TYPE = "type";
	public static final String KEY_ALERT_DESC = "description";
	public static final String KEY_ALERT_MILEAGE = "mileage";
	public static final String KEY_ALERT_END_MILES = "start_mileage"; //column keeps the name start_mileage, but stores a REAL not LONG
	public static final String KEY_ALERT_EXTRA_MILES = "extra_miles";
	public static final String KEY_ALERT_DATE = "date";
	/**
	 * KEY_ALERT_END_DATE likewise writes to the column named start_date.
	 */
	public static final String KEY_ALERT_END_DATE = "start_date";
	public static final String KEY_ALERT_EXTRA_TIME = "extra_time";
	public static final String KEY_ALERT_ENABLED = "enabled";
	/**
	 * enabled and expired are BOOLEAN columns that hold 1 or 0 once written from Java booleans.
	 */
	public static final String KEY_ALERT_EXPIRED = "expired";
	/**
	 * Current alerts schema, shared by onCreate and by updateAlertTable as the shape it rebuilds
	 * into.
	 */
	private static final String TABLE_ALERTS_CREATE = "CREATE TABLE " +
			TABLE_ALERTS + " (" + 
			KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_CLOUD_ID + " INTEGER NOT NULL, " +
			KEY_TIMESTAMP + " LONG 	NOT NULL, " +
			KEY_VEHICLE_ID + " INTEGER NOT NULL, " +
			KEY_ALERT_TYPE + " INTEGER NOT NULL, " +
			KEY_ALERT_DESC + " STRING	NOT NULL, " +
			KEY_ALERT_MILEAGE + " LONG 	NOT NULL, " +
			KEY_ALERT_END_MILES + " REAL 	NOT NULL, " +
			KEY_ALERT_EXTRA_MILES + " LONG 	NOT NULL, " +
			KEY_ALERT_DATE + " LONG 	NOT NULL, " +
			KEY_ALERT_END_DATE + " LONG 	NOT NULL, " +
			KEY_ALERT_EXTRA_TIME + " LONG   	NOT NULL, " +
			KEY_ALERT_ENABLED + " BOOLEAN	NOT NULL, " +
			KEY_ALERT_EXPIRED + " BOOLEAN NOT NULL" + ");";
	/**
	 * File name passed to SQLiteOpenHelper.
	 */
	private static final String DATABASE_NAME = "vehiclebuddy_db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion on
	 * the next getWritableDatabase(), so each raise needs a case that brings that version to the
	 * current schema.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Passed to the helper in the constructor and kept for the life of this object.
	 */
	private final Context context; 
	/**
	 * Each VehicleDB instance has its own connection, opened by its open() and closed by its
	 * close().
	 */
	private SQLiteDatabase db;
	/**
	 * Creates or upgrades the database file lazily, on the first getWritableDatabase() made by
	 * open(), not when it is constructed.
	 */
	private DatabaseHelper DBHelper;
	/**
	 * Owns the schema lifecycle: onCreate when no database file exists, onUpgrade when the stored
	 * version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		/**
		 * The null CursorFactory makes queries return the default cursor type.
		 */
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		/**
		 * Runs only when the database file does not exist yet and builds all three tables in their
		 * current shape, so no migration code runs on a fresh install.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(TABLE_VEHICLE_CREATE);
			db.execSQL(TABLE_MAINTENANCE_CREATE);
			db.execSQL(TABLE_ALERTS_CREATE);
		}
		/**
		 * Each case takes its version straight to the current shape: oldVersion 1 runs
		 * upgradeFrom1 alone, which already produces the version-3 vehicles table, and oldVersion
		 * 2 runs upgradeFrom2, which leaves maintenance and alerts unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			Log.d(TAG, "what?");
			switch(oldVersion)
			{
			case 1:
				try{
					upgradeFrom1(db);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 2:
				try{
					upgradeFrom2(db);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			// Any oldVersion not listed leaves the tables as they are.
			default:
				break;
			}
		}
		/**
		 * Version 1 had no cloud_id or timestamp in any table, no alert type and no unit columns,
		 * so each of the three tables is rebuilt in turn with those columns filled with -1.
		 */
		public void upgradeFrom1(SQLiteDatabase db)
		{
			Log.d(TAG, "updating Vehicle Table");
			updateVehicleTable(db);
			Log.d(TAG, "updating Maintenance Table");
			updateMaintenanceTable(db);
			Log.d(TAG, "updating Alert Table");
			updateAlertTable(db);
			Log.d(TAG, "Finished");
		}
		/**
		 * Version 2 already had cloud_id and timestamp everywhere, so only the vehicles table is
		 * rebuilt, to gain the two unit columns.
		 */
		public void upgradeFrom2(SQLiteDatabase db){
			Log.d(TAG, "updating Vehicle Table");
			updateVehicleTable2(db);
		}
		/**
		 * Migration pattern: copy rows into a temp table, drop the original, recreate it in the
		 * new shape, then copy the rows back with defaults for the new columns. The _id is copied
		 * in both passes, so rows keep their ids and maintenance and alert rows still point at
		 * their vehicle.
		 */
		private void updateVehicleTable(SQLiteDatabase db)
		{
			//copy table to temp
			db.execSQL("DROP TABLE IF EXISTS vehicles_temp");
			// The DROP just before clears a vehicles_temp left by an earlier run, so this CREATE
			// cannot fail on an existing table. The temp table mirrors the version-1 vehicles
			// columns, so every row read below fits it unchanged.
			db.execSQL("CREATE TABLE vehicles_temp ("+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_TYPE + " INTEGER NOT NULL, " +
					KEY_VIN + " STRING 	NOT NULL, " +
					KEY_PLATE_NUM + " STRING 	NOT NULL, " +
					KEY_INSURANCE + " STRING 	NOT NULL, " +
					KEY_YEAR + " INTEGER NOT NULL, " +
					KEY_MAKE + " STRING 	NOT NULL, " +
					KEY_MODEL + " STRING 	NOT NULL, " +
					KEY_NOTES + " STRING 	NOT NULL, " +
					KEY_TIRE_PRESSURE + " FLOAT 	NOT NULL, " +
					KEY_MILEAGE + " LONG 	NOT NULL" + ");");
			// Columns are read by position, so this projection order has to match the indices 0 to
			// 10 used below; index 8, for example, is KEY_NOTES, the tire_size column.
			Cursor oldCursor = db.query(TABLE_VEHICLES, new String[] {KEY_ROWID, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE}, null, null, null, null, null);
			while(oldCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, oldCursor.getInt(0));
				args.put(KEY_TYPE, oldCursor.getInt(1));
				args.put(KEY_VIN, oldCursor.getString(2));
				args.put(KEY_PLATE_NUM, oldCursor.getString(3));
				args.put(KEY_INSURANCE, oldCursor.getString(4));
				args.put(KEY_YEAR, oldCursor.getInt(5));
				args.put(KEY_MAKE, oldCursor.getString(6));
				args.put(KEY_MODEL, oldCursor.getString(7));
				args.put(KEY_NOTES, oldCursor.getString(8));
				args.put(KEY_TIRE_PRESSURE, oldCursor.getFloat(9));
				args.put(KEY_MILEAGE, oldCursor.getLong(10));
				db.insert("vehicles_temp", null, args);
			}
			// The cursor is closed before the DROP because SQLite will not drop a table that still
			// has an unfinished query on it.
			oldCursor.close();
			// The original is dropped only after every row is in vehicles_temp, so an exception
			// during the copy leaves it in place.
			db.execSQL("DROP TABLE IF EXISTS vehicles");
			//create new table
			db.execSQL("CREATE TABLE vehicles (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER NOT NULL, timestamp LONG 	NOT NULL, type INTEGER NOT NULL, vin STRING 	NOT NULL, plate_num STRING 	NOT NULL, insurance STRING 	NOT NULL, year INTEGER NOT NULL, make STRING 	NOT NULL, model STRING 	NOT NULL, tire_size STRING 	NOT NULL, tire_pressure FLOAT 	NOT NULL, mileage LONG 	NOT NULL, distance_unit INTEGER NOT NULL, volume_unit INTEGER NOT NULL);");
			//loop through temp table and enter records into new table
			Cursor tempCursor = db.query("vehicles_temp", new String[] {KEY_ROWID, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE}, null, null, null, null, null);
			// Second pass: each row goes back with its old _id and -1 for cloud_id, timestamp,
			// distance_unit and volume_unit, which satisfies the NOT NULL constraints on the new
			// columns.
			while(tempCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, tempCursor.getInt(0));
				args.put(KEY_CLOUD_ID, -1);
				args.put(KEY_TIMESTAMP, -1);
				args.put(KEY_TYPE, tempCursor.getInt(1));
				args.put(KEY_VIN, tempCursor.getString(2));
				args.put(KEY_PLATE_NUM, tempCursor.getString(3));
				args.put(KEY_INSURANCE, tempCursor.getString(4));
				args.put(KEY_YEAR, tempCursor.getInt(5));
				args.put(KEY_MAKE, tempCursor.getString(6));
				args.put(KEY_MODEL, tempCursor.getString(7));
				args.put(KEY_NOTES, tempCursor.getString(8));
				args.put(KEY_TIRE_PRESSURE, tempCursor.getFloat(9));
				args.put(KEY_MILEAGE, tempCursor.getLong(10));
				args.put(KEY_DISTANCE_UNIT, -1);
				args.put(KEY_VOLUME_UNIT, -1);
				db.insert(TABLE_VEHICLES, null, args);
			}
			tempCursor.close();
			// The temporary copy is dropped only after all rows are back in the rebuilt table.
			db.execSQL("DROP TABLE IF EXISTS vehicles_temp");
		}
		/**
		 * Same copy out, drop, rebuild, copy back sequence as updateVehicleTable, with
		 * TABLE_MAINTENANCE_CREATE as the target and -1 for cloud_id and timestamp.
		 */
		private void updateMaintenanceTable(SQLiteDatabase db)
		{
			//copy table to temp
			db.execSQL("DROP TABLE IF EXISTS maintenance_temp");
			// Mirrors the version-1 maintenance shape, which has no cloud_id or timestamp.
			db.execSQL("CREATE TABLE maintenance_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicleid INTEGER NOT NULL, type INTEGER	NOT NULL, description STRING 	NOT NULL, mileage LONG 	NOT NULL, date LONG 	NOT NULL, cost FLOAT 	NOT NULL, location STRING	NOT NULL, gallons FLOAT   NOT NULL, full BOOLEAN NOT NULL, notes STRING  NOT NULL);");
			Cursor oldCursor = db.query(TABLE_MAINTENANCE, new String[] {KEY_ROWID, KEY_VEHICLE_ID, KEY_MAINT_TYPE, KEY_MAINT_DESC, KEY_MAINT_MILEAGE, KEY_MAINT_DATE, KEY_MAINT_COST, KEY_MAINT_LOC, KEY_MAINT_GALLONS, KEY_MAINT_FULL, KEY_MAINT_NOTES}, null, null, null, null, null);
			while(oldCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, oldCursor.getInt(0));
				args.put(KEY_VEHICLE_ID, oldCursor.getInt(1));
				args.put(KEY_MAINT_TYPE, oldCursor.getInt(2));
				args.put(KEY_MAINT_DESC, oldCursor.getString(3));
				args.put(KEY_MAINT_MILEAGE, oldCursor.getLong(4));
				args.put(KEY_MAINT_DATE, oldCursor.getLong(5));
				args.put(KEY_MAINT_COST, oldCursor.getFloat(6));
				args.put(KEY_MAINT_LOC, oldCursor.getString(7));
				args.put(KEY_MAINT_GALLONS, oldCursor.getFloat(8));
				// The stored 1 or 0 is read as an int and compared with 0, so 1 goes back as true
				// and 0 as false.
				args.put(KEY_MAINT_FULL, oldCursor.getInt(9) > 0);
				args.put(KEY_MAINT_NOTES, oldCursor.getString(10));
				db.insert("maintenance_temp", null, args);
			}
			oldCursor.close();
			db.execSQL("DROP TABLE IF EXISTS maintenance");
			//create new table
			db.execSQL(TABLE_MAINTENANCE_CREATE);
			//loop through temp table and enter records into new table
			Cursor tempCursor = db.query("maintenance_temp", new String[] {KEY_ROWID, KEY_VEHICLE_ID, KEY_MAINT_TYPE, KEY_MAINT_DESC, KEY_MAINT_MILEAGE, KEY_MAINT_DATE, KEY_MAINT_COST, KEY_MAINT_LOC, KEY_MAINT_GALLONS, KEY_MAINT_FULL, KEY_MAINT_NOTES}, null, null, null, null, null);
			while(tempCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_CLOUD_ID, -1);
				args.put(KEY_TIMESTAMP, -1);
				// _id and vehicleid are copied unchanged, so each entry stays linked to the same
				// vehicle row.
				args.put(KEY_ROWID, tempCursor.getInt(0));
				args.put(KEY_VEHICLE_ID, tempCursor.getInt(1));
				args.put(KEY_MAINT_TYPE, tempCursor.getInt(2));
				args.put(KEY_MAINT_DESC, tempCursor.getString(3));
				args.put(KEY_MAINT_MILEAGE, tempCursor.getLong(4));
				args.put(KEY_MAINT_DATE, tempCursor.getLong(5));
				args.put(KEY_MAINT_COST, tempCursor.getFloat(6));
				args.put(KEY_MAINT_LOC, tempCursor.getString(7));
				args.put(KEY_MAINT_GALLONS, tempCursor.getFloat(8));
				args.put(KEY_MAINT_FULL, tempCursor.getInt(9) > 0);
				args.put(KEY_MAINT_NOTES, tempCursor.getString(10));
				db.insert(TABLE_MAINTENANCE, null, args);
			}
			tempCursor.close();
			db.execSQL("DROP TABLE IF EXISTS maintenance_temp");
		}
		/**
		 * Same sequence for alerts; version-1 alerts also had no type column, so type is filled
		 * with -1 along with cloud_id and timestamp.
		 */
		private void updateAlertTable(SQLiteDatabase db)
		{
			//copy table to temp
			db.execSQL("DROP TABLE IF EXISTS alerts_temp");
			// start_mileage is declared LONG here but REAL in the current schema; values pass
			// through getDouble in both copies, so a value such as 1234.5 is not cut to 1234 on
			// the way through.
			db.execSQL("CREATE TABLE alerts_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicleid INTEGER NOT NULL, description STRING	NOT NULL, mileage LONG 	NOT NULL, start_mileage LONG 	NOT NULL, extra_miles LONG 	NOT NULL, date LONG 	NOT NULL, start_date LONG 	NOT NULL, extra_time LONG   	NOT NULL, enabled BOOLEAN	NOT NULL, expired BOOLEAN NOT NULL);");
			Cursor oldCursor = db.query(TABLE_ALERTS, new String[] {KEY_ROWID, KEY_VEHICLE_ID, KEY_ALERT_DESC, KEY_ALERT_MILEAGE, KEY_ALERT_END_MILES, KEY_ALERT_EXTRA_MILES, KEY_ALERT_DATE, KEY_ALERT_END_DATE, KEY_ALERT_EXTRA_TIME, KEY_ALERT_ENABLED, KEY_ALERT_EXPIRED}, null, null, null, null, null);
			while(oldCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, oldCursor.getInt(0));
				args.put(KEY_VEHICLE_ID, oldCursor.getInt(1));
				args.put(KEY_ALERT_DESC, oldCursor.getString(2));
				args.put(KEY_ALERT_MILEAGE, oldCursor.getLong(3));
				args.put(KEY_ALERT_END_MILES, oldCursor.getDouble(4));
				args.put(KEY_ALERT_EXTRA_MILES, oldCursor.getLong(5));
				args.put(KEY_ALERT_DATE, oldCursor.getLong(6));
				args.put(KEY_ALERT_END_DATE, oldCursor.getLong(7));
				args.put(KEY_ALERT_EXTRA_TIME, oldCursor.getLong(8));
				// enabled is read with getFloat and expired with getInt, and both tests turn a
				// stored 1 into true and 0 into false.
				args.put(KEY_ALERT_ENABLED, oldCursor.getFloat(9) > 0);
				args.put(KEY_ALERT_EXPIRED, oldCursor.getInt(10) > 0);
				db.insert("alerts_temp", null, args);
			}
			oldCursor.close();
			db.execSQL("DROP TABLE IF EXISTS alerts");
			//create new table
			db.execSQL(TABLE_ALERTS_CREATE);
			//loop through temp table and enter records into new table
			Cursor tempCursor = db.query("alerts_temp", new String[] {KEY_ROWID, KEY_VEHICLE_ID, KEY_ALERT_DESC, KEY_ALERT_MILEAGE, KEY_ALERT_END_MILES, KEY_ALERT_EXTRA_MILES, KEY_ALERT_DATE, KEY_ALERT_END_DATE, KEY_ALERT_EXTRA_TIME, KEY_ALERT_ENABLED, KEY_ALERT_EXPIRED}, null, null, null, null, null);
			while(tempCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_CLOUD_ID, -1);
				args.put(KEY_TIMESTAMP, -1);
				// The type column does not exist in the version-1 alerts table, so every migrated
				// alert gets -1.
				args.put(KEY_ALERT_TYPE, -1);
				args.put(KEY_ROWID, tempCursor.getInt(0));
				args.put(KEY_VEHICLE_ID, tempCursor.getInt(1));
				args.put(KEY_ALERT_DESC, tempCursor.getString(2));
				args.put(KEY_ALERT_MILEAGE, tempCursor.getLong(3));
				args.put(KEY_ALERT_END_MILES, tempCursor.getDouble(4));
				args.put(KEY_ALERT_EXTRA_MILES, tempCursor.getLong(5));
				args.put(KEY_ALERT_DATE, tempCursor.getLong(6));
				args.put(KEY_ALERT_END_DATE, tempCursor.getLong(7));
				args.put(KEY_ALERT_EXTRA_TIME, tempCursor.getLong(8));
				args.put(KEY_ALERT_ENABLED, tempCursor.getFloat(9) > 0);
				args.put(KEY_ALERT_EXPIRED, tempCursor.getInt(10) > 0);
				db.insert(TABLE_ALERTS, null, args);
			}
			tempCursor.close();
			db.execSQL("DROP TABLE IF EXISTS alerts_temp");
		}
		//adds the distance and volume unit columns to the vehicle table
		private void updateVehicleTable2(SQLiteDatabase db)
		{
			//copy table to temp
			db.execSQL("DROP TABLE IF EXISTS vehicles_temp");
			// Mirrors the version-2 vehicles table, which already has cloud_id and timestamp but
			// no unit columns.
			db.execSQL("CREATE TABLE vehicles_temp ("+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_CLOUD_ID + " INTEGER NOT NULL, " +
					KEY_TIMESTAMP + " LONG 	NOT NULL, " +
					KEY_TYPE + " INTEGER NOT NULL, " +
					KEY_VIN + " STRING 	NOT NULL, " +
					KEY_PLATE_NUM + " STRING 	NOT NULL, " +
					KEY_INSURANCE + " STRING 	NOT NULL, " +
					KEY_YEAR + " INTEGER NOT NULL, " +
					KEY_MAKE + " STRING 	NOT NULL, " +
					KEY_MODEL + " STRING 	NOT NULL, " +
					KEY_NOTES + " STRING 	NOT NULL, " +
					KEY_TIRE_PRESSURE + " FLOAT 	NOT NULL, " +
					KEY_MILEAGE + " LONG 	NOT NULL" + ");");
			// Unlike updateVehicleTable, the loops below find each column by name with
			// getColumnIndex, so the projection order does not have to match the reads.
			Cursor oldCursor = db.query(TABLE_VEHICLES, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE}, null, null, null, null, null);
			while(oldCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, oldCursor.getInt(oldCursor.getColumnIndex(KEY_ROWID)));
				args.put(KEY_CLOUD_ID, oldCursor.getInt(oldCursor.getColumnIndex(KEY_CLOUD_ID)));
				args.put(KEY_TIMESTAMP, oldCursor.getLong(oldCursor.getColumnIndex(KEY_TIMESTAMP)));
				args.put(KEY_TYPE, oldCursor.getInt(oldCursor.getColumnIndex(KEY_TYPE)));
				args.put(KEY_VIN, oldCursor.getString(oldCursor.getColumnIndex(KEY_VIN)));
				args.put(KEY_PLATE_NUM, oldCursor.getString(oldCursor.getColumnIndex(KEY_PLATE_NUM)));
				args.put(KEY_INSURANCE, oldCursor.getString(oldCursor.getColumnIndex(KEY_INSURANCE)));
				args.put(KEY_YEAR, oldCursor.getInt(oldCursor.getColumnIndex(KEY_YEAR)));
				args.put(KEY_MAKE, oldCursor.getString(oldCursor.getColumnIndex(KEY_MAKE)));
				args.put(KEY_MODEL, oldCursor.getString(oldCursor.getColumnIndex(KEY_MODEL)));
				args.put(KEY_NOTES, oldCursor.getString(oldCursor.getColumnIndex(KEY_NOTES)));
				args.put(KEY_TIRE_PRESSURE, oldCursor.getFloat(oldCursor.getColumnIndex(KEY_TIRE_PRESSURE)));
				args.put(KEY_MILEAGE, oldCursor.getLong(oldCursor.getColumnIndex(KEY_MILEAGE)));
				db.insert("vehicles_temp", null, args);
			}
			oldCursor.close();
			db.execSQL("DROP TABLE IF EXISTS vehicles");
			//create new table
			db.execSQL(VehicleDB.TABLE_VEHICLE_CREATE);
			//loop through temp table and enter records into new table
			Cursor tempCursor = db.query("vehicles_temp", new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE}, null, null, null, null, null);
			// cloud_id and timestamp are copied back as they were, and only the two new unit
			// columns get -1.
			while(tempCursor.moveToNext()){
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, tempCursor.getInt(tempCursor.getColumnIndex(KEY_ROWID)));
				args.put(KEY_CLOUD_ID, tempCursor.getInt(tempCursor.getColumnIndex(KEY_CLOUD_ID)));
				args.put(KEY_TIMESTAMP, tempCursor.getLong(tempCursor.getColumnIndex(KEY_TIMESTAMP)));
				args.put(KEY_TYPE, tempCursor.getInt(tempCursor.getColumnIndex(KEY_TYPE)));
				args.put(KEY_VIN, tempCursor.getString(tempCursor.getColumnIndex(KEY_VIN)));
				args.put(KEY_PLATE_NUM, tempCursor.getString(tempCursor.getColumnIndex(KEY_PLATE_NUM)));
				args.put(KEY_INSURANCE, tempCursor.getString(tempCursor.getColumnIndex(KEY_INSURANCE)));
				args.put(KEY_YEAR, tempCursor.getInt(tempCursor.getColumnIndex(KEY_YEAR)));
				args.put(KEY_MAKE, tempCursor.getString(tempCursor.getColumnIndex(KEY_MAKE)));
				args.put(KEY_MODEL, tempCursor.getString(tempCursor.getColumnIndex(KEY_MODEL)));
				args.put(KEY_NOTES, tempCursor.getString(tempCursor.getColumnIndex(KEY_NOTES)));
				args.put(KEY_TIRE_PRESSURE, tempCursor.getFloat(tempCursor.getColumnIndex(KEY_TIRE_PRESSURE)));
				args.put(KEY_MILEAGE, tempCursor.getLong(tempCursor.getColumnIndex(KEY_MILEAGE)));
				args.put(KEY_DISTANCE_UNIT, -1);
				args.put(KEY_VOLUME_UNIT, -1);
				db.insert(TABLE_VEHICLES, null, args);
			}
			tempCursor.close();
			db.execSQL("DROP TABLE IF EXISTS vehicles_temp");
		}
	}
	/**
	 * Only builds the helper; no database file is opened or created until open() is called.
	 */
	public VehicleDB(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	/**
	 * db stays null until getWritableDatabase() returns, and that call may run onCreate or
	 * onUpgrade first; it throws if the database cannot be opened. Returning this lets
	 * construction and opening be chained, as in new VehicleDB(ctx).open().
	 */
	public VehicleDB open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Closing the helper closes the connection held in db; the field still refers to it
	 * afterwards, so further data calls need open() again.
	 */
	public void close() 
	{
		DBHelper.close();
	}
	/**
	 * Maps each getter of vehicleData onto its column and leaves _id out, so SQLite assigns the
	 * next autoincrement value. Returns that new row id, or -1 if the insert fails, for example
	 * when a getter returns null for a NOT NULL column.
	 */
	public long insertVehicle(VehicleData vehicleData) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CLOUD_ID, vehicleData.getCloudID());
		args.put(KEY_TIMESTAMP, vehicleData.getTimestamp());
		args.put(KEY_TYPE, vehicleData.getType());
		args.put(KEY_VIN, vehicleData.getVIN());
		args.put(KEY_PLATE_NUM, vehicleData.getPlateNumber());
		args.put(KEY_INSURANCE, vehicleData.getInsurance());
		args.put(KEY_YEAR, vehicleData.getYear());
		args.put(KEY_MAKE, vehicleData.getMake());
		args.put(KEY_MODEL, vehicleData.getModel());
		args.put(KEY_NOTES, vehicleData.getNotes());
		args.put(KEY_TIRE_PRESSURE, vehicleData.getTirePressure());
		args.put(KEY_MILEAGE, vehicleData.getMileage());
		args.put(KEY_DISTANCE_UNIT, vehicleData.getDistanceUnit());
		args.put(KEY_VOLUME_UNIT, vehicleData.getVolumeUnit());
		return db.insert(TABLE_VEHICLES, null, args);
	}
	/**
	 * The clause is built from the id, so rowId 7 gives _id=7, and the result is true only when a
	 * row was removed. Maintenance and alert rows with that vehicleid are left in their tables.
	 */
	public boolean deleteVehicle(long rowId) 
	{
		return db.delete(TABLE_VEHICLES, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * filterBy is a WHERE clause without the WHERE keyword and orderBy an ORDER BY clause without
	 * its keywords; passing null for both returns every vehicle in the database's default order.
	 */
	public Cursor getAllVehicles(String filterBy, String orderBy) 
	{
		return db.query(TABLE_VEHICLES, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE, KEY_DISTANCE_UNIT, KEY_VOLUME_UNIT}, filterBy, null, null, null, orderBy);
	}
	/**
	 * The cursor is moved to its first row before it is returned, so a caller can read columns
	 * straight away; when no row matches, moveToFirst returns false and there is no current row,
	 * so check getCount() first. The caller owns the cursor and must close it.
	 */
	public Cursor getVehicle(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, TABLE_VEHICLES, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE, KEY_DISTANCE_UNIT, KEY_VOLUME_UNIT}, KEY_ROWID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Same as getVehicle but matches cloud_id, so cloudid 42 gives cloud_id=42; rows migrated from
	 * older versions all hold -1, so a lookup with -1 can match several rows and the cursor then
	 * stands on the first.
	 */
	public Cursor getVehicleByCloudID(long cloudid) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, TABLE_VEHICLES, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_TYPE, KEY_VIN, KEY_PLATE_NUM, KEY_INSURANCE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_NOTES, KEY_TIRE_PRESSURE, KEY_MILEAGE, KEY_DISTANCE_UNIT, KEY_VOLUME_UNIT}, KEY_CLOUD_ID + "=" + cloudid, null,
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Rewrites every column except _id on the row whose _id equals vehicleData.getID(); returns
	 * false when no row has that id, and nothing is inserted in that case.
	 */
	public boolean updateVehicle(VehicleData vehicleData) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CLOUD_ID, vehicleData.getCloudID());
		args.put(KEY_TIMESTAMP, vehicleData.getTimestamp());
		args.put(KEY_TYPE, vehicleData.getType());
		args.put(KEY_VIN, vehicleData.getVIN());
		args.put(KEY_PLATE_NUM, vehicleData.getPlateNumber());
		args.put(KEY_INSURANCE, vehicleData.getInsurance());
		args.put(KEY_YEAR, vehicleData.getYear());
		args.put(KEY_MAKE, vehicleData.getMake());
		args.put(KEY_MODEL, vehicleData.getModel());
		args.put(KEY_NOTES, vehicleData.getNotes());
		args.put(KEY_TIRE_PRESSURE, vehicleData.getTirePressure());
		args.put(KEY_MILEAGE, vehicleData.getMileage());
		args.put(KEY_DISTANCE_UNIT, vehicleData.getDistanceUnit());
		args.put(KEY_VOLUME_UNIT, vehicleData.getVolumeUnit());
		return db.update(TABLE_VEHICLES, args, KEY_ROWID + "=" + vehicleData.getID(), null) > 0;
	}
	/**
	 * Like insertVehicle; the vehicleid written from getVehicleID() is what ties the entry to a
	 * vehicle row and to getAllMaintenance lookups.
	 */
	public long insertMaintenance(MaintenanceData maintenanceData) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CLOUD_ID, maintenanceData.getCloudID());
		args.put(KEY_TIMESTAMP, maintenanceData.getTimestamp());
		args.put(KEY_VEHICLE_ID, maintenanceData.getVehicleID());
		args.put(KEY_MAINT_TYPE, maintenanceData.getType());
		args.put(KEY_MAINT_DESC, maintenanceData.getDescription());
		args.put(KEY_MAINT_MILEAGE, maintenanceData.getMileage());
		args.put(KEY_MAINT_DATE, maintenanceData.getDate());
		args.put(KEY_MAINT_COST, maintenanceData.getCost());
		args.put(KEY_MAINT_LOC, maintenanceData.getLocation());
		args.put(KEY_MAINT_GALLONS, maintenanceData.getGallons());
		args.put(KEY_MAINT_FULL, maintenanceData.isFull());
		args.put(KEY_MAINT_NOTES, maintenanceData.getNotes());
		return db.insert(TABLE_MAINTENANCE, null, args);
	}
	public boolean deleteMaintenance(long rowId) 
	{
		// Returns true only when a row with this _id existed and was removed.
		return db.delete(TABLE_MAINTENANCE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Returns distinct entries whose vehicleid equals vehicleID, sorted by orderBy; vehicleID 3
	 * gives the clause vehicleid=3.
	 */
	public Cursor getAllMaintenance(int vehicleID, String filterBy, String orderBy) 
	{
		return db.query(true, TABLE_MAINTENANCE, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_VEHICLE_ID, KEY_MAINT_TYPE, KEY_MAINT_DESC, KEY_MAINT_MILEAGE, KEY_MAINT_DATE, KEY_MAINT_COST, KEY_MAINT_LOC, KEY_MAINT_GALLONS, KEY_MAINT_FULL, KEY_MAINT_NOTES}, KEY_VEHICLE_ID + "=" + vehicleID, null, null, null, orderBy, null);
	}
	/**
	 * Adds a type match to the vehicle match, so vehicleID 3 and type 2 give vehicleid=3 AND
	 * type=2.
	 */
	public Cursor getAllMaintenanceOfType(int vehicleID, int type, String orderBy) 
	{
		return db.query(true, TABLE_MAINTENANCE, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_VEHICLE_ID, KEY_MAINT_TYPE, KEY_MAINT_DESC, KEY_MAINT_MILEAGE, KEY_MAINT_DATE, KEY_MAINT_COST, KEY_MAINT_LOC, KEY_MAINT_GALLONS, KEY_MAINT_FULL, KEY_MAINT_NOTES}, KEY_VEHICLE_ID + "=" + vehicleID + " AND " + KEY_MAINT_TYPE + "=" + type, null, null, null, orderBy, null);
	}
	/**
	 * Positioned on the first row like getVehicle; check getCount() before reading and close the
	 * cursor when done.
	 */
	public Cursor getMaintenance(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, TABLE_MAINTENANCE, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_VEHICLE_ID, KEY_MAINT_TYPE, KEY_MAINT_DESC, KEY_MAINT_MILEAGE, KEY_MAINT_DATE, KEY_MAINT_COST, KEY_MAINT_LOC, KEY_MAINT_GALLONS, KEY_MAINT_FULL, KEY_MAINT_NOTES}, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Matches cloud_id, so entries migrated with -1 all match a lookup with -1 and the cursor
	 * stands on the first of them.
	 */
	public Cursor getMaintenanceByCloudID(long cloudid) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, TABLE_MAINTENANCE, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_VEHICLE_ID, KEY_MAINT_TYPE, KEY_MAINT_DESC, KEY_MAINT_MILEAGE, KEY_MAINT_DATE, KEY_MAINT_COST, KEY_MAINT_LOC, KEY_MAINT_GALLONS, KEY_MAINT_FULL, KEY_MAINT_NOTES}, KEY_CLOUD_ID + "=" + cloudid, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * vehicleid is not among the columns written, so an update keeps the entry on its original
	 * vehicle even if getVehicleID() now returns another id.
	 */
	public boolean updateMaintenance(MaintenanceData maintenanceData) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CLOUD_ID, maintenanceData.getCloudID());
		args.put(KEY_TIMESTAMP, maintenanceData.getTimestamp());
		args.put(KEY_MAINT_TYPE, maintenanceData.getType());
		args.put(KEY_MAINT_DESC, maintenanceData.getDescription());
		args.put(KEY_MAINT_MILEAGE, maintenanceData.getMileage());
		args.put(KEY_MAINT_DATE, maintenanceData.getDate());
		args.put(KEY_MAINT_COST, maintenanceData.getCost());
		args.put(KEY_MAINT_LOC, maintenanceData.getLocation());
		args.put(KEY_MAINT_GALLONS, maintenanceData.getGallons());
		args.put(KEY_MAINT_FULL, maintenanceData.isFull());
		args.put(KEY_MAINT_NOTES, maintenanceData.getNotes());
		return db.update(TABLE_MAINTENANCE, args, KEY_ROWID + "=" + maintenanceData.getID(), null) > 0;
	}
	/**
	 * getEndMileage() is written to the start_mileage column and getEndDate() to start_date
	 * through the KEY_ALERT_END_ constants.
	 */
	public long insertAlert(AlertData alertData) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CLOUD_ID, alertData.getCloudID());
		args.put(KEY_TIMESTAMP, alertData.getTimestamp());
		args.put(KEY_ALERT_TYPE, alertData.getType());
		args.put(KEY_VEHICLE_ID, alertData.getVehicleID());
		args.put(KEY_ALERT_DESC, alertData.getDescription());
		args.put(KEY_ALERT_END_MILES, alertData.getEndMileage());
		args.put(KEY_ALERT_MILEAGE, alertData.getMileage());
		args.put(KEY_ALERT_EXTRA_MILES, alertData.getExtraMiles());
		args.put(KEY_ALERT_DATE, alertData.getDate());
		args.put(KEY_ALERT_END_DATE, alertData.getEndDate());
		args.put(KEY_ALERT_EXTRA_TIME, alertData.getExtraTime());
		args.put(KEY_ALERT_ENABLED, alertData.isEnabled());
		args.put(KEY_ALERT_EXPIRED, alertData.isExpired());
		return db.insert(TABLE_ALERTS, null, args);
	}
	public boolean deleteAlert(long rowId) 
	{
		// Returns true only when a row with this _id existed and was removed.
		return db.delete(TABLE_ALERTS, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Returns distinct alerts whose vehicleid equals vehicleID, sorted by orderBy; vehicleID 3
	 * gives the clause vehicleid=3.
	 */
	public Cursor getAllAlerts(int vehicleID, String filterBy, String orderBy) 
	{
		return db.query(true, TABLE_ALERTS, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_ALERT_TYPE, KEY_VEHICLE_ID, KEY_ALERT_DESC, KEY_ALERT_MILEAGE, KEY_ALERT_END_MILES, KEY_ALERT_EXTRA_MILES, KEY_ALERT_DATE, KEY_ALERT_END_DATE, KEY_ALERT_EXTRA_TIME, KEY_ALERT_ENABLED, KEY_ALERT_EXPIRED}, KEY_VEHICLE_ID + "=" + vehicleID, null, null, null, orderBy, null);
	}
	/**
	 * Positioned on the first row like getVehicle; check getCount() before reading and close the
	 * cursor when done.
	 */
	public Cursor getAlert(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, TABLE_ALERTS, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_ALERT_TYPE, KEY_VEHICLE_ID, KEY_ALERT_DESC, KEY_ALERT_MILEAGE, KEY_ALERT_END_MILES, KEY_ALERT_EXTRA_MILES, KEY_ALERT_DATE, KEY_ALERT_END_DATE, KEY_ALERT_EXTRA_TIME, KEY_ALERT_ENABLED, KEY_ALERT_EXPIRED}, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Matches cloud_id; alerts migrated with -1 all match a lookup with -1, and the cursor stands
	 * on the first.
	 */
	public Cursor getAlertByCloudID(long cloudid) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, TABLE_ALERTS, new String[] {KEY_ROWID, KEY_CLOUD_ID, KEY_TIMESTAMP, KEY_ALERT_TYPE, KEY_VEHICLE_ID, KEY_ALERT_DESC, KEY_ALERT_MILEAGE, KEY_ALERT_END_MILES, KEY_ALERT_EXTRA_MILES, KEY_ALERT_DATE, KEY_ALERT_END_DATE, KEY_ALERT_EXTRA_TIME, KEY_ALERT_ENABLED, KEY_ALERT_EXPIRED}, KEY_CLOUD_ID + "=" + cloudid, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Unlike updateMaintenance, this also writes vehicleid, so an update can move an alert to
	 * another vehicle; returns false when no row has alertData.getID().
	 */
	public boolean updateAlert(AlertData alertData) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CLOUD_ID, alertData.getCloudID());
		args.put(KEY_TIMESTAMP, alertData.getTimestamp());
		args.put(KEY_ALERT_TYPE, alertData.getType());
		args.put(KEY_VEHICLE_ID, alertData.getVehicleID());
		args.put(KEY_ALERT_DESC, alertData.getDescription());
		args.put(KEY_ALERT_END_MILES, alertData.getEndMileage());
		args.put(KEY_ALERT_MILEAGE, alertData.getMileage());
		args.put(KEY_ALERT_EXTRA_MILES, alertData.getExtraMiles());
		args.put(KEY_ALERT_DATE, alertData.getDate());
		args.put(KEY_ALERT_END_DATE, alertData.getEndDate());
		args.put(KEY_ALERT_EXTRA_TIME, alertData.getExtraTime());
		args.put(KEY_ALERT_ENABLED, alertData.isEnabled());
		args.put(KEY_ALERT_EXPIRED, alertData.isExpired());
		return db.update(TABLE_ALERTS, args, KEY_ROWID + "=" + alertData.getID(), null) > 0;
	}
}
