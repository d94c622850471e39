/*
 * Lays out the welfare page as up to four stacked sections: popular activities, special-discount
 * coupons, a banner and gifts. A section appears only when its data is non-empty. The presenter
 * stores page and gift data through the two setters, and getItemCount turns that data into an
 * ordered list of section tags. getItemViewType maps that list to view types, and binding reads
 * the stored data again for each section's holder.
 */
package com.obbedex.store.welfare

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.data.Banner
import com.obbedex.store.data.WelfareGiftData
import com.obbedex.store.data.WelfarePageData
import com.obbedex.store.recommend.view.HoverScaleParentImpl
import com.obbedex.store.view.ExposureAdapter
import welfare.coupon.ui.ActivityRowHolder
import welfare.coupon.ui.BannerHolder
import welfare.coupon.ui.CouponSectionHolder
import welfare.coupon.ui.WelfareGiftSectionHolder

/**
 * The presenter must also be a WelfarePresenter, because the gift and coupon holders cast it; any
 * other WelfareListener throws when those sections are created.
 */
class WelfarePageAdapter(
    private val presenter: WelfareListener,
    private val parentView: HoverScaleParentImpl.HoverScaleParentRV?
) : ExposureAdapter() {
    private var pageData: WelfarePageData? = null
    private var giftData: WelfareGiftData? = null
    /**
     * Filled only by getItemCount and read by getItemViewType, which therefore depends on a count
     * query having run first.
     */
    private val sectionTypes = ArrayList<String>()

    /**
     * Only stores the data and does not notify, so the caller must refresh the adapter afterwards.
     */
    fun setPageData(data: WelfarePageData?) {
        pageData = data
    }

    fun setGiftData(data: WelfareGiftData?) {
        giftData = data
    }

    // Rebuilds the list of non-empty sections on every count query
    override fun getItemCount(): Int {
        sectionTypes.clear()
        val pageData = pageData
        if ((pageData?.popularActivities?.activitiesInfo?.size ?: 0) > 0) {
            sectionTypes.add(TYPE_ACTIVITY)
        }
        if ((pageData?.specialDiscount?.couponsInfo?.size ?: 0) > 0) {
            sectionTypes.add(TYPE_COUPON)
        }
        if ((pageData?.banners?.size ?: 0) > 0) {
            sectionTypes.add(TYPE_BANNER)
        }
        if ((giftData?.giftsInfo?.size ?: 0) > 0) {
            sectionTypes.add(TYPE_GIFT)
        }
        return sectionTypes.size
    }

    override fun getItemViewType(position: Int): Int {
        // A position outside the last computed section list falls back to the gift view type.
        return if (position < 0 || position >= sectionTypes.size) {
            VIEW_GIFT
        } else {
            when (sectionTypes[position]) {
                TYPE_BANNER -> VIEW_BANNER
                TYPE_GIFT -> VIEW_GIFT
                TYPE_ACTIVITY -> VIEW_ACTIVITY
                TYPE_COUPON -> VIEW_COUPON
                else -> VIEW_GIFT
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ActivityRowHolder) {
            pageData?.let { pageData ->
                holder.bind(pageData.popularActivities)
            }
        } else if (holder is CouponSectionHolder) {
            pageData?.specialDiscount?.let { couponData ->
                holder.bindData(couponData)
            }
        } else if (holder is WelfareGiftSectionHolder) {
            giftData?.let { giftData ->
                holder.bind(giftData)
            }
        } else if (holder is BannerHolder) {
            // Only the first banner is shown, even when several are supplied.
            pageData?.banners?.get(0)?.let { data: Banner ->
                holder.bind(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            VIEW_BANNER -> {
                BannerHolder(inflater, parent)
            }
            VIEW_GIFT -> {
                WelfareGiftSectionHolder(inflater, parent, presenter as WelfarePresenter)
            }
            VIEW_ACTIVITY -> {
                ActivityRowHolder(inflater, parent, parentView)
            }
            VIEW_COUPON -> {
                CouponSectionHolder(inflater, parent, presenter as WelfarePresenter)
            }
            else -> {
                ActivityRowHolder(inflater, parent, parentView)
            }
        }
    }

    companion object {
        private const val VIEW_ACTIVITY = 1
        private const val VIEW_COUPON = 2
        private const val VIEW_BANNER = 3
        private const val VIEW_GIFT = 4

        private const val TYPE_ACTIVITY = "ACTIVITY"
        private const val TYPE_COUPON = "COUPON"
        private const val TYPE_BANNER = "BANNER"
        private const val TYPE_GIFT = "GIFT"
    }
}
