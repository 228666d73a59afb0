/*
 * Main control screen for the HTTP server. onCreate fills the form from saved preferences and
 * registers handler with RemoteMobileApp. Start validates the form, saves it, shows a starting
 * status and posts MSG_START_SERVICE, which handler turns into starting HTTPService; Stop stops
 * HTTPService and FTPService. Status text is set through RemoteMobileApp.updateUI and redrawn when
 * handler gets MSG_SHOW_STATUS. The donated preference switches off the ad banner and the donate
 * menu item and enables the SSL checkbox.
 */
package net.galletor.rm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.httpserver.util.IPUtil;
import net.galletor.rm.ftp.FTPService;
import net.galletor.rm.service.HTTPService;
import net.galletor.rmcommon.ContentUtil;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

public class WebServer extends Activity {
	/**
	 * Message codes that handler switches on; any other what value is ignored there.
	 */
	public static final int MSG_START_SERVICE 	= 1; 
	public static final int MSG_SHOW_STATUS   	= 2; 

	/**
	 * Item ids shared by onCreateOptionsMenu, which adds the items, and onOptionsItemSelected,
	 * which dispatches on them.
	 */
	private static final int MENU_ITEM_HELP		= 0;
	private static final int MENU_ITEM_ABOUT	= 1;
	private static final int MENU_ITEM_SETTING	= 2;
	private static final int MENU_ITEM_DONATE	= 3;
	private static final int MENU_ITEM_MORE		= 4;
	private static final int MENU_ITEM_FEATURED	= 5;
	private Button startButton;
	private Button stopButton;
	
	private TextView statusText;
	private EditText port;
	private EditText password;
	private CheckBox sslEnabled;

	private EditText account;
	private CheckBox bridgeEnabled;
	private LinearLayout accountLayout;
	private TextView bridgeDesc;
	private TextView quickGuide;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefModel pref = Preferences.getPref(this);

        setContentView(R.layout.webserver);
        // Passes handler to RemoteMobileApp together with this activity, before any status update
        // is made below.
        RemoteMobileApp.setUIHandler(this, handler);
        
        startButton = (Button) this.findViewById(R.id.startButton);
        startButton.setOnClickListener(mStartListener);
        stopButton = (Button) this.findViewById(R.id.stopButton);
        stopButton.setOnClickListener(mStopListener);
        statusText = (TextView) this.findViewById(R.id.statusTxt);
        
        sslEnabled = (CheckBox) this.findViewById(R.id.sslEnabled);
        sslEnabled.requestFocus();
        password = (EditText) this.findViewById(R.id.passwordText);
        port = (EditText) this.findViewById(R.id.portText);
        
        bridgeEnabled = (CheckBox) this.findViewById(R.id.bridgeEnabled);
        account = (EditText) this.findViewById(R.id.accountText);
        accountLayout = (LinearLayout) this.findViewById(R.id.accountLayout);
        bridgeDesc = (TextView) this.findViewById(R.id.bridgeDesc);
        
        quickGuide = (TextView) this.findViewById(R.id.quickGuide);
        
        // At this point the checkbox still holds its layout default, not the saved value. The
        // listener registered below keeps the account row in step when setChecked later changes
        // the state.
        if (!bridgeEnabled.isChecked()) { // Do not shows account setting
			accountLayout.setVisibility(android.view.View.GONE);
		}else {
			accountLayout.setVisibility(android.view.View.VISIBLE);
		}
        
        bridgeEnabled.setOnCheckedChangeListener(mBridgeListener);
        bridgeDesc.setOnClickListener(mBridgeDescClicker);
        quickGuide.setOnClickListener(mQuickGuideClicker);
        
        // Without a donation the SSL checkbox is disabled but still shows the saved SSL value.
        // With one, the SSL description is hidden with INVISIBLE, so its space in the layout is
        // kept.
        if (!pref.donated ) {
        	sslEnabled.setEnabled(false);
		}else {
          	TextView sslDesc = (TextView) this.findViewById(R.id.sslDesc);
          	sslDesc.setVisibility(View.INVISIBLE);
		}
        
        if (pref.SSLEnabled) { 
        	sslEnabled.setChecked(true);
		}else {
			sslEnabled.setChecked(false);
		}
        
        password.setText(pref.password);
        port.setText(Integer.toString(pref.port));
        
        if (pref.bridgeEnabled) { 
        	bridgeEnabled.setChecked(true);
		}else {
			bridgeEnabled.setChecked(false);
		}
        account.setText(pref.account);
        
        if (!pref.donated) {
        	showAD();
		}
    }
    
    /**
     * Builds a banner AdView, appends it to the adLine layout and starts loading it. onCreate
     * calls this only when the user has not donated.
     */
    private void showAD() {
    	AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    	LinearLayout layout = (LinearLayout)this.findViewById(R.id.adLine);
    	layout.addView(adView);
    	adView.loadAd(new AdRequest());
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs every time the screen returns to the foreground, so the status reflects Wi-Fi and
    	// server changes made while it was hidden.
    	startButton.requestFocus();
    	restoreStatusText();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }

    public void restoreStatusText() {
    	// The checks run in order. A missing local IP wins even if the server is running, and then
    	// the status shows the yellow Wi-Fi warning. A started server shows in blue, as the bridge
    	// URL text in bridge mode or otherwise the URL built from the saved preferences. In any
    	// other case the white start prompt is shown.
    	if (IPUtil.getLocalIpAddress(this) == null) {
			RemoteMobileApp.updateUI(this, this.getText(R.string.WIFI_UNAVAILABLE).toString(), android.graphics.Color.YELLOW);
    	}else if (RemoteMobileServer.isStarted) {
			PrefModel pref = Preferences.getPref(this);
			if (pref.bridgeEnabled) {
				RemoteMobileApp.updateUI(this, this.getText(R.string.bridge_url).toString(), android.graphics.Color.BLUE);
			}else {
				RemoteMobileApp.updateUI(this, RemoteMobileServer.generateURL(this, pref), android.graphics.Color.BLUE);
			}
		}else {
			RemoteMobileApp.updateUI(this, this.getText(R.string.prompt_start_service).toString(), android.graphics.Color.WHITE);
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_HELP, 0, R.string.menu_server_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ITEM_SETTING, 1, R.string.menu_server_setting).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, MENU_ITEM_ABOUT, 2, R.string.menu_about).setIcon(R.drawable.logo);
        // The donate item is added only while the user has not donated. The order values 0, 1, 2,
        // 3 and 5 set the display order.
        PrefModel pref = Preferences.getPref(this);
        if (!pref.donated ) {
            menu.add(0, MENU_ITEM_DONATE, 3, R.string.menu_donate).setIcon(R.drawable.donate);
		}
        menu.add(0, MENU_ITEM_MORE, 5, R.string.menu_more_apps).setIcon(android.R.drawable.ic_menu_more);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not handled here return false, so the platform can process them.
		switch (item.getItemId()) {
		case MENU_ITEM_HELP:
			showHelp();
			break;
		case MENU_ITEM_ABOUT:
			showAbout();
			break;
			
		case MENU_ITEM_SETTING:
			Intent intent = new Intent();
			intent.setClass(this, ServerPreferencesActivity.class);
			startActivity(intent);
			break;
			
		case MENU_ITEM_DONATE:
			// PrefModel.forAmazon selects a web store link; otherwise a market: URI is used.
			if (PrefModel.forAmazon) {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android/net.galletor.rmp"));
				startActivity(storeIntent);
			}else {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.galletor.rmp"));
				startActivity(storeIntent);
			}
			break;

		case MENU_ITEM_MORE:
			if (PrefModel.forAmazon) {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&node=2350149011&field-brandtextbin=Acme%20Labs" ));
				startActivity(storeIntent);
			}else {
				// If no installed app handles the market: URI, startActivity throws and the user
				// sees a toast instead.
				try {
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=\"Acme Labs\""));
					startActivity(storeIntent);
				} catch (Exception e) {
					Toast.makeText(this, "Not found Android Market", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case MENU_ITEM_FEATURED:
			try {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/cp/ad.jsp"));
				startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(this, "Not found Android Market", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Information for about and help
	 */
	private void showHelp() {
		showDialog(" <b>Web Desktop Help</b> ", ContentUtil.getHelp(this));
	}
	private void showAbout() {
		showDialog(" <b>Android Desktop</b> ", ContentUtil.getAbout(this));
	}
	
	private void showBridgeDesc() {
		new AlertDialog.Builder(this)
    	.setIcon(R.drawable.logo)
    	.setTitle(Html.fromHtml(" <b>About Bridge Mode</b> "))
    	.setMessage(ContentUtil.getBridgeDesc(this)).show();
	}

	/**
	 * Inflates the about layout and puts the content into its message view. LinkMovementMethod
	 * makes links in the content clickable, and the title is parsed as HTML.
	 */
	private void showDialog(String title, CharSequence content) {
		View aboutPane = View.inflate(this, R.layout.about, null);
		final TextView message = (TextView) aboutPane.findViewById(R.id.message);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		message.setText(content);

		new AlertDialog.Builder(this)
        .setIcon(R.drawable.logo)
        .setTitle(Html.fromHtml(title))
        .setView(aboutPane).show();
	}
	
	private CompoundButton.OnCheckedChangeListener mBridgeListener = new CompoundButton.OnCheckedChangeListener() {
		// Reads the checkbox itself instead of isChecked, which gives the same result as the check
		// in onCreate.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!bridgeEnabled.isChecked()) { // Do not shows account setting
				accountLayout.setVisibility(android.view.View.GONE);
			}else {
				accountLayout.setVisibility(android.view.View.VISIBLE);
			}
		}
	};
	
	private View.OnClickListener mBridgeDescClicker = new View.OnClickListener() {
		public void onClick(View v) {
			showBridgeDesc();
		}
	};

	private View.OnClickListener mQuickGuideClicker = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WebServer.this, QuickGuide.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mStartListener = new View.OnClickListener() {
		public void onClick(View v) {
			String mailAccount = account.getText().toString();
			String pass = password.getText().toString();
			
			if (bridgeEnabled.isChecked()) {
				// Bridge mode needs an account of at least three characters that contains '@' and
				// a non-empty password. For example, "a@b" passes and "ab" fails. Each failure
				// shows a toast, focuses the faulty field and aborts the start.
				if (mailAccount==null || mailAccount.length()<3 || mailAccount.indexOf('@')<0) {
					Toast.makeText(WebServer.this, R.string.err_account, Toast.LENGTH_LONG).show();
					account.requestFocus();
					return;
				}
				if (pass == null || pass.length()== 0) {
					Toast.makeText(WebServer.this, R.string.err_pass, Toast.LENGTH_LONG).show();
					password.requestFocus();
					return;
				}
			}
			
			PrefModel pref = Preferences.getPref(WebServer.this);
			// The port must parse as an integer from 1025 to 65534. For example, "8080" is
			// accepted, "80" is rejected by the range check and "abc" hits the
			// NumberFormatException branch; both failures show the same toast.
			try {
				pref.port = Integer.parseInt(port.getText().toString());
				if (pref.port < 1025 || pref.port > 65534) {
					Toast.makeText(WebServer.this, R.string.err_port, Toast.LENGTH_LONG).show();
					port.requestFocus();
					return;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(WebServer.this, R.string.err_port, Toast.LENGTH_LONG).show();
				port.requestFocus();
				return;
			}

			// The form values are copied into pref only after every check has passed, so a
			// rejected start never saves them.
			pref.SSLEnabled = sslEnabled.isChecked();
			pref.password = password.getText().toString();
			pref.bridgeEnabled = bridgeEnabled.isChecked();
			pref.account = mailAccount;

			// Persisted before MSG_START_SERVICE is posted, so the saved values are already stored
			// when HTTPService is started.
			Preferences.save(WebServer.this, pref);

	        RemoteMobileApp.updateUI(WebServer.this, 
	        	WebServer.this.getText(R.string.http_service_starting).toString(), android.graphics.Color.MAGENTA);
	        // The start goes through handler's queue, so the magenta "starting" status is set
	        // before startService runs.
	        handler.sendEmptyMessage(WebServer.MSG_START_SERVICE);
		}
	};
	
	private View.OnClickListener mStopListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clears the starting flag, then stops both services whether or not they were running,
			// and resets the status to the white start prompt.
			RemoteMobileServer.isStarting = false;
			WebServer.this.stopService(new Intent(WebServer.this, HTTPService.class));
			WebServer.this.stopService(new Intent(WebServer.this, FTPService.class));
			RemoteMobileApp.updateUI(WebServer.this, 
				WebServer.this.getText(R.string.prompt_start_service).toString(), android.graphics.Color.WHITE);
		}
	};
	// ///////////////////////////////////////////////////////////////////////////////
	//	Main Handler, starts the HTTP service and shows the status text.
	// ///////////////////////////////////////////////////////////////////////////////
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, because the field is initialised during
		// construction. MSG_SHOW_STATUS carries no payload; the text and colour are fetched from
		// RemoteMobileApp when it is handled.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WebServer.MSG_START_SERVICE:
				WebServer.this.startService(new Intent(WebServer.this, HTTPService.class));
				break;
			case WebServer.MSG_SHOW_STATUS:
				String text = RemoteMobileApp.getStatusText(WebServer.this);
				int color = RemoteMobileApp.getStatusColor(WebServer.this);
				statusText.setTextColor(color);
				statusText.setText(text);
				break;
			}
		}
	};
}
