/*
 * Reads a fixed table of preference definitions from the default SharedPreferences and exports
 * their current values. initMapping lazily indexes the table by key into MAP_PREF, and both export
 * methods call it first. Because they walk that HashMap, output order is not table order. XML
 * output nests one element per preference inside Settings, while the JSON output is a chain of
 * URL-encoded sync records.
 */
package com.galdalix.vehiclebuddy.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.utilities.PreferenceData;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * A Class Helps To Manage Preference with Requirement
 */
public class PreferenceManager {
	// Maps key with preference data
	public static Map<String, PreferenceData> MAP_PREF = null;

	// Saves Preferences Attributes
	public static PreferenceData[] preferenceData = {
			new PreferenceData("Theme", Variables.THEME_PREF, "0", PreferenceData.TYPE_STRING),
			new PreferenceData("BackupInteval", BackupManager.BACKUP_TIME_PREF,
					"0", PreferenceData.TYPE_STRING),
			new PreferenceData("BackupSaveFile",
					BackupManager.BACKUP_SAVE_PREF, "0", PreferenceData.TYPE_STRING),
			new PreferenceData("SyncInterval", SyncManager.SYNC_INTERVAL_PREF,
					"-1", PreferenceData.TYPE_STRING),
			new PreferenceData("DistanceUnit", Conversions.DISTANCE_PREF, "0",
					PreferenceData.TYPE_STRING),
			new PreferenceData("VolumeUnit", Conversions.GASOLINE_PREF, "0",
					PreferenceData.TYPE_STRING), };

	/**
	 * The map is built only on the first call, so later edits to preferenceData are not seen. A
	 * duplicate key would replace the earlier entry.
	 */
	public static void initMapping() {
		if (MAP_PREF == null) {
			MAP_PREF = new HashMap<String, PreferenceData>();

			for (int i = 0; i < preferenceData.length; i++)
				MAP_PREF.put(preferenceData[i].getKey(), preferenceData[i]);

		}
	}

	public static XmlSerializer createXMLList(Context context,
			XmlSerializer serializer) {
		initMapping();
		try {

			// Exceptions after this tag are swallowed, so the returned serializer may hold an
			// unclosed Settings element.
			serializer.startTag(null, "Settings");
			SharedPreferences prefs = android.preference.PreferenceManager
					.getDefaultSharedPreferences(context);
			Iterator<Map.Entry<String, PreferenceData>> it = MAP_PREF
					.entrySet().iterator();
			while (it.hasNext()) {
				PreferenceData prefData = it.next().getValue();

				// Element names come from getName, such as Theme, and the text is the stored value
				// read through prefs.
				serializer.startTag(null, prefData.getName());
				serializer.text(prefData.getValue(prefs));
				serializer.endTag(null, prefData.getName());
			}
			serializer.endTag(null, "Settings");

		} catch (Exception e) {

		}

		return serializer;
	}

	public static StringBuilder createJSONList(Context context,
			StringBuilder stringBuild) {
		initMapping();

		SharedPreferences prefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(context);
		Iterator<Map.Entry<String, PreferenceData>> it = MAP_PREF.entrySet()
				.iterator();
		while (it.hasNext()) {
			PreferenceData prefData = it.next().getValue();

			// Reassigning is harmless, since buildJSON returns the builder it appended to.
			stringBuild = buildJSON(context, stringBuild, prefData, prefs);
		}

		return stringBuild;
	}

	public static StringBuilder buildJSON(Context context,
			StringBuilder stringBuild, PreferenceData preferenceData,
			SharedPreferences prefs) {

		// Creates a json obj
		JSONObject jsonObj = new JSONObject();

		// URL-encoding turns any "%" in the JSON into "%25", so the "%_%" separator cannot occur
		// inside a record and the list can be split on it.
		try {
			JSONObject jsonValue = new JSONObject();
			jsonValue.put("value", preferenceData.getValue(prefs));
			jsonValue.put("type", preferenceData.getType());

			// The inner value and type object is stored as a string, giving
			// "value":"{\"value\":\"0\",\"type\":...}".
			jsonObj.put("table", "settings");
			jsonObj.put("preference", preferenceData.getKey());
			jsonObj.put("value", jsonValue.toString());
			jsonObj.put("cmd", SyncManager.CMD_INSERT_OR_UPDATE);

			// Appends the json obj with a break
			stringBuild.append(URLEncoder.encode(jsonObj.toString(), "UTF-8")
					+ "%_%");
		} catch (Exception e) {
			// On failure nothing is appended, so this preference is left out of the list.
			e.printStackTrace();

		}
		return stringBuild;
	}
	
	/**
	 * Builds the same record layout from a key, value and type given directly instead of from a
	 * PreferenceData.
	 */
	public static StringBuilder buildJSON(Context context,
			StringBuilder stringBuild, String preference,String value,int type) {

		// Creates a json obj
		JSONObject jsonObj = new JSONObject();

		try {
			JSONObject jsonValue = new JSONObject();
			jsonValue.put("value",value);
			jsonValue.put("type", type);

			jsonObj.put("table", "settings");
			jsonObj.put("preference", preference);
			jsonObj.put("value", jsonValue.toString());
			jsonObj.put("cmd", SyncManager.CMD_INSERT_OR_UPDATE);

			// Appends the json obj with a break
			stringBuild.append(URLEncoder.encode(jsonObj.toString(), "UTF-8")
					+ "%_%");
		} catch (Exception e) {
			e.printStackTrace();

		}
		return stringBuild;
	}
	

}
