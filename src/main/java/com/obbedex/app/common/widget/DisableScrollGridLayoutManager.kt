/*
 * Grid layout manager that lays out items in spanCount spans but reports that it cannot scroll in
 * either direction, so the RecyclerView never scrolls it.
 */
package com.obbedex.app.common.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/*禁止滚动 gridLayoutManager*/
class DisableScrollGridLayoutManager(context: Context?, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

}
