/*
 * Supplies a stroke color: colorBlue resolved against the view's resources, or -1 when those
 * resources are null.
 */
package com.obbedex.store.user.login.view

import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R

internal class StrokeColorSupplier(private val view: MuMuSdkStrokeView) : () -> Int {
    override fun invoke(): Int {
        return view.resources?.let { res ->
            ResourcesCompat.getColor(res, R.color.colorBlue, null)
        } ?: -1
    }
}
