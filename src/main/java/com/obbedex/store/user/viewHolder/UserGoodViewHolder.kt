/*
 * Builds three equal-width cards for gift, coupon and wallet inside a horizontal LinearLayout when
 * the holder is created, and keeps each card in its own field so that later lookups go by string
 * key. `bind` stores the Userinfo and, for each key, sets the card title from the item's label or
 * a string resource and shows or hides the card's badge from its red-dot flag. A tap maps the key
 * back to its card and item, hides the badge, and passes the item and a numeric type code to the
 * caller's callback. Cards and listeners are set up once in `init`, so `bind` can run any number
 * of times, and a click before the first `bind` passes a null item.
 */
package com.obbedex.store.user.viewHolder

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.data.userinfo.UserGoodItem
import com.obbedex.store.data.userinfo.Userinfo
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class UserGoodViewHolder(
    private val root: LinearLayout,
    private val onUserGoodItemClick: (UserGoodItem?, Int) -> Unit
) : RecyclerView.ViewHolder(root) {

    /**
     * Each card field is assigned once in `init` and stays null if the inflated view is not a
     * ConstraintLayout; every lookup for that key then returns early.
     */
    private var giftLayout: ConstraintLayout? = null
    private var couponLayout: ConstraintLayout? = null
    private var walletLayout: ConstraintLayout? = null
    /**
     * Holds the value from the last `bind`; `notifyItemClick` reads the tapped card's item from
     * here, so a click always reports the most recent data.
     */
    private var userInfo: Userinfo? = null

    // Keys identifying the three entries: gift, coupon and wallet
    companion object GoodKeys {
        private fun getGiftKey(): String = "user_gift"
        private fun getCouponKey(): String = "user_coupon"
        private fun getWalletKey(): String = "user_wallet"
    }

    init {
        val inflater = LayoutInflater.from(root.context)
        // The loop index fixes the order from left to right: 0 is gift, 1 is coupon, 2 is wallet.
        for (i in 0 until 3) {
            val itemView = inflater.inflate(R.layout.recycleview_user_good, root, false)
            // Width 0 with weight 1 splits the row's width evenly among the three cards.
            val params = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
            )
            // Only indexes 0 and 1 get an end margin, so the gaps fall between cards and none
            // trails the last card.
            if (i < 2) {
                params.marginEnd = root.resources.getDimensionPixelSize(R.dimen._15px)
            }
            itemView.layoutParams = params

            val layout = itemView as? ConstraintLayout
            val key = when (i) {
                0 -> GoodKeys.getGiftKey()
                1 -> GoodKeys.getCouponKey()
                2 -> GoodKeys.getWalletKey()
                else -> null
            }
            // A non-ConstraintLayout view gets no field, icon or listener, but it is still added
            // below, so the row always has three children.
            if (layout != null) {
                when {
                    key == GoodKeys.getGiftKey() -> giftLayout = layout
                    key == GoodKeys.getCouponKey() -> couponLayout = layout
                    key == GoodKeys.getWalletKey() -> walletLayout = layout
                }
                // Sets the icon and a logged-out default title before any `bind` happens.
                setupLayout(layout, key)
            }
            root.addView(itemView)
        }

        giftLayout?.setOnClickListener { v ->
            notifyItemClick(GoodKeys.getGiftKey())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        couponLayout?.setOnClickListener { v ->
            notifyItemClick(GoodKeys.getCouponKey())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        walletLayout?.setOnClickListener { v ->
            notifyItemClick(GoodKeys.getWalletKey())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * Each key is bound on its own; a null `info` leaves every card with the default title for the
     * given login state and hides its badge.
     */
    fun bind(login: Boolean, info: Userinfo?) {
        userInfo = info
        val gift = info?.giftsInfo
        bindItem(gift, GoodKeys.getGiftKey(), login)

        val coupon = info?.couponsInfo
        bindItem(coupon, GoodKeys.getCouponKey(), login)

        val wallet = info?.walletInfo
        bindItem(wallet, GoodKeys.getWalletKey(), login)
    }

    private fun notifyItemClick(key: String) {
        val layout = getLayout(key) ?: return

        val item = when {
            key == GoodKeys.getGiftKey() -> userInfo?.giftsInfo
            key == GoodKeys.getCouponKey() -> userInfo?.couponsInfo
            key == GoodKeys.getWalletKey() -> userInfo?.walletInfo
            else -> null
        }
        // Type code passed to the click callback along with the item
        val type = when {
            key == GoodKeys.getGiftKey() -> 1010
            key == GoodKeys.getCouponKey() -> 1020
            key == GoodKeys.getWalletKey() -> 30
            else -> -1
        }

        // The badge is hidden locally before the callback runs; it returns only if a later `bind`
        // reports the red dot as pending.
        getBadgeView(layout).visibility = View.GONE
        onUserGoodItemClick.invoke(item, type)
    }

    private fun bindItem(item: UserGoodItem?, key: String, login: Boolean) {
        val layout = getLayout(key) ?: return
        val resources = root.resources

        val title = getTitleView(layout)
        // A null or blank label falls back to the resource, so a wallet item with label "  " shows
        // the login or logout wallet text, depending on `login`.
        val titleText = item?.label?.takeIf { it.isNotBlank() } ?: getTitle(resources, key, login)
        title.text = titleText

        getBadgeView(layout).visibility = if (item?.isReddotPending == true) View.VISIBLE else View.GONE
    }

    private fun getTitle(resources: Resources, key: String, login: Boolean): String {
        val titleRes = when {
            key == GoodKeys.getGiftKey() -> R.string.profile_number_gift_text
            key == GoodKeys.getCouponKey() -> R.string.profile_number_coupon_text
            key == GoodKeys.getWalletKey() -> {
                if (login) R.string.profile_number_wallet_text_login else R.string.profile_number_wallet_text_logout
            }
            else -> -1
        }
        // An unknown key maps to -1 and yields an empty title instead of a resource lookup.
        return if (titleRes == -1) "" else resources.getString(titleRes)
    }

    private fun getLayout(key: String): ConstraintLayout? = when {
        key == GoodKeys.getGiftKey() -> giftLayout
        key == GoodKeys.getCouponKey() -> couponLayout
        key == GoodKeys.getWalletKey() -> walletLayout
        else -> null
    }

    /**
     * The `!!` requires the card layout to contain `number_title`; if it is missing, this throws.
     */
    private fun getTitleView(layout: ConstraintLayout): TextView =
        layout.findViewById(R.id.number_title)!!

    private fun getBadgeView(layout: ConstraintLayout): View =
        layout.findViewById(R.id.number_layout)!!

    private fun setupLayout(layout: ConstraintLayout, key: String?) {
        if (key == null) return
        val resources = layout.resources
        val iconRes = when {
            key == GoodKeys.getGiftKey() -> R.drawable.profile_number_gift_icon
            key == GoodKeys.getCouponKey() -> R.drawable.profile_number_coupon_icon
            key == GoodKeys.getWalletKey() -> R.drawable.profile_number_wallet_icon
            else -> -1
        }

        val icon = layout.findViewById<ImageView>(R.id.number_icon)!!
        if (iconRes != -1) {
            icon.setImageResource(iconRes)
        }
        icon.setElevation(2f)

        val title = getTitleView(layout)
        // Uses the logged-out wording (`login = false`) until `bind` supplies the real state.
        title.text = getTitle(resources, key, false)
        TextStrokeUtils.setMediumStroke(title)
    }
}
