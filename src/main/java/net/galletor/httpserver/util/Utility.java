package net.galletor.httpserver.util;

import android.content.Context;
import android.util.Log;

public class Utility {
    /**
     * True whenever starting su does not throw. The process's exit result is not examined, and
     * the process is ended at once.
     */
    public static boolean checkRooted(Context c) {
        try {
            Runtime.getRuntime().exec("su").destroy();
        } catch (Exception e) {
            Log.v("RWD", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Falls back to a fixed text when the exception has no message.
     */
    public static final byte[] errHandler(Exception e) {
        if (e.getMessage() == null)
            return "Error: unknown reason.".getBytes();
        else
            return ("Error: " + e.getMessage()).getBytes();
    }
}
