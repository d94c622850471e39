/*
 * Turns drawables into bitmaps and rounds the corners of bitmaps. decodeBitmap reuses the bitmap
 * behind a BitmapDrawable; otherwise it paints the drawable onto a new ARGB_8888 bitmap at the
 * drawable's intrinsic size. vectorToBitmap takes the same path. roundCorners paints a new bitmap
 * through a shader of its input, so the input itself is not changed.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

/**
 * Bitmaps of app icons: a drawable drawn into a bitmap, and rounded corners.
 */
public abstract class BitmapUtil {

    /** Returns null for a null drawable. */
    public static Bitmap decodeBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Hands back the drawable's own bitmap, not a copy, so anything that recycles or draws
        // into the result also changes the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1. Clamping to 1
        // keeps createBitmap from throwing, so such a drawable becomes a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so these must be set before draw. Note that
        // this overwrites the caller's drawable bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap vectorToBitmap(VectorDrawable drawable) {
        return decodeBitmap(drawable);
    }

    /** A copy of the bitmap with its corners rounded by radius pixels. */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is the same size as the rectangle, so CLAMP never actually repeats edge
        // pixels. Only the corners cut off by the radius stay transparent in the new bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
