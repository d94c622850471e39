/*
 * Grid layout manager whose span lookup reads the adapter's view type for each position. Type 2
 * items fill a whole row, and every other type takes a single span.
 */
package com.obbedex.store.welfare.coupon

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import welfare.coupon.ui.CouponSectionHolder

// 优惠券卡片网格布局管理器（自动调整Span）
class CouponLayoutManager(
    val adapter: CouponSectionHolder.CouponAdapter,
    context: Context, spanCount: Int
) : GridLayoutManager(context, spanCount) {
    init {
        setSpanSizeLookup(object : SpanSizeLookup() {
            // With spanCount 3, a type 2 item takes all three spans and sits alone on its row.
            // Type 1 and unknown types take one span each, so three of them fit per row.
            override fun getSpanSize(position: Int): Int {
                // 类型 2 的条目占满整行
                return when (adapter.getItemViewType(position)) {
                    1 -> 1
                    2 -> spanCount
                    else -> 1
                }
            }
        })
    }

}
