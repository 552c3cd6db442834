package com.galdalix.vehiclebuddy.utilities;

import android.database.Cursor;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Contains vehicle meta data
 */
public class VehicleData {
	
	private int m_vehicleID = 0;
	/**
	 * -1 means no cloud id has been assigned yet. getCloudID hands this value back as is.
	 */
	private int m_cloudID = -1;
	/**
	 * Both unit fields and the timestamp start at -1, so an object built with the default
	 * constructor can be told apart from one loaded from the database or the cloud.
	 */
	private long m_timestamp = -1;
	private int m_type = 0;
	private String m_vin = "";
	private String m_plateNum = "";
	private String m_insurance = "";
	private int m_year = 1900;
	private String m_make = "";
	private String m_model = "";
	private String m_notes = "";
	private float m_tirePressure = 32;
	private double m_mileage = 0;
	private int m_distanceUnit = -1;
	private int m_volumeUnit = -1;
	/**
	 * The getAll* methods return these vectors themselves. Changes a caller makes to them change
	 * this vehicle's lists.
	 */
	private Vector<MaintenanceData> m_maintenance = new Vector<MaintenanceData>();
	private Vector<MaintenanceData> m_fillup = new Vector<MaintenanceData>();
	private Vector<AlertData> m_alerts = new Vector<AlertData>();
	
	/**
	 * Default constructor
	 */
	public VehicleData(){
	}
	
	/**
	 * Constructor with a database cursor
	 * 
	 * @param cursor the object with an associated database row
	 */
	public VehicleData(Cursor cursor){
		setFromCursor(cursor);
	}
	
	/**
	 * Constructor that builds from a JSONObject
	 * 
	 * @param jsonObj the vehicle
	 */
	public VehicleData(JSONObject jsonObj){
		setFromJSONObject(jsonObj);
	}
	
	/**
	 * Gives the local ID number
	 * 
	 * @return ID number
	 */
	public int getID(){
		return m_vehicleID;
	}
	
	/**
	 * Gets the cloud ID
	 * 
	 * @return The cloud id if there is one. Otherwise -1 will be returned. 
	 */
	public int getCloudID(){
		return m_cloudID;
	}
	
	/**
	 * Retrieve the time stamp associated to the vehicle
	 * 
	 * @return the last timestamp
	 */
	public long getTimestamp(){
		return m_timestamp;
	}
	
	/**
	 * Gives the vehicle type
	 * 
	 * @return Vehicle type
	 */
	public int getType(){
		return m_type;
	}
	
	/**
	 * Provides the VIN
	 * 
	 * @return VIN
	 */
	public String getVIN(){
		return m_vin;
	}
	
	/**
	 * Gives the plate number
	 * 
	 * @return Plate number
	 */
	public String getPlateNumber(){
		return m_plateNum;
	}
	
	/**
	 * Gives the vehicle insurance
	 * 
	 * @return Vehicle insurance
	 */
	public String getInsurance(){
		return m_insurance;
	}
	
	/**
	 * Provides the vehicle year
	 * 
	 * @return Vehicle year
	 */
	public int getYear(){
		return m_year;
	}
	
	/**
	 * Gives the vehicle make
	 * 
	 * @return Vehicle make
	 */
	public String getMake(){
		return m_make;
	}
	
	/**
	 * Provides the vehicle model
	 * 
	 * @return Vehicle model
	 */
	public String getModel(){
		return m_model;
	}
	
	/**
	 * The tire size is not stored
	 * 
	 * @return Always an empty string
	 */
	public String getTireSize(){
		return "";
	}
	
	/**
	 * Get the notes related to the vehicle
	 * 
	 * @return Notes
	 */
	public String getNotes(){
		return m_notes;
	}
	
	/**
	 * Gives the tire pressure
	 * 
	 * @return The tire pressure
	 */
	public float getTirePressure(){
		return m_tirePressure;
	}
	
	/**
	 * Provides the vehicle mileage
	 * 
	 * @return Vehicle mileage as a double
	 */
	public double getMileage(){
		return m_mileage;
	}
	
	/**
	 * Gives the distance unit
	 * 
	 * @return Distance unit
	 */
	public int getDistanceUnit(){
		return m_distanceUnit;
	}
	
	/**
	 * Gives the volume unit
	 * 
	 * @return Volume unit
	 */
	public int getVolumeUnit(){
		return m_volumeUnit;
	}
	
	/**
	 * Provides maintenance
	 * 
	 * @param index Index of the maintenance record
	 * @return maintenance data
	 */
	public MaintenanceData getMaintenance(int index){
		return m_maintenance.elementAt(index);
	}
	
	/**
	 * Get all the maintenance records
	 * 
	 * @return all the maintenance records
	 */
	public Vector<MaintenanceData> getAllMaintenance(){
		return m_maintenance;
	}
	
	/**
	 * Retrieves the fillup information for the specified index
	 * 
	 * @param index Index of the fillup requested
	 * @return Fillup information
	 */
	public MaintenanceData getFillup(int index){
		return m_fillup.elementAt(index);
	}
	
	/**
	 * Get all the fillups
	 * 
	 * @return all the fillups
	 */
	public Vector<MaintenanceData> getAllFillups(){
		return m_fillup;
	}
	
	/**
	 * Retrieves the information of the specified alert index
	 * 
	 * @param index Index of the alert requests
	 * @return Alert information
	 */
	public AlertData getAlert(int index){
		return m_alerts.elementAt(index);
	}
	
	/**
	 * Gets all the alerts
	 * 
	 * @return All the alerts
	 */
	public Vector<AlertData> getAllAlerts(){
		return m_alerts;
	}
	
	/**
	 * Clears the maintenance, fillup and alert lists
	 */
	public void clear(){
		// Only the three lists are emptied. The id, timestamp and other scalar fields keep their
		// values.
		m_maintenance.clear();
		m_fillup.clear();
		m_alerts.clear();
	}
	
	/**
	 * Returns last mileage from maintenance or fillup, whichever has the highest mileage
	 * 
	 * @return last mileage
	 */
	public double getLastMileage(){
		double mileage = 0;
		// Only element 0 of each list is read, so this relies on index 0 holding the
		// highest-mileage record. With both lists empty the result is 0. Example: maintenance[0]
		// at 5000 and fillup[0] at 5200 gives 5200.
		if(m_maintenance.size() > 0) mileage = m_maintenance.elementAt(0).getMileage();
		if(m_fillup.size() > 0){
			if(m_fillup.elementAt(0).getMileage() > mileage)
				mileage = m_fillup.elementAt(0).getMileage();
		}
		return mileage;
	}
	
	/**
	 * Gets the date of the newest item
	 * 
	 * @return date
	 */
	public long getLastDate(){
		long date = 0;
		// Like getLastMileage, this reads only element 0 of each list and returns 0 when both are
		// empty.
		if(m_maintenance.size() > 0) date = m_maintenance.elementAt(0).getDate();
		if(m_fillup.size() > 0){
			if(m_fillup.elementAt(0).getDate() > date) date = m_fillup.elementAt(0).getDate();
		}
		return date;
	}
	
	/**
	 * Retrieves the description of the last maintenance realized
	 * 
	 * @return The description
	 */
	public String getLastMaint(){
		// The list is sorted newest first, so element 0 is the last maintenance. An empty list
		// gives an empty string.
		int lastIndex = m_maintenance.size() - 1;
		if(lastIndex >= 0) return m_maintenance.elementAt(0).getDescription();
		else return "";
	}
	
	/**
	 * Set the ID, when applicable
	 * 
	 * @param id
	 */
	public void setID(int id){
		m_vehicleID = id;
	}
	
	/**
	 * Sets the cloud id
	 * 
	 * @param id The cloud id
	 */
	public void setCloudID(int id){
		m_cloudID = id;
	}
	
	/**
	 * Set the timestamp used to synchronized
	 * 
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp){
		m_timestamp = timestamp;
	}
	
	/**
	 * Sets the type of vehicle
	 * 
	 * @param num
	 */
	public void setType(int num){
		m_type = num;
	}
	
	/**
	 * Sets the VIN
	 * 
	 * @param str
	 */
	public void setVIN(String str){
		m_vin = str;
	}
	
	/**
	 * Sets the plate number
	 * 
	 * @param str
	 */
	public void setPlateNumber(String str){
		m_plateNum = str;
	}
	
	/**
	 * Sets the insurance
	 * 
	 * @param str
	 */
	public void setInsurance(String str){
		m_insurance = str;
	}
	
	/**
	 * Sets the year
	 * 
	 * @param num
	 */
	public void setYear(int num){
		m_year = num;
	}
	
	/**
	 * Set the make
	 * 
	 * @param str
	 */
	public void setMake(String str){
		m_make = str;
	}
	
	/**
	 * Sets the model
	 * 
	 * @param str
	 */
	public void setModel(String str){
		m_model = str;
	}
	
	/**
	 * Does nothing; the tire size is not stored
	 * 
	 * @param str
	 */
	public void setTireSize(String str){
	}
	
	/**
	 * Sets the notes
	 * 
	 * @param  str The notes
	 */
	public void setNotes(String str){
		m_notes = str;
	}
	
	/**
	 * Sets the tire pressure
	 * 
	 * @param num The pressure
	 */
	public void setTirePressure(float num){
		m_tirePressure = num;
	}
	
	/**
	 * Sets the mileage
	 * 
	 * @param num
	 */
	public void setMileage(double num){
		m_mileage = num;
	}
	
	/**
	 * Sets the distance unit
	 * 
	 * @param unit
	 */
	public void setDistanceUnit(int unit){
		m_distanceUnit = unit;
	}
	
	/**
	 * Sets the volume unit
	 * 
	 * @param unit
	 */
	public void setVolumeUnit(int unit){
		m_volumeUnit = unit;
	}
	
	/**
	 * Adds an alert
	 * 
	 * @param a The alert
	 */
	public void addAlert(AlertData a){
		m_alerts.addElement(a);
	}
	
	/**
	 * Removes an alert
	 * 
	 * @param i The alert index
	 */
	public void removeAlert(int i){
		m_alerts.remove(i);
	}
	
	/**
	 * Gets the amount of alerts
	 * 
	 * @return The amount of alerts
	 */
	public int getAlertCount(){
		return m_alerts.size();
	}
	
	/**
	 * Adds a fillup
	 * 
	 * @param m The fillup
	 */
	public void addFillup(MaintenanceData m){
		m_fillup.addElement(m);
	}
	
	/**
	 * Removes the fillup at index i
	 * 
	 * @param i The index.
	 */
	public void removeFillup(int i){
		m_fillup.remove(i);
	}
	
	/**
	 * 
	 * @return The amount of fill ups
	 */
	public int getFillupCount(){
		return m_fillup.size();
	}
	
	/**
	 * Adds an maintenance
	 * 
	 * @param m The maintenance
	 */
	public void addMaintenance(MaintenanceData m){
		m_maintenance.addElement(m);
	}
	
	/**
	 * Removes the maintenance at index i
	 * 
	 * @param i The index
	 */
	public void removeMaintenance(int i){
		m_maintenance.remove(i);
	}
	
	/**
	 * Gets the amount of maintenance items
	 * 
	 * @return the amount of maintenance items
	 */
	public int getMaintenanceCount(){
		return m_maintenance.size();
	}
	
	/**
	 * Sets parameters from a local database query
	 * 
	 * @param cursor the database cursor
	 */
	public void setFromCursor(Cursor cursor){
		// The cursor must already sit on a row that has every column named here. getColumnIndex
		// returns -1 for a missing column, and the getter then fails.
		m_vehicleID = cursor.getInt(cursor.getColumnIndex("_id"));
		m_cloudID = cursor.getInt(cursor.getColumnIndex("cloud_id"));
		m_timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		m_type = cursor.getInt(cursor.getColumnIndex("type"));
		m_vin = cursor.getString(cursor.getColumnIndex("vin"));
		m_plateNum = cursor.getString(cursor.getColumnIndex("plate_num"));
		m_insurance = cursor.getString(cursor.getColumnIndex("insurance"));
		m_year = cursor.getInt(cursor.getColumnIndex("year"));
		m_make = cursor.getString(cursor.getColumnIndex("make"));
		m_model = cursor.getString(cursor.getColumnIndex("model"));
		m_notes = cursor.getString(cursor.getColumnIndex("tire_size")); // notes are kept in the "tire_size" column
		m_tirePressure = cursor.getFloat(cursor.getColumnIndex("tire_pressure"));
		m_mileage = cursor.getDouble(cursor.getColumnIndex("mileage"));
		m_distanceUnit = cursor.getInt(cursor.getColumnIndex("distance_unit"));
		m_volumeUnit = cursor.getInt(cursor.getColumnIndex("volume_unit"));
	}
	
	/**
	 * Sets parameters from a cloud query
	 * 
	 * @param jsonObj the JSONOBject to extract JSON data from
	 */
	public void setFromJSONObject(JSONObject jsonObj){
		// A missing or mistyped key aborts the rest of this block. Fields assigned before it keep
		// their new values, and the later ones keep their old values. Tire pressure and mileage
		// are never read from JSON.
		try {
			// The cloud id is read from "id", while toJSONObject writes it under "cloud_id".
			m_cloudID = jsonObj.getInt("id");
			m_timestamp = jsonObj.getLong("timestamp");
			m_type = jsonObj.getInt("type");
			m_vin = jsonObj.getString("vin");
			m_plateNum = jsonObj.getString("plate_nbr");
			m_insurance = jsonObj.getString("insurance");
			m_year = jsonObj.getInt("year");
			m_make = jsonObj.getString("make");
			m_model = jsonObj.getString("model");
			m_notes = jsonObj.getString("notes");
			m_distanceUnit = jsonObj.getInt("distance_unit");
			m_volumeUnit = jsonObj.getInt("volume_unit");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// local_id is optional and has its own try, so its absence cannot undo the fields above.
		// When it is missing, m_vehicleID stays unchanged.
		try{
			m_vehicleID = jsonObj.getInt("local_id");
		} catch (Exception e){}
	}
	
	/**
	 * Gets the contents of this object as a JSONObject
	 * 
	 * @return the JSONObject, or null if it could not be built
	 */
	public JSONObject toJSONObject(){
		
		// The method returns null when building fails, so callers must check before use.
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			// Tire pressure and mileage are not written, so a JSON round trip leaves them at their
			// defaults on the receiving side.
			jsonObj.put("local_id", m_vehicleID);
			jsonObj.put("cloud_id", m_cloudID);
			jsonObj.put("timestamp", m_timestamp);
			jsonObj.put("type", m_type);
			jsonObj.put("vin", m_vin);
			jsonObj.put("plate_nbr", m_plateNum);
			jsonObj.put("insurance", m_insurance);
			jsonObj.put("year", m_year);
			jsonObj.put("make", m_make);
			jsonObj.put("model", m_model);
			jsonObj.put("notes", m_notes);
			jsonObj.put("distance_unit", m_distanceUnit);
			jsonObj.put("volume_unit", m_volumeUnit);
			

		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}
}
