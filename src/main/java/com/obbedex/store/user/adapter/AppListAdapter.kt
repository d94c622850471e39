/*
 * Shows AppData rows whose height is the parent's height split evenly by rowCount, using view
 * holders built on the shared AppViewHolder base with a fixed page label. setData replaces the
 * whole list and redraws every row. onCreateViewHolder measures the parent and records itemHeight,
 * and onBindViewHolder passes it to each bind so recycled rows are resized to match.
 */
package com.obbedex.store.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obbedex.store.R
import com.obbedex.store.data.AppData

class AppListAdapter(
    private val rowCount: Int = 4,
    private val trackEvent: String,
    private val refreshAppointment: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned list: setData copies the caller's items into it, so later changes to the caller's list
     * don't show here until setData is called again.
     */
    private val appList = mutableListOf<AppData>()

    /**
     * Zero means no row height is known yet, and holders then leave their height alone; it is only
     * updated by a parent that already has a non-zero height.
     */
    private var itemHeight = 0

    override fun getItemCount() = appList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserAppViewHolder) {
            holder.bind(appList[position], position, itemHeight)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (parent.height != 0) {
            // Integer division, e.g. an 802px parent with rowCount 4 gives 200px rows. A parent
            // that isn't laid out yet (height 0) keeps the previous value.
            itemHeight = parent.height / rowCount
        }
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user_center_appointment_recommend, parent, false)
        if (itemHeight != 0) {
            // Reuses the inflated params when present, otherwise creates full-width params with
            // the computed height.
            itemView.layoutParams =
                itemView.layoutParams?.apply {
                    height = itemHeight
                } ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
        }
        return UserAppViewHolder(itemView, trackEvent).apply {
            setCallback(refreshAppointment)
        }
    }

    fun setData(appList: List<AppData>) {
        this.appList.clear()
        this.appList.addAll(appList)
        notifyDataSetChanged()
    }

    class UserAppViewHolder(private val root: View, trackEvent: String) :
        com.obbedex.store.AppViewHolder(root, trackEvent, "用户页面") {

        init {
            itemView.setBackgroundResource(R.drawable.bg_user_center_appointment_card)
            root.resources?.run {
                val v = getDimensionPixelSize(R.dimen.layout_margin_16)
                itemView.setPadding(v, 0, v, 0)
            }
        }

        private fun applyItemHeight(itemHeight: Int) {
            if (itemHeight != 0) {
                // Reassigns params only when the height differs, so binding a row that is already
                // the right size causes no extra layout pass.
                if (root.height != itemHeight) {
                    root.layoutParams = root.layoutParams?.apply {
                        height = itemHeight
                    } ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                }
            }
        }

        fun bind(data: AppData, position: Int, itemHeight: Int) {
            // Height is applied before the base bind fills in the row.
            applyItemHeight(itemHeight)
            super.bind(data, position)
        }
    }
}
