package app.detail;

/**
 * Loads of the game detail screen whose results go to a GameView.
 */
public interface GamePresenter {
    void loadGiftList(int appId, int size, int page, boolean reset);

    void loadAppDetail(int appId, String pkgName);

    void loadOpenTimeline(int appId);

    void loadGameList(int offset, int limit);
}
