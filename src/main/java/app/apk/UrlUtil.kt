/*
 * Checks whether a URL starts with one of a fixed set of resource host prefixes, and appends
 * image-resize parameters to a URL.
 */
package app.apk

object UrlUtil {

    fun isResourceHostUrl(url: String): Boolean {
        return url.startsWith("http://files.cdn.example/file") ||
                url.startsWith("http://apk.cdn.example/file") ||
                url.startsWith("http://dl.cdn.example") ||
                url.startsWith("http://dev.cdn.example") ||
                url.startsWith("http://g.cdn.example")
    }

    private fun containsImageOp(url: String): Boolean {
        return url.contains("fop=imageView")
    }

    /**
     * For example, a.png with 100 and 50 becomes a.png?fop=imageView/0/w/100/h/50, and & replaces
     * ? when a query already exists. The URL is unchanged when it already has the operation or
     * either size is not positive.
     */
    fun appendImageSize(url: String?, w: Int, h: Int): String {
        if(url==null){
            return ""
        }
        var targetUrl = url
        if (!containsImageOp(targetUrl)) {
            if (w > 0 && h > 0) {
                targetUrl = if (targetUrl.contains("?")) {
                    "$targetUrl&fop=imageView/0/w/$w/h/$h"
                } else {
                    "$targetUrl?fop=imageView/0/w/$w/h/$h"
                }
            }
        }
        return targetUrl
    }
}
