/*
 * Inflates the sub-category item layout and binds it once, right in the constructor, by giving the
 * shadow view a background resource and the name text a string resource with a light stroke. Any
 * exception during binding is printed and swallowed, so the holder is still created, with its view
 * unbound or partly bound.
 */
package com.obbedex.store.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.util.TextStrokeUtils;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(LayoutInflater inflater, ViewGroup parent, int bgRes, int textRes) {
        super(inflater.inflate(R.layout.sub_category_item, parent, false));
        try {
            bindViews(itemView, bgRes, textRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the constructor, so a subclass override executes before that subclass's own fields
     * are initialized. Each view is looked up and skipped on its own when absent.
     */
    protected void bindViews(View itemView, int bgRes, int textRes) {
        if (itemView == null) return;

        View shadowView = itemView.findViewById(R.id.sub_shadow_view);
        if (shadowView != null) {
            shadowView.setBackgroundResource(bgRes);
        }

        TextView textView = (TextView) itemView.findViewById(R.id.sub_cat_name);
        if (textView != null) {
            textView.setText(textRes);
            TextStrokeUtils.setLightStroke(textView);
        }
    }
}
