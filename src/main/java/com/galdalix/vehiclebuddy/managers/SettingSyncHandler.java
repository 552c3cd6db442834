/*
 * Android Handler that keeps a reference to its SettingSyncThread and receives that thread's
 * completion message, taking no action on it.
 */
package com.galdalix.vehiclebuddy.managers;

import android.os.Handler;
import android.os.Message;

class SettingSyncHandler extends Handler {
	final SettingSyncThread thread;
	SettingSyncHandler(SettingSyncThread th){
		thread = th;
	}
	
	@Override
	public void handleMessage(Message msg){
	}
}
