/*
 * Reads device and telephony identifiers: the Android id, cell and area values, subscriber id,
 * network operator split into MCC and MNC, model, eth0 MAC and screen size. Cell lookups go
 * through getCellLocation, which returns null without a fine or coarse location permission, and
 * its callers then return 0. Among the methods that take a Context, only the screen-size ones
 * check it for null.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.util.Collections;

public abstract class PhoneInfoUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(),
                "android_id"
        );
    }

    /**
     * A GSM location gives the cell id and a CDMA location gives the base station id; any other
     * type or a null location gives 0.
     */
    public static int getCellId(Context context) {
        CellLocation location =
                getCellLocation(context);
        if (location instanceof GsmCellLocation) {
            return ((GsmCellLocation) location).getCid();
        }
        if (location instanceof CdmaCellLocation) {
            return ((CdmaCellLocation) location).getBaseStationId();
        }
        return 0;
    }

    /**
     * Returns null when there is no TelephonyManager but an empty string when the call throws, for
     * instance a SecurityException, so callers must handle both.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null ? tm.getSubscriberId() : null;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * A GSM location gives the location area code and a CDMA location gives the network id;
     * otherwise the result is 0.
     */
    public static int getLac(Context context) {
        CellLocation location =
                getCellLocation(context);
        if (location instanceof GsmCellLocation) {
            return ((GsmCellLocation) location).getLac();
        }
        if (location instanceof CdmaCellLocation) {
            return ((CdmaCellLocation) location).getNetworkId();
        }
        return 0;
    }

    public static CellLocation
    getCellLocation(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 0 is PackageManager.PERMISSION_GRANTED, and either location permission is enough.
        if (ContextCompat.checkSelfPermission(
                context,
                "android.permission.ACCESS_FINE_LOCATION"
        ) == 0
                || ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.ACCESS_COARSE_LOCATION"
                ) == 0) {
            return
                    tm.getCellLocation();
        }
        return null;
    }

    /**
     * Only an interface named eth0 (case-insensitive) is used. Each byte becomes two uppercase hex
     * digits joined by colons, for example 0x0A, 0x1B gives "0A:1B". An eth0 without a hardware
     * address gives empty; no eth0 or any exception gives the fixed fallback.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni :
                    Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.getName().equalsIgnoreCase("eth0")) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02X:", b));
                    }
                    // Drops the trailing colon; an empty address array leaves an empty string.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(
                                sb.length() - 1
                        );
                    }
                    return sb.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * The first three characters of the operator string, e.g. "12345" gives "123". Null, or a
     * string of three characters or fewer, is returned as it is.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        return (operator == null || operator.length() <= 3) ? operator : operator.substring(0, 3);
    }

    /**
     * Everything after the third character, e.g. "12345" gives "45". The same short-input rule as
     * getMcc means a three-character operator is returned whole here too.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return (operator == null || operator.length() <= 3) ? operator : operator.substring(3);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Null when no TelephonyManager is available.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperator() : null;
    }

    /**
     * 0 for a null context or resources; otherwise the display height in pixels from the
     * resources' metrics.
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        if (res == null) {
            return 0;
        }
        return res.getDisplayMetrics().heightPixels;
    }

    /**
     * Same null handling as getScreenHeight, returning the width in pixels.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        if (res == null) {
            return 0;
        }
        return res.getDisplayMetrics().widthPixels;
    }
}
