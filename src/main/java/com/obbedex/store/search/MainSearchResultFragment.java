/*
 * Shows the results of a store search for one keyword in an eight-column grid and feeds presenter
 * results into the grid's adapter. onCreate reads the keyword, source label and string-only source
 * extras from the arguments; a saved keyword overrides the argument keyword. onViewCreated builds
 * the grid, adapter and spacing, then calls loadResults, which sends the search request and posts
 * a keyword update to the adapter. Each SearchView callback that carries data posts an adapter
 * change onto the RecyclerView's queue. showSearchMixResult can request app detail, and that
 * detail comes back through showAppDetail. updateArguments reloads only when the keyword really
 * changes.
 */
package com.obbedex.store.search;

import app.install.track.SensorTrackHelper;
import app.search.ui.SearchPresenter;
import app.search.ui.SearchPresenterImpl;
import app.search.ui.SearchView;
import app.recommend.SpaceItemDecoration;
import com.obbedex.store.data.search.SearchMixData;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainSearchResultFragment extends BaseFloatFragment<SearchPresenter> implements SearchView {
    /**
     * Comes from the arguments, is replaced by the saved state or by updateArguments, and is
     * passed to the presenter, the adapter and both tracking methods.
     */
    String keyword;
    /**
     * Source label of the search. updateArguments keeps it unless the new bundle holds a "from"
     * key.
     */
    String from;
    private RecyclerView recyclerView;
    /**
     * Holds only the String-to-String pairs copied from the "source_extras" argument. It stays
     * null when that argument is missing, is not a HashMap or is empty.
     */
    private HashMap sourceExtras;

    @Override
    public String getScreenTitle() {
        return "搜索结果";
    }

    @Override
    public Map getTrackProperties() {
        // Starts from the base map, or from a new one when the base returns null. Extras are
        // merged after the keyword, so an extra whose key equals the keyword key replaces the
        // keyword.
        Map properties = super.getTrackProperties();
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(getString(R.string.sensors_keyword), keyword);
        if (sourceExtras != null && sourceExtras.size() > 0) {
            properties.putAll(sourceExtras);
        }
        return properties;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            from = arguments.getString("from");
            // Entries with a non-String key or value are dropped. For example {"a":"b", "n":1}
            // becomes {"a":"b"}. A map whose entries are all dropped still leaves an empty map,
            // which getTrackProperties then skips.
            Serializable extras = arguments.getSerializable("source_extras");
            if (extras instanceof HashMap) {
                HashMap map = (HashMap) extras;
                if (!map.isEmpty()) {
                    HashMap<String, String> tmp = new HashMap<>();
                    Iterator iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        Object key = iterator.next();
                        if (key instanceof String) {
                            Object value = map.get(key);
                            if (value instanceof String) {
                                tmp.put((String) key, (String) value);
                            }
                        }
                    }
                    sourceExtras = tmp;
                }
            }

            keyword = arguments.getString("keyword");
        }
        // On recreation the saved keyword wins over the argument keyword, even when the saved
        // value is null.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("keyword");
        }
        if (mPresenter == null) {
            // The new instance is not kept here, so mPresenter is set only if the presenter's
            // constructor hands itself back to this view.
            new SearchPresenterImpl(this, StoreManager.getAppComponent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_search_result, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyword", keyword);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            // Eight spans per row. The lookup below gives item types 7 and 10 one span each, so up
            // to eight of them share a row, and every other type, or any item when no adapter is
            // found, spans the full row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8, RecyclerView.VERTICAL, false);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    SearchResultAdapter2 adapter = getResultAdapter();
                    if (adapter != null) {
                        int itemViewType = adapter.getItemViewType(position);
                        if (itemViewType == 7) {
                            return 1;
                        }
                        if (itemViewType == 10) {
                            return 1;
                        }
                    }
                    return 8;
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            recyclerView.setLayoutManager(gridLayoutManager);
            // The adapter captures mPresenter as it is at this moment, so the presenter has to
            // exist before the view is created.
            SearchResultAdapter2 adapter = new SearchResultAdapter2(this, mPresenter, keyword, from);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    final Resources resources = view.getResources();
                    if (resources == null) {
                        return;
                    }

                    // Only top spacing is chosen by view type, except types 10 and 11, which also
                    // set horizontal or bottom space. Types not listed keep zero offsets.
                    int position = SpaceItemDecoration.getChildPosition(view, parent);
                    int type = SpaceItemDecoration.getChildViewType(view, parent);
                    switch (type) {
                        case 1:
                        case 5:
                            outRect.top = resources.getDimensionPixelSize(R.dimen.main_left_item_margin_top);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            // The first two adapter positions get the title margin instead of the
                            // item margin.
                            if (position <= 1) {
                                outRect.top = resources.getDimensionPixelSize(R.dimen.recommend_title_margin_top);
                            } else {
                                outRect.top = resources.getDimensionPixelSize(R.dimen.main_left_item_margin_top);
                            }
                            break;
                        case 6:
                            outRect.top = resources.getDimensionPixelSize(R.dimen.search_result_item_gift_head);
                            break;
                        case 7:
                        case 10:
                            SearchResultAdapter2 adapter = getResultAdapter();
                            if (adapter != null) {
                                // Positions are mapped to an index inside the adapter. Index 0 to
                                // 7 gets the item margin and anything else, including -1, gets the
                                // horizontal-space value. For example, index 3 gives
                                // main_left_item_margin_top and index 8 gives
                                // recommend_view_horizon_space.
                                int index = adapter.positionToIndex(position);
                                if (index == -1 || index >= 8) {
                                    outRect.top = resources.getDimensionPixelSize(R.dimen.recommend_view_horizon_space);
                                } else {
                                    outRect.top = resources.getDimensionPixelSize(R.dimen.main_left_item_margin_top);
                                }
                                if (type == 10) {
                                    // Type 10 cells get equal left and right insets. Type 7 cells
                                    // keep zero side insets.
                                    outRect.right = outRect.left = resources.getDimensionPixelSize(R.dimen.margin_16);
                                }
                            } else {
                                outRect.top = resources.getDimensionPixelSize(R.dimen.recommend_view_horizon_space);
                            }
                            break;
                        case 8:
                            outRect.top = resources.getDimensionPixelSize(R.dimen.launcher_middle_item_margin_top);
                            break;
                        case 9:
                            outRect.top = resources.getDimensionPixelSize(R.dimen.search_result_keywords_left_margin);
                            break;
                        case 11:
                            outRect.top = resources.getDimensionPixelSize(R.dimen.search_result_item_gift_head);
                            outRect.bottom = resources.getDimensionPixelSize(R.dimen.hot_search_start_margin_bottom);
                            break;
                    }
                }
            });
        }

        // Runs even when the layout has no RecyclerView. In that case only the presenter request
        // is sent.
        loadResults();
    }

    private SearchResultAdapter2 getResultAdapter() {
        // Returns null before onViewCreated has found the list, and also when the list holds some
        // other adapter type. Every caller checks for that.
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SearchResultAdapter2) {
            return (SearchResultAdapter2) adapter;
        }
        return null;
    }

    private static void updateAppData(SearchResultAdapter2 resultAdapter, AppData data) {
        resultAdapter.updateTopApp(data);
    }

    private void loadResults() {
        if (null != mPresenter) {
            // The keyword is sent as it stands, so it may be null when no argument or saved value
            // supplied one.
            mPresenter.searchMixNoLimited(keyword, -1);
        }
        final SearchResultAdapter2 adapter = getResultAdapter();
        if (adapter != null) {
            View v = recyclerView;
            if (v != null) {
                // Queued after the request so that the adapter learns the current keyword and
                // source on the UI thread.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshResults(adapter);
                    }
                });
            }
        }
    }

    /**
     * Each of these three helpers maps one callback to one adapter method: empty recommendations
     * are appended as app results, paged search results as more results, and a mixed result
     * replaces the top results.
     */
    private static void addItems(SearchResultAdapter2 resultAdapter, List items, boolean hasMoreNext) {
        resultAdapter.appendAppResults(items, hasMoreNext);
    }

    private static void updateItems(SearchResultAdapter2 resultAdapter, List items, boolean hasMoreNext) {
        resultAdapter.appendMoreResults(items, hasMoreNext);
    }

    private static void setItems(SearchResultAdapter2 resultAdapter, List items) {
        resultAdapter.setTopResults(items);
    }

    private void refreshResults(SearchResultAdapter2 resultAdapter) {
        resultAdapter.updateKeyword(keyword,from);
    }

    /**
     * Recommendations, categories and hot searches are not shown on this screen, so these
     * callbacks do nothing.
     */
    @Override
    public void showRecommend(List items, boolean hasMoreNext) {

    }

    @Override
    public void showCategories(List items) {

    }

    @Override
    public void showHotSearch(List items) {

    }

    @Override
    public void showSearchResults(List items, boolean hasMoreNext) {
        // Each data callback defers its adapter change with post, so the change runs on the UI
        // thread. Nothing happens when the view or adapter is not there yet.
        final SearchResultAdapter2 adapter = getResultAdapter();
        if (adapter != null) {
            View v = recyclerView;
            if (v != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        updateItems(adapter, items, hasMoreNext);
                    }
                });
            }
        }
    }

    @Override
    public void showSearchMixResult(String keyword, List items) {
        final SearchResultAdapter2 adapter = getResultAdapter();
        if (adapter != null) {
            View v = recyclerView;
            if (v != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        setItems(adapter, items);
                    }
                });
            }
            // Runs at once on the raw items, not inside the posted task, so the detail request can
            // start before the top results are set.
            SearchMixData searchMixData = adapter.findAppInfo(items);
            if (searchMixData != null) {
                AppData appInfo = searchMixData.getAppData();
                if (appInfo != null && mPresenter != null) {
                    List ads = appInfo.getActivities();
                    // Detail is loaded only when the app has no activities, gifts or coupons. For
                    // example, empty activities and a null package give hasAds false, so
                    // loadAppDetail runs, while one gift is enough to skip it.
                    boolean hasAds = ads != null && !ads.isEmpty();
                    PkgData pkgData = appInfo.getPrimaryPkgData();
                    if (pkgData != null) {
                        List gifts = pkgData.getGifts();
                        hasAds |= gifts != null && !gifts.isEmpty();
                        List coupons = pkgData.getCoupons();
                        hasAds |= coupons != null && !coupons.isEmpty();
                    }

                    if (!hasAds) {
                        mPresenter.loadAppDetail(appInfo.getAppId(), null);
                    }
                }
            }
        }
    }

    @Override
    public void showLauncherRecommends(List items) {

    }

    @Override
    public void showMoreEmptyRecommend(List items, boolean hasMoreNext) {
        final SearchResultAdapter2 adapter = getResultAdapter();
        if (adapter != null) {
            View v = recyclerView;
            if (v != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        addItems(adapter, items, hasMoreNext);
                    }
                });
            }
        }
    }

    @Override
    public void showAppDetail(AppData appData) {
        final SearchResultAdapter2 adapter = getResultAdapter();
        if (adapter != null) {
            View v = recyclerView;
            if (v != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAppData(adapter, appData);
                    }
                });
            }
        }
    }

    @Override
    public void updateArguments(Bundle arguments) {
        super.updateArguments(arguments);
        // The keyword is replaced even with null. "from" is replaced only when the new bundle
        // contains that key, so a missing key keeps the old source.
        String lastKeyword = keyword;
        if (arguments != null) {
            keyword = arguments.getString("keyword");
            if (arguments.containsKey("from")) {
                from = arguments.getString("from");
            }
            Bundle old = getArguments();
            if (old != null) {
                // Compared against the stored arguments' keyword, not the previous field value,
                // before that bundle loses its "from".
                String oldKeyword = old.getString("keyword");
                if (keyword == null || !keyword.equals(oldKeyword)) {
                    //如果传入的和当前的不一样，from重置
                    old.remove("from");
                }
            }
        }

        // Only an unchanged non-null keyword skips the reload. A null previous keyword always
        // falls through.
        if (lastKeyword != null && lastKeyword.equals(keyword)) {
            return;
        }

        // Before attachment there is no view yet, and onViewCreated will call loadResults anyway.
        if (isAdded()) {
            loadResults();
        }
    }

    @Override
    public JSONObject addExtraPropertiesByTrack(JSONObject jsonPropertis) {
        jsonPropertis = super.addExtraPropertiesByTrack(jsonPropertis);
        // With neither value set, the base object is returned untouched, and it may be null.
        if (from == null && keyword == null) {
            return jsonPropertis;
        }
        try {
            if (jsonPropertis == null) {
                jsonPropertis = new JSONObject();
            }
            if (from != null && !from.isEmpty()) {
                jsonPropertis.put("from", from);
                // Normalisation runs right after "from" is added and before the keyword is put, so
                // it sees only the source key.
                jsonPropertis = SensorTrackHelper.normalizeResourceKey(jsonPropertis);
            }
            if (keyword != null && !keyword.isEmpty()) {
                jsonPropertis.put("keyword", keyword);
            }

        } catch (Exception e) {
            // A JSON failure is only printed. The object is returned with whatever was put into it
            // before the failure.
            e.printStackTrace();
        }
        return jsonPropertis;
    }
}
