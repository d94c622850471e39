/*
 * Supplies, on each call, a float pixel size read from a dimension resource through the shadow
 * view's resources.
 */
package com.obbedex.store.user.login.view

import com.obbedex.store.R

internal class ShadowDimensionSupplier(
    private val view: MuMuShadowView
) : () -> Float {

    override fun invoke(): Float {
        return view.resources.getDimensionPixelSize(R.dimen.app_detail_reward_dimen_00ca)
            .toFloat()
    }
}
