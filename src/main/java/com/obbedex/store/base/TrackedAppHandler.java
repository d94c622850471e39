/*
 * Adds analytics reporting to the app action flow inherited from AppActionHandler. Each overridden
 * hook sends events to AppInstallTracker and SensorTrackHelper, built from the TrackEvent given at
 * construction and the source label set with setParamFrom. Clicks enter through onClick, which
 * separates app-button clicks from item-view clicks and then records every click with the Sensors
 * auto-track helper. App-button clicks go to a mini app, a web app or the inherited action
 * handling, which calls back into the hooks here. The source label is null until setParamFrom is
 * called, and while it is null only the generic events are sent.
 */
package com.obbedex.store.base;

import android.view.View;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.miniapp.MiniAppIntentHelper;
import com.obbedex.store.miniapp.MiniAppManager2;
import com.obbedex.store.view.AppButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import app.config.AppStoreModel;
import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;
import app.tracking.TrackEvent;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TrackedAppHandler extends AppActionHandler implements View.OnClickListener {
  private final TrackEvent mAppTrackable;
  /**
   * Source label. The values "桌面热搜榜" and "桌面搜索结果" trigger extra source-specific tracker events.
   */
  private String mFrom;

  public TrackedAppHandler(TrackEvent trackEvent) {
    mAppTrackable = trackEvent;
  }

  public JSONObject getBaseProperties() {
    return SensorTrackHelper.buildSinglePropJson("from", this.mFrom);
  }

  /**
   * The tracker events go out only when isAppointable is true, but the Sensors reservation event
   * is sent either way, carrying that flag.
   */
  @Override protected void onAppoint(AppData data, boolean isAppointable) {
    if (isAppointable) {
      HashMap buildTrackParams = AppInstallTracker.buildTrackParams(this.mAppTrackable);
      AppInstallTracker.sendEvent("预约", buildTrackParams);
      if (this.mFrom != null && this.mFrom.equals("桌面热搜榜")) {
        AppInstallTracker.sendEvent("桌面热搜榜点击预约", buildTrackParams);
      }
    }
    SensorTrackHelper.trackReserveApp(null, this.mAppTrackable, data, this.mFrom, isAppointable, false);
  }

  @Override protected void onBookComplete(AppData appData) {
    if(appData == null) {
      return;
    }
    // The tracker events are sent only when the user made the reservation. Between the two
    // trackReserveFinish calls, only the first flag differs.
    if (appData.isUserMakeReservation()) {
      HashMap params = AppInstallTracker.buildTrackParams(this.mAppTrackable);
      AppInstallTracker.sendEvent("预约完成", params);
      if (this.mFrom != null && this.mFrom.equals("桌面热搜榜")) {
        AppInstallTracker.sendEvent("桌面热搜榜完成预约", params);
      }
      SensorTrackHelper.trackReserveFinish(null, this.mAppTrackable, appData, this.mFrom, null, true, true, false, null);
    } else {
      SensorTrackHelper.trackReserveFinish(null, this.mAppTrackable, appData, this.mFrom, null, false, true, false, null);
    }
  }

  @Override protected void onBookCompleteFail(AppData appData, String msg) {
    if(appData == null) {
      return;
    }
    // The first flag is the inverse of isUserMakeReservation, and the failure message is passed
    // through to the Sensors event.
    SensorTrackHelper.trackReserveFinish(null, this.mAppTrackable, appData, this.mFrom, null, !appData.isUserMakeReservation(), false, false, msg);
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    if (v instanceof AppButton) {
      onAppBtnClick((AppButton) v);
    } else {
      onItemViewClick(v);
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override protected void onClickInstalled(AppData appData, PkgData pkgData) {
    SensorTrackHelper.trackGameLaunch(SensorTrackHelper.buildEventProperties(null, this.mAppTrackable, appData, pkgData, this.mFrom));
  }

  @Override protected void onDownload(AppData data, PkgData pkgData) {
    HashMap buildTrackParams = AppInstallTracker.buildTrackParams(this.mAppTrackable);
    buildTrackParams.put("渠道名字", pkgData.getDisplayChannelName());
    buildTrackParams.put("包名", pkgData.getPkgName());
    // The app name is added only when app data is present, while the channel and package name are
    // always put.
    if (data != null) {
      buildTrackParams.put("应用名字", data.getName());
    }
    AppStoreModel.reportPkgStatus(pkgData, buildTrackParams, SensorTrackHelper.buildEventProperties(null, this.mAppTrackable, data, pkgData, this.mFrom));
    if (this.mFrom != null) {
      if (this.mFrom.equals("桌面热搜榜")) {
        AppInstallTracker.sendEvent("桌面热搜榜点击下载", buildTrackParams);
      } else if (this.mFrom.equals("桌面搜索结果")) {
        AppInstallTracker.sendEvent("桌面搜索结果点击下载", buildTrackParams);
      }
    }
  }

  public void onAppBtnClick(AppButton appButton) {
    if (appButton == null) {
      return;
    }
    AppData appData = appButton.getAppData();
    String moduleName = mAppTrackable.getModuleName();
    // A mini-app launch takes precedence over the web-app check. Only when neither applies does
    // the inherited handler take the click.
    if (appData != null && MiniAppIntentHelper.isMiniAppEnabled(appData)) {
      MiniAppManager2.startFromStore(appButton.getContext(), appData, moduleName);
    } else if (appData != null && appData.isWankaTypeFive()) {
      AppDetailNavigator.openWebApp(appButton.getContext(), appData, mAppTrackable, mFrom);
    } else {
      super.onClick(appButton);
    }
  }

  public void onItemViewClick(View view) {
    AppInstallTracker.sendEvent("点击" + this.mAppTrackable.getModuleName(),
        AppInstallTracker.buildTrackParams(this.mAppTrackable));
    SensorTrackHelper.trackResourceClickWithTrack(getBaseProperties(), this.mAppTrackable.getModuleName(), this.mAppTrackable);
  }

  public void setParamFrom(String from) {
    this.mFrom = from;
  }
}
