/*
 * Builds a title bar that inflates its layout into itself, rescales its children through
 * ScreenAdapter, and exposes two selectable titles plus optional back and close buttons. Child
 * views are reached only through the nullable binding, so each accessor yields null and each call
 * on it does nothing if inflation failed in init. A tap on a title goes through handleTitleClick,
 * which asks the registered callback whether the switch is allowed and only then changes the
 * selection, so at most one title is selected. Callers configure the bar after construction with
 * setTitles, setTitleClickListeners and the back and close setters.
 */
package com.obbedex.store.user.login.view

import util.setOnThrottledClickListener
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.user.login.ScreenAdapter
import com.obbedex.store.user.login.ViewHelper
import databinding.TitleBarBinding

/**
 * TitleBarView with inflated layout baseline.
 */
class TitleBarView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Stays null until setupViews inflates the layout, and stays null if inflation throws.
     */
    private var binding: TitleBarBinding? = null

    private val mumuSdkTitleFirst: TextView?
        get() = binding?.mumuSdkTitleFirst
    private val mumuSdkTitleSpilt: View?
        get() = binding?.mumuSdkTitleSpilt
    private val mumuSdkTitleSecond: TextView?
        get() = binding?.mumuSdkTitleSecond
    private val mumuSdkCloseBtn: View?
        get() = binding?.mumuSdkCloseBtn
    private val mumuSdkBackBtn: View?
        get() = binding?.mumuSdkBackBtn
    /**
     * Alias for the bar itself, used to size its own layout params.
     */
    private val root: ConstraintLayout get() = this

    /**
     * Each callback returns whether the tapped title may become selected; a null callback counts
     * as true.
     */
    private var onTitleFirstClick: (() -> Boolean)? = null
    private var onTitleSecondClick: (() -> Boolean)? = null

    /**
     * Sets width and height on the existing params and reassigns them so the view lays out again.
     * It returns null when the view has no params yet, and callers then skip their margin changes.
     */
    private fun View.applySize(width: Int, height: Int): ViewGroup.LayoutParams? {
        layoutParams?.let {
            it.width = width
            it.height = height
            layoutParams = it
        }
        return layoutParams
    }

    /**
     * Applies the current screen-adaptation baseline to the inflated title bar.
     */
    private fun applyDefaultLayout() {
        // Each value is in design units, converted to pixels by ScreenAdapter.toPx.
        val lineWidth = ScreenAdapter.toPx(1)
        val padding = ScreenAdapter.toPx(11)
        val margin = ScreenAdapter.toPx(20)
        val btnSize = ScreenAdapter.toPx(40)
        val backIconSize = ScreenAdapter.toPx(32)
        val minTitleHeight = ScreenAdapter.toPx(38)
        val backLeftMargin = ScreenAdapter.toPx(41)
        //标题TopMargin
        val titleTopMargin = ScreenAdapter.toPx(56)
        //根部局高度
        val rootHeight = ScreenAdapter.toPx(94 )

        // Creates MATCH_PARENT params only when the bar has none. In both cases the height is
        // forced to rootHeight (94 design units).
        root.layoutParams = (root.layoutParams ?: ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            rootHeight
        )).apply { height = rootHeight }

        mumuSdkCloseBtn?.let { close ->
            close.applySize(btnSize, btnSize)?.let {
                // Margins are changed only when the params support them, which pins the close
                // button to zero top and end margins.
                if (it is ViewGroup.MarginLayoutParams) {
                    it.topMargin = 0
                    it.marginEnd = 0
                    close.layoutParams = it
                }
            }
            // With a 40 box and 11 padding on each side, the icon area shrinks to 18 design units
            // (40 - 2 × 11).
            close.setPadding(padding, padding, padding, padding)
        }

        mumuSdkTitleFirst?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = titleTopMargin
                layoutParams = it
            }
            minHeight = minTitleHeight
            ScreenAdapter.setScaledTextSize(this, 24)
        }
        // The divider is 1 unit wide and 20 units tall, with a start margin of 20 away from the
        // first title.
        mumuSdkTitleSpilt?.let { divider ->
            divider.applySize(lineWidth, margin)?.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    it.marginStart = margin
                    divider.layoutParams = it
                }
            }
        }
        mumuSdkTitleSecond?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.marginStart = margin
            }
            minHeight = minTitleHeight
            ScreenAdapter.setScaledTextSize(this, 24)
        }
        mumuSdkBackBtn?.let { back ->
            back.applySize(backIconSize, backIconSize)?.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    it.marginStart = backLeftMargin
                    back.layoutParams = it
                }
            }
        }
    }

    /**
     * Any exception from inflation or layout is printed and swallowed, so the view still
     * constructs, possibly with a null binding.
     */
    init {
        try {
            setupViews(context)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    private fun setupViews(context: Context?) {
        if (context == null) return
        binding = TitleBarBinding.inflate(LayoutInflater.from(context), this)
        applyDefaultLayout()

        // The first title starts out selected, so firstTitleSelected reads true until a selection
        // change.
        mumuSdkTitleFirst?.isSelected = true
        mumuSdkTitleFirst?.setOnThrottledClickListener(action = { handleTitleClick(true) })
        mumuSdkTitleSecond?.setOnThrottledClickListener(action = { handleTitleClick(false) })
    }

    /**
     * A null listener hides the back button with GONE and clears its click handler. A non-null one
     * shows the button and attaches a throttled listener.
     */
    fun setBackClickListener(onClick: ((View) -> Unit)?) {
        ViewHelper.setVisibilitySafe(mumuSdkBackBtn, if (onClick != null) View.VISIBLE else View.GONE)
        if (onClick != null) {
            mumuSdkBackBtn?.setOnThrottledClickListener(action = onClick)
        } else {
            mumuSdkBackBtn?.setOnClickListener(null)
        }
    }

    fun setCloseClickListener(onClick: ((View) -> Unit)?) {
        // The close button becomes INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        ViewHelper.setVisibilitySafe(mumuSdkCloseBtn, if (onClick != null) View.VISIBLE else View.INVISIBLE)
        if (onClick != null) {
            mumuSdkCloseBtn?.setOnThrottledClickListener(action = onClick)
        } else {
            mumuSdkCloseBtn?.setOnClickListener(null)
        }
    }

    /**
     * The value -1 marks each resource as absent. A title is shown if it has text, an icon, or
     * both.
     */
    fun setTitles(
        titleFirstContentRes: Int = -1,
        titleFirstIconRes: Int = -1,
        titleSecondContentRes: Int = -1,
        titleSecondIconRes: Int = -1
    ) {
        val firstDisplay = titleFirstContentRes != -1 || titleFirstIconRes != -1
        val secondDisplay = titleSecondContentRes != -1 || titleSecondIconRes != -1
        ViewHelper.setVisibilitySafe(mumuSdkTitleFirst, if (firstDisplay) View.VISIBLE else View.GONE)
        ViewHelper.setVisibilitySafe(mumuSdkTitleSecond, if (secondDisplay) View.VISIBLE else View.GONE)
        // The divider follows the second title's visibility only.
        ViewHelper.setVisibilitySafe(mumuSdkTitleSpilt, if (secondDisplay) View.VISIBLE else View.GONE)

        // When both titles are shown, the top padding is 4 and the bottom padding is 2. When only
        // one is shown, both are 0.
        val paddingTop = if (firstDisplay && secondDisplay) ScreenAdapter.toPx(4) else ScreenAdapter.toPx(0)
        val paddingBottom = if (firstDisplay && secondDisplay) ScreenAdapter.toPx(2) else ScreenAdapter.toPx(0)

        // Text and padding change only when a text resource is given. Otherwise the title keeps
        // its previous text and padding.
        if (titleFirstContentRes != -1) {
            mumuSdkTitleFirst?.setText(titleFirstContentRes)
            mumuSdkTitleFirst?.setPadding(0, paddingTop, 0, paddingBottom)
        }

        if (titleSecondContentRes != -1) {
            mumuSdkTitleSecond?.setText(titleSecondContentRes)
            mumuSdkTitleSecond?.setPadding(0, paddingTop, 0, paddingBottom)
        }
        // With no resources, the method returns before setting any icons.
        val resources = resources ?: return
        if (titleFirstIconRes != -1 || titleSecondIconRes != -1) {
            // For example, with both titles shown the padding is 8 and the icon size is 28. With a
            // single title they are 16 and 36.
            val compoundPadding = if (firstDisplay && secondDisplay) ScreenAdapter.toPx(8) else ScreenAdapter.toPx(16)
            val iconSize = if (firstDisplay && secondDisplay) ScreenAdapter.toPx(28) else ScreenAdapter.toPx(36)
            if (titleFirstIconRes != -1) {
                mumuSdkTitleFirst?.compoundDrawablePadding = compoundPadding
                val icon = ResourcesCompat.getDrawable(resources, titleFirstIconRes, null)
                // setCompoundDrawables uses the drawable's own bounds, so they are set first. The
                // icon goes in the start (left) slot.
                icon?.setBounds(0, 0, iconSize, iconSize)
                mumuSdkTitleFirst?.setCompoundDrawables(icon, null, null, null)
            }
            if (titleSecondIconRes != -1) {
                mumuSdkTitleSecond?.compoundDrawablePadding = compoundPadding
                val icon = ResourcesCompat.getDrawable(resources, titleSecondIconRes, null)
                icon?.setBounds(0, 0, iconSize, iconSize)
                mumuSdkTitleSecond?.setCompoundDrawables(icon, null, null, null)
            }
        }
    }

    /**
     * Hides the first title (and the divider after it) when the page is reached from a step that
     * has no choice of login methods.
     */
    fun setFirstTitleVisible(visible: Boolean) {
        // The divider is toggled together with the first title, so it never shows beside a hidden
        // first title.
        ViewHelper.setVisibilitySafe(mumuSdkTitleFirst, if (visible) View.VISIBLE else View.GONE)
        ViewHelper.setVisibilitySafe(mumuSdkTitleSpilt, if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Replaces both callbacks at once. Passing null for one makes taps on that title select it
     * unconditionally.
     */
    fun setTitleClickListeners(onTitleFirstClick: (() -> Boolean)?, onTitleSecondClick: (() -> Boolean)?) {
        this.onTitleFirstClick = onTitleFirstClick
        this.onTitleSecondClick = onTitleSecondClick
    }

    /**
     * Sets the two titles to opposite states, so exactly one is selected whenever both views
     * exist.
     */
    fun setSelectedTitle(firstSelected: Boolean) {
        mumuSdkTitleFirst?.isSelected = firstSelected
        mumuSdkTitleSecond?.isSelected = !firstSelected
    }

    /**
     * Reads false when the first title view is missing.
     */
    val firstTitleSelected: Boolean
        get() = mumuSdkTitleFirst?.isSelected == true

    /**
     * For example, tapping the first title with a callback that returns false leaves the selection
     * unchanged. With no callback, the title becomes selected.
     */
    fun handleTitleClick(isFirst: Boolean) {
        val handled = if (isFirst) {
            onTitleFirstClick?.invoke() ?: true
        } else {
            onTitleSecondClick?.invoke() ?: true
        }
        if (handled) {
            setSelectedTitle(isFirst)
        }
    }
}
