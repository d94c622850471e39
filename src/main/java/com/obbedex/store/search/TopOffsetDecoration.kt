/*
 * Puts the same top gap, from app_common_dp18, above every item, with no left, right or bottom
 * spacing.
 */
package com.obbedex.store.search

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obbedex.store.R

class TopOffsetDecoration:RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Whatever the super call sets is overwritten by the set below, so only the top offset
        // counts.
        super.getItemOffsets(outRect, view, parent, state)
        outRect.set(0,parent.context.resources.getDimensionPixelSize(R.dimen.app_common_dp18),0,0)
    }
}
