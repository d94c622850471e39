/*
 * Adapts a RecyclerView adapter so the list shows fixed header and footer views around the wrapped
 * items. getItemCount and getItemViewType map each list position to a header, a wrapped item or a
 * footer. onCreateViewHolder turns the negative view types back into header or footer indexes.
 * onBindViewHolder and getItemId pass on only the wrapped rows, shifted down by the header count.
 */
package com.jingchen.pulltorefresh;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lists header rows first, then the wrapped adapter's items, then footer rows. Header i uses view
 * type INVALID_TYPE - 2i and footer i INVALID_TYPE - 1 - 2i, so the wrapped adapter must not return
 * negative types.
 */
public class RecyclerWrapAdapter extends RecyclerView.Adapter {

    /**
     * One static list is shared by every instance given a null header or footer list, so a view
     * added to it would show up in all of them.
     */
    static final ArrayList<View> emptyViews = new ArrayList<>();

    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;

    private RecyclerView.Adapter wrappedAdapter;

    /**
     * The lists are kept by reference, so later changes to the caller's lists change the counts
     * and rows this adapter reports.
     */
    public RecyclerWrapAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews, RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        if (headerViews == null) {
            this.headerViews = emptyViews;
        } else {
            this.headerViews = headerViews;
        }
        if (footerViews == null) {
            this.footerViews = emptyViews;
        } else {
            this.footerViews = footerViews;
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Each header or footer view is given to the holder of its own view type, and it takes
        // the parent's layout params.
        if (viewType < 0 && viewType % 2 != 0) {
            // Example: viewType -3 gives (-1 - (-3)) / 2 = 1, header 1; in Java -3 % 2 is -1, so
            // the odd test holds for negative values.
            headerViews.get((RecyclerView.INVALID_TYPE - viewType) / 2).setLayoutParams(parent.getLayoutParams());
            vh = new RecyclerWrapAdapter.HeaderViewHolder(headerViews.get((RecyclerView.INVALID_TYPE - viewType) / 2));
        } else if (viewType < 0) {
            // Example: viewType -4 gives (-1 - 1 - (-4)) / 2 = 1, footer 1.
            footerViews.get((RecyclerView.INVALID_TYPE - 1 - viewType) / 2).setLayoutParams(parent.getLayoutParams());
            vh = new RecyclerWrapAdapter.HeaderViewHolder(footerViews.get((RecyclerView.INVALID_TYPE - 1 - viewType) / 2));
        } else {
            vh = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int numHeaders = getHeaderCount();
        // Header views are handed over whole in onCreateViewHolder, so there is nothing to bind.
        if (position < numHeaders) {
            return;
        }

        final int adjPosition = position - numHeaders;
        if (wrappedAdapter != null) {
            // Positions past the wrapped items are footers, which also need no binding.
            if (adjPosition < wrappedAdapter.getItemCount()) {
                wrappedAdapter.onBindViewHolder(holder, adjPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (wrappedAdapter != null) {
            return getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount();
        } else {
            return getHeaderCount() + getFooterCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        final int numHeaders = getHeaderCount();
        if (position < numHeaders) {
            return RecyclerView.INVALID_TYPE - 2 * position;
        }

        final int adjPosition = position - numHeaders;
        int adapterCount = 0;
        if (wrappedAdapter != null) {
            adapterCount = wrappedAdapter.getItemCount();
            if (adjPosition < adapterCount) {
                return wrappedAdapter.getItemViewType(adjPosition);
            }
        }
        // Example: 2 headers and 5 items, position 8 gives adjPosition 6, footer index 1, type -1
        // - 1 - 2 = -4.
        return RecyclerView.INVALID_TYPE - 1 - 2 * (adjPosition - adapterCount);
    }

    @Override
    public long getItemId(int position) {
        int numHeaders = getHeaderCount();
        if (wrappedAdapter != null && position >= numHeaders) {
            int adjPosition = position - numHeaders;
            int adapterCount = wrappedAdapter.getItemCount();
            if (adjPosition < adapterCount) {
                return wrappedAdapter.getItemId(adjPosition);
            }
        }
        // Headers and footers get -1, the value RecyclerView uses for NO_ID.
        return -1;
    }

    /**
     * A holder that only carries a header or footer view.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }
}
