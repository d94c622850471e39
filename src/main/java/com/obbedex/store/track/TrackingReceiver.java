/*
 * Turns each received broadcast intent into analytics events sent two ways. First, InstallTracker
 * gets a property map built from fixed extras plus parallel name and value arrays. Second,
 * SensorTrackHelper gets a JSON object whose event name is picked from the event string. The map
 * is built before either send, and the JSON step copies chosen keys out of it. Pairs from the
 * arrays can therefore supply keys such as app_id or download_url.
 */
package com.obbedex.store.track;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.Map;

import app.download.PkgTrackingHelper;

import org.json.JSONObject;

public class TrackingReceiver extends BroadcastReceiver {


    private void trackIntent(Intent intent) {
        if (intent==null){
            return;
        }
        String event = intent.getStringExtra("event");
        // Counts the non-empty fixed extras; the count only sets the starting size of the map.
        int count = 0;
        String module = intent.getStringExtra("module");
        if (module!=null && !module.isEmpty()){
                count +=1;
        }
        String launcherVersion = intent.getStringExtra("launcher_version");
        if (launcherVersion!=null && !launcherVersion.isEmpty()){
            count+=1;
        }
        String from = intent.getStringExtra("from");
        if (from!=null && !from.isEmpty()){
            count+=1;
        }
        String fromId = intent.getStringExtra("fromid");
        if (fromId!=null && !fromId.isEmpty()){
            count+=1;
        }
        String detailName = intent.getStringExtra("detail_name");
        if (detailName!=null && !detailName.isEmpty()){
            count+=1;
        }

        String[] names = intent.getStringArrayExtra("pnames");
        String[] values = intent.getStringArrayExtra("pvalues");
        Map<String,String> props;
        if (names != null && values != null) {
            // Pairs are matched up to the shorter array. For example, 3 names and 2 values give 2
            // entries, and the extra name is dropped.
            int length = Math.min(names.length, values.length);
            props = new ArrayMap<>(count+length);
            for (int i=0;i<length;i++){
                props.put(names[i], values[i]);
            }
        } else {
            props = new ArrayMap<>(count);
        }

        // Fixed extras are put after the array pairs, so they replace any array entry with the
        // same key. The two launcher search banner module names are merged into one value before
        // storing.
        if (module != null && !module.isEmpty()) {
            if (module.equals("ShowLauncherSearchBanner") || module.equals("ClickLauncherSearchBanner")){
                module = "searchLauncherBanner";
            }
            props.put("所在", module);
        }
        if (!TextUtils.isEmpty(launcherVersion)){
            props.put("桌面版本号", launcherVersion);
        }
        if (from != null && !from.isEmpty()) {
            props.put("from", from);
        }
        if (fromId != null && !fromId.isEmpty()) {
            props.put("fromid", fromId);
        }
        if (detailName != null && !detailName.isEmpty()){
            props.put("name", detailName);
        }
        // Sent before any JSON logic runs, so every event reaches InstallTracker, including the
        // one that returns early below.
        InstallTracker.sendEvent(event, props);
        // Any exception in this block, such as a position value that Integer.parseInt cannot read,
        // is printed and stops the sensor event from being sent.
        try {
            JSONObject json = new JSONObject();
            String sensorEventName=null;
            // This one event name is sent only to InstallTracker.
            if (event!=null && event.equals("接受隐私政策的确认事件")){
                return;
            } else if (event!=null && event.equals("place_holder_show")){
                json.put("at", "桌面banner占位图");
                sensorEventName="ResourceShow";
            } else if (event!=null && event.equals("place_holder_click")){
                json.put("at", "桌面banner占位图");
                sensorEventName="ResourceClick";
            } else if (event!=null && event.equals("点击桌面推荐")){
                json.put("at", "桌面推荐");
                json.put("click_at", event);
                sensorEventName = "ResourceClick";
            } else if (event !=null && (event.contains("click") || event.contains("点击"))){
                sensorEventName = "ResourceClick";
                if (!event.equals("点击")){
                    json.put("click_at", event);
                }
                if (module!=null && !module.isEmpty()){
                    json.put("at", module);
                } else {
                    json.put("at", event);
                }
            } else if (event!=null && (event.contains("曝光") || event.contains("show"))){
                sensorEventName = "ResourceShow";
                if (!event.equals("曝光")){
                    json.put("name", event);
                }
                if (module!=null && !module.isEmpty()){
                    json.put("at", module);
                } else {
                    json.put("at", event);
                }
            } else if (event!=null && event.equals("DetailShow")){
                sensorEventName = "DetailShow";
                if (module!=null && !module.isEmpty()){
                    json.put("at", module);
                }
                json.put("detail_name", detailName);
            }
            // The stored module value replaces any "at" set by the branches above, so a non-empty
            // module always wins over the event text.
            if (props.containsKey("所在"))
            {
                String at = props.get("所在");
                if (at!=null && !at.isEmpty()){
                    json.put("at", at);
                }
            }
            if (props.containsKey("应用名字"))
            {
                String storeAppName = props.get("应用名字");
                if (storeAppName!=null && !storeAppName.isEmpty()){
                    json.put("store_app_name", storeAppName);
                }
            }
            if (props.containsKey("位置"))
            {
                String pos = props.get("位置");
                if (pos!=null && !pos.isEmpty()){
                    // The position is sent as a number, not a string.
                    json.put("position", Integer.parseInt(pos));
                }
            }
            // The intent extra takes priority. The map entry under "launcher_version" can only
            // come from the arrays, because the extra is stored under a different key.
            if (launcherVersion!=null && !launcherVersion.isEmpty()){
                json.put("launcher_version", launcherVersion);
            } else if (props.containsKey("launcher_version")){
                json.put("launcher_version", props.get("launcher_version"));
            }
            if (props.containsKey("存在")){
                String exists = props.get("存在");
                if (exists!=null && !exists.isEmpty()){
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text
                    // becomes false.
                    json.put("is_exist", Boolean.parseBoolean(exists));
                }
            }
            if (props.containsKey("from")){
                String propsFrom = props.get("from");
                if (propsFrom!=null && !propsFrom.isEmpty()){
                    json.put("from", propsFrom);
                }
            }
            if (props.containsKey("fromid")){
                String fromid = props.get("fromid");
                if (fromid!=null && !fromid.isEmpty()){
                    json.put("fromid", fromid);
                }
            }
            if (props.containsKey("store_app_name")){
                String storeAppName = props.get("store_app_name");
                if (storeAppName!=null && !storeAppName.isEmpty()){
                    json.put("store_app_name", storeAppName);
                }
            }
            if (props.containsKey("app_id")){
                String appId = props.get("app_id");
                if (appId!=null && !appId.isEmpty()){
                    json.put("app_id", appId);
                }
            }
            if (props.containsKey("app_package")){
                String appPackage = props.get("app_package");
                if (appPackage!=null && !appPackage.isEmpty()){
                    json.put("app_package", appPackage);
                }
            }
            if (props.containsKey("app_channel")){
                String appChannel = props.get("app_channel");
                if (appChannel!=null && !appChannel.isEmpty()){
                    json.put("app_channel", appChannel);
                }
            }
            if (props.containsKey("download_url")){
                String at = props.get("download_url");
                if (at!=null && !at.isEmpty()){
                    json.put("download_url", at);
                }
            }
            // Keys are normalised after all of them are set. Only ResourceShow events get the
            // extra show info appended, passing null as the first argument.
            json = SensorTrackHelper.normalizeResourceKey(json);
            if (sensorEventName!=null && sensorEventName.equals("ResourceShow")){
                PkgTrackingHelper.appendShowInfo(null, json);
            }
            SensorTrackHelper.trackEvent(sensorEventName, json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        trackIntent(intent);
    }
}
