package app.download;

import com.obbedex.store.DownloadConfigs;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.distribAd.AdDispatcher;

import org.json.JSONObject;

import app.cpa.CpaReportManager;
import app.install.track.SensorTrackHelper;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.remote.DisposingObserver;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds the package, CPA and common properties that the Sensors download and show events carry.
 * Every method fills the given JSON in place; a null JSON is left alone.
 */
public abstract class PkgTrackingHelper {

    /**
     * Loads the CPA white list again, which decides the packages whose downloads and exposures are
     * reported to the CPA endpoint.
     */
    public static void refresh() {
        CpaReportManager.loadWhiteList();
    }

    /**
     * Common properties of every download event: the user login properties.
     */
    public static void appendCommonInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        SensorTrackHelper.addUserProperties(json);
    }

    /**
     * The download click of a CPA package is reported to the CPA endpoint as a click and a download; the download
     * report's req_id is written into the event. A distribution ad's click is tracked. The download config pattern
     * goes with it.
     */
    public static void appendDownloadInfo(PkgData pkgData, JSONObject json) {
        if (json == null) {
            return;
        }
        if (pkgData != null && CpaReportManager.isInWhiteList(pkgData.getAppId(), pkgData.getId())) {
            CpaReportManager.reportClick(pkgData, json);
            CpaReportManager.reportDownload(pkgData, json);
        }
        if (pkgData != null) {
            AdDispatcher.trackClickDistribAd(pkgData.getPkgName());
        }
        DownloadConfigs.putExtraPatternJson(pkgData, json);
    }

    public static void appendDownloadSuccessInfo(PkgData pkgData, JSONObject json) {
        DownloadConfigs.putExtraPatternJson(pkgData, json);
    }

    /**
     * A shown CPA package is flagged and gets a req_id, under which its exposure is reported.
     */
    public static void appendShowInfo(PkgData pkgData, JSONObject json) {
        if (json == null) {
            return;
        }
        if (pkgData != null && CpaReportManager.isInWhiteList(pkgData.getAppId(), pkgData.getId())) {
            try {
                json.put("is_cpa_pkg", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CpaReportManager.ensureReqId(json, false);
        }
        DownloadConfigs.putExtraPatternJson(pkgData, json);
    }

    /**
     * An exposure that carries a req_id is reported to the CPA endpoint as event type 2 (show), next to
     * CpaReportManager's click (1), active (3) and download (4) reports. pkgData may be null; the app, package and
     * channel are then read from the exposure properties.
     */
    public static void reportRequestExposure(PkgData pkgData, JSONObject properties) {
        int appId = pkgData != null ? pkgData.getAppId() : properties.optInt("app_id", 0);
        int channelId = pkgData != null ? pkgData.getId() : properties.optInt("app_channel_id", 0);
        String pkgName = pkgData != null ? pkgData.getPkgName() : properties.optString("app_package", "");
        if (appId <= 0 || channelId <= 0 || pkgName == null || pkgName.isEmpty()
                || !CpaReportManager.isInWhiteList(appId, channelId)) {
            return;
        }
        String reqId = CpaReportManager.ensureReqId(properties, false);
        Object report = StoreManager.getAppComponent().reportDownload(reqId, 2, appId,
                properties.optString("store_app_name", ""), channelId, pkgName, properties.optString("app_channel", ""),
                properties.optString("resource"), properties.optString("fromid"));
        ((Observable<?>) report).subscribeOn(Schedulers.io()).subscribe(new DisposingObserver<Object>());
    }
}
