/*
 * Builds a single row of tappable app-name chips for a vlayout DelegateAdapter, keeping only as
 * many as fit within maxWidth. updateApps copies the list and attaches or detaches the shared
 * SpacingDecoration, and the adapter then reports one item whenever the list is non-empty.
 * onBindViewHolder passes the whole list to AppRowHolder.bindApps. That method estimates each
 * chip's width from its padding, measured text and badge instead of measuring views, and stops
 * adding chips on overflow or when less than a tenth of the row is left. bindRow copies the
 * resulting count into visibleCount for getVisibleCount, and every size derives from the
 * constructor's textSize.
 */
package com.obbedex.store.search;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 只有一行，按最大宽度截取能够在这一行上显示的应用。
 */
public class AppRowAdapter extends DelegateAdapter.Adapter {

    /**
     * Receives the AppData stored as the tag of the tapped chip.
     */
    interface OnAppClickListener {
        void onAppClick(AppData appData);
    }

    /**
     * 行与行之间的间距，加在每行的上方。
     */
    static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        /**
         * The gap is textSize, or 80% of it in the compact style: textSize 40 gives 40 px, or 32
         * px when showHorizontalScroll is true.
         */
        public SpacingDecoration(int textSize, boolean showHorizontalScroll) {
            spacing = (int) (showHorizontalScroll ? 0.8f * textSize : textSize);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            // 只对每行之间添加间隔
            if (holder instanceof AppRowHolder) {
                // Only a top offset is set, so the gap sits above the row and adds nothing below
                // or at the sides; other holders keep the zero offsets left by the super call.
                outRect.set(0, spacing, 0, 0);
            }
        }
    }

    /**
     * 一行应用，超出最大宽度的部分不再添加。
     */
    class AppRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * A value of 0 or below turns off width-based truncation, since both cut-off checks in
         * bindApps require maxWidth > 0.
         */
        private final int maxWidth; // 行的最大宽度

        /**
         * Written by bindApps as the number of leading apps placed in the row, and read by
         * bindRow.
         */
        private int shownCount = 0; // 该行能够显示的项数

        public AppRowHolder(ViewGroup parent, int maxWidth) {
            // The item view is a horizontal LinearLayout that bindApps fills with one container
            // per app; the instanceof checks guard the casts.
            super(new LinearLayout(parent.getContext()));
            this.maxWidth = maxWidth;

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
            if (itemView instanceof LinearLayout) {
                ((LinearLayout) itemView).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout) itemView).setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        /**
         * Maps the tiny icon type to a badge drawable, where 1, 2 and 3 each select one and any
         * other value hides the view. Returns the horizontal space the badge takes, so bindApps
         * can add it to its width estimate.
         */
        private int bindBadge(ImageView imageView, int tag) {
            int imageResId = -1;
            switch (tag) {
                case 1:
                    imageResId = R.drawable.new_app;
                    break;
                case 2:
                    imageResId = R.drawable.icon_member;
                    break;
                case 3:
                    imageResId = R.drawable.second_star;
                    break;
                default:
            }

            if (imageResId != -1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(imageResId);

                // 图标为正方形，返回图标连同左边距占用的宽度
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
                lp.leftMargin = (int) (0.15f * baseSize);
                // Types other than 1 are nudged down by 12% of baseSize (compact) or 5%, which
                // changes only vertical placement, not the returned width.
                if (tag != 1) {
                    lp.topMargin = (int) (compact ? 0.12f * baseSize : 0.05f * baseSize);
                }
                imageView.setLayoutParams(lp);

                // Worked example: textSize 40 in the normal style gives iconSize 36 and leftMargin
                // 6, so this returns 42; in compact style baseSize is 32, iconSize 34 and
                // leftMargin 4, returning 38.
                return lp.leftMargin + iconSize;
            } else {
                // GONE makes the unused ImageView take no space, which matches the 0 added to the
                // width estimate.
                imageView.setVisibility(View.GONE);
                return 0;
            }
        }

        /**
         * 这一步首先需要将数据全部绑定到每个 View 上面，然后进行长度计算，看看有多少应用能够在一行上显示下。
         */
        public void bindApps(List<AppData> apps, Boolean showHorizontalScroll) {
            // Clearing first means each bind rebuilds the chips from scratch instead of appending
            // to the previous set.
            if (itemView instanceof LinearLayout) {
                ((LinearLayout) itemView).removeAllViews();
            }

            Context context = itemView.getContext();
            if (context == null) {
                return;
            }

            int size = apps.size();
            int lineCount = 0;
            // Reset so that a rebind does not keep an old count; a 0 after the loop means no early
            // break happened.
            shownCount = 0;

            for (int i = 0; i < size; i++) {
                // 创建包含图标、文字以及装饰的容器
                LinearLayout container = new LinearLayout(context);
                LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Estimated width of this chip including its left margin; it is compared against
                // the remaining row width, then added to lineCount.
                int beforeWidth = 0;
                if (i > 0) {
                    containerLp.leftMargin = itemSpacing;
                    beforeWidth += itemSpacing; // 既然这里修改了一次，这里需要加上左边距的长度
                }
                container.setLayoutParams(containerLp);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setGravity(Gravity.CENTER_VERTICAL);
                // 就各个部分的大小进行统计，然后获取总的长度，这样省去了测量的麻烦
                int paddingLeft = (int) (paddingBase * 1.1f);
                int paddingTop = showHorizontalScroll ? (int) (verticalPadding * 0.9f) : verticalPadding;
                int paddingRight = (int) (paddingBase * 0.9f);
                int paddingBottom = showHorizontalScroll ? (int) (verticalPadding * 1.1f) : verticalPadding;
                container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                beforeWidth += paddingLeft + paddingRight;
                container.setBackgroundResource(R.drawable.shape_last_item);
                // onClick reads this tag back to report which app was tapped.
                container.setTag(apps.get(i));
                container.setOnClickListener(this);

                // 最前面是文字
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
                tv.setMaxLines(1);
                tv.setText(apps.get(i).getName());
                // The paint already carries the pixel text size set above, so the measured width
                // matches the drawn text; if measuring throws, the chip is counted without its
                // text width.
                try {
                    beforeWidth = (int) (beforeWidth + tv.getPaint().measureText(apps.get(i).getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageView iv = new ImageView(context);
                beforeWidth += bindBadge(iv, apps.get(i).getTinyIconType());

                // 加上这一项会超出最大宽度时，不再添加，只显示前面的部分。第一项总是显示。
                if (i > 0 && maxWidth > 0 && lineCount + beforeWidth > maxWidth) {
                    shownCount = i;
                    break;
                }

                if (itemView instanceof LinearLayout) {
                    ((LinearLayout) itemView).addView(container);
                }
                container.addView(tv);
                container.addView(iv);

                lineCount += beforeWidth + 0;

                // 剩余宽度不足最大宽度的一成时就截取前面的部分，结束循环。
                if (maxWidth > 0 && lineCount > 0 && (maxWidth - lineCount) < maxWidth * 0.1f) {
                    shownCount = i + 1;
                    break;
                }
            }

            // 包含了所有应用
            if (shownCount == 0) {
                shownCount = size;
            }
        }

        @Override
        public void onClick(View v) {
            // Only chip containers get this listener, each tagged with its AppData; the tracking
            // call runs on every tap.
            Object object = v.getTag();
            if (object instanceof AppData) {
                clickListener.onAppClick((AppData) object);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * In pixels: textSize, or 80% of it in the compact style.
     */
    private final int baseSize;            // 每个可点击项文字的基本大小
    private final int itemSpacing;         // 可点击项之间的基本间隔

    private final int iconSize;            // 角标图标的大小
    private final int paddingBase;         // 单个应用水平内边距的基准
    private final int verticalPadding;     // 单个应用竖直的内边距

    /**
     * One instance per adapter, so updateApps can find it in the RecyclerView by identity.
     */
    private final SpacingDecoration decoration;              // 用于添加行间隔
    private final ArrayList<AppData> apps = new ArrayList<>(); // 应用列表数据
    private final OnAppClickListener clickListener;
    private final int maxWidth;                              // 行的最大宽度，用于截取

    /**
     * Copied from the holder on each bind, and 0 until the first bind.
     */
    private int visibleCount;                  // 能够显示的项数
    private final boolean compact;             // 是否显示成紧凑型风格

    public AppRowAdapter(int textSize, boolean showHorizontalScroll, int maxWidth, OnAppClickListener listener) {
        // Worked example: textSize 40 in the normal style gives baseSize 40, itemSpacing 24,
        // paddingBase 40, verticalPadding 12 and iconSize 36; compact style changes baseSize to 32
        // and iconSize to 34.
        this.baseSize = (int) (showHorizontalScroll ? 0.8f * textSize : textSize);
        this.itemSpacing = (int) (textSize * 0.6f);
        this.paddingBase = textSize;
        this.verticalPadding = (int) (textSize * 0.3f);
        this.clickListener = listener;
        this.decoration = new AppRowAdapter.SpacingDecoration(textSize, showHorizontalScroll);
        this.iconSize = (int) (showHorizontalScroll ? 0.85f * textSize : 0.92f * textSize);
        this.maxWidth = maxWidth;
        compact = showHorizontalScroll;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The adapter fills exactly one full-width block in the vlayout.
        return new SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        // A single item holds all apps, so an empty list hides the row entirely.
        return apps.isEmpty() ? 0 : 1;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public void bindRow(AppRowHolder holder, int position) {
        // The holder decides how many apps fit, so visibleCount reflects the most recent bind.
        holder.bindApps(apps, compact);
        visibleCount = holder.shownCount;
    }

    @Override
    public AppRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppRowHolder(parent, maxWidth);
    }

    /**
     * 注意添加间隔。
     */
    public void updateApps(List<AppData> appList, RecyclerView rv) {
        // A null list leaves the current data and decoration as they are, while an empty list
        // clears the data and removes the decoration.
        if (null == appList) {
            return;
        }

        apps.clear();
        // The elements are copied into the adapter's own list, so later adds or removals on
        // appList are not seen.
        apps.addAll(appList);
        if (!apps.isEmpty()) {
            // 添加行布局间隔，注意需要避免重复添加
            int count = rv.getItemDecorationCount();
            boolean findExisting = false;
            for (int i = 0; i < count; i++) {
                if (decoration == rv.getItemDecorationAt(i)) {
                    findExisting = true;
                    break;
                }
            }
            if (!findExisting) {
                rv.addItemDecoration(decoration);
            }
        } else {
            rv.removeItemDecoration(decoration);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AppRowHolder instances.
        AppRowHolder appHolder = (AppRowHolder) holder;
        bindRow(appHolder, position);
    }
}
