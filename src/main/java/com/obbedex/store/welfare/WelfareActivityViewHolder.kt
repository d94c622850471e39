/*
 * Binds one welfare activity row and opens its link on click. bind stores the activity and its
 * index, then fills the icon, the title and a styled description label. The click handler in init
 * reads that stored state. It sends the title and a one-based position as navigation parameters,
 * so a row clicked before any bind only records the click.
 */
package com.obbedex.store.welfare

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.welfare.WelfareActivity
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoader
import com.obbedex.store.util.TextStrokeUtils
import com.obbedex.store.util.ViewStyler
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class WelfareActivityViewHolder(private val root: View) : RecyclerView.ViewHolder(root) {
    /**
     * Looked up again on each access, so it always reflects the current layout; this view shows
     * the description, not the title.
     */
    private val titleView: TextView?
        get() = root.findViewById(R.id.tag)
    private var activity: WelfareActivity? = null
    private var position = 0

    init {
        root.setOnClickListener { view ->
            activity?.let { activity ->
                val params = HashMap<String, String>(2)
                params["名字"] = activity.title
                // Reported position is one-based: list index 0 is sent as "1".
                params["位置"] = (position + 1).toString()
                val url = activity.link
                // Rows with a null or blank link do not navigate, but the click is still recorded
                // below.
                if (!url.isNullOrBlank()) {
                    AppDetailNavigator.gotoUri(root.context, Uri.parse(url), "活动", params)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Rounding is applied once here; bind only swaps the image.
        root.findViewById<ImageView>(R.id.icon)?.let { iconView ->
            ViewHelper.setRoundOutlineRes(iconView, R.dimen.recommend_lottery_radius)
        }
        TextStrokeUtils.setMediumStroke(titleView)
    }

    fun bind(data: WelfareActivity, position: Int) {
        this.activity = data
        this.position = position

        val context = root.context

        root.findViewById<ImageView>(R.id.icon)?.let { iconView ->
            ImageLoader.loadImageWithContext(
                    context,
                    data.imageUrl,
                    iconView
            )
        }
        titleView?.text = data.desc

        // Style comes from the activity's own background, icon and label resources, so recycled
        // rows are restyled on every bind.
        ViewStyler.instance.applyStyle(
                titleView,
                data.backgroundRes,
                data.iconRes,
                data.labelRes
        )

        root.findViewById<TextView>(R.id.title)?.text = data.title
    }
}
