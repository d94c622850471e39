package app.detail;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;

import java.util.List;

/**
 * Screen that shows what an AppDetailPresenter loads.
 */
public interface GameView extends BaseView {
    void showAppDetail(AppData appData);

    /**
     * Called when the server answers that the app does not exist (error 4000).
     */
    void showNotFound();

    void showGifts(List items, boolean finished, boolean reset);

    void showTimeline(List items);

    void showGameList(List items, boolean finished);
}
