package app.gif

import com.bumptech.glide.load.engine.Resource
import pl.droidsonroids.gif.GifDrawable

/**
 * A resource wrapping a [GifDrawable].
 */
class GifDrawableResource(private val drawable: GifDrawable) : Resource<GifDrawable> {
    /**
     * The value of e() is narrowed with toInt().
     */
    override fun getSize() = drawable.e().toInt()

    override fun getResourceClass(): Class<GifDrawable> = GifDrawable::class.java

    override fun get(): GifDrawable = drawable

    override fun recycle() {
        // Playback is stopped before h() runs.
        drawable.stop()
        drawable.h()
    }
}
