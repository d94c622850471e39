/*
 * Renders a welfare-page section with a title, a "more" link and a nested three-column grid in
 * which each cell shows one app's gift group with up to two gifts. bind builds a new
 * GiftSectionAdapter from the section data, and the adapter creates GiftGroupViewHolder cells and
 * unregisters them from EventBus when they are recycled. Each cell registers with EventBus when
 * bound and redraws its gift rows when a Gift with a matching id is posted. Tapping a status
 * button records the chosen gift and button id, then asks WelfareManager for a code. A later login
 * success repeats that request for the remembered gift, and gift-received callbacks restyle the
 * remembered button.
 */
package welfare.coupon.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import com.google.common.collect.ImmutableMap
import com.obbedex.store.AppContainer
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.Coupon
import com.obbedex.store.data.Gift
import com.obbedex.store.data.AppData
import com.obbedex.store.data.UserProfile
import com.obbedex.store.data.WelfareGiftData
import com.obbedex.store.data.WelfareGiftGroupData
import com.obbedex.store.user.login.LogDefaults
import com.obbedex.store.user.login.LogInfo
import com.obbedex.store.user.login.LoginListener
import com.obbedex.store.user.login.LoginNotifier
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoadUtil
import com.obbedex.store.util.DialogUtils
import com.obbedex.store.util.TextStrokeUtils
import com.obbedex.store.view.ExposureAdapter
import com.obbedex.store.view.ExposureViewHolder
import com.obbedex.store.welfare.WelfareManager
import com.obbedex.store.welfare.WelfarePresenter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.core.business.exposure.SAExposureData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import decoration.GridSpacingDecoration

/**
 * Inflates the section layout into parent without attaching it, because RecyclerView attaches the
 * view itself.
 */
class WelfareGiftSectionHolder(private val inflater: LayoutInflater, private val parent: ViewGroup, private val presenter: WelfarePresenter) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_welfare_gift_section, parent, false)) {
    
    init {
        // The !! makes construction fail at once if the layout lacks new_more, instead of the
        // click listener silently going missing.
        itemView.findViewById<TextView>(R.id.new_more)!!.setOnClickListener(this::onMoreClick)
        TextStrokeUtils.setBoldStroke(itemView.findViewById(R.id.new_title))
        val bottomLine = itemView.findViewById<View>(R.id.view_bottom_line3)
        bottomLine?.setBackgroundResource(R.drawable.bg_line_light_shadow)
    }
    
    /**
     * Navigation happens first. Both analytics calls sit in a try so a tracking failure is printed
     * without undoing the navigation or skipping the final click tracking.
     */
    private fun onMoreClick(view: View)  {
        AppDetailNavigator.gotoWelfareGift(itemView.context)
        try {
            InstallTracker.sendEvent("点击查看全部热门礼包", ImmutableMap.of("登录", if (AppContainer.getAppStatusManager().isLoggedIn()) "登录" else "未登录"))
            SensorTrackHelper.trackViewMore("热门礼包", null)
        } catch (e :Exception) {
            e.printStackTrace()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
    
    /**
     * Each call installs a fresh adapter and a three-span GridLayoutManager, so rebinding a reused
     * section replaces the old grid completely.
     */
    fun bind(data : WelfareGiftData) {
        itemView.findViewById<TextView>(R.id.new_title)!!.text = data.title
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.new_recycler)!!
        val adapter = GiftSectionAdapter(data)
        val layoutManager = GridLayoutManager(itemView.context, 3)
        recyclerView.layoutManager = layoutManager
        // The decoration is added only once because the holder, and so its RecyclerView, is
        // reused. Adding it on every bind would stack the spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(GridSpacingDecoration(recyclerView.context))
        }
        recyclerView.adapter = adapter
    }
    
    /**
     * Reads from the WelfareGiftData passed in, and shows zero cells when giftsInfo is null.
     */
    inner class GiftSectionAdapter(private val data : WelfareGiftData) : ExposureAdapter() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftGroupViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_welfare_gift_group, parent, false)
            return GiftGroupViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return data.giftsInfo?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is GiftGroupViewHolder) {
                // Each element is cast to WelfareGiftGroupData, so any other element type fails
                // here. The zero-based position is passed on, and the cell stores it one-based.
                holder.bind(data.giftsInfo[position] as WelfareGiftGroupData, position)
            }
        }

        /**
         * Dropping the EventBus registration here stops a recycled cell from reacting to Gift
         * events for a group it no longer shows. bind registers it again.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            if (holder is GiftGroupViewHolder) {
                holder.unregister()
            }
        }
    }
        
    /**
     * Shows one app's gift group with up to two gifts. It also serves as login, coupon and
     * log-entry callback for WelfareManager and DialogUtils.
     */
    inner class GiftGroupViewHolder(itemView: View) : ExposureViewHolder(itemView), LoginListener, CouponSectionHolder.CouponListener,
        LogInfo {
        
        /**
         * Stays null until bind runs. Event handling, exposure and click handlers all check it
         * before reading gifts.
         */
        private var giftGroup : WelfareGiftGroupData? = null
        /**
         * A one-based list position, so the first cell reports 1. It is returned by both
         * getLogPosition and getListPosition.
         */
        private var position : Int = 0
        private var iconView : ImageView? = null
        private var nameView : TextView? = null
        private var descView : TextView? = null
        private var firstNameView : TextView? = null
        private var firstDescView : TextView? = null
        private var firstStatusView : TextView? = null
        private var secondNameView : TextView? = null
        private var secondDescView : TextView? = null
        private var secondStatusView : TextView? = null
        private var contentLayout : ConstraintLayout? = null
        private var firstItemView : View? = null
        private var secondItemView : View? = null
        private var countView : TextView? = null
        
        init {
            iconView = itemView.findViewById(R.id.icon)
            nameView = itemView.findViewById(R.id.name)
            descView = itemView.findViewById(R.id.intro)
            firstNameView = itemView.findViewById(R.id.first_name)
            firstDescView = itemView.findViewById(R.id.first_desc)
            firstStatusView = itemView.findViewById(R.id.first_status)
            secondNameView = itemView.findViewById(R.id.second_name)
            secondDescView = itemView.findViewById(R.id.second_desc)
            secondStatusView = itemView.findViewById(R.id.second_status)
            countView = itemView.findViewById(R.id.hit_info)
            contentLayout = itemView.findViewById(R.id.content_layout)
            firstItemView = itemView.findViewById(R.id.first_item_layout)
            secondItemView = itemView.findViewById(R.id.second_item_layout)
            TextStrokeUtils.setMediumStroke(nameView)
            TextStrokeUtils.setMediumStroke(firstNameView)
            TextStrokeUtils.setMediumStroke(secondNameView)
            iconView?.let {
                ViewHelper.setRoundOutlineRes(it, R.dimen.pkg_icon_corner)
            }
            // All reporting happens inside shouldExposure. It sends a detail-show event for each
            // of the first two gifts that exist and then always returns false. didExposure does
            // nothing.
            setExposureListener(object : ExposureViewHolder.ExposureListener {
                override fun didExposure(view: View?, exposureData: SAExposureData?) {
                }

                override fun shouldExposure(view: View?, exposureData: SAExposureData?): Boolean {
                    val data: ArrayList<Gift>? = giftGroup?.gifts
                    if (data == null) {
                        return false
                    }
                    if (data.size > 0) {
                        val giftId = data[0].giftId.toString()
                        val giftName = data[0].name
                        SensorTrackHelper.trackDetailShow(null, this@GiftGroupViewHolder, giftId, giftName)
                    }
                    if (data.size > 1) {
                        val giftId = data[1].giftId.toString()
                        val giftName = data[1].name
                        SensorTrackHelper.trackDetailShow(null, this@GiftGroupViewHolder, giftId, giftName)
                    }
                    return false
                }

            })
        }
        
        /**
         * Shows one row per existing gift, up to two, and hides rows beyond the list size. For
         * example, one gift shows the first row and hides the second, clearing its click listener.
         * If gifts is null, it returns early and leaves the rows as they were.
         */
        private fun bindGifts() {
            val gifts = giftGroup?.gifts ?: return
            if (gifts.size > 0) {
                firstNameView?.visibility = View.VISIBLE
                firstDescView?.visibility = View.VISIBLE
                firstStatusView?.visibility = View.VISIBLE
                firstNameView?.text = gifts[0].name
                firstDescView?.text = gifts[0].intro
                // Each row click passes that row's gift and view to DialogUtils.showGiftDialog, with
                // this holder as the listener.
                firstItemView?.setOnClickListener {
                    DialogUtils.showGiftDialog(false, gifts[0], firstItemView, this)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                bindButton(gifts[0], firstStatusView)
            }
            if (gifts.size > 1) {
                secondNameView?.visibility = View.VISIBLE
                secondDescView?.visibility = View.VISIBLE
                secondStatusView?.visibility = View.VISIBLE
                secondNameView?.text = gifts[1].name
                secondDescView?.text = gifts[1].intro
                secondItemView?.setOnClickListener {
                    DialogUtils.showGiftDialog(false, gifts[1], secondItemView, this)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                bindButton(gifts[1], secondStatusView)
            }
            if (gifts.size < 2) {
                secondItemView?.setOnClickListener(null)
                secondNameView?.visibility = View.GONE
                secondDescView?.visibility = View.GONE
                secondStatusView?.visibility = View.GONE
            }
            if (gifts.size < 1) {
                firstItemView?.setOnClickListener(null)
                firstNameView?.visibility = View.GONE
                firstDescView?.visibility = View.GONE
                firstStatusView?.visibility = View.GONE
            }
        }

        /**
         * Set by onGiftClicked. The gift is reused by onLoginSuccess, and the view id lets
         * bindButton find the tapped button when it gets no view.
         */
        private var selectedGift: Gift? = null
        private var selectedViewId : Int = 0
        /**
         * With a null view, the button is looked up by selectedViewId. A picked gift gets the red
         * "reveal code" style, otherwise the yellow "reserve" style. The resources check only
         * guards against a missing view.
         */
        private fun bindButton(gift: Gift, view: TextView?) {
            val statusView = view ?: itemView.findViewById<TextView>(selectedViewId)
            statusView?.resources?.let {
                if (gift.isUserPickGift) {
                    statusView.setText(R.string.reveal_code)
                    statusView.setBackgroundResource(R.drawable.welfare_status_btn_red_bg)
                } else {
                    statusView.setText(R.string.common_reserve)
                    statusView.setBackgroundResource(R.drawable.welfare_status_btn_yellow_bg)
                }
            }
            
        }
        
        /**
         * Called from the adapter for every bind, including rebinds of a reused holder with a
         * different group.
         */
        fun bind(group: WelfareGiftGroupData, positionValue: Int) {
            position = positionValue + 1
            // Unregistering before registering keeps a rebound holder from being registered twice,
            // which EventBus rejects.
            EventBus.getDefault().unregister(this)
            EventBus.getDefault().register(this)
            giftGroup = group
            ImageLoadUtil.loadImageSafe(itemView.context, group.icon, iconView)
            nameView?.text = group.originName
            descView?.text = group.slogan
            countView?.text = itemView.context.getString(R.string.receive_object, group.availableGiftCount)
            bindGifts()
            firstStatusView?.setOnClickListener(this@GiftGroupViewHolder::onFirstItemClicked)
            secondStatusView?.setOnClickListener(this@GiftGroupViewHolder::onSecondItemClicked)
            contentLayout?.setOnClickListener(this@GiftGroupViewHolder::onFirstOpenClicked)
            countView?.setOnClickListener(this@GiftGroupViewHolder::onSecondOpenClicked)
            val layoutParams = itemView.layoutParams
            // Sets the cell width to a third of the screen width, less two side margins and two
            // item paddings. For example, with a 1080 px screen, a 48 px margin and 24 px padding,
            // the width is (1080 - 96 - 48) / 3 = 312 px.
            layoutParams?.width = (itemView.resources.displayMetrics.widthPixels - itemView.resources.getDimensionPixelSize(R.dimen.width_l_16) * 2 - itemView.resources.getDimensionPixelSize(R.dimen.padding_item) * 2) / 3
            itemView.layoutParams = layoutParams
            refreshExposure()
        }
        
        /**
         * Both status buttons share onGiftClicked, which tells them apart by view id.
         */
        private fun onFirstItemClicked(view: View) {
            onGiftClicked(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        private fun onSecondItemClicked(view: View) {
            onGiftClicked(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * The content area and the count label both open the app detail page for the current
         * group.
         */
        private fun onFirstOpenClicked(view: View) {
            openApp(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        
        private fun onSecondOpenClicked(view: View) {
            openApp(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Does nothing if the view has no context or no group is bound yet.
         */
        private fun openApp(view: View) {
            val context = view.context ?: return
            giftGroup?.let {
                AppDetailNavigator.gotoAppDetailById(context, it.appId, it.originName)
            }
        }
        
        /**
         * Any view other than first_status selects the gift at index 1. The second status button
         * is hidden when a group has fewer than two gifts.
         */
        private fun onGiftClicked(view: View) {
            if (view.id == R.id.first_status) {
                selectedViewId = view.id
                selectedGift = giftGroup?.gifts?.get(0)
            } else {
                selectedViewId = view.id
                selectedGift = giftGroup?.gifts?.get(1)
            }
            // An already picked gift has its existing code copied first. getGiftCode is then
            // called for every selected gift, picked or not.
            if (selectedGift != null && selectedGift!!.isUserPickGift) {
                selectedGift?.let {
                    val code = it.code
                    if (code != null) {
                        WelfareManager.instance.copyCode(code)
                    }
                }
            }
            selectedGift?.let {
                // The holder is passed for three callback roles, so WelfareManager reports login,
                // gift and log-entry events back to this cell.
                WelfareManager.instance.getGiftCode(itemView, it, this, this, this)
                try {
                    // Falls back to an empty app name when originName is null or empty, so the
                    // tracking map never gets a null value.
                    val appName = if (TextUtils.isEmpty(giftGroup?.originName)) "" else giftGroup!!.originName
                    val login = if (AppContainer.getAppStatusManager().isLoggedIn()) "登录" else "未登录"
                    // The state is "copy" for a picked gift and "receive" otherwise, matching the
                    // button text that bindButton chose.
                    val state: String = if (it.isUserPickGift) "复制" else "领取"
                    InstallTracker.sendEvent("点击热门礼包", ImmutableMap.of("应用名字", appName, "登录", login, "状态", state))
                    val jsonObject = SensorTrackHelper.buildPairPropJson("store_app_name", appName, "status", state)
                    SensorTrackHelper.trackResourceClickWithProps(jsonObject, "热门礼包")
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
        
        /**
         * Called by the adapter on recycle. It pairs with the register call in bind.
         */
        fun unregister() {
            EventBus.getDefault().unregister(this)
        }
        
        /**
         * Passes a null view so bindButton restyles the button last tapped, found through
         * selectedViewId.
         */
        override fun onGiftReceived(gift: Gift) {
            bindButton(gift, null)
        }

        override fun onCouponReceived(coupon: Coupon) {
            super.onCouponReceived(coupon)
        }

        /**
         * Repeats the code request for the gift tapped before login. If nothing was selected,
         * nothing happens.
         */
        override fun onLoginSuccess(profile: UserProfile?) {
            selectedGift?.let { WelfareManager.instance.getGiftCode(itemView, it, this, this, this) }
        }

        override fun getLogAppCallEntry(): String {
            return LogDefaults.getDefaultAppCallEntry(this)
        }

        /**
         * The detail call entry is the same string as getModuleName.
         */
        override fun getLogDetailCallEntry(): String {
            return getModuleName()
        }

        fun getLogPageId(): String? {
            return null
        }

        fun getLogPageTitle(): String? {
            return null
        }

        override fun getLogDetailId(): String? {
            return LogDefaults.getDefaultDetailId(this);
        }

        /**
         * Names this section for analytics. It also serves as the detail call entry.
         */
        override fun getModuleName(): String {
            return "福利页-热门礼包"
        }

        fun getLogPosition(): Int {
            return position
        }

        override fun getListPosition(): Int = position
        override fun getTrackParams(): HashMap<String, Any> = hashMapOf()
        override fun getTrackApp(): AppData? = null
        
        /**
         * Runs on the main thread, because it changes views through bindGifts.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(gift: Gift) {
            // Copies the pick state and code from the posted gift into every gift with the same
            // id, then redraws the rows after each match.
            giftGroup?.gifts?.let {
                for (data in it) {
                    if (data.giftId == gift.giftId) {
                        data.userPickGift = gift.userPickGift
                        data.code = gift.code
                        bindGifts()
                    }
                }
            }
            
        }

        /**
         * Hands this holder to LoginNotifier when login is cancelled.
         */
        override fun onLoginCancel() {
            LoginNotifier.notifyListener(this)
        }
    }
    
}
