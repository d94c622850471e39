/*
 * A horizontal progress bar view that draws a reached segment over an unreached track, plus an
 * optional percentage label placed by a bit-flag position. The constructor reads styled attributes
 * and builds the paints, and onMeasure sizes the view from the text and bar heights. Each onDraw
 * first recomputes the two rectangles and the text position, then paints the unreached bar, the
 * reached bar with a round end, and the text. Setters update fields and paints and then
 * invalidate, and state survives save and restore in a Bundle.
 */
package com.obbedex.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.obbedex.store.R;

public class NumberProgressBar extends View {

	/**
	 * This is the input type for the public setter; inside the view it is kept as the textVisible
	 * flag.
	 */
	public enum ProgressTextVisibility {
		Visible, Invisible
	}

	/**
	 * Position bits are left 1, top 2, right 4 and bottom 8. centerFlag 5 and middleFlag 10 double
	 * as masks for the horizontal and vertical bits, and they mean centre and middle when both
	 * bits of a mask are set.
	 */
	private final int leftFlag = 1;
	private final int topFlag = 2;
	private final int rightFlag = 4;
	private final int bottomFlag = 8;
	private final int centerFlag = 5;
	private final int middleFlag = 10;

	/**
	 * Defaults to 100. setMax keeps it positive, which the layout relies on when it divides by it.
	 */
	private int max = 100;

	/**
	 * Current progress, can not exceed the max progress.
	 */
	private int progress = 0;

	/**
	 * The progress area bar color.
	 */
	private int reachedBarColor;

	/**
	 * The bar unreached area color.
	 */
	private int unreachedBarColor;

	/**
	 * The progress text color.
	 */
	private int textColor;

	/**
	 * The progress text size.
	 */
	private float textSize;

	/**
	 * The height of the reached area.
	 */
	private float reachedBarHeight;
	/**
	 * The height of the unreached area.
	 */
	private float unreachedBarHeight;

	/**
	 * The suffix of the number.
	 */
	private String suffix = "%";

	/**
	 * The prefix.
	 */
	private String prefix = "";

	private Paint reachedPaint;
	private Paint unreachedPaint;
	private Paint textPaint;

	private final int defaultTextColor = Color.rgb(66, 145, 241);
	private final int defaultReachedBarColor = Color.rgb(66, 145, 241);
	private final int defaultUnreachedBarColor = Color.rgb(204, 204, 204);
	/**
	 * Rewritten in place by the layout methods on every draw.
	 */
	private RectF unreachedRect = new RectF(0, 0, 0, 0);
	private RectF reachedRect = new RectF(0, 0, 0, 0);
	/**
	 * Determine if need to draw unreached area.
	 */
	private boolean drawUnreachedBar = true;

	private boolean drawReachedBar = true;
	private boolean textVisible = true;

	/**
	 * Field initialisers run after the View constructor returns, so getResources already works
	 * here, and these defaults are ready before the constructor body reads attributes.
	 */
	private final float defaultReachedBarHeight = dpToPx(1.5f);
	private final float defaultTextOffset = dpToPx(1.0f);
	private final float defaultTextSize = dpToPx(10);
	private final float defaultUnreachedBarHeight = dpToPx(3.0f);

	private OnProgressBarListener listener;
	private TextPosition textPosition;

	private float textX;
	private float textY;
	private float textWidth;
	private String text;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyle, 0);
		// The numbers index R.styleable.NumberProgressBar in order, so reordering that styleable's
		// attributes changes which value each read takes.
		reachedBarColor = attributes.getColor(3, defaultReachedBarColor);
		unreachedBarColor = attributes.getColor(2, defaultUnreachedBarColor);
		textColor = attributes.getColor(6, defaultTextColor);
		textSize = attributes.getDimension(5, defaultTextSize);
		reachedBarHeight = attributes.getDimension(4, defaultReachedBarHeight);
		unreachedBarHeight = attributes.getDimension(7, defaultUnreachedBarHeight);
		// Any non-zero value for the visibility attribute hides the text.
		if ( attributes.getInt(8, 0) != 0 ) {
			textVisible = false;
		}
		int textPositionFlag = attributes.getInteger(9, 0);
		textPosition = new TextPosition(textPositionFlag);

		// Max is set before progress, so progress is checked against the configured max.
		setMax(attributes.getInt(1, 100));
		setProgress(attributes.getInt(0, 0));
		attributes.recycle();

		// The paints are built last, after all colours and sizes have been read.
		initPaints();
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		// Measures the widest usual label, for example "100%" with the default suffix and an empty
		// prefix.
		final String startText = prefix + "100" + suffix;
		return measureTextWidth(textPaint, startText);
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		int height = 0;

		int textHeight = getTextHeight(textPaint);
		// Top and bottom stack the text above or below both bars. Middle overlays them, so only
		// the taller of the text and the reached bar counts.
		switch ( textPosition.verticalPosition ) {
		case topFlag:
		case bottomFlag:
			height = (int) (textHeight + reachedBarHeight + unreachedBarHeight + getPaddingBottom() + getPaddingTop());
			break;
		case middleFlag:
			height = (int) (Math.max(textHeight, reachedBarHeight) + getPaddingBottom() + getPaddingTop());
			break;
		default:
			height = (int) (textHeight + reachedBarHeight + unreachedBarHeight + getPaddingBottom() + getPaddingTop());
			break;
		}
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = measureDimension(widthMeasureSpec, true);
		int height = measureDimension(heightMeasureSpec, false);

		setMeasuredDimension(width, height);
	}

	private int measureDimension(int measureSpec, boolean isWidth) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight() : 0;

		if ( mode == MeasureSpec.EXACTLY ) {
			// We were told how big to be
			result = size;
		} else {
			// UNSPECIFIED keeps this suggested size plus padding (the suggested height already holds its
			// own). Under AT_MOST 400, a width of 40 plus 20 padding grows to 400; under AT_MOST 30, a
			// height of 60 shrinks to 30.
			result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
			result += padding;
			if ( mode == MeasureSpec.AT_MOST ) {
				// Width grows to the available size, height shrinks to it
				if ( isWidth ) {
					result = Math.max(result, size);
				} else {
					result = Math.min(result, size);
				}
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if ( textVisible ) {
			layoutBarsWithText();
		} else {
			layoutBarsWithoutText();
		}

		// Draw unreached bar
		if ( drawUnreachedBar ) {
			canvas.drawRect(unreachedRect, unreachedPaint);
		}

		// Draw reached bar
		if ( drawReachedBar ) {
			canvas.drawRect(reachedRect, reachedPaint);
			// The round end is skipped at 0, where the bar is empty, and at max, where the bar
			// reaches the right padding. A bar 4 pixels tall gets a circle of radius 2 centred on
			// its right end.
			if ( progress > 0 && progress < getMax() ) {
				float radius = (reachedRect.bottom - reachedRect.top) / 2;
				canvas.drawCircle(reachedRect.right, reachedRect.bottom - radius, radius, reachedPaint);
			}
		}

		// Draw progress text
		if ( textVisible ) {
			canvas.drawText(text, textX, textY, textPaint);
		}
	}

	private void initPaints() {
		// Initialize the reached bar's drawing objects
		reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedPaint.setColor(reachedBarColor);
		reachedPaint.setStrokeCap(Paint.Cap.ROUND);

		// Initialize the unreached bar's drawing objects
		unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedPaint.setColor(unreachedBarColor);
		unreachedPaint.setStyle(Paint.Style.FILL);
		// Initialize the text's drawing objects
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	private void layoutBarsWithoutText() {
		reachedRect.left = getPaddingLeft();
		reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
		// The inner width is scaled by progress/max: width 220, padding 10 on each side, max 100
		// and progress 25 give right = 200 / 100 × 25 + 10 = 60.
		reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
		reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;

		unreachedRect.left = getPaddingLeft();
		unreachedRect.right = getWidth() - getPaddingRight();
		// Both bars are centred vertically and are reachedBarHeight thick.
		unreachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
		unreachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;
	}

	private void layoutBarsWithText() {
		// Integer percent, truncated: progress 3 of max 8 gives 300 / 8 = 37, shown as prefix +
		// "37" + suffix.
		text = String.format("%d", getProgress() * 100 / getMax());
		text = prefix + text + suffix;

		textWidth = measureTextWidth(textPaint, text);

		// A TextPosition built by its constructor always holds one of the three horizontal and one
		// of the three vertical values tested here, so textX and textY are always set.
		if ( textPosition.horizontalPosition == leftFlag ) {
			textX = getPaddingLeft();
		} else if ( textPosition.horizontalPosition == centerFlag ) {
			textX = (getMeasuredWidth() - textWidth) / 2;
		} else if ( textPosition.horizontalPosition == rightFlag ) {
			textX = getMeasuredWidth() - getPaddingRight() - textWidth;
		}

		float top = 0;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = (fm.bottom - fm.top);
		// offset = textHeight / 2 - fm.bottom. For example, fm.top -20 and fm.bottom 5 give
		// textHeight 25 and offset 7.5, so in the top case the baseline lands 17.5 below the top
		// padding.
		float offset = textHeight / 2.0f - fm.bottom;

		if ( textPosition.verticalPosition == topFlag ) {
			textY = getPaddingTop() + textHeight - offset;

			// The bars start unreachedBarHeight below the text baseline.
			top = textY + unreachedBarHeight;
		} else if ( textPosition.verticalPosition == bottomFlag ) {
			textY = getMeasuredHeight() - getPaddingBottom();

			// The text baseline sits on the bottom padding while the bars start at the top
			// padding.
			top = getPaddingTop();
		} else if ( textPosition.verticalPosition == middleFlag ) {
			// move y to the middle
			textY = getMeasuredHeight() / 2 + textHeight / 2;

			top = getMeasuredHeight() / 2 - reachedBarHeight / 2;
		}

		reachedRect.left = getPaddingLeft();
		reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
		reachedRect.top = top;
		reachedRect.bottom = reachedRect.top + reachedBarHeight;

		unreachedRect.left = getPaddingLeft();
		unreachedRect.right = getWidth() - getPaddingRight();
		unreachedRect.top = top;
		// The track's bottom also follows reachedRect and reachedBarHeight, so both bars share one
		// thickness in this mode.
		unreachedRect.bottom = reachedRect.top + reachedBarHeight;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getProgressTextSize() {
		return textSize;
	}

	public int getUnreachedBarColor() {
		return unreachedBarColor;
	}

	public int getReachedBarColor() {
		return reachedBarColor;
	}

	public int getProgress() {
		return progress;
	}

	public int getMax() {
		return max;
	}

	public float getReachedBarHeight() {
		return reachedBarHeight;
	}

	public TextPosition getTextPosition() {
		return textPosition;
	}

	public void setTextPosition(TextPosition textPosition) {
		this.textPosition = textPosition;
	}

	public void setProgressTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(this.textSize);
		invalidate();
	}

	public void setProgressTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(this.textColor);
		invalidate();
	}

	public void setUnreachedBarColor(int barColor) {
		unreachedBarColor = barColor;
		unreachedPaint.setColor(unreachedBarColor);
		invalidate();
	}

	public void setReachedBarColor(int progressColor) {
		reachedBarColor = progressColor;
		reachedPaint.setColor(reachedBarColor);
		invalidate();
	}

	public void setReachedBarHeight(float height) {
		reachedBarHeight = height;
	}

	public void setMax(int maxProgress) {
		// Non-positive values are ignored, which keeps the divisions by max in the layout away
		// from zero.
		if ( maxProgress > 0 ) {
			max = maxProgress;
			invalidate();
		}
	}

	public void setSuffix(String suffix) {
		// Null becomes empty, so building the label never appends "null".
		if ( suffix == null ) {
			this.suffix = "";
		} else {
			this.suffix = suffix;
		}
	}

	public String getSuffix() {
		return suffix;
	}

	public void setPrefix(String prefix) {
		if ( prefix == null ) {
			this.prefix = "";
		} else {
			this.prefix = prefix;
		}
	}

	public String getPrefix() {
		return prefix;
	}

	public void setProgress(int progress) {
		// Values outside 0..max are ignored without error: for max 100, both 101 and -1 leave
		// progress unchanged.
		if ( progress <= getMax() && progress >= 0 ) {
			this.progress = progress;
			invalidate();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();

		// The superclass state is nested under its own key and handed back to the superclass on
		// restore.
		bundle.putParcelable("saved_instance", super.onSaveInstanceState());

		bundle.putInt("text_color", getTextColor());
		bundle.putFloat("text_size", getProgressTextSize());
		bundle.putFloat("reached_bar_height", getReachedBarHeight());
		bundle.putFloat("unreached_bar_height", unreachedBarHeight);
		bundle.putInt("reached_bar_color", getReachedBarColor());
		bundle.putInt("unreached_bar_color", getUnreachedBarColor());
		bundle.putInt("max", getMax());
		bundle.putInt("progress", getProgress());
		bundle.putString("suffix", getSuffix());
		bundle.putString("prefix", getPrefix());
		bundle.putBoolean("text_visibility", getProgressTextVisibility());
		bundle.putInt("text_position_x", getTextPosition().horizontalPosition);
		bundle.putInt("text_position_y", getTextPosition().verticalPosition);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if ( state instanceof Bundle ) {
			Bundle bundle = (Bundle) state;

			textColor = bundle.getInt("text_color");
			textSize = bundle.getFloat("text_size");
			reachedBarHeight = bundle.getFloat("reached_bar_height");
			reachedBarColor = bundle.getInt("reached_bar_color");
			unreachedBarColor = bundle.getInt("unreached_bar_color");
			int textX = bundle.getInt("text_position_x");
			int textY = bundle.getInt("text_position_y");
			// The two saved parts are OR-ed back into one flag that the TextPosition constructor
			// splits again, so right 4 | bottom 8 gives 12.
			setTextPosition(new TextPosition(textX | textY));

			// The paints are rebuilt so the restored colours and text size take effect.
			initPaints();

			// Max is restored before progress so the progress check uses the restored max.
			setMax(bundle.getInt("max"));
			setProgress(bundle.getInt("progress"));
			setPrefix(bundle.getString("prefix"));
			setSuffix(bundle.getString("suffix"));
			setProgressTextVisibility(bundle.getBoolean("text_visibility") ? ProgressTextVisibility.Visible : ProgressTextVisibility.Invisible);
			super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
			return;
		}
		super.onRestoreInstanceState(state);
	}

	public float dpToPx(float dp) {
		// Computes density × dp plus 0.5, so density 2 turns 1.5 dp into 3.5. The added 0.5 makes
		// a later int cast round to the nearest pixel.
		return getResources().getDisplayMetrics().density * dp + 0.5f;
	}

	public void setProgressTextVisibility(ProgressTextVisibility visibility) {
		textVisible = visibility == ProgressTextVisibility.Visible;
		invalidate();
	}

	public boolean getProgressTextVisibility() {
		return textVisible;
	}

	public void setOnProgressBarListener(OnProgressBarListener listener) {
		this.listener = listener;
	}

	public OnProgressBarListener getOnProgressBarListener() {
		return listener;
	}

	private int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Uses the full glyph box from the top to the bottom of the font metrics, truncated to
		// int.
		return (int) (fm.bottom - fm.top);
	}

	private int measureTextWidth(Paint paint, String text) {
		if ( text == null || text.length() <= 0 ) {
			return 0;
		}

		int len = text.length();
		float widths[] = new float[len];
		paint.getTextWidths(text, widths);
		int textWidth = 0;
		for ( int i = 0; i < len; i++ ) {
			// Each glyph width is rounded up before summing, so widths 5.2, 5.2 and 6.1 give 6 + 6
			// + 7 = 19, never less than the true width.
			textWidth += (int) Math.ceil(widths[i]);
		}
		return textWidth;
	}

	public class TextPosition {
		int horizontalPosition = leftFlag;
		int verticalPosition = topFlag;

		public TextPosition(int position) {
			// Horizontal takes bits 1 and 4 and vertical takes bits 2 and 8, and a missing part
			// defaults to left or top. Flag 12 gives right (4) and bottom (8), and flag 15 gives
			// centre (5) and middle (10).
			horizontalPosition = position & centerFlag;
			if ( horizontalPosition == 0 ) {
				horizontalPosition = leftFlag;
			}
			verticalPosition = position & middleFlag;
			if ( verticalPosition == 0 ) {
				verticalPosition = topFlag;
			}
		}

		@Override
		public String toString() {
			return "x=" + horizontalPosition + ",y=" + verticalPosition;
		}
	}
}
