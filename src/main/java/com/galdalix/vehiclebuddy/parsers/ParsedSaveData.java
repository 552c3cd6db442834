/*
 * Holds the vehicles read from a backup save, and writes backup settings straight to the app's
 * default shared preferences. Each setter commits its value before it returns. Vehicles build up
 * in the order they are added and are read back by position.
 */
package com.galdalix.vehiclebuddy.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdalix.vehiclebuddy.managers.BackupManager;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

public class ParsedSaveData {
   private SharedPreferences prefs;
   private Vector<VehicleData> vehicles;
   
   public ParsedSaveData(Context context) {
      vehicles = new Vector<VehicleData>();
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
   }
   
   public void setAutoBackup(boolean checked) {
      // commit() writes synchronously, so the value is stored on disk before the next call.
      prefs.edit().putBoolean(BackupManager.AUTO_BACKUP_PREF, checked).commit();
   }
   
   public void setBackupSave(String save) {
      prefs.edit().putString(BackupManager.BACKUP_SAVE_PREF, save).commit();
   }
   
   public void setBackupInterval(String time) {
      prefs.edit().putString(BackupManager.BACKUP_TIME_PREF, time).commit();
   }
   
   public int getVehicleCount() {
      return vehicles.size();
   }
   
   public void addVehicle(VehicleData vehicle) {
      vehicles.addElement(vehicle);
   }
   
   public VehicleData getVehicle(int index) {
      VehicleData vehicle = null;
      
      // A position past the end gives null; a negative position makes Vector.elementAt throw.
      if(index < vehicles.size()) {
         vehicle = vehicles.elementAt(index);
      }
      
      return vehicle;
   }
}
