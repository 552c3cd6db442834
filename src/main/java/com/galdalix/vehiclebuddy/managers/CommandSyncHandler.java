/*
 * Android Handler that keeps a reference to its CommandSyncThread and receives that thread's
 * completion message, taking no action on it.
 */
package com.galdalix.vehiclebuddy.managers;

import android.os.Handler;
import android.os.Message;

class CommandSyncHandler extends Handler {
	final CommandSyncThread thread;
	CommandSyncHandler(CommandSyncThread th){
		thread = th;
	}
	
	@Override
	public void handleMessage(Message msg){
	}
}
