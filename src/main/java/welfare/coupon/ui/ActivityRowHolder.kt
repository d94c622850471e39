/*
 * Builds one row of the welfare page: a title with a "more" link above a horizontal nested list of
 * activity cards. The outer holder sets up the inner adapter, layout manager and spacing once in
 * init, and bind only passes the row title and the activitiesInfo list down to that adapter. The
 * adapter shows position 0 as a featured holder and every later position as a smaller card holder.
 * Both holder types load a cover image, style the tag through the shared applyTagStyle, and on
 * click open the activity link and send tracking events. Each holder stores its id, title and
 * 1-based position during bind, so the click and exposure reports can read them later.
 */
package welfare.coupon.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import com.google.common.collect.ImmutableMap
import com.obbedex.store.AppContainer
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import android.graphics.drawable.Drawable
import com.obbedex.store.data.Activity
import com.obbedex.store.data.AppData
import com.obbedex.store.data.WelfareActivityData
import com.obbedex.store.recommend.view.HoverScaleParentImpl
import com.obbedex.store.recommend.view.HoverScaleViewImpl
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoadUtil
import com.obbedex.store.util.TextStrokeUtils
import com.obbedex.store.view.ExposureViewHolder
import com.obbedex.store.view.ExposureAdapter
import com.obbedex.store.welfare.activity.ActivityLayoutManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import decoration.SpaceItemDecoration

class ActivityRowHolder(
    private val inflater: LayoutInflater,
    private val container: ViewGroup,
    private val hoverParentRV: HoverScaleParentImpl.HoverScaleParentRV?
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_activity_row, container, false)) {

    /**
     * The title and "more" views may be absent from the layout and are null-checked. The list view
     * is required: the !! below throws during construction if content_list is missing.
     */
    private val titleView: TextView?
    private val contentListView: RecyclerView
    private val moreTextView: TextView?

    init {
        val res = itemView.resources
        val context = itemView.context
        
        titleView = itemView.findViewById(R.id.tv_name)
        moreTextView = itemView.findViewById(R.id.tv_more)
        moreTextView?.setOnClickListener { onMoreTextClick(it) }
        parentTitleUnderLineConfig()

        contentListView = itemView.findViewById(R.id.content_list)!!
        // Only top padding is applied, which spaces this row from the one above it.
        if (res != null) {
            itemView.setPadding(
                0,
                res.getDimensionPixelSize(R.dimen.welfare_activity_item_space),
                0,
                0
            )
        }
        // One adapter is created per row holder. bind swaps only its items, so a recycled row
        // keeps the same adapter, layout manager and decoration.
        val adapter = ActivityAdapter(hoverParentRV)

        // The layout manager receives the adapter and the value 2, and is forced horizontal so the
        // cards scroll sideways.
        val lm = ActivityLayoutManager(adapter, context, 2).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        contentListView.layoutManager = lm
        // The guard keeps a single SpaceItemDecoration on the list; adding a second one would
        // double every gap between cards.
        if (contentListView.itemDecorationCount == 0) {
            contentListView.addItemDecoration(SpaceItemDecoration(contentListView.context))
        }
        contentListView.adapter = adapter
    }
    
    private fun parentTitleUnderLineConfig() {
        TextStrokeUtils.setMediumStroke(titleView)

        val div = itemView.findViewById<View?>(R.id.tv_welfare_div)
        div?.setBackgroundResource(R.drawable.bg_parent_title_bottom_line)
    }

    /**
     * Navigation runs first and outside the try, so a failing analytics call cannot skip it.
     * Tracking exceptions are printed and swallowed, and the auto-track call at the end runs in
     * both cases.
     */
    private fun onMoreTextClick(view: View?) {
        val context = itemView.context
        AppDetailNavigator.gotoWelfareActivity(context)
        
        try {
            val isLogin = AppContainer.getAppStatusManager().isLoggedIn()
            // The single entry records the logged-in or logged-out label, depending on the app
            // status manager.
            val map = ImmutableMap.of(
                "登录", if (isLogin) "登录" else "未登录"
            )
            InstallTracker.sendEvent("点击查看全部热门活动", map)
            // 神策埋点：查看更多热门活动
            SensorTrackHelper.trackViewMore("福利页-热门活动", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The title is looked up again by id with !!, so a layout without tv_name throws here. If the
     * adapter is not an ActivityAdapter, the items are silently dropped.
     */
    fun bind(content: WelfareActivityData) {
        itemView.findViewById<TextView>(R.id.tv_name)!!.text = content.title
        val adapter = contentListView.adapter as? ActivityAdapter
        adapter?.setItems(content.activitiesInfo)
    }

    /**
     * Turns the row's activity list into featured or card holders and hands each holder its
     * Activity and list position.
     */
    inner class ActivityAdapter(private val parentRV: HoverScaleParentImpl.HoverScaleParentRV?) : ExposureAdapter() {
        /**
         * Elements are cast to Activity only at bind time, so a list holding any other type throws
         * ClassCastException when that position is shown.
         */
        private var items: ArrayList<*>? = null

        fun setItems(items: ArrayList<*>?) {
            // Kotlin's != compares with equals. A new list with equal contents, or the same
            // instance after mutation, therefore skips notifyDataSetChanged and the cards are not
            // redrawn.
            if (items != this.items) {
                this.items = items
                notifyDataSetChanged()
            }
        }

        /**
         * A null list shows no cards.
         */
        override fun getItemCount(): Int = items?.size ?: 0

        override fun getItemViewType(position: Int): Int {
            // With three items, the types are 1, 2, 2: one featured holder followed by two
            // ordinary cards.
            return if (position == 0) 1 else 2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This skips binding when the list is null or the position falls outside the current
            // list.
            val items = this.items ?: return
            if (position < 0 || position >= items.size) return

            when (holder) {
                is FeaturedActivityHolder -> {
                    holder.bind(items[position] as Activity, position)
                }
                is ActivityCardHolder -> {
                    holder.bind(items[position] as Activity, position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welfare_activity_featured, parent, false)
                    FeaturedActivityHolder(view, parentRV)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welfare_activity_card, parent, false)
                    ActivityCardHolder(view, parentRV)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welfare_activity_card, parent, false)
                    ActivityCardHolder(view, parentRV)
                }
            }
        }
    }

    /**
     * 普通活动卡片 ViewHolder：用于非首项的热门活动展示
     */
    inner class ActivityCardHolder(
        itemView: View,
        private val parentRV: HoverScaleParentImpl.HoverScaleParentRV?
    ) : ExposureViewHolder(itemView) {

        private val coverImageView: HoverScaleViewImpl.HoverScaleImageView?
        private val tvName: TextView?
        private val tvTag: TextView?
        private var activityIdString: String? = null
        private var activityNameString: String? = null
        /**
         * These three values are filled by bind and read later by the click and exposure
         * reporting. positionInt is 1-based and stays 0 until the first bind.
         */
        private var positionInt = 0

        init {
            coverImageView = itemView.findViewById(R.id.iv_card_cover)
            tvName = itemView.findViewById(R.id.tv_card_name)
            tvTag = itemView.findViewById(R.id.tv_tag)

            val resources = itemView.resources
            // The corner radius falls back to 0 when resources are null.
            val dimen = resources?.getDimensionPixelSize(R.dimen.welfare_activity_corner_radius) ?: 0
            ViewHelper.applyOutline(itemView, itemView.resources, -1, 0f, dimen)
            
            // The cover is registered with the parent hover list once, when the holder is created.
            // Recycling and rebinding do not add it again.
            coverImageView?.let {
                it.initViewImpl()
                parentRV?.addListener(it)
            }

            TextStrokeUtils.setLightStroke(tvTag)
        }

        fun bind(data: Activity, position: Int) {
            activityIdString = data.id.toString()
            activityNameString = data.title
            // Adapter position 1 is stored and reported as 2.
            positionInt = position + 1

            val imageUrl = data.imageUrl
            ImageLoadUtil.loadImageSafe(itemView.context, imageUrl, coverImageView)
            tvTag?.text = data.cover
            tvName?.text = data.title
            applyTagStyle(tvTag, data.backgroundRes, data.foregroundRes, data.iconRes)

            // The listener is replaced on every bind, so a recycled holder opens the link of its
            // current activity.
            itemView.setOnClickListener { v -> onItemClick(data, v) }

            // 卡片宽高：可用宽度与首项高度各均分为两份
            val lp = itemView.layoutParams
            if (lp != null) {
                // For example, with a 1080 px screen, qb_px_28 = 28, welfare_activity_space = 20
                // and welfare_top_activity_space = 10, the width is (1080 − 56 − 20 − 20) / 2 =
                // 492. With welfare_top_activity_height = 400, the height is (400 − 10) / 2 = 195.
                val cardWidth = (itemView.resources.displayMetrics.widthPixels
                        - itemView.resources.getDimensionPixelSize(R.dimen.qb_px_28) * 2
                        - itemView.resources.getDimensionPixelSize(R.dimen.welfare_activity_space)
                        - itemView.resources.getDimensionPixelSize(R.dimen.welfare_top_activity_space) * 2) / 2
                lp.width = cardWidth
                lp.height = (itemView.resources.getDimensionPixelSize(R.dimen.welfare_top_activity_height)
                        - itemView.resources.getDimensionPixelSize(R.dimen.welfare_top_activity_space)) / 2
            }
            // Reassigning layoutParams makes the view lay out again with the new size.
            itemView.layoutParams = lp

            // The name is set before refreshExposure so the exposure report carries this
            // activity's title.
            setName(getName())
            refreshExposure()
        }

        private fun onItemClick(data: Activity, view: View?) {
            AppDetailNavigator.gotoUri(itemView.context, Uri.parse(data.linkUrl), "Welfare_page", null)

            try {
                // "位置" carries the 1-based position stored at bind time.
                val map = ImmutableMap.of(
                    "名字", data.title,
                    "所在", "热门活动",
                    "位置", positionInt.toString()
                )
                InstallTracker.sendEvent("点击热门活动", map)
                // 神策埋点：点击商店活动位
                SensorTrackHelper.trackStoreActivityClick(this, getActivityId(), getName())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // 曝光埋点：神策 - 商店活动位曝光
        override fun getModuleName(): String = "福利页-热门活动"
        /**
         * The reported list position is the same 1-based value used in the click event.
         */
        override fun getListPosition(): Int = positionInt
        override fun getTrackParams(): HashMap<String, Any> = hashMapOf()
        override fun getTrackApp(): AppData? = null
        fun getName(): String? = activityNameString
        fun getActivityId(): String? = activityIdString
    }

    /**
     * Shows the first activity of the row. It mirrors ActivityCardHolder's binding and tracking,
     * but uses the featured view ids and medium stroke on both name and tag. It never overrides
     * its layout size, so it keeps the size from its XML layout.
     */
    inner class FeaturedActivityHolder(
        itemView: View,
        private val parentRV: HoverScaleParentImpl.HoverScaleParentRV?
    ) : ExposureViewHolder(itemView) {

        private val coverImageView: HoverScaleViewImpl.HoverScaleImageView?
        private val tvName: TextView?
        private val tvTag: TextView?
        private var activityIdString: String? = null
        private var activityNameString: String? = null
        private var positionInt = 0

        init {
            coverImageView = itemView.findViewById(R.id.iv_featured_cover)
            tvName = itemView.findViewById(R.id.tv_featured_name)
            tvTag = itemView.findViewById(R.id.tv_tag)

            val resources = itemView.resources
            val dimen = resources?.getDimensionPixelSize(R.dimen.welfare_activity_corner_radius) ?: 0
            ViewHelper.applyOutline(itemView, itemView.resources, -1, 0f, dimen)
            
            coverImageView?.let {
                it.initViewImpl()
                parentRV?.addListener(it)
            }

            TextStrokeUtils.setMediumStroke(tvName)
            TextStrokeUtils.setMediumStroke(tvTag)
        }

        fun bind(data: Activity, position: Int) {
            activityIdString = data.id.toString()
            activityNameString = data.title
            positionInt = position + 1

            val imageUrl = data.imageUrl
            ImageLoadUtil.loadImageSafe(itemView.context, imageUrl, coverImageView)
            tvTag?.text = data.cover
            tvName?.text = data.title
            
            applyTagStyle(tvTag, data.backgroundRes, data.foregroundRes, data.iconRes)

            itemView.setOnClickListener { v -> onItemClick(data, v) }

            setName(getName())
            refreshExposure()
        }

        private fun onItemClick(data: Activity, view: View?) {
            AppDetailNavigator.gotoUri(itemView.context, Uri.parse(data.linkUrl), "Welfare_page", null)

            try {
                val map = ImmutableMap.of(
                    "名字", data.title,
                    "所在", "热门活动",
                    "位置", positionInt.toString()
                )
                InstallTracker.sendEvent("点击热门活动", map)
                // 神策埋点：点击商店活动位
                SensorTrackHelper.trackStoreActivityClick(this, getActivityId(), getName())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // 曝光埋点：神策 - 商店活动位曝光
        override fun getModuleName(): String = "福利页-热门活动"
        override fun getListPosition(): Int = positionInt
        override fun getTrackParams(): HashMap<String, Any> = hashMapOf()
        override fun getTrackApp(): AppData? = null
        fun getName(): String? = activityNameString
        fun getActivityId(): String? = activityIdString
    }

    /**
     * 按活动样式设置标签的背景、前景与左侧图标；样式之外的值为 -1，跳过对应设置。
     */
    private fun applyTagStyle(tag: TextView?, backgroundRes: Int, foregroundRes: Int, iconRes: Int) {
        tag ?: return
        if (backgroundRes != -1) tag.setBackgroundResource(backgroundRes)
        if (foregroundRes != -1) tag.foreground = tag.resources.getDrawable(foregroundRes, null)
        // setCompoundDrawablesWithIntrinsicBounds runs on every call, so an iconRes of -1 clears
        // an icon left over from an earlier bind. A -1 background or foreground, by contrast,
        // leaves the previous value in place.
        val icon: Drawable? = if (iconRes != -1) tag.resources.getDrawable(iconRes, null) else null
        tag.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }
}
