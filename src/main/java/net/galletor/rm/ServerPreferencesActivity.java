/*
 * Settings screen built from the server_prefs XML resource; the framework saves its edits into the
 * default shared preferences that ServerPreferences reads.
 */
package net.galletor.rm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ServerPreferencesActivity extends PreferenceActivity {

	/**
	 * Each key must equal an android:key in server_prefs, or ServerPreferences will keep returning
	 * its defaults.
	 */
	public static final String TIMEOUT = "timeout";
	public static final String AUTO_START = "auto_start";
	public static final String AUTO_START_SSID = "auto_start_ssid";
	public static final String AUTO_START_OPEN = "auto_start_open";
	public static final String PUBLIC_WEBCAM = "public_webcam";
	public static final String RSA_KEY = "rsa_key";
	public static final String SOUND_NOTIFICATION = "sound_notification";
	public static final String ICON_NOTIFICATION = "icon_notification";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.server_prefs);
    }
}
