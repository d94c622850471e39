package com.obbedex.store.appointment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the appointment list: a 1 px gap under every row except the header at position 0, so
 * the app rows read as separate cards.
 */
public class AppointmentItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position > 0 ? 1 : 0);
    }
}
