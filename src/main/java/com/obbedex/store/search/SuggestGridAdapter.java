/*
 * Shows a grid of tappable labels, one per SuggestItem, each running the item's action when
 * clicked. SearchFragment builds one such adapter per hot-search category.
 */
package com.obbedex.store.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.store.R;

import java.util.ArrayList;

public class SuggestGridAdapter extends BaseAdapter {

    private ArrayList<SuggestItem> items;

    public SuggestGridAdapter() {}

    /**
     * Returns this for chaining. It must be called before the grid is attached, because getCount
     * reads the list.
     */
    public SuggestGridAdapter setItems(ArrayList<SuggestItem> items) {
        this.items = items;
        return this;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        // A recycled cell is reused only if it already carries a holder tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_suggest, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.search_item_action);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        holder.label.setText(items.get(position).text);
        // The listener is set again on each bind, so a recycled label always runs the action for
        // its current position.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.get(position).action.perform();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public TextView label;
    }
}
