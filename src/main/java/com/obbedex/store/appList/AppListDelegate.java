/*
 * Drives one fragment's app or game list screen. It reads the fragment arguments and builds a
 * presenter, which registers itself back here. It then sets up a vertical list whose adapters
 * stack a filter header, the app rows and a load-more footer. Once filters arrive, the presenter
 * calls showFilters, which picks the starting selection and requests apps; showApps then replaces
 * or appends rows. The presenter shares a view model that holds the current filter selection. Call
 * initArguments before bindView, because bindView loads filters through the presenter and only
 * hands the view model to a presenter that already exists.
 */
package com.obbedex.store.appList;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.Filters;
import com.obbedex.store.data.Sort;
import com.obbedex.store.distribAd.AdDispatcher;
import com.obbedex.store.view.FooterAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * Acts as the list view, the filter header's listener, the back-to-top click handler and a
 * generic-motion listener on the list.
 */
public abstract class AppListDelegate implements AppListView, FilterAdapter.FilterListener, View.OnClickListener, View.OnGenericMotionListener {

    /**
     * Supplies the arguments, context, string resources and view-model scope; the null checks
     * below leave views unset when it is absent.
     */
    private final Fragment fragment;
    private AppListPresenter presenter;

    String appType;
    AppListAdapter appListAdapter;
    FooterAdapter loadMoreHelper;
    AppFilterViewModel viewModel;
    String title;
    FilterAdapter filterAdapter;

    /**
     * These four hold the filter values of the rows now on screen, and updateApps compares each
     * incoming result against them.
     */
    String currentSort;
    int filterType;
    int category;
    int rank;
    RecyclerView recyclerView;
    ImageView backToTopButton;
    Handler handler = new Handler();

    /**
     * Index of the last page applied; the footer requests page + 1 and onFilterChanged resets it
     * to 0.
     */
    int page = 0;

    /**
     * Preselection from the arguments, passed to Filters.select in showFilters; without arguments
     * these defaults stay.
     */
    private int tagId = -1;
    private int tagType = 1;
    private String sortOrder = "hot";
    private String fromSource;

    public AppListDelegate(Fragment fragment) {
        super();
        this.fragment = fragment;
    }

    private void initViewModel() {
        if (fragment != null && !fragment.isDetached()) {
            // Scoping to the fragment returns the same instance on every call, so repeated binds
            // keep the stored selection.
            viewModel = new ViewModelProvider(fragment).get(AppFilterViewModel.class);
            if (fragment.getArguments() != null) {
                // arguments present: the stored filter selection is not used
                viewModel.disable();
            }

            // The presenter reads this same instance in loadPage and refreshPage; if no presenter
            // exists yet, this hand-off is skipped.
            if (presenter != null) {
                presenter.setFilterState(viewModel);
            }
        }
    }

    // region View

    private void setupRecyclerView() {
        if (fragment == null) {
            return;
        }

        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);

        // The filter header and the app rows both get the app type; the header also gets the
        // selection model.
        filterAdapter = new FilterAdapter(appType, viewModel);
        filterAdapter.setListener(this);

        appListAdapter = new AppListAdapter(appType, fragment, title, new AppListAdapter.SubtitleSource() {
            @Nullable
            @Override
            public String getFrom() {
                return fromSource;
            }

            @Nullable
            @Override
            public String getSubtitle() {
                // A subtitle exists only while the fragment is added, as the JSON form of the
                // current selection.
                if (fragment.isAdded() && viewModel != null) {
                    return viewModel.toJsonString();
                }
                return null;
            }
        });

        // Registration order sets the on-screen order: filters first, then apps, then the footer.
        delegateAdapter.g(filterAdapter);
        delegateAdapter.g(appListAdapter);

        loadMoreHelper = new FooterAdapter() {
            @Override
            protected void onFooterShown() {
                Log.d("AllAppsImpl", "loadMore: ");
                super.onFooterShown();
                // Reaching the footer marks it loading and asks for the next page, e.g. page 2
                // after page 1; updateApps clears the flag.
                setLoading(true);
                AppListDelegate.this.presenter.refreshPage(AppListDelegate.this.page + 1);
            }
        };

        delegateAdapter.g(loadMoreHelper);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        // onArgumentsUpdated runs this setup again, so the count check and clearing old scroll
        // listeners stop decorations and listeners from piling up.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new TagItemDecoration());
        }
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ScrollIdleListener());
        recyclerView.setOnGenericMotionListener(this);

        backToTopButton.setOnClickListener(this);
    }

    private void applyApps(int makerId, int categoryId, int stuffId, String sortId, List appsData, int pageIndex, boolean hasMore) {
        updateApps(makerId, categoryId, stuffId, sortId, appsData, pageIndex, hasMore);
    }

    /**
     * If the result's filter values differ from those on screen, the rows are replaced and the
     * values stored. Otherwise the page is appended. Example: on-screen (0,0,0,"hot") and a result
     * for maker 5 replaces the rows; a later page for maker 5 appends.
     */
    private void updateApps(int makerId, int categoryId, int stuffId, String sortId, List appsData, int pageIndex, boolean hasMore) {
        page = pageIndex;
        if (category != makerId || rank != categoryId || filterType != stuffId || !sortId.equals(this.currentSort)) {
            appListAdapter.setApps(appsData);
            appListAdapter.notifyDataSetChanged();
            loadMoreHelper.setLoading(false);
            loadMoreHelper.setItems(appListAdapter.getApps(), hasMore);
            category = makerId;
            rank = categoryId;
            filterType = stuffId;
            this.currentSort = sortId;
        } else {
            // With the same filters, results that arrive after the footer reports no more are
            // dropped instead of appended.
            if (!loadMoreHelper.isNoMore()) {
                appListAdapter.addApps(appsData);
                appListAdapter.notifyDataSetChanged();
                loadMoreHelper.setLoading(false);
                loadMoreHelper.setItems(appListAdapter.getApps(), hasMore);
            }
        }
    }

    /**
     * Builds ad layout parameters from two pixel sizes read from resources; both are 0 when the
     * list has no context.
     */
    private AdDispatcher.DistribAdLocalParams createDecoration() {
        final int itemLeft;
        final int itemRight;
        Context context = recyclerView.getContext();
        if (context != null) {
            Resources res = context.getResources();
            itemLeft = res.getDimensionPixelSize(R.dimen.d120);
            itemRight = res.getDimensionPixelSize(2131165618);
        } else {
            itemLeft = itemRight = 0;
        }

        return AdDispatcher.createLocalParams(itemLeft, itemRight, title);
    }
    // endregion

    @Override
    public void showFilters(Filters filters) {

        if (filters == null) {
            return;
        }

        // The view model may be missing if the fragment was detached when bindView ran.
        if (this.viewModel == null) {
            initViewModel();
        }

        // Applies the preselection from the arguments before the header shows the filters.
        filters.select(tagType, tagId, sortOrder);

        filterAdapter.setFilters(filters);
        filterAdapter.notifyDataSetChanged();
        if (viewModel !=null ){
            viewModel.syncButtonChecked(null);

        }

        int defaultMakerId = 0, defaultCategoryId = 0, defaultStuffId = 0;
        String defaultSortId = this.sortOrder;
        int startPage;
        // An enabled model restores its stored selection and current page. Otherwise the selection
        // comes from the filters, starting at page 0.
        if (this.viewModel != null && this.viewModel.isEnabled()) {
            defaultMakerId = this.viewModel.getMakerId();
            defaultCategoryId = this.viewModel.getCategoryId();
            defaultStuffId = this.viewModel.getStuffId();
            defaultSortId = this.viewModel.getSortKey();
            startPage = this.page;
        } else {
            if (filters.isSelected()) {
                // The selected type decides which id is used: 1 gives the maker, 2, 9 or 10 give
                // the category, and 3 gives the stuff. Example: type 9 with label 42 yields (0,
                // 42, 0).
                defaultMakerId = filters.getSelectedType() == 1 ? filters.getSelectedTypeLabelId() : 0;
                defaultCategoryId = filters.getSelectedType() == 2 ? filters.getSelectedTypeLabelId() : (filters.getSelectedType() == 9 || filters.getSelectedType() == 10) ? filters.getSelectedTypeLabelId() : 0;
                defaultStuffId = filters.getSelectedType() == 3 ? filters.getSelectedTypeLabelId() : 0;
            }

            // Falls back to the first offered sort when no sort key is set.
            if (defaultSortId == null && !filters.getSorts().isEmpty()) {
                defaultSortId = ((Sort) filters.getSorts().get(0)).getId();
            }
            startPage = 0;
        }
        presenter.loadApps(defaultMakerId, defaultCategoryId, defaultStuffId, defaultSortId, startPage);
        if (filterAdapter != null) {
            // Brings the header's highlighted options in line with the values just requested.
            filterAdapter.updateSelection(viewModel, defaultMakerId, defaultCategoryId, defaultStuffId, defaultSortId);

        }
    }

    public void loadFilters() {
        presenter.loadFilters();
    }

    @Override
    public void showApps(int makerId, int categoryId, int stuffId, String sortId, List appsData, int page, boolean hasMore) {
        // For the "app" type, ads are merged in first, and the rows are applied from the callback
        // once that is done.
        if (this.appType != null && this.appType.equals("app")) {
            AdDispatcher.attachAds(appsData, createDecoration(), () -> applyApps(makerId, categoryId, stuffId, sortId, appsData, page, hasMore));
        } else {
            updateApps(makerId, categoryId, stuffId, sortId, appsData, page, hasMore);
        }
    }

    // region FilterListener

    @Override
    public void onFilterChanged(int markerId, String markerType, int categoryId, String categoryType, int stuffId, String stuffType, String sortId, String sortType) {
        // A new selection always starts at page 0; updateApps then sees changed values and
        // replaces the rows instead of appending.
        this.page = 0;
        if (viewModel != null) {
            viewModel.setFilter(
                    markerId, markerType,
                    categoryId, categoryType,
                    stuffId, stuffType,
                    sortId, sortType);
        }

        presenter.loadPage(page);
    }

    // endregion

    public void initArguments() {
        // Without arguments the list shows games, and the tag and sort fields keep their defaults.
        this.appType = "game";
        Bundle args = fragment.getArguments();
        if (args != null) {
            this.appType = args.getString("app_type", "game");
            this.tagId = args.getInt("tag_id", -1);
            this.tagType = args.getInt("tag_type", 0);
            this.sortOrder = args.getString("sorted_type", "hot");
            this.fromSource = args.getString("from", null);
        }

        // Any type other than "app" gets the game-library title.
        this.title = "app".equals(appType) ? fragment.getString(R.string.tab_app_store) : fragment.getString(R.string.tab_game_library);
        // The presenter's constructor calls setPresenter, which stores it here, so the instance
        // needs no assignment.
        new AppListPresenter(appType, StoreManager.getAppComponent(), this);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_app, container, false);
        return view;
    }

    public void releaseView() {
        // Drops a pending visibility check so it cannot run on a released view.
        handler.removeCallbacks(scrollCheckRunnable);
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setOnGenericMotionListener(null);
        }
    }

    public void bindView(View view) {
        // The model must exist before setupRecyclerView, because the header and subtitle source
        // capture it.
        initViewModel();

        recyclerView = view.findViewById(R.id.recyclerView);
        backToTopButton = view.findViewById(R.id.all_app_back_to_top);
        setupRecyclerView();

        loadFilters();
    }

    public void attachPresenter(ListPresenter presenter) {
        // Accepts only the concrete presenter type; any other implementation fails this cast.
        this.presenter = (AppListPresenter) presenter;
    }

    public void onArgumentsUpdated(Bundle args) {
        if (args != null && fragment != null) {
            // New arguments rebuild the presenter, the adapters and the filters. Null arguments
            // only empty the rows.
            fragment.setArguments(args);

            initArguments();
            setupRecyclerView();
            loadFilters();
        } else {
            if (appListAdapter != null) {
                appListAdapter.setApps(null);
                appListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping back-to-top smoothly scrolls to the first item, then reports the click to the
        // tracking helper.
        recyclerView.smoothScrollToPosition(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Each motion event cancels the pending check and schedules a new one, so the check runs
        // once, 100 ms after the last event.
        handler.removeCallbacks(scrollCheckRunnable);
        handler.postDelayed(scrollCheckRunnable, 100);
        return false;
    }

    Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView == null || backToTopButton == null) return;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) return;
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition() ;
            // The button appears only past the 16th item, e.g. at first fully visible position 17,
            // and is hidden otherwise.
            backToTopButton.setVisibility(firstVisibleItemPosition > 16 ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListPresenter) presenter);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Runs the visibility check each time scrolling comes to rest.
     */
    class ScrollIdleListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollCheckRunnable.run();

            }
        }
    }
}
