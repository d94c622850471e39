package analytics.internal;

import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

import com.netease.mobidroid.TrackerConfig;

/**
 * Builds one-line JSON records by string concatenation. Every payload builder ends with "}\n", so
 * each record is a single line ending in a newline.
 */
public abstract class PayloadJson {
    /**
     * Backslash must be replaced first. Otherwise the backslashes added by the later replacements
     * would be doubled again. For example, a tab becomes the two characters \t only because the
     * backslash pass already ran.
     */
    static String escapeJson(String text) {
        text = text.replace("\\", "\\\\");
        text = text.replace("\"", "\\\"");
        text = text.replace("\'", "\\u0027");
        text = text.replace("\n", "\\n");
        text = text.replace("\t", "\\t");
        text = text.replace("\b", "\\b");
        text = text.replace("\r", "\\r");
        text = text.replace("\f", "\\f");
        return text;
    }

    /**
     * The key is quoted but not escaped, and the value is inserted as given, so the value must
     * already be JSON text: a number, null or a quoted string. Passing first=false prepends the
     * comma, and exactly one entry per object must pass true. For example, ("n", "5", false) gives
     * ,"n":5.
     */
    static String buildJsonEntry(String key, String value, boolean first) {
        StringBuilder sb = new StringBuilder();
        if (!first) {
            sb.append(",");
        }
        sb.append(String.format("%s:%s", String.format("\"%s\"", key), value));
        return sb.toString();
    }

    static String doubleEntry(String key, double value, boolean first) {
        return buildJsonEntry(key, Double.toString(value), first);
    }

    static String longEntry(String key, long value, boolean first) {
        return buildJsonEntry(key, Long.toString(value), first);
    }

    /**
     * A null value becomes the bare literal null. Any other value is quoted without escaping, so
     * callers run escapeJson first where the text may hold quotes or control characters, as done
     * for SSID, event names and attributes.
     */
    static String stringEntry(String key, String value, boolean first) {
        return buildJsonEntry(key, value == null ? "null" : String.format("\"%s\"", value), first);
    }

    /**
     * Activation record. A null or empty channel or version is sent as "default". occurTime and
     * time come from one clock read, so seconds always equal millis / 1000; for example,
     * 1700000000123 gives 1700000000.
     */
    public static String buildActivatePayload(Context context, String appKey, String appVersion, String appChannel, String sessionStartId) {
        long timeMillis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(stringEntry("dataType", "ie", true));//类型
        sb.append(stringEntry("sessionUuid", sessionStartId, false));//会话ID
        sb.append(stringEntry("eventId", "da_activate", false));//事件ID
        sb.append(stringEntry("appKey", appKey, false));//项目ID
        sb.append(stringEntry("deviceOs", DeviceInfo2.getOsName(), false));//操作系统
        sb.append(stringEntry("deviceOsVersion", Build.VERSION.RELEASE, false));//操作系统版本
        sb.append(stringEntry("deviceModel", DeviceInfo2.getModel(), false));//设备型号
        sb.append(stringEntry("appChannel", (appChannel == null || appChannel.length() == 0) ? "default" : appChannel , false));//渠道ID
        sb.append(stringEntry("appVersion", (appVersion == null || appVersion.length() == 0) ? "default" : appVersion, false));//应用版本号
        sb.append(stringEntry("deviceResolution", DeviceInfo2.getResolution(context), false));//屏幕分辩率
        sb.append(longEntry("occurTime", timeMillis / 1000, false));//发生时间（秒）
        sb.append(longEntry("time", timeMillis, false));//发生时间（毫秒）
        sb.append(stringEntry("deviceIMEI", DeviceInfo2.getPlaceholderB(context), false));//设备IMEI
        sb.append(stringEntry("wifiSsid", escapeJson(DeviceInfo2.getSsid(context)), false));//设备SSID
        sb.append(stringEntry("wifiBssid", DeviceInfo2.getBssid(context), false));//设备BSSID
        sb.append(stringEntry("deviceUdid", DeviceInfo2.getUdid(context), false));//设备UDID
        sb.append(stringEntry("deviceManufacturer", DeviceInfo2.getManufacturer(), false));//设备制造商
        // isDebug is only appended when this holds. It is never the first entry, so the leading
        // comma is always right.
        if (TrackerConfig.getInstance().isRemoteDebugEnabled()) {
            sb.append(stringEntry("isDebug", "1", false));
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Unlike the other records, this one has no dataType, and appKey is the first entry.
     */
    public static String buildClientTimePayload(Context context, String appKey, String appVersion, String appChannel) {
        long timeMillis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(stringEntry("appKey", appKey, true));//项目ID
        sb.append(stringEntry("deviceOs", DeviceInfo2.getOsName(), false));//操作系统
        sb.append(stringEntry("deviceOsVersion", Build.VERSION.RELEASE, false));//操作系统版本
        sb.append(stringEntry("deviceModel", DeviceInfo2.getModel(), false));//设备型号
        sb.append(stringEntry("appChannel", (appChannel == null || appChannel.length() == 0) ? "default" : appChannel , false));//渠道ID
        sb.append(stringEntry("appVersion", (appVersion == null || appVersion.length() == 0) ? "default" : appVersion, false));//应用版本号
        sb.append(stringEntry("deviceResolution", DeviceInfo2.getResolution(context), false));//屏幕分辩率
        sb.append(longEntry("clientTime", timeMillis / 1000, false));//客户端时间（秒）
        sb.append(stringEntry("deviceUdid", DeviceInfo2.getUdid(context), false));//设备UDID
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Header record. Here version and channel are written as given, with no "default" fallback, so
     * a null becomes JSON null.
     */
    public static String buildHeaderPayload(long currentUploadCycleNumber, long currentTimeMillis, long uploadTime, String appKey, String appVersion, String appChannel, String customDeviceUdid, Context context) {
        String payload = "{" + stringEntry("dataType", "h", true)//类型
                + longEntry("uploadNum", currentUploadCycleNumber, false)//上传次数
                + longEntry("uploadTime", uploadTime, false)//上传时间
                + longEntry("persistedTime", currentTimeMillis, false)//持久化时间戳
                + stringEntry("appKey", appKey, false)//项目ID
                + stringEntry("appVersion", appVersion, false)//应用版本号
                + stringEntry("appChannel", appChannel, false)//渠道ID
                + stringEntry("sdkVersion", DeviceInfo2.getSdkVersion(), false)//SDK版本
                + stringEntry("sdkType", DeviceInfo2.getPlatformType(), false)//SDK类型
                + stringEntry("deviceUdid", DeviceInfo2.getUdid(context), false)//设备UDID
                + stringEntry("deviceAndroidId", DeviceInfo2.getPlaceholderA(context), false)//设备AndroidId
                + stringEntry("deviceAdid", DeviceInfo2.getNullValue(), false)//设备Adid
                + stringEntry("devicePlatform", DeviceInfo2.getDeviceClass(context), false)//平台
                + stringEntry("deviceOs", DeviceInfo2.getOsName(), false)//操作系统
                + stringEntry("deviceOsVersion", DeviceInfo2.getOsVersion(), false)//操作系统版本
                + stringEntry("deviceModel", DeviceInfo2.getModel(), false)//设备型号
                + stringEntry("deviceMacAddr", DeviceInfo2.getMacAddress(context), false)//设备MAC地址
                + stringEntry("deviceResolution", DeviceInfo2.getResolution(context), false)//屏幕分辩率
                + stringEntry("deviceCarrier", DeviceInfo2.getCarrierName(context), false)//运营商
                + stringEntry("deviceNetwork", DeviceInfo2.getNetworkType(context), false)//网络类型
                + stringEntry("localeLanguage", DeviceInfo2.getLanguage(), false)//操作系统默认语言
                + stringEntry("localeCountry", DeviceInfo2.getCountry(), false)//操作系统默认国家
                + stringEntry("deviceIMEI", DeviceInfo2.getPlaceholderB(context), false)//设备IMEI
                + stringEntry("wifiSsid", escapeJson(DeviceInfo2.getSsid(context)), false)//设备SSID
                + stringEntry("wifiBssid", DeviceInfo2.getBssid(context), false)//设备BSSID
                + stringEntry("customUDID", customDeviceUdid, false)//自定义设备号
                + stringEntry("deviceManufacturer", DeviceInfo2.getManufacturer(), false)//设备制造商
                + "}\n";
        return payload;
    }

    /**
     * sessionTotalLength is close minus start, in the unit the caller passes. For example, 1000
     * and 1090 give 90.
     */
    public static String buildSessionStartPayload(String sessionUuid, long sessionStartTime, long sessionCloseTime, String userId, double latitude, double longitude) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(stringEntry("dataType", "c", true));//类型
        sb.append(stringEntry("sessionUuid", sessionUuid, false));//会话ID
        sb.append(longEntry("sessionStartTime", sessionStartTime, false));//会话开始时间
        sb.append(longEntry("sessionCloseTime", sessionCloseTime, false));//会话关闭时间
        sb.append(longEntry("sessionTotalLength", sessionCloseTime - sessionStartTime, false));//会话持续时长
        sb.append(stringEntry("userId", userId, false));//APP后台记录的用户ID
        // Zero means no location: both fields are dropped when either coordinate is exactly 0.
        if (latitude != 0 && longitude != 0) {
            sb.append(doubleEntry("latitude", latitude, false));//纬度
            sb.append(doubleEntry("longitude", longitude, false));//经度
        }
        if (TrackerConfig.getInstance().isRemoteDebugEnabled()) {
            sb.append(stringEntry("isDebug", "1", false));
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * The value is written as raw JSON, so a $userProfile value must itself be a complete JSON
     * value. Null still yields null.
     */
    static String userProfileEntry(String key, String value, boolean first) {
        return buildJsonEntry(key, value == null ? "null" : String.format("%s", value), first);// NOTE:直接写入JSON而不进行任何转译
    }

    public static String buildSessionSummaryPayload(String sessionUuid, String userId, long sessionStartTime, long sessionSequenceNumber, long eventSequenceNumberOfAppStartUp, double latitude, double longitude, Map<String, String> commonAttributes) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(stringEntry("dataType", "s", true));//类型
        sb.append(stringEntry("sessionUuid", sessionUuid, false));//会话ID
        sb.append(stringEntry("userId", userId, false));//APP后台记录的用户ID
        sb.append(longEntry("sessionStartTime", sessionStartTime, false));//会话开始时间
        sb.append(longEntry("sessionNum", sessionSequenceNumber, false));//会话次数
        sb.append(longEntry("sessionInterval", eventSequenceNumberOfAppStartUp, false));//会话间隔
        if (latitude != 0 && longitude != 0) {
            sb.append(doubleEntry("latitude", latitude, false));//纬度
            sb.append(doubleEntry("longitude", longitude, false));//经度
        }
        if (TrackerConfig.getInstance().isRemoteDebugEnabled()) {
            sb.append(stringEntry("isDebug", "1", false));
        }
        if (commonAttributes != null) {
            // The nested object gets its own leading comma because it always follows dataType.
            // Inside it, first restarts so the first attribute has no comma. An empty map gives
            // "attributes":{}.
            sb.append(String.format(",\"%s\":{", "attributes"));
            boolean first = true;
            for (String k : commonAttributes.keySet()) {
                // Null keys and null values are written as the text "null".
                if (k == null) {
                    k = "null";
                }
                String v = commonAttributes.get(k);
                if (v == null) {
                    v = "null";
                }
                if (k.equals("$userProfile")) {
                    sb.append(userProfileEntry(k, v, first));
                } else {
                    sb.append(stringEntry(escapeJson(k), escapeJson(v), first));
                }
                first = false;
            }
            sb.append("}");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * label is written under "category" and sku under "label". occurTime is in seconds and time in
     * milliseconds, both from occurTimeMillis.
     */
    public static String buildEventPayload(String dataType, String eventId, String sessionUuid, long occurTimeMillis, long costTime, String userId, double latitude, double longitude, String label, String sku, Map<String, String> attributes) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(stringEntry("dataType", dataType, true));//类型
        sb.append(stringEntry("sessionUuid", sessionUuid, false));//会话ID
        sb.append(stringEntry("eventId", escapeJson(eventId), false));//事件名称
        sb.append(longEntry("occurTime", occurTimeMillis / 1000, false));//发生时间（秒）
        sb.append(longEntry("time", occurTimeMillis, false));//发生时间（毫秒）
        sb.append(longEntry("costTime", costTime, false));//事件持续时长
        sb.append(stringEntry("userId", userId, false));//APP后台记录的用户ID
        if (latitude != 0 && longitude != 0) {
            sb.append(doubleEntry("latitude", latitude, false));//纬度
            sb.append(doubleEntry("longitude", longitude, false));//经度
        }
        sb.append(stringEntry("category", label == null ? null : escapeJson(label), false));//类别
        sb.append(stringEntry("label", sku == null ? null : escapeJson(sku), false));//标签
        // timeZone is left out only when there is no default time zone.
        if (TimeZone.getDefault() != null) {
            sb.append(stringEntry("timeZone", TimeZone.getDefault().getID(), false));//时区
        }
        if (TrackerConfig.getInstance().isRemoteDebugEnabled()) {
            sb.append(stringEntry("isDebug", "1", false));
        }
        if (attributes != null) {
            sb.append(String.format(",\"%s\":{", "attributes"));
            boolean first = true;
            for (String k : attributes.keySet()) {
                if (k == null) {
                    k = "null";
                }
                String v = attributes.get(k);
                if (v == null) {
                    v = "null";
                }
                if (k.equals("$userProfile")) {
                    sb.append(userProfileEntry(k, v, first));
                } else {
                    sb.append(stringEntry(escapeJson(k), escapeJson(v), first));
                }
                first = false;
            }
            sb.append("}");
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Flat object with every key and value escaped and quoted. A null or empty map gives "{}\n".
     */
    public static String buildMapPayload(Map<String, String> jsonMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (jsonMap != null) {
            boolean first = true;
            for (String k : jsonMap.keySet()) {
                if (k == null) {
                    k = "null";
                }
                String v = jsonMap.get(k);
                if (v == null) {
                    v = "null";
                }
                sb.append(stringEntry(escapeJson(k), escapeJson(v), first));
                first = false;
            }
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * With overwrite false, keys already in dst keep their values. Null keys and values are stored
     * as the string "null". A null src does nothing; dst must not be null.
     */
    public static void copyMap(Map<String, String> src, Map<String, String> dst, boolean overwrite) {
        if (src == null) {
            return;
        }
        for (String k : src.keySet()) {
            if (k == null) {
                k = "null";
            }
            if (dst.containsKey(k) && !overwrite) {
                continue;
            }
            String v = src.get(k);
            if (v == null) {
                v = "null";
            }
            dst.put(k, v);
        }
    }

    public static void copyObjectMap(Map<String, Object> src, Map<String, Object> dst, boolean overwrite) {
        if (src == null) {
            return;
        }
        for (String k : src.keySet()) {
            if (k == null) {
                k = "null";
            }
            if (dst.containsKey(k) && !overwrite) {
                continue;
            }
            Object v = src.get(k);
            if (v == null) {
                v = "null";
            }
            dst.put(k, v);
        }
    }

    /**
     * Adds each top-level key, with optString turning numbers and nested objects into their string
     * form. Null or empty input does nothing. Malformed JSON fails in the constructor, so it is
     * only logged and the map is left unchanged.
     */
    public static void parseJsonToMap(String json, Map<String, String> jsonMap) {
        if (json != null && jsonMap != null && ! json.equals("")) {
            try {
                JSONObject josnObject = new JSONObject(json);
                Iterator<String> iterator = josnObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonMap.put(key, josnObject.optString(key));
                }
            }catch (JSONException e) {
                Logger.logVerbose(PayloadJson.class.getSimpleName(), "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Same as parseJsonToMap, but values keep their parsed type, such as Number, Boolean,
     * JSONObject or JSONArray.
     */
    public static void parseJsonToObjectMap(String json, Map<String, Object> jsonMap) {
        if (json != null && jsonMap != null && ! json.equals("")) {
            try {
                JSONObject josnObject = new JSONObject(json);
                Iterator<String> iterator = josnObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonMap.put(key, josnObject.opt(key));
                }
            }catch (JSONException e) {
                Logger.logVerbose(PayloadJson.class.getSimpleName(), "sth is wrong when transfering map to josn: " + e.getLocalizedMessage());
            }
        }
    }
}
