/*
 * View and RecyclerView helpers for visibility, null-guarded bitmap drawing, hover changes and
 * throttled clicks; setOnThrottledClickListener wraps ThrottledClickListener and ignores clicks on
 * views no longer attached to a window.
 */
package util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * The cast throws if itemAnimator is null or not a SimpleItemAnimator; zero durations make item
 * updates appear without animation.
 */
fun RecyclerView.disableItemAnimations() {
    (itemAnimator as SimpleItemAnimator).run {
        supportsChangeAnimations = false
        changeDuration = 0L
        addDuration = 0L
        moveDuration = 0L
        removeDuration = 0L
    }
}

/**
 * Draws nothing if any of bitmap, src or dst is null.
 */
fun View.drawBitmapIfNotNull(
    canvas: Canvas,
    bitmap: Bitmap?,
    src: Rect?,
    dst: Rect?,
    paint: Paint
) {
    if (bitmap == null) return
    if (src == null) return
    if (dst == null) return
    canvas.drawBitmap(bitmap, src, dst, paint)
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.setOnThrottledClickListener(
    intervalMillis: Long = 300L,
    action: (View) -> Unit
) {
    setOnClickListener(object : ThrottledClickListener(intervalMillis) {
        override fun onThrottledClick(v: View) {
            // A click on a detached view that passes the throttle has already reset the timer, so
            // it is consumed without running action.
            if (!v.isAttachedToWindow) {
                return
            }
            action(v)
        }
    })
}

fun View.setOnHoverChangedListener(action: (Boolean) -> Unit) {
    // Only hover enter and exit are reported; returning false leaves the event unconsumed for
    // other handlers.
    setOnHoverListener { _, motionEvent ->
        when (motionEvent?.action) {
            MotionEvent.ACTION_HOVER_EXIT -> {
                action(false)
            }

            MotionEvent.ACTION_HOVER_ENTER -> {
                action(true)
            }
        }
        return@setOnHoverListener false
    }
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}
