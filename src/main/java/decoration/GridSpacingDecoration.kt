/*
 * Uses the same left-and-top spacing as the coupon grid. The column count is read from the
 * GridLayoutManager on every call, and falls back to one column for any other layout manager.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R

// 福利页热门礼包网格的间距：同一行的卡片之间留出 padding_item，首行之下的每行顶部同样留出
class GridSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.padding_item)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        // Assumes each item takes one span. With spanCount 2, position 0 gets no offset, 1 gets
        // spacing on the left, 2 on top, and 3 on both. With the fallback of 1 column, only items
        // after the first get a top gap.
        outRect.set(if (position % spanCount == 0) 0 else spacing, if (position < spanCount) 0 else spacing, 0, 0)
    }
}
