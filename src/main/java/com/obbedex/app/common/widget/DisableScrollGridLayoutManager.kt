package com.obbedex.app.common.widget

import androidx.recyclerview.widget.GridLayoutManager

/*禁止滚动 gridLayoutManager*/
class DisableScrollGridLayoutManager protected constructor() :
    GridLayoutManager(null, 0) {
    /**
     * Both axes return false, so this layout never scrolls.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

}
