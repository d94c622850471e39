/*
 * Lists welfare gifts between a header row at position 0 and a load-more footer at the last
 * position, so gift i sits at position i + 1. appendGifts adds a page and notifies the inserted
 * rows. The footer's callback marks a load as running and asks the presenter for the page after
 * the last gift's appId.
 */
package com.obbedex.store.welfare

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.data.welfare.WelfareGift
import com.obbedex.store.view.HintViewHolder
import com.obbedex.store.view.RecommendViewHolder

class WelfareGiftAdapter(private val loadMoreListener: WelfareGiftsPresenter?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val gifts = mutableListOf<WelfareGift>()
    private var hasMore = false
    private var loading = false

    /**
     * Cleared first so the footer rebound below no longer shows a load in progress.
     */
    fun appendGifts(welfareGifts: List<WelfareGift>, moreAvailable: Boolean) {
        loading = false
        if (!hasMore) {
            val endIndex = gifts.size + 1
            // The first non-empty page also creates the footer, so 5 gifts into an empty list
            // notify 6 rows from position 1; later pages are inserted where the footer stood and
            // push it down.
            val footerAdded = gifts.isEmpty() && welfareGifts.isNotEmpty()
            gifts.addAll(welfareGifts)
            hasMore = moreAvailable
            notifyItemRangeInserted(endIndex, welfareGifts.size + if (footerAdded) 1 else 0)
            // Rebinds the footer with the new loading and hasMore values.
            notifyItemChanged(itemCount - 1)
        }
    }

    fun hasGifts() = gifts.isNotEmpty()

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Matched before the footer case, so when there are no gifts the only row stays the
            // header.
            0 -> loadingTypeId()
            itemCount - 1 -> loadMoreTypeId()
            else -> itemTypeId()
        }
    }

    // Header, gifts and footer; only the header while there are no gifts
    override fun getItemCount(): Int {
        return if (gifts.isEmpty()) {
            1
        } else {
            gifts.size + 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WelfareGiftViewHolder -> {
                // Removes the header offset to index into gifts.
                val realPosition = position - 1
                holder.bind(gifts[realPosition], realPosition)
            }

            is LoadMoreViewHolder -> {
                holder.bindFooter(loading, hasMore)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            loadingTypeId() -> {
                val inflater = LayoutInflater.from(context)
                HintViewHolder(inflater, parent, R.drawable.recommendLoadingRes, R.string.loadingMore)
            }

            itemTypeId() -> {
                val inflater = LayoutInflater.from(parent.context)
                val itemView = inflater.inflate(R.layout.gift_item, parent, false)
                WelfareGiftViewHolder(itemView)
            }

            loadMoreTypeId() -> {
                val inflater = LayoutInflater.from(parent.context)
                LoadMoreViewHolder(inflater, parent) {
                    loading = true
                    // Passed as the paging key; 0 when no gift is loaded.
                    val lastGiftId = if (gifts.isEmpty()) 0 else gifts[gifts.size - 1].appId
                    loadMoreListener?.loadGifts(lastGiftId)
                }
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    private class LoadMoreViewHolder(inflater: LayoutInflater, parent: ViewGroup, private val loadMoreAction: () -> Unit) : RecommendViewHolder(inflater, parent) {

        /**
         * Runs the base behaviour, then the adapter's callback.
         */
        override fun onLoadMore() {
            super.onLoadMore()
            loadMoreAction.invoke()
        }

    }

    companion object ViewType {

        private fun loadingTypeId() = 1
        private fun itemTypeId() = 2
        private fun loadMoreTypeId() = 3

    }

}
