package app.detail;

import android.text.TextUtils;

import com.obbedex.store.MainActivity;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.appDetail.OpenTimelineData;
import com.obbedex.store.data.remote.ApiError;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.jvm.functions.Function1;

/**
 * Presenter of the app detail page: the app itself, its article cards, the apps of a tag and
 * the open-server timeline. Results arrive on the main thread and stop at DESTROY_VIEW, except
 * fetchAppDetail, which is bound to the activity and needs no view.
 */
public class AppDetailPresenterImpl {
    AppDetailView view;
    StoreApi repository;

    public AppDetailPresenterImpl(StoreApi repository) {
        this.repository = repository;
    }

    /**
     * Registers itself with the view, so the view must be non-null here.
     */
    public AppDetailPresenterImpl(StoreApi repository, AppDetailView view) {
        this.repository = repository;
        this.view = view;
        this.view.setPresenter(this);
    }

    public void loadApp(int appId, String pkgName) {
        repository.getAppDetailMerged(appId, pkgName)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver<AppData>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (throwable instanceof ApiError && ((ApiError) throwable).getCode() == 4000) {
                            view.handleBack();
                        }
                    }

                    @Override
                    public void onNext(AppData appData) {
                        bindCoupons(appData);
                        view.showApp(appData);
                    }
                });
    }

    /**
     * lastId is the id of the last card shown, 0 for the first page.
     */
    public void loadArticles(int appId, int limit, int lastId, boolean refresh) {
        repository.getArticleCards(appId, limit, lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver<List>() {
                    @Override
                    public void onNext(List items) {
                        // A page shorter than the limit is the last one.
                        view.onArticlesResult(items, items.size() >= limit, refresh);
                    }
                });
    }

    /**
     * The apps under one tag of this game, shown as its related apps: 17 a page, one more than
     * the 16 shown, since the app itself is left out.
     */
    public void loadTagArticles(int tagId, int page) {
        repository.searchApps("game", tagId, 0, 0, "", page, 17)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver<List>() {
                    @Override
                    public void onNext(List items) {
                        view.onArticlesLoaded(items, false);
                    }
                });
    }

    public void loadOpenTimeline(int appId) {
        if (repository == null || view == null) {
            return;
        }
        repository.getAppOpenTimelineData(appId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiErrorObserver<OpenTimelineData>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showOpenTimeline(null);
                    }

                    @Override
                    public void onNext(OpenTimelineData data) {
                        view.showOpenTimeline(data != null ? data.getTimeline() : null);
                    }
                });
    }

    /**
     * Looks the app up by id or package before its page opens. The callback gets null only on
     * error 4000.
     */
    public void fetchAppDetail(MainActivity activity, int appId, String pkgName, Function1 callback) {
        repository.getAppDetailMerged(appId, pkgName)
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
                        bindCoupons(appData);
                        callback.invoke(appData);
                    }
                });
    }

    /**
     * Copies each downloadable channel package's name onto its coupons.
     */
    private void bindCoupons(AppData appData) {
        if (appData == null || appData.getChannelsPackageInfo() == null) {
            return;
        }
        for (Object item : appData.getChannelsPackageInfo()) {
            PkgData pkgData = (PkgData) item;
            if (!TextUtils.isEmpty(pkgData.getDownloadUrl()) && pkgData.getCoupons() != null) {
                for (Object coupon : pkgData.getCoupons()) {
                    ((Coupon) coupon).setPkgName(pkgData.getPkgName());
                }
            }
        }
    }
}
