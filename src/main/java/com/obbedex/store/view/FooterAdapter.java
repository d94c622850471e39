/*
 * Provides a single load-more footer for a vlayout DelegateAdapter list. The footer exists only
 * while the supplied item list is non-empty. Each bind uses FooterViewHolder to show either a
 * no-more view or a loading view, and calls onFooterShown when the loading view is bound while no
 * load is running.
 */
package com.obbedex.store.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.List;

public abstract class FooterAdapter extends DelegateAdapter.Adapter {
    private List<?> items;
    private boolean loading;
    private boolean noMore;

    protected void onFooterShown() {
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public boolean isNoMore() {
        return noMore;
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()), parent) {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                FooterAdapter.this.onFooterShown();
            }
        };
    }

    public void setItems(List<?> list, boolean noMore) {
        // Comparing the count before and after the swap picks the right notification. For example,
        // going from null to a two-item list moves the count from 0 to 1 and inserts position 0,
        // and replacing a non-empty list with an empty one removes it.
        int count = getItemCount();
        this.items = list;
        this.noMore = noMore;
        if (count < getItemCount()) {
            this.notifyItemInserted(0);
        } else if (count > getItemCount()) {
            this.notifyItemRemoved(0);
        } else {
            this.notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        return FooterViewHolder.nonEmptyCount(this.items);
    }

    public void setLoading(boolean loading) {
        // Sends no notification, so the new value takes effect on the next bind. While it is true,
        // a bind does not call onFooterShown again.
        this.loading = loading;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.bind(this.loading, this.noMore);
        }

    }
}
