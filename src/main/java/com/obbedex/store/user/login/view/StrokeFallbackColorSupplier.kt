/*
 * Supplies the stroke fallback color from the view's resources, or white when the view returns no
 * resources.
 */
package com.obbedex.store.user.login.view

import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R

internal class StrokeFallbackColorSupplier(private val view: MuMuSdkStrokeView) : () -> Int {
    override fun invoke(): Int = view.resources?.let {
        ResourcesCompat.getColor(it, R.color.login_stroke_fallback, null)
    } ?: Color.WHITE
}
