/*
 * Fetches each section of the featured page from the repository and hands the results to the view.
 * Every request uses the same chain: work runs on the io scheduler, results are observed on the
 * main thread, and the stream ends when the fragment's view is destroyed. On an error, the section
 * observers run the base error handling and then pass null to the matching view method, so those
 * view methods must accept null. Web requests to open an app detail look in the config model's
 * cache first, and fall back to a network lookup only when nothing is found there.
 */
package app.recommend;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.MainPageFirstData;
import com.obbedex.store.recommend.data.MainPageSecondData;
import com.obbedex.store.recommend.data.MainPageTopBannerData;

import app.config.AppStoreModel;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 精选页面的Presenter类
 */
public class MainPagePresenterImpl implements MainPagePresenter {

    private final MainPageView view;
    private final StoreApi repository;

    public MainPagePresenterImpl(MainPageView view, StoreApi repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    /**
     * 获取卡片组数据
     */
    @Override
    public void getCardGroupData() {
        // The anonymous observer forwards success data unchanged and turns a failure into a null
        // delivery.
        ApiErrorObserver<CardGroupData> cardGroupObserver = new ApiErrorObserver<CardGroupData>() {
            @Override
            public void onNext(CardGroupData cardGroupData) {
                deliverCardGroup(cardGroupData);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showCardGroup(null);
            }

            void deliverCardGroup(CardGroupData cardGroup) {
                view.showCardGroup(cardGroup);
            }
        };
        // subscribeOn moves the subscription to io even though it is placed after compose, and
        // bindUntilEvent stops delivery once the fragment reaches DESTROY_VIEW.
        repository.getRecommendCardGroupData(2, 12)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(cardGroupObserver);
    }

    /**
     * 获取排行版数据
     */
    @Override
    public void getRankList() {
        ApiErrorObserver<List> rankObserver = new ApiErrorObserver<List>() {
            @Override
            public void onNext(List list) {
                deliverRankList(list);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showRankList(null);
            }

            void deliverRankList(List list) {
                view.showRankList(list);
            }
        };
        repository.getMainPageRankList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(rankObserver);
    }

    /**
     * 通过网页打开应用详情
     *
     * @param source  渠道
     * @param pkgName 包名
     */
    @Override
    public void getAppDetailByWeb(int source, String pkgName) {
        // Exceptions thrown while starting the lookup are printed and swallowed, so the web caller
        // gets no answer in that case.
        try {
            openAppDetail(source, pkgName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过网页点击打开应用详情
     *
     * @param source  渠道
     * @param pkgName 应用包名
     */
    @Override
    public void getAppDetailToClickByWeb(int source, String pkgName) {
        // Same as getAppDetailByWeb, except that the view's click variant is shown.
        try {
            openAppDetail(source, pkgName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取精选页第一页数据
     */
    @Override
    public void getMainPageFirstData() {
        ApiErrorObserver<MainPageFirstData> firstObserver = new ApiErrorObserver<MainPageFirstData>() {
            @Override
            public void onNext(MainPageFirstData data) {
                deliverFirstPage(data);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showFirstPage(null);
            }

            void deliverFirstPage(MainPageFirstData data) {
                view.showFirstPage(data);
            }
        };
        repository.getMainPageFirstData()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(firstObserver);
    }

    /**
     * 获取精选页第二页数据
     */
    @Override
    public void getMainPageSecondData() {
        ApiErrorObserver<MainPageSecondData> secondObserver = new ApiErrorObserver<MainPageSecondData>() {
            @Override
            public void onNext(MainPageSecondData data) {
                deliverSecondPage(data);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showSecondPage(null);
            }

            void deliverSecondPage(MainPageSecondData data) {
                view.showSecondPage(data);
            }
        };
        repository.getMainPageSecondData()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(secondObserver);
    }
    @Override
    public void getMainPageTopBannerData() {
        ApiErrorObserver<MainPageTopBannerData> topBannerObserver = new ApiErrorObserver<MainPageTopBannerData>() {
            @Override
            public void onNext(MainPageTopBannerData data) {
                deliverTopBanners(data);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showTopBanner(null);
            }

            void deliverTopBanners(MainPageTopBannerData data) {
                view.showTopBanner(data);
            }
        };
        repository.getMainPageTopBannerData()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(topBannerObserver);
    }

    /**
     * 打开应用详情
     *
     * @param source  应用渠道
     * @param pkgName 包名
     * @param click   是否为点击打开
     */
    private void openAppDetail(int source, String pkgName, final boolean click) {
        // A missing config model skips the cache and goes straight to the network.
        AppStoreModel appStoreModel = StoreManager.getConfigInfo();
        AppData cachedApp = null;
        if (appStoreModel != null) {
            cachedApp = appStoreModel.findAppData(source, pkgName);
        }

        // A cache hit is shown at once on the calling thread, with no request made.
        if (cachedApp != null) {
            if (click) {
                view.showAppDetailToClickByWeb(cachedApp);
            } else {
                view.showAppDetailByWeb(cachedApp);
            }
        } else {
            // 没有获取到应用详情
            // 根据包名和应用渠道获得相关数据
            repository.getAppsBySource(source, pkgName, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ApiErrorObserver<AppData>() {
                        // A null app is dropped without telling the view, and errors get only the
                        // base observer handling, so the view hears nothing on failure.
                        @Override
                        public void onNext(AppData app) {
                            if (app != null) {
                                if (click) {
                                    AppStoreModel appStoreModel = StoreManager.getConfigInfo();
                                    if (appStoreModel != null) {
                                        // Only the click path passes the fetched app through
                                        // getOrRegisterAppData, and it shows whatever instance
                                        // that call returns.
                                        app = appStoreModel.getOrRegisterAppData(app);
                                    }
                                    getView(MainPagePresenterImpl.this).showAppDetailToClickByWeb(app);
                                } else {
                                    getView(MainPagePresenterImpl.this).showAppDetailByWeb(app);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Static accessor that lets the anonymous observer reach the outer presenter's view.
     */
    static MainPageView getView(MainPagePresenterImpl presenter) {
        return presenter.view;
    }
}
