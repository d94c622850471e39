package imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.res.ResourcesCompat

object UnzippedUtil {

    /**
     * Renders the drawable resource into a size x size bitmap (the square that ProgressWheel's source rect covers).
     * Returns null when the size is not known yet or the resource has no drawable.
     */
    @JvmStatic
    fun loadBitmap(context: Context, resId: Int, size: Int): Bitmap? {
        if (size <= 0) return null
        val drawable = ResourcesCompat.getDrawable(context.resources, resId, context.theme) ?: return null
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
