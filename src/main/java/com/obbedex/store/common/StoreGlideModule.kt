package com.obbedex.store.common

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.obbedex.app.common.base.BaseGlideModule
import image.BitmapFormat
import memory.DownloadAdapter
import memory.Logger

/**
 * Configures image loading for the store on top of the base module's settings.
 */
class StoreGlideModule : BaseGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The !! throws a NullPointerException if build returns null, before any option is
        // applied.
        val client = Logger.Builder(context).build()!!
        builder
            .e(client)
            .d(DownloadAdapter(client.client))
        // The base module's options run after the two settings above.
        super.applyOptions(context, builder)
    }

    override fun getPreferredFormat(): BitmapFormat {
        return BitmapFormat.PREFER_ARGB_8888
    }

    override fun getAnimationThreads(): Int {
        return 5 * 1024 * 1024
    }

    override fun isAnimationEnabled(): Boolean {
        return true
    }

    override fun isStringLoaderEnabled(): Boolean {
        return true
    }
}
