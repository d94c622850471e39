/*
 * Supplies a fixed shadow size: 60 converted to float pixels by ScreenAdapter.
 */
package com.obbedex.store.user.login.view

import com.obbedex.store.user.login.ScreenAdapter

internal object ShadowSizeSupplier : () -> Float {
    override fun invoke(): Float = ScreenAdapter.toPxFloat(60)
}
