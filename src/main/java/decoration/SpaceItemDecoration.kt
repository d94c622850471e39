/*
 * Offsets items of a horizontal list. The first item gets an edge gap at its start, and the last
 * item gets one at its end. Every other item gets space on its right, and every item gets space
 * below.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R

// 福利页热门活动横向列表的间距：条目之间留出 welfare_activity_space，两端留出 welfare_top_activity_space
class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = context.resources.getDimensionPixelSize(R.dimen.welfare_activity_space)
    private val edge = context.resources.getDimensionPixelSize(R.dimen.welfare_top_activity_space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // For example, with 4 items: position 0 gets edge left and space right, positions 1 and 2
        // get space right, and position 3 gets edge right; all four get space below. A single item
        // gets edge on both sides.
        outRect.set(if (position == 0) edge else 0, 0, if (position == count - 1) edge else space, space)
    }
}
