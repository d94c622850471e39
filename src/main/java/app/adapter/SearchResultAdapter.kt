/*
 * Drives a mixed search-result list that has two modes. When results is non-empty, each
 * SearchMixInfo becomes a row: "app" entries at positions 0–2 get a full app row, later "app"
 * entries get a one-line keyword row, and every other type gets a command row. When results is
 * empty and a keyword is set, the list shows a header, a no-data line and up to ten grid cells
 * filled from moreApps. Clicks reach the adapter's ItemClickListener and are also passed to the
 * tracking helpers. The inner holders read adapter state directly, such as keyword and listener.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.install.track.SensorTrackHelper
import com.obbedex.store.R
import com.obbedex.store.base.AppActionHandler
import com.obbedex.store.base.TrackedAppClickHandler
import com.obbedex.store.data.AppData
import com.obbedex.store.data.search.SearchMixInfo
import com.obbedex.store.search.SearchCommandHolder
import com.obbedex.store.search.SearchResultAdapter2
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.AppViewUtils
import com.obbedex.store.util.ImageLoadUtil
import com.obbedex.store.util.TextStrokeUtils
import com.obbedex.store.view.ExposureAdapter
import com.obbedex.store.view.ExposureViewHolder
import com.obbedex.store.view.RoundAppButton
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import listener.FragmentClickListener
import com.obbedex.store.data.search.SearchMixData

// 混合搜索结果的条目类型
private const val SEARCH_MIXED_APP = 1
/**
 * These values come from getItemViewType and are switched on in onCreateViewHolder. Any value not
 * matched there falls through to the grid holder.
 */
private const val SEARCH_MIXED_KEYWORD = 2
private const val SEARCH_MIXED_COMMAND = 3
private const val SEARCH_MIXED_HEADER = 4
private const val SEARCH_MIXED_GRID = 5  // 下面的九宫格
private const val SEARCH_MIXED_NO_DATA = 6  // 暂无数据

class SearchResultAdapter : ExposureAdapter() {
    /**
     * Backs the first mode. updateResults clears and refills this same list object, so a list
     * handed in through setResults is changed in place.
     */
    private var results: MutableList<SearchMixInfo> = mutableListOf()
    /**
     * Supplies the grid cells when results is empty. setMoreApps copies elements into this list
     * rather than keeping the caller's list.
     */
    private var moreApps = mutableListOf<AppData>()
    private var listener: ItemClickListener? = null
    /**
     * When results is empty, null here gives zero rows. A non-null value enables the header row,
     * and the header holder also displays this value.
     */
    private var keyword: String? = null

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, app: AppData)
    }

    fun getKeyword(): String? {
        return keyword
    }

    /**
     * Swaps the reference only; no notify call is made here.
     */
    fun setResults(r: MutableList<SearchMixInfo>) {
        results = r
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setMoreApps(newData: List<AppData>) {
        moreApps.clear()
        moreApps.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Returns true at ten or more entries, which matches the ten-cell grid cap in getItemCount.
     */
    fun isFull() : Boolean {
        return moreApps.size >= 10
    }

    fun setKeyword(word: String?) {
        keyword = word
    }

    fun setListener(l: ItemClickListener?) {
        listener = l
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateResults(newData: List<SearchMixInfo>?, currentKeyword: String?) {
        this.results.clear()
        newData?.let { this.results.addAll(it) }
        this.keyword = currentKeyword
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (results.isEmpty()) {
            // For example, with empty results, a keyword set and 15 moreApps, the count is 10 + 2
            // = 12: one header, one no-data row and ten grid cells. With no moreApps it is 1
            // (header only), and with a null keyword it is 0.
            if (keyword != null && moreApps.isNotEmpty()) moreApps.size.coerceAtMost(10) + 2 else if (keyword != null) 1 else 0
        } else {
            results.size
        }
    }

    /**
     * For results typed [app, app, other, app], the types are APP, APP, COMMAND and KEYWORD,
     * because only positions below 3 get the full app row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (results.isNotEmpty()) {
            if (position in 0 until results.size) {
                if ("app" == results[position].type) {
                    if (position < 3) SEARCH_MIXED_APP else SEARCH_MIXED_KEYWORD
                } else {
                    SEARCH_MIXED_COMMAND
                }
            } else {
                SEARCH_MIXED_KEYWORD
            }
        } else {
            // In fallback mode the first two positions are fixed, and every later position is a
            // grid cell.
            when (position) {
                0 -> SEARCH_MIXED_HEADER
                1 -> SEARCH_MIXED_NO_DATA
                else -> SEARCH_MIXED_GRID
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            SEARCH_MIXED_APP -> SearchAppItemHolder(inflater.inflate(R.layout.item_search_mixed_result_app, parent, false))
            // Keyword rows and the no-data row are bare TextViews created here; their holders
            // style them in init.
            SEARCH_MIXED_KEYWORD -> SearchKeywordHolder(TextView(parent.context), parent.resources)
            SEARCH_MIXED_COMMAND -> SearchTimeRangeHolder(inflater, parent)
            SEARCH_MIXED_HEADER -> SearchHeaderHolder(inflater, parent)
            SEARCH_MIXED_NO_DATA -> SearchEmptyHolder(TextView(parent.context), parent.resources)
            else -> SearchGridHolder(
                LinearLayout(parent.context),
                parent.context,
                parent.resources,
                listener
            )
        }
    }

    /**
     * Every bind attaches a fresh click listener that captures the position of this bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SearchAppItemHolder -> {
                // getAppAt can return null, and then the holder hides its row.
                holder.bind(getAppAt(position), position)
                holder.itemView.setOnClickListener { v ->
                    SensorTrackHelper.trackResourceClickWithTrack(null, holder.getModuleName(), holder)

                    // The app is read from the tag that SearchAppItemHolder.bind wrote onto the
                    // row.
                    listener?.onItemClick(v, position, v.getTag(R.id.track_position_id) as AppData)

                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            }
          is SearchKeywordHolder -> {
                holder.bind(getAppAt(position), position)
              holder.itemView.setOnClickListener { v ->
                  SensorTrackHelper.trackResourceClickWithTrack(null, holder.getModuleName(), holder)

                  // Keyword rows pass getTrackApp(), which falls back to an empty AppData when
                  // nothing is bound.
                  listener?.onItemClick(v, position, holder.getTrackApp())

                  SensorsDataAutoTrackHelper.trackViewOnClick(v)
              }
          }
          is SearchTimeRangeHolder -> holder.bind(results[position].data, position)
          is SearchHeaderHolder -> holder.setKeyword(keyword)
          is SearchGridHolder -> {
              // Grid cells start after the header and no-data rows, so adapter position 2 maps to
              // moreApps[0]. An index outside moreApps skips the bind.
              val pos = position - 2
              if (pos in moreApps.indices) {
                  holder.bind(moreApps[pos], pos)
              }
          }
          else -> {}
      }
    }

    /**
     * Returns the appData of the entry at this position. It returns null when the position is out
     * of range or the entry has no data.
     */
    private fun getAppAt(position: Int): AppData? {
        if (position in 0 until results.size) {
            val mixData = results[position].data
            if (mixData != null) {
                return mixData.appData
            }
        }
        return null
    }

    /**
     * Reports every moreApps entry with a 1-based position, so index 0 is reported as 1.
     */
    fun trackExposure() {
        moreApps.forEachIndexed { index, data ->
            SensorTrackHelper.trackResourceShowAtPosition("搜索关联", index + 1, data)
        }
    }

    // App条目
    inner class SearchAppItemHolder(view: View) : ExposureViewHolder(view) {
        private var icon: ImageView? = view.findViewById(R.id.app_icon)
        private var title: TextView? = view.findViewById(R.id.app_title)
        private var slogan: TextView? = view.findViewById(R.id.app_slogan)
        private var button: RoundAppButton? = view.findViewById(R.id.app_round_button)
        private var app: AppData? = null
        /**
         * Created on first need and then reused for later binds of this holder.
         */
        private var clickListener: FragmentClickListener? = null

        private var position: Int = 0

        /**
         * Handles button clicks for ordinary apps and is wrapped by clickListener for apps that
         * need a dialog. It overrides only the log entry label.
         */
        private val trackListener: AppActionHandler = object : TrackedAppClickHandler(this@SearchAppItemHolder) {
            override fun getLogDetailCallEntry(): String = "搜索结果弹窗"
        }

        init {
            icon?.let { ViewHelper.setRoundOutlineRes(it, R.dimen.app_icon_corner) }
            TextStrokeUtils.setMediumStroke(title)
        }

        fun bind(appData: AppData?, position: Int) {
            this.position = position

            if (appData != null) {
                // The row is made visible again because a recycled holder may have been hidden by
                // an earlier bind with a null app.
                ViewHelper.setVisibilitySafe(itemView, View.VISIBLE)

                icon?.let { iconView ->
                    if (!TextUtils.isEmpty(appData.icon)) {
                        ImageLoadUtil.loadImageSafe(iconView.context, appData.icon, icon)
                    }
                }

                title?.text = appData.name

                slogan?.text = appData.slogan
                // 简介不为空时可见，否则不可见
                appData.slogan?.let {
                    // A slogan that is null or empty hides the slogan view, so it takes up no
                    // space.
                    if (it.isNotEmpty()) ViewHelper.setVisibilitySafe(slogan, View.VISIBLE) else ViewHelper.setVisibilitySafe(slogan, View.GONE)
                } ?: ViewHelper.setVisibilitySafe(slogan, View.GONE)

                // Stored for getTrackApp, which is used for tracking.
                app = appData
                button?.let {
                    it.setAppData(appData)
                }
                button?.let {
                    it.setChannel(appData.primaryPkgData)
                }
                // 需要弹窗时，按钮点击改用带 FragmentManager 的监听
                if (appData.isAppTypeThree()) {
                    // The cast requires the row's context to be an AppCompatActivity; any other
                    // context makes this cast throw.
                    if (clickListener == null) {
                        clickListener = FragmentClickListener(
                            trackListener,
                            (itemView.context as AppCompatActivity).supportFragmentManager
                        )
                    }
                    button?.let {
                        it.setOnClickListener(clickListener)
                    }
                } else {
                    button?.let {
                        it.setOnClickListener(trackListener)
                    }
                }
                // The click handler in onBindViewHolder reads this tag to get the clicked app.
                itemView.setTag(R.id.track_position_id, appData)
            } else {
                ViewHelper.setVisibilitySafe(itemView, View.GONE)
            }
        }

        /**
         * Falls back to an empty AppData, so tracking never receives null.
         */
        override fun getTrackApp(): AppData = app ?: AppData()

        /**
         * The tracking position is 1-based: bind position 0 is reported as 1.
         */
        override fun getListPosition() = position + 1

        override fun getModuleName(): String = "搜索关联"

        override fun getTrackParams(): HashMap<String, Any> = hashMapOf()
    }

    // 关键字条目
    inner class SearchKeywordHolder(view: TextView, resources: Resources) : ExposureViewHolder(view) {
        /**
         * The root view is itself the text view, so title and itemView are the same object.
         */
        private val title = view
        private var app: AppData? = null

        private var position: Int = 0

        init {
            title.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.search_item_keyword_padding)
            val left = ResourcesCompat.getDrawable(resources, R.drawable.ic_search_recommend, null)
            val dimens = resources.getDimensionPixelSize(R.dimen.search_recommend_header_img)
            // The bounds must be set here because setCompoundDrawables uses each drawable's
            // existing bounds rather than its intrinsic size.
            left?.setBounds(0, 0, dimens, dimens)
            title.setCompoundDrawables(left, null, null, null)
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.commons_h2_28).toFloat())
            title.setTextColor(ResourcesCompat.getColor(resources, R.color.commons_color_222222, null))
            title.maxLines = 1
            TextStrokeUtils.setMediumStroke(title)
        }

        fun bind(appData: AppData?, position: Int) {
            // The app is stored even when null, so getTrackApp falls back to an empty AppData
            // instead of reporting the previous app.
            this.app = appData
            this.position = position

            if (appData != null) {
                ViewHelper.setVisibilitySafe(itemView, View.VISIBLE)
                title.text = appData.name
            } else {
                ViewHelper.setVisibilitySafe(itemView, View.GONE)
            }
        }

        override fun getModuleName(): String = "搜索关联"

        override fun getTrackApp(): AppData = app ?: AppData()

        override fun getTrackParams(): HashMap<String, Any> {
            return hashMapOf()
        }

        override fun getListPosition(): Int {
            return position + 1
        }
    }

    // 关联应用网格条目
    inner class SearchGridHolder(root: LinearLayout, context: Context,
                                 resources: Resources,
                                 itemClickListener: ItemClickListener?) : ExposureViewHolder(root) {
        /**
         * These fields are assigned once in init, which builds the cell from code: a square icon
         * above a two-line title of the same width.
         */
        private var icon: ImageView? = null
        private var title: TextView? = null
        private var app: AppData? = null

        private var position: Int = 0

        init {
            // The callback and resource tracking fire only after an app has been bound. The
            // auto-track call below runs on every click.
            root.setOnClickListener {
                app?.let { appData ->
                    SensorTrackHelper.trackResourceClickWithTrack(null, getModuleName(), this)

                    // Here position is the moreApps index (adapter position minus 2), because that
                    // is the value onBindViewHolder passes to bind.
                    itemClickListener?.onItemClick(it, position, appData)
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

            root.orientation = LinearLayout.VERTICAL
            root.gravity = Gravity.NO_GRAVITY

            val resIcon = ImageView(context)
            val size = resources.getDimensionPixelSize(R.dimen.commons_224_56)
            val params = LinearLayout.LayoutParams(
                size,
                size
            )
            resIcon.layoutParams = params
            root.addView(resIcon)

            ViewHelper.setRoundOutlineRes(resIcon, R.dimen.grid_icon_corner)
            icon = resIcon

            val resTitle = TextView(context)
            val titleParams = LinearLayout.LayoutParams(
                size,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            resTitle.layoutParams = titleParams
            resTitle.gravity = Gravity.CENTER_HORIZONTAL
            resTitle.setPadding(0, resources.getDimensionPixelSize(R.dimen.grid_title_padding_top), 0, 0)
            // Two fixed lines keep every cell the same height whether a name is short or long.
            resTitle.setLines(2)
            resTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.commons_h5_20).toFloat())
            resTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.commons_color_99222222, null))
            root.addView(resTitle)
            title = resTitle
        }

        override fun getModuleName(): String = "搜索关联"

        override fun getTrackApp(): AppData = app ?: AppData()

        override fun getTrackParams(): HashMap<String, Any> {
            return hashMapOf()
        }

        override fun getListPosition(): Int {
            return position + 1
        }

        fun bind(appData: AppData, position: Int) {
            this.app = appData
            this.position = position

            // Unlike the other rows, the grid icon is loaded through AppViewUtils.loadAppIcon,
            // which receives the whole AppData.
            AppViewUtils.loadAppIcon(itemView.context, appData, icon)
            title?.text = appData.name
        }
    }

    // 搜索指令条目，时间显示为开始时间 - 结束时间
    inner class SearchTimeRangeHolder(inflater: LayoutInflater, parent: ViewGroup) : SearchCommandHolder(inflater, parent, "搜索关联") {
        init {
            adjustLayout(itemView, parent.resources)
        }

        /**
         * The valid-from and valid-to values are multiplied by 1000 before formatting, so 60
         * becomes 60000. A null mixData returns null.
         */
        override fun formatActivityTime(mixData: SearchMixData?): String? {
            return mixData?.let {
                val start = formatTime(mixData.validTimeFrom.times(1000L))
                val end = formatTime(mixData.validTimeTo.times(1000L))
                "$start - $end"
            }
        }

        // 调整布局：去掉背景和内边距，调整字号和左边距
        private fun adjustLayout(view: View?, resources: Resources?) {
            // With no view there is nothing to adjust.
            if (view == null) {
                return
            }
            view.background = null
            view.setPadding(0, 0, 0, 0)

            // Without resources the text sizes are left as they are, and the margin steps keep
            // each view's current start margin.
            resources?.let {
                val textSize = resources.getDimensionPixelSize(R.dimen.commons_h2_28).toFloat()
                val subTextSize =
                    resources.getDimensionPixelSize(R.dimen.commons_20_4).toFloat()
                title?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                time?.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize)
            }

            (title?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                val leftMargin = resources?.getDimensionPixelSize(R.dimen.commons_20_4) ?: it.marginStart
                // Only the left margin is set; the top, right and bottom margins are reset to
                // zero.
                it.setMargins(leftMargin, 0, 0, 0)
                title?.layoutParams = it
            }
            title?.maxLines = 2

            (time?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                val leftMargin = resources?.getDimensionPixelSize(R.dimen.commons_20_4) ?: it.marginStart
                it.setMargins(leftMargin, 0, 0, 0)
                time?.layoutParams = it
            }
        }
    }

    // 搜索结果头部条目
    inner class SearchHeaderHolder(inflater: LayoutInflater, parent: ViewGroup): SearchResultAdapter2.WebSearchViewHolder(inflater, parent, 8, getKeyword(), "搜索结果弹窗") {

        init {
            try {
                // The layout is reworked only if the root is a ConstraintLayout. Any exception is
                // printed, and the holder keeps its inflated layout.
                val rootLayout = (itemView as? ConstraintLayout)?.apply {
                    // 隐藏header布局
                    itemView.findViewById<View>(R.id.web_search_header_title)?.let {
                        it.visibility = View.GONE
                    }

                    // 标题右侧贴齐父布局，内容移到标题下方并左右贴齐父布局
                    val set = ConstraintSet()
                    // clone copies the root's current constraints, so only the edges cleared and
                    // reconnected below change when applyTo runs.
                    set.clone(this)
                    set.clear(R.id.web_search_warning_title, ConstraintSet.END)
                    set.connect(R.id.web_search_warning_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                    set.clear(R.id.web_search_warning_content, ConstraintSet.START)
                    set.connect(R.id.web_search_warning_content, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

                    set.clear(R.id.web_search_warning_content, ConstraintSet.TOP)
                    set.connect(R.id.web_search_warning_content, ConstraintSet.TOP, R.id.web_search_warning_title, ConstraintSet.BOTTOM)

                    set.clear(R.id.web_search_warning_content, ConstraintSet.END)
                    set.connect(R.id.web_search_warning_content, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                    // The content's bottom edge is left unconnected, so its height is not tied to
                    // the bottom of the parent.
                    set.clear(R.id.web_search_warning_content, ConstraintSet.BOTTOM)
                    set.applyTo(this)

                    // 调整文字大小
                    val resources = this.resources
                    findViewById<TextView>(R.id.web_search_sub_title)?.apply {
                        // All three text views below use the same check; if resources is null
                        // their sizes and margins are left as inflated.
                        if (resources != null) {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.commons_h2_28).toFloat())
                        }
                    }

                    findViewById<TextView>(R.id.web_search_warning_title)?.apply {
                        if (resources != null) {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.commons_h5_20).toFloat())
                            (this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                params.topMargin = resources.getDimensionPixelSize(R.dimen.commons_12_2)
                                this.layoutParams = params
                            }
                        }
                    }

                    findViewById<TextView>(R.id.web_search_warning_content)?.apply {
                        if (resources != null) {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.commons_h5_20).toFloat())
                            (this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                params.topMargin = resources.getDimensionPixelSize(R.dimen.commons_h6_16)
                                this.layoutParams = params
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 没有数据提示条目
    inner class SearchEmptyHolder(view: TextView, resources: Resources): RecyclerView.ViewHolder(view) {
        init {
            // Any exception while styling is printed, and the row then shows the TextView with
            // whatever has already been applied.
            try {
                view.run {
                    setTextColor(ResourcesCompat.getColor(resources, R.color.commons_color_222222, null))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.commons_h2_28).toFloat())

                    TextStrokeUtils.setMediumStroke(this)

                    text = resources.getString(R.string.app_name_no_data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
