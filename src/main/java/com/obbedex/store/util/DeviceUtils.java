/*
 * Stateless static helpers that read device identifiers, cell tower data, network operator codes,
 * the MAC address and screen size from Android APIs. The cell id and LAC helpers share
 * getCellLocation, which returns null unless a location permission is granted. In that case, or
 * for an unknown cell type, both helpers report 0. MCC and MNC both split the same network
 * operator string. The screen helpers return 0 for a null context or null resources.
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

public abstract class DeviceUtils {
    /**
     * Returns null for a null context and also when reading the secure setting throws.
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        } else {
            String androidId = null;

            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return androidId;
        }
    }

    /**
     * GSM locations give the cell id and CDMA locations give the base station id. A null location
     * or any other type leaves 0.
     */
    public static int getCellId(Context context) {
        CellLocation cellLocation = getCellLocation(context);
        int cellId = 0;
        if (cellLocation instanceof GsmCellLocation) {
            cellId = ((GsmCellLocation)cellLocation).getCid();
        } else if (cellLocation instanceof CdmaCellLocation) {
            cellId = ((CdmaCellLocation)cellLocation).getBaseStationId();
        }

        return cellId;
    }

    /**
     * The null and empty results mean different things: a missing TelephonyManager leaves null,
     * while any Throwable from the lookup, such as a missing-permission error, returns "".
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = null;
        try {
            if (manager != null) {
                subscriberId = manager.getSubscriberId();
            }
        } catch (Throwable e) {
            return "";
        }
        return subscriberId;
    }

    /**
     * Same dispatch as getCellId: GSM gives the location area code and CDMA gives the network id,
     * with 0 otherwise.
     */
    public static int getLac(Context context) {
        CellLocation cellLocation = getCellLocation(context);
        int lac = 0;
        if (cellLocation instanceof GsmCellLocation) {
            lac = ((GsmCellLocation)cellLocation).getLac();
        } else if (cellLocation instanceof CdmaCellLocation) {
            lac = ((CdmaCellLocation)cellLocation).getNetworkId();
        }

        return lac;
    }

    /**
     * A check result of 0 is PackageManager.PERMISSION_GRANTED. Either fine or coarse location is
     * enough to query the TelephonyManager. Without both, the result is null.
     */
    public static CellLocation getCellLocation(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) ? tm.getCellLocation() : null;
    }

    /**
     * Finds the interface named "eth0", ignoring case. A missing interface or any exception gives
     * the fixed placeholder, while an interface with no hardware address gives "".
     */
    public static String getMacAddress() {
        try {
            NetworkInterface ethInterface = null;

            for (NetworkInterface obj : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ((obj).getName().equalsIgnoreCase("eth0")) {
                    ethInterface = obj;
                    break;
                }
            }

            if (ethInterface == null) {
                // No eth0 interface: use the placeholder address
                return "02:00:00:00:00:00";
            } else {
                byte[] hardwareAddress = ethInterface.getHardwareAddress();
                if (hardwareAddress == null) {
                    return "";
                } else {
                    StringBuilder builder = new StringBuilder();
                    int length = hardwareAddress.length;

                    for (int i = 0; i < length; ++i) {
                        byte b = hardwareAddress[i];
                        // Each byte becomes two uppercase hex digits and a colon. For bytes 0x0A
                        // and -1 the builder holds "0A:FF:", because the formatter treats a Byte
                        // as unsigned for %X.
                        builder.append(String.format("%02X:", b));
                    }

                    // Drops the trailing colon, so "0A:FF:" becomes "0A:FF". The length check
                    // covers a zero-length address.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    return builder.toString();
                }
            }
        } catch (Exception e) {
            return "02:00:00:00:00:00";
        }
    }

    /**
     * Takes the first three characters, for example "310260" gives "310". A null operator, or one
     * of three characters or fewer, is returned unchanged.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        return operator != null && operator.length() > 3 ? operator.substring(0, 3) : operator;
    }

    /**
     * Takes everything after the first three characters, so "310260" gives "260". Like getMcc, it
     * returns short or null operators unchanged, so both methods can return the same string.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return operator != null && operator.length() > 3 ? operator.substring(3) : operator;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperator() : null;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        } else {
            Resources resources = context.getResources();
            if (resources == null) {
                return 0;
            } else {
                return resources.getDisplayMetrics().heightPixels;
            }
        }
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        } else {
            Resources resources = context.getResources();
            if (resources == null) {
                return 0;
            } else {
                return resources.getDisplayMetrics().widthPixels;
            }
        }
    }
}
