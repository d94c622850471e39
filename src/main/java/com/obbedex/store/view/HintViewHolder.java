/*
 * Builds a RecyclerView row showing an empty-state hint: the constructor inflates the empty-item
 * layout unattached and hands it to bindView, which sets the given background and string
 * resources. Exceptions from binding are printed and swallowed, so the holder is still created.
 */
package com.obbedex.store.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.util.TextStrokeUtils;

public class HintViewHolder extends RecyclerView.ViewHolder {

    public HintViewHolder(LayoutInflater inflater, ViewGroup parent, int backgroundResource, int textResource) {
        super(inflater.inflate(R.layout.feature_layout_activity_empty_item_view, parent, false));
        try {
            bindView(itemView, backgroundResource, textResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing child views are skipped. The constructor calls this, so an override runs before the
     * subclass's own fields are set.
     */
    protected void bindView(View itemView, int backgroundResource, int textResource) {
        if (itemView == null) {
            return;
        }
        View backgroundView = itemView.findViewById(R.id.empty_item_background_view);
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(backgroundResource);
        }
        TextView textView = itemView.findViewById(R.id.empty_item_text_view);
        if (textView != null) {
            textView.setText(textResource);
            TextStrokeUtils.setStroke(textView, 0f);
        }
    }

}
