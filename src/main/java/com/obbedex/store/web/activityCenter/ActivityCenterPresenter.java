package com.obbedex.store.web.activityCenter;

import scheduling.IoScheduler;
import threading.MainScheduler;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiErrorObserver;

import app.login.AnalyticsReporter;
import lifecycle.LifecycleEvent;

/**
 * Binds itself to the view on construction, so the view must be non-null here, even though later
 * calls check it.
 */
public class ActivityCenterPresenter implements ActivityCenterContract.Presenter {

    private final StoreApi mSource;

    private final ActivityCenterContract.View mView;

    public ActivityCenterPresenter(StoreApi source, ActivityCenterContract.View view) {
        mSource = source;
        this.mView = view;
        this.mView.setPresenter(this);
    }

    @Override
    public void getActivityCenterResult() {
        // With no source or view, nothing is requested and the view gets no callback at all.
        if (mSource != null && mView != null) {
            // The request runs on the IO scheduler, results arrive on the main thread, and the
            // subscription ends when the view is destroyed.
            mSource.getActivityCenterResult()
                    .observeOn(MainScheduler.get())
                    .compose(mView.bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribeOn(IoScheduler.get())
                    .subscribe(new ApiErrorObserver<ActivityCenterResult>() {
                        @Override
                        public void onNext(ActivityCenterResult result) {
                            if (result != null) {
                                // The item list can still be null here, when the payload had no
                                // "labels" array.
                                mView.showActivityCenterResult(result.getActivityCenterItems());
                            }
                        }
                    });
        }
    }

    @Override
    public void getAppDetailByWeb(int appId, String sign) {
        // Any exception thrown while starting the lookup is printed and swallowed; the caller gets
        // no signal.
        try {
            invokeLoadDetail(appId, sign, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getAppDetailToClickByWeb(int appId, String sign) {
        try {
            invokeLoadDetail(appId, sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached app from the config info is shown at once; only a cache miss hits the network.
     * clicktoStart only picks which view callback runs.
     */
    private void invokeLoadDetail(int appId, String sign, boolean clicktoStart) {
        AppData app = null;
        AnalyticsReporter configInfo = StoreManager.getConfigInfo();
        if (configInfo != null) {
            app = configInfo.findApp(appId, sign);
        }
        if (app != null) {
            if (clicktoStart) {
                mView.showAppDetailToClickByWeb(app);
            } else {
                mView.showAppDetailByWeb(app);
            }
        } else {
            mSource.getAppsBySource(appId, sign, false)
                    .observeOn(MainScheduler.get())
                    .compose(mView.bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribeOn(IoScheduler.get())
                    .subscribe(new ApiErrorObserver<AppData>() {
                        @Override
                        public void onNext(AppData app) {
                            if (app != null) {
                                if (clicktoStart) {
                                    // Only the click path passes the fetched app through
                                    // refreshApp; the plain path shows it as received.
                                    AppData updateApp = app;
                                    AnalyticsReporter configInfo = StoreManager.getConfigInfo();
                                    if (configInfo != null) {
                                        updateApp = configInfo.refreshApp(app);
                                    }
                                    mView.showAppDetailToClickByWeb(updateApp);
                                } else {
                                    mView.showAppDetailByWeb(app);
                                }
                            }
                        }
                    });
        }
    }
}
