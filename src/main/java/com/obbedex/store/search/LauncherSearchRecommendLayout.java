/*
 * A LinearLayout that paints an optional bitmap behind its children and a one-pixel border around
 * its bounds. setBitmap stores the image and its size, then invalidates. onDraw crops the image to
 * the canvas, centered horizontally and anchored at the top, then strokes the border with a color
 * read once in the constructor.
 */
package com.obbedex.store.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obbedex.store.R;

public class LauncherSearchRecommendLayout extends LinearLayout {

    Paint borderPaint;
    Bitmap bitmap;
    Rect bitmapRect;
    Rect boundsRect;
    int bitmapHeight;
    int bitmapWidth;

    public LauncherSearchRecommendLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        this.boundsRect.set(0, 0, canvasWidth, canvasHeight);
        if (this.bitmap != null) {
            this.bitmapRect.set(0, 0, this.bitmapWidth, this.bitmapHeight);
            // A wider bitmap is cropped evenly on both sides, so one 1200 wide on a 1000 canvas
            // keeps columns 100 to 1100. A taller one keeps its top rows. A smaller bitmap is
            // stretched, since the destination is always the whole canvas.
            if (this.bitmapWidth > canvasWidth) {
                Rect rect = this.bitmapRect;
                int scrollX = (this.bitmapWidth - canvasWidth) / 2;
                rect.left = scrollX;
                rect.right = scrollX + canvasWidth;
            }
            if (this.bitmapHeight > canvasHeight) {
                this.bitmapRect.bottom = canvasHeight;
            }
            canvas.drawBitmap(this.bitmap, this.bitmapRect, this.boundsRect, null);
        }
        Rect bounds = this.boundsRect;
        // Shrinking right and bottom by one keeps the 1px stroke inside the canvas on those edges.
        bounds.right--;
        bounds.bottom--;
        canvas.drawRect(this.boundsRect, this.borderPaint);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap leaves the old size fields in place, but onDraw then skips the image and
        // draws only the border.
        if (bitmap != null) {
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }
        invalidate();
    }

    public LauncherSearchRecommendLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.bitmapRect = new Rect();
        this.boundsRect = new Rect();
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(context.getResources().getColor(R.color.search_launcher_border));
        this.borderPaint.setStrokeWidth(1.0f);
    }
}
