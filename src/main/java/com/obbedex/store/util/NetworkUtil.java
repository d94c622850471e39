/*
 * Reads three network facts, each from a different source. The Wi-Fi BSSID comes from WifiManager,
 * a local IPv4 address comes from walking the network interfaces, and a coarse connection class
 * comes from the active NetworkInfo. Every method catches any exception, prints it and returns
 * null or 0. Callers therefore get a missing value instead of a crash.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts for the ad reports: Wi-Fi BSSID, local IPv4 address and connection type.
 */
public abstract class NetworkUtil {

    /** BSSID of the connected Wi-Fi, or null when there is none or it cannot be read. */
    public static String getBssid(Context context) {
        try {
            // The Wi-Fi service is looked up on the application context. A null manager or null
            // connection info gives null.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            return info != null ? info.getBSSID() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** First non-loopback IPv4 address of this device, or null. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them. With
            // several active interfaces, the result is whichever IPv4 address comes first, and
            // IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0 no connection or unknown, 1 Wi-Fi (or Ethernet), 2 2G, 3 3G, 4 4G.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // A network that exists but is not connected is reported the same as no network, as 0.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Ethernet is reported together with Wi-Fi as 1. Other types fall through to the
            // subtype switch below.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 1;
            }
            // Mobile subtypes are grouped by generation. Any subtype not listed here, such as
            // NETWORK_TYPE_NR, returns 0 just like no connection.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
