/*
 * Sends one preference change to the cloud as a settings command on a background thread, then
 * pulls newer cloud data when the server accepts it. When online, the user hash is checked with
 * the server; when offline, it is only checked for presence. A failed check logs the user out.
 * Anything not acknowledged with SYNC_OK is queued in the sync database for a later full sync, and
 * the handler then gets message 1.
 */
package com.galdalix.vehiclebuddy.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;

import java.net.URLEncoder;

import org.json.JSONObject;

class SettingSyncThread extends Thread {
	private final Context context;
	private final String preference, value;
	/**
	 * Built on the constructing thread, so it uses that thread's Looper, and that thread must have
	 * one.
	 */
	private Handler handler = new SettingSyncHandler(this);

	SettingSyncThread(Context c, String pref, String val){
		context = c;
		preference = pref;
		value = val;
	}
	
	public void run(){
		try{
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
			String hash = SP.getString(LoginManager.USER_HASH_PREF, "");

			//offline a logged-in user's setting is queued in the sync database, as when the server fails to answer
			boolean online = NetworkManager.checkInternetConnection(context);
			// Offline, a hash counts as valid if one is stored, so a logged-in user's change can
			// still be queued; online, the server decides.
			boolean hashValid = online ? NetworkManager.isHashValid("http://cloud.example/app/", "verify_hash.php", "h=" + hash) : !hash.equals("");
			if(!hashValid){
				LoginManager.logout(context, false);
				return;
			}
			Utilities.openDB(context);
			Utilities.openSyncDB(context);
			
			JSONObject json = new JSONObject();
			json.put("table", "settings");
			json.put("preference", preference);
			json.put("value", value);
			// Same payload shape that initSetting builds during a full sync.
			json.put("cmd", SyncManager.CMD_INSERT_OR_UPDATE);

			String data = URLEncoder.encode(json.toString(), "UTF-8"),
					response = online ? NetworkManager.getResponse("POST", "http://cloud.example/app/", "cmd.php", "h=" + hash + "&l=" + data) : null;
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
				// The queue row is typed CMD_UPDATE and SYNC_SETTING, while the encoded JSON it
				// stores still carries CMD_INSERT_OR_UPDATE; getPendingCommands resends only that
				// stored JSON.
				Variables.SYNC_DB.insertCommand(SyncManager.CMD_UPDATE, SyncManager.SYNC_SETTING, data);
			}

			handler.sendEmptyMessage(1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
