/*
 * Loads the recommend page's banner and category data using a memory cache, a disk cache and a
 * network fetch, all under one fixed key. A memory hit renders at once with no request. Otherwise
 * the disk read and the fetch run together, and the first to set cachedEnvelope wins. Failures
 * appear as toasts on the application context rather than through the view. renderData sends the
 * envelope to whichever view contract the constructor's view implements.
 */
package com.obbedex.store.recommend;

import android.text.TextUtils;

import com.obbedex.store.ApiCache;
import com.obbedex.store.BaseView;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.applist.AppListContract;
import com.obbedex.store.services.Envelope.RecommendEnvelope;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.utils.Utils;
import com.obbedex.store.widget.Toaster;

import rx.Subscriber;

public class RecommendPresenter implements RecommendContract.Presenter {

    private BaseView view;
    private RecommendEnvelope cachedEnvelope;

    public RecommendPresenter(BaseView view) {
        // The view is fixed here; attachView does nothing, so this is the only way to set it.
        this.view = view;
    }


    public void loadData() {
        cachedEnvelope = (RecommendEnvelope) ApiCache.getInstance().getFromMemory("recommend_banner_and_category");
        if (cachedEnvelope != null) {

            renderData(cachedEnvelope);
        } else {
            ApiCache.getInstance().getFromDiskAsync("recommend_banner_and_category", RecommendEnvelope.class, new ApiCache.OnDiskCacheHitListener<RecommendEnvelope>() {
                @Override
                public void onCacheHit(RecommendEnvelope envelope) {
                    // A disk hit that arrives after a network response is dropped.
                    if (cachedEnvelope == null) {
                        renderData(envelope);
                        cachedEnvelope = envelope;
                    }
                }
            });

            // onNext handles responses; an error shows a message when nothing is cached. Completion
            // produces no message here.
            FetchDataService.getInstance().getRecommend(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A network failure is silent when cached data is already shown.
                    if (cachedEnvelope == null) {
                        new Toaster(StoreManager.getApplication()).showMessage(StoreManager.getApplication().getString(R.string.data_error));
                    }
                }

                @Override
                public void onNext(Object object) {
                    RecommendEnvelope envelope = (RecommendEnvelope)object;
                    handleEnvelope(envelope);
                }

                public void handleEnvelope(RecommendEnvelope envelope) {
                    // A response whose JSON matches the shown envelope causes no toast, cache
                    // write or render.
                    if (!TextUtils.equals(Utils.toJson(envelope), Utils.toJson(cachedEnvelope))) {
                        if (envelope.getCode() != 0) {

                            String message = envelope.getMessage();
                            if (TextUtils.isEmpty(message)) {
                                // The error goes to a toast rather than to the view.
                                message = StoreManager.getApplication().getString(R.string.data_error);
                            }

                            new Toaster(StoreManager.getApplication()).showMessage(message);
                        } else {
                            // Stores the response in memory with expiry and on disk before
                            // rendering, so later loads start from it.
                            ApiCache.getInstance().putWithExpiry("recommend_banner_and_category", envelope);
                            ApiCache.getInstance().putToDiskAsync("recommend_banner_and_category", envelope);
                            cachedEnvelope = envelope;
                            renderData(cachedEnvelope);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void attachView(BaseView view) {

    }

    /**
     * If the view implements both contracts, showDetail is used because it is checked first; a
     * view implementing neither gets nothing.
     */
    private <T> void renderData(T t) {
        if (view instanceof AppListContract.View) {
            ((AppListContract.View)view).showDetail(t);
        } else if (view instanceof RecommendContract.View) {
            ((RecommendContract.View)view).showData(t);
        }
    }
}
