/*
 * Builds Glide request URLs for string models on resource hosts. A size is appended to every URL
 * not recognised as a GIF, so the server can return a resized image while GIFs are fetched as they
 * are. The factory shares one model cache among all loaders it builds.
 */
package app.gif

import android.net.Uri
import app.apk.AppLog
import app.apk.UrlUtil
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import java.io.InputStream

/**
 * Url loader that requests a resized image for every url that is not a GIF.
 */
class GifUrlModelLoader(cache: ModelCache<String, GlideUrl>) : BaseGlideUrlLoader<String>(HttpGlideUrlLoader(), cache) {
    override fun handles(model: String): Boolean {
        return UrlUtil.isResourceHostUrl(model)
    }
    /**
     * A GIF is found by a fileType query value of "2", or failing that by the whole string ending
     * in ".gif". For example, "x/a.png" at 100x200 goes through appendImageSize, and so does
     * "x/a.gif?v=1", because the query breaks the suffix match.
     */
    override fun getUrl(url: String?, width: Int, height: Int, options: Options): String {
        var resizedUrl = url
        var isGIF = false
        try {
            val uri: Uri = Uri.parse(resizedUrl)
            val fileType = uri.getQueryParameter("fileType")
            if (fileType == "2") {
                isGIF = true // gif格式
            } else {
                if (null != resizedUrl && resizedUrl.endsWith(".gif")) {
                    isGIF = true
                }
            }
        } catch (ex: Exception) {
        }

        // A parse failure leaves isGIF false, so such URLs are resized; a null url is resized as
        // an empty string.
        if (null == resizedUrl) {
            resizedUrl = ""
        }
        if (!isGIF) {
            resizedUrl = UrlUtil.appendImageSize(resizedUrl, width, height)
        }

        AppLog.logDebug("resizedUrl: $resizedUrl")
        return resizedUrl
    }

    class GifUrlModelLoaderFactory : ModelLoaderFactory<String, InputStream> {
        /**
         * Up to 500 entries, kept for the factory's lifetime since teardown does nothing.
         */
        private val modelCache = ModelCache<String, GlideUrl>(500)

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return GifUrlModelLoader(modelCache)
        }

        override fun teardown() {}
    }
}
