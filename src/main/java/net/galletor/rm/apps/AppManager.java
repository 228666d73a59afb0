/*
 * Lists the installed apps, opens an app's system details page when its row is tapped, and copies
 * an app's APK to external storage from its context menu. onCreate shows a progress dialog and
 * wires up the list. Each onResume starts a thread that reloads the apps field through loadApps
 * and getInstalledApps, then compares the getData rows from before and after. When the rows
 * differ, the thread posts MSG_LOADED to the handler, which runs refreshListView on the UI thread
 * and dismisses the dialog. Row clicks and menu actions read AppModels from the current adapter,
 * not from the field.
 */
package net.galletor.rm.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galletor.rm.R;
import net.galletor.rmcommon.ErrorMessageUtil;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

import org.apache.commons.io.FileUtils;

/**
 * Installed apps management UI.
 */
public class AppManager extends Activity  implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener
	{
	/**
	 * Item id of the only context-menu entry. onCreateContextMenu adds it and
	 * onContextItemSelected matches it to run the APK backup.
	 */
	public final static int CONTEXT_MENU_TOSD = 3;

	/**
	 * Filter system application
	 */
	public final static String FILTER_PACKAGES = "com.svox.pico, com.google.android.location, com.android.defcontainer, com.android.providers.contacts, com.google.android.marvin.soundback, com.google.android.maps.mytracks, com.android.htmlviewer, com.android.providers.calendar, com.android.bluetooth, com.android.launcher2, com.android.email.policy, com.htc.copyright, com.htc.copyright, com.android.providers.media, com.google.android.marvin.talkback, com.android.certinstaller, com.google.android.marvin.kickback, com.android.providers.drm, com.android.providers.subscribedfeeds, com.google.android.latinimetutorial, com.android.magicsmoke, com.android.providers.settings, com.android.providers.downloads, com.android.server.vpn, com.android.vending.updater, com.google.android.onetimeinitializer, com.google.android.partnersetup, com.google.android.feedback, com.android.providers.userdictionary, com.android.setupwizard, android.tts, com.android.htcsettings, com.google.android.syncadapters.calendar, android, com.android.providers.contacts, com.android.protips, com.google.android.apps.uploader, com.android.providers.applications, com.android.deskclock, com.google.android.gsf, com.google.android.syncadapters.contacts, com.google.android.backup, ";
    public final static String RESERVE_PACKAGE = "com.android.mms,com.android.contacts,com.android.phone,com.android.calendar,com.android.browser,com.android.music,com.android.email,com.android.soundrecorder,com.android.cardock,com.android.vending,com.android.camera,com.google.android.apps.maps,com.google.android.apps.googlevoice,com.google.android.voicesearch,com.google.android.talk,com.google.android.apps.translate,com.google.android.gm,com.google.android.youtube,com.android.calculator2,com.android.calculator,com.android.alarmclock,com.android.settings,,";
    
	/**
	 * Latest load, sorted by label. loadApps replaces it as a whole on the background thread
	 * started in onResume, and the UI thread reads it when it rebuilds the rows.
	 */
	private ArrayList<AppModel> apps;
	/**
	 * Id of the managed progress dialog. onCreate shows it, onCreateDialog builds it and the
	 * MSG_LOADED handler dismisses it.
	 */
	private static final int DIALOG_PROGRESS = 1;

	private static final int MENU_ITEM_HELP = 0;
	
	// The ListView for display.
	private ListView list;
	/**
	 * What-code the loader thread posts only when the rows changed. It has the same value 1 as
	 * DIALOG_PROGRESS, but the two are used as ids in separate places.
	 */
	private static final int MSG_LOADED = 1;
	
	// The first visible item on screen, ListView scroll to this when re-create by dataset changed
	private int firstVisItem = 0;
	
	/**
	 * Built while the activity is constructed on the UI thread, so messages posted by the loader
	 * thread are handled on the UI thread, where the ListView may be changed.
	 */
	private Handler handler = new Handler()
		{
	    public void handleMessage(Message msg) 
	    	{
	        switch (msg.what)
	        	{
	        	case MSG_LOADED:
	        		refreshListView();
	        		// Any exception from dismissing is ignored, so the rebuilt list is shown
	        		// whatever state the dialog is in.
	        		try
	        			{
	        			dismissDialog(DIALOG_PROGRESS);	// Dismiss progress dialog
	        			}
	        		catch(Exception e){}
	        		break;
				}
	    	}
		};
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState)
    	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage);
        
        // Shown before onResume starts the loader thread, and stays up until the first MSG_LOADED
        // arrives.
        showDialog(DIALOG_PROGRESS);
        
        list = (ListView)findViewById(R.id.list);

        list.setFocusable(true);
        
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
        
        // Get app information shared in shared preference file 
        PrefModel pref = Preferences.getPref(this);
        // Donating users get no banner; everyone else gets one from showAD.
        if (!pref.donated)
        	showAD();
    	}
    
    /**
     * Show Google AD on the screen buttom
     */
	private void showAD()
		{
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        // The banner is appended as the last child of mainLayout, after whatever that layout
        // already holds.
        layout.addView(adView);
        adView.loadAd(new AdRequest());
		}
    
    /**
     * Get applications in background, dismiss the progress dialog and show applications
     * if the number of loaded applications changed.
     */
    @Override
    protected void onResume()
    	{
    	super.onResume();
    	
    	// Apps are reloaded on every resume, off the UI thread. The list is redrawn only when the
    	// loaded rows differ from the last load's. A first load that finds no apps sends no
    	// message.
    	new Thread(){
    	public void run()
    		{
    		List<Map<String, String>> lastRows = new ArrayList<Map<String, String>>();
    		if (apps != null)
    			lastRows = getData(apps);
    		
    		loadApps();
    		
    		// Rows are compared by value, so any change in a label, version, count or order counts
    		// as a change. A change to an icon alone does not, because the icon entry holds only
    		// the row index.
    		if (!lastRows.equals(getData(apps)))
    			handler.sendEmptyMessage(MSG_LOADED);
    		}
    	}.start();
    	}
    
    @Override
    protected void onPause()
    	{
    	super.onPause();
    	}
    
    /**
     * Show the progress dialog when loading apps.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    	{
    	ProgressDialog dialog = null;
    	
        switch(id)
        	{
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(this);
                dialog.setMessage("Please wait while loading...");
                dialog.setIndeterminate(true);
                // Cancelable, so Back closes the dialog while loading goes on in the background.
                dialog.setCancelable(true);
                return dialog;
        	}
        return null;
    	}
        
    @Override
    protected void onDestroy()
    	{
    	super.onDestroy();
    	}
    
    private void loadApps()
    	{
    	apps = getInstalledApps(false);
    	}
    
    /**
     * Show the list view after data loaded
     */
    private void refreshListView()
    	{
    	// Saved before the adapter is replaced, so the new list can be scrolled back to the same
    	// place.
    	firstVisItem = list.getFirstVisiblePosition();
    	AppAdapter adapter = new AppAdapter(this, getData(apps), R.layout.app_list_item,
                new String[] {"icon", "name", "version", "lock"}, new int[] {R.id.icon, R.id.name, R.id.version, R.id.lock});
    	
    	// The adapter keeps this list, so clicks and menu actions map positions to the AppModels
    	// the rows were built from, even after a later reload replaces the field.
    	adapter.setApps(apps);
    	
        list.setAdapter(adapter);
        
        // Clamps the position when the new list is shorter. For example, a first visible position
        // of 40 with 30 rows becomes position 29.
        if(firstVisItem >= list.getCount())
        	firstVisItem = list.getCount() - 1;
        
        list.setSelection(firstVisItem);
    	}
    
    /**
     * Get data from the application list
     * @param apps applications to show
     * @return one row of list data per application
     */
    private List<Map<String, String>> getData(ArrayList<AppModel> apps)
    	{
        List<Map<String, String>> myData = new ArrayList<Map<String, String>>();
        for (AppModel app : apps)
        	{
            Map<String, String> temp = new HashMap<String, String>();
            // The icon entry holds the row's index as text (0, 1, 2, ...) rather than the
            // Drawable, because each map holds only strings.
            temp.put("icon", Integer.toString(myData.size()));
            temp.put("name", app.name);
            temp.put("version", app.version);
            
            myData.add(temp);
        	}
        return myData;
    	}
    
    /**
     * @param getSysPackages whether filtered system packages are included
     * @return installed applications sorted by name
     */
    private ArrayList<AppModel> getInstalledApps(boolean getSysPackages)
    	{
    	PackageManager pm = getPackageManager();
    	ArrayList<AppModel> res = new ArrayList<AppModel>();
        
        // Flag 0 requests no extra metadata. The package name, label and icon come from each
        // returned ApplicationInfo.
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        
        for(int i=0; i<apps.size(); i++)
       	{
        	ApplicationInfo aInfo = apps.get(i);
        	
        	// If don't include hidden packages in result.
        	if (getSysPackages == false)
        		{
        		// Ignore system packages.
        		if (needFilter(aInfo.packageName) == true)
        			{
        			Log.v("ap", "Filter apps: " + aInfo.packageName);
        			continue;
        			}
              	}
        	
        	PackageInfo pInfo;
        	
        	try
        		{
        		pInfo = pm.getPackageInfo(aInfo.packageName, 0);
        		}
        	catch (PackageManager.NameNotFoundException e)
	    		{
	    		// A package that is uninstalled between the listing and this lookup throws
	    		// NameNotFoundException and is skipped.
	    		continue;
	    		}
        	
        	AppModel appModel = new AppModel();
        	
        	appModel.pname = pInfo.packageName;
        	appModel.name = aInfo.loadLabel(pm).toString();
        	// A null version name becomes empty, and a longer one is cut to 15 characters. For
        	// example, "1.2.3.4567890-beta1" (19 characters) becomes "1.2.3.4567890-b".
        	appModel.version = pInfo.versionName == null ? "" : pInfo.versionName;
        	if (appModel.version != null && appModel.version.length() > 15)
        		appModel.version = appModel.version.substring(0, 15);
        	
        	// TODO: Get application size
        	appModel.icon = pm.getApplicationIcon(aInfo);
        	// Size and update date are not read from the package; they are set to 200 and to the
        	// moment of loading.
        	appModel.size = 200;
            
            appModel.updateDate = new Date();
            
            res.add(appModel);
       		}
        
        // Sort application by name
        Collections.sort(res);
        
        Log.v("ap", "app numbers: " + res.size());
        
        return res;
    	}
    
    /**
     * Filter the system packages when get all installed packages
     * @param packageName package to check
     * @return true if the package is in the filter list
     */
    private boolean needFilter(String packageName)
    	{
    	// Searches the list for the name followed by a comma. For example, "com.android.bluetooth"
    	// matches "com.android.bluetooth," in FILTER_PACKAGES, and the list's trailing ", " lets
    	// its last entry match too.
    	return AppManager.FILTER_PACKAGES.indexOf(packageName + ",") >= 0;
    	}
    
    /**
     * Backup application (.apk file) to SD card
     * @param name application label, used as the file name
     * @param pname package name
     * @throws Exception
     */
    private boolean backupToSD(String name, String pname) throws Exception
		{
    	// Throws NameNotFoundException if the package is gone. Like every exception here, it
    	// reaches onContextItemSelected, which shows its message in a toast.
    	ApplicationInfo appInfo = getPackageManager().getApplicationInfo(pname, PackageManager.GET_META_DATA);

        // sourceDir is the path of the installed APK, the file that gets copied.
        String sourceDir = appInfo.sourceDir;
        
        File f = new File(sourceDir);
        
        // A missing or unreadable APK is reported as copy protected, and nothing is written.
        if (f.exists()==false || f.canRead() == false)
        	throw new IOException("Failed: It's copy protected application!");
        
        File sdRoot = Environment.getExternalStorageDirectory();
        
        // Backups go under AndroidDesktop/AppManage on external storage. forceMkdir creates the
        // folder and its parents on first use and throws if it cannot.
        File destDir = new File(sdRoot.getAbsolutePath() + "/AndroidDesktop/AppManage/");
        
        if(destDir.exists()==false)
        	FileUtils.forceMkdir(destDir);
       
        File destFile = new File(destDir.getAbsolutePath() + "/" + name + ".apk");
        
        // The label becomes the file name, so the resolved path must stay inside destDir. A label
        // such as "../x" resolves outside it and is refused before anything is copied.
        if (destFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator) == false)
        	throw new IOException("Failed: Invalid file name!");
        
        // A backup with the same label is overwritten.
        FileUtils.copyFile(f, destFile);

		return true;
		}
    
    @Override
	public boolean onContextItemSelected(MenuItem item)
    	{
    	AdapterView.AdapterContextMenuInfo info;
    	try
    		{
	        // Only list rows supply an AdapterContextMenuInfo. Any other menu info fails the cast,
	        // and the item is reported as not handled.
	        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		}
    	catch (ClassCastException e)
    		{
    		return false;
    		}
    	
    	switch(item.getItemId())
    		{
    		case CONTEXT_MENU_TOSD:
    		
    			try
    				{
    				// info.position indexes the list that the shown rows were built from, which a
    				// reload may since have replaced in apps.
    				AppModel app = ((AppAdapter) list.getAdapter()).getApp(info.position);
    				backupToSD(app.name, app.pname);
    				Toast.makeText(this, R.string.app_to_sd_successfully, Toast.LENGTH_LONG).show();
    				}
    			catch (Exception e)
    				{
    				Toast.makeText(this, ErrorMessageUtil.getErrorMessage(e), Toast.LENGTH_LONG).show();
    				} 
    			
    			// Returns true even on failure, because the error has already been shown to the
    			// user.
    			return true;
    		
    		default:
    			return super.onContextItemSelected(item);
    		}
    	}
    
    /**
     * Create context menu for app manage
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    	{
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	menu.setHeaderTitle(R.string.manage);
    	menu.add(Menu.NONE, CONTEXT_MENU_TOSD, 2, R.string.app_to_sd);
    	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		// Looked up through the adapter, so the position matches the rows on screen.
		AppModel m = ((AppAdapter) parent.getAdapter()).getApp(position);
		
		// Support application detail setting page after intent release
		// android.settings.APPLICATION_DETAILS_SETTINGS
		// package:com.abc.xyz
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.FROYO)
			{
			Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + m.pname));
			startActivity(i);
			}
		else
			{
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);

		    i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		    i.putExtra("com.android.settings.ApplicationPkgName", m.pname);
		    i.putExtra("pkg", m.pname);
		    startActivity(i);
			}
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		// Adds the only options item, the help entry, which onOptionsItemSelected handles.
		menu.add(Menu.NONE, MENU_ITEM_HELP, 2, R.string.menu_app_manage_help).setIcon(android.R.drawable.ic_menu_help);

		return true;
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		boolean result = true;
		
		switch (item.getItemId())
			{
			case MENU_ITEM_HELP:
				showHelp();
				break;
				
			default:
				// Any other item returns false, leaving it unhandled here.
				result = false;
			}
		
		return result;
		}
	
	private void showHelp()
		{
		// The title is the help string in bold, and the body is the HTML help text loaded by
		// ContentUtil.getHelp.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.logo)
		.setTitle(Html.fromHtml(" <b>" + getText(R.string.app_manage_help) + "</b> "))
		.setMessage(ContentUtil.getHelp(this))
		.show();
		}
	}
