/*
 * Connects an activity-center screen and web-triggered app-detail requests to the store's data
 * source. Remote calls run on the io scheduler, deliver results on the Android main thread, and
 * are bound to the view so they end at DESTROY_VIEW. App details are looked up first in the
 * locally held config and fetched remotely only when that lookup yields nothing.
 */
package com.obbedex.store.web.activityCenter;

import app.config.AppStoreModel;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiErrorObserver;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActivityCenterPresenter implements ActivityCenterContract.Presenter {

    private final StoreApi mSource;

    private final ActivityCenterContract.View mView;

    /**
     * Registers itself with the view while being built, so the view can call back into this
     * presenter as soon as it exists.
     */
    public ActivityCenterPresenter(StoreApi source, ActivityCenterContract.View view) {
        mSource = source;
        this.mView = view;
        this.mView.setPresenter(this);
    }

    @Override
    public void getActivityCenterResult() {
        if (mSource != null && mView != null) {
            // bindUntilEvent ties the stream to the fragment, so no result is delivered after the
            // fragment's view is destroyed.
            mSource.getActivityCenterResult()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ApiErrorObserver<ActivityCenterResult>() {
                        @Override
                        public void onNext(ActivityCenterResult result) {
                            // Only the item list is passed on; it may be null when the response
                            // had no labels array.
                            if (result != null) {
                                mView.showActivityCenterResult(result.getActivityCenterItems());
                            }
                        }
                    });
        }
    }

    @Override
    public void getAppDetailByWeb(int appId, String sign) {
        // Any exception thrown while starting the lookup is printed and dropped, so the web caller
        // gets no error back.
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
     * clicktoStart picks the callback: true sends the app to showAppDetailToClickByWeb, false to
     * showAppDetailByWeb.
     */
    private void invokeLoadDetail(int appId, String sign, boolean clicktoStart) {
        AppData app = null;
        // A missing config counts the same as a missing app and sends the request to the remote
        // source.
        AppStoreModel configInfo = StoreManager.getConfigInfo();
        if (configInfo != null) {
            app = configInfo.findAppData(appId, sign);
        }
        if (app != null) {
            if (clicktoStart) {
                mView.showAppDetailToClickByWeb(app);
            } else {
                mView.showAppDetailByWeb(app);
            }
        } else {
            mSource.getAppsBySource(appId, sign, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ApiErrorObserver<AppData>() {
                        @Override
                        public void onNext(AppData app) {
                            if (app != null) {
                                if (clicktoStart) {
                                    AppData updateApp = app;
                                    AppStoreModel configInfo = StoreManager.getConfigInfo();
                                    if (configInfo != null) {
                                        // On the click path the fetched app is replaced by what
                                        // getOrRegisterAppData returns, keeping the fetched object
                                        // when no config is loaded; the other path shows the
                                        // fetched object as is.
                                        updateApp = configInfo.getOrRegisterAppData(app);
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
