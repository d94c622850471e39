/*
 * Displays an app's tags as a single row inside a RecyclerView. Construction reads colors, sizes
 * and flags from XML attributes, falling back to resource defaults. It then installs a
 * SingleLineLayoutManager, a TagAdapter built from those values and a DividerDecoration. Each
 * public setter works only through that TagAdapter, feeding it tags, flags, top tags or
 * appointment data taken from an AppData, and most setters then call notifyDataSetChanged so the
 * row is rebuilt. If another adapter has been set, or resources were unavailable at construction,
 * every setter does nothing and getLabelCount returns 0.
 */
package com.obbedex.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.StyleableIds;
import com.obbedex.store.data.AppData;

import java.util.List;

/**
 * App标签展示视图
 */
public class LabelView extends RecyclerView {
    public LabelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without resources, no layout manager, adapter or decoration is installed, which turns
        // every setter below into a no-op.
        Resources resources = context.getResources();
        if (resources != null) {
            readAttributes(context, attrs, resources);
        }
    }

    /**
     * Each value starts from a resource or literal default and is overridden by the matching
     * styled attribute when one is present. The final values are handed once to the adapter and
     * decoration created at the end.
     */
    private void readAttributes(Context context, AttributeSet attrs, Resources resources) {
        // 默认普通标签颜色值
        int normalTextColor = resources.getColor(R.color.label_normal_text);
        // 默认特殊标签颜色值
        int specialTextColor = resources.getColor(R.color.label_special_text);
        int maxCount = 0;
        // 默认状态值
        int status = 3;
        // 默认标签文字大小
        int textSize = resources.getDimensionPixelSize(R.dimen.label_text_size);
        int textWidthMargin = -2;
        int textHeight = resources.getDimensionPixelSize(R.dimen.label_text_height);
        // 默认标签高度值
        int itemHeight = resources.getDimensionPixelSize(R.dimen.label_item_height);
        // 默认标签左右边距
        int allItemLeftWidth = resources.getDimensionPixelSize(R.dimen.label_left_width);
        // 默认普通标签水平间距
        int itemHorizontalMargin = resources.getDimensionPixelSize(2131165357);
        // 默认普通标签背景圆角值
        int normalBgRadius = resources.getDimensionPixelSize(R.dimen.label_bg_radius);
        // 默认特殊标签文字颜色值
        int extraTextColor = resources.getColor(2131099728);
        // 默认特殊标签背景颜色值
        int extraBgColor = 0;
        // 默认是否有渐变色
        boolean hasGradient = false;
        // 是否有分割线
        boolean hasDivider = true;
        // 分割线颜色
        int dividerColor = 0;
        // 是否只显示置顶标签
        boolean onlyTopTag = false;
        // If obtaining or reading the attributes throws, values already read keep their new values
        // and the rest stay at their defaults, so the view is still built.
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.labelViewStyle);
            status = typedArray.getInt(16, status);
            specialTextColor = typedArray.getColor(7, specialTextColor);
            normalTextColor = typedArray.getColor(11, normalTextColor);
            textSize = typedArray.getDimensionPixelOffset(10, textSize);
            // Unlike the neighbouring reads, this one falls back to the literal -2 rather than to
            // the variable, which holds the same value.
            textWidthMargin = typedArray.getDimensionPixelSize(13, -2);
            textHeight = typedArray.getDimensionPixelSize(12, textHeight);
            itemHeight = typedArray.getDimensionPixelSize(14, itemHeight);
            allItemLeftWidth = typedArray.getDimensionPixelSize(8, allItemLeftWidth);
            itemHorizontalMargin = typedArray.getDimensionPixelSize(9, itemHorizontalMargin);
            normalBgRadius = typedArray.getDimensionPixelSize(0, normalBgRadius);
            maxCount = typedArray.getDimensionPixelSize(6, 0);
            hasDivider = typedArray.getBoolean(3, true);
            hasGradient = typedArray.getBoolean(4, false);
            extraBgColor = typedArray.getColor(2, 0);
            extraTextColor = typedArray.getColor(5, extraTextColor);
            dividerColor = typedArray.getColor(15, 0);
            onlyTopTag = typedArray.getBoolean(1, false);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 取文字高度和标签高度中的较大值
        int bgRadius = textHeight < itemHeight ? itemHeight : textHeight;
        setLayoutManager(new SingleLineLayoutManager());
        setAdapter(new TagAdapter(resources, status, itemHeight, normalTextColor,
            specialTextColor, textWidthMargin, textSize, bgRadius, normalBgRadius,
            maxCount, hasGradient, extraBgColor, extraTextColor));
        // itemHeight goes to both the adapter and this decoration, so both are given the same tag
        // height.
        addItemDecoration(new DividerDecoration(
            allItemLeftWidth, itemHorizontalMargin, itemHeight, hasDivider,
            dividerColor, onlyTopTag));
    }

    /**
     * 设置标签
     *
     * @param appData App数据集
     */
    public void setAppLabels(AppData appData, int detailType) {
        if (appData == null) {
            return;
        }
        // Flags are set before the tags, and notifyDataSetChanged comes last, so the rebuilt row
        // reflects both changes.
        Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            TagAdapter tagAdapter = (TagAdapter) adapter;
            tagAdapter.setFlags(appData.getOperateTag());
            tagAdapter.setTags(appData.getTags(), true, true, detailType);
            tagAdapter.notifyDataSetChanged();
        }
    }

    public void setAppLabelsWithExtra(AppData appData, List appointmentTags) {
        if (appData == null) {
            return;
        }
        Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            TagAdapter tagAdapter = (TagAdapter) adapter;
            // Appointment tags are only replaced when a list is given; null keeps whatever the
            // adapter already holds.
            if (appointmentTags != null) {
                tagAdapter.setAppointmentTags(appointmentTags);
            }
            tagAdapter.setFlags(appData.getOperateTag());
            tagAdapter.setTags(appData.getTags(), true, true, 1);
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other app setters, this one never passes the app's tags to the adapter. It only
     * sets top tags, caps the adapter at 5 items and sets the flags.
     */
    public void setAppListLabels(AppData appData, List topTags) {
        if (appData == null) {
            return;
        }
        Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            TagAdapter tagAdapter = (TagAdapter) adapter;
            if (topTags != null) {
                tagAdapter.setTopTags(topTags);
            }
            tagAdapter.setMaxItems(5);
            tagAdapter.setFlags(appData.getOperateTag());
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置列表普通标签
     *
     * @param items 普通标签数据集
     */
    public void setLabelList(List items, int detailType) {
        // Takes a ready-made tag list instead of an AppData, and leaves the adapter's flags
        // unchanged.
        if (items == null) {
            return;
        }
        Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            TagAdapter tagAdapter = (TagAdapter) adapter;
            tagAdapter.setTags(items, true, true, detailType);
            tagAdapter.notifyDataSetChanged();
        }
    }

    public void setNormalLabels(AppData appData, int detailType) {
        if (appData == null) {
            return;
        }
        final Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            TagAdapter tagAdapter = (TagAdapter) adapter;
            // Differs from setAppLabels only by passing false as the third setTags argument and by
            // not setting the flags.
            tagAdapter.setTags(appData.getTags(), true, false, detailType);
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取所有标签数
     *
     * @return 标签数
     */
    public int getLabelCount() {
        final Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            // Reports the adapter's own item count, which depends on the tags and limits last
            // given to it.
            return adapter.getItemCount();
        }
        return 0;
    }

    /**
     * 设置普通标签背景色
     *
     * @param bgColor 颜色值
     */
    public void setBgColor(int bgColor) {
        // Neither this setter nor setClickFrom calls notifyDataSetChanged, unlike the tag setters.
        final Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            ((TagAdapter) adapter).setNormalBgColor(bgColor);
        }
    }

    public void setClickFrom(String clickSource) {
        final Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            ((TagAdapter) adapter).setClickSource(clickSource);
        }
    }

    /**
     * 根据传来的数据集来显示不同样式的标签
     *
     * @param appData 标签数据集
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setExtraAndNormalLabels(AppData appData) {
        if (appData == null) {
            return;
        }
        final Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            final TagAdapter tagAdapter = (TagAdapter) adapter;
            tagAdapter.setFlags(appData.getOperateTag());
            // This is the only setter that passes false as the second setTags argument and a fixed
            // detail type of 0.
            tagAdapter.setTags(appData.getTags(), false, true, 0);
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据传来的数据集来显示不同样式的标签
     *
     * @param appData 标签数据集
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setLabelsWithAppointment(AppData appData) {
        if (appData == null) {
            return;
        }
        final Adapter adapter = getAdapter();
        if (adapter instanceof TagAdapter) {
            final TagAdapter tagAdapter = (TagAdapter) adapter;
            // A null reservation tag keeps the adapter's current appointment text, while the flags
            // and tags are always replaced.
            String reservationTag = appData.getReservationTag();
            if (reservationTag != null) {
                tagAdapter.setAppointmentText(reservationTag);
            }
            tagAdapter.setFlags(appData.getOperateTag());
            tagAdapter.setTags(appData.getTags(), true, true, 1);
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Immutable description of one label: its text, background color, text color and text size,
     * all fixed at construction.
     */
    public static class LabelItem {
        private final String text;
        private final int bgColor;
        private final int textColor;
        private final int textSize;

        /**
         * 构造标签
         *
         * @param text 标签文字
         */
        public LabelItem(String text, int bgColor, int textColor, int textSize) {
            this.text = text;
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.textSize = textSize;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public String getText() {
            return text;
        }

        public int getTextSize() {
            return textSize;
        }
    }
}
