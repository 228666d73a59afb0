package net.galletor.httpserver.actions;

import android.content.Context;

import java.io.IOException;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.util.Utility;

/**
 * Starts and stops the phone's VNC server program, which needs root. Its command is the system
 * property rm.vnc.command, by default the program in the app's files folder.
 */
public class VNCActions {
	private static Process vnc;

	public static synchronized byte[] startVNC(Context context, HttpExchange exchange) throws IOException {
		if (!Utility.checkRooted(context))
			return "Error: VNC needs a rooted phone.".getBytes();

		stopVNC();
		String command = System.getProperty("rm.vnc.command",
				context.getFilesDir().getAbsolutePath() + "/androidvncserver");
		vnc = Runtime.getRuntime().exec(new String[] { "su", "-c", command });
		return Result.TRUE;
	}

	public static byte[] stopVNC(Context context, HttpExchange exchange) {
		stopVNC();
		return Result.TRUE;
	}

	/**
	 * Ends the VNC server program if it runs.
	 */
	public static synchronized void stopVNC() {
		if (vnc != null) {
			vnc.destroy();
			vnc = null;
		}
	}
}
