/*
 * Adds a single header row to a vlayout DelegateAdapter, with the title at the bottom-start and a
 * "more" label with a trailing collapse icon at the bottom-end. All views are built in code once,
 * in the view holder's init, from the adapter's constructor values. For that reason
 * onBindViewHolder has nothing to do. A tap on the "more" label calls moreListener and then
 * reports the click to Sensors analytics. SingleLayoutHelper together with an item count of 1
 * makes the adapter fill exactly one full-width row.
 */
package com.obbedex.store.appList

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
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

class TagGroupMoreAdapter(
    private val title: String?,
    private val moreListener: () -> Unit
) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Builds the whole row in its constructor, so the title and listener are fixed per holder and
     * reflect the adapter's values at creation time.
     */
    private class MoreViewHolder(
        frameLayout: FrameLayout,
        context: Context,
        resources: Resources,
        title: String?,
        moreListener: () -> Unit
    ) : RecyclerView.ViewHolder(frameLayout) {

        companion object {
            /**
             * The listener runs first, so if it throws, the analytics tracking call is never
             * reached.
             */
            private fun onMoreClicked(moreListener: () -> Unit, view: View) {
                moreListener()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        init {
            val moreLayoutHeight =
                resources.getDimensionPixelSize(R.dimen.app_list_header_height)

            frameLayout.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Top padding equal to the header height leaves that much blank space above both
            // bottom-aligned labels. With WRAP_CONTENT height, the row ends up as the padding plus
            // the taller label.
            frameLayout.setPadding(0, moreLayoutHeight, 0, 0)
            val titleView = TextView(context)
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The params object is assigned before its gravity and margin are set, which works
            // because the same instance is mutated before the view is added and laid out.
            titleView.layoutParams = layoutParams
            layoutParams.gravity = Gravity.START or Gravity.BOTTOM
            layoutParams.marginStart =
                resources.getDimensionPixelSize(R.dimen.app_detail_view_margin_32)
            titleView.text = title
            TextStrokeUtils.setMediumStroke(titleView)
            // The dimension is already resolved to pixels, so COMPLEX_UNIT_PX applies it without a
            // second density scaling.
            titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.app_detail_sub_title_text_size)
                    .toFloat()
            )
            titleView.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_font_main,
                    null
                )
            )
            frameLayout.addView(titleView)
            val moreView = TextView(context)
            val moreViewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            moreViewParams.gravity = Gravity.END or Gravity.BOTTOM
            moreViewParams.marginEnd =
                resources.getDimensionPixelSize(R.dimen.app_detail_view_margin_32)
            moreView.layoutParams = moreViewParams
            moreView.text = resources.getString(R.string.app_list_button_more)
            moreView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.app_detail_tag_title_text_size)
                    .toFloat()
            )
            moreView.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_font_assist,
                    null
                )
            )
            val collapseDrawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.icon_collapse,
                null
            )
            // setCompoundDrawables draws a drawable only within the bounds it already has, so the
            // bounds must be set explicitly here. If the drawable fails to load, the safe call
            // skips this and the label shows without an icon.
            collapseDrawable?.setBounds(
                0,
                0,
                resources.getDimensionPixelSize(R.dimen.icon_more_width),
                resources.getDimensionPixelSize(R.dimen.icon_more_height)
            )
            moreView.compoundDrawablePadding = resources.getDimensionPixelSize(
                R.dimen.icon_more_margin
            )
            moreView.setCompoundDrawables(null, null, collapseDrawable, null)

            frameLayout.addView(moreView)
            moreView.setOnClickListener { view -> `MoreViewHolder`.onMoreClicked(moreListener, view) }
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return MoreViewHolder(
            FrameLayout(parent.context),
            parent.context,
            parent.resources,
            title,
            moreListener
        )
    }

    /**
     * The content was fixed in the holder's init, so rebinding leaves the row unchanged.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
    }

    /**
     * One item only; the single layout helper expects exactly this one row.
     */
    override fun getItemCount(): Int {
        return 1
    }
}
