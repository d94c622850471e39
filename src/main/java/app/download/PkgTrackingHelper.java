package app.download;

import com.obbedex.store.DownloadConfigs;
import com.obbedex.store.data.PkgData;

import org.json.JSONObject;

import app.cpa.CpaReportManager;
import app.install.track.SensorTrackHelper;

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
     * A download start of a CPA package is reported to the CPA endpoint; the report's req_id is
     * written into the event. The download config pattern goes with it.
     */
    public static void appendDownloadInfo(PkgData pkgData, JSONObject json) {
        if (json == null) {
            return;
        }
        if (pkgData != null && CpaReportManager.isInWhiteList(pkgData.getAppId(), pkgData.getId())) {
            CpaReportManager.reportDownload(pkgData, json);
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
}
