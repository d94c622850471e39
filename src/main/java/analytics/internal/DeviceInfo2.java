/*
 * Static getters that read device, network and locale facts from Build, Locale, system services
 * and secure settings for the tracker's payloads. Several getters only forward to another one
 * (getDeviceUdid to getUdid, getDeviceModel to getModel, getDeviceOs to getOsName,
 * getDeviceOsVersion to getOsVersion, getDevicePlatform to getDeviceClass), so both names give the
 * same value. The one piece of mutable state is the cached udid, filled by getUdid under the class
 * lock and backed by the SharedPrefs group "da_device". Getters that go through system services
 * catch exceptions and fall back to "" or "unknown" instead of throwing.
 */
package analytics.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Device facts written into the tracker's payloads. Values the system does not hand out (no
 * permission, no service) come back as "".
 */
public final class DeviceInfo2 {
    private static final String SDK_TYPE = "Android";
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Null until the first getUdid call, then held for the life of the process; read and written
     * only inside the synchronized getUdid.
     */
    private static String udid;

    private DeviceInfo2() {
    }

    /**
     * A random id made on first use and kept in the tracker's prefs, so it stays the same across
     * starts.
     */
    public static synchronized String getUdid(Context context) {
        // Only the first call in a process reads prefs; every later call returns the cached field
        // without touching storage.
        if (udid == null) {
            SharedPrefs prefs = SharedPrefs.getInstance(context);
            udid = prefs.getString("da_device", "udid", "");
            // The default passed to getString comes back when nothing was stored under
            // "da_device"/"udid", which is the case that makes a new id.
            if (udid.isEmpty()) {
                // A UUID string is 36 characters with four dashes, so stripping them leaves 32 hex
                // characters.
                udid = UUID.randomUUID().toString().replace("-", "");
                // putString uses apply, which writes in the background, but the field already
                // holds the id, so this process uses it at once.
                prefs.putString("da_device", "udid", udid);
            }
        }
        return udid;
    }

    public static String getDeviceUdid(Context context) {
        return getUdid(context);
    }

    public static String getSdkType() {
        return SDK_TYPE;
    }

    /**
     * Returns the same constant as getSdkType, "Android".
     */
    public static String getPlatformType() {
        return SDK_TYPE;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getDeviceOs() {
        return getOsName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceOsVersion() {
        return getOsVersion();
    }

    /**
     * "tablet" for large and extra-large screens, "phone" otherwise.
     */
    public static String getDeviceClass(Context context) {
        // screenLayout packs several flags; the mask keeps only the size bits, whose values rise
        // small, normal, large, xlarge, so one >= test catches both large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getDevicePlatform(Context context) {
        return getDeviceClass(context);
    }

    /**
     * For example "1080x1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * "wifi", "mobile", "none" without a connection, or "unknown" when it cannot be read.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager leaves info null and is reported the same as no
            // connection.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected network that is not TYPE_WIFI, not only cellular, is reported as
            // "mobile".
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            return "mobile";
        } catch (Exception e) {
            // Any exception, such as a missing network-state permission, gives "unknown" rather
            // than "none".
            return "unknown";
        }
    }

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm != null ? tm.getNetworkOperatorName() : null;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static WifiInfo wifiInfo(Context context) {
        try {
            // Returns null on any failure, which getSsid, getBssid and getMacAddress each turn
            // into "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm != null ? wm.getConnectionInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null && info.getSSID() != null ? info.getSSID() : "";
    }

    public static String getBssid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null && info.getBSSID() != null ? info.getBSSID() : "";
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
    }

    /**
     * The Android id (deviceAndroidId).
     */
    public static String getPlaceholderA(Context context) {
        try {
            // Null from the settings lookup and any exception both become "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI slot (deviceIMEI); apps without the privileged phone permission cannot read it, so
     * it stays "".
     */
    public static String getPlaceholderB(Context context) {
        return "";
    }

    /**
     * The advertising-id slot (deviceAdid): not collected, written as JSON null.
     */
    public static String getNullValue() {
        // Unlike the "" fallbacks elsewhere in this class, this returns null, so callers must
        // handle a null value.
        return null;
    }

    public static String getLanguage() {
        // Language and country come from the default locale at call time, so they follow a locale
        // change without restart; getCountry is "" for a locale with no region.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
