/*
 * Operations of the search screen: loading categories, recommendations, games, mixed search
 * results, app detail and hot searches, saving history, and cancelling pending requests.
 */
package app.search.ui;

public interface SearchPresenter {
    void loadCategories();

    void loadRecommend(int pageIndex);
    
    void loadGames(int gameCategory, int pageIndex);
    
    void searchMixNoLimited(String keyword, int page);
    
    void loadAppDetail(int appId, String appPakName);
    
    void getHotSearch();
    
    void loadMoreEmptyRecommend(int page);
    
    void loadEmptyList();

    void loadLauncherRecommends(int pageSize);

    void dispose();
    
    void saveSearchHistory(String keyword, boolean isHot);
}
