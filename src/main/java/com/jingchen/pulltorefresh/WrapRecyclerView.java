/*
 * Extends RecyclerView with header and footer lists. setAdapter sets the given adapter as it is
 * when both lists are empty, and otherwise wraps it in a RecyclerWrapAdapter that shares the same
 * lists. getHeaderHeight adds up the heights of the header views.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class WrapRecyclerView extends RecyclerView {

    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();

    private RecyclerView.Adapter wrappedAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Wrap the adapter when header or footer views are present
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            RecyclerWrapAdapter wrapAdapter = new RecyclerWrapAdapter(headerViews, footerViews, adapter);
            super.setAdapter(wrapAdapter);
            adapter = wrapAdapter;
        }

        // Holds the adapter that was actually set, which is the wrapper whenever header or footer
        // views exist.
        wrappedAdapter = adapter;
    }

    public int getHeaderHeight() {
        int height = 0;
        if (!headerViews.isEmpty()) {
            for (int i = 0; i < headerViews.size(); i++) {
                // The sum uses getHeight(), the size from the last layout pass, so a header that
                // has not been laid out yet adds 0.
                headerViews.get(i).measure(0,0);
                height += headerViews.get(i).getHeight();
            }
        }
        return height;
    }

}
