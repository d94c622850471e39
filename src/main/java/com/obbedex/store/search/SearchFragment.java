/*
 * Hosts the search screen: a search bar, a suggestion area filled with hot-search categories, and
 * a result grid. It switches between the two areas as the query is cleared or a search runs. It
 * creates a SearchPresenter with itself as both views, and the presenter calls back into
 * showSuggestions, showResults and showResultError. Result rows carry callbacks that open the
 * detail dialog, start a download or cancel one. Download progress reaches the adapter through
 * cache observers and EventBus BeginDownloadEvent events, and both paths end in
 * ResultGridAdapter.updateItemStatus.
 */
package com.obbedex.store.search;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife6.ButterKnife;

import com.obbedex.store.Events;
import com.obbedex.store.IAction;
import com.obbedex.store.applist.AppDetailDialog;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.Envelope.HotSearchEnvelope;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.TempStorage;
import com.obbedex.store.widget.searchbar.R;
import com.obbedex.store.widget.searchbar.SearchBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment
        implements SearchContract.SuggestView<HotSearchEnvelope>,
                   SearchContract.ResultView<List<AppInfo>> {

    /**
     * These fields are package-private so the generated view injector can assign them. They are
     * filled during onCreateView.
     */
    SearchBar searchBar;
    GridView resultGrid;
    ViewGroup suggestContainer;
    View resultContainer;
    View resultEmptyBlock;
    View loadingBlock;
    View resultBlock;
    TextView resultEmptyTitle;


    private SearchPresenter presenter;
    private ResultGridAdapter resultAdapter;
    /**
     * The last query sent to the presenter. It starts as the value handed over through
     * TempStorage.
     */
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Injection must come before setupSearchBar, which uses searchBar and resultEmptyTitle
        // right away.
        ButterKnife.inject(this, view);

        // The handed-over keyword may be null. In that case setupSearchBar shows suggestions
        // instead of searching.
        keyword = (String) TempStorage.remove("SearchFragment_Keyword");
        // The presenter must exist before setupSearchBar, which calls loadHotSearch and may call
        // performSearch.
        presenter = new SearchPresenter(this, this);

        setupSearchBar();
        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive while no result
        // adapter exists. updateItemStatus checks for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryLog.logSearchView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter exists only after a result set has been shown. This refreshes rows when the
        // screen becomes visible again.
        if (resultAdapter != null && resultAdapter.getResults() != null) {
            for (ResultItem item: resultAdapter.getResults()) {
                // A throwaway AppInfo holding only the package name lets the cache supply any
                // pending status. Items whose package has no pending state keep their current
                // values.
                AppInfo data = new AppInfo();
                data.setPackageName(item.packageName);

                CacheService cache = CacheService.getInstance();
                if (cache.applyPendingState(data)) {
                    item.status = data.getStatus();
                    item.progress = data.getProgress();
                }
            }

            // One rebind after the loop covers every updated item.
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus delivers BeginDownloadEvent here by the onEvent method name. The observer is
     * attached first so later progress reaches the row, then the row takes the event's current
     * status.
     */
    public void onEvent(Events.BeginDownloadEvent event) {
        observeDownload(event.appInfo);
        updateItemStatus(event.appInfo);
    }

    private void setupSearchBar() {
        searchBar.setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        // Only clearing the text acts: an empty query returns to the suggestion area. Typing alone
        // never starts a search.
        searchBar.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(searchBar.getText())) {
                    setSearching(false);
                }
            }
        });

        // The empty-result text is set once here. showResults only toggles the block's visibility.
        resultEmptyTitle.setText(getString(R.string.search_empty_result));

        searchBar.setText(keyword);
        // Hot searches load whether or not a keyword was handed in, so suggestions are ready when
        // the query is cleared.
        presenter.loadHotSearch();

        if (TextUtils.isEmpty(keyword)) {
            setSearching(false);
        } else {
            performSearch();
        }
    }


    /**
     * Searching shows the loading block and makes both the result and empty blocks invisible until
     * showResults picks one. The spinner and loading text are reset because showResultError hides
     * the spinner and replaces the text.
     */
    private void setSearching(boolean searching) {
        if (searching) {
            resultBlock.setVisibility(View.INVISIBLE);
            resultEmptyBlock.setVisibility(View.INVISIBLE);
            loadingBlock.setVisibility(View.VISIBLE);

            View progress = loadingBlock.findViewById(R.id.search_loading_progress);
            progress.setVisibility(View.VISIBLE);

            TextView text = (TextView) loadingBlock.findViewById(R.id.search_loading_text);
            text.setText(getString(R.string.search_loading));

            resultContainer.setVisibility(View.VISIBLE);
            suggestContainer.setVisibility(View.GONE);
        } else {
            resultContainer.setVisibility(View.GONE);
            suggestContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Empty queries are ignored. Otherwise the cursor moves to the end of the text, the loading
     * state is shown, and the presenter fetches results.
     */
    private void performSearch() {
        if (!TextUtils.isEmpty(searchBar.getText())) {
            keyword = searchBar.getText();
            searchBar.getEditText().setSelection(keyword.length());
            setSearching(true);
            presenter.search(keyword);
            FlurryLog.logSearch();
        }
    }

    private void updateItemStatus(AppInfo appInfo) {
        // No adapter exists until the first results arrive, so status updates before then are
        // dropped.
        if (resultAdapter != null) {
            resultAdapter.updateItemStatus(appInfo.getPackageName(),
                    appInfo.getStatus(), appInfo.getProgress());
        }
    }

    private void observeDownload(AppInfo info) {
        if (info != null) {
            // Each call creates a new observer bound to the package name and registers it through
            // the presenter. Progress updates feed the same row update as download events.
            DowloadObserver observer = new DowloadObserver(info.getPackageName()) {
                @Override
                public void onProgressUpdate(AppInfo appInfo) {
                    updateItemStatus(appInfo);
                }
            };

            presenter.registerObserver(info, observer);
        }
    }

    @Override
    public void showSuggestions(HotSearchEnvelope items) {
        renderHotSearch(items);
    }

    @Override
    public void showSuggestError(Throwable error) {

    }

    @Override
    public void onSuggestCompleted() {

    }

    @Override
    public void showResults(List<AppInfo> items) {
        // Presenter callbacks can arrive after the fragment is detached. Touching views or
        // getActivity() then is skipped.
        if (isAdded() && getActivity() != null) {
            // Both branches hide the loading block. An empty list shows the empty block, and
            // otherwise the result block is shown.
            if (items.size() == 0) {
                resultBlock.setVisibility(View.GONE);
                loadingBlock.setVisibility(View.GONE);

                resultEmptyBlock.setVisibility(View.VISIBLE);
            } else {
                resultEmptyBlock.setVisibility(View.GONE);
                loadingBlock.setVisibility(View.GONE);

                resultBlock.setVisibility(View.VISIBLE);
            }


            // At most 12 rows are kept: the check runs after each add, so for example 20 apps give
            // 12 rows, and 5 apps give 5.
            ArrayList<ResultItem> resultItems = new ArrayList<>();
            for (final AppInfo app : items) {
                Log.d("search", "Result: " + app.getName() + ", status:" + app.getStatus());
                // The three callbacks capture this app. They are detail (request code 3), start
                // download with an observer, and cancel download.
                ResultItem item = new ResultItem(app, new IAction() {
                    @Override
                    public void perform() {
                        AppDetailDialog appDetailDialog = AppDetailDialog.newInstance(app, 3);
                        appDetailDialog.show(getFragmentManager(), "应用详情页");
                        FlurryLog.logSearchAppDetail(app.getId());

                    }
                }, new IAction() {
                    @Override
                    public void perform() {
                        observeDownload(app);
                        presenter.startDownload(getActivity(), app);
                        FlurryLog.logSearchAppDirectDownload(app.getId());
                    }
                }, new IAction() {
                    @Override
                    public void perform() {
                        presenter.cancelDownload(getActivity(), app);
                    }
                });

                // A cached entry overrides the status ResultItem copied from the app. An observer
                // is attached so a download already running keeps updating the row.
                AppInfo cachedInfo = presenter.getAppInfo(item.packageName);
                if (cachedInfo != null) {
                    item.status = cachedInfo.getStatus();
                    item.progress = cachedInfo.getProgress();
                    observeDownload(cachedInfo);
                }

                resultItems.add(item);
                if (resultItems.size() >= 12) {
                    break;
                }
            }

            // A new adapter replaces the previous one on every search, so earlier rows and their
            // status are discarded.
            resultAdapter = new ResultGridAdapter(getActivity()).setResults(resultItems);
            resultGrid.setAdapter(resultAdapter);
        }
    }

    @Override
    public void showResultError(Throwable error) {
        // The loading block is reused for the error: the spinner is hidden and the failure text is
        // shown. The next setSearching(true) restores both.
        if (isAdded() && getActivity() != null) {
            resultEmptyBlock.setVisibility(View.GONE);
            loadingBlock.setVisibility(View.VISIBLE);
            resultBlock.setVisibility(View.GONE);

            View progress = loadingBlock.findViewById(R.id.search_loading_progress);
            progress.setVisibility(View.INVISIBLE);

            TextView text = (TextView) loadingBlock.findViewById(R.id.search_loading_text);
            text.setText(getString(R.string.search_failed));
        }
    }

    @Override
    public void onSearchCompleted() {

    }

    /**
     * Rebuilds the suggestion area from scratch. Each category becomes one row with a title and a
     * grid of keywords. Only the first 3 categories are shown, so 5 categories give 3 rows.
     */
    public void renderHotSearch(HotSearchEnvelope envelope) {
        if (isAdded() && getActivity() != null) {
            suggestContainer.removeAllViews();
            int count = 0;
            for (HotSearchEnvelope.SearchCategory searchDto : envelope.getCategories()) {
                View categoryRow = LayoutInflater.from(getContext()).inflate(R.layout.item_search_suggest_row, suggestContainer, false);

                TextView titleText = (TextView) categoryRow.findViewById(R.id.title);
                GridView grid = (GridView) categoryRow.findViewById(R.id.search_suggest_grid);

                titleText.setText(searchDto.getName());

                ArrayList<SuggestItem> items = new ArrayList<>();
                for (final HotSearchEnvelope.HotItem hotItem : searchDto.getHotSearchs()) {
                    items.add(new SuggestItem(hotItem.getKeyword(), new IAction() {
                        @Override
                        public void perform() {
                            // 1热搜关键字 2应用详情 3应用分类
                            switch(hotItem.getSugType()) {
                                // An app suggestion opens the detail dialog with request code 4.
                                // The status is filled from the cache so the dialog reflects any
                                // existing download.
                                case 2:
                                    AppInfo app = new AppInfo();
                                    app.setPackageName(hotItem.getPackageName());
                                    CacheService.getInstance().fillStatus(app);

                                    AppDetailDialog appDetailDialog = AppDetailDialog.newInstance(app, 4);
                                    appDetailDialog.show(getFragmentManager(), "应用详情页");
                                    break;
                                // A keyword suggestion behaves as if the user typed it and pressed
                                // search.
                                case 1:
                                    searchBar.setText(hotItem.getKeyword());
                                    performSearch();
                                    break;
                                case 3:
                                    // A category suggestion leaves the category id in TempStorage
                                    // and posts a tab change. Only the "app" and "game" types do
                                    // anything.
                                    if (TextUtils.equals(hotItem.getAppType(), "app")) {
                                        TempStorage.put("init_category_id", hotItem.getAppCategoryId());
                                        EventBus.getDefault().post(new Events.ChangeTabEvent(1003));
                                    } else if (TextUtils.equals(hotItem.getAppType(), "game")) {
                                        TempStorage.put("init_category_id", hotItem.getAppCategoryId());
                                        EventBus.getDefault().post(new Events.ChangeTabEvent(1002));
                                    }
                                default:
                            }
                        }
                    }));
                }

                SuggestGridAdapter adapter = new SuggestGridAdapter().setItems(items);
                grid.setAdapter(adapter);

                suggestContainer.addView(categoryRow);

                // The pre-increment counts rows already added, so the loop stops right after the
                // third.
                if (++count >= 3) {
                    break;
                }
            }

        }
    }


}
