package com.obbedex.store.user.viewHolder

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gap between the welfare slots of the VIP strip; the last slot gets none, so the strip has no
 * trailing gap.
 */
class WelfareItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        val gap = (8 * view.resources.displayMetrics.density).toInt()
        outRect.set(0, 0, if (position < count - 1) gap else 0, 0)
    }
}
