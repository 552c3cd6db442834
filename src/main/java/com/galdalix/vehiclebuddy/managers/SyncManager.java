/*
 * Runs two-way sync of vehicles, maintenance records, alerts and settings between the local
 * databases and the cloud server. Records travel as URL-encoded JSON objects, each followed by
 * "%_%", and are posted along with the stored user hash. syncWithServer runs the full pass: verify
 * the hash, read the server time, push records whose cloud id is -1 with vehicles first, push
 * settings, resend queued commands, and pull changes since LAST_SYNC_TIMESTAMP. Server replies are
 * applied by matching local_id to cloud_id. Single changes go through syncCommand and syncSetting,
 * which hand them to background threads that reuse the same reply handling.
 */
package com.galdalix.vehiclebuddy.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SyncManager {
	/**
	 * Keys in the default shared preferences; LAST_SYNC_TIMESTAMP holds the server time of the
	 * last applied pull, and its default of 0 is what gets sent to query.php before any pull has
	 * succeeded.
	 */
	public static String SYNC_INTERVAL_PREF = "prefSyncInterval",
						LAST_SYNC_TIMESTAMP = "prefLastSyncTimestamp";
	/**
	 * CMD_* values go in each command's "cmd" field and in queued sync rows; SYNC_* values are the
	 * record types passed to initSync and stored with queued commands.
	 */
	public static final int CMD_DELETE = 0,
							CMD_INSERT = 1,
							CMD_UPDATE = 2,
							CMD_INSERT_OR_UPDATE = 3,
							
							SYNC_VEHICLE = 0,
							SYNC_MAINTENANCE = 1,
							SYNC_ALERT = 2,
							SYNC_SETTING = 3;
	
	/**
	 * Must run off the main thread, since it makes blocking network calls in sequence; it returns
	 * silently when there is no product version, no hash or no connection.
	 */
	public static void syncWithServer(Context c, ProgressDialog progress){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(c);
		String hash = SP.getString(LoginManager.USER_HASH_PREF, "");
		
		if(Main.getProductVersion() <= 0 ||
				hash.equals("") ||
				!NetworkManager.checkInternetConnection(c)){
			return;
		}
		
		boolean hashValid = NetworkManager.isHashValid("http://cloud.example/app/", "verify_hash.php", "h=" + hash);
		if(!hashValid){
			LoginManager.logout(c, false);
			return;
		}
		
		// The server time is read before anything is pushed, and it is saved as the last-sync mark
		// only at the very end, after the pull has been applied.
		String currTimeResp = NetworkManager.getResponse("GET", "http://cloud.example/app/", "time.php", "");
		if(currTimeResp == null || !currTimeResp.contains("time=")){
			//something when wrong with the response and so the data should not be pulled
			return;
		}
		// For example, "time=1700" becomes 1700; any other text left around the number makes
		// parseLong throw out of this method.
		long currentTimestamp = Long.parseLong(currTimeResp.replace("time=", ""));
		
		Utilities.openDB(c);
		Utilities.openSyncDB(c);
		
		String commands = "";
		String response = "";
		
		/*
		 * Push all vehicles to the server
		 */
		
		commands = initSync(c, SyncManager.SYNC_VEHICLE);
		// This block, including the settings push, runs only when at least one vehicle has cloud
		// id -1.
		if(!commands.equals("")){
			response = sendCommands(hash, commands);
			// Vehicle cloud ids must be written locally before initSync(SYNC_MAINTENANCE) runs,
			// because that call stamps each child record with its vehicle's cloud id.
			if(response != null && response.contains("SYNC_OK")){
						//If the vehicle was pushed to the cloud successfully, then all cloud-id values
							// in the maintenance and alerts tables needs to be updated
				updatePendingTransactions(response.replace("SYNC_OK", ""));
				
							// Once this is done, push all maintenance data to the server
				commands = initSync(c, SyncManager.SYNC_MAINTENANCE);
				if(!commands.equals("")){
					response = sendCommands(hash, commands);
					// Here the id updates are applied for any non-null reply, whether or not it
					// contains SYNC_OK.
					if(response != null){
						updatePendingTransactions(response.replace("SYNC_OK", ""));
					}
				}
			}
			
			//Push all user settings to the cloud
			commands = "";
			
			//theme
			commands = initSetting(c, commands, Variables.THEME_PREF, SP.getString(Variables.THEME_PREF, "0"));
			//backup time
			commands = initSetting(c, commands, BackupManager.BACKUP_TIME_PREF, SP.getString(BackupManager.BACKUP_TIME_PREF, "0"));
			//backup save time
			commands = initSetting(c, commands, BackupManager.BACKUP_SAVE_PREF, SP.getString(BackupManager.BACKUP_SAVE_PREF, "0"));
			//sync time
			commands = initSetting(c, commands, SyncManager.SYNC_INTERVAL_PREF, SP.getString(SyncManager.SYNC_INTERVAL_PREF, "0"));
			//distance measure
			commands = initSetting(c, commands, Conversions.DISTANCE_PREF, SP.getString(Conversions.DISTANCE_PREF, "0"));
			//volume measure
			commands = initSetting(c, commands, Conversions.GASOLINE_PREF, SP.getString(Conversions.GASOLINE_PREF, "0"));
			
			// The reply is not read, since settings carry no local ids to update.
			sendCommands(hash, commands);
		}
		
		/*
		 * Get a list of commands from the sync db
		 */
		commands = getPendingCommands();
		/*
		 * send it to the server
		 */
		response = sendCommands(hash, commands);
		// Runs even with an empty queue, in which case the post carries an empty list; queued rows
		// are deleted only after a SYNC_OK reply.
		if(response != null && response.contains("SYNC_OK")){
			/*
			 * If the server returns an SYNC_OK message, then that means all the transactions in the table were set successfully.
			 * 	So all IDs must be updated. - my id and cloud_id - based on the response that the server sends
			 * Once that is done, all entries from the SyncDB must be cleared
			 */
			updatePendingTransactions(response.replace("SYNC_OK", ""));
			clearCommands();
			
			/*
			 * get new data from the server since the last sync
			 */
			long lastSyncTimestamp = PreferenceManager.getDefaultSharedPreferences(c).getLong(LAST_SYNC_TIMESTAMP, 0);
			
			response = getNewDataFromCloud(hash, lastSyncTimestamp);
			
			/*
			 * process response and apply updates
			 */
			boolean applied = processResponse(c, response);
			/*
			 * Once this is done, the system should have the most up to date data from the server in its local databases
			 */
			if(applied){
				// commit writes synchronously, so the new mark is stored before this method
				// returns.
				PreferenceManager.getDefaultSharedPreferences(c).edit().putLong(LAST_SYNC_TIMESTAMP, currentTimestamp).commit();
			}
		}
	}
	
	/**
	 * Joins the already URL-encoded "data" column of every queued row, each followed by "%_%"; for
	 * example, rows A and B give "A%_%B%_%". On a database error it returns whatever was gathered
	 * so far.
	 */
	private static String getPendingCommands(){
		String commands = "";
		Cursor c = null;
		try{
			c = Variables.SYNC_DB.getAllCommands();
			while(c.moveToNext()){
				commands += c.getString(c.getColumnIndex("data"))+"%_%";
			}
		}catch(Exception e){
		}
		
		if(c != null){
			c.close();
		}
		
		return commands;
	}
	
	/**
	 * Callers must pass pieces that are already URL-encoded, because "commands" goes into the body
	 * unchanged; the raw reply is returned, and callers check it for null.
	 */
	public static String sendCommands(String hash, String commands){
		return NetworkManager.getResponse("POST", "http://cloud.example/app/", "cmd.php", "h=" + hash + "&l=" + commands);
	}
	
	/**
	 * Each %_% piece is a JSON object with table, local_id, cloud_id and timestamp. The matching
	 * local row gets that cloud id and timestamp written back. A piece that fails to parse,
	 * including the single empty piece from an empty reply, is skipped on its own; String.split
	 * drops trailing empty pieces.
	 */
	static void updatePendingTransactions(String response){
		String[] responses = response.split("%_%");
		Cursor c = null;
		for(int i=0;i<responses.length;i++){
			try{
				// Only one lookup cursor is open at a time; the last one is closed after the loop.
				if(c != null) c.close();
				JSONObject jsonObj = new JSONObject(responses[i]);
				String type = jsonObj.getString("table");
				if(type.equals("vehicles")){
					c = Variables.VEHICLE_DB.getVehicle(jsonObj.getLong("local_id"));
					if(c != null){
						VehicleData vehicleData = new VehicleData(c);
						vehicleData.setCloudID(jsonObj.getInt("cloud_id"));
						vehicleData.setTimestamp(jsonObj.getLong("timestamp"));
						Variables.VEHICLE_DB.updateVehicle(vehicleData);
					}
				}
				else if(type.equals("maintenance")){
					c = Variables.VEHICLE_DB.getMaintenance(jsonObj.getLong("local_id"));
					if(c != null){
						MaintenanceData maintData = new MaintenanceData(c);
						maintData.setCloudID(jsonObj.getInt("cloud_id"));
						maintData.setTimestamp(jsonObj.getLong("timestamp"));
						Variables.VEHICLE_DB.updateMaintenance(maintData);
					}
				}
				else if(type.equals("alerts")){
					c = Variables.VEHICLE_DB.getAlert(jsonObj.getLong("local_id"));
					if(c != null){
						AlertData alertData = new AlertData(c);
						alertData.setCloudID(jsonObj.getInt("cloud_id"));
						alertData.setTimestamp(jsonObj.getLong("timestamp"));
						Variables.VEHICLE_DB.updateAlert(alertData);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(c != null){
			c.close();
		}
	}
	
	public static void clearCommands(){
		Cursor c= null;
		try{
			c = Variables.SYNC_DB.getAllCommands();
			while(c.moveToNext()){
				Variables.SYNC_DB.deleteCommand(c.getLong(c.getColumnIndex(BaseColumns._ID)));
			}
		}catch(Exception e){
		}
		
		if(c != null){
			c.close();
		}
	}
	
	public static String getNewDataFromCloud(String hash, long lastSyncTimestamp){
		return NetworkManager.getResponse("POST", "http://cloud.example/app/", "query.php", "h=" + hash + "&t=" + lastSyncTimestamp);
	}
	
	/**
	 * Returns false for a null response or when the local vehicle list cannot be read. Otherwise
	 * it returns true, even if the response has no vehicle section or some records fail and are
	 * skipped.
	 */
	public static boolean processResponse(Context c, String response){
		/*
		 * format of response:
		 * 	<Vehicles>Vehicle1%_%Vehicle2%_%VehicleN</Vehicles><Maintenance>Maintenance1%_%Maintenance2%_%Maintenance3</Maintenance>
		 * 		<Alerts>Alert1%_%Alert2</Alerts><Settings>Setting1%_%Setting2</Settings>
		 * Every value in the response is a JSON object
		 */
		if(response == null){
			return false;
		}
		Cursor cursor = null;
		int startPos = response.indexOf("<Vehicles>"),
			endPos = response.indexOf("</Vehicles>"),
			maintStartPos = response.indexOf("<Maintenance>"),
			maintEndPos = response.indexOf("</Maintenance>"),
			alertStartPos = response.indexOf("<Alerts>"),
			alertEndPos = response.indexOf("</Alerts"),
			settingStartPos = response.indexOf("<Settings>"),
			settingEndPos = response.indexOf("</Settings>");
		if(startPos > -1 && endPos > -1){
			//valid vehicle data has been retrieved
			String[] vehicles = response.substring(startPos, endPos).replace("<Vehicles>", "").split("%_%");
			String[] maintenanceRecords = response.substring(maintStartPos, maintEndPos).replace("<Maintenance>", "").split("%_%");
			String[] alerts = response.substring(alertStartPos, alertEndPos).replace("<Alerts>", "").split("%_%");
			String[] settings = response.substring(settingStartPos, settingEndPos).replace("<Settings>", "").split("%_%");
			
			//First process all new vehicles to acquire the id from the local db - so that maintenance operations can tag
			// that id
			Map<Integer, Integer> vehicleIDs = new HashMap<>();
			for(int i=0;i<vehicles.length;i++){
				try{
					if(vehicles[i].length() > 0){	
						JSONObject jsonObj = new JSONObject(vehicles[i]);
						VehicleData vehicle = new VehicleData(jsonObj);
						if(cursor != null) cursor.close();
						cursor = Variables.VEHICLE_DB.getVehicleByCloudID(vehicle.getCloudID());
						// A known cloud id is updated under its local id, or deleted when active
						// is not 1; an unknown one is inserted only when active is 1, so inactive
						// records unknown locally are ignored.
						if(cursor!= null && cursor.getCount() > 0){
							vehicleIDs.put(vehicle.getCloudID(), cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
							vehicle.setID(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
							if(jsonObj.getInt("active") == 1){
								Variables.VEHICLE_DB.updateVehicle(vehicle);
							}else{
								Variables.VEHICLE_DB.deleteVehicle(vehicle.getID());
							}
						}else{
							if(jsonObj.getInt("active") == 1){
								vehicleIDs.put(vehicle.getCloudID(), (int)Variables.VEHICLE_DB.insertVehicle(vehicle));
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			try{
				if(cursor != null) cursor.close();
				// Refilled from every local vehicle, so children of vehicles absent from this
				// response still resolve.
				cursor = Variables.VEHICLE_DB.getAllVehicles(null, null);
				while(cursor.moveToNext()){
					vehicleIDs.put(cursor.getInt(cursor.getColumnIndex("cloud_id")), cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
				}
			}catch(IllegalStateException e){
				e.printStackTrace();
				return false;
			}
			
			for(int i=0;i<maintenanceRecords.length;i++){
				try{
					if(maintenanceRecords[i].length() > 0){
						//Process maintenance records and add them to local database
						JSONObject jsonObj = new JSONObject(maintenanceRecords[i]);
						MaintenanceData maintData = new MaintenanceData(jsonObj);
						// An unknown cloud vehicle id makes get return null, and unboxing it
						// throws, so that record is skipped by the catch.
						int localVehicleID = vehicleIDs.get(maintData.getVehicleID());
						maintData.setVehicleID(localVehicleID);
						if(cursor != null) cursor.close();
						cursor = Variables.VEHICLE_DB.getMaintenanceByCloudID(maintData.getCloudID());
						if(cursor != null && cursor.getCount() > 0){
							maintData.setID((int)cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
							if(jsonObj.getInt("active") == 1){
								Variables.VEHICLE_DB.updateMaintenance(maintData);
							}else{
								Variables.VEHICLE_DB.deleteMaintenance(maintData.getID());
							}
						}else{
							if(jsonObj.getInt("active") == 1){
								Variables.VEHICLE_DB.insertMaintenance(maintData);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			for(int i=0;i<alerts.length;i++){
				try{
					if(alerts[i].length() > 0){
						//Process alerts and add them to local database
						JSONObject jsonObj = new JSONObject(alerts[i]);
						AlertData alertData = new AlertData(jsonObj);
						int localVehicleID = vehicleIDs.get(alertData.getVehicleID());
						alertData.setVehicleID(localVehicleID);
						if(cursor != null) cursor.close();
						cursor = Variables.VEHICLE_DB.getAlertByCloudID(alertData.getCloudID());
						if(cursor != null && cursor.getCount() > 0){
							alertData.setID((int)cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
							if(jsonObj.getInt("active") == 1){
								Variables.VEHICLE_DB.updateAlert(alertData);
							}else{
								Variables.VEHICLE_DB.deleteAlert(alertData.getID());
							}
						}else{
							if(jsonObj.getInt("active") == 1){
								Variables.VEHICLE_DB.insertAlert(alertData);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(c);
			
			for(int i=0;i<settings.length;i++){
				try{
					if(settings[i].length() > 0){
						JSONObject jsonObj = new JSONObject(settings[i]);
						String preference = jsonObj.getString("preference");
						// A pulled setting never overwrites the login hash or the last-sync mark;
						// every other value is stored as a string.
						if(preference.equals(LoginManager.USER_HASH_PREF) ||
								preference.equals(LAST_SYNC_TIMESTAMP)){
							continue;
						}
						SP.edit().putString(preference, jsonObj.getString("value")).commit();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		return true;
	}
	
	/**
	 * Returns immediately; the caller's thread must have a Looper, because the new thread creates
	 * its Handler while being constructed.
	 */
	public static void syncCommand(Context c, int cmd, int type, VehicleData vehicleData, MaintenanceData maintData, AlertData alertData){
		Thread thread = new CommandSyncThread(c, maintData, vehicleData, alertData, cmd, type);
		thread.start();
	}
	
	/**
	 * Each call starts its own SettingSyncThread, and the setting is pushed or queued there.
	 */
	public static void syncSetting(Context c, String pref, String value, boolean isNewSetting){
		Thread thread = new SettingSyncThread(c, pref, value);
		thread.start();
	}
	
	/**
	 * Builds a "%_%"-terminated list of encoded CMD_INSERT commands for records with cloud id -1.
	 * SYNC_VEHICLE selects vehicles; any other type selects the maintenance records and alerts of
	 * every vehicle, with the vehicle id replaced only in memory by that vehicle's cloud id. A
	 * database or JSON error stops the scan and returns what was built so far.
	 */
	public static String initSync(Context c, int type){
		String commands = "";
		Utilities.openDB(c);
		Cursor vehicleCursor = null, maintenanceCursor = null, alertCursor = null;
		try{
			vehicleCursor = Variables.VEHICLE_DB.getAllVehicles(null, null);
			while(vehicleCursor.moveToNext()){
				VehicleData vehicleData = new VehicleData(vehicleCursor);
				if(type == SyncManager.SYNC_VEHICLE){
					//If the record does not have a cloud_id then that particular record must be a newly added vehicle
					if(vehicleData.getCloudID() == -1){
						JSONObject json = vehicleData.toJSONObject();
						json.put("table", "vehicles");
						json.put("cmd", SyncManager.CMD_INSERT);
						commands += URLEncoder.encode(json.toString(), "UTF-8")+"%_%";
					}
				}else{
					// The child cursors are reopened for each vehicle, closing the previous one
					// first; the last ones are closed after the loop.
					if(maintenanceCursor != null) maintenanceCursor.close();
					maintenanceCursor = Variables.VEHICLE_DB.getAllMaintenance(vehicleData.getID(), null, null);
					while(maintenanceCursor.moveToNext()){
						MaintenanceData maintenanceData = new MaintenanceData(maintenanceCursor);
						maintenanceData.setVehicleID(vehicleData.getCloudID());
						if(maintenanceData.getCloudID() == -1){
							JSONObject json = maintenanceData.toJSONObject();
							json.put("table", "maintenance");
							json.put("cmd", SyncManager.CMD_INSERT);
							commands += URLEncoder.encode(json.toString(), "UTF-8")+"%_%";
						}
					}
					if(alertCursor != null) alertCursor.close();
					alertCursor = Variables.VEHICLE_DB.getAllAlerts(vehicleData.getID(), null, null);
					while(alertCursor.moveToNext()){
						AlertData alertData = new AlertData(alertCursor);
						alertData.setVehicleID(vehicleData.getCloudID());
						if(alertData.getCloudID() == -1){
							JSONObject json = alertData.toJSONObject();
							json.put("table", "alerts");
							json.put("cmd", SyncManager.CMD_INSERT);
							commands += URLEncoder.encode(json.toString(), "UTF-8")+"%_%";
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(vehicleCursor != null){
			vehicleCursor.close();
		}
		if(maintenanceCursor != null){
			maintenanceCursor.close();
		}
		if(alertCursor != null){
			alertCursor.close();
		}
		
		return commands;
	}

	/**
	 * Appends one encoded CMD_INSERT_OR_UPDATE settings command and its separator to commands; if
	 * building or encoding fails, the input is returned unchanged.
	 */
	public static String initSetting(Context c, String commands, String pref, String value){
		JSONObject json = new JSONObject();
		try{
			json.put("table", "settings");
			json.put("preference", pref);
			json.put("value", value);
			json.put("cmd", SyncManager.CMD_INSERT_OR_UPDATE);
			
			commands = commands + URLEncoder.encode(json.toString(), "UTF-8") + "%_%";
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return commands;
	}
}
