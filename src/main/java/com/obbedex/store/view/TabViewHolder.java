/*
 * Wraps a CommonTabLayout inflated from tab_view_item as a list item with one tab, which is
 * selected at creation because appendTab selects the first tab of an empty layout; the title
 * constructor also sets that tab's text.
 */
package com.obbedex.store.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;

public class TabViewHolder extends RecyclerView.ViewHolder {
    CommonTabLayout tabLayout;
    CommonTabLayout.Tab tab;

    public TabViewHolder(LayoutInflater inflater, ViewGroup root, int stringId) {
        this(inflater, root);
        setTitle(stringId);
    }

    public void setTitle(int stringId) {
        this.tab.setTitle(stringId);
    }

    public TabViewHolder(LayoutInflater inflater, ViewGroup root) {
        super(inflater.inflate(R.layout.tab_view_item, root, false));
        tabLayout = (CommonTabLayout) itemView;
        tab = tabLayout.createTab();
        tabLayout.appendTab(tab);
    }
}
