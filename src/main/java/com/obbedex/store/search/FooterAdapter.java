/*
 * Supplies at most one footer row to a vlayout DelegateAdapter, and it appears only after setItems
 * receives a non-empty list. The constructor fixes the text, pixel text size, style and click
 * listener. Each created FooterViewHolder applies them to an inflated grid_footer view and picks
 * the subtext action from the style. FooterItemDecoration reads the holder's stored style through
 * a SpacingPredicate to decide whether the footer gets extra top space. bind is empty, so all view
 * setup happens once, when the holder is created.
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

public class FooterAdapter extends DelegateAdapter.Adapter {
    /**
     * Starts false, so getItemCount reports 0 and no footer row exists until setItems is given a
     * list with at least one element.
     */
    private boolean hasItems = false;
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;
    private final int style;
    private final String text;
    /**
     * Pixel size shared by the title and subtext; it is derived once in the constructor and never
     * changes.
     */
    private final int textSize;

    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept on the holder so FooterItemDecoration can read it later through getChildViewHolder.
         */
        int style;

        public FooterViewHolder(View view, String text, int style, View.OnClickListener onClickListener) {
            super(view);
            Resources resources = view.getResources();
            this.style = style;
            TextView textView = (TextView) view.findViewById(R.id.curve_bottom_text);
            textView.setText(text);
            // Replaces the params from the inflated layout with wrap-content LinearLayout params,
            // so the title takes only the room its text needs.
            textView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FooterAdapter.this.textSize);
            View subtext = view.findViewById(R.id.curve_bottom_subtext);
            TextView subtextView = (TextView) subtext;
            // If the layout has no subtext view, only the title is set up and the click listener
            // is never attached anywhere.
            if (subtext != null) {
                subtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FooterAdapter.this.textSize);
                // Style 1 shows the clear-history action, and style 2 shows the "换一批" action.
                // Any other style hides the subtext (8 is GONE, 0 is VISIBLE). Each icon is sized
                // to the subtext's text size.
                int mode = this.style;
                if (mode == 1) {
                    // Without resources, only the icon is skipped; the text and visibility below
                    // are still applied.
                    if (resources != null) {
                        Drawable drawable = ResourcesCompat.getDrawable(resources, 2131231083, null);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, (int) subtextView.getTextSize(), (int) subtextView.getTextSize());
                            subtextView.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                    subtextView.setText(R.string.ss_clear_history);
                    subtextView.setVisibility(View.VISIBLE);
                } else if (mode != 2) {
                    subtextView.setVisibility(View.GONE);
                } else {
                    if (resources != null) {
                        Drawable hintDrawable = ResourcesCompat.getDrawable(view.getResources(), 2131231138, null);
                        if (hintDrawable != null) {
                            hintDrawable.setBounds(0, 0, (int) subtextView.getTextSize(), (int) subtextView.getTextSize());
                            subtextView.setCompoundDrawables(hintDrawable, null, null, null);
                        }
                    }
                    subtextView.setText(R.string.ss_change_set);
                    subtextView.setVisibility(View.VISIBLE);
                }
                // The listener goes on the subtext alone, not the whole footer; with a null
                // listener the action text shows but does nothing.
                if (onClickListener != null) {
                    subtextView.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * Adds a top gap above footer rows whose style passes the predicate. Every other child,
     * including rows from other adapters, gets zero offsets.
     */
    static class FooterItemDecoration extends RecyclerView.ItemDecoration {
        private final SpacingPredicate predicate;
        private final int spacing;

        public FooterItemDecoration(int baseSize, SpacingPredicate spacingPredicate) {
            // Truncated to int: a baseSize of 20 gives 34 px, and 15 gives 25 (25.5).
            this.spacing = (int) (baseSize * 1.7f);
            this.predicate = spacingPredicate;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);
            int top = 0;
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
            // The instanceof test runs first, so the predicate is consulted only for footer
            // holders; the predicate must not be null.
            if ((childViewHolder instanceof FooterViewHolder) && this.predicate.shouldSpace(((FooterViewHolder) childViewHolder).style)) {
                top = this.spacing;
            }
            // Overwrites whatever offsets the superclass set; only the top edge is ever non-zero.
            rect.set(0, top, 0, 0);
        }
    }

    interface SpacingPredicate {
        boolean shouldSpace(int style);
    }

    public FooterAdapter(LayoutInflater layoutInflater, boolean wide, String text, int baseSize, int style, View.OnClickListener onClickListener) {
        this.inflater = layoutInflater;
        this.text = text;
        // Narrows text in wide mode and truncates: a baseSize of 20 gives 18 when wide and 20
        // otherwise; a baseSize of 15 gives 13 when wide (13.5).
        this.textSize = (int) (baseSize * (wide ? 0.9f : 1.0f));
        this.listener = onClickListener;
        this.style = style;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One item at most, so a single-item layout is enough.
        return new SingleLayoutHelper();
    }

    /**
     * Nothing to rebind because the constructor of FooterViewHolder already set the text and
     * style; changing either needs a new adapter.
     */
    public void bind(FooterViewHolder footerViewHolder, int position) {
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FooterViewHolder(this.inflater.inflate(R.layout.grid_footer, viewGroup, false), this.text, this.style, this.listener);
    }

    /**
     * Only the size matters: null or empty hides the footer, and anything else shows it. No change
     * notification is sent here, so the new count takes effect at the next refresh the caller
     * triggers.
     */
    public void setItems(List list) {
        this.hasItems = list != null && list.size() > 0;
    }

    @Override
    public int getItemCount() {
        return this.hasItems ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bind((FooterViewHolder) viewHolder, position);
    }
}
