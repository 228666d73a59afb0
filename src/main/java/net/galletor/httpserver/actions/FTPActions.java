package net.galletor.httpserver.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.RequestDefine;
import net.galletor.httpserver.util.IPUtil;
import net.galletor.rm.ftp.FTPPrefModel;
import net.galletor.rm.ftp.FTPPreferences;
import net.galletor.rm.ftp.FTPService;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

public class FTPActions {
	public static byte[] openFTP(Context context, HttpExchange exchange) {

		PrefModel pref = Preferences.getPref(context);
		byte[] results = null;
		if (pref.bridgeEnabled) {
			results = RequestDefine.FTP_PROMPT.getBytes();
			return results;
		}

		FTPPrefModel ftpPref = FTPPreferences.getPref(context);
		// startService only queues the start, so the URL is returned without waiting for the
		// server to listen.
		context.startService(new Intent(context, FTPService.class));

		StringBuilder stringBuilder = new StringBuilder("");
		String host = getHost(context, exchange);
		stringBuilder.append("ftp://admin");
		if (ftpPref.password != null && ftpPref.password.length() > 0) {
			// The password is percent-encoded so that characters such as '@' or ':' cannot end the
			// user-info part; "p@ss" becomes "p%40ss".
			stringBuilder.append(":").append(Uri.encode(ftpPref.password));
		}
		stringBuilder.append("@").append(host).append(":")
				.append(ftpPref.port);

		results = stringBuilder.toString().getBytes();

		return results;
	}

	public static byte[] promptFTP(Context context, HttpExchange exchange) {
		byte[] results = null;

		PrefModel pref = Preferences.getPref(context);
		if (pref.bridgeEnabled) {
			String webTips = "<font style='font-size:11px;font-family: tahoma, arial,helvetica,sans-serif'>This feature cannot works in bridge mode.</font>";
			results = webTips.getBytes();
			return results;
		}

		FTPPrefModel ftpPref = FTPPreferences.getPref(context);

		StringBuilder stringBuilder = new StringBuilder("");
		stringBuilder.append("ftp://admin");
		if (ftpPref.password != null && ftpPref.password.length() > 0) {
			stringBuilder.append(":").append(Uri.encode(ftpPref.password));
		}
		stringBuilder.append("@").append(getHost(context, exchange))
				.append(":").append(ftpPref.port);

		// The URL is HTML-escaped because it goes both into an href attribute and into the page
		// text.
		String ftpUrl = TextUtils.htmlEncode(stringBuilder.toString());
		String webTips = "<font style='font-size:11px;font-family: tahoma, arial,helvetica,sans-serif'>Can't navigate FTP site within Web Desktop for IE/Safari browser, please click <a href='"
				+ ftpUrl
				+ "' target='_blank'>here</a> to navigate it in new browser. <br><br>For Safari browser, sometimes you need type "
				+ ftpUrl + " in new browser manually.</font>";
		results = webTips.getBytes();
		return results;
	}

	public static byte[] stopFTP(Context context, HttpExchange exchange) {
		context.stopService(new Intent(context, FTPService.class));
		// Returns "true" whether or not the service was running.
		return "true".getBytes();
	}

	private static String getHost(Context context, HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null) {
			// The port follows the last colon, after the bracket that closes an IPv6 address.
			int p = host.lastIndexOf(":");
			if (p > host.lastIndexOf("]"))
				host = host.substring(0, p);
		} else {
			// no Host header: fall back to the device's local address
			host = IPUtil.getLocalIpAddress(context);
		}
		return host;
	}
}
