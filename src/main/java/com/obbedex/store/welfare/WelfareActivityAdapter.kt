/*
 * Shows welfare activities in a RecyclerView as a header row, one row per activity, and a
 * load-more footer. Pages arrive through appendActivities, which appends to the in-memory list and
 * notifies the inserted range. The footer's load-more callback marks the adapter as loading and
 * asks the presenter for the page after the last item's position. Once a page reports noMore,
 * later appends are dropped.
 */
package com.obbedex.store.welfare

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.data.welfare.WelfareActivity
import com.obbedex.store.view.FooterViewHolder
import com.obbedex.store.view.ItemViewHolder

class WelfareActivityAdapter(
    private val listener: WelfareActivitiesPresenter?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * View-type codes: header 1, activity row 2, footer 3; onCreateViewHolder switches on
         * these.
         */
        private fun getItemType(): Int = 2
        private fun getFooterType(): Int = 3
        private fun getHeaderType(): Int = 1
    }

    /**
     * Set to true by the first append that reports no more pages and never reset, so all later
     * pages are ignored.
     */
    private var noMore = false
    /**
     * Set by the footer callback and cleared on each append; passed to the footer on bind.
     */
    private var loading = false
    private val items = mutableListOf<WelfareActivity>()

    fun appendActivities(welfareActivities: List<WelfareActivity>, noMore: Boolean) {
        // Cleared even when the page is dropped, so the footer stops showing loading.
        loading = false
        if (!this.noMore) {
            val oldCount = this.items.size
            this.items.addAll(welfareActivities)
            this.noMore = noMore
            // Offset by one for the header row
            // The footer row is added together with the first items
            val footerAdded = if (oldCount == 0 && welfareActivities.isNotEmpty()) 1 else 0
            // Positions shift by one for the header. Example: 0 old items, 5 new gives an insert
            // at 1 of 6 rows (items plus the new footer); 5 old, 3 new gives an insert at 6 of 3
            // rows, pushing the footer from 6 to 9.
            this.notifyItemRangeInserted(oldCount + 1, welfareActivities.size + footerAdded)
            // Rebinds the last row so the footer shows the new loading and noMore state; while the
            // list is still empty this row is the header.
            notifyItemChanged(itemCount - 1)
        }
    }

    fun hasItems(): Boolean = items.isNotEmpty()

    // Only the header while empty; otherwise header, items and the load-more footer
    override fun getItemCount(): Int {
        return if (items.isEmpty()) {
            1
        } else {
            items.size + 2
        }
    }

    /**
     * Position 0 is checked first, so with an empty list the single row is the header, never the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return getHeaderType()
        if (position == itemCount - 1) return getFooterType()
        return getItemType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WelfareActivityViewHolder -> {
                // Converts an adapter position to a list index by skipping the header row.
                val itemPos = position - 1
                holder.bind(items[itemPos], itemPos)
            }
            is LoadMoreViewHolder -> {
                holder.bind(loading, noMore)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        when (viewType) {
            getHeaderType() -> {
                val inflater = LayoutInflater.from(context)
                return ItemViewHolder(
                        inflater,
                        parent,
                        R.drawable.recommend_header_bg,
                        R.string.recommend_activities
                )
            }
            getFooterType() -> {
                val inflater = LayoutInflater.from(parent.context)
                return LoadMoreViewHolder(inflater, parent) {
                    loading = true
                    // The next page is keyed by the last loaded item's position field, or 0 when
                    // nothing is loaded.
                    val markId = if (items.isEmpty()) 0 else items.last().position
                    listener?.loadActivities(markId)
                }
            }
            getItemType() -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.welfare_activity_layout, parent, false)
                return WelfareActivityViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    private class LoadMoreViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        private val loadMore: () -> Unit
    ) : FooterViewHolder(inflater, parent) {
        override fun onLoadMore() {
            super.onLoadMore()
            loadMore()
        }
    }
}
