/*
 * Shows the user's appointments as RecyclerView rows between a fixed header at position 0 and a
 * load-more footer at the last position; when there are no appointments only the header exists.
 * The fragment feeds pages in through addAppointments, which drops entries whose primary package
 * is already installed, and single-item changes through updateAppointment, which matches rows by
 * app id. The footer holder's load-more callback marks loadingMore and asks the presenter for the
 * next page, using the last row's app id as the cursor, or 0 when the list is empty. The next
 * addAppointments call clears loadingMore again, so a page request and its delivery must
 * alternate.
 */
package com.obbedex.store.user.appointment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.AppViewHolder
import com.obbedex.store.R
import com.obbedex.store.data.AppData
import com.obbedex.store.view.HintViewHolder
import com.obbedex.store.view.RecommendViewHolder

class AppointmentAdapter(private val presenter: AppointmentPresenter?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row data only; list index i is shown at adapter position i + 1 because of the header.
     */
    private val appointments = ArrayList<AppData>()
    /**
     * Set from the last page's nomore flag; once true, further non-restore pages are ignored.
     */
    private var noMore = false
    /**
     * True between a footer load-more request and the next addAppointments call.
     */
    private var loadingMore = false

    companion object {
        val viewTypes = ViewTypes()
    }

    fun hasAppointments(): Boolean {
        return appointments.isNotEmpty()
    }

    fun updateAppointment(data: AppData) {
        // Unknown app ids are ignored, so an update for an app that was never listed, or was
        // filtered as installed, changes nothing.
        val target = appointments.firstOrNull { it.getAppId() == data.getAppId() } ?: return
        val insertPosition = appointments.indexOf(target)
        if (!data.isUserMakeReservation()) {
            appointments.remove(target)
            // The +1 skips the header; for example, removing list index 2 removes adapter position
            // 3.
            notifyItemRemoved(insertPosition + 1)
            // The footer row goes together with the last row
            if (appointments.isEmpty()) notifyItemRemoved(1)
        } else {
            appointments.remove(target)
            appointments.add(insertPosition, data)
            notifyItemChanged(insertPosition + 1)
        }
    }

    /**
     * Restore replaces the whole list; otherwise items are appended after the current rows, just
     * before the footer.
     */
    fun addAppointments(items: List<AppData>, restore: Boolean, nomore: Boolean) {
        var startPosition: Int
        var itemCount: Int
        loadingMore = false
        if (restore) {
            appointments.clear()
            notifyDataSetChanged()   // the old rows are gone: the ranges notified below alone leave the list inconsistent
        }
        // A non-restore page that arrives after noMore is set is dropped entirely, and loadingMore
        // is still cleared.
        if (restore || !noMore) {
            // This is the footer's current position, so inserting here pushes the footer down;
            // with an empty list it is 1, right after the header.
            startPosition = appointments.size + 1
            itemCount = 0
            items.forEach { data ->
                val pkgData = data.getPrimaryPkgData()
                if (pkgData != null && pkgData.isInstalled()) {
                    // 已安装到设备，不在预约列表中显示（过滤掉）
                } else {
                    appointments.add(data)
                    itemCount++
                }
            }
            noMore = nomore
            // The footer row is added together with the first rows
            if (startPosition == 1 && itemCount > 0) itemCount++
            notifyItemRangeInserted(startPosition, itemCount)
            // If every item was filtered out and the list is still empty, this position is 0, the
            // header.
            notifyItemChanged(getItemCount() - 1) // Update footer
        }
    }

    /**
     * With 3 appointments the count is 5: header 0, rows 1 to 3, footer 4.
     */
    override fun getItemCount(): Int = if (appointments.isEmpty()) 1 else appointments.size + 2

    /**
     * For an empty list, position 0 matches the header branch first, so the lone row is never
     * treated as a footer.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> ViewTypes.getHeaderType(viewTypes)
        itemCount - 1 -> ViewTypes.getFooterType(viewTypes)
        else -> ViewTypes.getItemType(viewTypes)
    }

    /**
     * Header holders get no bind call, and the footer redraws its state from loadingMore and
     * noMore.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AppViewHolder -> holder.bind(appointments[position - 1], position - 1)
            is LoadMoreViewHolder -> holder.bindFooter(loadingMore, noMore)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ViewTypes.getHeaderType(viewTypes) -> HintViewHolder(
            LayoutInflater.from(parent.context),
            parent,
            R.drawable.gd,
            R.string.x9
        )

        ViewTypes.getItemType(viewTypes) -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bk, parent, false)
            val padding = parent.resources.getDimensionPixelSize(R.dimen.ci)
            view.setPadding(padding, padding, padding, padding)
            view.setBackgroundResource(R.color.bz)
            AppViewHolder(view, "我的预约", "我的预约").apply {
                setCallback(ItemClickListener)
            }
        }

        ViewTypes.getFooterType(viewTypes) -> LoadMoreViewHolder(
            LayoutInflater.from(parent.context),
            parent
        ) {
            loadingMore = true
            presenter?.loadAppointments(if (appointments.isEmpty()) 0 else appointments[(appointments.size - 1)].getAppId())
        }

        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    /**
     * Header is 1, item is 2 and footer is 3; the companion accessors read these through the
     * shared viewTypes instance.
     */
    class ViewTypes {
        private fun itemTypeValue(): Int = 2
        private fun footerTypeValue(): Int = 3
        private fun headerTypeValue(): Int = 1

        companion object {
            fun getItemType(v: ViewTypes): Int = v.itemTypeValue()
            fun getFooterType(v: ViewTypes): Int = v.footerTypeValue()
            fun getHeaderType(v: ViewTypes): Int = v.headerTypeValue()
        }
    }

    /**
     * Callback handed to each row's AppViewHolder. Rows leave or change through updateAppointment
     * (AppData events), so nothing more is needed here.
     */
    private object ItemClickListener : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Calls the base onLoadMore before the adapter's callback, so the base behaviour runs before
     * the presenter request.
     */
    private class LoadMoreViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        private val loadMore: () -> Unit
    ) : RecommendViewHolder(inflater, parent) {
        override fun onLoadMore() {
            super.onLoadMore()
            loadMore.invoke()
        }
    }
}
