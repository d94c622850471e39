package app.detail;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;

import java.util.List;

/**
 * Screen that shows what an AppDetailPresenter loads: the app detail page.
 */
public interface GameView extends BaseView {
    void showApp(AppData data);

    /**
     * Called when the server answers that the app does not exist (error 4000).
     */
    void handleBack();

    /**
     * One page of the app's article cards; refresh is true for the first page.
     */
    void onArticlesResult(List data, boolean hasMore, boolean refresh);

    /**
     * The timeline channels of the app; null when the request failed.
     */
    void showOpenTimeline(List channels);

    /**
     * The apps under one tag of the app, for its related-apps section; null when the request failed.
     */
    void onArticlesLoaded(List data, boolean finished);
}
