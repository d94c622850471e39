package app.ranking;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.RankGameData;

/**
 * 游戏排行榜页面
 */
public interface GameRankView extends BaseView {

    /**
     * 榜单一页数据到达；失败时 data 为 null。status：1 还有下一页，0 没有更多，-1 加载失败
     */
    void onRankDataLoaded(RankGameData data, int status, boolean isFirstPage);

    /**
     * 榜单中的一项被点击
     */
    void onRankItemClicked(RankGameData data, int position, boolean bodyClicked);
}
