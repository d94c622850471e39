/*
 * Renders a welfare-page section that shows a titled horizontal list of coupons laid out three per
 * row. bindData builds a fresh CouponAdapter over WelfareCouponsData on each call, and the adapter
 * creates one CouponItemHolder per coupon entry. Each item holder fills its texts, sets its claim
 * button from isUserPickCoupon, and on click asks WelfareManager for the coupon code, passing the
 * holder itself as the callback arguments. While attached to the window, a holder is registered
 * with the default EventBus, so a posted Coupon with the same couponId updates the held coupon and
 * its button.
 */
package welfare.coupon.ui

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.install.track.InstallTracker
import com.google.common.collect.ImmutableMap
import com.obbedex.store.AppContainer
import com.obbedex.store.R
import com.obbedex.store.data.Coupon
import com.obbedex.store.data.Gift
import com.obbedex.store.data.AppData
import com.obbedex.store.data.UserProfile
import com.obbedex.store.data.WelfareCouponsData
import com.obbedex.store.user.login.LogDefaults
import com.obbedex.store.user.login.LogInfo
import com.obbedex.store.user.login.LoginListener
import com.obbedex.store.util.AppViewUtils
import com.obbedex.store.util.DialogUtils
import com.obbedex.store.util.TextStrokeUtils
import com.obbedex.store.view.ExposureAdapter
import com.obbedex.store.view.ExposureViewHolder
import com.obbedex.store.welfare.WelfareManager
import com.obbedex.store.welfare.WelfarePresenter
import com.obbedex.store.welfare.coupon.CouponLayoutManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import decoration.CouponItemDecoration

/**
 * The section view is inflated into parent without attaching, leaving attachment to the
 * RecyclerView.
 */
class CouponSectionHolder(
    private val layoutInflater: LayoutInflater,
    private val parent: ViewGroup,
    private val presenter: WelfarePresenter,
) : RecyclerView.ViewHolder(
    layoutInflater.inflate(
        R.layout.item_section_coupon_three_per_row,
        parent,
        false
    )
) {

    /**
     * Runs once per holder, so the title stroke and action background persist across rebinds; the
     * safe call skips the background when the layout has no such view.
     */
    init {
        TextStrokeUtils.setBoldStroke(itemView.findViewById(R.id.section_title_tv))
        itemView.findViewById<View>(R.id.section_action_bg_tv)
            ?.setBackgroundResource(R.drawable.welfare_coupon_bg)
    }

    /**
     * A new adapter and layout manager replace the old ones on every bind, so nothing from a
     * previous section's data carries over.
     */
    fun bindData(data: WelfareCouponsData) {

        itemView.findViewById<TextView>(R.id.section_title_tv)!!.text = data.getTitle()
        // This section shows no action text, only the title.
        itemView.findViewById<TextView>(R.id.section_action_tv)!!.visibility = View.GONE

        val recyclerView = itemView.findViewById<RecyclerView>(R.id.section_horizontal_rv)!!
        val adapter = CouponAdapter(data)
        recyclerView.layoutManager = CouponLayoutManager(adapter, itemView.context, 3)
        // The decoration survives adapter swaps, so it is added only when none exists; otherwise
        // every rebind of a recycled holder would stack another set of spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(CouponItemDecoration(recyclerView.context))
        }
        recyclerView.adapter = adapter
    }

    inner class CouponAdapter(private val data: WelfareCouponsData) :
        ExposureAdapter() {
        /**
         * Every item uses the same view type, so onCreateViewHolder always builds a
         * CouponItemHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return 1
        }
        /**
         * A null couponsInfo yields zero items, so onBindViewHolder never indexes a null list.
         */
        override fun getItemCount(): Int = data.couponsInfo?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_game_coupon, parent, false)
            return CouponItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CouponItemHolder) {
                // The bound Coupon is the list entry itself, so the in-place changes made by
                // onEvent remain when the item is rebound.
                val coupon: Coupon = data.couponsInfo[position] as Coupon
                holder.bind(coupon, position)
            }
        }
    }

    /**
     * 热门代金券条目。
     */
    inner class CouponItemHolder(view: View) : ExposureViewHolder(view), LoginListener,
        CouponListener, LogInfo {
        lateinit var couponValueTv: TextView
        lateinit var couponConditionTv: TextView
        lateinit var couponTitleTv: TextView
        lateinit var couponGameLimitTv: TextView
        lateinit var couponDesTv: TextView
        lateinit var couponBtnTv: TextView
        private var claimArea: View
        private val rootView: View = view
        /**
         * Replaced on each bind and read later by the click handler, onLoginSuccess, onEvent and
         * the log getters; null until the first bind.
         */
        private var coupon: Coupon? = null
        /**
         * Zero-based adapter position; the log and list positions report it one-based.
         */
        private var position = 0

        /**
         * Each lookup uses !!, so a layout missing any of these ids fails at holder creation
         * rather than at bind.
         */
        init {
            this.couponValueTv = view.findViewById(R.id.gameCardValueTv)!!
            this.couponConditionTv = view.findViewById(R.id.gameCardConditionTv)!!
            this.couponTitleTv = view.findViewById(R.id.gameCardTitleTv)!!
            this.couponGameLimitTv = view.findViewById(R.id.gameCardGameLimitTv)!!
            this.couponDesTv = view.findViewById(R.id.gameCardDesTv)!!
            this.couponBtnTv = view.findViewById(R.id.gameCardBtnTv)!!
            this.claimArea = view.findViewById(R.id.coupon_claim_area)!!
            TextStrokeUtils.setMediumStroke(couponTitleTv)
            // 随挂载/脱离窗口注册或注销 EventBus
            setAttachListener(object : ExposureViewHolder.AttachListener {
                override fun onAttached() {
                    registerEvents(true)
                }

                override fun onDetachedFromWindow() {
                    registerEvents(false)
                }
            })
        }

        /**
         * EventBus rejects registering a subscriber that is already registered, so calls must
         * alternate between the attach and detach callbacks that drive this method.
         */
        fun registerEvents(register: Boolean) {
            if (register) {
                EventBus.getDefault().register(this)
            } else {
                EventBus.getDefault().unregister(this)
            }
        }

        /**
         * Stores position and coupon before wiring listeners, because the click and login
         * callbacks read this.coupon rather than the bind parameter.
         */
        fun bind(coupon: Coupon, position: Int) {
            Log.d("WelfareCouponVH", "bind: ")
            this.position = position
            this.coupon = coupon
            // 券值
            AppViewUtils.setCouponDiscountText(coupon, couponValueTv)
            // 使用条件
            AppViewUtils.setCouponValueText(coupon, couponConditionTv)
            // 适用游戏范围
            AppViewUtils.setCouponUsageText(coupon, couponGameLimitTv)
            couponTitleTv.text = coupon.name
            couponDesTv.text = coupon.intro
            updateButton(coupon)
            // The code request uses the currently held coupon, while the tracking event below
            // reads the coupon captured when this listener was set.
            couponBtnTv.setOnClickListener { v ->
                this.coupon?.let {
                    // The holder itself fills the last three arguments, serving as the login,
                    // coupon and log callbacks.
                    WelfareManager.instance
                        .getCouponCode(couponBtnTv, it, this, this, this)
                }

                // Reports the app name (empty when blank or null), the login state and whether the
                // coupon was already claimed at click time.
                InstallTracker.sendEvent(
                    "点击领取热门代金券",
                    ImmutableMap.of(
                        "应用名字", if (!TextUtils.isEmpty(coupon.appName)) coupon.appName else "",
                        "登录", if (AppContainer.getAppStatusManager().isLoggedIn) {
                            "登录"
                        } else {
                            "未登录"
                        },
                        "状态", if (coupon.isUserPickCoupon) "已领取" else "领取"
                    )
                );

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
            // The claim area goes through DialogUtils.showCouponDialog with the coupon captured at bind time.
            claimArea.setOnClickListener { v ->
                DialogUtils.showCouponDialog(false, coupon, itemView, this)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            val layoutParams = itemView.layoutParams
            // 每行 3 张券平分屏幕宽度(扣除两侧边距)
            layoutParams?.width =
                (this.itemView.resources.displayMetrics.widthPixels
                        - itemView.resources.getDimensionPixelSize(R.dimen.welfare_page_horizontal_padding) * 2
                        - itemView.resources.getDimensionPixelSize(R.dimen.welfare_coupon_item_margin) * 2) / 3
            itemView.setLayoutParams(layoutParams)
            refreshExposure()
        }

        /**
         * bind, onCouponReceived and onEvent all route through here, so the claimed state always
         * shows as a disabled gray button and the unclaimed state as an enabled button in the
         * theme colour.
         */
        fun updateButton(coupon: Coupon) {
            if (coupon.isUserPickCoupon) {
                couponBtnTv.setEnabled(false)
                couponBtnTv.setText(R.string.welfare_coupon_claimed)
                this.itemView.resources?.let {
                    couponBtnTv.setTextColor(
                        ResourcesCompat.getColor(it, R.color.gray8, null)
                    )
                }
            } else {
                couponBtnTv.setEnabled(true)
                couponBtnTv.setText(R.string.welfare_coupon_claim)
                this.itemView.resources?.let {
                    couponBtnTv.setTextColor(
                        ResourcesCompat.getColor(it, R.color.theme_button_text_color, null)
                    )
                }
            }
        }

        /**
         * Refreshes the button from the coupon passed in, not from the held one.
         */
        override fun onCouponReceived(coupon: Coupon) {
            updateButton(coupon)
        }

        /**
         * After a successful login, the code request is retried for the held coupon; nothing
         * happens if the holder has not been bound.
         */
        override fun onLoginSuccess(profile: UserProfile?) {
            coupon?.let { WelfareManager.instance.getCouponCode(itemView, it, this, this, this) }
        }

        override fun onLoginCancel() {}


        /**
         * Delivered on the main thread; events for other coupon ids are ignored, and a match
         * copies the claim state and code into the held coupon before redrawing the button.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public fun onEvent(coupon: Coupon) {
            val localCoupon = this.coupon
            if (localCoupon != null && localCoupon.couponId == coupon.couponId) {
                localCoupon.userPickCoupon = coupon.userPickCoupon
                localCoupon.code = coupon.code
                updateButton(localCoupon)
            }
        }

        /**
         * The coupon id as a string, or null before the first bind.
         */
        override fun getLogDetailId(): String? {
            return coupon?.let { "${it.couponId}" }
        }

        override fun getLogAppCallEntry(): String? {
            return LogDefaults.getDefaultAppCallEntry(this)
        }

        override fun getLogDetailCallEntry(): String {
            return getModuleName()
        }

        /**
         * A fixed module label, which getLogDetailCallEntry also returns.
         */
        override fun getModuleName(): String {
            return "福利页-热门代金券"
        }

        fun getLogDetailName(): String? {
            return coupon?.name
        }

        /**
         * One-based, matching getListPosition.
         */
        fun getLogPosition(): Int {
            return position + 1
        }

        override fun getListPosition(): Int = position + 1
        /**
         * No extra tracking parameters and no associated app are supplied for coupon items.
         */
        override fun getTrackParams(): HashMap<String, Any> = hashMapOf()
        override fun getTrackApp(): AppData? = null
    }

    /**
     * Both callbacks have empty default bodies, so implementers override only what they handle;
     * the item holder overrides only onCouponReceived.
     */
    interface CouponListener {
        fun onGiftReceived(gift: Gift) {}

        fun onCouponReceived(coupon: Coupon) {}
    }
}
