package net.galletor.httpserver.actions;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The phone's product code, which the about page shows for support.
 */
public class RegUtil {

	/**
	 * The phone's Android id in capitals, or its build serial when it has none.
	 */
	public static String getProdCode(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null)
			id = Build.SERIAL;
		return id.toUpperCase();
	}
}
