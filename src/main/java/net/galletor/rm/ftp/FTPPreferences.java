/*
 * Stores the FTP port and password in a private shared-preferences file, and reads them back into
 * a new FTPPrefModel, giving port 2221 and an empty password when nothing is stored.
 */
package net.galletor.rm.ftp;

import android.content.Context;
import android.content.SharedPreferences;

public class FTPPreferences {
	public static final String PREFS_NAME = "net.galletor.rm.ftp";
	
	public static void save(Context ctx, FTPPrefModel m){
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt("port", m.port);
		editor.putString("password", m.password);
		
		// commit writes synchronously, so a getPref call that follows sees the new values.
		editor.commit();
	}
	
	public static FTPPrefModel getPref(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		FTPPrefModel m = new FTPPrefModel();
		
		m.port = settings.getInt("port", 2221);
		m.password = settings.getString("password", "");
		
		return m;
	}
}
