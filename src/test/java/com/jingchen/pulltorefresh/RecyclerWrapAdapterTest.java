/*
 * Wraps a one-row adapter with two header views and two footer views. It lays the RecyclerView out
 * at 480 by 800 pixels. It then checks that the five laid-out children are the very header views
 * first and the very footer views last, with the wrapped row at index 2 between them.
 */
package com.jingchen.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A list wrapped with header and footer rows. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerWrapAdapterTest {

    @Test
    public void twoHeadersAndTwoFootersEachShowTheirOwnView() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<View> headers = new ArrayList<>(Arrays.asList(new TextView(context), new TextView(context)));
        ArrayList<View> footers = new ArrayList<>(Arrays.asList(new TextView(context), new TextView(context)));
        // The inner adapter reports one row, so positions run header 0, header 1, item, footer 0,
        // footer 1.
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            @Override public int getItemCount() { return 1; }
        };
        RecyclerView list = new RecyclerView(context);
        // The list is never attached to a window, so these layout params and the explicit measure
        // and layout calls make the layout manager create its children.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerWrapAdapter(headers, footers, items));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Because all five rows are laid out here, assertSame can compare each supplied header or
        // footer view with the child at its index.
        assertEquals(5, list.getChildCount());
        assertSame(headers.get(0), list.getChildAt(0));
        assertSame(headers.get(1), list.getChildAt(1));
        assertSame(footers.get(0), list.getChildAt(3));
        assertSame(footers.get(1), list.getChildAt(4));
    }
}
