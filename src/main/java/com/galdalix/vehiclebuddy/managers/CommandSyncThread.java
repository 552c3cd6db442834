/*
 * Pushes one changed vehicle, maintenance or alert record to the cloud on a background thread and,
 * when the server accepts it, pulls newer cloud data through SyncManager. run picks the first
 * non-null record in the order maintenance, alert, vehicle, and sends it as a URL-encoded JSON
 * command with the stored user hash. A command that is not delivered is queued in the sync
 * database. The handler gets message 1 after a push attempt, or when sync is skipped for lack of a
 * product version or hash.
 */
package com.galdalix.vehiclebuddy.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.net.URLEncoder;

import org.json.JSONObject;

class CommandSyncThread extends Thread {
	private final Context context;
	private final MaintenanceData maintData;
	private final VehicleData vehicleData;
	private final AlertData alertData;
	private final int cmd, type;
	
	/**
	 * Created during construction, so it binds to the Looper of the thread that builds this
	 * object, not to this thread; Handler's no-argument constructor throws if that thread has no
	 * Looper.
	 */
	private Handler handler = new CommandSyncHandler(this);
	
	CommandSyncThread(Context c, MaintenanceData maint, VehicleData vehicle, AlertData alert, int cmdType, int recordType){
		context = c;
		maintData = maint;
		vehicleData = vehicle;
		alertData = alert;
		cmd = cmdType;
		type = recordType;
	}
	
	public void run(){
		try{
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
			String hash = SP.getString(LoginManager.USER_HASH_PREF, "");
			
			// Without a positive product version or a stored hash, nothing is sent or queued.
			if(Main.getProductVersion() <= 0 ||
					hash.equals("")){
				handler.sendEmptyMessage(1);
				return;
			}
			
			Utilities.openDB(context);
			Utilities.openSyncDB(context);

			JSONObject json = null;
			// Child records are serialized with their vehicle ID set to the parent's cloud ID,
			// which is how processResponse expects incoming records to refer to vehicles, and then
			// set back to the local ID; this branch needs vehicleData to be non-null.
			if(maintData != null){
				maintData.setVehicleID(vehicleData.getCloudID());
				json = maintData.toJSONObject();
				maintData.setVehicleID(vehicleData.getID());
				json.put("table", "maintenance");
			}else if(alertData != null){
				alertData.setVehicleID(vehicleData.getCloudID());
				json = alertData.toJSONObject();
				alertData.setVehicleID(vehicleData.getID());
				json.put("table", "alerts");
			}else if(vehicleData != null){
				json = vehicleData.toJSONObject();
				json.put("table", "vehicles");
			}

			// cmd travels inside the JSON, and the whole object is URL-encoded once; that same
			// encoded text is what gets queued below.
			json.put("cmd", cmd);
			String response = null,
					data = URLEncoder.encode(json.toString(), "UTF-8");
			if(NetworkManager.checkInternetConnection(context)){
				// An invalid hash logs the user out and ends the run with no queueing and no
				// handler message.
				boolean hashValid = NetworkManager.isHashValid("http://cloud.example/app/", "verify_hash.php", "h=" + hash);
				if(!hashValid){
					LoginManager.logout(context, false);
					return;
				}
				response = NetworkManager.getResponse("POST", "http://cloud.example/app/", "cmd.php", "h=" + hash + "&l=" + data);
			}

			// Once the SYNC_OK marker is removed, the reply holds the %_% separated id updates for
			// the pushed record; those are applied, and then data changed since the last sync is
			// pulled. The server time, read before the pull, becomes the new last-sync mark only
			// when processResponse reports success.
			if(response != null && response.contains("SYNC_OK")){
				String currTimeResp = NetworkManager.getResponse("GET", "http://cloud.example/app/", "time.php", "");
				//only pull data when the server returned a valid timestamp
				if(currTimeResp != null && currTimeResp.contains("time=")){
					long currentTimestamp = Long.parseLong(currTimeResp.replace("time=", ""));
					SyncManager.updatePendingTransactions(response.replace("SYNC_OK", ""));

					long lastSyncTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong(SyncManager.LAST_SYNC_TIMESTAMP, 0);
					response = SyncManager.getNewDataFromCloud(hash, lastSyncTimestamp);
					if(SyncManager.processResponse(context, response)){
						PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(SyncManager.LAST_SYNC_TIMESTAMP, currentTimestamp).commit();
					}
				}
			}else{
				// Offline, no reply, or a reply without SYNC_OK: the encoded command is queued
				// with its cmd and type, so that syncWithServer resends it through
				// getPendingCommands.
				Variables.SYNC_DB.insertCommand(cmd, type, data);
			}
			handler.sendEmptyMessage(1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
