package app.ranking;

/**
 * 游戏排行榜的 Presenter：按榜单类型分页加载，结果交给 GameRankView.onRankDataLoaded
 */
public interface GameRankPresenter {

    /**
     * 加载榜单第一页
     */
    void loadRanking(int rankTypeId);

    /**
     * 从 lastId 之后加载下一页
     */
    void loadMoreRanking(int rankTypeId, int lastId);
}
