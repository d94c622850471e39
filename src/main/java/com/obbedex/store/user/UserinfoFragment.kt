/*
 * Runs the user-center tab: a RecyclerView driven by UserCenterAdapter, a header image that
 * scrolls with the list, and the data that fills the adapter. onCreateView builds the list,
 * registers the fragment on EventBus, requests rank games and obtains UserViewModel. onViewCreated
 * then observes the view model's userInfo, and the first onPageShow seeds it from the login
 * session. Profile, user info and app lists arrive as EventBus events or from the session returned
 * by StoreManager.getLoginInfo, and each result is pushed into the adapter found through
 * userAdapter. onDestroyView unregisters from EventBus and removes the observers.
 */
package com.obbedex.store.user

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import android.net.Uri
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.userinfo.UserGoodItem
import com.obbedex.store.util.FeedbackHelper
import com.obbedex.store.base.BaseMainFragment
import com.obbedex.store.data.AppData
import com.obbedex.store.data.RankGameData
import com.obbedex.store.data.UserProfile
import com.obbedex.store.data.remote.ApiErrorObserver
import com.obbedex.store.data.userinfo.Userinfo
import com.obbedex.store.user.adapter.UserCenterAdapter
import com.obbedex.store.user.login.LogInfo
import com.obbedex.store.util.AccountPrefs
import com.obbedex.store.util.DialogUtils
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import event.RefreshEvent
import event.ResetUserStateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserinfoFragment : BaseMainFragment<Any>() {
    private var recyclerView: RecyclerView? = null
    private var headerImage: ImageView? = null
    /**
     * Set on the first onPageShow; until then onVisibilityChanged does nothing.
     */
    private var dataLoaded = false
    private lateinit var mViewModel: UserViewModel

    /**
     * Handed to the login dialog that openLoginPage shows.
     */
    private val loginListener: LogInfo = UserinfoLoginAdapter(this)

    override fun getScreenTitle(): String = "用户页面"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_userinfo, container, false)
        recyclerView = root.findViewById<RecyclerView>(R.id.user_center_recycler)
        headerImage = root.findViewById<ImageView>(R.id.user_header_image)
        setupRecyclerView()
        headerImage?.let { imageView ->
            Glide.with(this).load(R.drawable.user_center_header_bg).into(imageView)
        }
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists.
        EventBus.getDefault().register(this)
        loadRankGames()
        val session = userManager
        if (session != null && session.isLoggedIn()) {
            // Asks for preloadCount + 1 apps, that is 5, but only when a session exists and is
            // logged in.
            session.fetchApps(preloadCount + 1)
        }
        mViewModel = getViewModel(UserViewModel::class.java, requireActivity())
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Wrapped in try because viewLifecycleOwner throws when no view lifecycle is available;
        // any failure is only printed.
        try {
            mViewModel.userInfo.removeObservers(viewLifecycleOwner)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(profile: UserProfile) {
        // A profile posted on EventBus is routed through the LiveData, so the observer set in
        // onViewCreated is what applies it.
        mViewModel.userInfo.setValue(profile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("UserinfoFragment", "[wtf] UserinfoFragment onViewCreated")
        // Each new profile sets the adapter's logged-in state. While the session is logged in, the
        // session's Userinfo is also applied again.
        mViewModel.userInfo.observe(viewLifecycleOwner) { profile ->
            applyProfile(profile)
            if (userManager.isLoggedIn()) {
                userManager.getUserInfo()?.let { userInfo ->
                    applyUserinfo(userInfo)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResetUserStateEvent) {
        resetUserState(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(apps: List<AppData>) {
        loadAppList(apps)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(payload: Userinfo) {
        applyUserinfo(payload)
    }

    override fun onPageShow() {
        // Runs only on the first show. Pushing the session profile into userInfo triggers the
        // observer, and a logged-in session is asked to refresh its user info.
        if (!dataLoaded) {
            dataLoaded = true
            if (userManager != null) {
                mViewModel.userInfo.setValue(userManager.getProfile())
                if (userManager.isLoggedIn()) {
                    userManager.refreshUserInfo()
                }
            }
        }
    }

    override fun onVisibilityChanged(fromReselect: Boolean) {
        // Repeats the logged-in refresh on later visibility changes. It is skipped when the tab is
        // reselected, before the first onPageShow, and when there is no profile.
        if (dataLoaded && !fromReselect && userManager != null && userManager.isLoggedIn() && userManager.getProfile() != null) {
            markReleasedAppsRead()
            requestRedDot(1040)
            userManager.fetchApps(preloadCount + 1)
        }
    }

    private fun setupRecyclerView() {
        val list = recyclerView ?: return
        list.layoutManager = LinearLayoutManager(requireContext())
        // The callbacks are positional, so their order must match UserCenterAdapter's constructor.
        // The fourth reloads apps only while logged in.
        list.adapter = UserCenterAdapter(
            { DialogUtils.showUserCenterDialog(requireContext()) },
            RecyclerRefreshAction(list),
            AppointmentDetailAction(list, this),
            {
                val session = userManager
                if (session != null && session.isLoggedIn()) {
                    userManager?.fetchApps(preloadCount + 1)
                }
            },
            ScrollAction(list),
            { openLoginPage() },
            ClearRedDotAction(list),
            RecommendAction(list)
        )
        list.addItemDecoration(SpacingDecoration())
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                translateHeader(dy)
            }
        })
    }

    // Moves the header with the list, keeping it between fully shown and fully hidden.
    private fun translateHeader(dy: Int) {
        val image = headerImage ?: return
        // Example: with a height of 300, y at -100 and dy of 250, y would become -350 and is
        // clamped to -300. Scrolling back with dy of -400 gives 100, which is clamped to 0.
        val translationY = image.getY() - dy
        image.setY(translationY.coerceAtMost(0.0f).coerceAtLeast(-image.getHeight().toFloat()))
    }

    private fun applyProfile(profile: UserProfile?) {
        // Counts as logged in only when the session says so and the profile is non-null; a
        // logged-out state only updates the adapter.
        val loggedIn = userManager.isLoggedIn() && profile != null
        userAdapter?.setLoggedIn(loggedIn)
        if (loggedIn) {
            userManager.fetchApps(preloadCount + 1)
            markReleasedAppsRead()
            requestRedDot(1040)
        }
    }

    private fun resetUserState(event: ResetUserStateEvent) {
        // Does nothing before the list has an adapter; the event's content is not read.
        val adapter = userAdapter ?: return
        adapter.setLoggedIn(false)
    }

    private fun openLoginPage() {
        DialogUtils.showLoginDialog(context, null, loginListener)
    }

    private fun loadAppList(apps: List<AppData>) {
        val total = apps.size
        val adapter = userAdapter
        if (adapter != null) {
            adapter.setAppList(apps)
            // Trace with preloadCount 4: receiving 5 apps with the adapter reporting 3 gives 3 + 1
            // <= 4 and 4 < 5, so fetchAppointments(0) runs and its result replaces the list. An
            // adapter reporting 4 or more, or receiving 4 or fewer apps, skips the request.
            if (adapter.getAppCount() + 1 <= preloadCount && preloadCount < total && userManager != null && userManager.isLoggedIn()) {
                val requester = userManager?.fetchAppointments(0)
                requester?.subscribe(object : ApiErrorObserver<List<AppData>>() {
                    override fun onNext(result: List<AppData>) {
                        userAdapter?.setAppList(result)
                    }
                })
            }
        }
    }

    private fun applyUserinfo(info: Userinfo?) {
        userAdapter?.setUserInfo(info)
    }

    private fun requestRedDot(target: Int) {
        // The server's result is used only to clear the same target's dot in the adapter, through
        // RedDotSubscriber.
        userManager.clearRedDot(target).subscribe(RedDotSubscriber(target, this))
    }

    // Merges the unread released apps into the read set and drops the unread one.
    private fun markReleasedAppsRead() {
        try {
            val application = StoreManager.getApplication()
            val prefs = AccountPrefs.getSettingsPrefs(application)
            // Copied into a new set because the set returned by getStringSet must not be modified;
            // a missing key yields an empty set.
            val readApps = HashSet<String>(prefs.getStringSet("read_released_apps", HashSet()))
            val unreadApps = prefs.getStringSet("unread_released_apps", null)
            if (unreadApps != null) {
                readApps.addAll(unreadApps)
            }
            // A single edit both stores the merged set and removes the unread key.
            prefs.edit().putStringSet("read_released_apps", readApps).remove("unread_released_apps").apply()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even when reading or writing the preferences failed, so the refresh event is
            // posted on every call.
            RefreshEvent.setRefreshType(-1)
            RefreshEvent.post(RefreshEvent(1))
        }
    }

    private fun loadRankGames() {
        val repository = StoreManager.getAppComponent()
        // Requests rank games with pageSize 22 and preloadCount 4; results are delivered on the
        // main thread before they touch the adapter.
        repository.getRankGames(pageSize, preloadCount, 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiErrorObserver<RankGameData>() {
                override fun onNext(data: RankGameData) {
                    val adapter = userAdapter
                    if (adapter != null) {
                        adapter.setHotRecommendData(data.appList)
                    }
                }

                override fun onError(throwable: Throwable) {
                    // On error, the recommend section gets an empty list instead of keeping
                    // whatever it showed before.
                    userAdapter?.setHotRecommendData(emptyList<Any>())
                }
            })
    }

    /**
     * Read from StoreManager on every access and never cached here.
     */
    private val userManager
        get() = StoreManager.getLoginInfo()

    /**
     * Null until the list exists or when its adapter is not a UserCenterAdapter, so every caller
     * uses a null-safe call.
     */
    private val userAdapter: UserCenterAdapter?
        get() = recyclerView?.adapter as? UserCenterAdapter

    /**
     * Gives each row offsets by view type. Recommend rows subtract an extra dimension E from the
     * side margin and the top spacing: with side 16, top 12 and E 4, they get left and right 12,
     * top 8 and bottom 12. User-info rows get the full side margin and top spacing with no bottom,
     * and other rows get only the side margins.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val resources = view.resources
            val adapter = parent.adapter ?: return
            val itemType = adapter.getItemViewType(parent.getChildAdapterPosition(view))
            var extra = 0
            if (itemType == UserCenterAdapter.recommendViewType) {
                extra = resources.getDimensionPixelSize(2131165401)
            }
            val topSpacing = resources.getDimensionPixelSize(R.dimen.user_center_top_spacing)
            val horizontal = resources.getDimensionPixelSize(R.dimen.user_center_side_margin) - extra
            val top = if (
                itemType == UserCenterAdapter.userInfoViewType ||
                itemType == UserCenterAdapter.recommendViewType
            ) {
                topSpacing - extra
            } else {
                0
            }
            val end = if (itemType == UserCenterAdapter.recommendViewType) {
                horizontal
            } else {
                0
            }
            outRect.set(horizontal, top, horizontal, end)
        }
    }

    /**
     * VIP strip click: opens the item's page.
     */
    class RecyclerRefreshAction(private val list: RecyclerView) : (String) -> Unit {
        override fun invoke(url: String) {
            AppDetailNavigator.gotoUri(list.context, Uri.parse(url), "用户中心", null)
        }
    }

    /**
     * Gift, coupon and wallet tiles: a pending red dot is cleared on the server first, then the
     * item's page opens.
     */
    class AppointmentDetailAction(private val list: RecyclerView, private val fragment: UserinfoFragment) :
        (UserGoodItem, Int) -> Unit {
        override fun invoke(item: UserGoodItem, type: Int) {
            // The clearing request is sent before navigation, and navigation does not wait for the
            // server's answer.
            if (item.isReddotPending()) {
                fragment.requestRedDot(type)
            }
            AppDetailNavigator.gotoUri(list.context, Uri.parse(item.getUrl()), "用户中心", null)
        }
    }

    /**
     * "See more" of my appointments: opens the my-appointments page.
     */
    class ScrollAction(private val list: RecyclerView) : () -> Unit {
        override fun invoke() {
            AppDetailNavigator.gotoMyAppointment(list.context, "用户中心")
        }
    }

    /**
     * "Go and appoint" under an empty appointment list: opens the reserved-games page.
     */
    class ClearRedDotAction(private val list: RecyclerView) : () -> Unit {
        override fun invoke() {
            AppDetailNavigator.gotoAppointment(list.context, "用户中心")
        }
    }

    /**
     * Feedback icon of the header: feedback page, or the login dialog first when logged out.
     */
    class RecommendAction(private val list: RecyclerView) : () -> Unit {
        override fun invoke() {
            FeedbackHelper.openFeedbackOrLogin(list.context, "用户中心")
        }
    }

    /**
     * Once the server has cleared the red dot of target, the tile's dot is cleared too.
     */
    class RedDotSubscriber(private val target: Int, private val fragment: UserinfoFragment) : ApiErrorObserver<Any>() {
        /**
         * Reads userAdapter when the result arrives, so nothing happens if the fragment's list has
         * no adapter by then.
         */
        override fun onNext(result: Any) {
            fragment.userAdapter?.clearRedDot(target)
        }
    }

    /**
     * pageSize and preloadCount are fixed getters shared by the rank-game request, by the
     * fetchApps calls (preloadCount + 1) and by loadAppList's threshold.
     */
    companion object {
        /**
         * Detail call entry of the login log for logins started from this tab.
         */
        @JvmStatic
        fun getCallEntry(fragment: UserinfoFragment): String = fragment.getScreenTitle()

        private val pageSize: Int
            get() = 22

        private val preloadCount: Int
            get() = 4
    }
}
