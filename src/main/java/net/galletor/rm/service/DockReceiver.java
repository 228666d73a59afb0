/*
 * Logs a dock connection on any received broadcast, then starts HTTPService only when the stored
 * autoStart preference is true.
 */
package net.galletor.rm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.galletor.rmcommon.Preferences;

public class DockReceiver extends BroadcastReceiver
{
	/**
	 * The intent's action and extras are never read, so every broadcast delivered here counts as a
	 * dock connection.
	 */
	public void onReceive(Context context, Intent intent) 
	{
		Log.v("RWD","Dock connected");
		//如果web自动启动则启动它
		if(Preferences.getPref(context).autoStart)
		context.startService(new Intent(context, HTTPService.class));
	}
}
