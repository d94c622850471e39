package pkgtrack;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.DisposingObserver;

import org.json.JSONObject;

import app.cpa.CpaReportManager;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * CPA side of resource exposures: an app/channel pair on the CPA whitelist gets a flag in its exposure properties, and
 * an exposure that carries a req_id is reported to the CPA endpoint as event type 2 (show), next to CpaReportManager's
 * click (1), active (3) and download (4) reports.
 */
public abstract class PkgTrackingHelper {
    private static final int EVENT_TYPE_SHOW = 2;

    public static boolean matchesPkg(int appId, int channelId) {
        return CpaReportManager.isInWhiteList(appId, channelId);
    }

    public static void putPkgFlag(JSONObject properties, boolean isCpaPkg) {
        try {
            properties.put("is_cpa_pkg", isCpaPkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pkgData may be null; the app, package and channel are then read from the exposure properties.
     */
    public static void reportRequestExposure(PkgData pkgData, JSONObject properties) {
        int appId = pkgData != null ? pkgData.getAppId() : properties.optInt("app_id", 0);
        int channelId = pkgData != null ? pkgData.getId() : properties.optInt("app_channel_id", 0);
        String pkgName = pkgData != null ? pkgData.getPkgName() : properties.optString("app_package", "");
        if (appId <= 0 || channelId <= 0 || pkgName == null || pkgName.isEmpty()) {
            return;
        }
        if (!CpaReportManager.isInWhiteList(appId, channelId)) {
            return;
        }
        String reqId = CpaReportManager.ensureReqId(properties, false);
        Object report = StoreManager.getAppComponent().reportDownload(reqId, EVENT_TYPE_SHOW, appId,
                properties.optString("store_app_name", ""), channelId, pkgName, properties.optString("app_channel", ""),
                properties.optString("resource"), properties.optString("fromid"));
        ((Observable<?>) report).subscribeOn(Schedulers.io()).subscribe(new DisposingObserver<Object>());
    }
}
