/*
 * Renders a home-screen row of hot apps as a horizontal RecyclerView. Its nested adapter binds
 * AppData items into AppViewHolder cards whose width is computed once from the parent. The
 * category given at construction selects the mode. For "game", the row snaps by item, hides the
 * more button and drives a PageArrowView whose taps scroll eight items at a time. Otherwise, the
 * more button is shown with a right-arrow icon and opens the full listing. Arrow enablement is
 * recomputed from the layout manager's visible positions, always in a posted task, after data
 * arrives, scrolling settles or a page scroll cannot move.
 */
package recommend.hot;

import androidx.recyclerview.widget.PagerSnapHelper;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.view.PageArrowView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.AppViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class HotAppViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;
    private PageArrowView arrowView;
    private final String category;

    /**
     * Holds a raw list of AppData and an item width that starts at 0. The width is computed from
     * the parent, the spacing and two margins of 8 when a view holder is first created, and every
     * bind applies it.
     */
    private static class HotAppAdapter extends ExposureAdapter {
        private List data = null;
        private int itemWidth;
        private final int spacing;
        private final String category;

        public HotAppAdapter(int spacing, String category) {
            this.spacing = spacing;
            this.category = category;
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every bind, including binds of recycled holders, applies the shared width with the
            // same spacing and 8, 8 values that were used to compute it.
            ViewHelper.setHolderWidthDeferred(
                holder,
                itemWidth,
                spacing,
                8,
                8
            );
            // Positions beyond the current list are skipped, and only AppViewHolder instances
            // receive data; any other holder gets just the width.
            if (data != null && position < data.size()) {
                AppData appData = (AppData) data.get(position);
                if (holder instanceof AppViewHolder) {
                    ((AppViewHolder) holder).bindData(
                        appData,
                        position
                    );
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The width is computed only while it is not positive, so the first successful
            // measurement is reused by later holders; a result of 0 or less is retried on the next
            // creation.
            if (itemWidth <= 0) {
                itemWidth = ViewHelper.calcItemWidthWithMargin(
                    parent,
                    spacing,
                    8,
                    8
                );
            }

            // The tag label passed to each card depends on whether the category equals "game"; a
            // null category takes the non-game label.
            String tagName = (category != null) && category.equals("game")
                ? "热门游戏"
                : "热门应用";
            return new AppViewHolder(inflater, parent, tagName, "首页");
        }

        public void setData(List data) {
            // A null list or the same list instance is ignored. Changing the current list and
            // passing it again does not refresh the adapter; only a different list object triggers
            // notifyDataSetChanged.
            if (data != null && data != this.data) {
                this.data = data;
                notifyDataSetChanged();
            }
        }
    }

    public HotAppViewHolder(
        LayoutInflater inflater,
        ViewGroup parent,
        String category
    ) {
        super(
            inflater.inflate(
                R.layout.holder_app_hot_render_layout,
                parent,
                false
            )
        );
        this.category = category;
        // Views are wired right after inflation, so recyclerView, arrowView and the adapter exist
        // before any setData call.
        bindViews(itemView, parent.getContext(), category);
    }

    // Refreshes the page arrows once scrolling has stopped.
    static void onScrollSettled(HotAppViewHolder holder) {
        holder.scheduleArrowUpdate();
    }

    private void bindViews(View v, Context context, String category) {
        // Returning here leaves recyclerView and arrowView null; setData and the scroll methods
        // then find no adapter and do nothing.
        if (v == null || context == null) {
            return;
        }
        Resources res = context.getResources();

        TextView tv = v.findViewById(R.id.tv_hot_title);
        if (tv != null) {
            TextStrokeUtils.setMediumStroke(tv);
        }

        recyclerView = v.findViewById(R.id.rv_items);
        if (recyclerView != null) {
            LinearLayoutManager llm =
                new LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                );
            recyclerView.setLayoutManager(llm);
            // If Resources are unavailable, spacing stays 0 and no decoration is added, so items
            // sit flush and the adapter computes widths with zero spacing.
            int spacingPx = 0;
            if (res != null) {
                spacingPx =
                    res.getDimensionPixelSize(
                        R.dimen.custom_item_vertical_space
                    );
                // Each item gets half the spacing on both sides, so neighbours end up one full
                // spacing apart. For example, a 12 px dimension gives 6 px per side, a 12 px gap
                // between items and 6 px at each row end; an odd 13 px also gives 6 px per side.
                int halfSpacing = (spacingPx / 2);
                int finalSpacing = halfSpacing;
                recyclerView.addItemDecoration(
                    new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(
                            @NonNull Rect outRect,
                            @NonNull View view,
                            @NonNull RecyclerView parent,
                            @NonNull RecyclerView.State state
                        ) {
                            outRect.left = finalSpacing;
                            outRect.right = finalSpacing;
                        }
                    }
                );
            }
            // The adapter gets the full spacingPx, not the half that the decoration uses.
            recyclerView.setAdapter(new HotAppAdapter(spacingPx, category));
        }

        TextView btnMore = v.findViewById(R.id.tv_more);
        arrowView = v.findViewById(R.id.arrow_view);
        // The arrows start hidden. setData shows them only once more than 8 items arrive.
        if (isGameCategory()) {
            ViewHelper.setVisibilitySafe(btnMore, View.GONE);
            ViewHelper.setVisibilitySafe(arrowView, View.GONE);
            View divider = v.findViewById(R.id.divider);
            if (divider != null) {
                divider.setBackgroundResource(R.drawable.depp_line_h1__v2_gray);
            }

            if (tv != null) {
                tv.setText(R.string.title_hot_game);
            }

            if (arrowView != null) {
                arrowView.setArrowCallback(
                    forward -> HotAppViewHolder.this.onArrowCallback(forward)
                );
            }

            if (recyclerView != null) {
                new PagerSnapHelper().attachToRecyclerView(recyclerView);
                recyclerView.addOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(
                            RecyclerView recyclerView,
                            int newState
                        ) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Only the idle state refreshes the arrows, so they follow the final
                            // resting position rather than every intermediate scroll frame.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                onScrollSettled(HotAppViewHolder.this);
                            }
                        }
                    }
                );
            }
            return;
        }

        // Outside game mode the arrows stay hidden, because setData toggles them only for the game
        // category.
        ViewHelper.setVisibilitySafe(btnMore, View.VISIBLE);
        ViewHelper.setVisibilitySafe(arrowView, View.GONE);

        if (btnMore != null) {
            if (res != null) {
                Drawable arrow =
                    ResourcesCompat.getDrawable(
                        res,
                        R.drawable.ic_home_right_arrow,
                        null
                    );
                if (arrow != null) {
                    // setCompoundDrawables uses the drawable's bounds as given, so the bounds are
                    // set explicitly from the dp34 and dp22 dimensions, with dp8 padding from the
                    // text.
                    int w = res.getDimensionPixelSize(R.dimen.dp34);
                    int h = res.getDimensionPixelSize(R.dimen.dp22);
                    arrow.setBounds(0, 0, w, h);
                    int pad = res.getDimensionPixelOffset(R.dimen.dp8);
                    btnMore.setCompoundDrawablePadding(pad);
                    btnMore.setCompoundDrawables(null, null, arrow, null);
                }
            }

            btnMore.setOnClickListener(v1 -> openMore(context, v1));
        }
    }

    public boolean isGameCategory() {
        return category != null && category.equals("game");
    }

    /**
     * Game mode shows the arrows only for more than 8 items. With 8 items they stay hidden. With 9
     * items they appear, and their enabled state is computed in a posted task.
     */
    public void setData(List data) {
        if (data == null) {
            return;
        }

        HotAppAdapter adapter = getHotAdapter();
        if (adapter != null) {
            adapter.setData(data);
        }

        if (isGameCategory()) {
            if (data.size() <= 8) {
                ViewHelper.setVisibilitySafe(arrowView, View.GONE);
            } else {
                ViewHelper.setVisibilitySafe(arrowView, View.VISIBLE);
                scheduleArrowUpdate();
            }
        }
    }

    /**
     * Returns null when the row was not bound or the adapter is not a HotAppAdapter; every caller
     * treats null as nothing to do.
     */
    public HotAppAdapter getHotAdapter() {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HotAppAdapter) {
            return (HotAppAdapter) adapter;
        }
        return null;
    }

    private void updateArrowState() {
        try {
            HotAppAdapter adapter = getHotAdapter();
            if (recyclerView == null || adapter == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager =
                recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            // When nothing is laid out, these finders return -1 (RecyclerView.NO_POSITION), and
            // the comparisons below then fall through to the disabled branches.
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
            int firstCompletelyVisibleItemPosition =
                llm.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition =
                llm.findLastCompletelyVisibleItemPosition();
            // Back is enabled whenever the first fully visible item is past index 0. If it is at
            // 0, back stays on only when a partially visible item precedes it, fewer than 8
            // positions separate the fully visible ends, and the last fully visible position
            // exceeds the last visible one. Example: 20 items with 0 to 7 fully visible turns back
            // off.
            if (firstCompletelyVisibleItemPosition > 0) {
                arrowView.setBackEnabled(true);
            } else if (
                firstVisibleItemPosition < firstCompletelyVisibleItemPosition &&
                (lastCompletelyVisibleItemPosition -
                    firstCompletelyVisibleItemPosition) <
                8
            ) {
                arrowView.setBackEnabled(
                    lastCompletelyVisibleItemPosition >
                    lastVisibleItemPosition
                );
            } else {
                arrowView.setBackEnabled(false);
            }

            // Forward mirrors the back rule against the last index, itemCount - 1. In the 20-item
            // example, a last fully visible position of 7 is below 19, so forward is on; with 12
            // to 19 fully visible it falls to the second test.
            if (
                lastCompletelyVisibleItemPosition <
                adapter.getItemCount() -
                1
            ) {
                arrowView.setForwardEnabled(true);
            } else if (
                lastVisibleItemPosition > lastCompletelyVisibleItemPosition &&
                (lastCompletelyVisibleItemPosition -
                    firstCompletelyVisibleItemPosition) <
                8
            ) {
                arrowView.setForwardEnabled(
                    firstCompletelyVisibleItemPosition <
                    firstVisibleItemPosition
                );
            } else {
                arrowView.setForwardEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleArrowUpdate() {
        PageArrowView view = arrowView;
        if (view == null) {
            return;
        }
        // Posting defers the position read to a later turn of the UI message queue instead of
        // reading during the current call; with no bound arrow view nothing is scheduled.
        view.post(() -> updateArrowState());
    }

    private void scrollPageAsync(boolean forward) {
        scrollPage(forward);
    }

    private void onArrowCallback(boolean forward) {
        if (recyclerView == null) {
            return;
        } else {
            // Arrow taps post the page scroll to the RecyclerView's queue instead of scrolling
            // inside the callback; scrollPageAsync only forwards to scrollPage.
            recyclerView.post(
                () -> HotAppViewHolder.this.scrollPageAsync(forward)
            );
            return;
        }
    }

    private static void openMore(Context context, View v) {
        try {
            // If the found activity is not a MainActivity, or is null, the cast or call throws.
            // The exception is caught and printed, and no navigation or event tracking happens,
            // but the auto-track click below is still recorded.
            MainActivity mainActivity = (MainActivity) ActivityUtil.findActivity(context);
            // Selects tab 7 when the main activity has it; otherwise the full app-tag listing is
            // opened with fixed arguments.
            if (mainActivity.hasTab(7)) {
                mainActivity.selectTab(
                    7,
                    null
                );
            } else {
                AppDetailNavigator.gotoAllAppsTag(
                    v.getContext(),
                    "app",
                    null,
                    1,
                    -1
                );
            }

            // Both trackers receive the same event name for this click.
            InstallTracker.trackEventWithAppVersion(
                "首页热门应用更多按钮的点击"
            );
            SensorTrackHelper.trackResourceClickFrom(
                "首页热门应用更多按钮的点击"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // Scrolls a page of 8 items forward or back, clamped to the list bounds.
    private void scrollPage(boolean forward) {
        HotAppAdapter adapter = getHotAdapter();
        if (recyclerView == null || adapter == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager =
            recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        try {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int totalItemCount = adapter.getItemCount();
            if (forward) {
                int lastCompletelyVisibleItemPosition =
                    llm.findLastCompletelyVisibleItemPosition();
                // Forward targets 8 past the last fully visible item, clamped to 0..count - 1. For
                // example, 20 items with 0 to 7 fully visible target 15; with 12 to 19 fully
                // visible, 27 clamps to 19.
                int targetItem = lastCompletelyVisibleItemPosition + 8;
                if (targetItem < 0) {
                    targetItem = 0;
                } else if (targetItem > totalItemCount - 1) {
                    targetItem = totalItemCount - 1;
                }

                // A position of -1 or one out of range means no usable item is fully visible, so
                // no scroll happens and only the arrows are refreshed. When the clamped target
                // equals the current last item, the list is already at its end, so the arrows are
                // refreshed directly.
                if (
                    lastCompletelyVisibleItemPosition < 0 ||
                    lastCompletelyVisibleItemPosition >= totalItemCount
                ) {
                    recyclerView.post(
                        () -> HotAppViewHolder.this.scheduleArrowUpdate()
                    );
                } else {
                    recyclerView.smoothScrollToPosition(targetItem);
                    if (targetItem == lastCompletelyVisibleItemPosition) {
                        recyclerView.post(
                            () -> HotAppViewHolder.this.scheduleArrowUpdate()
                        );
                    }
                }
                return;
            }
            int firstCompletelyVisibleItemPosition =
                llm.findFirstCompletelyVisibleItemPosition();
            // Going back with item 0 fully visible resets the offset with scrollTo(0, 0) and
            // refreshes the arrows instead of smooth scrolling. A -1 position matches neither
            // branch and does nothing.
            if (firstCompletelyVisibleItemPosition == 0) {
                recyclerView.scrollTo(0, 0);
                recyclerView.post(
                    () -> HotAppViewHolder.this.scheduleArrowUpdate()
                );
                return;
            } else if (firstCompletelyVisibleItemPosition > 0) {
                // Back targets 8 before the first fully visible item, clamped at 0. For example, a
                // first fully visible item of 10 targets 2, and one of 5 targets 0. The scroll
                // listener refreshes the arrows once the scroll goes idle.
                int targetItem = firstCompletelyVisibleItemPosition - 8;
                if (targetItem < 0) {
                    targetItem = 0;
                } else if (targetItem > totalItemCount - 1) {
                    targetItem = totalItemCount - 1;
                }
                recyclerView.smoothScrollToPosition(targetItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
