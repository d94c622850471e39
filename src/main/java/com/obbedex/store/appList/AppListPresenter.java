/*
 * Fetches filters and pages of apps for one app type and hands the results back to the view. The
 * constructor registers it with the view through setPresenter. loadPage and refreshPage read the
 * selection from the filter view model set through setFilterState, and do nothing until one is
 * set. Each page result is checked against that same selection, so a reply for an outdated
 * selection is dropped.
 */
package com.obbedex.store.appList;

import A1.a_2;

import androidx.annotation.Nullable;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.Filters;
import com.obbedex.store.data.remote.ApiErrorObserver;

import java.util.List;

import r1.b_2;

public class AppListPresenter implements ListPresenter {
    /**
     * Requested per page and also used to compute the last argument of showApps.
     */
    private final int pageSize = 32;
    AppListView view;
    StoreApi repository;
    String appType;
    @Nullable
    private AppFilterViewModel filterState = null;

    public AppListPresenter(String category, StoreApi source, AppListView view) {
        this.appType = category;
        this.repository = source;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Requests one page for the given filter values; replies go to onAppsLoaded through the
     * observer.
     */
    public void loadApps(int makerId, int categoryId, int stuffId, String sortId, int page) {
        repository.searchApps(
                this.appType,
                makerId,
                categoryId,
                stuffId,
                sortId,
                page,
                pageSize)
                .u(a_2.b())
                .h(view.bindUntilEvent(b_2.DESTROY_VIEW))
                .a(new ApiErrorObserver() {
                    public void onAppsLoaded(List appsData) {
                        // When the model is enabled, a reply counts only if it matches the current
                        // selection. Example: a request for maker 5 returning after the user chose
                        // maker 7 is ignored.
                        if (filterState != null && filterState.isEnabled()) {
                            int targetMarkerId = filterState.getMakerId();
                            int targetCategoryId = filterState.getCategoryId();
                            int targetStuffId = filterState.getStuffId();
                            String targetSortId = filterState.getSortKey();
                            if (targetMarkerId != makerId
                                    || targetCategoryId != categoryId
                                    || targetStuffId != stuffId
                                    || !targetSortId.equals(sortId)) {
                                return;
                            }
                        }
                        // The last argument is true when fewer than 32 items came back, e.g. 20
                        // items gives true and 32 gives false.
                        AppListPresenter.this.view.showApps(makerId,
                                categoryId,
                                stuffId,
                                sortId,
                                appsData,
                                page,
                                appsData.size() < pageSize);
                    }

                    @Override
                    public void onNext(Object o) {
                        onAppsLoaded((List) o);
                    }
                });
    }

    /**
     * Same request as refreshPage; onFilterChanged uses this one with page 0, and the footer uses
     * refreshPage.
     */
    public void loadPage(int page) {
        AppFilterViewModel filterViewModel = this.filterState;
        if (filterViewModel != null) {
            loadApps(
                    filterViewModel.getMakerId(),
                    filterViewModel.getCategoryId(),
                    filterViewModel.getStuffId(),
                    filterViewModel.getSortKey(),
                    page);
        }
    }

    public void loadFilters() {
        // Results go to showFilters, which then starts the first page request.
        repository.getFilters(appType)
                .h(view.bindToLifecycle())
                .u(a_2.b())
                .a(new ApiErrorObserver() {
                    public void onFiltersLoaded(Filters filters) {
                        AppListPresenter.this.view.showFilters(filters);
                    }

                    @Override
                    public void onNext(Object o) {
                        onFiltersLoaded((Filters) o);
                    }
                });
    }

    public void refreshPage(int page) {
        AppFilterViewModel viewModel = this.filterState;
        if (viewModel != null) {
            loadApps(
                    viewModel.getMakerId(),
                    viewModel.getCategoryId(),
                    viewModel.getStuffId(),
                    viewModel.getSortKey(),
                    page);
        }
    }

    public void setFilterState(@Nullable AppFilterViewModel viewModel) {
        filterState = viewModel;
    }
}
