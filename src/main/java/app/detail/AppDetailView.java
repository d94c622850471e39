package app.detail;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;

import java.util.List;

/**
 * The app detail page as AppDetailPresenterImpl sees it.
 */
public interface AppDetailView extends BaseView {
    void showApp(AppData data);

    /**
     * Called when the app cannot be loaded (error 4000).
     */
    void handleBack();

    /**
     * channels are the timeline channels of the app; null when the request failed.
     */
    void showOpenTimeline(List channels);

    /**
     * One page of the app's article cards; refresh is true for the first page.
     */
    void onArticlesResult(List data, boolean hasMore, boolean refresh);

    /**
     * The apps under one tag of the app, for its related-apps section.
     */
    void onArticlesLoaded(List data, boolean fromCache);
}
