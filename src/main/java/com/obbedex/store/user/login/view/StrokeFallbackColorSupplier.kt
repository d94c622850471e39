package com.obbedex.store.user.login.view

import android.graphics.Color
import androidx.core.content.res.ResourcesCompat

/**
 * Resolves the color on every call, with white when resources are unavailable.
 */
internal class StrokeFallbackColorSupplier(private val view: MuMuSdkStrokeView) : () -> Int {
    override fun invoke(): Int = view.resources?.let {
        ResourcesCompat.getColor(it, 2131100173, null)
    } ?: Color.WHITE
}
