/*
 * Holds the list footer view with its loading and no-more children, and switches between them on
 * bind. A bind that shows the loading view while no load is running calls onLoadMore, which
 * subclasses override to start fetching. nonEmptyCount gives the footer's item count for any list.
 */
package com.obbedex.store.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.obbedex.store.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    private View loadingView;
    private View noMoreView;
    private boolean bound;

    public FooterViewHolder(LayoutInflater inflater, ViewGroup parent, boolean resetPadding) {
        this(inflater, parent);
        if (resetPadding) {
            resetPadding();
        }

    }

    public FooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_footer_old, parent, false));
        this.bound = false;
        this.loadingView = this.itemView.findViewById(2131362427);
        this.noMoreView = this.itemView.findViewById(R.id.footer_no_more_old);
    }

    /**
     * Returns 1 for any list with at least one element and 0 for null or empty, since one footer
     * stands for the whole list.
     */
    public static int nonEmptyCount(List<?> list) {
        int count;
        if (list != null && list.size() >= 1) {
            count = 1;
        } else {
            count = 0;
        }

        return count;
    }

    public void bind(boolean isLoading, boolean isNoMore) {
        Log.d("RecommendAdapter2", "bind: loading = " + isLoading + " nomore = " + isNoMore);
        if (isNoMore) {
            // Visibility 8 is GONE and 0 is VISIBLE, so exactly one of the two children shows.
            this.loadingView.setVisibility(8);
            this.noMoreView.setVisibility(0);
        } else {
            this.loadingView.setVisibility(0);
            this.noMoreView.setVisibility(8);
            // Only a bind that is not already loading asks for more, so rebinding during a load
            // does not request it twice.
            if (!isLoading) {
                onLoadMore();
            }
        }

    }

    public void onLoadMore() {
    }

    public void resetPadding() {
        try {
            // Any failure while clearing padding is printed and ignored.
            this.itemView.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
