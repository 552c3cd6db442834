/*
 * Holds one maintenance or fuel-up record for a vehicle and converts it between a Cursor row, a
 * JSON object received with a cloud ID, and a JSON object built for sending. The constructors
 * delegate to setFromCursor and setFromJSONObject. The JSON keys differ from the fields: mileage
 * travels as odometer, gallons as quantity and the full flag as full_tank.
 */
package com.galdalix.vehiclebuddy.utilities;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceData {
	private int m_maintID = 0;
	/**
	 * Starts at -1, like the timestamp; the local ID starts at 0.
	 */
	private int m_cloudID = -1;
	private long m_timestamp = -1;
	private int m_vehicleID = 0;
	private int m_type = 0;
	private String m_description = "";
	private double m_mileage = 0;
	private long m_date = 0;
	private float m_cost = 0;
	private String m_location = "";
	private float m_gallons = 0;
	private boolean m_full = false;
	private String m_notes = "";

	public MaintenanceData() {

	}

	public MaintenanceData(Cursor cursor) {
		setFromCursor(cursor);
	}

	public MaintenanceData(JSONObject jsonObj) {
		setFromJSONObject(jsonObj);
	}

	public int getID() {
		return m_maintID;
	}

	public int getCloudID() {
		return m_cloudID;
	}

	public long getTimestamp() {
		return m_timestamp;
	}

	public int getVehicleID() {
		return m_vehicleID;
	}

	public int getType() {
		return m_type;
	}

	public String getDescription() {
		return m_description;
	}

	public double getMileage() {
		return m_mileage;
	}

	public long getDate() {
		return m_date;
	}

	public float getCost() {
		return m_cost;
	}

	public String getLocation() {
		return m_location;
	}

	public float getGallons() {
		return m_gallons;
	}

	public boolean isFull() {
		return m_full;
	}

	public String getNotes() {
		return m_notes;
	}

	public String isFullString() {
		return m_full ? "Yes" : "No";
	}

	public void setID(int id) {
		m_maintID = id;
	}

	public void setCloudID(int id) {
		m_cloudID = id;
	}

	public void setTimestamp(long timestamp) {
		m_timestamp = timestamp;
	}

	public void setVehicleID(int num) {
		m_vehicleID = num;
	}

	public void setType(int num) {
		m_type = num;
	}

	public void setDescription(String str) {
		m_description = str;
	}

	public void setMileage(double num) {
		m_mileage = num;
	}

	public void setDate(long num) {
		m_date = num;
	}

	public void setCost(float num) {
		m_cost = num;
	}

	public void setLocation(String str) {
		m_location = str;
	}

	public void setGallons(float num) {
		m_gallons = num;
	}

	public void setFull(boolean enable) {
		m_full = enable;
	}

	public void setNotes(String str) {
		m_notes = str;
	}

	/**
	 * Every named column must be in the cursor's projection, since getColumnIndex returns -1 for a
	 * missing one, and the cursor must be positioned on a row. The full column is an integer where
	 * any value above 0 means true.
	 */
	public void setFromCursor(Cursor cursor) {
		m_maintID = cursor.getInt(cursor
				.getColumnIndex("_id"));
		m_cloudID = cursor.getInt(cursor
				.getColumnIndex("cloud_id"));
		m_timestamp = cursor.getLong(cursor
				.getColumnIndex("timestamp"));
		m_vehicleID = cursor.getInt(cursor
				.getColumnIndex("vehicleid"));
		m_type = cursor.getInt(cursor
				.getColumnIndex("type"));
		m_description = cursor.getString(cursor
				.getColumnIndex("description"));
		m_mileage = cursor.getDouble(cursor
				.getColumnIndex("mileage"));
		m_date = cursor.getLong(cursor
				.getColumnIndex("date"));
		m_cost = cursor.getFloat(cursor
				.getColumnIndex("cost"));
		m_location = cursor.getString(cursor
				.getColumnIndex("location"));
		m_gallons = cursor.getFloat(cursor
				.getColumnIndex("gallons"));
		m_full = cursor.getInt(cursor
				.getColumnIndex("full")) > 0 ? true
				: false;
		m_notes = cursor.getString(cursor
				.getColumnIndex("notes"));
	}

	/**
	 * All required keys share one try block, so a missing or mistyped key ends the read there:
	 * earlier fields are updated and later ones keep their previous values. For example, without a
	 * location key, cost is updated while location, quantity, full and notes stay unchanged.
	 */
	public void setFromJSONObject(JSONObject jsonObj) {
		try {
			// The cloud ID comes from key id, whereas toJSONObject writes it under cloud_id.
			m_cloudID = jsonObj.getInt("id");
			m_timestamp = jsonObj.getLong("timestamp");
			m_vehicleID = jsonObj.getInt("vehicle_id");
			m_type = jsonObj.getInt("type");
			m_description = jsonObj
					.getString("description");
			m_mileage = jsonObj.getDouble("odometer");
			m_date = jsonObj.getLong("date");
			// Cost and quantity are read as doubles and narrowed to float, so they may lose
			// precision.
			m_cost = (float) jsonObj.getDouble("cost");
			m_location = jsonObj.getString("location");
			m_gallons = (float) jsonObj
					.getDouble("quantity");
			m_full = jsonObj.getInt("full_tank") > 0 ? true
					: false;
			m_notes = jsonObj.getString("notes");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the local id is optional
		try {
			// Any failure is ignored and leaves the local ID unchanged.
			m_maintID = jsonObj.getInt("local_id");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null, not a partial object, when any put fails, for instance when org.json rejects a
	 * NaN or infinite cost, quantity or odometer, so callers must check for null.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();

			jsonObject.put("local_id", m_maintID);
			jsonObject.put("cloud_id", m_cloudID);
			jsonObject.put("timestamp", m_timestamp);
			jsonObject.put("vehicle_id", m_vehicleID);
			jsonObject.put("type", m_type);
			jsonObject
					.put("description", m_description);
			jsonObject.put("odometer", m_mileage);
			jsonObject.put("date", m_date);
			jsonObject.put("cost", m_cost);
			jsonObject
					.put("quantity", m_gallons);
			jsonObject.put("full_tank", m_full);
			jsonObject.put("location", m_location);
			jsonObject.put("notes", m_notes);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}
}
