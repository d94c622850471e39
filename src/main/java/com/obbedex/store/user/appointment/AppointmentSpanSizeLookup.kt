package com.obbedex.store.user.appointment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The header and the footer of the appointment grid span the whole row; each appointment takes
 * one column.
 */
class AppointmentSpanSizeLookup(private val recyclerView: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val adapter = recyclerView.adapter ?: return 1
        val spanCount = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val viewType = adapter.getItemViewType(position)
        return if (viewType == AppointmentAdapter.ViewTypes.getItemType(AppointmentAdapter.viewTypes)) 1 else spanCount
    }
}
