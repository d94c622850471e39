/*
 * Draws a horizontal progress bar made of a background strip, a fill up to the current progress,
 * an optional thumb drawable centred on the fill's end, and a percentage label below the bar.
 * Styled attributes set the sizes and colours. onSizeChanged lays out the rectangles and the label
 * position from the view size. setProgress later clamps the value, moves the fill end, thumb and
 * label, and requests a redraw. setProgress depends on contentWidth from onSizeChanged, so before
 * the first layout the fill end sits at the left padding.
 */
package com.obbedex.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obbedex.store.R;

public class UpdateProgressBar extends View {
    private int maxProgress;
    private int textSize;
    private int textColor;
    private int backgroundColor;
    private int progressColor;
    private int barHeight;
    private Drawable thumbDrawable;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Shown until setProgress is first called.
     */
    private String progressText = "0%"; // 显示的文本
    private Paint textPaint;

    private Paint barPaint;
    private RectF progressRect = new RectF();
    private RectF backgroundRect = new RectF();
    private Rect thumbRect = new Rect();

    private Point textPosition = new Point();
    /**
     * Pixel gap, used both for the label's baseline and for the measured height.
     */
    private int spacing = 4; // 文本和进度条之间的间距

    private int progress; // 当前进度
    private int contentWidth; // 内容的宽度

    public UpdateProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 按照自定义属性读取配置
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UpdateProgressBar, 0, 0);

        try {
            // Attribute indices are read by position; the dimension defaults are returned as raw
            // pixels.
            maxProgress = a.getInteger(0, 100);
            textSize = a.getDimensionPixelSize(4, 12);
            textColor = a.getColor(5, Color.BLACK);
            backgroundColor = a.getColor(1, Color.GRAY);
            progressColor = a.getColor(2, Color.BLUE);
            barHeight = a.getDimensionPixelSize(3, 5);
            thumbDrawable = a.getDrawable(6);
            thumbWidth = a.getDimensionPixelSize(7, 30);
            thumbHeight = a.getDimensionPixelSize(8, 15);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(barHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentWidth = w - getPaddingLeft() - getPaddingRight();
        // The float cast keeps the division from truncating to 0: progress 30 of 100 on a
        // 200-pixel content width with 10 padding gives 70.
        float progressEndX = (float) progress / maxProgress * contentWidth + getPaddingLeft();

        backgroundRect.left = getPaddingLeft();
        backgroundRect.right = w - getPaddingRight();
        // The bar is centred vertically with integer halves: h 40 and barHeight 5 give top 18 and
        // bottom 22.
        backgroundRect.top = h / 2 - barHeight / 2;
        backgroundRect.bottom = h / 2 + barHeight / 2;

        progressRect.left = backgroundRect.left;
        progressRect.top = backgroundRect.top;
        progressRect.bottom =  backgroundRect.bottom;
        progressRect.right = progressEndX;

        thumbRect.top  = h / 2 - thumbHeight / 2;
        thumbRect.bottom = h / 2 + thumbHeight / 2;
        // The thumb is centred on the progress end, and its bounds reach the drawable here and in
        // setProgress.
        thumbRect.left = (int) (progressEndX - thumbWidth / 2);
        thumbRect.right = thumbRect.left + thumbWidth;
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbRect);
        }

        textPosition.x = (int) progressEndX;
        // The label's baseline sits one text size plus the spacing below the bar.
        textPosition.y = (int) (progressRect.bottom + textSize + spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // The height reserves two label lines, the spacing and the bar: text 12, spacing 4, bar 5
        // and no padding give 37.
        int h = (textSize + spacing) * 2 + barHeight + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 1), resolveSizeAndState(h, heightMeasureSpec, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One paint draws both strips, so its colour is switched before each; the drawing order
        // puts the fill over the background, the thumb over the fill, and the label last.
        barPaint.setColor(backgroundColor);
        canvas.drawRect(backgroundRect, barPaint);
        barPaint.setColor(progressColor);
        canvas.drawRect(progressRect, barPaint);
        if (thumbDrawable != null) {
            thumbDrawable.draw(canvas);
        }

        canvas.drawText(progressText, textPosition.x, textPosition.y, textPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Clamps to the range 0 to maxProgress before any position is derived.
        if (this.progress < 0) {
            this.progress = 0;
        }
        else if (this.progress > maxProgress) {
            this.progress = maxProgress;
        }

        float progressEndX = (float) this.progress / maxProgress * contentWidth + getPaddingLeft();
        progressRect.right = progressEndX;
        // The label follows the fill end while a text size still fits; with contentWidth 200 and
        // text 12, an end at 190 pins the label's x to 188.
        if (progressEndX + textSize < contentWidth) { // 还可以容纳一个文本宽
            textPosition.x = (int) progressEndX;
        }
        else {
            textPosition.x = contentWidth - textSize;
        }

        thumbRect.left = (int) (progressEndX - thumbWidth / 2);
        thumbRect.right = thumbRect.left + thumbWidth;

        // The percentage is truncated: 2 of 3 shows 66%, and %% prints a literal percent sign.
        progressText = String.format("%d%%", (int) (((float) this.progress / maxProgress) * 100));

        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbRect);
        }

        // Requests onDraw so the moved rectangles and new text appear.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMaxProgress(int maxProgress) {
        // Only positive maxima are accepted, and accepting one resets progress to 0.
        if (maxProgress > 0) {
            this.progress = 0;
            this.maxProgress = maxProgress;
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }
}
