/*
 * Adds top and right spacing to every list item except the one at adapter position 0, which in the
 * app list is the filter panel. Both sizes are read once per decoration instance from the
 * application's resources.
 */
package com.obbedex.store.appList;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;

class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int topSpacing;
    int rightSpacing;

    {
        Resources resources = StoreManager.getApplication().getResources();
        topSpacing = resources.getDimensionPixelSize(R.dimen.app_item_spacing_top);
        rightSpacing = resources.getDimensionPixelSize(R.dimen.app_item_spacing_right);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Position -1, for a view that has no adapter position, also gets no spacing.
        if (position > 0) {
            outRect.top = topSpacing;
            outRect.right = rightSpacing;
        }
    }

}
