/*
 * Handles the user's choice in the first-launch recommendation view. The constructor registers the
 * presenter with its view. recommendApps starts a download for each selected app that has a
 * primary package and records two tracking events per named app, then dismisses the view. A
 * further event is sent when the user picks all apps.
 */
package home.presenter;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppStoreModel;
import app.recommend.FirstLaunchView;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

public class FirstLaunchPresenter implements app.recommend.FirstLaunchPresenter {
    FirstLaunchView view;
    StoreApi model;

    public FirstLaunchPresenter(FirstLaunchView view, StoreApi model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void recommendApps(List<AppData> selectedApps, List<AppData> apps, boolean all) {
        // With no selection it returns early, so the view is not dismissed and nothing is tracked.
        if (selectedApps == null || selectedApps.size() < 1) {
            return;
        }

        // start batch download
        AppStoreModel appStoreModel = StoreManager.getConfigInfo();
        for (AppData app : selectedApps) {
            // apps must be non-null whenever a selection exists; an app missing from it gets index
            // -1, which is reported as position "0".
            int pos = apps.indexOf(app);
            PkgData channel = app.getPrimaryPkgData();
            // Apps without a primary package are skipped silently; apps with a null name still
            // download but are not tracked.
            if (channel != null) {
                appStoreModel.startDownloadWithFlag(channel, false);

                // track each selected app
                if (app.getName() != null) {
                    Map<String, String> nameProps = ImmutableMap.<String, String>of(
                            "应用名字", app.getName()
                    );
                    // imme track
                    InstallTracker.sendEvent("选择首次启动推荐", nameProps);

                    HashMap<String, String> props = new HashMap<>();
                    props.put("所在", "首次启动推荐");
                    props.put("应用名字", app.getName());
                    props.put("渠道名字", channel.getDisplayChannelName());
                    props.put("包名", channel.getPkgName());
                    // One-based position within the full list, e.g. the third app in apps reports
                    // "3".
                    props.put("位置", Integer.toString(pos + 1));
                    // sensor track
                    AppStoreModel.reportPkgStatus(channel, props,
                            SensorTrackHelper.buildEventProperties(
                                    SensorTrackHelper.buildSinglePropJson("at", "首次启动推荐"),
                                    null,
                                    app,
                                    null,
                                    "首次启动推荐")
                    );
                }
            }
        }

        // Dismisses only after every selected download has started and been tracked.
        view.dismiss();

        // The "all" event is sent once, after dismissal, in addition to the per-app events.
        if (all) {
            InstallTracker.sendEvent("选择首次启动推荐", ImmutableMap.<String, String>of("动作", "全部"));
        }
    }
}
