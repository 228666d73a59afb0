/*
 * Static readers for server settings stored in the default shared preferences, under the keys that
 * ServerPreferencesActivity defines. Each reader supplies a default when its key is unset, so
 * callers get a value before the settings screen is ever opened. The timeout and RSA length are
 * stored as strings and parsed into ints.
 */
package net.galletor.rm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ServerPreferences {

	public static final String PREFS_NAME = "net.galletor.rm.app";
	
	public static int getTimeout(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		int timeout;
		// Values arrive as strings: "45" parses to 45, an unset key yields "30" and so 30, and a
		// non-numeric "abc" also falls back to 30.
		String timeoutText = pref.getString(ServerPreferencesActivity.TIMEOUT, "30");
		try{
			timeout = Integer.parseInt(timeoutText);
		}catch(NumberFormatException nfe){
			timeout = 30;
		}
		
		return timeout;
	}

	public static boolean getAutoStart(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to off, so the server never auto-starts until the user enables it.
		return pref.getBoolean(ServerPreferencesActivity.AUTO_START, false);
	}
	
	public static String getAutoStartSSID(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no SSID has been set.
		return pref.getString(ServerPreferencesActivity.AUTO_START_SSID, "");
	}
	
	public static boolean getAutoStartOnOpen(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ServerPreferencesActivity.AUTO_START_OPEN, false);
	}

	public static boolean isPublicWebcam(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ServerPreferencesActivity.PUBLIC_WEBCAM, false);
	}

	public static int getRSALen(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 1024 when unset. Unlike getTimeout, a stored non-numeric value throws
		// NumberFormatException here.
		String lenS = pref.getString(ServerPreferencesActivity.RSA_KEY, "1024");
		return Integer.parseInt(lenS);
	}

	public static boolean isSoundNotificationOn(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The notification settings default to on, unlike the other booleans here, which default
		// to off.
		return pref.getBoolean(ServerPreferencesActivity.SOUND_NOTIFICATION, true);
	}

	public static boolean isIconNotificationOn(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(ServerPreferencesActivity.ICON_NOTIFICATION, true);
	}

}
