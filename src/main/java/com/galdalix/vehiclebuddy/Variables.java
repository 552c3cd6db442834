package com.galdalix.vehiclebuddy;

import com.galdalix.utilities.SyncDB;
import com.galdalix.vehiclebuddy.managers.MessageManager;
import com.galdalix.vehiclebuddy.utilities.VehicleDB;

import java.util.Calendar;

/**
 * Constants and state shared by the whole app.
 */
public class Variables
{
	public static String PKG_NAME = "com.galdalix.vehiclebuddy";
	
	// databases, opened by Utilities.openDB / openSyncDB
	
	public static VehicleDB VEHICLE_DB = null;
	public static SyncDB SYNC_DB = null;
	
	// product and version
	
	public static int BASE_PRODUCT_ID = com.galdalix.base.BaseActivity.VER_BASIC;
	public static String BASE64_PUBLIC_KEY = "";
	public static int CUR_VERSION = 0;
	public static int APP_ID = 0;
	public static String USER_AGENT = "";
	public static int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
	
	// preference keys
	
	public static String THEME_PREF = "prefTheme";
	public static String VERSION_PREF = MessageManager.VERSION_PREF;
	public static String UPGRADE_PREF = "prefUpgrade";
	public static String CONTACT_PREF = "prefContact";
	public static String HELP_PREF = "prefHelp";
	public static String CHANGE_LOG_PREF = "prefChangeLog";
	public static String DEV_PREF = "prefDev";
	public static String EULA_PREF = "prefEula";
	public static String LOGIN_PREF = "prefLogin";
	public static String CLEAR_PREF = "prefClear";
	public static String SAVE_PREF = "prefSave";
	public static String LOAD_PREF = "prefLoad";
	
	// icons by vehicle type (AddVehicle spinType position) and by maintenance type (7 = fill up)
	
	public static int[] vTypeRes = { R.drawable.type_car, R.drawable.type_truck, R.drawable.type_suv,
		R.drawable.type_motorcycle, R.drawable.type_boat, R.drawable.type_other };
	public static int[] typeIconRes = { R.drawable.maint_oil, R.drawable.maint_tires, R.drawable.maint_brakes,
		R.drawable.maint_filter, R.drawable.maint_battery, R.drawable.maint_inspection, R.drawable.maint_repair,
		R.drawable.maint_fuel };
}
