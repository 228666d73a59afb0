/*
 * Starts a RemoteMobileServer when the service is created and stops it when the service is
 * destroyed. Only after start succeeds does onCreate show the status-bar notification and a toast
 * and take the Wi-Fi and partial wake locks. A failed start is reported in the app's status line
 * and the service stops itself, leaving both lock fields null, which onDestroy checks before
 * releasing.
 */
package net.galletor.rm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import net.galletor.httpserver.RemoteMobileServer;
import net.galletor.rm.R;
import net.galletor.rm.RemoteMobile;
import net.galletor.rm.RemoteMobileApp;
import net.galletor.rm.ServerPreferences;
import net.galletor.rmcommon.ErrorMessageUtil;

/**
 * Runs the web desktop's HTTP(S) server while the service lives.
 */
public class HTTPService extends Service {
    private NotificationManager mNM;

    private RemoteMobileServer server;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Set before the server starts, so Java networking prefers IPv4 addresses.
        System.setProperty("java.net.preferIPv6Addresses", "false");

        server = new RemoteMobileServer();
        try {
            server.start(this);

            showNotification();

            Toast.makeText(this, R.string.http_service_started, Toast.LENGTH_SHORT).show();

            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("Android Desktop");
            wifiLock.acquire();

            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Android Desktop");
            wakeLock.acquire();

        } catch (Exception e) {
            e.printStackTrace();
            //show the error in the status line, then give up
            ErrorMessageUtil.logErrorMessage(e);
            RemoteMobileApp.updateUI(this, ErrorMessageUtil.getErrorMessage(e), Color.RED);
            stopSelf();
        }
    }

    public void onDestroy() {
        server.stop();

        // Null when start threw, since the locks are taken only after it.
        if (wifiLock != null) wifiLock.release();
        if (wakeLock != null) wakeLock.release();

        // Uses the same id that showNotification passed to notify; it also runs when the icon
        // setting kept the notification from being shown.
        mNM.cancel(R.string.http_service_started);

        Toast.makeText(this, R.string.http_service_stopped, Toast.LENGTH_SHORT).show();
    }

    private void showNotification() {
        // With the icon setting off, nothing is shown and the sound setting is never read.
        if (ServerPreferences.isIconNotificationOn(this)) {
            CharSequence text = getText(R.string.http_service_started);

            Notification notification = new Notification(
                    R.drawable.server_icon,
                    text,
                    System.currentTimeMillis());

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, RemoteMobile.class), 0);

            notification.setLatestEventInfo(this,
                    getText(R.string.http_service_label),
                    text, contentIntent);

            // Ongoing keeps the notification in the status bar while the server runs; tapping it
            // opens the RemoteMobile activity.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            if (ServerPreferences.isSoundNotificationOn(this))
                notification.defaults |= Notification.DEFAULT_SOUND;

            mNM.notify(R.string.http_service_started, notification);
        }
    }
}
