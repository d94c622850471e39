/*
 * Shows a list of PkgData entries in a RecyclerView and sends row clicks and delete clicks to the
 * two callbacks given to the constructor. Each row has an icon, a label, a download speed, a QR
 * code button, a delete button that is sometimes hidden, and an action button. replaceItems swaps
 * the whole backing list and rebinds every row through PkgViewHolder.bind. While a row is attached
 * to the window, its holder is registered with the default EventBus, so a posted PkgData with the
 * same id refreshes that row on the main thread. clearHolder unregisters every holder that is
 * still tracked.
 */
package com.obbedex.store.management

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.base.AppActionHandler
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.PackageUtils
import com.obbedex.store.widget.QrCodeDialog
import databinding.ItemPkgBinding
import util.setOnThrottledClickListener
import ext.onEnabledChanged
import app.apk.ImageLoader.loadDrawable
import app.apk.ImageLoader.loadImage
import fake.com.android.providers.downloads.SpeedReporter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.install.track.SensorTrackHelper

class PkgAdapter(
    private val mOnItemClickListener: (PkgData) -> Unit,
    private val mOnItemDeleteClickListener: (PkgData) -> Unit,
) : RecyclerView.Adapter<PkgAdapter.PkgViewHolder>() {
    /**
     * The adapter owns this list; replaceItems copies into it, so later changes to the caller's
     * list are not seen until the next replaceItems.
     */
    private val items = mutableListOf<PkgData>()
    /**
     * Holds the holders that are attached and registered with the default EventBus, so that
     * clearHolder can unregister them.
     */
    private val allHolders = ArrayList<PkgViewHolder>(3)

    override fun getItemCount(): Int {
        return items.size
    }

    fun replaceItems(data: List<PkgData>) {
        items.clear()
        items.addAll(data)
        // Every row is rebound, because the new list is not diffed against the old one.
        notifyDataSetChanged()
    }

    fun clearHolder() {
        allHolders.forEach {
            EventBus.getDefault().unregister(it)
        }
        allHolders.clear()
    }

    /**
     * Inner so it can reach getItem and the adapter's callbacks; pkgData keeps the last bound
     * item, which refreshStatus and onEvent read.
     */
    inner class PkgViewHolder(private val mBinding: ItemPkgBinding) : RecyclerView.ViewHolder(mBinding.root) {
        private var appData: AppData? = null
        private var pkgData: PkgData? = null

        fun bind(position: Int) {
            val context = mBinding.root.context
            val item = getItem(position)
            val itemAppData = item.appData
            appData = itemAppData
            pkgData = item

            val iv = mBinding.icon
            ViewHelper.setRoundOutlineRes(iv, R.dimen.pkg_icon_corner)
            // A local icon is used before itemAppData.icon, and the default icon covers a failed
            // remote load.
            if (item.localIcon != null) loadDrawable(context, item.localIcon, iv)
            else loadImage(context, itemAppData.icon, iv, R.drawable.ic_default_app_icon_p6)

            val pkgLabel = mBinding.name
            // 优先使用已保存的标签，若未设置则获取并保存
            var displayName: CharSequence? = itemAppData.name

            // The lookup uses multiUserId, so the same package installed for another user can show
            // a different label; when nothing is found, itemAppData.name stays.
            if (item.isInstalled) {
                var label: CharSequence? = item.extraInfo

                if (label.isNullOrEmpty()) {
                    label = PackageUtils.getAppLabelForUser(context, item.pkgName, item.multiUserId)
                }

                if (!label.isNullOrEmpty()) {
                    item.extraInfo = label.toString()
                    displayName = label
                }
            }

            pkgLabel.text = if (displayName.isNullOrEmpty()) itemAppData.name else displayName

            val qrcodeBtn = mBinding.qrCode
            qrcodeBtn.setOnThrottledClickListener {
                QrCodeDialog.create(context, item)
                //二维码统计
                SensorTrackHelper.trackDownloadButtonClick("二维码", item)

                SensorTrackHelper.trackQrCodeExposure("下载按钮浮层", item)
            }

            val deleteBtn = mBinding.appDelete
            deleteBtn.setOnThrottledClickListener {
                // flags is set to -1 on the shared PkgData before the callback runs, so the
                // callback and anything else holding this item see the change.
                item.flags = -1
                mOnItemDeleteClickListener(item)

                //删除统计
                SensorTrackHelper.trackDownloadButtonClick("删除", item)
            }

            val appButton = mBinding.appButton
            appButton.setAppData(itemAppData)
            appButton.setChannel(item)
            // Each override calls super first so the normal resume or pause action still happens,
            // then records a tracking event.
            appButton.setOnClickListener(object : AppActionHandler() {
                override fun onClickDownloadPaused(pkgData: PkgData?, appData: AppData?, vararg args: Any?) {
                    super.onClickDownloadPaused(pkgData, appData, *args)
                    //继续下载统计
                    SensorTrackHelper.trackDownloadButtonClick("继续下载", pkgData)
                }

                override fun onClickDownloading(pkgData: PkgData?, appData: AppData?, vararg args: Any?) {
                    super.onClickDownloading(pkgData, appData, *args)
                    //暂停下载统计
                    SensorTrackHelper.trackDownloadButtonClick("暂停下载", pkgData)
                }
            })

            appButton.onEnabledChanged { enabled ->
                // enabled=true -> #B0C1C7, enabled=false -> #c9d5d9
                val color = if (enabled) Color.parseColor("#B0C1C7") else Color.parseColor("#c9d5d9")
                appButton.setRimColor(color)
            }

            // Passes false so the action button is not redrawn during bind; attaching and matching
            // events redraw it.
            refreshStatus(false)

            val root = mBinding.root
            root.setOnThrottledClickListener {
                mOnItemClickListener.invoke(item)
            }
        }

        /**
         * 额外刷新按钮的渲染
         * @param refreshBtn 是否需要刷新按钮
         */
        fun refreshStatus(refreshBtn: Boolean) {
            //状态为 6 时才显示删除按钮
            val visible = pkgData?.stateValue == 6

            mBinding.appDelete.visibility = if (visible) View.VISIBLE else View.GONE

            // The reported speed is divided by 1024 twice, so 3145728 becomes 3.0 and shows as
            // "3.0 MB / s"; with no bound item it shows 0.0. String.format uses the default
            // locale, so the decimal separator can differ.
            val speedValue = (pkgData?.let { SpeedReporter.getSpeed(it.downloadId).toFloat() } ?: 0f) / 1024f / 1024f
            mBinding.speed.text = String.format("%.1f MB / s", speedValue)

            if (refreshBtn) {
                mBinding.appButton.refreshView()
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(item: PkgData?) {
            // Every PkgData posted to the default EventBus reaches every registered holder, and
            // only the row whose bound item has the same id refreshes, action button included.
            if (item?.id == pkgData?.id) {
                refreshStatus(true)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PkgViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView adds the row view itself.
        return PkgViewHolder(ItemPkgBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: PkgViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * recyclerView添加时,注册事件
     */
    override fun onViewAttachedToWindow(holder: PkgViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.javaClass == PkgViewHolder::class.java && !allHolders.contains(holder)) {
            allHolders.add(holder)
            // EventBus register throws for a subscriber that is already registered, so
            // unregistering first avoids that; refreshStatus(true) then catches up on changes
            // posted while the row was detached.
            EventBus.getDefault().unregister(holder)
            EventBus.getDefault().register(holder)
            holder.refreshStatus(true)
        }
    }

    /**
     * recyclerView释放时,注销事件
     */
    override fun onViewDetachedFromWindow(holder: PkgViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.javaClass == PkgViewHolder::class.java && allHolders.contains(holder)) {
            allHolders.remove(holder)
            EventBus.getDefault().unregister(holder)
        }
    }

    private fun getItem(position: Int): PkgData {
        return items[position]
    }
}
