/*
 * Grid layout manager whose span lookup asks the adapter for each position's view type. Type 1
 * items take two columns and all other types take one.
 */
package com.obbedex.store.welfare.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import welfare.coupon.ui.ActivityRowHolder

// 活动卡片网格布局管理器（自动调整Span）
class ActivityLayoutManager(val adapter: ActivityRowHolder.ActivityAdapter,context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    init {
        setSpanSizeLookup(object : SpanSizeLookup() {
            // Called by the grid for each position. With spanCount 2, a type 1 item fills a row
            // while other items sit two to a row, so the grid needs at least two spans whenever
            // type 1 items appear.
            override fun getSpanSize(position: Int): Int {
                // 类型 1 的条目占两列
                return if (adapter.getItemViewType(position) == 1)
                    2
                else
                    1
            }
        })
    }

}
