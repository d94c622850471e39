/*
 * Builds and shows a dropdown popup that lists account strings, each row with a remove icon.
 * create assembles a FrameLayout holding a background "shadow" view sized to the rows, a
 * RecyclerView and a custom scroll bar linked to that list, then returns the popup, or null on
 * failure. The adapter works on its own copy of the accounts: removing a row calls the caller's
 * callback, drops the entry locally and then shrinks the shadow to fit. showBelow must be called
 * on the result of create to put the popup on screen under an anchor view.
 */
package com.obbedex.store.user.login.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.TextIconBinding
import com.obbedex.store.R
import com.obbedex.store.user.login.UiScale
import util.setOnThrottledClickListener

/**
 * yOffset is kept so the deferred show can use it as the vertical offset below the anchor.
 */
class ShareLoginPopup(
    width: Int,
    height: Int,
    private val yOffset: Int
) : PopupWindow(width, height) {

    companion object {
        /**
         * Returns null when context is null or when any building step throws, so callers must
         * handle null. The returned popup is not yet shown.
         */
        fun create(
            context: Context?,
            shareAccounts: List<String>,
            onItemClick: (String) -> Unit,
            onItemRemove: (String) -> Unit,
            onDismiss: () -> Unit
        ): ShareLoginPopup? {
            context ?: return null

            return try {
                val popupWidth = UiScale.scaleInt(340)
                val popupMaxHeight = UiScale.scaleInt(300)
                val yOffset = UiScale.scaleInt(8)
                val itemHeight = UiScale.scaleInt(40)
                val verticalPadding = UiScale.scaleInt(8)
                
                // Height the rows need, counting the padding above and below. With 3 accounts,
                // itemHeight 40 and padding 8, this is 3 × 40 + 8 × 2 = 136.
                val contentHeight = shareAccounts.size * itemHeight + verticalPadding * 2
                // The shadow is capped at the popup height. With 8 accounts the same numbers give
                // 336, which is cut to 300, while 136 stays 136. The window itself is always
                // popupMaxHeight tall.
                val shadowHeight = contentHeight.coerceAtMost(popupMaxHeight)
                val scrollBarHeight = UiScale.scaleInt(118)

                val popup = ShareLoginPopup(popupWidth, popupMaxHeight, yOffset)

                val contentView = FrameLayout(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }

                // Background view drawn behind the list; its height, not the window's, decides how
                // much background shows.
                val shadow = View(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        shadowHeight
                    )
                    setBackgroundResource(R.drawable.share_login_list_bg)
                }
                contentView.addView(shadow)

                val recycler = RecyclerView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    overScrollMode = View.OVER_SCROLL_NEVER
                    layoutManager = LinearLayoutManager(context)
                }

                // A fresh ArrayList, so the adapter's removals change only this copy and not the
                // caller's list.
                val shareLoginAccounts = ArrayList<String>()
                shareLoginAccounts.addAll(shareAccounts)

                val adapter = ShareAccountAdapter(
                    accounts = shareLoginAccounts,
                    itemHeight = itemHeight,
                    verticalPadding = verticalPadding,
                    shadowView = shadow,
                    onItemClick = { onItemClick(it) },
                    onItemRemove = { onItemRemove(it) }
                )

                recycler.adapter = adapter
                // This padding matches the verticalPadding counted twice in contentHeight, so the
                // shadow height lines up with the rows.
                recycler.setPadding(0, verticalPadding, 0, verticalPadding)
                // Lifting a finger on the list closes the popup; the event is not consumed.
                recycler.setOnTouchListener { _: View, event: MotionEvent? ->
                    if (event?.action == MotionEvent.ACTION_UP) {
                        try {
                            if (popup.isShowing) {
                                popup.dismiss()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Returning false leaves the event to the RecyclerView's own handling.
                    false
                }

                contentView.addView(recycler)

                // The scroll bar sits at the end edge, 8 scaled units wide, inset by the list
                // padding at top and bottom, and is linked to the recycler before being added.
                val scrollBar = MuMuVerticalScrollBar(context).apply {
                    val scrollBarWidth = UiScale.scaleInt(8)
                    layoutParams = FrameLayout.LayoutParams(
                        scrollBarWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        gravity = Gravity.END
                        topMargin = verticalPadding
                        bottomMargin = verticalPadding
                    }
                    addThumbView(scrollBarWidth, scrollBarHeight)
                    attachRecyclerView(recycler)
                    setScrollRate(0.8f)
                }

                contentView.addView(scrollBar)
                popup.contentView = contentView
                // Outside touches are delivered to the popup, and it takes focus while shown.
                popup.isOutsideTouchable = true
                popup.isFocusable = true
                // Runs on every dismissal, including the one triggered by lifting a finger on the
                // list.
                popup.setOnDismissListener {
                    onDismiss()
                }

                popup
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Shows the popup under the anchor, shifted down by yOffset; a failure is printed, not
         * thrown.
         */
        private fun showDropDownSafely(popup: ShareLoginPopup, anchor: View) {
            try {
                popup.showAsDropDown(anchor, 0, popup.yOffset)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing for a null anchor. Posting defers the show until the work already queued on the
     * anchor has run.
     */
    fun showBelow(anchor: View?) {
        if (anchor != null) {
            anchor.post {
                showDropDownSafely(this, anchor)
            }
        }
    }

    /**
     * Adapter over the popup's copy of the accounts; after creation it owns that list and the
     * shadow view's height.
     */
    private class ShareAccountAdapter(
        private val accounts: ArrayList<String>,
        private val itemHeight: Int,
        private val verticalPadding: Int,
        private val shadowView: View,
        private val onItemClick: (String) -> Unit,
        private val onItemRemove: (String) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = TextIconBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            // Removal runs in a fixed order: the caller's onItemRemove first, then the local
            // removal, so the caller is told before the row disappears.
            return ShareAccountViewHolder(
                binding = binding,
                itemHeight = itemHeight,
                onItemClick = onItemClick,
                onItemRemove = { account: String ->
                    onItemRemove(account)
                    removeAccount(account)
                }
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Skips positions outside the current list and holders of any other type.
            if (holder is ShareAccountViewHolder && position >= 0 && position < accounts.size) {
                holder.bind(shareAccount = accounts[position])
            }
        }

        override fun getItemCount(): Int {
            return accounts.size
        }

        /**
         * Only the first equal entry is removed, so duplicates stay; an unknown account changes
         * nothing. The shadow resize is posted so it runs after the data change notification.
         */
        fun removeAccount(account: String) {
            try {
                val position = accounts.indexOfFirst { it == account }
                if (position != -1) {
                    accounts.removeAt(position)
                    notifyDataSetChanged()
                    shadowView.post { shrinkShadow() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Recomputes the row height from the remaining count and only ever lowers the shadow. With
         * 8 accounts capped at 300, removing one gives 7 × 40 + 16 = 296, which replaces 300. The
         * shadow never grows back.
         */
        private fun shrinkShadow() {
            try {
                val contentHeight = accounts.size * itemHeight + verticalPadding * 2
                shadowView.layoutParams?.let { layoutParams ->
                    if (contentHeight < layoutParams.height) {
                        layoutParams.height = contentHeight
                        shadowView.layoutParams = layoutParams
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Row holder that keeps the last bound account, so clicks act on whatever was bound most
     * recently.
     */
    private class ShareAccountViewHolder(
        private val binding: TextIconBinding,
        private val itemHeight: Int,
        private val onItemClick: (String) -> Unit,
        private val onItemRemove: (String) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        private val accountName: TextView
            get() = binding.mumuSdkInputShareName

        private val removeView: ImageView
            get() = binding.mumuSdkInputShareRemove

        private val root: ConstraintLayout
            get() = binding.root

        private var account: String? = null

        init {
            val removeSize = UiScale.scaleInt(26)
            val textPadding = UiScale.scaleInt(12)
            val removeMargin = UiScale.scaleInt(7)
            val removePadding = UiScale.scaleInt(5)

            // The root's layoutParams may be null, and the height is set only when they exist;
            // reassigning the params makes the view apply the new height.
            root.apply {
                layoutParams?.let {
                    it.height = itemHeight
                    layoutParams = it
                }
                setBackgroundResource(R.drawable.share_login_item_bg)
                // Reads account at click time, so a recycled row reports its current account;
                // before the first bind a click does nothing.
                setOnThrottledClickListener { account?.let(onItemClick) }
            }

            accountName.apply {
                layoutParams.let {
                    // The margin is applied only to ConstraintLayout params; otherwise the view
                    // keeps its inflated layout.
                    if (it is ConstraintLayout.LayoutParams) {
                        it.marginStart = textPadding
                        layoutParams = it
                    }
                }
                UiScale.setScaledTextSize(this, 16)
            }

            removeView.apply {
                layoutParams.let {
                    if (it is ConstraintLayout.LayoutParams) {
                        it.width = removeSize
                        it.height = removeSize
                        it.marginEnd = removeMargin
                        layoutParams = it
                        // Padding shrinks the icon inside its square touch area.
                        setPadding(removePadding, removePadding, removePadding, removePadding)
                    }
                }
                setOnThrottledClickListener { account?.let(onItemRemove) }
            }
        }

        fun bind(shareAccount: String) {
            account = shareAccount
            accountName.text = shareAccount
        }
    }
}
