/*
 * Shows a paged list of apps for one tag. readArguments reads the app type, tag and source from
 * the fragment arguments and installs an AppListPresenter. setupRecyclerView stacks a header row
 * that links to all apps of the tag, the app list and a loading footer in one DelegateAdapter.
 * loadFirstPage then asks the presenter for page 0. onViewCreated runs these steps in that order,
 * because the adapters need tagName and the presenter must exist before loading. Each time the
 * footer appears, the next page is requested. Scroll pauses and mouse events schedule a delayed
 * check that shows or hides a back-to-top button.
 */
package com.obbedex.store.appList

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.install.track.SensorTrackHelper
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.base.BaseFloatFragment
import com.obbedex.store.data.AppData
import com.obbedex.store.view.FooterAdapter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject

class TagGroundFragment : BaseFloatFragment<PositionListener?>(), AppListView {

    private var recyclerView: RecyclerView? = null
    private var backToTopButton: ImageView? = null

    private var adapter: AppListAdapter? = null
    private var footerAdapter: FooterAdapter? = null

    private var tagName: String? = null
    private var tagType: Int = 0
    /**
     * showApps sets this to the page the presenter delivered. The footer then requests currentPage
     * + 1.
     */
    private var currentPage = 0
    private var from: String? = null

    /**
     * Uses the main looper and serves only the debounced scroll checks. onDestroyView clears it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var appType: String? = "game"
    /**
     * Stays -1 when the argument is absent.
     */
    private var tagId = -1

    private fun readArguments() {
        // A missing arguments bundle or key falls back to "game".
        appType = arguments?.getString("app_type", "game") ?: "game"
        tagId = arguments?.getInt("tag_id", -1) ?: -1
        tagName = arguments?.getString("tag_name", null)
        tagType = arguments?.getInt("tag_type", 0) ?: 0
        from = arguments?.getString("from", null)
        // The app component is passed as the api. The presenter's onPositionChanged does nothing
        // when that api is null.
        setPresenter(AppListPresenter(StoreManager.getAppComponent(), this, appType ?: "game", tagId))
    }

    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.app_list)
        backToTopButton = view.findViewById(R.id.back_to_top_button)
        // Without a context no adapters are created; adapter and footerAdapter stay null and
        // showApps then does nothing.
        val context = this.context ?: return
        val layoutManager = VirtualLayoutManager(context)
        val delegateAdapter = DelegateAdapter(layoutManager)
        // The header shows the tag name. Its click opens the all-apps list for this tag and tracks
        // a view-more event. Exceptions are printed, not thrown.
        delegateAdapter.addAdapter(TagGroupMoreAdapter(tagName) {
            try {
                AppDetailNavigator.gotoAllAppsTag(this@TagGroundFragment.context, appType ?: "game", this.screenTitle, tagType, tagId)
                SensorTrackHelper.trackViewMore(
                    screenTitle, addExtraPropertiesByTrack(
                        null
                    )
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        })
        val appListAdapter =
            AppListAdapter(appType ?: "game", this, screenTitle, object : AppListAdapter.SourceInfoProvider {
                override fun getFrom(): String? {
                    return this@TagGroundFragment.from
                }

                override fun getSubtitle(): String {
                    return tagName.toString()
                }
            })
        delegateAdapter.addAdapter(appListAdapter.also {
            adapter = it
        })
        delegateAdapter.addAdapter(object : FooterAdapter() {
            override fun onFooterShown() {
                // Marks the footer as loading before the request. showApps clears the flag when
                // the page arrives.
                setLoading(true)
                mPresenter?.onPositionChanged(currentPage + 1)
            }
        }.also {
            footerAdapter = it
        })
        recyclerView?.let { recyclerView ->
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setAdapter(delegateAdapter)
            // This check keeps a second spacing decoration from being added when the view already
            // has one.
            if (recyclerView.itemDecorationCount <= 0) {
                recyclerView.addItemDecoration(SpacingItemDecoration())
            }
            // Old listeners are cleared first, so running the setup again does not stack scroll
            // listeners.
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleScrollCheck()
                    }
                }
            })
            // Mouse wheel scrolling and hover exit also refresh the back-to-top button
            recyclerView.setOnGenericMotionListener { v, event ->
                if (event != null && (event.action == MotionEvent.ACTION_HOVER_EXIT || event.action ==
                    MotionEvent.ACTION_SCROLL)
                ) {
                    scheduleScrollCheck()
                }
                // Returning false leaves the event to the RecyclerView, so the wheel still scrolls
                // the list.
                false
            }
        }
        backToTopButton?.setOnClickListener(View.OnClickListener { view ->
            recyclerView?.smoothScrollToPosition(0)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        })
    }

    private fun loadFirstPage() {
        currentPage = 0
        mPresenter?.onPositionChanged(0)
    }

    private fun scheduleScrollCheck() {
        // All pending callbacks are removed first, so a burst of events collapses into a single
        // check 100 ms after the last one.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(scrollCheckRunnable, 100L)
    }

    private val scrollCheckRunnable = Runnable { updateBackToTopVisibility() }

    private fun updateBackToTopVisibility() {
        // The runnable can fire after the fragment is detached. In that case it does nothing.
        if (!isAdded) {
            return
        }
        val recyclerView = this.recyclerView ?: return
        val button = this.backToTopButton ?: return
        // If the layout manager is not a LinearLayoutManager, the button is left as it is.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Positions count across the whole DelegateAdapter, including the header row. A first
        // fully visible position of 17 shows the button, and 16 hides it.
        val visible = layoutManager.findFirstCompletelyVisibleItemPosition() > 16
        button.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun reportPageView() {
        try {
            SensorTrackHelper.trackDetailShow(
                addExtraPropertiesByTrack(null), null, tagId.toString(), tagName
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupRecyclerView(view)
        loadFirstPage()
        reportPageView()
    }

    override fun getScreenTitle(): String = "标签落地页"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tag_ground, container, false)
    }

    /**
     * Starts from the parent's properties, or a new object if that is null. It then adds "from"
     * and "subtitle" only when those values are set.
     */
    override fun addExtraPropertiesByTrack(properties: JSONObject?): JSONObject? {
        var properties = properties
        properties = super.addExtraPropertiesByTrack(properties)
        if (properties == null) {
            properties = JSONObject()
        }
        try {
            if (from != null) {
                properties.put("from", from)
            }
            if (tagName != null) {
                properties.put("subtitle", tagName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return properties
    }

    override fun showApps(appList: List<AppData?>?, page: Int, noMore: Boolean) {
        // currentPage is updated before the null checks, so the next footer request still moves
        // forward.
        currentPage = page
        val footerAdapter = this.footerAdapter ?: return
        val adapter = this.adapter ?: return
        // Once the footer reports no more items, later pages are dropped.
        if (footerAdapter.isNoMore) {
            return
        }
        adapter.appendItems(appList)
        adapter.notifyDataSetChanged()
        footerAdapter.setLoading(false)
        // The footer receives the full item list and the noMore flag. For example, a reply of 20
        // items (fewer than the presenter's page size of 32) sets noMore.
        footerAdapter.setItems(adapter.getItems(), noMore)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending scroll checks are removed so they cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null)
        recyclerView?.clearOnScrollListeners()
        recyclerView?.setOnGenericMotionListener(null)
    }
}
