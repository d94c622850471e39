/*
 * Drives a host fragment's app list screen: it reads the fragment arguments, sets up a filter view
 * model and builds one RecyclerView from a filter panel, the app list and a load-more footer. The
 * presenter must be set before initView runs, because loadData and the footer both call it. Data
 * flows from loadData to onFilterChanged, which picks the filter and page and calls loadApps;
 * results come back through onAppsLoaded to showApps, which either replaces or appends items. A
 * filter tap reaches onFilterSelected and reloads from page 0. The back-to-top button is shown or
 * hidden by one shared runnable, run either directly or through the handler.
 */
package com.obbedex.store.appList;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.data.Filters;
import com.obbedex.store.data.Sort;
import com.obbedex.store.distribAd.AdDispatcher;
import com.obbedex.store.view.FooterAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * Not a Fragment itself: it works through the fragment given to the constructor. It serves as the
 * presenter's view and as the listener for filter taps, back-to-top clicks and generic motion on
 * the list.
 */
public abstract class AppListFragmentBase
        implements AppListFragmentView, FilterAdapter.FilterSelectListener,
        View.OnClickListener, View.OnGenericMotionListener {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object; here it
     * only delays and cancels scrollCheckRunnable.
     */
    Handler handler = new Handler();
    /**
     * Page of the last result shown. The footer asks for currentPage + 1, a filter tap resets it
     * to 0, and showApps overwrites it with each result's page.
     */
    int currentPage = 0;

    /**
     * 从arguments获取的信息
     */
    private int tagId = -1;
    /**
     * Defaults used when the fragment has no arguments bundle; a bundle that lacks tag_type gives
     * 0 instead of 1.
     */
    private int tagType = 1;
    private String sortedType = "hot";
    private String from;

    RecyclerView recyclerView;
    AppListAdapter appListAdapter;
    FilterAdapter filterAdapter;
    FooterAdapter loadMoreView;
    ImageView backToTopButton;
    String title;
    String appType;
    /**
     * Filled only by setPresenter or setPresenterImpl; loadArguments builds a presenter but does
     * not store it here.
     */
    private AllAppPresenter presenter;
    private final Fragment fragment;
    private AppFilterViewModel viewModel;

    /**
     * Filter key of the list now shown, which showApps uses to choose between replacing and
     * appending. It starts as 0, 0, 0 and null, so the first non-null sort always counts as a
     * change and replaces the list.
     */
    int makerId;
    int categoryId;
    int stuffId;
    String sortKey;

    // 监听滚动状态处理置顶按钮的显示
    class ScrollStateListener extends RecyclerView.OnScrollListener {
        /**
         * Runs the back-to-top check at once when scrolling settles, without the 100 ms delay used
         * for generic motion events.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollCheckRunnable.run();
            }
        }
    }

    public AppListFragmentBase(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds the vlayout adapter chain in the order filter panel, app list, footer, so the filter
     * panel is adapter position 0. It can run again from updateArguments, which is why old scroll
     * listeners are cleared and the decoration is added only once. It does nothing without a
     * fragment or context; recyclerView and backToTopButton must already be found.
     */
    private void setupRecyclerView() {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);

        // Takes viewModel at construction, so initViewModel has to run before this.
        filterAdapter = new FilterAdapter(appType, viewModel);
        filterAdapter.setSelectListener(this);

        appListAdapter = new AppListAdapter(appType, fragment, title, new AppListAdapter.SourceInfoProvider() {
            @Override
            public String getFrom() {
                return from;
            }

            @Override
            public String getSubtitle() {
                // Returns null once the fragment is no longer added or before a view model exists;
                // otherwise it returns the model's current filter as JSON.
                if (!fragment.isAdded() || viewModel == null) {
                    return null;
                }
                return viewModel.toJsonString();
            }
        });

        delegateAdapter.addAdapter(filterAdapter);
        delegateAdapter.addAdapter(appListAdapter);
        // When the footer comes into view it marks itself loading and asks for the page after
        // currentPage; showApps clears the loading flag when the page arrives.
        loadMoreView = new FooterAdapter() {
            @Override
            protected void onFooterShown() {
                Log.d("AllAppsImpl", "loadMore: ");
                super.onFooterShown();
                setLoading(true);
                presenter.loadNextPage(currentPage + 1);
            }
        };
        delegateAdapter.addAdapter(loadMoreView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        // A repeat setup would otherwise stack a second spacing decoration.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration());
        }

        // 开始监听滚动
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ScrollStateListener());
        recyclerView.setOnGenericMotionListener(this);

        backToTopButton.setOnClickListener(this);
    }

    /**
     * Scoping the view model to the fragment keeps the user's selection across view recreation.
     * When arguments exist the model is disabled, which sends onFilterChanged down the arguments
     * path instead of the saved state. The model is handed to the presenter only if one is already
     * set.
     */
    private void initViewModel() {
        if (fragment == null || fragment.isDetached()) {
            return;
        }
        viewModel = new ViewModelProvider(fragment).get(AppFilterViewModel.class);
        if (fragment.getArguments() != null) {
            viewModel.disable();
        }
        if (presenter != null) {
            presenter.setFilter(viewModel);
        }
    }

    /**
     * Marks the argument tag as selected on the fresh filter lists, rebinds the filter panel, then
     * loads apps for the chosen maker, category, stuff, sort and page. A null filters object is
     * ignored.
     */
    @Override
    public void onFilterChanged(Filters filters) {
        if (filters == null) {
            return;
        }
        if (viewModel == null) {
            initViewModel();
        }
        filters.select(tagType, tagId, sortedType);
        filterAdapter.setFilters(filters);
        filterAdapter.notifyDataSetChanged();

        if (viewModel != null) {
            viewModel.syncButtonChecked(null);
        }

        // Starts from the argument sort; both branches below may replace it.
        String sort = sortedType;
        int maker;
        int category;
        int stuff;
        int page;
        if (viewModel != null && viewModel.getEnabled()) {
            // 使用 ViewModel 中保存的筛选状态
            maker = viewModel.getMakerId();
            category = viewModel.getCategoryId();
            stuff = viewModel.getStuffId();
            sort = viewModel.getSortKey();
            page = currentPage;
        } else {
            if (filters.isSelected()) {
                // 使用筛选信息中指定的选择
                maker = filters.getSelectedType() == 1 ? filters.getSelectedTypeLabelId() : 0;
                category = (filters.getSelectedType() == 2 || filters.getSelectedType() == 9 || filters.getSelectedType() == 10) ? filters.getSelectedTypeLabelId() : 0;
                stuff = filters.getSelectedType() == 3 ? filters.getSelectedTypeLabelId() : 0;
            } else {
                maker = 0;
                category = 0;
                stuff = 0;
            }
            // The first listed sort's id is used only when sortedType is null; with no sorts
            // listed, sort stays as it is.
            if (sort == null && !filters.getSorts().isEmpty()) {
                sort = ((Sort) filters.getSorts().get(0)).getId();
            }
            // The arguments path always starts again from page 0.
            page = 0;
        }

        presenter.loadApps(maker, category, stuff, sort, page);

        // Sync Adapter UI
        if (filterAdapter != null) {
            // Writes the chosen ids and their looked-up names back into the view model, so the
            // saved state matches what was loaded.
            filterAdapter.dispatchFilterSelection(viewModel, maker, category, stuff, sort);
        }
    }

    @Override
    public void onAppsLoaded(int maker, int category, int stuff, String sort, List apps, int page, boolean hasMore) {
        // For the "app" type, distribution ads are merged into the reply first; the list is updated in the callback.
        if ("app".equals(appType)) {
            AdDispatcher.updateDistribAds(apps, AdDispatcher.createParams(0, 0, title), () -> showApps(maker, category, stuff, sort, apps, page, hasMore));
        } else {
            showApps(maker, category, stuff, sort, apps, page, hasMore);
        }
    }

    /**
     * Replaces the list when the incoming filter key differs from the last one shown, then records
     * the new key. With the same key it appends the page, but only while the footer is not in its
     * no-more state; otherwise the page is dropped. sort must be non-null, since equals is called
     * on it.
     */
    private void showApps(int maker, int category, int stuff, String sort, List apps, int page, boolean hasMore) {
        currentPage = page;
        if (makerId != maker || categoryId != category || stuffId != stuff || !sort.equals(sortKey)) {
            appListAdapter.setItems(apps);
            appListAdapter.notifyDataSetChanged();
            loadMoreView.setLoading(false);
            loadMoreView.setItems(appListAdapter.getItems(), hasMore);

            makerId = maker;
            categoryId = category;
            stuffId = stuff;
            sortKey = sort;
        } else if (!loadMoreView.isNoMore()) {
            // 添加数据
            appListAdapter.appendItems(apps);
            appListAdapter.notifyDataSetChanged();
            loadMoreView.setLoading(false);
            loadMoreView.setItems(appListAdapter.getItems(), hasMore);
        }
    }

    public String getTitle() { return title;}

    public void loadArguments() {
        // Resets the type to game each time, so a later bundle without app_type falls back to
        // game.
        appType = "game";
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            appType = bundle.getString("app_type", "game");
            tagId = bundle.getInt("tag_id", -1);
            tagType = bundle.getInt("tag_type", 0);
            sortedType = bundle.getString("sorted_type", "hot");
            from = bundle.getString("from", null);
        }
        // Only the type "app" gets the all-apps title; every other type gets the all-games title.
        title = "app".equals(appType) ?
                fragment.getString(R.string.all_app) : fragment.getString(R.string.all_game);

        new AllAppPresenter(appType, StoreManager.getAppComponent(), this);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_app, container, false);
    }

    @Override
    public void onFilterSelected(int makerId, String makerName, int categoryId, String categoryName, int stuffId, String stuffName, String sortKey, String sortName) {
        // A new selection always restarts paging from page 0.
        currentPage = 0;
        // Update ViewModel
        if (viewModel != null) {
            viewModel.setFilter(makerId, makerName, categoryId, categoryName, stuffId, stuffName, sortKey, sortName);
        }
        presenter.reloadPage(currentPage);
    }

    public void releaseView() {
        // Cancels a pending check so it cannot touch views after release.
        handler.removeCallbacks(scrollCheckRunnable);
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setOnGenericMotionListener(null);
        }
    }

    public void initView(View view) {
        // Order matters: the view model is needed by the filter adapter, the views by
        // setupRecyclerView, and the adapters by the loaded data.
        initViewModel();
        recyclerView = view.findViewById(R.id.recycler_view);
        backToTopButton = view.findViewById(R.id.go_to_top_button);
        setupRecyclerView();
        loadData();
    }

    public void setPresenterImpl(BasePresenter presenter) {
        this.presenter = (AllAppPresenter) presenter;
    }

    Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // 处理置顶按钮的显示隐藏
            if (recyclerView == null || backToTopButton == null) {
                return;
            }
            // The cast assumes the VirtualLayoutManager set in setupRecyclerView.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // The button shows only when the first fully visible adapter position is 17 or later.
            // Position 16 or lower, or -1 when no item is fully visible, hides it.
            boolean shouldShow =  firstPosition > 16;
            backToTopButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        // 点击后滚动到顶部
        recyclerView.smoothScrollToPosition(0);
        // The button is not hidden here; the check hides it once the scroll settles to idle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Each motion event cancels the pending check and reposts it 100 ms later, so the check
        // runs once motion pauses. Returning false leaves the event unconsumed.
        handler.removeCallbacks(scrollCheckRunnable);
        handler.postDelayed(scrollCheckRunnable, 100);
        return false;
    }

    public void updateArguments(Bundle bundle) {
        if (bundle != null && fragment != null) {
            // 重置参数
            fragment.setArguments(bundle);
            // With a bundle, the whole setup is redone against the new arguments.
            loadArguments();
            initViewModel(); // the new presenter gets the filter, and the new arguments win over the kept selection
            // 刷新界面
            setupRecyclerView();
            loadData();
        } else if (appListAdapter != null) {
            // A null bundle, or no fragment, only empties the list, and only if the list was
            // already built.
            appListAdapter.setItems(null);
            appListAdapter.notifyDataSetChanged();
        }
    }

    public void loadData() {
        // Starts the flow by asking the presenter for the filter lists; the presenter must already
        // be set.
        presenter.loadFilters();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Accepts any object, but the casts to BasePresenter and then AllAppPresenter throw
        // ClassCastException for any other type.
        setPresenterImpl((BasePresenter) presenter);
    }
}
