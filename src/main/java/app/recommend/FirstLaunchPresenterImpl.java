/*
 * Starts downloads for the apps picked on the first-launch screen and reports tracking events for
 * each one. The constructor registers the presenter with its view. recommendApps walks the
 * selected apps and starts each app's primary package download through the shared config model. It
 * then dismisses the view, and sends one extra event when everything was selected.
 */
package app.recommend;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;

import app.config.AppStoreModel;
import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;

import java.util.HashMap;
import java.util.List;

public class FirstLaunchPresenterImpl implements FirstLaunchPresenter {

    FirstLaunchView view;
    StoreApi repository;

    public FirstLaunchPresenterImpl(FirstLaunchView view, StoreApi repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    /**
     * 首次启动推荐
     *
     * @param apps     选中的应用
     * @param allApps  所有应用
     * @param selectAll 是否选中全部
     */
    @Override
    public void recommendApps(List<AppData> apps, List<AppData> allApps, boolean selectAll) {
        // A null or empty selection returns before dismiss, so the screen stays open and no event
        // is sent, even with selectAll set.
        if (apps == null || apps.size() < 1) {
            return;
        }

        AppStoreModel appStoreModel = StoreManager.getConfigInfo();

        for (AppData app : apps) {
            // 埋点
            int position = allApps.indexOf(app);
            PkgData pkgData = app.getPrimaryPkgData();
            // Apps without primary package data are skipped entirely: no download and no tracking.
            if (pkgData != null) {
                appStoreModel.startDownloadWithFlag(pkgData, false);
                // 埋点
                if (app.getName() != null) {
                    // 选中应用
                    AppInstallTracker.sendEvent("\u9009\u62e9\u9996\u6b21\u542f\u52a8\u63a8\u8350",
                            ImmutableMap.of("\u5e94\u7528\u540d\u5b57", app.getName()));
                    // Reached only for apps with a name; the download above has already started
                    // whether or not the name is null.
                    HashMap parameters = new HashMap<>();
                    parameters.put("\u6240\u5728", "\u9996\u6b21\u542f\u52a8\u63a8\u8350");
                    parameters.put("\u5e94\u7528\u540d\u5b57", app.getName());
                    parameters.put("\u6e20\u9053\u540d\u5b57", pkgData.getDisplayChannelName());
                    parameters.put("\u5305\u540d", pkgData.getPkgName());
                    // The reported position is 1-based; an app not found in allApps gives indexOf
                    // -1 and is reported as 0.
                    parameters.put("\u4f4d\u7f6e", Integer.toString(position + 1));
                    AppStoreModel.reportPkgStatus(pkgData, parameters, SensorTrackHelper.buildEventProperties(SensorTrackHelper.buildSinglePropJson("at", "\u9996\u6b21\u542f\u52a8\u63a8\u8350"), null, app, null, "\u9996\u6b21\u542f\u52a8\u63a8\u8350"));
                }
            }
        }
        // Dismissal comes after every download has been started, and the select-all event is sent
        // after it.
        view.dismiss();

        // 埋点
        if (selectAll) {
            // 全部
            AppInstallTracker.sendEvent("\u9009\u62e9\u9996\u6b21\u542f\u52a8\u63a8\u8350", ImmutableMap.of("\u52a8\u4f5c", "\u5168\u90e8"));
        }
    }
}
