/*
 * Presenter that connects the search screen to the store API. The constructor registers it with
 * the view, and onQuery saves the typed keyword. Each other callback starts a request whose stream
 * is bound to the view's lifecycle and delivered on the Android main thread. An ApiErrorObserver
 * consumes the stream and stays in showRecommendObservers until it completes or fails. Results go
 * back through the view's show methods, and a reload flag is set when a page comes back empty or
 * short.
 */
package app.search.ui;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.SearchEmptyRecommendResult;
import com.obbedex.store.data.SearchRecommendResult;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.install.InstallServiceClient;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The view and model come from the constructor and are never replaced, so both must be non-null
 * before any callback runs.
 */
public class SearchPresenter2 implements SearchActionListener {
    SearchView2 view;
    StoreApi model;
    /**
     * Holds the observers of requests in flight: each is added right after subscribe and removes
     * itself in onComplete or onError.
     */
    List showRecommendObservers = new ArrayList<>();
    InstallServiceClient requestManager;

    public SearchPresenter2(SearchView2 view, StoreApi model) {
        this.view = view;
        this.model = model;
        // Hands this presenter to the view so that its user actions reach the callbacks below.
        view.setPresenter(this);
        requestManager = StoreManager.getInstallManager();
    }

    @Override
    public void onQuery(String query) {
        // Only stores the keyword; no request is made and the view is not updated here.
        model.saveSearchKeyword(query);
    }

    @Override
    public void onRetry() {
        // compose(view.bindToLifecycle()) ties the request to the view's lifecycle, and observeOn
        // moves delivery to the main thread so handleResult may touch views.
        Observable stream = model.searchMoreEmptyRecommend(0, 10).compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread());
        ApiErrorObserver subscriber = new ApiErrorObserver() {
                    public void handleResult(SearchEmptyRecommendResult result) {
                        // Guards against a cleared view reference before the empty-result list is
                        // updated.
                        if(view == null){
                            return;
                        }

                        // A null result leaves the view unchanged, and this path never calls the
                        // view on error either.
                        if (result != null) {
                            List data = result.getAppList();
                            view.showEmptyRecommend(data);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        showRecommendObservers.remove(this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                        showRecommendObservers.remove(this);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((SearchEmptyRecommendResult) o);
                    }
                };
        stream.subscribe(subscriber);
        showRecommendObservers.add(subscriber);
    }

    @Override
        public void onPageSelected(int page) {
        // The last argument, 4, is the page size that the reload check below compares against.
        Observable stream = model.searchRecommend(1, page, 4).compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread());
        ApiErrorObserver subscriber = new ApiErrorObserver() {
                    public void handleResult(SearchRecommendResult result) {
                        List apps = result == null? null:
                                result.getDiscover();
                        // true when the page came back short or empty
                        boolean reload = apps == null || apps.size() < 4;
                        // With page size 4, a 3-item page passes reload true and a full 4-item
                        // page passes false.
                        view.showSearchRecommend(apps, reload);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        showRecommendObservers.remove(this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                        showRecommendObservers.remove(this);

                        // A failed request is shown like an empty page: a null list with reload
                        // true.
                        view.showSearchRecommend(null, true);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((SearchRecommendResult) o);
                    }
                };
        stream.subscribe(subscriber);
        showRecommendObservers.add(subscriber);
    }

    @Override
    public void onItemClick(int position) {
        // Same flow as onPageSelected, but it uses the clicked position and a page size of 10 and
        // reads the hot list.
        Observable stream = model.searchRecommend(2, position, 10).compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread());
        ApiErrorObserver subscriber = new ApiErrorObserver() {
                    public void handleResult(SearchRecommendResult result) {
                        List apps = result == null? null:
                                result.getHot();
                        // Example: 10 hot apps give reload false, while 7 apps or a null result
                        // give true.
                        boolean reload = apps == null || apps.size() < 10;
                        view.showMoreRecommend(apps, reload);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        showRecommendObservers.remove(this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                        showRecommendObservers.remove(this);

                        // On failure the view gets a null list and reload true, matching the empty
                        // case.
                        view.showMoreRecommend(null, true);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((SearchRecommendResult) o);
                    }
                };
        stream.subscribe(subscriber);
        showRecommendObservers.add(subscriber);
    }

    @Override
    public void onCancel() {
        // Emitted values are ignored; this observer only removes itself from the tracking list.
        Observable stream = model.clearCategories().compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread());
        ApiErrorObserver subscriber = new ApiErrorObserver() {
                    // Unlike the other observers, these overrides do not call super, so only the
                    // list removal runs.
                    @Override
                    public void onError(Throwable throwable) {
                        showRecommendObservers.remove(this);
                    }

                    @Override
                    public void onNext(Object installState) {

                    }

                    @Override
                    public void onComplete() {
                        showRecommendObservers.remove(this);
                    }
                };
        stream.subscribe(subscriber);
        showRecommendObservers.add(subscriber);
    }
}
