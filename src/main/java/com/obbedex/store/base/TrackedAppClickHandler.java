/*
 * Adds analytics to AppActionHandler by overriding its hooks to send InstallTracker and
 * SensorTrackHelper events. Each event is tagged with the TrackEvent given at construction and the
 * source label mFrom. Clicks on an AppButton first check for a mini-app, then a type-five web app,
 * and either one opens directly. All other AppButton clicks fall to the base handler. Clicks on
 * any other view report an item click. setParamFrom should be called before clicks; while mFrom is
 * null, the source-specific events are skipped.
 */
package com.obbedex.store.base;

import android.view.View;

import app.config.AppStoreModel;
import app.cpa.CpaReportManager;
import app.tracking.TrackEvent;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.miniapp.MiniAppIntentHelper;
import com.obbedex.store.miniapp.MiniAppManager2;
import com.obbedex.store.view.AppButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TrackedAppClickHandler extends AppActionHandler implements View.OnClickListener {
    private final TrackEvent mAppTrackable;
    private String mFrom;

    public TrackedAppClickHandler(TrackEvent appTrackable) {
        mAppTrackable = appTrackable;
    }

    /**
     * AppItem 支持仅传入 from 即可
     */
    public JSONObject getBaseProperties() {
        // A single "from" property holding mFrom, which may be null.
        return SensorTrackHelper.buildSinglePropJson("from", mFrom);
    }

    /**
     * Order matters: the mini-app check wins over the web-app check, and only when neither applies
     * does the base flow (architecture check, then dispatch) run.
     */
    public void onAppBtnClick(AppButton btn) {
        if (btn == null) {
            return;
        }
        AppData appData = btn.getAppData();
        final String moduleName = mAppTrackable.getModuleName();
        if (appData != null && MiniAppIntentHelper.isMiniAppEnabled(appData)) {
            MiniAppManager2.INSTANCE.startFromStore(btn.getContext(), appData, moduleName);
            return;
        }
        if (appData != null && appData.isWankaTypeFive()) {
            AppDetailNavigator.openWebApp(btn.getContext(), appData, mAppTrackable, mFrom);
            return;
        }
        super.onClick(btn);
    }

    /**
     * The counting event is sent only for a reservation click; the reservation tracking call runs
     * for both directions with toAppoint.
     */
    @Override
    protected void onAppoint(AppData appData, boolean toAppoint) {
        if (toAppoint) {
            HashMap<String, String> params = InstallTracker.buildTrackParams(mAppTrackable);
            InstallTracker.sendEvent("预约", params);
            if (mFrom != null && mFrom.equals("桌面热搜榜")) {
                InstallTracker.sendEvent("桌面热搜榜点击预约", params);
            }
        }
        SensorTrackHelper.trackReserveApp(null, mAppTrackable, appData, mFrom, toAppoint, false);
    }

    /**
     * Called after the observer flipped the flag, so true means a reservation was just made and
     * false means one was just cancelled.
     */
    @Override
    protected void onBookComplete(AppData appData) {
        if (appData == null) {
            return;
        }

        if (appData.isUserMakeReservation()) {
            HashMap<String, String> trackParam = InstallTracker.buildTrackParams(mAppTrackable);
            InstallTracker.sendEvent("预约完成", trackParam);
            if (mFrom != null && mFrom.equals("桌面热搜榜")) {
                InstallTracker.sendEvent("桌面热搜榜完成预约", trackParam);
            }
            SensorTrackHelper.trackReserveFinish(null, mAppTrackable, appData, mFrom, null, true, true, false, null);
        } else {
            SensorTrackHelper.trackReserveFinish(null, mAppTrackable, appData, mFrom, null, false, true, false, null);
        }
    }

    /**
     * The flag is not flipped on failure, so its negation is the attempted action: an unreserved
     * app gives true, meaning a reservation was attempted.
     */
    @Override
    protected void onBookCompleteFail(AppData appData, String message) {
        if (appData == null) {
            return;
        }
        SensorTrackHelper.trackReserveFinish(null, mAppTrackable, appData, mFrom, null, !appData.isUserMakeReservation(), false, false, message);
    }

    /**
     * Replaces the base onClick. AppButtons go through onAppBtnClick, which reaches the base click
     * logic only in the fallback case.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof AppButton) {
            AppButton btn = (AppButton) v;
            onAppBtnClick(btn);
        } else {
            onItemViewClick(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onClickInstalled(AppData appData, PkgData pkgData) {
        // Properties are built once and shared by the CPA report and the launch event.
        JSONObject properties = SensorTrackHelper.buildEventProperties(null, mAppTrackable, appData, pkgData, mFrom);
        CpaReportManager.reportActive(pkgData, properties); // a CPA package's launch, under a new req_id
        SensorTrackHelper.trackGameLaunch(properties);
    }

    /**
     * pkgData must not be null; the base click methods return early on null, so the download path
     * never passes one. Channel and package names are always added, and the app name only when
     * appData is present. Only two fixed mFrom labels send an extra source event.
     */
    @Override
    protected void onDownload(AppData appData, PkgData pkgData) {
        HashMap<String, String> trackParam = InstallTracker.buildTrackParams(mAppTrackable);
        trackParam.put("渠道名字", pkgData.getDisplayChannelName());
        trackParam.put("包名", pkgData.getPkgName());
        if (appData != null) {
            trackParam.put("应用名字", appData.getName());
        }
        AppStoreModel.reportPkgStatus(pkgData, trackParam, SensorTrackHelper.buildEventProperties(null, mAppTrackable, appData, pkgData, mFrom));
        if (mFrom != null) {
            if (mFrom.equals("桌面热搜榜")) {
                InstallTracker.sendEvent("桌面热搜榜点击下载", trackParam);
            } else if (mFrom.equals("桌面搜索结果")) {
                InstallTracker.sendEvent("桌面搜索结果点击下载", trackParam);
            }
        }
    }

    /**
     * AppItem 整个 view 被点击
     */
    public void onItemViewClick(View view) {
        // The event name is a fixed prefix followed by the module name, so each module gets its
        // own event.
        InstallTracker.sendEvent("点击"+mAppTrackable.getModuleName(), InstallTracker.buildTrackParams(mAppTrackable));
        SensorTrackHelper.trackResourceClickWithTrack(getBaseProperties(), mAppTrackable.getModuleName(), mAppTrackable);
    }

    /**
     * Source label used in every event this handler sends.
     */
    public void setParamFrom(String from) {
        mFrom = from;
    }
}
