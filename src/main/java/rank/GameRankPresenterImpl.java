/*
 * Loads the game ranking in pages of 20 through StoreApi and reports each page or failure to
 * GameRankView. The first page starts from last id 0, and later pages pass the last id the view
 * supplies. The constructor registers the presenter with the view, and each request ends at the
 * fragment's DESTROY_VIEW event.
 */
package rank;

import app.ranking.GameRankPresenter;
import app.ranking.GameRankView;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.RankGameData;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 游戏排行榜的 Presenter：请求 game/ranking_list（rank_type_id、limit、last_id）
 */
public class GameRankPresenterImpl implements GameRankPresenter {
    /**
     * 每页的应用个数
     */
    private static final int PAGE_SIZE = 20;

    private final GameRankView view;
    private final StoreApi repository;

    public GameRankPresenterImpl(GameRankView view, StoreApi repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    @Override
    public void loadRanking(int rankTypeId) {
        requestPage(rankTypeId, 0, true);
    }

    @Override
    public void loadMoreRanking(int rankTypeId, int lastId) {
        requestPage(rankTypeId, lastId, false);
    }

    private void requestPage(int rankTypeId, int lastId, final boolean isFirstPage) {
        // The request runs on the io scheduler, and results arrive on the main thread.
        repository.getRankGames(rankTypeId, PAGE_SIZE, lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiErrorObserver<RankGameData>() {
                    @Override
                    public void onNext(RankGameData data) {
                        // 一页装满时认为还有下一页
                        boolean hasMore = data != null && data.getAppList() != null && data.getAppList().size() >= PAGE_SIZE;
                        // The second argument is 1 when another page may follow and 0 otherwise.
                        // 20 items gives 1, 13 gives 0, and null data gives 0.
                        view.onRankDataLoaded(data, hasMore ? 1 : 0, isFirstPage);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // -1 marks a failed request; isFirstPage tells the view which kind of load
                        // failed.
                        view.onRankDataLoaded(null, -1, isFirstPage);
                    }
                });
    }
}
