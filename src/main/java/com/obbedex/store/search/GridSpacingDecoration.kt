/*
 * Gives each grid item a top gap only, using a larger dimension for two view types reported by
 * SpaceItemDecoration and a smaller one for all others.
 */
package com.obbedex.store.search

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obbedex.store.R

import app.recommend.SpaceItemDecoration

class GridSpacingDecoration:RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without resources no offset is set, leaving the rect as passed in.
        val res = parent.resources ?: return
        when (SpaceItemDecoration.getChildViewType(view, parent)) {
            // View types 4 and 6 get the common_dp45 gap; every other type, including unexpected
            // ones, gets common_dp15.
            4, 6 -> {
                outRect.set(0,res.getDimensionPixelSize(R.dimen.common_dp45),0,0)
            }
            else -> {
                outRect.set(0,res.getDimensionPixelSize(R.dimen.common_dp15),0,0)
            }
        }
    }
}
