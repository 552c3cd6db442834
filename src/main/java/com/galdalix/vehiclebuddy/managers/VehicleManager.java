/*
 * Keeps an in-memory copy of every vehicle in the database, each filled with its maintenance,
 * fill-up and alert records, behind a single instance that is created lazily. createVehicleList
 * empties the copy and walks the vehicle cursor. For each row it builds a VehicleData, appends it,
 * and hands it straight to createMaintenanceList, which refills it from two more cursors. The
 * getMaintList, getGasList and getAlertList accessors then read one vehicle's records by its
 * position in m_vehicleList. A position of -1 means the shared static VEHICLE_INDEX.
 */
package com.galdalix.vehiclebuddy.managers;

import android.database.Cursor;
import android.util.Log;

import com.galdalix.base.BaseListFragment;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

public class VehicleManager {
   /**
    * Set by the first getInstance call and returned by every later one.
    */
   protected static VehicleManager m_instance = null;
   
   /**
    * Shared selection positions, -1 when nothing is selected; of these, only VEHICLE_INDEX is read
    * in this class, as the fallback for a -1 argument.
    */
   public static int VEHICLE_INDEX = -1;
   public static int MAINTENANCE_INDEX = -1;
   public static int GAS_INDEX = -1;
   public static int ALERT_INDEX = -1;
   
   /**
    * Shared current-record slots, null until assigned; nothing in this class assigns them.
    */
   public static VehicleData VEHICLE_RECORD = null;
   public static MaintenanceData MAINT_RECORD = null;
   public static MaintenanceData GAS_RECORD = null;
   public static AlertData ALERT_RECORD = null;
   
   /**
    * Rebuilt in cursor order by createVehicleList, so a position here matches the vehicle's row
    * order from getAllVehicles.
    */
   public Vector<VehicleData> m_vehicleList;
   
   public Vector<MaintenanceData> m_maintData; 
   public Vector<MaintenanceData> m_gasData;
   public Vector<AlertData> m_alertData;
   
   /**
    * True only while createVehicleList is running; it makes a nested or repeated call return
    * without touching the list.
    */
   public boolean m_isLoading;
   
   protected VehicleManager() {
      m_vehicleList = new Vector<VehicleData>();
      
      m_maintData = new Vector<MaintenanceData>(); 
      m_gasData = new Vector<MaintenanceData>();
      m_alertData = new Vector<AlertData>();
      
      m_isLoading = false;
   }
   
   public static VehicleManager getInstance() {
      if(m_instance == null) {
         m_instance = new VehicleManager();
      }
      
      return m_instance;
   }
   
   
   public Vector<VehicleData> getVehicleList() {
      return m_vehicleList;
   }
   
   /**
    * Returns null when the index is out of range, or when it is -1 and no valid vehicle is
    * selected; any other negative index also yields null.
    */
   public Vector<MaintenanceData> getMaintList(int vehicleIndex) {
      Vector<MaintenanceData> maintList = null;
      
      // With three vehicles and VEHICLE_INDEX 1: getMaintList(2) returns vehicle 2's list,
      // getMaintList(-1) returns vehicle 1's list, and getMaintList(3) returns null.
      if(vehicleIndex >= 0 && vehicleIndex < m_vehicleList.size()) {
         maintList = m_vehicleList.elementAt(vehicleIndex).getAllMaintenance();
      } else if(vehicleIndex == -1 && VEHICLE_INDEX >= 0 && VEHICLE_INDEX < m_vehicleList.size()) {
         maintList = m_vehicleList.elementAt(VEHICLE_INDEX).getAllMaintenance();
      }
      
      return maintList;
   }
   
   /**
    * Same index rules as getMaintList, returning the vehicle's fill-up records instead.
    */
   public Vector<MaintenanceData> getGasList(int vehicleIndex) {
      Vector<MaintenanceData> gasList = null;
      
      if(vehicleIndex >= 0 && vehicleIndex < m_vehicleList.size()) {
         gasList = m_vehicleList.elementAt(vehicleIndex).getAllFillups();
      } else if(vehicleIndex == -1 && VEHICLE_INDEX >= 0 && VEHICLE_INDEX < m_vehicleList.size()) {
         gasList = m_vehicleList.elementAt(VEHICLE_INDEX).getAllFillups();
      }
      
      return gasList;
   }
   
   /**
    * Same index rules as getMaintList, returning the vehicle's alert records.
    */
   public Vector<AlertData> getAlertList(int vehicleIndex) {
      Vector<AlertData> alertList = null;
      
      if(vehicleIndex >= 0 && vehicleIndex < m_vehicleList.size()) {
         alertList = m_vehicleList.elementAt(vehicleIndex).getAllAlerts();
      } else if(vehicleIndex == -1 && VEHICLE_INDEX >= 0 && VEHICLE_INDEX < m_vehicleList.size()) {
         alertList = m_vehicleList.elementAt(VEHICLE_INDEX).getAllAlerts();
      }
      
      return alertList;
   }
   
   public void createVehicleList(boolean includeMaintData, boolean includeAlertData) {
      if(!m_isLoading) {
         m_isLoading = true;
         
         VehicleData vehicleData;
         
         // The list is cleared before the query, so a failed query leaves it empty rather than
         // holding the previous load.
         m_vehicleList.clear();
         
         Cursor vCursor = null;
         
         try {
            vCursor = Variables.VEHICLE_DB.getAllVehicles(null, null);
            
            if(vCursor != null) {
               Log.d("VehicleManager", "num vehicles in db="+vCursor.getCount());
               
                  while(vCursor.moveToNext()) {
                     vehicleData = new VehicleData(vCursor);
                     
                     m_vehicleList.add(vehicleData);
                     // Records are loaded as soon as each vehicle is added, so every vehicle in
                     // the list has its records by the time this method returns.
                     createMaintenanceList(vehicleData);
                  }
            }  
         } catch(Exception e) {
            // Any exception is only printed, so the flag reset and cursor close below still run;
            // vehicles added before the failure stay in the list.
            e.printStackTrace();
         }
         
         if(vCursor != null)
            vCursor.close();
         
         m_isLoading = false;
      }
   }
   
   /**
    * Empties the vehicle's record lists, then refills them in cursor order: maintenance rows split
    * into fill-ups or maintenance by type, then alerts. Errors are printed, not thrown, and
    * records read before a failure stay on the vehicle.
    */
   public void createMaintenanceList(VehicleData vehicleData) {
      Cursor mCursor = null;
      Cursor aCursor = null;
      
      vehicleData.clear();
      
      try {
         mCursor = Variables.VEHICLE_DB.getAllMaintenance(vehicleData.getID(), null, BaseListFragment.SORTBY_NONE);
         
       //loop over maintenance data
         while(mCursor.moveToNext()) {            
            MaintenanceData maintData = new MaintenanceData(mCursor);
            // type 7 records are fill-ups
            if(maintData.getType() == 7)
               vehicleData.addFillup(maintData);
            else 
               vehicleData.addMaintenance(maintData);         
         }
     
         // The alerts query runs only after the maintenance loop finishes, so an exception there
         // means no alerts are loaded for this vehicle.
         aCursor = Variables.VEHICLE_DB.getAllAlerts(vehicleData.getID(), null, null);
         
         //loop over alert data
         while(aCursor.moveToNext()) {
            vehicleData.addAlert(new AlertData(aCursor));
         }
      } catch(Exception e) {
         e.printStackTrace();
      }
      
      // Both closes sit outside the try, so they run after a caught exception too; either cursor
      // may still be null if its query never ran.
      if(mCursor != null)
         mCursor.close();
      if(aCursor != null)
         aCursor.close();
   }
}
