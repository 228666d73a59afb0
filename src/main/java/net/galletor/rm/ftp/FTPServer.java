/*
 * Lets the user set the FTP port and password, start and stop FTPService, and see where to
 * connect. The start button checks the port, stores both values and posts a message whose handler
 * starts the service. generateStatusText rebuilds the status line on resume, start and stop, from
 * the Wi-Fi address and the app's recorded FTP status. Users who have donated get the limit
 * section hidden, and everyone else gets a banner ad.
 */
package net.galletor.rm.ftp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.galletor.httpserver.util.IPUtil;
import net.galletor.rm.R;
import net.galletor.rm.RemoteMobileApp;
import net.galletor.rmcommon.ContentUtil;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

public class FTPServer extends Activity { 
	/**
	 * Message code posted by the start button and handled by handler.
	 */
	private static final int MSG_START_SERVICE = 1;
	
	private EditText password;
	private EditText port;
	private TextView statusText;
	
	/**
	 * Item id of the only options-menu entry.
	 */
	private static final int MENU_ITEM_HELP = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftpserver);
       
        // The form starts with the last saved values, or port 2221 and an empty password.
        FTPPrefModel pref = FTPPreferences.getPref(this);
        
        Button startButton = (Button) this.findViewById(R.id.startButton);
        startButton.setOnClickListener(mStartListener);
        
        Button stopButton = (Button) this.findViewById(R.id.stopButton);
        stopButton.setOnClickListener(mStopListener);
        
        statusText = (TextView) this.findViewById(R.id.ftpStatusTxt);
        password = (EditText) this.findViewById(R.id.ftpPasswordText);
        port = (EditText) this.findViewById(R.id.ftpPortText);
        
        password.setText(pref.password);
        port.setText(Integer.toString(pref.port));
        
        PrefModel rmModel = Preferences.getPref(this);
        if (rmModel.donated)
        {
        	LinearLayout limitLayout = (LinearLayout)this.findViewById(R.id.limitLayout);
        	limitLayout.setVisibility(View.GONE);
        }else
		{
        	showAD();
		}
    }

	private void showAD()
	{
		// Create the adView
	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

	    // Lookup the LinearLayout that hosts the banner
	    LinearLayout layout = (LinearLayout)findViewById(R.id.adLine);

	    // Add the adView to it
	    layout.addView(adView);

	    // Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
	}
    
    private OnClickListener mStartListener = new OnClickListener(){
		public void onClick(View v) {
			// Starts from the stored values so that only port and password are replaced.
			FTPPrefModel pref = FTPPreferences.getPref(FTPServer.this);
			
			try{
				// Accepted ports run from 1025 to 65534 inclusive. "2221" passes, "80" fails the
				// range test and "abc" throws NumberFormatException; both failures show the same
				// toast and return before anything is saved or started.
				pref.port = Integer.parseInt(port.getText().toString());
				if( pref.port < 1025 || pref.port > 65534 ){
					Toast.makeText(FTPServer.this, R.string.err_port, Toast.LENGTH_LONG).show();
					return;
				}
			}catch(NumberFormatException e){
				Toast.makeText(FTPServer.this, R.string.err_port, Toast.LENGTH_LONG).show();
				return;
			}
			
			pref.password = password.getText().toString();
			
			// Saved before the service starts because FTPService reads its port and password from
			// preferences, not from this screen.
			FTPPreferences.save(FTPServer.this, pref);
			
			statusText.setTextColor(Color.MAGENTA);
    		statusText.setText(R.string.ftp_service_starting);
    		
    		handler.sendEmptyMessage(MSG_START_SERVICE);
		}
    };
    
    private OnClickListener mStopListener = new OnClickListener(){
		public void onClick(View v) {
			Intent serverService = new Intent(FTPServer.this, FTPService.class);
	        stopService(serverService);
	        
	        // A null pref selects the start prompt, unless Wi-Fi has no address.
	        generateStatusText(null,false);
		}
    };
    
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
	    		case MSG_START_SERVICE:
	    			Intent serverService = new Intent(FTPServer.this, FTPService.class);
	    	        startService(serverService);
	    			
	    	        FTPPrefModel pref = FTPPreferences.getPref(FTPServer.this);
	    			
	    			// Forced because the service's onCreate, which records the running flag, runs
	    			// later on this same main thread, so the flag still reads false here.
	    			generateStatusText(pref,true);
	    			
	    			break;
    		}
    	}
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FTPPrefModel pref = FTPPreferences.getPref(this);
		// Not forced, so the address shows only when the app records the server as running.
		generateStatusText(pref,false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void generateStatusText(FTPPrefModel pref,boolean isForceShowStarted){
		if( IPUtil.getLocalIpAddress(this) == null ){
			statusText.setTextColor(Color.YELLOW);
    		statusText.setText(getText(R.string.WIFI_UNAVAILABLE).toString());
		}else if (pref == null){
    		statusText.setTextColor(Color.WHITE);
    		statusText.setText(getText(R.string.prompt_start_service).toString());
    	}else if(RemoteMobileApp.getFTPStatus(this) == false && isForceShowStarted == false){
    		statusText.setTextColor(Color.WHITE);
    		statusText.setText(getText(R.string.prompt_start_service).toString());
    	}else{
	    	StringBuffer url = new StringBuffer(" ");
	    	url.append("ftp://");
	        url.append(IPUtil.getLocalIpAddress(this));
	        url.append(":"
						).append(pref.port).append("/ in Browser/Explorer");
	        
	        statusText.setTextColor(Color.BLUE);
	        statusText.setText(url.toString());
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the single help item; returning true lets the menu be shown.
		menu.add(0, MENU_ITEM_HELP, 0, R.string.menu_server_help)
        	.setIcon(android.R.drawable.ic_menu_help);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any item other than help stays unhandled, and the method returns false.
		boolean handled = false;
		
		switch(item.getItemId())
		{
			case MENU_ITEM_HELP:
				showHelp();
				handled = true;
				break;
				
		}
		
		return handled;
	}
	
	private void showHelp(){
		// The help text comes from ContentUtil and is shown in a dialog with a bold title.
		ContentUtil.showDialog(this, " <b>FTP Server Help</b> ", ContentUtil.getFTPHelp(this));
	}
}
