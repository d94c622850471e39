/*
 * Provides a header row for a vlayout DelegateAdapter list that appears only when its list has
 * entries and shows a title plus an optional action button. setItems decides the item count (zero
 * or one). onCreateViewHolder inflates the row, and the holder's constructor does all the styling:
 * the title, a text size in pixels, and an icon and label chosen by mode. HeaderSpacingDecoration
 * reads the mode back from the holder's action field and adds top space when its predicate accepts
 * that mode.
 */
package com.obbedex.store.search;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.obbedex.store.R;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.List;

public class HistoryHeaderAdapter extends DelegateAdapter.Adapter {
    private final String title;
    private final View.OnClickListener clickListener;
    private final LayoutInflater inflater;
    private final int mode;
    private final int textSize;
    private boolean hasItems;

    public HistoryHeaderAdapter(final LayoutInflater inflater, final boolean wide, final String title,
                                final int textSize, final int mode, final View.OnClickListener click) {
        super();
        this.hasItems = false;
        this.inflater = inflater;
        this.title = title;
        // The cast covers the whole conditional, so wide sizes are scaled and truncated: 25
        // becomes 22.5 and then 22, while a size that is not wide stays 25.
        this.textSize = (int) (wide ? textSize * 0.9f : textSize);
        this.clickListener = click;
        this.mode = mode;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public void bindHolder(final HistoryHeaderViewHolder holder, final int position) {
    }

    @Override
    public HistoryHeaderViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final int search_header_item = R.layout.search_header_item;
        final View view = this.inflater.inflate(search_header_item, parent, false);
        return new HistoryHeaderViewHolder(view, this.title, this.mode, this.clickListener);
    }

    /**
     * The list is not kept, only whether it has entries, so null and an empty list both hide the
     * header.
     */
    public void setItems(List items) {
        this.hasItems = items != null && items.size() > 0;
    }

    @Override
    public int getItemCount() {
        // A single header row at most, which matches the SingleLayoutHelper returned above.
        return this.hasItems ? 1 : 0;
    }

    /**
     * The cast holds because onCreateViewHolder only returns HistoryHeaderViewHolder instances,
     * and their content is already set when they are created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((HistoryHeaderViewHolder) holder, position);
    }

    static class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {
        private final SpacingPredicate predicate;
        private final int spacing;

        public HeaderSpacingDecoration(final int spacing, final SpacingPredicate predicate) {
            super();
            // The given spacing is enlarged by 1.7 and truncated, so 10 becomes 17 pixels of top
            // offset.
            this.spacing = (int) (spacing * 1.7f);
            this.predicate = predicate;
        }

        @Override
        public void getItemOffsets(Rect outRect, final View view, final RecyclerView parent,
                                   final RecyclerView.State state) {
            // The base implementation clears outRect, so rows of any other holder type end up with
            // no offset.
            super.getItemOffsets(outRect, view, parent, state);

            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (holder instanceof HistoryHeaderViewHolder) {
                // The holder's action is the adapter's mode, so the predicate decides spacing per
                // mode and not per position.
                int action = ((HistoryHeaderViewHolder) holder).action;
                int spacing = this.predicate.isSpaced(action) ? this.spacing : 0;
                outRect.set(0, spacing, 0, 0);
            }

        }
    }

    interface SpacingPredicate {
        boolean isSpaced(int action);
    }

    class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Read by HeaderSpacingDecoration, so it has to stay equal to the mode passed to the
         * constructor.
         */
        int action;

        public HistoryHeaderViewHolder(final View view, final String title, final int mode,
                                       final View.OnClickListener click) {
            super(view);
            Resources res = view.getResources();
            this.action = mode;

            TextView textView = view.findViewById(R.id.title);
            textView.setText(title);
            // Replaces the title's layout params from the inflated layout with wrap-content
            // RecyclerView params on both axes.
            textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            // COMPLEX_UNIT_PX makes the stored size raw pixels rather than sp, so callers must
            // pass pixel values.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HistoryHeaderAdapter.this.textSize);

            TextView actionTextView = view.findViewById(R.id.header_action_button);
            // If the layout has no action button, only the title is styled.
            if (actionTextView != null) {
                actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HistoryHeaderAdapter.this.textSize);

                switch (mode) {
                    case 1:
                        if (res != null) {
                            Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_delete, null);
                            if (drawable != null) {
                                // setCompoundDrawables needs explicit bounds, so the icon is made
                                // a square as wide as the button's pixel text size, matching the
                                // text height.
                                drawable.setBounds(0, 0, (int) actionTextView.getTextSize(), (int) actionTextView.getTextSize());
                                actionTextView.setCompoundDrawables(drawable, null, null, null);
                            }
                        }

                        actionTextView.setText(R.string.ss_clear_history);
                        actionTextView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (res != null) {
                            Drawable drawable = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_refresh, null);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, (int) actionTextView.getTextSize(), (int) actionTextView.getTextSize());
                                actionTextView.setCompoundDrawables(drawable, null, null, null);
                            }
                        }

                        actionTextView.setText(R.string.ss_change_set);
                        actionTextView.setVisibility(View.VISIBLE);
                        break;
                    // Any mode other than 1 or 2 hides the button, and the decoration still
                    // receives that mode.
                    default:
                        actionTextView.setVisibility(View.GONE);
                }

                // The listener is attached whatever the mode, including when the button is hidden.
                if (click != null) {
                    actionTextView.setOnClickListener(click);
                }
            }
        }
    }
}
