/*
 * Loads paged app lists for one tag, plus that tag's filter options, from StoreApi and hands the
 * results to an AppListFragmentView. Page loads use the current AppFilterViewModel's values. A
 * response is dropped when the enabled filter no longer matches the values it was requested with,
 * so a slow reply cannot overwrite a newer selection.
 */
package com.obbedex.store.appList;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.Filters;
import com.obbedex.store.data.remote.ApiErrorObserver;

import java.util.List;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AllAppPresenter implements BasePresenter{
    String tagKey;
    /**
     * Also the last-page test: a page with fewer than 32 items, such as 20, is reported to the
     * view as the last page.
     */
    private final int pageSize = 32;
    StoreApi repository;
    AppListFragmentView view;
    private AppFilterViewModel filter = null;

    public AllAppPresenter(String tagKey, StoreApi repository, AppListFragmentView fragmentView) {
        this.tagKey = tagKey;
        this.repository = repository;
        this.view = fragmentView;
        // The constructor registers itself with the view, so creating the presenter is what wires
        // the two together.
        this.view.setPresenter(this);
    }

    public void loadApps(int regionPos, int orderPos, int useDevicePos, String grayId, int page) {
        // Results are delivered on the main thread and stop once the fragment's view is destroyed.
        this.repository.searchApps(this.tagKey, regionPos, orderPos, useDevicePos, grayId, page, pageSize).observeOn(AndroidSchedulers.mainThread()).compose(this.view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new ApiErrorObserver() {
            public void onLoaded(List data) {
                if (filter != null && filter.getEnabled()) {
                    int tmpRegionPos = filter.getMakerId();
                    int tmpOrderPos = filter.getCategoryId();
                    int tmpUseDevicePos = filter.getStuffId();
                    String tmpGrayId = filter.getSortKey();
                    // Example: apps requested for region 1 after the filter has moved to region 2
                    // are ignored. With no filter, or a disabled one, every response is shown.
                    if (tmpRegionPos != regionPos || tmpOrderPos != orderPos || tmpUseDevicePos != useDevicePos || !tmpGrayId.equals(grayId)) {
                        return;
                    }
                }
                view.onAppsLoaded(regionPos, orderPos, useDevicePos, grayId, data, page, data.size() < pageSize);
            }

            public void onNext(Object data) {
                onLoaded((List) data);
            }
        });
    }

    public void reloadPage(int page) {
        // Without a filter nothing is loaded; loadNextPage behaves the same way.
        if(filter != null){
            loadApps(filter.getMakerId(), filter.getCategoryId(), filter.getStuffId(), filter.getSortKey(), page);
        }

    }

    public void loadFilters() {
        // Filter options are passed to the view unchanged, on the main thread.
        this.repository.getFilters(tagKey).compose(view.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiErrorObserver() {
            public void onFiltersLoaded(Filters filters) {
                view.onFilterChanged(filters);
            }

            public void onNext(Object filters) {
                onFiltersLoaded((Filters) filters);
            }
        });
    }

    public void loadNextPage(int page) {
        if(filter != null){
            loadApps(filter.getMakerId(), filter.getCategoryId(), filter.getStuffId(), filter.getSortKey(), page);
        }
    }

    public void setFilter(AppFilterViewModel filter){
        this.filter = filter;
    }

}
