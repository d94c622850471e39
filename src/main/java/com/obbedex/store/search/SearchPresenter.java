/*
 * Sits between the search fragment and the app's data services. It loads hot-search suggestions
 * through memory cache, disk cache and network, and runs keyword searches. It also forwards
 * download start, cancel, observer registration and cached-status lookups to the download and
 * cache services. It holds the two view callbacks given at construction and keeps no other state.
 */
package com.obbedex.store.search;

import android.content.Context;

import com.obbedex.store.ApiCache;
import com.obbedex.store.BaseView;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.HotSearchEnvelope;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Utils;

import rx.Subscriber;

public class SearchPresenter implements SearchContract.Presenter {

    private SearchContract.SuggestView suggestView;
    private SearchContract.ResultView resultView;

    public SearchPresenter(SearchContract.SuggestView suggestView, SearchContract.ResultView resultView) {
        this.suggestView = suggestView;
        this.resultView = resultView;
    }

    public void loadHotSearch() {

        // 1. Check memory cache
        // 2. Check disk cache if memory not hit
        // 3. Reload from remote
        HotSearchEnvelope memoryCache = (HotSearchEnvelope) ApiCache.getInstance().getFromMemory("hot_search");
        // A memory hit ends here, with no disk read or network fetch.
        if (memoryCache != null) {
            suggestView.showSuggestions(memoryCache);
        } else {
            // On a memory miss, the disk read and the network fetch both start, so showSuggestions
            // can be called twice: once with the disk copy and once with fresh data.
            ApiCache.getInstance().getFromDiskAsync("hot_search", HotSearchEnvelope.class, new ApiCache.OnDiskCacheHitListener<HotSearchEnvelope>() {
                @Override
                public void onCacheHit(HotSearchEnvelope cache) {
                    suggestView.showSuggestions(cache);
                }
            });

            FetchDataService.getInstance().getHotSearch(new Subscriber() {
                @Override
                public void onCompleted() {
                    suggestView.onSuggestCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    suggestView.showSuggestError(e);
                }

                @Override
                public void onNext(Object o) {
                    HotSearchEnvelope appsDto = (HotSearchEnvelope) o;
                    handleHotSearch(appsDto);
                }

                // Fresh data is stored in memory and on disk under the same "hot_search" key read
                // above, so later loads can take the memory branch.
                public void handleHotSearch(HotSearchEnvelope cache) {
                    ApiCache.getInstance().putWithExpiry("hot_search", cache);
                    ApiCache.getInstance().putToDiskAsync("hot_search", cache);
                    suggestView.showSuggestions(cache);
                }
            });
        }



    }

    public void search(String keyword) {
        // A raw Subscriber is used, so onNext casts each emission to AppEnvelope. The keyword is
        // passed after the subscriber.
        FetchDataService.getInstance().getAppsByIds(new Subscriber() {
            @Override
            public void onCompleted() {
                resultView.onSearchCompleted();
            }

            @Override
            public void onError(Throwable e) {
                resultView.showResultError(e);
            }

            @Override
            public void onNext(Object o) {
                AppEnvelope appsDto = (AppEnvelope) o;
                handleResults(appsDto);
            }

            // The cache status is written into each AppInfo in place before the list reaches the
            // view, so rows start with any known download state.
            public void handleResults(AppEnvelope appsDto) {
                // Each result app takes its status from the download cache before the results are shown.
                for (AppInfo appInfo : appsDto.getApps()) {
                    CacheService.getInstance().fillStatus(appInfo);
                }
                resultView.showResults(appsDto.getApps());
            }
        }, keyword);

    }

    @Override
    public void attachView(BaseView v) {

    }

    public void startDownload(Context context, AppInfo info) {
        // The download URL for the package is stored as the info's local path before the download
        // service is launched with it.
        info.setLocalPath(FetchDataService.getDownloadUrl(info.getPackageName()));
        DownloadService.launchDownload(context, info);
    }

    public void cancelDownload(Context context, AppInfo info) {
        DownloadService.launchInstall(context, info);
    }

    /**
     * Observers are attached through CacheService, which later calls onProgressUpdate on the
     * fragment's observers.
     */
    public void registerObserver(AppInfo info, DowloadObserver observer) {
        CacheService.getInstance().addDownloadObserver(info, observer);
    }

    /**
     * The lookup uses the hashed package name, the same key ResultGridAdapter uses. Callers treat
     * a null result as not cached.
     */
    public AppInfo getAppInfo(String pkg) {
        String pkgHash = Utils.toHashString(pkg);
        return CacheService.getInstance().findApp(pkgHash);
    }
}
