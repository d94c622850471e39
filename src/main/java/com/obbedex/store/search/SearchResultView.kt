/*
 * A search panel with two modes, chosen by `recommended`: a recommendation mode with history
 * chips, discover chips and a hot grid, and a suggestion-results mode with a five-column result
 * list. Data comes in two ways: presenter callbacks from SearchView2 (showSearchRecommend,
 * showMoreRecommend, showEmptyRecommend) and EventBus events for history and suggestions. Each one
 * stores a list field and then calls refresh or a render method, and every render starts with
 * updateVisibility. Discover and hot pages are fetched with cursor ids, and the refresh buttons
 * have a 200ms debounce. Item clicks report analytics, navigate, post a sticky SearchKeywordEvent
 * and close the panel through hideAndReset.
 */
package com.obbedex.store.search

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AppListAdapter
import app.adapter.SearchResultAdapter
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import app.search.ui.SearchActionListener
import app.search.ui.SearchPresenter2
import app.search.ui.SearchView2
import com.google.common.collect.ImmutableMap
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.appList.FlexRadioGroup
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.base.StoreApi
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import com.obbedex.store.data.AppData
import com.obbedex.store.data.search.SearchMixInfo
import com.obbedex.store.recommend.view.GradientRadioButton
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import event.HideSearchEvent
import event.HotSearchEvent
import event.SearchHistoryEvent
import event.SearchKeywordEvent
import event.SearchSuggestEvent

class SearchResultView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), SearchView2 {

    // 搜索发现“换一批”的防抖时间戳
    private var lastRefreshTime = 0L
    // 热门搜索“换一批”的防抖时间戳
    private var lastHotRefreshTime = 0L

    // 滑动检测：记录 DOWN 时的 Y，移动超过阈值时收起软键盘
    private var touchStartY = 0f
    /**
     * A value of 0 means the slop has not been read yet. It is fetched once from ViewConfiguration
     * on the first tracked ACTION_MOVE and cached after that.
     */
    private var touchSlop: Int = 0

    // 请求下一批热门搜索；ignoreTime 为 false 时 200ms 内的重复调用被忽略
    private fun requestHotPage(ignoreTime: Boolean): Boolean {
        val now = System.currentTimeMillis()
        // The window only applies when ignoreTime is false. A stamp of 0 means no request has been
        // made, so the first click always passes. Example: clicks at t=1000 and t=1150 give 150 <
        // 200, so the second returns false and is not tracked; a click at t=1250 passes and moves
        // the stamp.
        if (!ignoreTime && lastHotRefreshTime != 0L && now - lastHotRefreshTime < 200) {
            return false
        }
        // The stamp is updated even when mPresenter is null, so a click that reached no presenter
        // still starts a new 200ms window.
        lastHotRefreshTime = now
        // Passes the current hot cursor. It is 0 at start and after a page reported noMore,
        // otherwise the appId last stored by showMoreRecommend.
        mPresenter?.onItemClick(lastHotId)
        return true
    }

    // 派发触摸事件，纵向滑动超过阈值时收起软键盘
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event is handed straight to the superclass without touching the gesture state.
        if (ev == null) return super.dispatchTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // A start Y of 0 means no gesture is being tracked. It is cleared after the hide
                // is posted and on UP or CANCEL, so each gesture posts at most one hide. A DOWN at
                // exactly y=0 is never tracked.
                if (touchStartY > 0f) {
                    if (touchSlop <= 0) {
                        context?.let {
                            touchSlop = ViewConfiguration.get(it).scaledTouchSlop
                        }
                    }
                    val currentY = ev.y
                    // 滑动幅度超过阈值则只收起软键盘
                    if (currentY - touchStartY > touchSlop || touchStartY - currentY > touchSlop) {
                        postHideSearch(true)
                        touchStartY = 0f
                    }
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                touchStartY = 0f
            }
        }
        // The event always goes on to the superclass, so child scrolling and clicks still work;
        // hiding the keyboard is only a side effect.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Swipes and the header-left tap pass true; hideAndReset passes false when the whole panel is
     * dismissed. Any exception from building or posting the event is printed and not rethrown.
     */
    private fun postHideSearch(onlyHideSoftInput: Boolean) {
        try {
            val evt = HideSearchEvent()
            evt.onlyHideSoftInput = onlyHideSoftInput
            EventBus.getDefault().post(evt)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 公共入口：隐藏并重置为推荐模式
    fun hideAndReset() {
        this.visibility = GONE
        // The mode is reset but no render happens here. The views keep their current content until
        // the next refresh or render call.
        recommended = true
        postHideSearch(false)
    }

    /**
     * Declared lateinit but assigned in initView, which runs from init, so it is set before any
     * other member can read it.
     */
    lateinit var source: StoreApi
    /**
     * The gap placed before every history and discover chip except the first. It stays 0 if the
     * context is null.
     */
    var leftMargin: Int = 0
    var mPresenter: SearchActionListener? = null
    /**
     * true makes refresh draw history, discover and hot; false makes it draw suggestion results.
     * SearchSuggestEvent sets it to false; hideAndReset and the setters set it again.
     */
    private var recommended: Boolean = true
    /**
     * Created lazily on the first renderHotList that has items, then reused across renders.
     */
    var searchRecommendAdapter: AppListAdapter? = null

    private var closeArea: View? = null
    private var headerLeft: View? = null
    private var headerRight: View? = null
    private var nonRecommendedLeft: View? = null
    private var nonRecommendedRight: View? = null
    private var historyTitle: TextView? = null
    private var historyGroup: FlexRadioGroup? = null
    private var appTitle: TextView? = null
    private var appGroup: FlexRadioGroup? = null
    private var hotRecycler: RecyclerView? = null
    private var clearHistoryButton: TextView? = null
    private var refreshAppButton: TextView? = null
    private var refreshHotButton: TextView? = null

    private var resultRecycler: RecyclerView? = null

    /**
     * null means no history is known and renderHistory leaves the history views untouched; an
     * empty list hides them.
     */
    private var historyList: List<String>? = null
    /**
     * Starts as an empty non-null list. An empty page from the presenter never replaces it, so the
     * last shown items stay.
     */
    private var discoverList: List<AppData>? = ArrayList()
    private var hotList: List<AppData>? = ArrayList()
    private var searchResultList: List<SearchMixInfo>? = ArrayList()
    /**
     * The keyword of the latest SearchSuggestEvent, passed to the result adapter along with the
     * results.
     */
    private var keyword: String? = null

    // 搜索发现下一次刷新使用的游标id
    private var lastDiscoverId: Int = 0
    // 热门搜索下一次刷新使用的游标id
    private var lastHotId: Int = 0

    // 热门搜索在无新数据时是否已重试过一次
    private var hotRetried = false

    // 搜索发现在无新数据时是否已重试过一次
    private var discoverRetried = false

    init {
        initView(context)
    }

    fun initView(context: Context?) {
        // With attachToRoot true the returned view is this layout itself, so every findViewById
        // below searches the inflated children.
        val parent = LayoutInflater.from(context).inflate(R.layout.search_result_view, this, true)

        source = StoreManager.getAppComponent()
        leftMargin = context?.resources?.getDimensionPixelSize(R.dimen.small_space) ?: 0

        closeArea = parent.findViewById(R.id.closeArea)
        headerLeft = parent.findViewById(R.id.left)
        headerRight = parent.findViewById(R.id.right)
        nonRecommendedLeft = parent.findViewById(R.id.non_recommended_left)
        nonRecommendedRight = parent.findViewById(R.id.non_recommended_right)
        // All four header pieces get the same corner treatment and tiny_text color.
        resources?.let { res ->
            val tinyColor = ResourcesCompat.getColor(res, R.color.tiny_text, null)
            ViewHelper.setCornerWithColor(headerLeft, getResources(), tinyColor)
            ViewHelper.setCornerWithColor(headerRight, getResources(), tinyColor)
            ViewHelper.setCornerWithColor(nonRecommendedLeft, getResources(), tinyColor)
            ViewHelper.setCornerWithColor(nonRecommendedRight, getResources(), tinyColor)
        }
        historyTitle = parent.findViewById(R.id.search_history_title)
        TextStrokeUtils.setMediumStroke(historyTitle)
        historyGroup = parent.findViewById(R.id.search_history_view)
        appTitle = parent.findViewById(R.id.search_app_title)
        TextStrokeUtils.setMediumStroke(appTitle)
        appGroup = parent.findViewById(R.id.search_app_view)
        val hotTitle: TextView = parent.findViewById(R.id.search_hot_title)!! // 查找标题
        TextStrokeUtils.setMediumStroke(hotTitle)
        hotRecycler = parent.findViewById(R.id.search_hot_recycler_view) // 查找热门推荐的RecyclerView

        resultRecycler = parent.findViewById(R.id.search_result_recycler_view)
        // Five columns, so a full-width row spans 5 and a type-5 item takes 1, which lets five
        // such items share a row.
        val layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter is looked up on each call. If it is not a SearchResultAdapter, every
                // position falls back to full width.
                val rv = resultRecycler
                val adapter = rv?.adapter as? SearchResultAdapter
                // 类型为 5 的条目占一格，其余占满整行
                if (adapter != null && adapter.getItemViewType(position) == 5) {
                    return 1
                }
                return 5
            }
        }
        resultRecycler?.layoutManager = layoutManager
        resultRecycler?.addItemDecoration(GridSpacingDecoration())
        // This is the only SearchResultAdapter created. Later results reach it through
        // updateResults and setMoreApps, found by casting resultRecycler.adapter.
        val adapter = SearchResultAdapter()
        adapter.setListener(object : SearchResultAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int, model: AppData) {
                val kw = model?.name
                if (kw != null) {
                    // The tapped item's name is sent to the presenter as a query before the detail
                    // page opens.
                    mPresenter?.onQuery(kw)
                    // 发布选中搜索词事件供首页高亮使用
                    EventBus.getDefault().postSticky(SearchKeywordEvent().apply { keyword = kw })
                }
                if (model != null) {
                    AppDetailNavigator.gotoAppDetailByDataWithExtras(context, model, "搜索关联", null)
                    // 跳转后隐藏整个搜索页，避免残留层影响返回
                    hideAndReset()

                }
            }
        })

        searchResultList?.let {
            // At this point the list is still the initial empty one and the keyword is null, so
            // the adapter starts empty.
            adapter.setResults(it.toMutableList())
        }
        adapter.setKeyword(keyword)
        resultRecycler?.adapter = adapter

        clearHistoryButton = parent.findViewById(R.id.btn_clear_history)
        refreshAppButton = parent.findViewById(R.id.btn_refresh)
        refreshHotButton = parent.findViewById(R.id.btn_refresh_hot)

        // 为按钮设置左侧图标
        resources?.let { res ->
            val padding = res.getDimensionPixelSize(R.dimen.tiny_space)
            val clearIcon = ResourcesCompat.getDrawable(res, R.drawable.icon_search_clear, null)
            // setCompoundDrawables draws only within the bounds given, unlike the
            // WithIntrinsicBounds variant. The icon is therefore sized here to a tiny_space
            // square.
            clearIcon?.setBounds(0, 0, padding, padding)
            clearHistoryButton?.compoundDrawablePadding = res.getDimensionPixelSize(R.dimen.normal_space)
            clearHistoryButton?.setCompoundDrawables(clearIcon, null, null, null)
            val refreshIcon = ResourcesCompat.getDrawable(res, R.drawable.icon_search_refresh, null)
            refreshIcon?.setBounds(0, 0, padding, padding)
            refreshAppButton?.compoundDrawablePadding = res.getDimensionPixelSize(R.dimen.normal_space)
            refreshAppButton?.setCompoundDrawables(refreshIcon, null, null, null)
            refreshHotButton?.compoundDrawablePadding = res.getDimensionPixelSize(R.dimen.normal_space)
            refreshHotButton?.setCompoundDrawables(refreshIcon, null, null, null)
        }

        clearHistoryButton?.setOnClickListener { v ->
            historyList = null
            mPresenter?.onCancel()
            clearHistoryButton?.visibility = View.GONE
            historyTitle?.visibility = View.GONE
            historyGroup?.visibility = View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        refreshAppButton?.setOnClickListener { v ->
            val enter = requestDiscoverPage(false)
            // Tracking happens only when the debounce let the request through, so fast repeated
            // taps are counted once.
            if (enter) {
                try {
                    // 打点：首页-搜索发现-点击换一批（去抖生效才打点）
                    InstallTracker.trackEventWithAppVersion("首页搜索发现点击换一批")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        refreshHotButton?.setOnClickListener { v ->
            val enter = requestHotPage(false)
            // Same debounce rule as the discover button, but here the tracking call is not wrapped
            // in a try block.
            if (enter) {
                InstallTracker.trackEventWithAppVersion("首页热门搜索点击换一批")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        closeArea?.setOnClickListener { v ->
            hideAndReset()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        headerLeft?.setOnClickListener { v ->
            postHideSearch(true)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        // The presenter created here is not kept in a field; mPresenter is only assigned through
        // setPresenter. The two first requests below reach a presenter only if one has been set by
        // then.
        SearchPresenter2(this, source)
        // 初始化时请求首批数据（忽略防抖）
        requestDiscoverPage(true)

        requestHotPage(true)

    }

    // 基于 lastId 游标请求下一批搜索发现；ignoreTime 为 false 时 200ms 内的重复调用被忽略
    private fun requestDiscoverPage(ignoreTime: Boolean): Boolean {
        val now = System.currentTimeMillis()
        // Same 200ms debounce as requestHotPage, with its own timestamp, so the two buttons do not
        // block each other.
        if (!ignoreTime && lastRefreshTime != 0L && now - lastRefreshTime < 200) {
            return false
        }
        lastRefreshTime = now
        // Passes the discover cursor. It is 0 at start or after noMore; otherwise it was set by
        // showSearchRecommend or by the first-line update in renderDiscoverList.
        mPresenter?.let { it.onPageSelected(lastDiscoverId) }
        return true
    }

    @Suppress("unused")
    fun registerEventBus() {
        try {
            // The @Subscribe handlers below receive events only between this call and
            // unregisterEventBus. Any exception from registering, such as a repeated registration,
            // is printed instead of thrown.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("unused")
    fun unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setPresenter(presenter: Any?) {
        // An unchecked cast: a non-null argument of another type throws ClassCastException, and
        // null clears the presenter.
        mPresenter = presenter as SearchActionListener?
    }

    fun setRecommended(recommended: Boolean) {
        // Changes the mode only. Nothing is redrawn until refresh or a render runs;
        // setRecommendedAndRefresh does both steps.
        this.recommended = recommended
    }

    // 切换推荐状态并刷新
    fun setRecommendedAndRefresh(isShowRecommended: Boolean) {
        this.recommended = isShowRecommended

        refresh()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(history: SearchHistoryEvent) {
        // Delivered on the main thread because it touches views. refresh(true) redraws without
        // reporting discover and hot exposures again.
        historyList = history.history as List<String>?
        refresh(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(result: SearchSuggestEvent) {
        searchResultList = result.results as List<SearchMixInfo>?
        keyword = result.keyword
        // Switching to result mode before refresh makes refresh call updateResultAdapter. The
        // exposure check below uses the current visibility, before any redraw.
        recommended = false
        // 联想结果可见时上报曝光
        try {
            if (this.visibility == View.VISIBLE) {
                val list = searchResultList
                if (list != null) {
                    val total = list.size
                    // Positions are 1-based and follow the list index, so an entry with null data
                    // is skipped but still uses its position. Example: app, entry without data,
                    // keyword entry gives reports at positions 1 and 3.
                    for (i in 0 until total) {
                        val info = list[i]
                        val data = info.data
                        if (data != null) {
                            if (info.type == "app") {
                                // 应用卡片：模块+位置+应用
                                SensorTrackHelper.trackResourceShowAtPosition("搜索关联", i + 1, data.appData)
                            } else {
                                // 其他条目：模块+位置，附加标签标题
                                val extras = JSONObject().apply { put("title", "搜索口令") }
                                SensorTrackHelper.trackResourceShowWithExtras(data.title, "搜索关联", i + 1, extras)
                            }
                        }
                    }
                } else {
                    // 无联想结果时由适配器上报曝光
                    val rv = resultRecycler
                    val adapter = rv?.adapter as? SearchResultAdapter
                    adapter?.trackExposure()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // recommended is now false, so this only updates the result adapter and swaps the header
        // pieces.
        refresh()
    }

    override fun showMoreRecommend(hotList: List<AppData>?, noMore: Boolean) {
        // Taken from the stored list before it can be replaced, so it describes the previous page.
        val previouslyHasHot = !this.hotList.isNullOrEmpty()
        val hasNewData = !hotList.isNullOrEmpty()
        // 先更新游标：无更多数据时重置为0
        if (noMore) {
            lastHotId = 0
        } else if (hasNewData && hotList != null) {
            // The cursor becomes the appId of the last item in the new page, so the next request
            // continues after it.
            lastHotId = hotList[hotList.size - 1].appId
        }
        // 之前有数据而本次无新数据时，按当前游标重新请求一次
        if (previouslyHasHot && !hasNewData && !hotRetried) {
            hotRetried = true
            requestHotPage(true)
        } else {
            // The flag is cleared on every path that is not a retry, so a later empty page after a
            // good one can retry once again.
            if (hotRetried) {
                hotRetried = false
            }
            // An empty page never overwrites hotList, so the previously shown hot items stay on
            // screen.
            if (!hotList.isNullOrEmpty()) {
                this.hotList = hotList
                // A sticky post keeps the first hot item available to subscribers that register
                // later.
                EventBus.getDefault().postSticky(HotSearchEvent().apply { item = hotList[0] })
                renderHotList(false)
            }
        }
    }

    override fun showEmptyRecommend(result: List<AppData>?) {
        // Extra apps go to the result adapter only in result mode; a null list or recommendation
        // mode ignores the call.
        if (result != null) {
            if (!recommended) {
                val adapter = resultRecycler?.adapter as? SearchResultAdapter
                adapter?.setMoreApps(result)
            }
        }
    }

    override fun showSearchRecommend(mDiscoverList: List<AppData>?, noMore: Boolean) {
        // Works like showMoreRecommend for the discover list. The cursor set here can later be
        // replaced by the first-line cursor in renderDiscoverList.
        val previouslyHasDiscover = !discoverList.isNullOrEmpty()
        val hasNewData = !mDiscoverList.isNullOrEmpty()
        if (noMore) {
            lastDiscoverId = 0
        } else if (hasNewData && mDiscoverList != null) {
            lastDiscoverId = mDiscoverList[mDiscoverList.size - 1].appId
        }
        // 之前有数据而本次无新数据时，按当前游标重新请求一次
        if (previouslyHasDiscover && !hasNewData && !discoverRetried) {
            discoverRetried = true
            requestDiscoverPage(true)
        } else {
            if (discoverRetried) {
                discoverRetried = false
            }
            if (hasNewData) {
                discoverList = mDiscoverList
                renderDiscoverList(false)
            }
        }
    }

    /**
     * ignoreTrack only affects the recommendation branch; updateResultAdapter never reports
     * exposures.
     */
    fun refresh(ignoreTrack: Boolean = false) {
        updateVisibility()
        if (recommended) {
            renderHistory()
            renderDiscoverList(ignoreTrack)
            renderHotList(ignoreTrack)
        } else {
            updateResultAdapter()
        }
    }

    private fun renderDiscoverList(ignore: Boolean = false) {
        // Runs before the list check, so block visibility is refreshed even when there is nothing
        // to draw.
        updateVisibility()
        val list = discoverList
        if (!list.isNullOrEmpty()) {
            val context = context
            // Chips are rebuilt from scratch each time, so isFirst below is true only for the
            // first chip of the new list.
            appGroup?.removeAllViews()
            for (data in list) {
                val isFirst = (appGroup?.childCount ?: 0) == 0
                val lastButton: RadioButton = LayoutInflater.from(context)
                    .inflate(R.layout.search_recommended_app, appGroup, false) as RadioButton

                // Only the first chip gets the gradient background, white text and right arrow. If
                // styling throws, the chip is still added with its layout defaults.
                if (isFirst) {
                    val res = resources
                    if (res != null) {
                        try {
                            val colorStart = ResourcesCompat.getColor(res, R.color.search_gradient_start, null)
                            val colorEnd = ResourcesCompat.getColor(res, R.color.search_gradient_end, null)
                            lastButton.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
                            val gradient = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                intArrayOf(colorStart, colorEnd)
                            )
                            gradient.shape = GradientDrawable.RECTANGLE
                            val radius = res.getDimensionPixelSize(R.dimen.radius_round)
                            gradient.cornerRadius = radius.toFloat()
                            lastButton.background = gradient
                            // 设置文本颜色渐变，兼容 GradientRadioButton
                            (lastButton as? GradientRadioButton)?.setGradientColors(R.color.search_view_color_00c5, R.color.white)
                            // 右侧图标
                            val icon = ResourcesCompat.getDrawable(res, R.drawable.homepage_arrow, null)
                            val iconSize = res.getDimensionPixelSize(R.dimen.small_icon)
                            icon?.setBounds(0, 0, iconSize, iconSize)
                            lastButton.compoundDrawablePadding = res.getDimensionPixelSize(R.dimen.normal_space)
                            lastButton.setCompoundDrawables(null, null, icon, null)
                            // 文本样式统一处理
                            TextStrokeUtils.setMediumStroke(lastButton)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                val p = lastButton.layoutParams as LinearLayout.LayoutParams
                // The child count is read before addView, so the first chip gets no margin and
                // each later one gets leftMargin.
                p.leftMargin = if ((appGroup?.childCount ?: 0) == 0) 0 else leftMargin
                lastButton.text = data.name
                // The AppData is stored on the chip so the checked-change listener can get it back
                // without an index lookup.
                lastButton.setTag(R.id.data, data)
                appGroup?.addView(lastButton)
            }
            // 布局完成后按首行条目更新游标并上报首行曝光
            appGroup?.post {
                try {
                    val count = appGroup?.firstLineCount ?: 0
                    if (count > 0) {
                        val current = discoverList
                        if (current != null && count <= current.size) {
                            // Example: 8 chips and firstLineCount 3 give lastDiscoverId =
                            // discoverList[2].appId and exposures at positions 1 to 3. An appId of
                            // -1 keeps the earlier cursor, and a count larger than the list skips
                            // everything.
                            val lastItem = current[count - 1]
                            if (lastItem.appId != -1) {
                                lastDiscoverId = lastItem.appId
                            }
                            val shouldTrack = !ignore && this.visibility == View.VISIBLE
                            if (shouldTrack) {
                                for (i in 0 until count) {
                                    if (i < current.size) {
                                        val props = java.util.LinkedHashMap<String, String>()
                                        props["所在"] = "搜索发现"
                                        props["关键字"] = current[i].name
                                        InstallTracker.reportExposureMap(props)
                                        // 神策曝光：模块=搜索发现，位置=i+1
                                        SensorTrackHelper.trackResourceShowAtPosition("搜索发现", i + 1, current[i])
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }

        // 添加点击事件监听，打开应用详情页
        appGroup?.setOnCheckedChangeListener { group, checkedId ->
            val v = group.findViewById<View>(checkedId) as? RadioButton ?: run {
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
                return@setOnCheckedChangeListener
            }
            val name = v.text
            val app = v.getTag(R.id.data) as? AppData
            // The index within the group, reported as a 1-based position, so it matches the
            // exposure positions above.
            val position = group.indexOfChild(v)
            if (!TextUtils.isEmpty(name) && app != null) {
                // 点击搜索发现打点
                InstallTracker.sendEvent(
                    "点击搜索发现",
                    ImmutableMap.of("应用名字", name.toString())
                )
                // 神策点击上报：模块=搜索发现，位置=序号+1
                SensorTrackHelper.trackResourceClickAtPosition(app, "搜索发现", position + 1)
                // Navigation comes first; then the query, the sticky keyword event and the panel
                // hide follow in that order.
                AppDetailNavigator.gotoAppDetailByDataWithExtras(context, app, "搜索发现", null)
                app.name?.let { mPresenter?.onQuery(it) }
                // 发布选中搜索词事件
                EventBus.getDefault().postSticky(SearchKeywordEvent().apply { keyword = name.toString() })
                // 跳转后隐藏整个搜索页，避免残留层影响返回
                hideAndReset()

            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
        }
    }

    private fun updateResultAdapter() {
        updateVisibility()
        val adapter = resultRecycler?.adapter as? SearchResultAdapter
        adapter?.let {
            // 将搜索词传递给适配器
            it.updateResults(searchResultList, keyword)
            // When the results are empty and the adapter reports it is not full, the presenter is
            // asked to retry; a full adapter suppresses the retry.
            if (searchResultList.isNullOrEmpty() && !it.isFull()) {
                mPresenter?.onRetry()
            }
        }
    }

    private fun renderHistory() {
        val list = historyList
        // 历史为 null 时不改动视图，只设置点击监听
        if (list != null) {
            if (!list.isEmpty()) {
                historyGroup?.visibility = View.VISIBLE
                historyTitle?.visibility = View.VISIBLE
                historyGroup?.removeAllViews()
                for (name in list) {

                    val lastButton: RadioButton = LayoutInflater.from(context)
                        .inflate(R.layout.search_recommended_app, historyGroup, false) as RadioButton
                    val p = lastButton.layoutParams as LinearLayout.LayoutParams
                    // Same margin rule as the discover chips: none before the first history chip,
                    // leftMargin before each later one.
                    p.leftMargin = if ((historyGroup?.childCount ?: 0) == 0) 0 else leftMargin
                    lastButton.text = name
                    historyGroup?.addView(lastButton)
                }
            } else {
                // 若历史为空，隐藏相关视图
                historyGroup?.visibility = View.GONE
                historyTitle?.visibility = View.GONE
                clearHistoryButton?.visibility = View.GONE
            }
        }

        // 添加点击事件监听
        historyGroup?.setOnCheckedChangeListener { group, checkedId ->
            val v = group.findViewById<RadioButton>(checkedId)
            val name = v?.text
            if (!TextUtils.isEmpty(name)) {
                InstallTracker.sendEvent(
                    "点击搜索历史",
                    ImmutableMap.of("应用名字", name.toString())
                )
                // 神策点击上报：模块=搜索历史，资源标识仅含 name 字段
                val json = SensorTrackHelper.buildSinglePropJson("name", name.toString())
                SensorTrackHelper.trackResourceClickWithProps(json, "搜索历史")
                val word = name as String
                // A history tap opens the search page for the word instead of an app detail page.
                AppDetailNavigator.gotoSearch(context, word, null)
                // 通知 presenter 搜索该词
                mPresenter?.onQuery(word)
                // 发布选中搜索词事件
                EventBus.getDefault().postSticky(SearchKeywordEvent().apply { keyword = word })
                // 跳转后隐藏整个搜索页，避免残留层影响返回
                hideAndReset()
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
        }
    }

    /**
     * Bound to a lifecycle that never ends, so upstream passes unchanged and no lifecycle-bound
     * behaviour comes from this view.
     */
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycle.bind(Observable.never<Any>())
    }

    /**
     * A view has no fragment lifecycle: the transformer is bound to a lifecycle that never ends.
     */
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bind(Observable.never<Any>())
    }

    private fun renderHotList(ignore: Boolean = false) {
        updateVisibility()
        val list = hotList
        if (list.isNullOrEmpty()) {
            return
        }
        // Created once and kept. Its click listener is set again on each render and replaces the
        // previous one.
        if (searchRecommendAdapter == null) {
            searchRecommendAdapter = AppListAdapter()
        }
        val adapter = searchRecommendAdapter
        adapter?.setListener(object : AppListAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int, model: AppData) {
                if (model != null) {
                    val name = model.name ?: ""
                    InstallTracker.sendEvent("点击热搜发现", ImmutableMap.of("应用名字", name))
                    SensorTrackHelper.trackResourceClickAtPosition(model, "热搜发现", position + 1)
                    AppDetailNavigator.gotoAppDetailByDataWithExtras(context, model, "热搜发现", null)
                    model.name?.let {
                        mPresenter?.onQuery(it)
                        // 发布选中搜索词事件
                        EventBus.getDefault().postSticky(SearchKeywordEvent().apply { keyword = it })
                    }
                    // 跳转后隐藏整个搜索页，避免残留层影响返回
                    hideAndReset()

                }
            }
        })
        // != compares with equals, so a list with the same content skips resetting the adapter. A
        // changed list installs a new 5-column GridLayoutManager along with the adapter.
        if (adapter?.getApps() != list) {
            adapter?.setApps(list)
            hotRecycler?.layoutManager = GridLayoutManager(context, 5)
            hotRecycler?.adapter = adapter
        }
        // The count check ensures TopOffsetDecoration is added only once across renders.
        if (hotRecycler?.getItemDecorationCount() == 0) {
            hotRecycler?.addItemDecoration(TopOffsetDecoration())

        }
        // Unlike discover, which reports only the first line, every item in the hot list is
        // reported, with 1-based positions.
        val shouldTrackHot = !ignore && this.visibility == View.VISIBLE
        if (shouldTrackHot) {
            val total = list.size
            // 使用基于 0 的下标循环获取应用名称
            for (i in 0 until total) {
                val props = java.util.LinkedHashMap<String, String>()
                props["所在"] = "热搜发现"
                props["关键字"] = list[i].name
                InstallTracker.reportExposureMap(props)
                // 神策曝光：模块=热搜发现，位置=i+1
                SensorTrackHelper.trackResourceShowAtPosition("热搜发现", i + 1, list[i])

            }
        }

    }

    private fun updateVisibility() {
        // In recommendation mode a block's visibility changes only when its list is non-null; a
        // null list leaves that block as it was.
        if (recommended) {
            headerLeft?.visibility = View.VISIBLE
            headerRight?.visibility = View.VISIBLE
            nonRecommendedLeft?.visibility = View.GONE
            nonRecommendedRight?.visibility = View.GONE
            clearHistoryButton?.visibility = View.VISIBLE

            val hl = historyList
            if (hl != null) {
                if (hl.isNotEmpty()) {
                    historyGroup?.visibility = View.VISIBLE
                    historyTitle?.visibility = View.VISIBLE
                } else {
                    historyGroup?.visibility = View.GONE
                    historyTitle?.visibility = View.GONE

                    clearHistoryButton?.visibility = View.GONE
                }
            }

           val hList = historyList
            // This check sets the final state of the clear button: it is visible only when the
            // history has at least one entry, whatever was set above.
            if (hList != null && hList.size != 0) {
                clearHistoryButton?.visibility = View.VISIBLE
            } else {
                clearHistoryButton?.visibility = View.GONE
            }

            val dl = discoverList
            if (dl != null) {
                if (dl.isNotEmpty()) {
                    appGroup?.visibility = View.VISIBLE
                    appTitle?.visibility = View.VISIBLE
                    refreshAppButton?.visibility = View.VISIBLE
                } else {
                    appGroup?.visibility = View.GONE
                    appTitle?.visibility = View.GONE
                    refreshAppButton?.visibility = View.GONE
                }
            }

            val hl2 = hotList
            if (hl2 != null) {
                if (hl2.isNotEmpty()) {
                    hotRecycler?.visibility = View.VISIBLE
                    refreshHotButton?.visibility = View.VISIBLE
                } else {
                    hotRecycler?.visibility = View.GONE
                    refreshHotButton?.visibility = View.GONE
                }
            }

        } else {
            // Result mode only swaps the header pieces; the history, discover and hot blocks keep
            // their current visibility.
            headerLeft?.visibility = View.GONE
            headerRight?.visibility = View.GONE
            nonRecommendedLeft?.visibility = View.VISIBLE
            nonRecommendedRight?.visibility = View.VISIBLE
        }
    }
}
