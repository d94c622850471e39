/*
 * Turns a GIF held in a ByteBuffer into a GifDrawable wrapped for Glide, and decides which buffers
 * it accepts. handles must accept the buffer before decode runs, and it takes only GIF headers
 * when animation is disabled and the buffer is big enough.
 */
package app.gif

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.resource.gif.GifOptions
import pl.droidsonroids.gif.GifDrawable
import java.nio.ByteBuffer

/**
 * Decodes GIFs to [GifDrawable]s from [ByteBuffer]s.
 */
class ByteBufferGifDecoder(private val parsers: List<ImageHeaderParser>, private val sizeLimit: Int) :
    ResourceDecoder<ByteBuffer, GifDrawable> {

    /**
     * Width, height and options are ignored; the whole buffer goes to GifDrawable.
     */
    override fun decode(source: ByteBuffer, width: Int, height: Int, options: Options): Resource<GifDrawable> =
            GifDrawableResource(GifDrawable(source))

    // Only GIFs larger than sizeLimit are handled, and only while animation is disabled.
    override fun handles(source: ByteBuffer, options: Options): Boolean {
        try {
            val animate = !(options[GifOptions.DISABLE_ANIMATION] ?: false)
            val type = ImageHeaderParserUtils.getType(parsers, source)
            // capacity() is compared rather than remaining(), so the full buffer size counts
            // whatever its position.
            if (!animate && type == ImageHeaderParser.ImageType.GIF) return source.capacity() > sizeLimit
        } catch (e: Exception) { e.printStackTrace() }
        return false
    }
}
