/*
 * Runs an embedded Apache FtpServer for as long as this Android service lives. onCreate starts the
 * server on the saved port with the single account from SimpleUserManager, shows an optional
 * ongoing notification and a toast, and takes Wi-Fi and partial wake locks so the CPU and Wi-Fi
 * stay awake. onDestroy stops the server and releases what was taken. The shared running flag in
 * RemoteMobileApp is set true only after a successful start and false on stop, and the activity
 * reads it to choose its status text.
 */
package net.galletor.rm.ftp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.File;

import net.galletor.httpserver.util.IPUtil;
import net.galletor.rm.R;
import net.galletor.rm.RemoteMobile;
import net.galletor.rm.RemoteMobileApp;
import net.galletor.rm.ServerPreferences;
import net.galletor.rmcommon.ErrorMessageUtil;
import net.galletor.rmcommon.PrefModel;
import net.galletor.rmcommon.Preferences;

import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;

public class FTPService extends Service {
    private NotificationManager mNM;

    /**
     * Created in startFTPServer and stopped through stopFTPServer in onDestroy.
     */
    private FtpServer server;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        // Set before the server opens its sockets so Java networking prefers IPv4 addresses.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        
        try {
            startFTPServer(this);            
            
            showNotification();
            
            Toast.makeText(this, R.string.ftp_service_started, Toast.LENGTH_SHORT).show();
            
            // The locks are taken only after the server has started; if startFTPServer throws,
            // they stay null and onDestroy skips them.
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
            wifiLock = wm.createWifiLock("Android Desktop");
            wifiLock.acquire();
            
            PowerManager pm= (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Android Desktop");
            wakeLock.acquire(); 
            
        }catch (Exception e) {
             e.printStackTrace();
             //show exception for help
             ErrorMessageUtil.logErrorMessage(e);
             Toast.makeText(this, ErrorMessageUtil.getErrorMessage(e), Toast.LENGTH_LONG).show();
        }
    }

    public void onDestroy() {
    	try {
    		// Errors from stopping are printed and swallowed so the locks, the notification and
    		// the toast below are still handled.
    		stopFTPServer();
        } catch (Exception e) {
             e.printStackTrace();
        }

    	if (wifiLock != null) wifiLock.release(); //----<<< release it
        if (wakeLock != null) wakeLock.release(); //----<<< release it
        
    	// Uses the same id that showNotification posts with; cancelling when no notification was
    	// shown has no effect.
    	mNM.cancel(R.string.ftp_service_started);

        Toast.makeText(this, R.string.ftp_service_stopped, Toast.LENGTH_SHORT).show();
    }

    private void showNotification() {
        // The notification appears only when the server-icon setting is on.
        boolean isShowNotification = ServerPreferences.isIconNotificationOn(this);
        
        if (isShowNotification) {
            CharSequence text = getText(R.string.ftp_service_started);

            Notification notification = new Notification(
                    R.drawable.ftp_icon,
                    text,
                    System.currentTimeMillis());

            // Tapping the notification opens the RemoteMobile activity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, RemoteMobile.class), 0);

            notification.setLatestEventInfo(this, 
            		getText(R.string.ftp_service_label),
                    text, contentIntent);

            // Ongoing, so the user cannot clear it while the server runs.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            mNM.notify(R.string.ftp_service_started, notification);
        }
    }
    
    /**
     * Builds the server from saved preferences: the data-connection settings, one listener on the
     * saved port and the user manager. It then starts the server and records the running flag.
     */
    private void startFTPServer(Context context){
    	FTPPrefModel m = FTPPreferences.getPref(context);
    	
    	FtpServerFactory serverFactory = new FtpServerFactory();

    	DataConnectionConfigurationFactory dcFactory = new DataConnectionConfigurationFactory();  
        // Idle data connections close after 60 seconds, and both active and passive modes are
        // allowed.
        dcFactory.setIdleTime(60);  
        dcFactory.setActiveEnabled(true);  
        String localIp = IPUtil.getLocalIpAddress(this);
        // With a local address, active-mode connections are made from it and passive replies
        // advertise it; without one, the library defaults stay.
        if( localIp != null ){
        	dcFactory.setActiveLocalAddress(localIp);  
        	dcFactory.setPassiveExternalAddress(localIp);
        }
        // Passive transfers use only the three ports 21000, 21001 and 21002.
        dcFactory.setPassivePorts("21000-21002");
       
        DataConnectionConfiguration dcConf = dcFactory.createDataConnectionConfiguration();
    	
    	ListenerFactory factory = new ListenerFactory();
    	factory.setDataConnectionConfiguration(dcConf);
        factory.setPort(m.port);

        // The listener named default accepts control connections on the saved port, 2221 unless
        // changed.
        serverFactory.addListener("default", factory.createListener());
        
        // The user's home directory becomes the absolute path of the filesystem root.
        String homeDir = "/";
        File sysRoot = new File("/");
        if( sysRoot != null ){
        	homeDir = sysRoot.getAbsolutePath();
        }else{
        	File sdroot = Environment.getExternalStorageDirectory();
            if( sdroot != null ){
            	homeDir = sdroot.getAbsolutePath();
            }
        }
        
        int maxUploadRate = 100; //100 KB/s
        
        PrefModel rmModel = Preferences.getPref(this);
        if( rmModel.donated ) maxUploadRate = 0;//no limit
        
        // The rate is passed on in KB/s; SimpleUserManager converts it to a byte-per-second cap.
        UserManager simpleUM = new SimpleUserManager(homeDir,m.password,maxUploadRate);
        serverFactory.setUserManager(simpleUM);
        
        server = serverFactory.createServer();
        
        try {
			server.start();
			
			// Set only after start returns, so a failed start leaves the flag as it was.
			RemoteMobileApp.setFTPStatus(this, true);
		} catch (FtpException e) {
			e.printStackTrace();
			// onCreate reports it, as it does a failed bind, and shows no start
			throw new IllegalStateException(e);
		}
    }
    
    private void stopFTPServer(){
    	// Cleared before stopping, so onResume in the activity shows the start prompt even if stop
    	// throws.
    	RemoteMobileApp.setFTPStatus(this, false);
    	
    	server.stop();
    }
}
