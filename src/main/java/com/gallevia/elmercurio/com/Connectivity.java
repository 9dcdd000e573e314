/*
 * Reads the active network from the system ConnectivityManager and answers whether the device is
 * connected, on WiFi, on mobile, or on a link counted as fast. Each query calls getNetworkInfo
 * afresh, so nothing is kept between calls. The type checks go through connectedType, which turns
 * a missing or disconnected network into -1, a value that matches neither TYPE_WIFI nor
 * TYPE_MOBILE.
 */
package com.gallevia.elmercurio.com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network, from the ConnectivityManager.
 */
public class Connectivity {

    /**
     * Returns null when there is no active network, so every caller must check for null before
     * using the result.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A null result counts as not connected, and the null check must come before isConnected
        // is called on it.
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        // A WiFi network that exists but is not connected yields -1 from connectedType, so this
        // returns false rather than true.
        return connectedType(getNetworkInfo(context)) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        return connectedType(getNetworkInfo(context)) == ConnectivityManager.TYPE_MOBILE;
    }

    /** The type of a connected network, else -1: one reading, so type and state agree. */
    private static int connectedType(NetworkInfo info) {
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * Connected on WiFi, or on a mobile network of a fast sub-type (3G and newer).
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The subtype read below comes from this same info object, so it belongs to the network
        // whose type was just checked.
        int type = connectedType(info);
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // This is reached only when the type is TYPE_MOBILE, which means info was non-null. Any
        // subtype not listed falls to default and counts as slow. For example, LTE returns true,
        // while NETWORK_TYPE_UNKNOWN (0) returns false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }
}
