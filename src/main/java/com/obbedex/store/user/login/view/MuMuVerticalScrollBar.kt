/*
 * A vertical scroll bar that tracks a RecyclerView: it starts hidden, moves a thumb view to follow
 * the list's scroll progress, and lets the user drag the thumb to scroll the list. addThumbView
 * creates the thumb. Until it runs, the scroll, hover and touch handlers leave the bar unchanged,
 * while visibility checks still run. attachRecyclerView registers a scroll listener for the thumb
 * position. It also registers a child attach listener, which posts visibility checks through a
 * lazily created Handler. Hover and drag swap the thumb background between two gradient drawables,
 * each built once on first use. detachRecyclerView removes both listeners.
 */
package com.obbedex.store.user.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.view.AppButton

class MuMuVerticalScrollBar : FrameLayout {
    private var recyclerView: RecyclerView? = null
    private var thumbView: View? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var attachListener: RecyclerView.OnChildAttachStateChangeListener? = null
    private var thumbDrawable: Drawable? = null
    private var selectedThumbDrawable: Drawable? = null
    /**
     * Full vertical scroll range of the list, captured when a drag starts on the thumb and used to
     * turn drag fractions into pixel scroll amounts.
     */
    private var lastScrollRange: Float = 0f
    /**
     * Y of the last handled touch event in this view's coordinates; each MOVE overwrites it, so
     * every step uses only the incremental delta.
     */
    private var touchStartY: Float = 0f
    /**
     * Created on the first scheduled visibility check; the no-argument Handler binds to the looper
     * of the thread that creates it.
     */
    private val scrollHandlerLazy by lazy { newScrollHandler() }
    /**
     * Multiplier on the drag fraction; at the default 2.0, dragging a quarter of the bar height
     * scrolls half of the captured range. setScrollRate replaces it.
     */
    private var scrollRate: Float = 2.0f

    constructor(context: Context) : super(context) {
        // Visibility 8 is GONE; only updateVisibility makes the bar VISIBLE again, once an
        // attached list can scroll.
        ViewHelper.setVisibilitySafe(this, 8)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewHelper.setVisibilitySafe(this, 8)
    }

    private fun scheduleVisibilityUpdate(newAttached: Boolean) {
        // Pending checks are cancelled before posting, so a burst of attach and detach events leads
        // to at most one posted check. A pending check is kept when the early return below is taken.
        // Skips the check when the bar already matches the event: an attach while VISIBLE (0), or
        // a detach while not visible.
        if (
            newAttached && visibility == 0 ||
            !newAttached && visibility != 0
        ) {
            return
        }
        scrollHandlerLazy.removeCallbacksAndMessages(null)
        val bar = this
        // Posting runs the check after the current message, including the attach or detach in
        // progress, has finished, so canScrollVertically reflects the new children.
        scrollHandlerLazy.post {
            updateVisibility(bar)
        }
    }

    /**
     * Does nothing before addThumbView. Each drawable is built from its color resource on first
     * need and cached, so repeated hover events reuse the same instance.
     */
    private fun setThumbSelected(isSelected: Boolean) {
        val thumb = thumbView ?: return
        try {
            if (isSelected) {

                if (selectedThumbDrawable == null) {
                    selectedThumbDrawable =
                        AppButton.createGradientFromRes(resources, R.color.thumb_scrollview_selected_color, -1, UiScale.scaleInt(6).toFloat())
                }
                thumb.background = selectedThumbDrawable
            } else {

                if (thumbDrawable == null) {
                    thumbDrawable =
                        AppButton.createGradientFromRes(
                            resources,
                            R.color.thumb_scrollview_normal_color, -1, UiScale.scaleInt(6).toFloat()
                        )
                }
                thumb.background = thumbDrawable
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All three paths hand the event on to the superclass, so highlighting never consumes hover
     * events.
     */
    override fun dispatchHoverEvent(event: MotionEvent?): Boolean {
        if (
            event == null ||
            thumbView == null
        ) {
            return super.dispatchHoverEvent(event)
        }
        if (event.action == MotionEvent.ACTION_HOVER_ENTER || event.action == MotionEvent.ACTION_HOVER_MOVE) {
            val y = event.y
            // Only y is compared, so a hover anywhere across the bar's width at the thumb's height
            // counts as being on the thumb.
            setThumbSelected(y >= thumbView!!.y && y <= (thumbView!!.y + thumbView!!.height))
        } else if (event.action == MotionEvent.ACTION_HOVER_EXIT) {
            setThumbSelected(false)
        }
        return super.dispatchHoverEvent(event)
    }

    /**
     * Sizes are in pixels. The thumb starts with the normal drawable and sits at y 0 until the
     * list scrolls or the user drags it.
     */
    fun addThumbView(scrollBarThumbWidth: Int, scrollbarThumbHeight: Int) {
        try {
            val context = getContext() ?: return
            thumbView = View(context)
            val layoutParams = LayoutParams(
                scrollBarThumbWidth,
                scrollbarThumbHeight
            )
            // Vertical placement then comes only from setting y.
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            thumbView!!.layoutParams = layoutParams
            addView(thumbView!!)
            setThumbSelected(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no list attached, only the references are cleared. Afterwards, touch falls back to the
     * superclass and posted visibility checks do nothing.
     */
    fun detachRecyclerView() {
        recyclerView?.let { recycler ->
            val onScroll = scrollListener
            if (onScroll != null) {
                recycler.removeOnScrollListener(onScroll)
            }
            val onAttach = attachListener
            if (onAttach != null) {
                recycler.removeOnChildAttachStateChangeListener(onAttach)
            }
        }
        recyclerView = null
        scrollListener = null
        attachListener = null
    }

    /**
     * A null list is stored, but no listeners are registered. Listeners from an earlier list are
     * not removed here; detachRecyclerView does that.
     */
    fun attachRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        val onScroll = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val computeVerticalScrollExtent = recyclerView.computeVerticalScrollExtent()
                    val computeVerticalScrollRange = recyclerView.computeVerticalScrollRange()
                    val computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()
                    val scrollableRange = computeVerticalScrollRange - computeVerticalScrollExtent
                    // Content that fits the list gives a range of zero or less; returning avoids a
                    // division by zero and leaves the thumb where it is.
                    if (scrollableRange <= 0) {
                        return
                    }
                    // For range 3000, extent 1000 and offset 500, progress is 500 / 2000 = 0.25.
                    val progress = computeVerticalScrollOffset.toFloat() / scrollableRange.toFloat()
                    getThumbView(this@MuMuVerticalScrollBar)?.let { view ->
                        // Thumb position follows the list's scroll progress, clamped to the bar
                        var thumbY = (this@MuMuVerticalScrollBar.height - view.height).toFloat()
                        val targetY = thumbY * progress
                        // With a bar of 400 and a thumb of 80, the maximum is 320 and progress
                        // 0.25 gives y 80. A negative target pins to 0, and a target above 320
                        // keeps 320.
                        if (targetY < 0.0f) {
                            thumbY = 0.0f
                        } else if (targetY <= thumbY) {
                            thumbY = targetY
                        }
                        view.y = thumbY
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        scrollListener = onScroll
        recyclerView?.addOnScrollListener(onScroll)
        val onAttach = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                onChildAttachChanged(this@MuMuVerticalScrollBar, true)
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                onChildAttachChanged(this@MuMuVerticalScrollBar, false)
            }
        }
        attachListener = onAttach
        recyclerView?.addOnChildAttachStateChangeListener(onAttach)
    }

    /**
     * The gesture is taken only when ACTION_DOWN lands within the thumb's vertical span; any other
     * DOWN goes to the superclass. Later events return true whenever the list, the thumb and a
     * positive height exist.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val recycler = recyclerView ?: return super.onTouchEvent(event)
        val thumb = thumbView ?: return super.onTouchEvent(event)
        val height = getHeight()
        if (event == null || height <= 0) {
            return super.onTouchEvent(event)
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            val y = event.y
            if (y >= thumb.y && y <= (thumb.y + thumb.height)) {
                setThumbSelected(true)
                touchStartY = event.y
                // Captured once per gesture, so every MOVE of this drag converts with the same
                // range.
                lastScrollRange = recycler.computeVerticalScrollRange().toFloat()
                return true
            }
            return super.onTouchEvent(event)
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            // Dragging scrolls the list by the dragged share of the bar height, scaled by the scroll rate
            val y = event.y
            val deltaY = (y - touchStartY)
            // Example: bar height 400, a 20 px move and rate 2.0 give 0.1; the list scrolls by 10%
            // of lastScrollRange, rounded by adding 0.5 before toInt, and the thumb moves 40 px.
            val newScrollRate = (deltaY / height) * scrollRate
            touchStartY = y
            val startThumbY = thumb.y
            recycler.scrollBy(0, (lastScrollRange * newScrollRate + 0.5f).toInt())
            val maxThumbY = height - thumb.height
            // The thumb moves by the same scaled fraction of the bar height rather than being
            // recomputed from the list offset, then is clamped to 0 through height minus thumb
            // height.
            var thumbY = startThumbY + (newScrollRate * height)
            if (thumbY < 0.0f) {
                thumbY = 0.0f
            } else if (thumbY > maxThumbY) {
                thumbY = maxThumbY.toFloat()
            }
            thumb.y = thumbY
        } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            // Release or cancel only clears the highlight; the event is still reported as handled.
            setThumbSelected(false)
        }
        return true
    }

    fun setScrollRate(newRate: Float) {
        this.scrollRate = newRate
    }

    private fun getThumbView(bar: MuMuVerticalScrollBar): View? {
        return bar.thumbView
    }

    private fun onChildAttachChanged(bar: MuMuVerticalScrollBar, attached: Boolean) {
        bar.scheduleVisibilityUpdate(attached)
    }

    // Shows the bar only when the list can scroll in either direction
    private fun updateVisibility(bar: MuMuVerticalScrollBar) {
        // With no list attached, nothing changes, so a check still pending after
        // detachRecyclerView leaves visibility as it was.
        bar.recyclerView?.let { recycler ->
            ViewHelper.setVisibilitySafe(bar, if (recycler.canScrollVertically(1) || recycler.canScrollVertically(-1)) 0 else 8)
        }
    }

    private fun newScrollHandler(): Handler {
        return Handler()
    }
}
