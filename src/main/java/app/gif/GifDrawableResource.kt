package app.gif

import com.bumptech.glide.load.engine.Resource
import pl.droidsonroids.gif.GifDrawable

/**
 * A resource wrapping a [GifDrawable].
 */
class GifDrawableResource(private val drawable: GifDrawable) : Resource<GifDrawable> {
    /**
     * The value of getAllocationByteCount() is narrowed with toInt().
     */
    override fun getSize() = drawable.allocationByteCount.toInt()

    override fun getResourceClass(): Class<GifDrawable> = GifDrawable::class.java

    override fun get(): GifDrawable = drawable

    override fun recycle() {
        // Playback is stopped before recycle() runs.
        drawable.stop()
        drawable.recycle()
    }
}
