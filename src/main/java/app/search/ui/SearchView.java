/*
 * Screen-side contract that the search presenter renders into. SearchPresenterImpl delivers each
 * call on the main thread, and an isFinal flag tells whether more pages can follow.
 */
package app.search.ui;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;

import java.util.List;

public interface SearchView extends BaseView {

    void showCategories(List<String> categories);

    // 搜索推荐
    void showRecommend(List<AppData> data, boolean isFinal);

    // 游戏搜索结果
    void showSearchResults(List<AppData> data, boolean isFinal);

    // app 详情
    void showAppDetail(AppData data);

    // 热搜榜
    void showHotSearch(List<AppData> data);
    
   
    /**
     * Receives null with isFinal true when the request fails.
     */
    void showMoreEmptyRecommend(List<AppData> appData, boolean isFinal);

    // 聚合搜索
    void showSearchMixResult(String keyword, List<AppData> data);

    void showLauncherRecommends(List<AppData> data);
}
