/*
 * Binds one welfare gift row, showing its icon, name and available gift count, and opens the
 * gift's app detail page on click. bind stores the gift and its index, and the click handler and
 * tracking methods read them. The row also acts as a positioned tracking event: it reports a fixed
 * module name and a one-based position. It supplies no app and empty parameters, and delegates
 * extras and conversion type to TrackDefaults.
 */
package com.obbedex.store.welfare

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.AppData
import com.obbedex.store.data.welfare.WelfareGift
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoader
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject
import app.tracking.PositionedTrackEvent
import app.tracking.TrackDefaults

class WelfareGiftViewHolder(private val root: View) :
    RecyclerView.ViewHolder(root), PositionedTrackEvent {
    private var gift: WelfareGift? = null
    private var position = 0

    init {
        // Before the first bind, gift is null, so a click only records the click and does not
        // navigate.
        root.setOnClickListener { view ->
            gift?.let { gift ->
                AppDetailNavigator.gotoAppDetailWithPos(
                        view.context,
                        gift.appId,
                        gift.name,
                        -1,
                        null,
                        getModuleName(),
                        -1
                )
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        root.findViewById<ImageView>(R.id.gift_icon)?.let { iconView ->
            ViewHelper.setRoundOutlineRes(iconView, R.dimen.recommend_lottery_radius)
        }
        TextStrokeUtils.setMediumStroke(root.findViewById(R.id.gift_title))
    }

    fun bind(data: WelfareGift, position: Int) {
        this.gift = data
        this.position = position

        val context = root.context

        root.findViewById<ImageView>(R.id.gift_icon)?.let { iconView ->
            ImageLoader.loadImageWithContext(
                    context,
                    data.icon,
                    iconView
            )
        }

        // Assumes the layout always contains gift_title; a missing view throws here.
        val titleView = root.findViewById<TextView>(R.id.gift_title)!!
        titleView.text = data.name
        // A blank name hides the title entirely rather than leaving an empty line.
        titleView.visibility = if (titleView.text.isNotBlank()) View.VISIBLE else View.GONE

        val builder = SpannableStringBuilder()
        val countText = "礼包数量（${data.availableGiftCount}）"
        builder.append(countText)
        // Colors only the bracketed count. For a count of 12 the text is 8 characters, so the span
        // covers indices 4 to 8, which hold the brackets and "12".
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#0087EF")),
            4, // 从"礼包数量"后面开始
            countText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        root.findViewById<TextView>(R.id.subtitle)?.text = builder
    }

    override fun getTrackApp(): AppData? = null

    /**
     * One-based, matching the position sent by the activity rows.
     */
    fun getTrackPosition(): Int = position + 1

    override fun getModuleName(): String = "福利礼包"

    /**
     * Returns a new empty map on each call, so callers may fill it without affecting other events.
     */
    override fun getTrackParams(): HashMap<String, String> = HashMap(3)

    override fun addExtraProperties(json: JSONObject): JSONObject =
        TrackDefaults.applyExtras(this, json)

    override fun getConversionType(): Int = TrackDefaults.defaultConversionType(this)
}
