package app.search.ui;

import com.obbedex.store.base.BaseView;

import java.util.List;

/**
 * Views driven by the search presenter; reload is set when a page comes back short, empty or
 * failed.
 */
public interface SearchView2 extends BaseView {
    void showSearchRecommend(List apps, boolean reload);
    void showEmptyRecommend(List words);
    void showMoreRecommend(List level3s, boolean reload);
}
