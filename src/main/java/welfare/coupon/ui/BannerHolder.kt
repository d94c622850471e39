/*
 * Shows one welfare banner image that opens the banner URL when tapped and reports exposure and
 * clicks. In init, the height is set as a fixed fraction of the available width; if that cannot
 * happen yet, it is retried once after the view is posted. bind stores the Banner, loads its image
 * and refreshes exposure. The click handler and tracking getters all read that stored banner.
 */
package welfare.coupon.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import com.google.common.collect.ImmutableMap
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.AppData
import com.obbedex.store.data.Banner
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoadUtil
import com.obbedex.store.view.ExposureViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class BannerHolder(
    private val inflater: LayoutInflater,
    private val container: ViewGroup
) : ExposureViewHolder(inflater.inflate(R.layout.item_welfare_banner, container, false)) {

    private var bannerData: Banner? = null
    private val bannerImageView: ImageView?

    init {
        // If layout params are missing or the width is not positive, the height is tried once more
        // after posting. A second failure leaves the XML height.
        if (!adjustBannerHeight()) {
            itemView.post { adjustHeightLater() }
        }
        bannerImageView = itemView.findViewById(R.id.iv)
        bannerImageView?.let {
            ViewHelper.setRoundOutlineRes(it, R.dimen.qb_px_15)
            it.setOnClickListener { v -> onBannerClick(v) }
        }
    }

    private fun onBannerClick(view: View?) {
        // Before the first bind, a click reaches only the auto-track call: no navigation and no
        // events.
        val data = bannerData ?: run {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        val context = itemView.context

        AppDetailNavigator.gotoUri(context, Uri.parse(data.url), "Welfare_page", null)

        try {
            val map = ImmutableMap.of("名字", data.title)
            InstallTracker.sendEvent("点击福利Banner", map)
            // 神策埋点：点击商店活动位
            SensorTrackHelper.trackStoreActivityClick(this, getActivityId(), getName())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun adjustHeightLater() {
        adjustBannerHeight()
    }

    /**
     * Returns true only when the height was actually written to the layout params.
     */
    private fun adjustBannerHeight(): Boolean {
        try {
            val layoutParams = itemView.layoutParams
            if (layoutParams != null) {
                // 总宽度 = 屏幕宽度 - 左右边距(qb_px_28 * 2)
                val totalWidth = itemView.resources.displayMetrics.widthPixels -
                        itemView.resources.getDimensionPixelSize(R.dimen.qb_px_28) * 2
                
                // The height follows the banner's width, e.g. 1000 px gives 287.
                if (totalWidth > 0) {
                    layoutParams.height = (totalWidth * 0.287202f).toInt()
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    // 曝光埋点：神策 - 商店活动位曝光
    override fun getModuleName(): String = "福利页-自定义banner"
    /**
     * The banner always reports list position 0.
     */
    override fun getListPosition(): Int = 0
    override fun getTrackParams(): HashMap<String, Any> = hashMapOf()
    override fun getTrackApp(): AppData? = null
    fun getName(): String? = bannerData?.title
    /**
     * The banner URL is reported as the activity id.
     */
    fun getActivityId(): String? = bannerData?.url

    fun bind(banner: Banner) {
        // Set before refreshExposure, so the exposure and click reports use this banner's title
        // and id.
        bannerData = banner
        ImageLoadUtil.loadImageSafe(itemView.context, banner.imageUrl, bannerImageView)
        setName(getName())
        refreshExposure()
    }
}
