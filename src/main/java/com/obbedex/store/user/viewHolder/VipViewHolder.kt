/*
 * Shows a membership card whose title and link come from UserVipInfo, with a horizontal strip of
 * seven fixed welfare slots below it. The outer holder sets up the strip's adapter once in `init`,
 * and both card taps and slot taps go to the same callback, which takes a link (`vipUrl` or a slot
 * item's url) and a fixed label string. `bind` stores the link, sets the title (a fixed prompt
 * when logged out) and hands the item list to WelfareAdapter. The adapter maps each position to a
 * welfare type and pairs it with the item at that index, if there is one. Each WelfareViewHolder
 * keeps the type and item from its last bind, so its click listener, set once, always reports
 * current data.
 */
package com.obbedex.store.user.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.data.userinfo.UserVipInfo
import com.obbedex.store.data.userinfo.UserVipItem
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.install.track.SensorTrackHelper

class VipViewHolder(
    private val root: View,
    private val onUserVipItemClick: (String?, String?) -> Unit
) : RecyclerView.ViewHolder(root) {

    /**
     * Set by `bind` and read by `openVipCenter`, so a tap before the first `bind` passes a null
     * link.
     */
    private var vipUrl: String? = null

    /**
     * These keys are positional: `getTypeAt` maps positions 0 to 6 onto them in this order, and
     * WelfareViewHolder uses them to pick the icon, default title and click strings.
     */
    companion object WelfareTypes {
        fun getWeekType(): String = "type_welfare_week"
        fun getRiseType(): String = "type_welfare_rise"
        fun getGiftType(): String = "type_welfare_gift"
        fun getCallType(): String = "type_welfare_call"
        fun getBirthdayType(): String = "type_welfare_birthday"
        fun getHolidayType(): String = "type_welfare_holiday"
        fun getLifeType(): String = "type_welfare_life"
    }

    init {
        val context = root.context
        val recyclerView = getRecyclerView()
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Slot clicks reach the same callback as the card itself, so the callback receives both
        // kinds of taps.
        recyclerView.adapter = WelfareAdapter { productId, message ->
            onUserVipItemClick.invoke(productId, message)
        }
        recyclerView.addItemDecoration(WelfareItemDecoration())

        // The whole card and the `user_vip_sensor` text both lead to `openVipCenter`, so they send
        // the same link and label.
        root.setOnClickListener { v ->
            openVipCenter()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        TextStrokeUtils.setMediumStroke(getTitleView())

        // The lookup is nullable, so a layout without this view gets no listener, and
        // `setMediumStroke` below receives null.
        val sensorTv = root.findViewById<TextView?>(R.id.user_vip_sensor)
        sensorTv?.setOnClickListener { v ->
            openVipCenter()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        TextStrokeUtils.setMediumStroke(sensorTv)
    }

    fun bind(login: Boolean, dto: UserVipInfo?) {
        vipUrl = dto?.url
        // When logged out, a fixed prompt replaces the server title, but vipUrl and the welfare
        // list are still applied.
        val titleText = if (login) dto?.name else "请登录"
        getTitleView().text = titleText
        // The adapter is only reachable through the RecyclerView, so it is fetched by cast, and
        // each `bind` replaces its whole list.
        val adapter = getRecyclerView().adapter as? WelfareAdapter
        adapter?.setData(dto?.items as List<UserVipItem>?)
    }

    private fun getRecyclerView(): RecyclerView =
        root.findViewById(R.id.user_vip_scroller)!!

    private fun getTitleView(): TextView =
        root.findViewById(R.id.user_vip_title)!!

    private fun openVipCenter() {
        // Exceptions from the callback or the tracking call are caught and printed, so they do not
        // propagate out of the click listener.
        try {
            onUserVipItemClick.invoke(vipUrl, "点击用户会员中心")
            SensorTrackHelper.trackResourceClickFrom("用户会员中心")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class WelfareAdapter(
        private val onUserVipItemClick: (String?, String?) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<UserVipItem>()

        /**
         * Copies the elements into `items`, so later changes to the caller's list have no effect
         * until the next call; a null list empties every slot.
         */
        fun setData(list: List<UserVipItem>?) {
            items.clear()
            list?.let { items.addAll(it) }
            // Rebinds all seven slots, because the item count does not depend on the data.
            notifyDataSetChanged()
        }

        // All seven welfare slots are always shown; missing items fall back to defaults
        override fun getItemCount(): Int = 7

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val container = LayoutInflater.from(parent.context).inflate(R.layout.recycleview_user_vip_scroll_item, parent, false)
            return WelfareViewHolder(container) { id, msg -> onUserVipItemClick.invoke(id, msg) }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is WelfareViewHolder) {
                // Example: with 3 items, positions 0–2 get items and positions 3–6 get null, so
                // they show their default icon and title; items past index 6 are never shown.
                val item = if (items.size < position + 1) null else items[position]
                holder.bind(getTypeAt(position), item)
            }
        }

        /**
         * The type comes from the position alone, so the item at index i always appears with type
         * i's icon and click strings, whatever its own contents.
         */
        private fun getTypeAt(position: Int): String = when (position) {
            0 -> WelfareTypes.getWeekType()
            1 -> WelfareTypes.getRiseType()
            2 -> WelfareTypes.getGiftType()
            3 -> WelfareTypes.getCallType()
            4 -> WelfareTypes.getBirthdayType()
            5 -> WelfareTypes.getHolidayType()
            6 -> WelfareTypes.getLifeType()
            else -> WelfareTypes.getWeekType()
        }
    }

    class WelfareViewHolder(
        private val root: View,
        private val callback: ((String?, String?) -> Unit)?
    ) : RecyclerView.ViewHolder(root) {

        /**
         * Defaults to the week type so that the click strings still resolve for a holder that has
         * not been bound yet.
         */
        private var welfareType: String? = WelfareTypes.getWeekType()
        private var item: UserVipItem? = null

        init {
            root.setOnClickListener { v ->
                callback?.invoke(item?.url, getClickTip(welfareType))
                // The tracking label comes from `getToastMessage` and differs from the callback
                // label built by `getClickTip`.
                SensorTrackHelper.trackResourceClickFrom(getToastMessage(welfareType))
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            TextStrokeUtils.setMediumStroke(getTitleView())
        }

        /**
         * Recycled holders are bound again for other positions, so the type and item are
         * overwritten on every call.
         */
        fun bind(welfareType: String, dto: UserVipItem?) {
            this.welfareType = welfareType
            item = dto

            val iconRes = getIconRes(welfareType)
            // For -1 the image is not set, so the view keeps whatever image it already had.
            if (iconRes != -1) {
                getIconView().setImageResource(iconRes)
            }

            val titleRes = getTitleRes(welfareType)
            // Only a null label falls back to the resource; a blank but non-null label is shown as
            // it is, unlike the blank check in UserGoodViewHolder.
            val titleText = dto?.label ?: if (titleRes != -1) root.resources.getString(titleRes) else ""
            getTitleView().text = titleText
        }

        private fun getToastMessage(type: String?): String? = when (type) {
            WelfareTypes.getWeekType() -> "每周代金券"
            WelfareTypes.getRiseType() -> "晋级福利"
            WelfareTypes.getGiftType() -> "专属礼包"
            WelfareTypes.getCallType() -> "专属客服"
            WelfareTypes.getBirthdayType() -> "生日福利"
            WelfareTypes.getHolidayType() -> "节日福利"
            WelfareTypes.getLifeType() -> "终身福利"
            else -> null
        }

        private fun getIconView(): ImageView =
            root.findViewById(R.id.user_vip_scroll_item_icon)!!

        private fun getTitleView(): TextView =
            root.findViewById(R.id.user_vip_scroll_item_title)!!

        private fun getClickTip(type: String?): String? = when (type) {
            WelfareTypes.getWeekType() -> "点击每周代金券"
            WelfareTypes.getRiseType() -> "点击晋级福利"
            WelfareTypes.getGiftType() -> "点击专属礼包"
            WelfareTypes.getCallType() -> "点击专属客服"
            WelfareTypes.getBirthdayType() -> "点击生日福利"
            WelfareTypes.getHolidayType() -> "点击节日福利"
            WelfareTypes.getLifeType() -> "点击终身福利"
            else -> null
        }

        /**
         * Returns -1 for any type outside the seven keys; `bind` checks for it before setting the
         * image.
         */
        private fun getIconRes(type: String?): Int = when (type) {
            WelfareTypes.getWeekType() -> R.drawable.welfare_week_icon
            WelfareTypes.getRiseType() -> R.drawable.welfare_rise_icon
            WelfareTypes.getGiftType() -> R.drawable.welfare_gift_icon
            WelfareTypes.getCallType() -> R.drawable.welfare_call_icon
            WelfareTypes.getBirthdayType() -> R.drawable.welfare_birthday_icon
            WelfareTypes.getHolidayType() -> R.drawable.welfare_holiday_icon
            WelfareTypes.getLifeType() -> R.drawable.welfare_life_icon
            else -> -1
        }

        private fun getTitleRes(type: String?): Int = when (type) {
            WelfareTypes.getWeekType() -> R.string.welfare_week_text
            WelfareTypes.getRiseType() -> R.string.welfare_rise_text
            WelfareTypes.getGiftType() -> R.string.welfare_gift_text
            WelfareTypes.getCallType() -> R.string.welfare_call_text
            WelfareTypes.getBirthdayType() -> R.string.welfare_birthday_text
            WelfareTypes.getHolidayType() -> R.string.welfare_holiday_text
            WelfareTypes.getLifeType() -> R.string.welfare_life_text
            else -> -1
        }
    }
}
