/*
 * Drives a fixed four-row user page whose row position equals its view type: header, VIP, goods
 * strip and appointments. Callers push state through setLoggedIn, setUserInfo, setAppList and
 * setHotRecommendData. Each setter stores the value and then either redraws every row or notifies
 * one row with a payload string. Binding happens only in the payload overload of onBindViewHolder,
 * which always reads the stored fields, so the payload content does not change what is bound.
 * Click lambdas read loggedIn at click time: logged-out users go to prepareLogin, and logged-in
 * users go to the matching callback, with tracking events sent along the way.
 */
package com.obbedex.store.user.adapter

import app.install.track.SensorTrackHelper
import app.install.track.InstallTracker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.obbedex.store.R
import com.obbedex.store.data.AppData
import com.obbedex.store.data.userinfo.UserGoodItem
import com.obbedex.store.data.userinfo.Userinfo
import com.obbedex.store.user.viewHolder.AppointmentViewHolder
import com.obbedex.store.user.viewHolder.UserGoodViewHolder
import com.obbedex.store.user.viewHolder.UserinfoViewHolder
import com.obbedex.store.user.viewHolder.VipViewHolder

class UserCenterAdapter(
    private val seeUserCenter: () -> Unit,
    private val onUserVipItemClick: (String) -> Unit,
    private val onUserGoodItemClick: (UserGoodItem, Int) -> Unit,
    private val refreshAppointment: () -> Unit,
    private val seeAppointmentDetail: () -> Unit,
    private val prepareLogin: () -> Unit,
    private val seeRecommendAppointment: () -> Unit,
    private val onPrepareFeedback: () -> Unit,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View 类型，每个类型对应同值的条目位置
     */
    companion object ViewType {
        /**
         * Values 0–3 double as row positions. userCenterViewType selects the header
         * (UserinfoViewHolder), while userInfoViewType selects the goods strip
         * (UserGoodViewHolder).
         */
        val userCenterViewType = 0

        val userVipViewType = 1

        val userInfoViewType = 2

        val recommendViewType = 3


        /**
         * These keys are only sent as notifyItemChanged payloads. The bind overload does not
         * inspect them; a non-null payload just marks the change as partial for RecyclerView.
         */
        private fun clearRedDotKey(): String {
            return "payload_clear_red_dot"
        }

        private fun hotRecommendKey(): String {
            return "payload_hot_recommend"
        }

        private fun myAppointmentKey(): String {
            return "payload_my_appointment"
        }
    }

    /**
     * Null while logged out or before info loads. The header, VIP and goods holders are then bound
     * with null.
     */
    private var userInfo: Userinfo? = null

    /**
     * Untyped recommend list, cast to List<Any> at bind time. While it is null, updateAppointments
     * is skipped.
     */
    private var dataList: List<*>? = null

    /**
     * 条目位置与其 View 类型相同
     */
    private fun positionOf(viewType: Int): Int {
        return viewType
    }

    /**
     * Mutates userInfo in place and then refreshes only the goods strip. With no userInfo it still
     * notifies that row.
     */
    fun clearRedDot(position: Int) {
        userInfo?.clearReddot(position)
        notifyItemChanged(positionOf(ViewType.userInfoViewType), ViewType.clearRedDotKey())
    }

    private var appList: List<AppData> = listOf()

    private var loggedIn: Boolean = false

    /**
     * True from a login until the next setAppList call. It is passed to the appointment holder so
     * it can tell that no list has arrived since login.
     */
    private var resetPending = false

    /**
     * Each login change drops the cached user info and apps, so no data from the previous state is
     * shown, and then redraws every row. Logging out leaves resetPending false.
     */
    fun setLoggedIn(value: Boolean) {
        loggedIn = value
        userInfo = null
        appList = emptyList()
        resetPending = value
        notifyDataSetChanged()
    }

    /**
     * Counts only the apps that remain after setAppList's filtering.
     */
    fun getAppCount(): Int {
        return appList.size
    }

    fun setHotRecommendData(data: List<*>) {
        dataList = data
        notifyItemChanged(positionOf(ViewType.recommendViewType), ViewType.hotRecommendKey())
    }

    fun setAppList(list: List<AppData>?) {
        resetPending = false
        val simpleAppList = mutableListOf<AppData>()

        // Keeps apps whose primary package isn't installed, plus apps with no primary package
        // data. The let block yields Unit when pkgData is non-null, so the elvis add runs only for
        // null. Example: [A uninstalled, B installed, C no pkg] gives [A, C], and a null list
        // gives an empty one.
        list?.forEach { appData ->
            val pkgData = appData.getPrimaryPkgData()

            pkgData?.let {
                if (!it.isInstalled()) {
                    simpleAppList.add(appData)
                }
            } ?: simpleAppList.add(appData)
        }
        appList = simpleAppList
        notifyItemChanged(positionOf(ViewType.recommendViewType), ViewType.myAppointmentKey())
    }

    /**
     * Full redraw, because the info feeds the header, VIP and goods rows.
     */
    fun setUserInfo(info: Userinfo?) {
        userInfo = info
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Always four rows, whether logged in or not.
        return 4
    }

    /**
     * View 类型
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * 创建每个条目的 View
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            ViewType.userCenterViewType -> {
                val view = inflater.inflate(R.layout.item_user_center_userinfo, parent, false)
                UserinfoViewHolder(
                    view,
                    {
                        // Checks the current loggedIn when clicked, not when the holder was
                        // created.
                        if (loggedIn.not()) {
                            InstallTracker.trackEvent("点击主登录按钮进行登录")
                            prepareLogin.invoke()
                        } else {
                            InstallTracker.trackEvent(
                                "点击用户设置"
                            )
                            SensorTrackHelper.trackResourceClickFrom(
                                "用户设置"
                            )
                            seeUserCenter()
                        }

                    },
                    {
                        onPrepareFeedback()
                    }
                )
            }

            ViewType.userVipViewType -> {
                val view = inflater.inflate(R.layout.item_user_center_vip, parent, false)
                VipViewHolder(
                    view,
                    { vipItem, title ->
                        if (loggedIn.not()) {
                            InstallTracker.trackEvent("点击会员模块进行登录")
                            prepareLogin.invoke()
                        } else if (vipItem != null) {
                            title?.let {
                                InstallTracker.trackEvent(it)
                            }

                            onUserVipItemClick(vipItem)
                        }
                    }
                )


            }

            ViewType.userInfoViewType -> {
                // The goods row is built in code rather than inflated, with a fixed height from
                // resources. RecyclerView.HORIZONTAL is defined as LinearLayout.HORIZONTAL, so the
                // orientation is valid.
                val itemHeight =
                    parent.resources.getDimensionPixelSize(R.dimen.layout_height_user_good_item)
                LinearLayout(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight
                    )
                    orientation = RecyclerView.HORIZONTAL
                }.run {
                    UserGoodViewHolder(
                        this,
                        { item, type ->
                            val eventName = if (!loggedIn || item != null) {
                                when (type) {
                                    30 -> if (loggedIn) "点击用户钱包" else "点击钱包模块触发登录"
                                    1010 -> if (loggedIn) "点击用户礼包" else "点击礼包模块触发登录"
                                    1020 -> if (loggedIn) "点击用户代金券" else "点击代金券模块触发登录"
                                    else -> null
                                }
                            } else {
                                null
                            }

                            eventName?.let {
                                InstallTracker.trackEvent(it)

                            }
                            // Uses the same condition as the event name, but the resource name
                            // doesn't depend on login state.
                            val resourceName = if (!loggedIn || item != null) {
                                when (type) {
                                    30 -> "用户钱包"
                                    1010 -> "用户礼包"
                                    1020 -> "用户代金券"
                                    else -> null
                                }
                            } else {
                                null
                            }

                            resourceName?.let {
                                SensorTrackHelper.trackResourceClickFrom(it)
                            }
                            // A logged-in click with a null item tracks nothing and calls nothing.
                            if (loggedIn.not()) {
                                prepareLogin.invoke()
                            } else if (item != null) {
                                onUserGoodItemClick(item, type)
                            }
                        }
                    )
                }
            }

            ViewType.recommendViewType -> {
                inflater.inflate(R.layout.item_user_center_appointment, parent, false).run {
                    // Callbacks in order: refresh, see all, login, see recommend. Only see-all and
                    // login send tracking events.
                    AppointmentViewHolder(this, {
                        refreshAppointment()
                    }, {
                        InstallTracker.trackEvent("查看我的全部预约应用")
                        SensorTrackHelper.trackResourceClickFrom("我的全部预约应用")
                        seeAppointmentDetail()
                    }, {
                        InstallTracker.trackEvent("点击已预约内的登录按钮")
                        prepareLogin.invoke()
                    }, {
                        seeRecommendAppointment.invoke()
                    })
                }
            }

            else -> {
                // Not reached for positions 0–3, because getItemViewType returns the position
                // itself.
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
        return holder
    }

    /**
     * 绑定数据到每个条目
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    /**
     * 绑定数据到每个条目。有状态 payloads
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads are ignored, so partial and full updates bind each holder the same way.
        when (holder) {
            is UserinfoViewHolder -> {
                holder.bind(loggedIn, userInfo)
            }

            is VipViewHolder -> {
                holder.bind(loggedIn, userInfo?.getVipInfo())
            }

            is UserGoodViewHolder -> {
                holder.bind(loggedIn, userInfo)
            }

            is AppointmentViewHolder -> {
                dataList?.let {
                    holder.updateAppointments(it as List<Any>)
                }
                // Runs on every bind of this row, so a hot-recommend payload also re-pushes
                // appList and resetPending.
                holder.updateRecommend(loggedIn, appList, resetPending)
            }
        }
    }
}
