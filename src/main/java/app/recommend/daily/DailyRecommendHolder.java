/*
 * Lays out the daily-recommend block as a fixed six-item grid: two large banner cards followed by
 * four small cards. A horizontal GridLayoutManager with two spans lets each large card take both
 * spans, a full column, while the small cards fill two columns of two. bindData hands the banner
 * and card lists to the inner adapter. The adapter maps positions 0–1 to banners and 2–5 to cards
 * 0–3, and binds null when a list is too short. getViewType is the one position-to-type rule,
 * shared by the adapter, the span lookup and the spacing decoration.
 */
package app.recommend.daily;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.data.RecommendSmallCard;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;

import java.util.List;

/**
 * 每日推荐 ViewHolder
 * 包含左侧大卡片和右侧小卡片
 */
public class DailyRecommendHolder extends RecyclerView.ViewHolder {

    // 卡片类型：前两个位置为左侧大卡片，其余为右侧小卡片
    private static final int TYPE_LEFT_CARD = 10;
    private static final int TYPE_RIGHT_CARD = 11;
    /**
     * Passed to ViewHelper both as the column count and as the default column count when sizing
     * items.
     */
    private static final int DEFAULT_COLUMN_COUNT = 4;

    // RecyclerView相关
    private RecyclerView recyclerView;
    /**
     * The last lists bound, kept so that bindData skips the adapter when it gets the same
     * instances again.
     */
    private List banners;
    private List cards;

    public DailyRecommendHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, MainPageFragment2 fragment) {
        super(inflater.inflate(R.layout.layout_daily_recommend_item, parent, false));
        initViews(itemView, fragment);
    }

    private int getViewType(final int position) {
        // Positions 0 and 1 map to TYPE_LEFT_CARD and 2 through 5 to TYPE_RIGHT_CARD; a negative
        // position such as RecyclerView.NO_POSITION also maps to the left type.
        return position < 2 ? TYPE_LEFT_CARD : TYPE_RIGHT_CARD;
    }

    private void initViews(@NonNull View view, MainPageFragment2 fragment) {
        if (view == null) {
            return;
        }
        final Context context = view.getContext();
        // 标题
        TextView titleView = view.findViewById(R.id.daily_recommend_label);
        if (titleView != null) {
            TextStrokeUtils.setBoldStroke(titleView);
        }

        TextView subTitleView = view.findViewById(R.id.daily_recommend_sub_label);
        if (subTitleView != null) {
            TextStrokeUtils.setBoldStroke(subTitleView);
        }

        // RecyclerView
        recyclerView = view.findViewById(R.id.daily_recommend_recyclerview);
        if (recyclerView != null && context != null) {
            // With HORIZONTAL orientation the two spans are rows, so items fill a column top to
            // bottom before moving right.
            final GridSpanLayoutManager manager = new GridSpanLayoutManager(context, 2);
            recyclerView.setLayoutManager(manager);
            // 设置 Adapter
            Resources resources = view.getResources();
            // Item spacing falls back to 0 when resources are unavailable.
            int spacing = resources != null ? resources.getDimensionPixelSize(R.dimen.dp_10) : 0;
            recyclerView.setAdapter(new RecommendAdapter(spacing, fragment));

            // 设置 ItemDecoration
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    Resources res = view.getResources();
                    if(res == null) {
                        return;
                    }
                    // This can be NO_POSITION for a view being removed; getViewType maps that to
                    // the left type, which gets side offsets only.
                    final int position = parent.getChildAdapterPosition(view);
                    final int type = getViewType(position);
                    // Each side gets half the gap, so two neighbours add up to one full dp_10 gap;
                    // if dp_10 is 20 px, each side gets 10 px.
                    int space = res.getDimensionPixelSize(R.dimen.dp_10) / 2;
                    outRect.left = space;
                    outRect.right = space;
                    if(type != TYPE_RIGHT_CARD) {
                       return;
                    }
                    int index = position - 2;
                    // Even indices are the top cell of a column and odd ones the bottom cell,
                    // because each left card fills both rows and a new column starts at position
                    // 2. Position 4 gives index 2 and column 0, so it gets bottom space, and
                    // position 5 gets top space; together they make one full gap between the two
                    // cells.
                    int column = index % 2;
                    switch (column){
                        case 0: outRect.bottom = space; break;
                        case 1: outRect.top = space; break;
                        default:  outRect.top = space;  outRect.bottom = space; break;
                    }
                }
            });
        }
    }

    /**
     * 绑定数据
     */
    public void bindData(List banners, List recommendCards) {
        if (recyclerView == null) {
            return;
        }
        // Both lists are compared by identity; changing either one rebinds.
        if (this.banners == banners && this.cards == recommendCards) {
            return;
        }
        this.banners = banners;
        this.cards = recommendCards;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RecommendAdapter) {
            ((RecommendAdapter) adapter).updateData(banners, recommendCards);
        }
    }

    /**
     * 每日推荐的 Adapter
     */
    private class RecommendAdapter extends RecyclerView.Adapter {
        /**
         * The adapter keeps its own references to the lists, separate from the outer holder's, and
         * caches the item width.
         */
        private final int spacing;
        private final int columnCount;
        private final MainPageFragment2 fragment;
        private List banners;
        private List cards;
        /**
         * Computed on the first onCreateViewHolder and then reused, so a later change in parent
         * width does not resize items.
         */
        private int itemWidth;

        public RecommendAdapter(int horizontalOffset, MainPageFragment2 mainFragment) {
            columnCount = DEFAULT_COLUMN_COUNT;
            spacing = horizontalOffset;
            fragment = mainFragment;
        }

        public void updateData(List banners, List recommendCards) {
            boolean changed = false;
            if (this.banners != banners) {
                this.banners = banners;
                changed = true;
            }
            if (this.cards != recommendCards) {
                this.cards = recommendCards;
                changed = true;
            }
            if (changed) {
                // A full refresh is used because all six positions depend on the two lists.
                notifyDataSetChanged();
            }
        }

        /**
         * The count is fixed at six whatever the list sizes: missing entries are bound as null
         * placeholders, and entries past the first two banners or four cards are never shown.
         */
        @Override
        public int getItemCount() {
            // 2个大卡片 + 4个小卡片
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            return DailyRecommendHolder.this.getViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(itemWidth <= 0) {
                itemWidth = ViewHelper.calcItemWidthWithMargin(parent, spacing, columnCount, DEFAULT_COLUMN_COUNT);
            }

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Any type other than TYPE_LEFT_CARD gets a right-card holder.
            if (viewType == TYPE_LEFT_CARD) {
                return new DailyRecommendLeftHolder(inflater, parent, fragment);
            }
            return new DailyRecommendRightHolder(inflater, parent, fragment);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DailyRecommendLeftHolder) {
                bindLeftCard((DailyRecommendLeftHolder) holder, position);
            } else if (holder instanceof DailyRecommendRightHolder) {
                bindRightCard((DailyRecommendRightHolder) holder, position);
            }
        }

        private void bindLeftCard(@NonNull DailyRecommendLeftHolder holder, final int position) {
            // With no banner list the holder is not bound, so it keeps whatever it last showed or
            // its initial placeholder.
            if (banners == null) {
                return;
            }
            // 设置卡片的布局尺寸
            ViewHelper.setHolderWidth(holder, itemWidth, spacing, columnCount);
            // 左边展示横幅卡片
            if (banners != null && position < banners.size()) {
                Banner banner = (Banner) banners.get(position);
                holder.bindBanner(banner, position);
            } else {
                // A banner list with only one entry leaves position 1 bound to null, which puts
                // that card in its placeholder state.
                holder.bindBanner(null, position);
            }
        }

        private void bindRightCard(@NonNull DailyRecommendRightHolder holder, final int position) {
            if (cards == null) {
                return;
            }
            // 右侧卡片在列表中的下标
            int realPosition = position - 2;
            // 设置卡片的布局尺寸
            ViewHelper.setHolderWidth(holder, itemWidth, spacing, columnCount);
            // Position 2 reads cards[0] and position 5 reads cards[3]; positions past the end of
            // the list bind null, and realPosition is also the index the holder reports.
            if (realPosition < cards.size()) {
                RecommendSmallCard card = (RecommendSmallCard) cards.get(realPosition);
                holder.bindCard(card, realPosition);
            } else {
                holder.bindCard(null, realPosition);
            }
        }

    }

    private class GridSpanLayoutManager extends GridLayoutManager {

        public GridSpanLayoutManager(Context context, int spanCount) {
            super(context, spanCount, RecyclerView.HORIZONTAL, false);

            setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 0-1 占2格，2-5 占1格
                    int type = getViewType(position);
                    if (type == TYPE_LEFT_CARD) {
                        return 2; // 左侧大卡片占2格
                    }
                    return 1;
                }
            });
        }

        @Override
        public boolean canScrollHorizontally() {
            return false; // 不横向滚动
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }
    }
}
