/*
 * Holds the FTP port and password kept by FTPPreferences.
 */
package net.galletor.rm.ftp;

public class FTPPrefModel {
	public static final boolean DEBUG = true;
	
	public int port = 2221;
	public String password = "";
}
