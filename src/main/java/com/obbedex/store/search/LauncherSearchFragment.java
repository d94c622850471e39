/*
 * Builds the launcher search UI and acts as the SearchView that the presenter feeds. setupViews
 * sizes the search bar and two lists to one width from cached window dimensions, then assembles
 * the main list from six adapters in one DelegateAdapter: history header and keywords, recommend
 * header and app cards, hot-search header and tags. Typing switches between that main list and the
 * suggestion list, and search results count only when they match the current keyword. onCreateView
 * issues the data requests after the views exist, because the show callbacks write into the
 * adapters; recommendation paging uses lastAppId as a cursor with a 200 ms debounce.
 */
package com.obbedex.store.search;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import app.search.ui.HotSearchAdapter;
import app.search.ui.SearchPresenter;
import app.search.ui.SearchPresenterImpl;
import app.search.ui.SearchView;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseActivity;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.data.AppData;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.view.RecyclerTapListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

public class LauncherSearchFragment extends BaseFragment<SearchPresenter> implements SearchView, View.OnClickListener, KeywordAdapter.OnKeywordListener {

    MuMuSearchBar searchBar;
    List<AppData> hotSearchList;
    List historyList;
    RecyclerView listRecycler;
    RecyclerView suggestRecycler;
    FooterAdapter firstSectionAdapter;
    KeywordAdapter secondSectionAdapter;
    FooterAdapter thirdSectionAdapter;
    AppRowAdapter appCardAdapter;
    FooterAdapter hotSearchAdapter;
    HotSearchAdapter mixAdapter;
    SearchResultAdapter searchResultAdapter;
    List<AppData> recommendList;
    /**
     * Trimmed text of the search bar; it is used to drop stale search results and is handed to the
     * activity on save.
     */
    private String keyword;
    /**
     * Cursor for recommendation batches. It is sent with each loadRecommend call, reset to 0 when
     * a fresh list arrives, and otherwise holds the id of the last received or last visible app.
     */
    private int lastAppId;
    /**
     * Set while the one forced re-request after an empty recommendation batch is outstanding.
     */
    private boolean retryPending = false;
    /**
     * Time of the last accepted recommendation request; 0 means none yet, so the first request is
     * never debounced.
     */
    private long lastClickTime = 0;

    /**
     * getContext is null once the fragment is detached, in which case nothing is closed.
     */
    private void finishHost() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Must run before any data arrives, since every show callback writes into the adapters and
     * lists created here.
     */
    private void setupViews(LayoutInflater inflater, View root) {
        SearchBarDimens sizes = SearchWindowHelper.cachedLayout.getDimens();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // A tap on the empty root area goes to onClick and closes the screen.
        root.setOnClickListener(this);

        // 搜索栏尺寸根据屏幕方向缩放，并与推荐列表共享同一宽度和边距
        MuMuSearchBar searchBarView = (MuMuSearchBar) root.findViewById(R.id.vgh_sb);
        searchBar = searchBarView;
        int searchBaseSize = sizes.smallSize;
        searchBarView.setTextChangedCallback(text -> onSearchTextChanged(text));
        // Margins scale with the bar height: portrait uses 1.2 above and 0.7 below, landscape 0.7
        // and 0.54. A base of 50px gives 60 and 35 in portrait, 35 and 27 in landscape.
        int toolbarHeight = (int) (isLandscape ? searchBaseSize * 0.7f : searchBaseSize * 1.2f);
        int marginTop = (int) (isLandscape ? searchBaseSize * 0.54f : searchBaseSize * 0.7f);
        // Only landscape gets a fixed width.
        int width = isLandscape ? sizes.minSize : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchBarView.getLayoutParams();
        params.width = width;
        params.height = searchBaseSize;
        int leftMargin = 0;
        int listWidth = 0;
        // Portrait derives the side margin and list width from the rectangle computeRect returns.
        // Example: left 100, right 50 and divisor 2 give screenWidth 100*2+50*1 = 250. With
        // cachedWidth 40 and totalWidth 1000 the margin is ((1000-250)+60)/2 = 405, and listWidth
        // is 250-60 = 190.
        if (!isLandscape) {
            Rect rect = SearchWindowHelper.computeRect((Activity) getContext(), sizes, 1);
            float scale = sizes.spacingDivisor;
            int screenWidth = (int) (rect.left * scale + rect.right * (scale - 1.0f));
            int left = rect.left;
            leftMargin = ((sizes.totalWidth - screenWidth) + (left - SearchWindowHelper.cachedWidth)) / 2;
            listWidth = screenWidth - (left - SearchWindowHelper.cachedWidth);
        } else if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
            leftMargin = (sizes.totalWidth - width) / 2;
        }
        params.rightMargin = leftMargin;
        params.leftMargin = leftMargin;
        params.topMargin = toolbarHeight;
        params.bottomMargin = marginTop;
        searchBarView.setLayoutParams(params);
        searchBarView.updateSizes(isLandscape, sizes.minSize, sizes.labelGap);

        // 如果传入了自定义搜索提示文字，则设置到搜索栏
        Bundle args = getArguments();
        // A hint passed in by the activity replaces the bar's default hint; an empty one is
        // ignored.
        if (args != null) {
            String hint = args.getString("hint");
            if (hint != null && !TextUtils.isEmpty(hint)) {
                MuMuSearchBar bar = this.searchBar;
                if (bar != null) {
                    TextView searchTv = bar.getSearchTv();
                    if (searchTv != null) {
                        searchTv.setHint(hint);
                    }
                }
            }
        }

        // The bar's own text size drives every size below. When it reports zero or less, the
        // cached layout's textSizePx is used instead.
        int fontSize = (int) searchBar.getSearchTextSize();
        if (fontSize <= 0) {
            fontSize = SearchWindowHelper.cachedLayout.getDimens().textSizePx;
        }

        // 搜索栏提示文字样式
        TextView tipView = (TextView) root.findViewById(R.id.tv_launcher);
        // A font of 40 gives 28px tip text and 8px top padding.
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * fontSize);
        tipView.setPadding(0, (int) (fontSize * 0.2f), 0, 0);
        searchBar.setHintView(tipView);

        // 搜索结果列表，宽度与搜索栏对齐
        RecyclerView suggestList = (RecyclerView) root.findViewById(R.id.rv_suggest);
        suggestRecycler = suggestList;
        // The suggestion list follows the bar: a fixed width in landscape, the same side margins
        // in portrait.
        if (isLandscape) {
            ConstraintLayout.LayoutParams suggestParams = (ConstraintLayout.LayoutParams) suggestList.getLayoutParams();
            suggestParams.width = width;
            suggestRecycler.setLayoutParams(suggestParams);
        } else {
            ViewGroup.MarginLayoutParams suggestParams = (ConstraintLayout.LayoutParams) suggestList.getLayoutParams();
            suggestParams.rightMargin = leftMargin;
            suggestParams.leftMargin = leftMargin;
            suggestRecycler.setLayoutParams(suggestParams);
        }
        LinearLayoutManager suggestLayoutManager = new LinearLayoutManager(root.getContext(), RecyclerView.VERTICAL, false);
        suggestRecycler.setLayoutManager(suggestLayoutManager);
        searchResultAdapter = new SearchResultAdapter(this, mPresenter, inflater, isLandscape, fontSize);
        suggestRecycler.setAdapter(searchResultAdapter);
        suggestRecycler.addItemDecoration(new SearchResultAdapter.SearchItemDecoration(fontSize, isLandscape));
        // Clicks on either list, like on the root, go to onClick and close the host.
        suggestRecycler.setOnClickListener(this);

        suggestRecycler.setOnTouchListener(new RecyclerTapListener(suggestRecycler));

        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.recycler);
        listRecycler = recycler;

        if (isLandscape) {
            ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) recycler.getLayoutParams();
            listParams.width = width;
            listRecycler.setLayoutParams(listParams);
        } else {
            ViewGroup.MarginLayoutParams listParams = (ConstraintLayout.LayoutParams) recycler.getLayoutParams();
            listParams.rightMargin = leftMargin;
            listParams.leftMargin = leftMargin;
            listRecycler.setLayoutParams(listParams);
        }
        listRecycler.setOnTouchListener(new RecyclerTapListener(listRecycler));
        // In portrait the computed listWidth overrides the width so the main list matches the bar.
        // In landscape listWidth stays 0 and this step is skipped.
        if (listWidth > 0) {
            ViewGroup.LayoutParams layoutParams = listRecycler.getLayoutParams();
            layoutParams.width = listWidth;
            listRecycler.setLayoutParams(layoutParams);
        }

        listRecycler.setOnClickListener(this);

        // VirtualLayoutManager 主列表 + DelegateAdapter 多段 Adapter 组装
        VirtualLayoutManager vlayout = new VirtualLayoutManager(root.getContext());
        listRecycler.setLayoutManager(vlayout);
        com.alibaba.android.vlayout.DelegateAdapter delegateAdapter = new com.alibaba.android.vlayout.DelegateAdapter(vlayout);
        // The order of the adds below sets the on-screen order of the six sections. The
        // FooterItemDecoration asks hasItemsForSection about each section by index.
        List adapters = new ArrayList(6);
        Resources resources = getResources();
        // Keyword and app-card rows wrap within the fixed bar width in landscape and within
        // listWidth in portrait.
        int footerWidth = isLandscape ? width : listWidth;

        // 搜索历史段
        firstSectionAdapter = new FooterAdapter(inflater, isLandscape, resources.getString(R.string.f_search_history), fontSize,
            1, view -> onPresenterActionClick(view));

        // 搜索历史标签段
        secondSectionAdapter = new KeywordAdapter(inflater, fontSize, isLandscape, footerWidth);
        secondSectionAdapter.setClickListener(this);

        // 推荐应用段
        thirdSectionAdapter = new FooterAdapter(inflater, isLandscape, resources.getString(R.string.str_recommend), fontSize,
            2, view -> onChangeBatchClick(view));

        // 推荐应用卡片行
        appCardAdapter = new AppRowAdapter(fontSize, isLandscape, footerWidth, this::openAppDetail);

        // 热门搜索段
        hotSearchAdapter = new FooterAdapter(inflater, isLandscape, resources.getString(R.string.f_ranking), fontSize,
            3, null);

        // 热门搜索标签段
        mixAdapter = new HotSearchAdapter(this, mPresenter, inflater, 2, fontSize, isLandscape,
            listRecycler, firstSectionAdapter, thirdSectionAdapter,
            appCardAdapter, secondSectionAdapter, hotSearchAdapter);

        adapters.add(firstSectionAdapter);
        adapters.add(secondSectionAdapter);
        adapters.add(thirdSectionAdapter);
        adapters.add(appCardAdapter);
        adapters.add(hotSearchAdapter);
        adapters.add(mixAdapter);
        delegateAdapter.setAdapters(adapters);

        // 为每段添加间距
        listRecycler.addItemDecoration(new FooterAdapter.FooterItemDecoration(fontSize,
            position -> hasItemsForSection(position)));
        listRecycler.setAdapter(delegateAdapter);
    }

    /** 搜索框输入变化时，切换主列表和搜索结果的显示状态 */
    private void onSearchTextChanged(String text) {
        // Text is trimmed before use, so whitespace-only input counts as empty and brings the main
        // list back.
        String trimmed = text.trim();
        boolean empty = trimmed.isEmpty();
        this.keyword = trimmed;
        View view = listRecycler;
        if (view != null) {
            view.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        // Non-empty input only hides the main list. The suggestion list becomes visible once
        // showSearchMixResult delivers results for this keyword.
        if (empty) {
            suggestRecycler.setVisibility(View.GONE);
        } else {
            // 关键字非空才发起搜索请求
            mPresenter.searchMixNoLimited(this.keyword, -1);
        }
    }

    /** 搜索历史段按钮点击：通知 presenter 并上报点击 */
    private void onPresenterActionClick(View view) {
        mPresenter.loadEmptyList();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /** 推荐应用"换一批"点击：重新请求推荐并上报事件 */
    private void onChangeBatchClick(View view) {
        // The batch click is tracked only when the debounce let the request through.
        boolean requested = requestRecommend(false);
        if (requested) {
            try {
                InstallTracker.trackEventWithAppVersion("桌面搜索发现点击换一批");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /** 推荐应用点击：上报事件，保存搜索历史并跳转详情 */
    private void openAppDetail(AppData appData) {
        if (appData == null) {
            return;
        }
        InstallTracker.sendEvent("桌面搜索发现点击", ImmutableMap.of("应用名字", appData.getName()));
        // Position is 1-based for tracking, and an app missing from the list reports 0.
        int position = recommendList.contains(appData)
                ? recommendList.indexOf(appData) : -1;
        SensorTrackHelper.trackResourceClickAtPosition(appData, "桌面搜索推荐", position + 1);
        mPresenter.saveSearchHistory(appData.getName(), true);
        // The deep link carries the app id, the source and the URL-encoded app name; app 42 named
        // Foo Bar gives .../appdetail/42?from=...&mumuresourcename=Foo%20Bar.
        String uriStr = "mumu://store/appdetail/" + appData.getAppId()
                + "?from=桌面搜索推荐&mumuresourcename=" + Uri.encode(appData.getName());
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(uriStr));
        BaseActivity context = ActivityUtil.getBaseActivity(getContext());
        // The detail page opens and the search screen closes only when the fragment sits in
        // LauncherSearchActivity.
        if (context instanceof LauncherSearchActivity) {
            context.startActivity(intent);
            context.finish();
        }
    }

    /**
     * The item decoration passes a section index: 1 is history keywords, 2 app cards and 3
     * hot-search tags. Any other index reports no items.
     */
    private boolean hasItemsForSection(int sectionIndex) {
        if (sectionIndex == 1) {
            return secondSectionAdapter != null && secondSectionAdapter.getItemCount() > 0;
        } else if (sectionIndex == 2) {
            return appCardAdapter != null && appCardAdapter.getItemCount() > 0;
        } else if (sectionIndex == 3) {
            return mixAdapter != null && mixAdapter.getItemCount() > 0;
        } else {
            return false;
        }
    }

    /** 用推荐卡片中最后一项的 id 更新 lastAppId */
    private void updateLastAppIdFromCard() {
        try {
            // Runs after the card adapter is updated, so the visible count reflects the new rows.
            // With 12 apps and 8 visible, lastAppId becomes the id at index 7, so the next batch
            // continues after the last shown app. Errors are logged and lastAppId is kept.
            int visibleCount = appCardAdapter.getVisibleCount();
            if (visibleCount > 0 && recommendList != null && visibleCount <= recommendList.size()) {
                lastAppId = recommendList.get(visibleCount - 1).getAppId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 请求推荐应用，force 为 false 时 200ms 内的重复请求被忽略 */
    private boolean requestRecommend(boolean force) {
        long now = System.currentTimeMillis();
        // Example: a request at 1000 ms blocks non-forced ones until 1200 ms, so one at 1150 ms
        // returns false. The time is recorded even when no presenter exists, and true is returned
        // either way.
        if (!force && lastClickTime != 0 && now - lastClickTime < 200) {
            return false;
        }
        lastClickTime = now;
        if (mPresenter != null) {
            mPresenter.loadRecommend(lastAppId);
        }
        return true;
    }

    @Override
    public void showMoreEmptyRecommend(List list, boolean isFinal) {
    }

    @Override
    public void showSearchMixResult(String resultKeyword, List list) {
        // Results for a keyword other than the current one are late replies to earlier input and
        // are dropped.
        if (resultKeyword == null || !resultKeyword.equals(this.keyword)) {
            return;
        }
        if (searchResultAdapter != null) {
            searchResultAdapter.setKeyword(resultKeyword);
            searchResultAdapter.setData(list);
        }
        if (resultKeyword.isEmpty()) {
            listRecycler.setVisibility(View.VISIBLE);
            suggestRecycler.setVisibility(View.GONE);
        } else {
            listRecycler.setVisibility(View.GONE);
            suggestRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLauncherRecommends(List list) {
        SentryLogcatAdapter.e("LauncherSearch","LauncherSearchFragment: fetch data by getLauncherHotSearch()");
        if (list != null) {
            int itemCount = list.size();
            // The tail is trimmed so the hot-search grid ends on full rows: 10 items in 4 columns
            // leave a remainder of 2, so the last two are removed and 8 stay. The list passed in
            // is itself modified.
            int spanCount = mixAdapter.getLayoutHelper().getSpanCount();
            // 去掉不足一整行的尾部项
            if (itemCount > 0) {
                int remainder = itemCount % spanCount;
                int lastIndex = itemCount - 1;
                while (remainder > 0) {
                    int i = remainder - 1;
                    list.remove(lastIndex);
                    lastIndex--;
                    remainder = i;
                }
            }
        }
        hotSearchList = list;
        refreshHotSearchAdapters();
        // Each remaining hot-search app is reported as an exposure after the adapters are
        // refreshed.
        if (hotSearchList == null) {
            return;
        }
        for (int i = 0; i < hotSearchList.size(); i++) {
            AppData appData = hotSearchList.get(i);
            InstallTracker.sendEvent("桌面热搜榜曝光", ImmutableMap.of("名字", appData.getName()));
        }
    }

    @Override
    public void showHotSearch(List list) {
    }

    @Override
    public void showAppDetail(AppData appData) {
    }

    @Override
    public void showCategories(List list) {
        // One history list feeds both the history header and the keyword rows.
        historyList = list;
        if (firstSectionAdapter != null) {
            firstSectionAdapter.setItems(list);
            firstSectionAdapter.notifyDataSetChanged();
        }
        if (secondSectionAdapter != null) {
            secondSectionAdapter.updateKeywords(list, listRecycler);
            secondSectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRecommend(List<AppData> list, boolean show) {
        List currentList = recommendList;
        boolean currentEmpty = currentList == null || currentList.isEmpty();
        boolean newEmpty = (list == null || list.isEmpty());

        // A set show flag starts a new sequence at cursor 0. Otherwise a non-empty batch moves the
        // cursor to its last app.
        if (show) {
            lastAppId = 0;
        } else if (!newEmpty) {
            AppData appData = list.get(list.size() - 1);
            if (appData != null) {
                lastAppId = appData.getAppId();
            }
        }

        // A batch is applied when nothing is shown yet, when it has items, or when it answers the
        // retry. An empty batch that would replace shown apps instead triggers one forced request.
        // Whatever that reply holds is applied, so an empty reply clears the section rather than
        // retrying again.
        if (currentEmpty || !newEmpty || retryPending) {
            if (retryPending) {
                retryPending = false;
            }
            recommendList = list;
            if (thirdSectionAdapter != null) {
                thirdSectionAdapter.setItems(list);
                thirdSectionAdapter.notifyDataSetChanged();
            }
            if (appCardAdapter != null) {
                appCardAdapter.updateApps(list, listRecycler);
                appCardAdapter.notifyDataSetChanged();
                if (listRecycler != null) {
                    // Posted so the visible count is read after the list lays out the new cards.
                    listRecycler.post(() -> updateLastAppIdFromCard());
                }
            }
            if (recommendList == null) {
                return;
            }
            // Each applied app is tracked with its 1-based position.
            for (int i = 0; i < recommendList.size(); i++) {
                AppData appData = recommendList.get(i);
                InstallTracker.sendEvent("桌面搜索发现曝光", ImmutableMap.of("名字", appData.getName()));
                SensorTrackHelper.trackResourceShowAtPosition("桌面搜索推荐", i + 1, appData);
            }
        } else if (!retryPending) {
            retryPending = true;
            requestRecommend(true);
        }
    }

    @Override
    public void showSearchResults(List list, boolean isFinal) {
    }

    @Override
    public void onKeywordClick(String historyKeyword) {
        // The tapped history keyword goes to the search bar through setKeywordAndSearch.
        setSearchText(historyKeyword);
        SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildSinglePropJson("name", historyKeyword), "桌面历史搜索");
    }

    @Override
    public void showError(Throwable error) {
    }

    @Override
    public String getScreenTitle() {
        return "桌面搜索";
    }

    @Override
    public void onClick(View view) {
        // Reached from taps on the root and on either list.
        finishHost();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SentryLogcatAdapter.e("LauncherSearch","LauncherSearchFragment: onCreate");
        // A presenter is built only when none is set yet; the new instance receives this view and
        // is not stored in this method.
        if (this.mPresenter == null) {
            new SearchPresenterImpl(this, StoreManager.getAppComponent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 解析布局并初始化各子视图、请求数据，返回根视图
        View root = inflater.inflate(R.layout.fragment_launcher_search, container, false);
        setupViews(inflater, root);

        // Landscape asks for 8 launcher recommends and portrait for 10. The first recommendation
        // request passes the debounce because lastClickTime is still 0.
        int recommendSize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 8 : 10;
        mPresenter.loadLauncherRecommends(recommendSize);
        requestRecommend(false);
        mPresenter.loadCategories();
        SentryLogcatAdapter.e("LauncherSearch","LauncherSearchFragment: prepare getLaucnherHotSearch");
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        searchBar.requestFocusAndShowKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            FragmentActivity activity = getActivity();
            // The keyword reaches the activity before the activity's own onSaveInstanceState
            // writes it. Errors are logged so that saving goes on.
            if (activity instanceof LauncherSearchActivity) {
                ((LauncherSearchActivity) activity).setKeyword(keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 热搜数据更新时同步到热搜段和混合段的适配器 */
    void refreshHotSearchAdapters() {
        // The header and the tag adapter get the same hot-search list, and a null list is passed
        // on as it is.
        if (hotSearchAdapter != null) {
            hotSearchAdapter.setItems(hotSearchList);
            hotSearchAdapter.notifyDataSetChanged();
        }
        if (mixAdapter != null) {
            mixAdapter.setItems(hotSearchList);
            mixAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRowClick() {
        // A row click closes the host just like a tap on the background.
        finishHost();
    }

    public void setSearchText(String keyword) {
        searchBar.setKeywordAndSearch(keyword);
    }
}
