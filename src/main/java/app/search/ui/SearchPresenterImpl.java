/*
 * Fetches search data from a StoreApi and pushes the results to a SearchView. The constructor
 * registers the presenter with the view, so the view must be ready to accept it. Each load method
 * builds an ApiErrorObserver and subscribes it to a repository stream that is bound to the view's
 * lifecycle and observed on the main thread. It then records the observer in subscriptions, and
 * the observer forwards results to one view method and removes itself on completion or error. The
 * paged loads set an isFinal flag by comparing the page returned with the page size requested, and
 * dispose() cancels every request still tracked.
 */
package app.search.ui;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.SearchEmptyRecommendResult;
import com.obbedex.store.data.SearchRecommendResult;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.search.SearchMixResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.AppStoreModel;

public class SearchPresenterImpl implements SearchPresenter {

    /**
     * Gets every result on the main thread; some callbacks check it for null before using it.
     */
    SearchView view;
    StoreApi repository;
    AppStoreModel cache;

    /**
     * Live subscribers. Each one is added after it subscribes and removes itself when its stream
     * ends.
     */
    List subscriptions = new ArrayList<>();

    public SearchPresenterImpl(SearchView view, StoreApi repository) {
        this.view = view;
        this.repository = repository;
        // The view receives this presenter before cache is assigned.
        this.view.setPresenter(this);
        this.cache = StoreManager.getConfigInfo();
    }

    // Tags every coupon of an installed package with that package's name.
    private void bindCoupons(AppData appData) {
        if(appData == null) return;
        List<PkgData> pkgDataList = appData.getChannelsPackageInfo();

        // A null app, or an app with no package list, is left untouched.
        if (pkgDataList == null || pkgDataList.isEmpty()) return;
        try {
            for (int i = 0; i < pkgDataList.size(); i++) {
                PkgData pkgData = pkgDataList.get(i);
                if (pkgData == null) {
                    continue;
                }
                List<Coupon> coupons = pkgData.getCoupons();
                // Only packages with a non-empty file path and at least one coupon are tagged.
                // Null entries are skipped.
                if (!TextUtils.isEmpty(pkgData.getFilePathOrEmpty()) && coupons != null && coupons.size() > 0) {
                    for (int j = 0; j < coupons.size(); j++) {
                        Coupon coupon = (Coupon) pkgData.getCoupons().get(j);
                        coupon.setPkgName(pkgData.getPkgName());
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the tagging but keeps the coupons already tagged, and the caller
            // still goes on to show the detail.
            e.printStackTrace();
        }
    }

    @Override
    public void loadCategories() {
        StoreApi remoteDataSource = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<List<String>>() {
            @Override
            public void onNext(List<String> data) {
                // Forwards the category list as received.
                view.showCategories(data);
            }

            @Override
            public void onComplete() {
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                subscriptions.remove(this);
            }
        };

        // The stream is bound to the view lifecycle before results are moved to the main thread.
        // The subscriber is tracked after subscribe returns.
        remoteDataSource.getCategories(6)
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void loadRecommend(int pageIndex) {
        StoreApi remoteDataSource = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<SearchRecommendResult>() {
            @Override
            public void onNext(SearchRecommendResult result) {
                // A null result gives null data with isFinal true.
                List<AppData> data = null;
                boolean isFinal = true;

                if (result != null) {
                    data = result.getDiscover();
                    // The request below asks for 4 items, so a full page of 4 may have more behind
                    // it and a shorter page is the end: 3 items gives isFinal true.
                    isFinal = data == null || data.size() < 4;
                }
                view.showRecommend(data, isFinal);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // An error is shown as an empty final page so the view can stop loading.
                view.showRecommend(null, true);
                subscriptions.remove(this);
            }
        };

        remoteDataSource.searchRecommend(1, pageIndex, 4)
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void loadGames(int gameCategory, int pageIndex) {
        StoreApi remoteDataSource = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<List<AppData>>() {
            @Override
            public void onNext(List<AppData> data) {
                if (view == null) {
                    return;
                }
                // 24 matches the page size requested below. A full page of 24 keeps isFinal false,
                // and 10 items ends paging.
                boolean isFinal = data == null || data.size() < 24;
                view.showSearchResults(data, isFinal);

            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                subscriptions.remove(this);
                // A failure reports a null final page if the view is still present.
                if (view != null) {
                    view.showSearchResults(null, true);
                }
            }
        };

        remoteDataSource.searchApps("game", gameCategory, 0,0, "", pageIndex, 24)
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void loadMoreEmptyRecommend(int page) {
        StoreApi remoteDataSource = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<SearchEmptyRecommendResult>() {
            @Override
            public void onNext(SearchEmptyRecommendResult data) {
                if (view == null) {
                    return;
                }
                if (data == null) {
                    view.showMoreEmptyRecommend(null, true);
                    return;
                }
                List<AppData> games = data.getAppList();
                boolean isFinal = true;
                // isFinal is false only for a non-null list of 24 or more. Null data, a null list
                // or a short page all end paging.
                if (games != null && games.size() >= 24) {
                    isFinal = false;
                }
                view.showMoreEmptyRecommend(games, isFinal);

            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                subscriptions.remove(this);
                if (view != null) {
                    view.showMoreEmptyRecommend(null, true);
                }
            }
        };

        remoteDataSource.searchMoreEmptyRecommend(page, 24)
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void saveSearchHistory(String keyword, boolean isHot) {
        // Keywords made only of whitespace are not saved, since a blank string trims to empty.
        if (!keyword.trim().isEmpty()) {
            repository.saveSearchKeyword(keyword);
        }
    }

    @Override
    public void dispose() {
        // Disposes each subscriber still in the list; observers that already finished have removed
        // themselves.
        Iterator it = subscriptions.iterator();
        while (it.hasNext()) {
            ((ApiErrorObserver) it.next()).dispose();
        }
    }

    @Override
    public void loadAppDetail(int appId, String appPakName) {
        StoreApi remote = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<AppData>() {
            @Override
            public void onNext(AppData appData) {
                // Coupons are tagged before the view sees the app.
                bindCoupons(appData);
                view.showAppDetail(appData);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                subscriptions.remove(this);
            }
        };

        // Bound until DESTROY_VIEW rather than the general lifecycle. This subscriber leaves
        // subscriptions when it completes or fails.
        remote.getAppDetailMerged(appId, appPakName)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(com.trello.rxlifecycle2.android.FragmentEvent.DESTROY_VIEW))
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void getHotSearch() {
        ApiErrorObserver subscriber = new ApiErrorObserver<List<AppData>>() {
            @Override
            public void onNext(List<AppData> appData) {
                // The list is passed on unchanged.
                view.showHotSearch(appData);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                subscriptions.remove(this);
            }
        };

        repository.getHotSearch().compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void loadEmptyList() {
        ApiErrorObserver subscriber = new ApiErrorObserver<Object>() {
            @Override
            public void onNext(Object result) {
                // Each emission from clearCategories is shown as an empty category list; the
                // emitted value itself is ignored.
                view.showCategories(new ArrayList<>());
            }

            @Override
            public void onComplete() {
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                subscriptions.remove(this);
            }
        };

        repository.clearCategories().compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    @Override
    public void loadLauncherRecommends(int pageSize) {
        StoreApi remoteDataSource = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<List<AppData>>() {
            @Override
            public void onNext(List<AppData> data) {
                // Longer lists are cut to their first pageSize entries: 12 items with pageSize 8
                // shows indices 0 to 7. subList returns a view backed by data.
                if (data.size() > pageSize) {
                    view.showLauncherRecommends(data.subList(0, pageSize));
                } else {
                    view.showLauncherRecommends(data);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                subscriptions.remove(this);
            }
        };

        remoteDataSource.getLauncherRecommends()
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }
    
    @Override
    public void searchMixNoLimited(String keyword, int page) {
        StoreApi remoteDataSource = repository;
        ApiErrorObserver subscriber = new ApiErrorObserver<SearchMixResult>() {
            @Override
            public void onNext(SearchMixResult result) {
                // A null result is shown as null. Completion or an error removes this subscriber
                // from subscriptions.
                if (result != null && view != null) {
                    // The keyword is passed along with the results so the view knows which query
                    // the list answers.
                    view.showSearchMixResult(keyword, result.getResults());
                } else if (view != null) {
                    view.showSearchMixResult(keyword, null);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                subscriptions.remove(this);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                subscriptions.remove(this);
                if (view != null) {
                    // A failure is shown the same way as a null result.
                    view.showSearchMixResult(keyword, null);
                }
            }
        };

        remoteDataSource.searchMixNoLimited(keyword, page)
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }
}
