package app.gif

import android.net.Uri
import app.apk.AppLog
import app.apk.UrlUtil
import app.image.url.ApkInfoFactory
import app.image.url.UrlCache
import app.image.url.UrlModelLoader
import app.image.url.UrlModelLoaderFactory
import load.DownloadAdapter
import urlloader.DefaultUrlKeyFactory
import urlloader.UrlLoaderBase

/**
 * Url loader that requests a resized image for every url that is not a GIF.
 */
class GifUrlModelLoader(cache: UrlCache) : UrlLoaderBase<String>(DefaultUrlKeyFactory(), cache) {
    override fun isGifUrl(model: String): Boolean {
        return UrlUtil.isSupportedUrl(model)
    }
    override fun buildResizedUrl(url: String?, width: Int, height: Int, options: DownloadAdapter): String {
        var resizedUrl = url
        var isGIF = false
        // A parse failure is swallowed, and the url is then treated as not a GIF.
        try {
            val uri: Uri = Uri.parse(resizedUrl)
            val fileType = uri.getQueryParameter("fileType")
            // A query of fileType=2 marks the url as a GIF. Otherwise the case-sensitive .gif
            // suffix decides.
            if (fileType == "2") {
                isGIF = true // gif格式
            } else {
                if (null != resizedUrl && resizedUrl.endsWith(".gif")) {
                    isGIF = true
                }
            }
        } catch (ex: Exception) {
        }

        if (null == resizedUrl) {
            resizedUrl = ""
        }
        if (!isGIF) {
            resizedUrl = UrlUtil.appendImageSize(resizedUrl, width, height)
        }

        AppLog.logDebug("resizedUrl: $resizedUrl")
        return resizedUrl
    }

    class GifUrlModelLoaderFactory : UrlModelLoaderFactory {
        /**
         * Every loader this factory builds shares one cache of 500 entries.
         */
        private val modelCache = UrlCache(500)

        override fun build(multiFactory: ApkInfoFactory): UrlModelLoader {
            return GifUrlModelLoader(modelCache)
        }
    }
}
