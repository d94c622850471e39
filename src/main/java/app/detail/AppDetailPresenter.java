/*
 * Loads app-detail data from StoreApi and delivers it on the Android main thread, either to a
 * GameView or, for fetchApp, to a caller's callback. Each request subscribes an ApiErrorObserver.
 * View-bound requests are tied to the fragment's DESTROY_VIEW event, so results arriving after the
 * view is torn down are dropped; fetchApp is tied to the activity's lifecycle instead. Before app
 * data reaches its consumer, bindCoupons copies each channel package's name onto its coupons. A
 * view must be attached through the two-argument constructor before any method that calls
 * view.bindUntilEvent is used.
 */
package app.detail;

import kotlin.jvm.functions.Function1;

import android.text.TextUtils;

import com.obbedex.store.MainActivity;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.appDetail.OpenTimelineData;
import com.obbedex.store.data.remote.ApiError;
import com.obbedex.store.data.remote.ApiErrorObserver;

import java.util.List;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppDetailPresenter implements GamePresenter {
    /**
     * Null when built with the one-argument constructor: loadOpenTimeline then skips its request,
     * while the other view-bound loaders call view.bindUntilEvent on it directly.
     */
    GameView view;
    StoreApi repository;

    @Override
    public void loadGiftList(int appId, int size, int page, boolean reset) {
        // Requests one page of article cards for appId; reset is not used here and is only
        // forwarded to the view.
        repository.getArticleCards(appId, size, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver<List>() {
                    public void handleList(List items) {
                        if (items != null) {
                            // A page shorter than the requested size means no more pages. For
                            // example, size 20 with 12 items gives hasMore false, while 20 items
                            // gives true.
                            boolean finished = (items.size() < size);
                            view.onArticlesResult(items, !finished, reset);
                        } else {
                            // A null list is reported as no items and no more pages.
                            view.onArticlesResult(null, false, reset);
                        }
                    }

                    @Override
                    public void onNext(List items) {
                        handleList(items);
                    }
                });
    }

    @Override
    public void loadAppDetail(int appId, String pkgName) {
        // Coupons are bound before showApp, so the view already sees package names on them.
        repository.getAppDetailMerged(appId, pkgName)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver<AppData>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // ApiErrorObserver handles every error first. Only an ApiError with code
                        // 4000 additionally makes the view go back; other failures leave the view
                        // as it is.
                        if (throwable instanceof ApiError && ((ApiError) throwable).getCode() == 4000) {
                            view.handleBack();
                        }
                    }

                    @Override
                    public void onNext(AppData appData) {
                        onAppDataLoaded(AppDetailPresenter.this, appData);
                        view.showApp(appData);
                    }
                });
    }

    @Override
    public void loadOpenTimeline(int appId) {
        // With either dependency missing no request is made and the view is not updated.
        if (repository != null && view != null) {
            repository.getAppOpenTimelineData(appId)
                    .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiErrorObserver<OpenTimelineData>() {
                        public void handleTimeline(OpenTimelineData timelineData) {
                            // A null payload ends in showOpenTimeline(null), the same call a
                            // failed request makes in onError.
                            List items = timelineData != null ? timelineData.getTimeline() : null;
                            if (view != null) {
                                view.showOpenTimeline(items);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (view != null) {
                                view.showOpenTimeline(null);
                            }
                        }

                        @Override
                        public void onNext(OpenTimelineData timelineData) {
                            handleTimeline(timelineData);
                        }
                    });
        }
    }

    /**
     * Works without a view because the subscription lives with the activity. The callback receives
     * the loaded AppData, or null only for an ApiError with code 4000; on any other error it is
     * not invoked.
     */
    public void fetchApp(MainActivity activity, int appId, String pkgName, Function1 callback) {
        repository.getAppsBySource(appId, pkgName, false)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new ApiErrorObserver<AppData>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof ApiError && ((ApiError) e).getCode() == 4000) {
                            callback.invoke(null);
                        }
                    }

                    @Override
                    public void onNext(AppData appData) {
                        onAppDataLoaded(AppDetailPresenter.this, appData);
                        callback.invoke(appData);
                    }
                });
    }

    /**
     * Static bridge the observers use to run bindCoupons on this presenter before the data is
     * handed on.
     */
    private static void onAppDataLoaded(AppDetailPresenter presenter, AppData appData) {
        presenter.bindCoupons(appData);
    }

    /**
     * Mutates the coupons in place. For each channel package with a non-empty download URL, each
     * of its coupons gets that package's name; packages without a URL leave their coupons
     * untouched. Null data or an empty package list does nothing.
     */
    private void bindCoupons(AppData appData) {
        if (appData != null && appData.getChannelsPackageInfo() != null && appData.getChannelsPackageInfo().size() > 0) {
            for (int i = 0; i < appData.getChannelsPackageInfo().size(); i++) {
                PkgData pkgData = (PkgData) appData.getChannelsPackageInfo().get(i);
                if (!TextUtils.isEmpty(pkgData.getDownloadUrl())) {
                    if (pkgData.getCoupons() != null && pkgData.getCoupons().size() > 0) {
                        for (int j = 0; j < pkgData.getCoupons().size(); j++) {
                            ((Coupon) pkgData.getCoupons().get(j)).setPkgName(pkgData.getPkgName());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadGameList(int offset, int limit) {
        // Searches apps for the keyword "game" starting at offset. The last argument, 17, is the
        // same number handleList compares the result size against.
        repository.searchApps("game", offset, 0, 0, "", limit, 17)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<List>() {
                    public void handleList(List items) {
                        if (view != null) {
                            // A null list or one with fewer than 17 items counts as the end: 16
                            // items gives finished true, 17 gives false. A failed request also
                            // reports finished, with a null list.
                            boolean finished = (items == null || items.size() < 17);
                            view.onArticlesLoaded(items, finished);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (view != null) {
                            view.onArticlesLoaded(null, true);
                        }
                    }

                    @Override
                    public void onNext(List items) {
                        handleList(items);
                    }
                });
    }

    /**
     * Leaves view null. Only fetchApp, which uses the activity's lifecycle, and loadOpenTimeline,
     * which then does nothing, run without it.
     */
    public AppDetailPresenter(StoreApi repository) {
        this.repository = repository;
    }

    public AppDetailPresenter(StoreApi repository, GameView view) {
        this.repository = repository;
        this.view = view;
        // Registers this presenter with the view, so view must not be null here.
        this.view.setPresenter(this);
    }

}
