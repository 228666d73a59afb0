/*
 * Main tabbed screen. It builds three tabs, for the web desktop, the FTP server and app
 * management, and each tab launches its own activity through an Intent. After the tabs exist, it
 * may show a what's-new dialog and may start the HTTP service, each driven by stored preferences.
 */
package net.galletor.rm;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TabHost;

import net.galletor.rm.apps.AppManager;
import net.galletor.rm.ftp.FTPServer;
import net.galletor.rm.service.HTTPService;
import net.galletor.rmcommon.ContentUtil;
import net.galletor.rmcommon.Preferences;

public class RemoteMobile extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content exists, so this comes before
		// getTabHost, which sets up the activity's content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent(this, WebServer.class);

		spec = tabHost.newTabSpec("web_server").setIndicator(getText(R.string.web_desktop),
						res.getDrawable(R.drawable.server_icon))
						.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent(this, FTPServer.class);
		spec = tabHost.newTabSpec("ftp_server").setIndicator(getText(R.string.ftp_server),
						res.getDrawable(R.drawable.ftp_icon))
						.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent(this, AppManager.class);
		spec = tabHost.newTabSpec("app_manage").setIndicator(getText(R.string.app_manage),
						res.getDrawable(R.drawable.apps))
						.setContent(intent);
		tabHost.addTab(spec);
		
		// Preferences decides whether the dialog is due; this class only shows it.
		if(Preferences.showWhatsNew(this)){
			showWhatsNew();
		}
		
		// Auto start service
		if(ServerPreferences.getAutoStartOnOpen(this)){
			// Runs once per onCreate and only when auto-start-on-open is set, which
			// ServerPreferences defaults to false.
			Intent service = new Intent(this, HTTPService.class);
			startService(service);
		}
	}
	
	/**
	 * The dialog has a bold HTML title and a message from ContentUtil, but no buttons, so it
	 * closes only by being cancelled.
	 */
	private void showWhatsNew(){
		new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle(Html.fromHtml(" <b>What's new</b> "))
		.setMessage(ContentUtil.getWhatsNew(this)).show();
	}
	
	/**
	 * Adds nothing beyond the superclass behavior.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
