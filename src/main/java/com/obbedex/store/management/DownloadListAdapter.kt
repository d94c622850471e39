/*
 * Shows a list of PkgData download entries, one row per item, each built from an
 * AppButtonItemBinding and wired to its own click handlers and action button. replaceItems swaps
 * the whole list, and bind fills a row from the item at its position. While a row is attached to
 * the window, its holder is registered on the default EventBus. A posted PkgData whose id matches
 * the row's item then refreshes that row's status. Detaching the row unregisters its holder, and
 * releaseHolders unregisters all of them at once.
 */
package com.obbedex.store.management

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AppButtonItemBinding
import common.ImageLoader
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.user.login.ViewUtils
import com.obbedex.store.util.PackageUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.ClickDebounce

class DownloadListAdapter(
    private val mOnItemClickListener: (PkgData) -> Unit,
    private val mOnItemDeleteClickListener: (PkgData) -> Unit
) : RecyclerView.Adapter<DownloadListAdapter.ViewHolder>() {
    private val items = mutableListOf<PkgData>()
    /**
     * Holders that are currently attached and registered on EventBus; releaseHolders walks this
     * list to unregister them.
     */
    private val attachedHolders = ArrayList<ViewHolder>(3)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AppButtonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Clears the list and then copies the elements in, so later changes to the caller's list do
     * not reach the adapter; notifyDataSetChanged redraws every row.
     */
    fun replaceItems(data: List<PkgData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only holders of exactly the ViewHolder class are tracked, and a holder already in the
        // list is skipped. Unregistering before registering keeps a holder that is still
        // subscribed from being registered twice, which EventBus rejects with an exception. The
        // forced refresh brings the row up to date with changes it missed while off screen.
        if (holder.javaClass == ViewHolder::class.java && !attachedHolders.contains(holder)) {
            attachedHolders.add(holder)
            EventBus.getDefault().unregister(holder)
            EventBus.getDefault().register(holder)
            holder.refreshStatus(true)
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.javaClass == ViewHolder::class.java && attachedHolders.contains(holder)) {
            attachedHolders.remove(holder)
            EventBus.getDefault().unregister(holder)
        }
    }

    /**
     * Unregisters every tracked holder in one pass, for rows that will not get a detach callback.
     * The list is emptied, so a later detach finds nothing to remove.
     */
    fun releaseHolders() {
        for (holder in attachedHolders) {
            EventBus.getDefault().unregister(holder)
        }
        attachedHolders.clear()
    }

    inner class ViewHolder(private val mBinding: AppButtonItemBinding) : RecyclerView.ViewHolder(mBinding.root) {
        private var appData: AppData? = null
        private var pkgData: PkgData? = null

        /**
         * The delete button shows only when the item's stateValue is 6. progress is divided by
         * 1024 twice and shown with one decimal, so 3145728 gives "3.0 MB / s", and a null item
         * shows 0.0. Only the attach and event paths pass force; bind passes false right after it
         * has configured the action button.
         */
        fun refreshStatus(force: Boolean) {
            val current = pkgData
            mBinding.appDelete.visibility = if (current?.stateValue == 6) View.VISIBLE else View.GONE
            mBinding.priceView.text = String.format("%.1f MB / s", ((current?.progress ?: 0.0f) / 1024.0f) / 1024.0f)
            if (force) {
                mBinding.actionButton.refreshState()
            }
        }

        fun bind(position: Int) {
            val context = mBinding.root.context
            val data = items[position]
            val app = data.appData
            appData = app
            pkgData = data

            val badge = mBinding.badgeView
            ViewUtils.setRoundCorner(badge, 2131165608)
            val localDrawable = data.localIcon
            if (localDrawable != null) {
                ImageLoader.loadLocal(context, localDrawable, badge)
            } else {
                ImageLoader.load(context, app.iconUrl, badge, 2131231170)
            }

            val nickName = app.name
            // For a multi-user item, the title prefers extraInfo, and otherwise the label
            // PackageUtils returns for pkgName and multiUserId. A non-empty result is stored back
            // into extraInfo, so the label lookup runs once per item. If both are empty, or the
            // item is not multi-user, the app's name is shown.
            mBinding.titleView.text = if (data.isMultiUser) {
                val extraInfo = if (data.extraInfo.isNullOrEmpty()) {
                    PackageUtils.getAppLabel(context, data.pkgName, data.multiUserId)
                } else {
                    data.extraInfo
                }
                if (extraInfo.isNullOrEmpty()) {
                    nickName
                } else {
                    extraInfo.also { data.extraInfo = it }
                }
            } else {
                nickName
            }

            ClickDebounce.setOnSingleClick(mBinding.arrowView, onClick = ArrowClickHandler(context, data))
            ClickDebounce.setOnSingleClick<View>(mBinding.appDelete, onClick = DeleteClickHandler(data, this@DownloadListAdapter))

            val actionButton = mBinding.actionButton
            actionButton.setAppData(app)
            actionButton.setChannel(data)
            actionButton.setOnClickListener(ButtonClickListener())
            ClickDebounce.setOnSingleLongClick(actionButton, ButtonLongClickHandler(actionButton))

            refreshStatus(false)
            ClickDebounce.setOnSingleClick<View>(mBinding.root, onClick = RootClickHandler(this@DownloadListAdapter, data))
        }

        /**
         * Called on the main thread for each PkgData posted while this holder is registered; only
         * an event with a matching id triggers a forced refresh.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(pkgData: PkgData?) {
            if (pkgData?.id == this.pkgData?.id) {
                refreshStatus(true)
            }
        }
    }
}
