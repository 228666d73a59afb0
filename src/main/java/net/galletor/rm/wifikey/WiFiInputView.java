/*
 * A LinearLayout used as the input method's view. Its statusBar tells the user the next step:
 * start the desktop server, get a WiFi address, or open the server address in a PC browser.
 * initViews must run after inflation, because updateStatus writes to statusBar.
 */
package net.galletor.rm.wifikey;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.httpserver.util.IPUtil;
import net.galletor.rm.R;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

/**
 * Web Desktop input view
 *
 */
public class WiFiInputView extends LinearLayout {

	private TextView statusBar;

    public WiFiInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public void initViews(){
		statusBar = (TextView) findViewById(R.id.statusBar);
		updateStatus();
	}

	public void updateStatus() {
		if (RemoteMobileServer.isStarted){
			//server started, check wifi address
			if (IPUtil.getLocalIpAddress(getContext()) == null){
				// Yellow marks a missing WiFi address.
				statusBar.setTextColor(Color.YELLOW);
				statusBar.setText(" " + getContext().getText(R.string.WIFI_UNAVAILABLE).toString());
			}else{
				PrefModel pref = Preferences.getPref(getContext());
				StringBuffer url = new StringBuffer(" Open ");
				if (pref.SSLEnabled){
					url.append("https://");
				}else{
					url.append("http://");
				}
				url.append(IPUtil.getLocalIpAddress(getContext()));
				url.append(":").append(pref.port).append("/ in PC browser");
				
				statusBar.setText(url.toString());
			}
		}else{
			// Shown whenever the server is not running, whatever the WiFi state.
			statusBar.setText(getContext().getText(R.string.wifi_start_desktop));
		}
	}
}
