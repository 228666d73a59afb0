/*
 * Finds the device's local IP address as text. It prefers the Wi-Fi address and otherwise takes
 * the first non-loopback address of any network interface, returning null when neither is
 * available.
 */
package net.galletor.httpserver.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPUtil {
    public static String getWifiIP(Context context){
        try {
            WifiManager wifiMgr = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // The Wi-Fi address is an int with the first octet in the low byte. Any failure, such
            // as a missing Wi-Fi service, returns null.
            int ipAddress = wifiInfo.getIpAddress();
            // local has not connected to wifi
            if (ipAddress == 0)
                return null;
            String ip = (ipAddress & 0xFF) + "." +  ((ipAddress >> 8) & 0xFF) + "."
                    + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
            return ip;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLocalIpAddress(Context c) {
        String ip = IPUtil.getWifiIP(c);
        if(ip != null)
            return ip;
        
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6. If none is found or a SocketException occurs, ip is still null.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ip;
    }
}
