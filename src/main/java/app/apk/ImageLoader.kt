/*
 * Wraps Glide so that a null context or view makes the call do nothing. loadDrawable shows an
 * in-memory Drawable. loadImage loads a URL or local path, and for an existing file it adds a
 * signature built from the file's modification time, so Glide's cache key changes whenever the
 * file is rewritten.
 */
package app.apk

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.signature.MediaStoreSignature
import com.google.common.base.Strings
import com.bumptech.glide.Glide
import java.io.File

object ImageLoader {

    @JvmStatic
    fun loadDrawable(context: Context?, drawable: Drawable?, imageView: ImageView?) {
        if (context == null) {
            return
        }
        if (imageView == null) {
            return
        }
        Glide.with(context)
            .load(drawable).into(imageView)
    }

    @JvmStatic
    fun loadImage(
        context: Context?,
        url: String?,
        imageView: ImageView?,
        placeHolder:Int? = null,
        skipMemory:Boolean = false
    ) {
        if (context == null) {
            return
        }
        if (imageView == null) {
            return
        }
        var lastModified = 0L;
        var isFile = false;
        if (!Strings.isNullOrEmpty(url)) {
            val file = File(url?:"")
            if (file.exists()) {
                lastModified = file.lastModified()
                isFile = true
            }
        }
        var request = Glide.with(context)
            .load(url)
            .skipMemoryCache(skipMemory)
        if(placeHolder!=null){
            // The placeholder is applied only as the error image, so nothing from it is shown
            // while loading.
            request=request.error(placeHolder)
        }
        if(!isFile){
            request.into(imageView)
        }else{
            request
                .signature(MediaStoreSignature("file/*", lastModified, 0))
                .into(imageView)
        }
    }
}
