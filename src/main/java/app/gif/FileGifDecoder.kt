/*
 * Turns a GIF file into a GifDrawable resource for Glide, with handles acting as the gate. The
 * gate reads the header through a Sentry-instrumented stream to detect the type, then checks the
 * file length. Any exception during the check is printed and the file is declined.
 */
package app.gif

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.Resource
import io.sentry.instrumentation.file.SentryFileInputStream
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.resource.gif.GifOptions
import pl.droidsonroids.gif.GifDrawable
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.File
import java.io.FileInputStream

/**
 * Decodes GIFs to [GifDrawable]s from [File]s.
 */
class FileGifDecoder(private val parsers: List<ImageHeaderParser>, private val byteArrayPool: ArrayPool, private val sizeLimit: Int) : ResourceDecoder<File, GifDrawable> {

    /**
     * The file itself goes to GifDrawable; requested size and options play no part.
     */
    override fun decode(source: File, width: Int, height: Int, options: Options): Resource<GifDrawable> =
        GifDrawableResource(GifDrawable(source))

    // Only GIFs larger than sizeLimit are handled, and only while animation is disabled.
    override fun handles(source: File, options: Options): Boolean {
        try {
            val animate = !(options[GifOptions.DISABLE_ANIMATION] ?: false)
            var iStream: java.io.InputStream? = null
            try {
                // If opening fails, the error is printed and iStream stays null, which is still
                // passed on to getType.
                iStream = SentryFileInputStream.Factory.create(FileInputStream(source), source)
            } catch (e: Exception) { e.printStackTrace() }
            // use closes the stream once the type is known, before the length check.
            val type = iStream.use { ImageHeaderParserUtils.getType(parsers, it, byteArrayPool) }
            if (!animate && type == ImageHeaderParser.ImageType.GIF) return source.length() > sizeLimit
        } catch (e: Exception) { e.printStackTrace() }
        return false
    }
}
