/*
 * Reads and writes the app's SharedPreferences file PREFS_NAME in private mode. getPref builds a
 * PrefModel from seven stored keys, whose defaults match PrefModel's initializers, and from six
 * values taken from ServerPreferences. save writes back only those seven keys. The class also
 * keeps the last-seen version that decides the what's-new prompt, and an integer last_sms_date
 * option.
 */
package net.galletor.rmcommon;

import android.content.Context;
import android.content.SharedPreferences;

import net.galletor.rm.ServerPreferences;

public class Preferences {
	public final static String PREFS_NAME = "net.galletor.rm";
	
	public static void save(Context ctx, PrefModel pref){
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("SSLEnabled", pref.SSLEnabled);
		edit.putInt("port", pref.port);
		edit.putString("password", pref.password);
		edit.putBoolean("donated", pref.donated);
		edit.putString("account", pref.account);
		edit.putBoolean("bridgeEnabled", pref.bridgeEnabled);
		edit.putString("colorMode", pref.colorMode);
		// commit writes synchronously, and its boolean success result is ignored.
		edit.commit();
	}
	public static PrefModel getPref(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		PrefModel pref = new PrefModel();
		pref.SSLEnabled = sp.getBoolean("SSLEnabled", false);
		pref.port = sp.getInt("port", 8999);
		pref.password = sp.getString("password", "");
		pref.donated = sp.getBoolean("donated", false);
		pref.account = sp.getString("account", "");
		pref.bridgeEnabled = sp.getBoolean("bridgeEnabled", false);
		pref.colorMode = sp.getString("colorMode", "rgb");
		// These six values come from ServerPreferences, not from PREFS_NAME, so save does not
		// store them.
		pref.timeout = ServerPreferences.getTimeout(ctx);
		pref.autoStart = ServerPreferences.getAutoStart(ctx);
		pref.autoStartSSID = ServerPreferences.getAutoStartSSID(ctx);
		pref.publicWebCam = ServerPreferences.isPublicWebcam(ctx);
		pref.soundNotification = ServerPreferences.isSoundNotificationOn(ctx);
		pref.iconNotification = ServerPreferences.isIconNotificationOn(ctx);
		
		return pref;
	}
	
	public static int getLastVersion(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		int version = sp.getInt("last_version", 0);
		
		return version;
	}
	
	public static int getLastSMSDate(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// Returns 3 when the key has never been set.
		int option = sp.getInt("last_sms_date", 3);
		
		return option;
	}
	
	public static void setLastSMSDate(Context ctx, int option){
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("last_sms_date", option);
		edit.commit();
	}
	
	/**
	 * Returns true once per version increase. For example, a stored value of 61 is below 62, so 62
	 * is written and the method returns true; the next call reads 62 and returns false. A fresh
	 * install reads the default 0, so it also returns true.
	 */
	public static boolean showWhatsNew(Context ctx) {
		boolean show = false;
		
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int version = sp.getInt("last_version", 0);
		
		if (version < PrefModel.currentVersion){
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("last_version", PrefModel.currentVersion);
			edit.commit();
			
			show = true;
		}
		return show;
	}
}
