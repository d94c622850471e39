/*
 * Sets up Glide for the store. applyOptions builds a MemorySizeCalculator for the device and sizes
 * an LruResourceCache from that calculator's memoryCacheSize before passing the builder to the
 * base class. The overridden properties give the base class ARGB_8888 decoding, with animation and
 * the string loader switched on.
 */
package com.obbedex.store.common

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.obbedex.app.common.base.BaseGlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator

class StoreGlideModule : BaseGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val calculator = MemorySizeCalculator.Builder(context).build()!!
        builder
            .setMemorySizeCalculator(calculator)
            .setMemoryCache(LruResourceCache(calculator.memoryCacheSize.toLong()))
        // This runs after the cache is set, so the base class gets the builder already set up, and
        // any setting it changes afterwards wins.
        super.applyOptions(context, builder)
    }

    override val preferredFormat: DecodeFormat
        get() = DecodeFormat.PREFER_ARGB_8888

    override val animationThreads: Int
        get() = 5 * 1024 * 1024

    override val isAnimationEnabled: Boolean
        get() = true

    override val isStringLoaderEnabled: Boolean
        get() = true
}
