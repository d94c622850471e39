package com.obbedex.store.appList;

import com.obbedex.store.base.DataSource;
import com.obbedex.store.data.Filters;
import com.obbedex.store.data.remote.ApiSubscriber;

import java.util.List;

import lifecycle.FragmentLifecycleEvent;

import mainthread.MainThreadScheduler;

public class AllAppPresenter implements BasePresenter{
    String tagKey;
    private final int pageSize = 32;
    DataSource repository;
    AppListFragmentView view;
    private FilterViewModel filter = null;

    public AllAppPresenter(String tagKey, DataSource repository, AppListFragmentView fragmentView) {
        this.tagKey = tagKey;
        this.repository = repository;
        this.view = fragmentView;
        this.view.setPresenter(this);
    }

    public void loadApps(int regionPos, int orderPos, int useDevicePos, String grayId, int page) {
        this.repository.getApps(this.tagKey, regionPos, orderPos, useDevicePos, grayId, page, pageSize).observeOn(MainThreadScheduler.get()).compose(this.view.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW)).subscribe(new ApiSubscriber() {
            public void onLoaded(List data) {
                if (filter != null && filter.isActive()) {
                    int tmpRegionPos = filter.getRegionPos();
                    int tmpOrderPos = filter.getOrderPos();
                    int tmpUseDevicePos = filter.getUseDevicePos();
                    String tmpGrayId = filter.getGrayId();
                    if (tmpRegionPos != regionPos || tmpOrderPos != orderPos || tmpUseDevicePos != useDevicePos || !tmpGrayId.equals(grayId)) {
                        return;
                    }
                }
                view.showApps(regionPos, orderPos, useDevicePos, grayId, data, page, data.size() < pageSize);
            }

            public void onNext(Object data) {
                onLoaded((List) data);
            }
        });
    }

    public void reloadPage(int page) {
        if(filter != null){
            loadApps(filter.getRegionPos(), filter.getOrderPos(), filter.getUseDevicePos(), filter.getGrayId(), page);
        }

    }

    public void loadFilters() {
        this.repository.getFilters(tagKey).compose(view.bindToLifecycle()).observeOn(MainThreadScheduler.get()).subscribe(new ApiSubscriber() {
            public void onFiltersLoaded(Filters filters) {
                view.showFilters(filters);
            }

            public void onNext(Object filters) {
                onFiltersLoaded((Filters) filters);
            }
        });
    }

    public void loadNextPage(int page) {
        if(filter != null){
            loadApps(filter.getRegionPos(), filter.getOrderPos(), filter.getUseDevicePos(), filter.getGrayId(), page);
        }
    }

    public void setFilter(FilterViewModel filter){
        this.filter = filter;
    }

}
