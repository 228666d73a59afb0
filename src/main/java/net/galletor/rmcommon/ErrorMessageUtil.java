/*
 * Both methods fall back to "Unknown Error" when the exception or its message is null.
 * logErrorMessage logs under the "RWD" tag with the stack trace.
 */
package net.galletor.rmcommon;

import android.util.Log;

public class ErrorMessageUtil {

	public static final void logErrorMessage(Exception e){
		if (e != null && e.getMessage() != null){
			Log.e("RWD", e.getMessage(), e);
		}else{
			Log.e("RWD", "Unknown Error", e);
		}
	}
	
	public static final String getErrorMessage(Exception e){
		if (e != null && e.getMessage() != null){
			return e.getMessage();
		}else{
			return "Unknown Error";
		}
	}
}
