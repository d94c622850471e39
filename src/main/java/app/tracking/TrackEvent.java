/*
 * Contract for a reportable event. AppInstallTracker.buildTrackParams reads its module, params map
 * and app, and writes into that map.
 */
package app.tracking;

import com.obbedex.store.data.AppData;

import java.util.HashMap;

import org.json.JSONObject;

// 埋点事件数据
public interface TrackEvent {

    /**
     * 返回埋点事件所在模块
     */
    String getModuleName();

    HashMap getTrackParams();

    AppData getTrackApp();

    int getConversionType();

    JSONObject addExtraProperties(JSONObject event);
}
