package com.obbedex.store.appList;

import com.obbedex.store.data.Filters;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

/**
 * The list screen as AllAppPresenter sees it: the hosting fragment's lifecycle bindings, and the
 * two results it pushes back (the filter panel and one page of apps for a filter key).
 */
public interface AppListFragmentView {
    LifecycleTransformer bindToLifecycle();

    LifecycleTransformer bindUntilEvent(FragmentEvent event);

    void setPresenter(Object presenter);

    void onFilterChanged(Filters filters);

    /**
     * noMore is true when the page came back shorter than the page size.
     */
    void onAppsLoaded(int maker, int category, int stuff, String sort, List apps, int page, boolean noMore);
}
