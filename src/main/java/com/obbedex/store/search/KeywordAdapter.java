/*
 * Shows suggested search keywords as one row of pill-shaped TextViews inside a vlayout
 * DelegateAdapter. updateKeywords stores the list reference and adds or removes the
 * KeywordSpacingDecoration. onBindViewHolder goes through bindRow to
 * KeywordHolder.ensurePopulated, which builds one TextView per keyword and sums padding, spacing
 * and measured text width. It stops on overflow or when less than a tenth of maxWidth remains. A
 * tap on a keyword reports that keyword and a tap elsewhere on the row reports a row click, both
 * through the listener given to setClickListener.
 */
package com.obbedex.store.search;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.obbedex.store.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.List;

/**
 * 搜索的推荐关键字。
 */
public class KeywordAdapter extends DelegateAdapter.Adapter {

    /**
     * onKeywordClick receives the tapped keyword text; onRowClick fires for taps on the row
     * outside any keyword.
     */
    interface OnKeywordListener {
        void onKeywordClick(String keyword);
        void onRowClick();
    }

    static class KeywordSpacingDecoration extends RecyclerView.ItemDecoration {

        int offset;

        KeywordSpacingDecoration(int textSize, boolean showHorizontalScroll) {
            // textSize 40 gives 40 px, or 32 in compact style.
            offset = (int) (showHorizontalScroll ? textSize * 0.8f : textSize);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            // 只对每行之间添加间隔
            if (holder instanceof KeywordHolder) {
                // Only a top offset, and only for keyword rows.
                outRect.set(0, offset, 0, 0);
            }
        }
    }

    class KeywordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        boolean populated = false;

        public KeywordHolder(LayoutInflater inflater, ViewGroup parent) {
            // The row gets its own click listener, so taps between or beside keywords reach
            // onRowClick.
            super(new LinearLayout(parent.getContext()));

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
            ((LinearLayout) itemView).setOrientation(LinearLayout.HORIZONTAL);
            itemView.setOnClickListener(this);
        }

        void populate() {
            if (populated) {
                return;
            }
            LinearLayout layout = (LinearLayout) itemView;
            // Old keyword views are removed before rebuilding; a null or empty list leaves the row
            // empty.
            layout.removeAllViews();
            if (null == keywords) {
                return;
            }
            int keywordSize = keywords.size();
            if (keywordSize <= 0) {
                return;
            }
            int accumulatedWidth = 0;
            for (int i = 0; i < keywordSize; i++) {
                TextView textView = createKeywordView(i);

                String keyword = keywords.get(i);
                textView.setText(keyword);

                textView.setTag(keyword);
                textView.setOnClickListener(this);

                // Worked example: textSize 40 gives horizontalPadding 40 and itemSpacing 24, so a
                // second keyword with 100 px of text counts as 80 + 24 + 100 = 204 px.
                int wordLineWidth = horizontalPadding * 2;   // 文字的占的宽度为内边距加上文字长度
                if (i > 0) {
                    wordLineWidth += itemSpacing;            // 文字左边的空白
                }
                try {
                    // measureText uses the pixel size set in createKeywordView; if it throws, only
                    // padding and spacing are counted.
                    wordLineWidth = (int) (wordLineWidth + textView.getPaint().measureText(keyword));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                accumulatedWidth += wordLineWidth;
                // A keyword that would overflow is left out; the first one is always shown.
                if (i > 0 && maxWidth > 0 && accumulatedWidth > maxWidth) {
                    break;
                }
                layout.addView(textView);

                // 剩余宽度不足最大宽度的一成时就不再添加后面的关键字，结束循环。
                if (maxWidth > 0 && accumulatedWidth > 0 && (maxWidth - accumulatedWidth) < maxWidth * 0.1f) {
                    break;
                }
            }
        }

        void ensurePopulated() {
            if (!populated) {
                populate();
            }
        }

        TextView createKeywordView(int index) {
            TextView textView = new TextView(itemView.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only keywords after the first get a left margin, matching the itemSpacing added to
            // the width estimate.
            if (index > 0) {
                lp.leftMargin = itemSpacing;
            }
            textView.setLayoutParams(lp);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setBackgroundResource(R.drawable.shape_last_item);
            // This is the field, scaled to 80% in compact style, while the padding uses unscaled
            // values.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // 只显示一行的内容
            textView.setLines(1);

            return textView;
        }

        @Override
        public void onClick(View v) {
            // Keyword TextViews have their own listener, so a tap on one arrives with v set to
            // that view; only taps on the row background arrive as itemView.
            if (v == itemView) {
                if (null != clickListener) {
                    clickListener.onRowClick();
                }
            } else {
                // The tag is the keyword string set in populate; empty keywords are ignored, and
                // so is a tap when no listener is set.
                String keyword = (String) v.getTag();
                if (!TextUtils.isEmpty(keyword) && null != clickListener) {
                    clickListener.onKeywordClick(keyword);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    LayoutInflater inflater;

    KeywordSpacingDecoration decoration;
    OnKeywordListener clickListener;

    List<String> keywords;         // 关键字列表
    int textSize;                  // 文字大小
    int itemSpacing;               // 文字之间的间隔
    int horizontalPadding;         // 水平内边距，用于计算文字长度
    int verticalPadding;           // 垂直内边距
    private final int maxWidth;

    public KeywordAdapter(LayoutInflater inflater, int textSize, boolean showHorizontalScroll, int maxWidth) {
        this.inflater = inflater;

        // Only the text size is scaled for compact style, because the remaining fields read the
        // unscaled parameter: textSize 40 gives text 32, padding 40 and 12, and spacing 24.
        this.textSize = (int) (showHorizontalScroll ? textSize * 0.8f : textSize);
        horizontalPadding = textSize;
        verticalPadding = (int) (textSize * 0.3f);
        itemSpacing = (int) (textSize * 0.6f);
        decoration = new KeywordSpacingDecoration(textSize, showHorizontalScroll);
        this.maxWidth = maxWidth;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        // There is one item once a list is set, even an empty one, in which case the row binds
        // with no keywords; only null hides it.
        return null == keywords ? 0 : 1;
    }

    public void updateKeywords(List<String> list, RecyclerView rv) {
        // The reference is stored as is, not copied, and the decoration is matched by identity so
        // it is added at most once.
        keywords = list;
        // 添加行布局间隔，注意需要避免重复添加
        if (null == keywords || keywords.isEmpty()) {
            rv.removeItemDecoration(decoration);
        } else {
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
        }
    }

    public void setClickListener(OnKeywordListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeywordAdapter.KeywordHolder wrapper = (KeywordAdapter.KeywordHolder) holder;
        bindRow(wrapper, position);
    }

    public void bindRow(KeywordHolder holder, int position) {
        // Building the row is left to ensurePopulated, which skips the work when the populated
        // flag is set.
        holder.ensurePopulated();
    }

    @Override
    public KeywordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is passed along, but the holder builds its views in code.
        return new KeywordHolder(inflater, parent);
    }
}
