/*
 * Shows article cards in a RecyclerView, either as a preview capped at four items or as a paged
 * list that asks the fragment's presenter for more. Binding the last position calls loadMore,
 * which passes the app id, 5 and lastArticleId to loadGiftList, and the results come back through
 * appendItems, which clears loadingMore and inserts the new range. Selection is kept as an article
 * id in selectedId. A click in the full list changes it, and setSelectedId sends an "unselected"
 * payload to the old row so the payload overload of onBindViewHolder only clears that row's
 * highlight. Each click also notifies the listener and sends analytics events.
 */
package app.article

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import com.obbedex.store.R
import com.obbedex.store.appdetail.AppDetailFragment
import com.obbedex.store.data.ArticleCard
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.ImageLoadUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 文章列表适配器
 */
class ArticleAdapter(
    private val fragment: AppDetailFragment,
    private val columnCount: Int,
    private val limitItems: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list; getItemCount can expose fewer of these when limitItems is set.
     */
    private val articles: MutableList<ArticleCard> = ArrayList()
    /**
     * Article id of the highlighted row; clear resets it to 0.
     */
    private var selectedId = 0
    /**
     * Lives on the adapter and the holder is an inner class, so the 400 ms debounce in onItemClick
     * applies across all rows, not per row.
     */
    private var lastClickTime: Long = 0
    /**
     * Set by loadMore and cleared by appendItems, so only one page request is pending at a time.
     */
    private var loadingMore = false
    /**
     * Holds hasMore from the last appendItems; while false, loadMore returns at once.
     */
    private var showFooter = false
    private var listener: ArticleClickListener? = null
    /**
     * Worked out by the first onCreateViewHolder and reused; 0 means not yet computed.
     */
    private var itemWidth = 0

    /**
     * 设置文章点击监听器
     */
    fun setListener(listener: ArticleClickListener) {
        this.listener = listener
    }

    /**
     * Paging cursor that loadMore hands to the presenter; 0 when the list is empty.
     */
    private val lastArticleId: Int
        get() = if (articles.isEmpty()) 0 else articles[articles.size - 1].articleId

    /**
     * Each guard blocks a request: fixed-size mode, showFooter being false (no more pages), or a
     * request already in flight. loadingMore is cleared only in appendItems.
     */
    private fun loadMore() {
        if (limitItems || !showFooter || loadingMore) {
            return
        }
        loadingMore = true
        val app = fragment.trackApp
        if (app != null) {
            fragment.mPresenter.loadGiftList(app.appId, 5, this.lastArticleId, false)
        }
    }

    /**
     * Receives one page of results. An empty page with hasMore true asks again at once, because
     * loadingMore was just cleared. A non-empty page is inserted after the old end: 6 existing
     * plus 5 new gives notifyItemRangeInserted(6, 5).
     */
    fun appendItems(newArticles: List<ArticleCard>, hasMore: Boolean) {
        showFooter = hasMore
        loadingMore = false

        if (newArticles.isEmpty()) {
            loadMore()
        } else {
            val oldSize = articles.size
            articles.addAll(newArticles)
            notifyItemRangeInserted(oldSize, articles.size - oldSize)
        }

        if (showFooter) {
            // Rebinding the last row, if it is on screen, makes onBindViewHolder reach its
            // last-position check and call loadMore again while more pages remain.
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the id is absent.
     */
    fun indexOfArticle(articleId: Int): Int {
        for (i in articles.indices) {
            if (articles[i].articleId == articleId) return i
        }
        return -1
    }

    /**
     * With limitItems the count is capped at 4 by coerceAtMost, so positions past it are never
     * bound.
     */
    override fun getItemCount(): Int {
        return if (limitItems) {
            articles.size.coerceAtMost(4)
        } else articles.size
    }

    /**
     * Full list size, unlike getItemCount, which is capped in limitItems mode.
     */
    val articleCount: Int
        get() = articles.size

    /**
     * 0 when the list is empty, the same convention as lastArticleId.
     */
    val firstArticleId: Int
        get() = if (articles.isEmpty()) 0 else articles[0].articleId

    fun getSelectedId(): Int {
        return selectedId
    }

    /**
     * Only the previously selected row is notified; the caller highlights the new row itself, as
     * onItemClick does. If the old id is not in the list, for example 0 after clear, no row is
     * notified.
     */
    fun setSelectedId(newId: Int) {
        val oldId = selectedId
        if (newId == oldId) return

        selectedId = newId
        try {
            val count = articles.size
            for (i in 0 until count) {
                if (articles[i].articleId == oldId) {
                    // This payload sends the rebind to the three-argument onBindViewHolder, which
                    // clears the highlight without rebinding text or reloading the cover.
                    notifyItemChanged(i, "payload_article_unselected")
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * showFooter is set to false, so loadMore stays blocked until the next appendItems supplies
     * hasMore.
     */
    fun clear() {
        articles.clear()
        selectedId = 0
        showFooter = false
        notifyDataSetChanged()
    }

    /**
     * A full bind recomputes the highlight from selectedId, so a recycled holder takes the state
     * of its new article. Binding the last position is what starts paging.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArticleViewHolder) {
            holder.bind(articles[position])
            // Passes the same 4, columnCount and 3 that onCreateViewHolder gave
            // calcItemWidthWithMargin, together with the cached itemWidth.
            ViewHelper.setHolderWidthDeferred(holder, itemWidth, 4, columnCount, 3)
            holder.setSelectedState(articles[position].articleId == selectedId)
        }

        if (position == itemCount - 1) {
            loadMore()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (itemWidth <= 0) {
            // Computed from the first parent only; later holders reuse this width.
            itemWidth = ViewHelper.calcItemWidthWithMargin(parent, 4, columnCount, 3)
        }
        val inflater = LayoutInflater.from(parent.context)
        return ArticleViewHolder(inflater, parent)
    }

    /**
     * Only the first payload is checked. Any other payload, or none, falls through to super, which
     * runs the full two-argument bind. The "unselected" path returns early and never reaches the
     * loadMore check.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            if (payload is String && payload == "payload_article_unselected") {
                if (holder is ArticleViewHolder) {
                    holder.setSelectedState(false)
                }
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * 文章项 ViewHolder
     */
    private inner class ArticleViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.list_item_article,
            parent,
            false
        )
    ) {
        /**
         * findViewById returns null when an id is missing from the layout, so each view is
         * null-checked before use.
         */
        private val tagView: TextView?
        private val titleView: TextView?
        private val coverView: ImageView?
        private val selectedBar: View?
        private var article: ArticleCard? = null

        init {
            tagView = itemView.findViewById(R.id.item_tag)
            coverView = itemView.findViewById(R.id.imageView)
            titleView = itemView.findViewById(R.id.title)
            selectedBar = itemView.findViewById(R.id.selectedBar)

            val resources = itemView.resources
            if (resources != null) {
                // Rounds the cover image using the app_rounded_corner_radius dimension; skipped
                // when the view has no resources.
                ViewHelper.applyOutline(
                    coverView,
                    resources,
                    -1,
                    0f,
                    resources.getDimensionPixelSize(R.dimen.app_rounded_corner_radius)
                )
            }

            itemView.setOnClickListener { v: View? ->
                this.onItemClick(v)
            }
        }

        /**
         * Clicks less than 400 ms after the last accepted click on any row are dropped, but still
         * reported to trackViewOnClick. Clicks at t=1000, 1300 and 1450 give accepted, dropped,
         * accepted: the drop does not update lastClickTime, and 1450 minus 1000 is 450.
         */
        private fun onItemClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime < 400) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            lastClickTime = currentTime

            val item = article
            if (item != null) {
                try {
                    val id = item.articleId
                    if (listener != null) {
                        listener!!.onArticleClick(id, item.url)
                    }

                    // In preview mode the listener is told, but there is no selection change and
                    // no analytics event beyond the view click.
                    if (limitItems) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }

                    // setSelectedId only clears the old row, so this holder sets its own highlight
                    // right after.
                    setSelectedId(id)
                    setSelectedState(true)

                    // The app name is added only when non-empty, and a null title is sent as an
                    // empty string, both here and in the props below.
                    val eventData = HashMap<String?, Any>()
                    val app = fragment.trackApp
                    if (app != null) {
                        val appName = app.name
                        if (appName != null && appName.length > 0) {
                            eventData.put("应用名字", appName)
                        }
                    }
                    eventData.put("文章Id", id.toString())
                    val title = item.title
                    eventData.put("文章Title", if (title != null) title else "")

                    InstallTracker.sendEvent("点击文章", eventData)

                    val props = SensorTrackHelper.buildPairPropJson(
                        "title",
                        if (title != null) title else "",
                        "article_id",
                        id
                    )
                    SensorTrackHelper.trackResourceClickWithProps(props, "文章")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Every path through this method records the view click exactly once; the preview path
            // does it before its early return.
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * 将 24-bit 整数颜色值解析为 Android Color
         */
        private fun parseColor(colorValue: Int?): Int {
            if (colorValue == null) {
                return Color.WHITE
            }
            try {
                val r = (colorValue shr 16) and 0xFF
                val g = (colorValue shr 8) and 0xFF
                val b = colorValue and 0xFF
                return Color.rgb(r, g, b)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Color.WHITE
        }

        /**
         * 为标签视图创建带圆角的背景
         */
        private fun createTagBackground(color: Int, context: Context?): Drawable? {
            // White stands for "no tag colour", so a missing colour and 0xFFFFFF both give a null
            // background. The corner radius comes from R.dimen.x2, or 2 px without resources.
            if (color == Color.WHITE || context == null) {
                return null
            }
            try {
                val drawable = GradientDrawable()
                drawable.setShape(GradientDrawable.RECTANGLE)
                drawable.setColor(color)
                val resources = context.resources
                drawable.setCornerRadius(
                    if (resources != null)
                        resources.getDimensionPixelSize(R.dimen.x2).toFloat()
                    else
                        2f
                )
                return drawable
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Text and cover are set only when the card has them.
         */
        fun bind(data: ArticleCard?) {
            article = data
            val context = itemView.context

            // 标签名 + 颜色
            val tagName = if (data != null) data.tagType else null
            if (tagName != null && tagView != null) {
                tagView.setText(tagName)
            }
            val tagColorValue = if (data != null) data.tagColor else null
            if (tagView != null) {
                // The background is assigned on every bind, so a white or missing colour replaces
                // the previous card's background with null.
                val bg = createTagBackground(parseColor(tagColorValue), context)
                tagView.setBackground(bg)
            }

            // 封面
            val coverUrl = if (data != null) data.titleImage else null
            if (coverUrl != null) {
                ImageLoadUtil.loadImageForFragment(fragment, coverUrl, coverView)
            }

            // 标题
            val title = if (data != null) data.title else null
            if (title != null && titleView != null) {
                titleView.setText(title)
            }
        }

        /**
         * 设置选中状态
         */
        fun setSelectedState(selected: Boolean) {
            // Does nothing in preview mode, so preview rows never show a highlight.
            try {
                if (limitItems) return
                if (selected) {
                    itemView.setBackgroundResource(R.drawable.default_icon_bg)
                } else {
                    itemView.setBackground(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
