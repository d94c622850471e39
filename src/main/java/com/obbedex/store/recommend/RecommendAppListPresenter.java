/*
 * Loads the recommended app list for one category and caches the response in memory and on disk
 * under a key per category id. A memory hit is shown at once and no request is made. Otherwise a
 * disk read and a network fetch start together; whichever sets cachedEnvelope first wins, and a
 * later disk result is dropped. A network response whose JSON matches what is shown is ignored,
 * and a failure code shows the server message or a default error.
 */
package com.obbedex.store.recommend;

import android.text.TextUtils;

import com.obbedex.store.ApiCache;
import com.obbedex.store.R;
import com.obbedex.store.applist.AppListContract;
import com.obbedex.store.applist.AppListPresenter;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.utils.Utils;

import rx.Subscriber;

public class RecommendAppListPresenter extends AppListPresenter{

    /**
     * Envelope currently shown; both async callbacks read it to decide whether new data is needed.
     */
    private AppEnvelope cachedEnvelope;

    public RecommendAppListPresenter(AppListContract.View view) {
        super(view);
    }

    @Override
    public void loadAppList(String type, final String categoryId) {
        cachedEnvelope = (AppEnvelope)ApiCache.getInstance().getFromMemory("recommend_app_list", String.valueOf(categoryId));
        if (cachedEnvelope != null) {
            cacheAppInfos(cachedEnvelope);
            this.view.showDetail(cachedEnvelope.getApps());
        } else {
            ApiCache.getInstance().getFromDiskAsync("recommend_app_list", AppEnvelope.class, new ApiCache.OnDiskCacheHitListener<AppEnvelope>() {
                @Override
                public void onCacheHit(AppEnvelope envelope) {
                    // 内存中没有缓存数据时，使用磁盘缓存数据
                    if (cachedEnvelope == null) {
                        cachedEnvelope = envelope;
                        cacheAppInfos(cachedEnvelope);
                        view.showDetail(envelope.getApps());
                    }
                }
            }, String.valueOf(categoryId));

            FetchDataService.getInstance().getAppList(new Subscriber() {
                @Override
                public void onCompleted() {
                    // Refreshes the view once the fetch stream finishes, after any onNext.
                    view.refresh();
                }

                @Override
                public void onError(Throwable e) {
                    view.showError(context.getString(R.string.data_error));
                }

                @Override
                public void onNext(Object o) {
                    AppEnvelope appEnvelope = (AppEnvelope) o;
                    handleEnvelope(appEnvelope);
                }

                public void handleEnvelope(AppEnvelope envelope) {
                    // Comparing the serialized JSON skips a second render when the network returns
                    // what the disk cache already showed.
                    if (!TextUtils.equals(Utils.toJson(envelope), Utils.toJson(cachedEnvelope))) {
                        if (envelope.getCode() != 0) {

                            String message = envelope.getMessage();
                            if (TextUtils.isEmpty(message)) {
                                message = context.getString(R.string.data_error);
                            }

                            view.showError(message);
                        } else {
                            // On success, updates the shown envelope, the expiring memory entry
                            // and the disk copy for this category, then shows the apps.
                            cachedEnvelope = envelope;
                            ApiCache.getInstance().putWithExpiry("recommend_app_list", envelope, String.valueOf(categoryId));
                            ApiCache.getInstance().putToDiskAsync("recommend_app_list", envelope, String.valueOf(categoryId));
                            cacheAppInfos(cachedEnvelope);
                            view.showDetail(envelope.getApps());
                        }
                    }
                }
            }, String.valueOf(categoryId));
        }
    }
}
