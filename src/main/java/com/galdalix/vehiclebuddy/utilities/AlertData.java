/*
 * Holds one alert record for a vehicle and converts it between a Cursor row, a JSON object
 * received with a cloud ID, and a JSON object built for sending. The Cursor and JSON constructors
 * just call setFromCursor and setFromJSONObject, and those methods can also refill an existing
 * instance. Setters assign single fields with no checks.
 */
package com.galdalix.vehiclebuddy.utilities;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertData {
	private int m_alertID = 0;
	/**
	 * Starts at -1, as does the timestamp, until a cursor, a JSON object or a setter supplies a
	 * value.
	 */
	private int m_cloudID = -1;
	private long m_timestamp = -1;
	private int m_vehicleID = 0;
	private int m_type = 0;
	private String m_description = "";
	private long m_mileage = 0;
	private double m_endMileage = 0.0;
	private long m_extraMiles = 0;
	private long m_date = 0;
	private long m_endDate = 0;
	private long m_extraTime = 0;
	private boolean m_enabled = false;
	private boolean m_expired = false;

	public AlertData() {

	}

	public AlertData(Cursor cursor) {
		setFromCursor(cursor);
	}

	public AlertData(JSONObject jsonObj) {
		setFromJSONObject(jsonObj);
	}

	public int getID() {
		return m_alertID;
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

	public long getMileage() {
		return m_mileage;
	}

	public double getEndMileage() {
		return m_endMileage;
	}

	public long getExtraMiles() {
		return m_extraMiles;
	}

	public long getDate() {
		return m_date;
	}

	public long getEndDate() {
		return m_endDate;
	}

	public long getExtraTime() {
		return m_extraTime;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public boolean isExpired() {
		return m_expired;
	}

	public void setID(int id) {
		m_alertID = id;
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

	public void setMileage(long num) {
		m_mileage = num;
	}

	public void setEndMileage(double num) {
		m_endMileage = num;
	}

	public void setExtraMiles(long num) {
		m_extraMiles = num;
	}

	public void setDate(long num) {
		m_date = num;
	}

	public void setEndDate(long num) {
		m_endDate = num;
	}

	public void setExtraTime(long num) {
		m_extraTime = num;
	}

	public void setEnabled(boolean enable) {
		m_enabled = enable;
	}

	public void setExpired(boolean enable) {
		m_expired = enable;
	}

	/**
	 * Each named column must be in the cursor's projection, since getColumnIndex returns -1 for an
	 * absent one, and the cursor must already sit on a row.
	 */
	public void setFromCursor(Cursor cursor) {
		m_alertID = cursor.getInt(cursor
				.getColumnIndex("_id"));
		m_cloudID = cursor.getInt(cursor
				.getColumnIndex("cloud_id"));
		m_timestamp = cursor.getLong(cursor
				.getColumnIndex("timestamp"));
		m_vehicleID = cursor.getInt(cursor
				.getColumnIndex("vehicleid"));
		m_description = cursor.getString(cursor
				.getColumnIndex("description"));
		m_type = cursor.getInt(cursor
				.getColumnIndex("type"));
		m_mileage = cursor.getLong(cursor
				.getColumnIndex("mileage"));
		// End mileage and end date are read from the start_mileage and start_date columns.
		m_endMileage = cursor.getDouble(cursor
				.getColumnIndex("start_mileage"));
		m_extraMiles = cursor.getLong(cursor
				.getColumnIndex("extra_miles"));
		m_date = cursor.getLong(cursor
				.getColumnIndex("date"));
		m_endDate = cursor.getLong(cursor
				.getColumnIndex("start_date"));
		m_extraTime = cursor.getLong(cursor
				.getColumnIndex("extra_time"));
		// Flags are stored as integers: any value above 0 is true, while 0 or a negative value is
		// false.
		m_enabled = cursor.getInt(cursor
				.getColumnIndex("enabled")) > 0 ? true
				: false;
		m_expired = cursor.getInt(cursor
				.getColumnIndex("expired")) > 0 ? true
				: false;
	}

	/**
	 * One try block covers all required keys, so the first missing or mistyped key stops the read:
	 * earlier fields keep their new values and later ones keep their old. For example, with no
	 * date key, cloud ID through extra miles are updated while date, end date, extra time and both
	 * flags stay as they were.
	 */
	public void setFromJSONObject(JSONObject jsonObj) {
		try {
			// The cloud ID is read from key id, whereas toJSONObject writes it under cloud_id.
			m_cloudID = jsonObj.getInt("id");
			m_timestamp = jsonObj.getLong("timestamp");
			m_vehicleID = jsonObj.getInt("vehicle_id");
			m_type = jsonObj.getInt("type");
			m_description = jsonObj
					.getString("description");
			m_mileage = jsonObj.getLong("mileage");
			m_endMileage = jsonObj
					.getDouble("end_miles");
			m_extraMiles = jsonObj
					.getLong("extra_miles");
			m_date = jsonObj.getLong("date");
			m_endDate = jsonObj.getLong("end_date");
			m_extraTime = jsonObj
					.getLong("extra_time");
			m_enabled = jsonObj.getInt("enabled") > 0 ? true
					: false;
			m_expired = jsonObj.getInt("expired") > 0 ? true
					: false;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the local id is optional
		try {
			// Any failure here is swallowed, leaving the current local ID in place.
			m_alertID = jsonObj.getInt("local_id");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null rather than a partial object when a put fails, for instance when org.json
	 * rejects a NaN or infinite end mileage, so callers must check for null.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();

			jsonObject.put("local_id", m_alertID);
			jsonObject.put("cloud_id", m_cloudID);
			jsonObject.put("timestamp", m_timestamp);
			jsonObject.put("vehicle_id", m_vehicleID);
			jsonObject.put("type", m_type);
			jsonObject
					.put("description", m_description);
			jsonObject.put("mileage", m_mileage);
			jsonObject
					.put("end_miles", m_endMileage);
			jsonObject.put("extra_miles", m_extraMiles);
			jsonObject.put("date", m_date);
			jsonObject.put("end_date", m_endDate);
			jsonObject.put("extra_time", m_extraTime);
			jsonObject.put("enabled", m_enabled);
			jsonObject.put("expired", m_expired);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}
}
