/*
 * Holds one snapshot of the settings, and the field initializers serve as defaults.
 * Preferences.getPref fills a snapshot and save writes part of it back. forAmazon and
 * currentVersion are static and shared across the whole app, not held per instance.
 */
package net.galletor.rmcommon;

public class PrefModel {
	public static final boolean isDev = false;
	public static final int currentVersion = 62;
	
	public static boolean forAmazon = false;

	public boolean SSLEnabled = false;
	public int port = 8999;
	public String password = "";
	public boolean bridgeEnabled = false;
	public String account = "";
	public int timeout = 30;
	public boolean autoStart = false;
	public String autoStartSSID = "";
	public boolean publicWebCam = false;
	public boolean soundNotification = true;
	public boolean iconNotification = true;
	public boolean donated = false;
	public String colorMode = "rgb";
}
