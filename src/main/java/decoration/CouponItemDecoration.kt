/*
 * Sets only left and top offsets from each cell's position, assuming exactly three coupons per
 * row; right and bottom always stay zero.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R

// 福利页代金券网格（每行 3 张）的间距：同一行的券之间留出 welfare_coupon_item_margin，行与行之间同样
class CouponItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val margin = context.resources.getDimensionPixelSize(R.dimen.welfare_coupon_item_margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The column is position % 3, and row 0 holds positions 0 to 2. For example, position 4
        // gets margin on both left and top, while position 3 starts a row and gets only the top
        // margin.
        outRect.set(if (position % 3 == 0) 0 else margin, if (position < 3) 0 else margin, 0, 0)
    }
}
