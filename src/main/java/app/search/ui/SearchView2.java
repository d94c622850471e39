/*
 * Callbacks the search presenter uses to display recommendation lists, with reload marking an
 * empty or short page.
 */
package app.search.ui;

import com.obbedex.store.base.BaseView;

import com.obbedex.store.data.AppData;

import java.util.List;

public interface SearchView2 extends BaseView {
    void showSearchRecommend(List<AppData> apps, boolean reload);
    void showEmptyRecommend(List<AppData> apps);
    void showMoreRecommend(List<AppData> apps, boolean reload);
}
