package com.obbedex.store.user.login.view

internal class ShadowDimensionSupplier(
    private val view: MuMuShadowView
) : () -> Float {

    override fun invoke(): Float {
        // The dimension is rounded to whole pixels before being widened to Float.
        return view.resources.getDimensionPixelSize(2131165386)
            .toFloat()
    }
}
