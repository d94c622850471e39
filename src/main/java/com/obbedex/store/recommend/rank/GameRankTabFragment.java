/*
 * Shows one game ranking list as a two-column grid whose adapter is a RankListAdapter built from
 * the current rankId and a color chosen by that id. The rank id is set from outside through
 * setRankId and kept across recreation in the saved state under RANK_ID. Each RankGameData that
 * loads also replaces it with the data's type id. onCreateView restores the id before it builds
 * the list, so the adapter and color match the restored rank. The presenter delivers loaded data
 * to onRankDataLoaded, which hands it to the adapter, and both span sizes and item spacing depend
 * on the adapter's view types.
 */
package com.obbedex.store.recommend.rank;

import app.ranking.GameRankPresenter;
import app.ranking.GameRankView;
import app.ranking.RankListAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.data.RankGameData;

import rank.GameRankPresenterImpl;
import app.recommend.SpaceItemDecoration;

/**
 * 游戏排行榜中各个榜单
 */
public class GameRankTabFragment extends BaseFloatFragment<GameRankPresenter> implements GameRankView {
    /**
     * Chooses the adapter variant and the accent color, so it must have its final value before
     * setupRecyclerView runs. The int is copied into the adapter at creation, so changing it later
     * does not reach an adapter that already exists.
     */
    private int rankId;
    /**
     * Assigned by setupRecyclerView even when it is null, so getRankAdapter and the scroll methods
     * return early when no view could be built.
     */
    private RecyclerView recyclerView;

    /**
     * Filled only from loaded data and null until the first load.
     */
    private String rankName;

    private static final String RANK_ID = "rank_id";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is built only while mPresenter is still null, and the constructor receives
        // this view and the app component.
        if (mPresenter == null) {
            new GameRankPresenterImpl(this, StoreManager.getAppComponent());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container's context is preferred over the fragment's own. If neither exists, no view
        // is created and null is returned.
        Context context = container != null ? container.getContext() : getContext();
        RecyclerView recyclerView = context != null ? new RecyclerView(context) : null;
        // This must run before setup, because setupRecyclerView reads rankId to pick the color and
        // build the adapter.
        restoreRankId(savedInstanceState);
        setupRecyclerView(recyclerView, context);
        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets a recreated fragment rebuild the same list even if setRankId is not
        // called again.
        outState.putInt(RANK_ID, rankId);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreRankId(savedInstanceState);
    }

    /**
     * Leaves rankId unchanged when the bundle is null or lacks the key, so an id given through
     * setRankId survives a first launch.
     */
    private void restoreRankId(Bundle state) {
        if (state == null) {
            return;
        }
        if (state.containsKey(RANK_ID)) {
            rankId = state.getInt(RANK_ID);
        }
    }

    /**
     * 设置RecyclerView的属性
     */
    private void setupRecyclerView(RecyclerView rv, Context context) {
        // Assigned before the null check so a failed creation also clears any older reference.
        this.recyclerView = rv;
        if (rv == null || context == null) {
            return;
        }

        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Two spans per row: ordinary items sit side by side, and full-row items take both spans.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // The adapter is looked up at layout time, and with no adapter every item takes
                // one span.
                RankListAdapter adapter = getRankAdapter();
                if (adapter != null) {
                    int type = adapter.getItemViewType(pos);
                    // view types 1 and 3 take the full row
                    if (type == 1 || type == 3) {
                        return 2;
                    }
                }
                return 1;
            }
        });

        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                Resources res = view.getResources();
                if (res == null) {
                    return;
                }

                // Position and view type come from SpaceItemDecoration's helpers and pick the
                // spacing rule below.
                int pos = SpaceItemDecoration.getChildPosition(view, parent);
                int type = SpaceItemDecoration.getChildViewType(view, parent);
                switch (type) {
                    case 1:
                        outRect.bottom = res.getDimensionPixelSize(R.dimen.home_card_space_small);
                        break;
                    case 2:
                    case 4:
                    case 5:
                        int left = res.getDimensionPixelSize(R.dimen.home_card_space_small) / 2;
                        int right = res.getDimensionPixelSize(R.dimen.home_banner_card_side);
                        // The parity of the adapter position picks the side. For example, position
                        // 4 gives mod 0, so it gets half the small space on the left and the
                        // banner side spacing on the right, and position 5 gets the mirror image.
                        int mod = pos % 2;
                        switch (mod) {
                            case 1:
                                outRect.left = right;
                                outRect.right = left;
                                break;
                            default:
                                outRect.left = left;
                                outRect.right = right;
                                break;
                        }

                        break;
                    case 3:
                        // Type 3 items get extra top spacing and footer-sized bottom spacing.
                        outRect.top = res.getDimensionPixelSize(R.dimen.rank_list_item_top);
                        outRect.bottom = res.getDimensionPixelSize(R.dimen.home_footer_bottom);
                        break;
                    default:
                        break;
                }
            }
        });

        // Stays -1 when resources are unavailable. Rank ids 2 and 29 get their own fixed colors,
        // and every other id uses rank_hot_color.
        int color = -1;
        Resources resources = context.getResources();
        if (resources != null) {
            switch (rankId) {
                case 2:
                    color = ResourcesCompat.getColor(resources, 2131099891, null);
                    break;
                case 29:
                    color = ResourcesCompat.getColor(resources, 2131099728, null);
                    break;
                default:
                    color = ResourcesCompat.getColor(resources, R.color.rank_hot_color, null);
                    break;
            }
        }

        // The adapter receives the rank id, the color and the presenter only here.
        rv.setAdapter(new RankListAdapter(rankId, color, mPresenter));
    }

    /**
     * Returns null when there is no list or when its adapter is not a RankListAdapter, so every
     * caller checks before use.
     */
    private RankListAdapter getRankAdapter() {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RankListAdapter) {
            return (RankListAdapter) adapter;
        }

        return null;
    }

    public void setRankId(int id) {
        this.rankId = id;
    }

    public int getRankId() {
        return rankId;
    }

    /**
     * tab 再次被选中时回到顶部
     */
    public void setUserVisible(boolean visible) {
        // Only becoming visible triggers the scroll, and hiding does nothing.
        if (visible) {
            scrollToTopIfNeeded(true);
        }
    }


    @Override
    public void onRankDataLoaded(RankGameData data, int status, boolean isFirstPage) {
        if (data != null) {
            // Each load overwrites rankId and rankName from the data. Null data leaves both as
            // they were but is still passed to the adapter.
            rankId = data.getRankTypeId();
            rankName = data.getRankName();
        }
        RankListAdapter adapter = getRankAdapter();
        if (adapter != null) {
            // The int status is reduced to a flag that is true only when it equals 1.
            adapter.setData(data, status == 1);
        }
    }

    @Override
    public void onRankItemClicked(RankGameData data, int position, boolean bodyClicked) {
    }

    /**
     * 滚动到顶部
     *
     * @param smooth 是否有动画
     */
    private void scrollToTop(boolean smooth) {
        if (recyclerView == null) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 如果需要，滚动到顶部
     *
     * @param smooth 是否有动画
     */
    public void scrollToTopIfNeeded(boolean smooth) {
        // Does nothing while the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                int first = ((GridLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                // first is 0 when the list is already at the top and -1 when no item is fully
                // visible, and neither case scrolls. The scroll is posted to the view's queue
                // rather than run at once.
                if (first > 0) {
                    recyclerView.post(() -> scrollToTop(smooth));
                }
            }
        }
    }

    @Override
    public String getScreenTitle() {
        // Before any data loads, rankName is null and string concatenation puts the text null
        // after the prefix.
        return "榜单-" + rankName;
    }
}
