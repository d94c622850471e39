/*
 * Turns a GIF InputStream into a GifDrawable for Glide. handles detects the type from the header,
 * then measures the stream against sizeLimit using mark and reset, which leaves the position where
 * it was. decode copies the whole stream into memory before building the drawable.
 */
package app.gif

import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.resource.gif.GifOptions
import pl.droidsonroids.gif.GifDrawable
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Resource decoder that transforms an [InputStream] into
 * a [GifDrawable].
 */
class StreamGifDecoder(private val parsers: List<ImageHeaderParser>, private val byteArrayPool: ArrayPool, private val sizeLimit: Int) :
    ResourceDecoder<InputStream, GifDrawable> {
    @Throws(IOException::class)
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<GifDrawable> {
        // The stream is drained in 1024-byte chunks, so the whole GIF is held in memory as one
        // byte array.
        val bos = ByteArrayOutputStream() //创建缓存的输出流
        val arr = ByteArray(1024) //存读取的字节数组
        var len: Int
        while (-1 != source.read(arr).also { len = it }) {
            bos.write(arr, 0, len)
        }
        return GifDrawableResource(GifDrawable(BytesResource(bos.toByteArray()).get()))
    }

    // Only GIFs larger than sizeLimit are handled, and only while animation is disabled.
    override fun handles(source: InputStream, options: Options): Boolean {
        try {
            val animate = !(options[GifOptions.DISABLE_ANIMATION] ?: false)
            val type = ImageHeaderParserUtils.getType(parsers, source, byteArrayPool)
            // The stream is read up to sizeLimit + 1 bytes to measure it, then reset.
            if (!animate && type == ImageHeaderParser.ImageType.GIF) return exceedsSizeLimit(source)
        } catch (e: Exception) { e.printStackTrace() }
        return false
    }

    private fun exceedsSizeLimit(source: InputStream): Boolean {
        // The mark limit sizeLimit + 1 matches the most bytes the loop below can read, which keeps
        // reset valid.
        source.mark(sizeLimit + 1)
        try {
            val buf = ByteArray(1024)
            var total = 0L
            var len = 0
            while (total <= sizeLimit &&
                -1 != source.read(buf, 0, minOf(buf.size.toLong(), sizeLimit + 1L - total).toInt()).also { len = it }) {
                total += len
            }
            return total > sizeLimit
        } finally {
            source.reset()
        }
    }
}
