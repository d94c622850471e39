package com.obbedex.app.common.base

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import app.gif.ByteBufferGifDecoder
import app.gif.FileGifDecoder
import app.gif.GifUrlModelLoader
import app.gif.StreamGifDecoder
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import pl.droidsonroids.gif.GifDrawable

/**
 * Base Glide module.
 */
abstract class BaseGlideModule : AppGlideModule() {
    /**
     * Decode format set on the default request options.
     *
     * Defaults to `PREFER_RGB_565`.
     */
    open val preferredFormat: DecodeFormat
        get() = DecodeFormat.PREFER_RGB_565

    /**
     * Enables or disables the animation decoders.
     *
     * Defaults to true.
     */
    open val isAnimationEnabled: Boolean
        get() = true

    /**
     * Enables or disables the loader for [String] models.
     *
     * Defaults to true.
     */
    open val isStringLoaderEnabled: Boolean
        get() = true

    /**
     * Value handed to each animation decoder.
     *
     * Defaults to 0.
     */
    open val animationThreads: Int
        get() = 0

    override fun applyOptions(
        context: Context,
        builder: GlideBuilder,
    ) {
        // super.applyOptions runs first, so the default options set below are applied after anything it does
        // to the builder.
        super.applyOptions(context, builder)
        // Only the decode format is set here; every other request option keeps its
        // RequestOptions() default.
        val options: RequestOptions = RequestOptions()
            .format(preferredFormat)
        builder.setDefaultRequestOptions(options)
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry,
    ) {
        // When disabled, no String-to-InputStream loader is registered by this module.
        if (isStringLoaderEnabled) {
            registry.append(
                String::class.java,
                InputStream::class.java,
                GifUrlModelLoader.GifUrlModelLoaderFactory()
            )
        }
        if (isAnimationEnabled) {
            // Read once, so all three decoders get the same value even if an override computes it
            // on each call.
            val threads = animationThreads
            // The three decoders share the "Animation" bucket and cover InputStream, File and
            // ByteBuffer sources with the same header parsers.
            registry.append(
                "Animation", InputStream::class.java, GifDrawable::class.java, StreamGifDecoder(
                    registry.imageHeaderParsers,
                    glide.arrayPool,
                    threads
                )
            )
            registry.append(
                "Animation", File::class.java, GifDrawable::class.java, FileGifDecoder(
                    registry.imageHeaderParsers,
                    glide.arrayPool,
                    threads
                )
            )
            // This decoder is built without the array pool, unlike the stream and file decoders.
            registry.append(
                "Animation", ByteBuffer::class.java, GifDrawable::class.java, ByteBufferGifDecoder(
                    registry.imageHeaderParsers,
                    threads
                )
            )
        }
    }
}
