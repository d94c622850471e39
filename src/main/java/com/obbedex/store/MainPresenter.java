/*
 * Drives the main store screen once the view calls start. On the very first launch it requests a
 * recent-app list. It then sets up screen metrics and reporting parameters, requests a top banner
 * and a floating banner from the StoreApi, and starts the CPA whitelist and download config
 * prefetches. Each request is observed on the main thread and composed with the view's lifecycle
 * transformer. Results reach the screen only through MainView's show methods. The presenter keeps
 * the view and data source it was built with for all later requests.
 */
package com.obbedex.store;

import app.cpa.CpaReportManager;
import event.RefreshEvent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.TopBarLabelData;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.DisposingObserver;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.util.ScreenMetrics;
import com.obbedex.store.util.WanKaReporter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Iterator;
import java.util.List;

public class MainPresenter implements BasePresenter {

    /**
     * Receives the banners and the filtered app list, and supplies the lifecycle transformer that
     * every request composes in.
     */
    MainView view;
    /**
     * Source of labels and recent apps. The label loads do nothing while it is null, but
     * loadAppList requires it to be non-null.
     */
    com.obbedex.store.base.StoreApi dataSource;

    public MainPresenter(MainView view, com.obbedex.store.base.StoreApi dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        // Hands this presenter to the view during construction, before start has run.
        view.setPresenter(this);
    }

    /**
     * Requests the top bar labels and shows only the first one. A null view, a null response or an
     * empty label list leaves the banner untouched. Example: labels [A, B] lead to
     * showTopBanner(A).
     */
    private void loadTopBarLabels() {
        if (dataSource == null) {
            return;
        }
        // Values are delivered on the main thread, where view calls must run, after passing
        // through the view's lifecycle transformer.
        dataSource.getTopBarLabels()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindToLifecycle())
                .subscribe(new DisposingObserver<TopBarLabelData>() {
                    @Override
                    public void onNext(TopBarLabelData value) {
                        handleLabels(value);
                    }

                    void handleLabels(TopBarLabelData value) {
                        if (view == null || value == null) {
                            return;
                        }
                        List<Banner> labels = value.getLabels();
                        if (labels == null || labels.isEmpty()) {
                            return;
                        }
                        view.showTopBanner(labels.get(0));
                    }
                });
    }

    /**
     * Same flow as loadTopBarLabels, but against the floating-label request, and the first label
     * becomes the floating banner.
     */
    private void loadFloatingLabels() {
        if (dataSource == null) {
            return;
        }
        dataSource.getFloatingLabels()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindToLifecycle())
                .subscribe(new DisposingObserver<TopBarLabelData>() {
                    @Override
                    public void onNext(TopBarLabelData value) {
                        handleLabels(value);
                    }

                    void handleLabels(TopBarLabelData value) {
                        if (view == null || value == null) {
                            return;
                        }
                        List<Banner> labels = value.getLabels();
                        if (labels == null || labels.isEmpty()) {
                            return;
                        }
                        view.showFloatingBanner(labels.get(0));
                    }
                });
    }

    /**
     * Loads screen metrics for the application and gives the reporter its common parameters,
     * including the device UUID held by DeviceInfoManager.
     */
    private void initStoreEnvironment() {
        ScreenMetrics.loadScreenMetrics(StoreManager.getApplication());
        WanKaReporter.initCommonParams(StoreManager.getApplication(), DeviceInfoManager.deviceUuid);
    }

    /**
     * Clears the caches of the AppStoreModel shared through StoreManager, and RefreshEvent. Both
     * affect the whole process, not just this screen.
     */
    @Override
    public void destroy() {
        Log.d("MainPresenter", "destroy");
        StoreManager.getConfigInfo().clearAllCachesAsync();
        RefreshEvent.clear();
    }

    /**
     * 启动App后，检测是否第一启动
     * 如果是第一次启动，加载应用列表
     */
    void checkFirstLaunch() {
        // The flag is set right after the app list request is issued, not when it succeeds, so the
        // list is requested on the first start only.
        Context context = StoreManager.getApplication();
        SharedPreferences prefs = AccountPrefs.getSettingsPrefs(context);
        if (!prefs.getBoolean("launch_ever", false)) {
            loadAppList();
            // apply writes to disk asynchronously, but the in-memory value changes at once, so a
            // later check in the same process already sees true.
            prefs.edit().putBoolean("launch_ever", true).apply();
        }
    }

    /**
     * checkFirstLaunch runs before initStoreEnvironment, so a first-launch app list request is
     * issued before screen metrics and reporting parameters are set.
     */
    @Override
    public void start() {
        checkFirstLaunch();
        initStoreEnvironment();

        loadTopBarLabels();

        loadFloatingLabels();
        CpaReportManager.loadWhiteList();
        DownloadConfigs.prefetch();
    }

    /**
     * Keeps only the apps whose primary package has state value 3, removing the others from the
     * received list in place. Nothing is shown for a null list or when no entry survives. Example:
     * states [3, 1, no package] leave a one-element list for showAppList.
     */
    public void loadAppList() {
        dataSource
                .getRecentApps()
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<List<AppData>>() {
                    @Override
                    public void onNext(List<AppData> value) {
                        handleAppList(value);
                    }

                    void handleAppList(List<AppData> value) {
                        if (value == null) {
                            return;
                        }
                        // Removal goes through the iterator so the walk stays valid, which means
                        // the received list must be mutable.
                        for (Iterator<AppData> iterator = value.iterator(); iterator.hasNext(); ) {
                            AppData appData = iterator.next();
                            PkgData pkgData = appData.getPrimaryPkgData();
                            if (pkgData == null || pkgData.getStateValue() != 3) {
                                iterator.remove();
                            }
                        }
                        if (value.size() > 0) {
                            view.showAppList(value);
                        }
                    }
                });
    }
}
