/*
 * Supplies one fixed header row for a vlayout DelegateAdapter: a title at the bottom start, and a
 * tappable "more" label with a chevron at the bottom end. All views are built in code when the
 * holder is created, from the title and callback given to the adapter. Nothing is bound per
 * position, so showing another title needs a new adapter. Tapping the label runs the callback and
 * then reports the click to the Sensors Data tracker.
 */
package com.obbedex.store.appList

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.obbedex.store.R
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

class TagHeaderAdapter(
    private val title: String?,
    private val onTagGroundMore: () -> Unit
) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A single-item helper fits the one row that getItemCount reports.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder builds its own FrameLayout root and receives the parent's context and
        // resources for creating views and reading dimensions.
        val root = FrameLayout(parent.context)
        return HeaderViewHolder(root, parent.context, parent.resources, title, onTagGroundMore)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // No data to bind for header
    }

    override fun getItemCount(): Int = 1

    private class HeaderViewHolder(
        root: FrameLayout,
        context: Context,
        resources: Resources,
        title: String?,
        onTagGroundMore: () -> Unit
    ) : RecyclerView.ViewHolder(root) {
        init {
            // Top padding on the root pushes both bottom-aligned labels down, leaving a gap above
            // the header.
            val paddingTop = resources.getDimensionPixelSize(R.dimen.normal_line_height)
            root.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            root.setPadding(0, paddingTop, 0, 0)

            val titleView = TextView(context)
            val titleLp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            titleLp.gravity = Gravity.START or Gravity.BOTTOM
            titleLp.marginStart = resources.getDimensionPixelSize(R.dimen.small_line_height)
            titleView.layoutParams = titleLp
            titleView.text = title
            TextStrokeUtils.setLightStroke(titleView)
            // getDimensionPixelSize already converts the dimension, so the size is set in raw
            // pixels rather than in sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_size_very_large).toFloat())
            titleView.setTextColor(ResourcesCompat.getColor(resources, R.color.text_very_light_pink, null))
            root.addView(titleView)

            val moreView = TextView(context)
            val moreLp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            moreLp.gravity = Gravity.END or Gravity.BOTTOM
            moreLp.marginEnd = resources.getDimensionPixelSize(R.dimen.small_line_height)
            moreView.layoutParams = moreLp
            moreView.text = resources.getString(R.string.tag_more_desc)
            moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_size_medium).toFloat())
            moreView.setTextColor(ResourcesCompat.getColor(resources, R.color.text_darker_pastel_red, null))

            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set
            // first: chevron_size wide and quarter_line_height tall. A null drawable leaves the
            // label without an icon.
            val chevron: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_tag, null)
            chevron?.setBounds(
                0,
                0,
                resources.getDimensionPixelSize(R.dimen.chevron_size),
                resources.getDimensionPixelSize(R.dimen.quarter_line_height)
            )
            moreView.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.compound_drawable_padding)
            moreView.setCompoundDrawables(null, null, chevron, null)
            root.addView(moreView)

            // The callback runs before the tracking call, so an exception thrown by the callback
            // skips the tracking.
            moreView.setOnClickListener { v ->
                onTagGroundMore.invoke()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }
}
