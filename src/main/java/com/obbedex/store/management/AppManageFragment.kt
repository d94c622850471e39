/*
 * Shows the app-management screen, where one RecyclerView switches between a downloads adapter, an
 * updates adapter and, when local installs are supported, a local-install adapter as the user
 * changes tabs. The view model's appList LiveData delivers a StateSnapshot, and submitAppList
 * pushes it into every adapter before refreshing the empty-state panel. EventBus RefreshEvents of
 * type 8 redraw the top and bottom badge banners from RefreshEvent's shared counts. onViewCreated
 * must create the adapters in setupViews before observeAppList, because submitAppList uses all
 * three adapters. onDestroyView undoes the EventBus registration, the holder registrations and the
 * host flag.
 */
package com.obbedex.store.management

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.login.PackageTracker.StateSnapshot
import com.obbedex.app.common.base.AppSettings
import com.obbedex.store.MainActivity
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.base.BaseFloatFragment
import com.obbedex.store.data.PkgData
import com.obbedex.store.util.LinkSpans
import com.obbedex.store.util.ProgressStyleFactory
import com.obbedex.store.view.BadgeDrawable
import com.obbedex.store.view.CommonTabLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import databinding.ManagementBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.RefreshEvent
import app.apk.TimerUtils

class AppManageFragment : BaseFloatFragment<Any>(), CommonTabLayout.TabListener {

    private lateinit var binding: ManagementBinding
    private lateinit var viewModel: AppManagementViewModel
    private lateinit var downloadAdapter: CombinedAppListAdapter
    private lateinit var upgradeAdapter: DownloadListAdapter
    private lateinit var localInstallAdapter: InstallListAdapter

    private var topBanner: BadgeDrawable? = null
    private var bottomBanner: BadgeDrawable? = null

    private var downloadHint: CharSequence? = null
    private var upgradeHint: CharSequence? = null
    private var localHint: CharSequence? = null

    /**
     * Shows the list when the current adapter has at least one item and the empty state otherwise.
     * Inside the empty state, the loading tip replaces the normal tip and hint only while the view
     * model is loading and the local tab is showing. For example, an empty local tab during a scan
     * shows only localTip. With no adapter attached, nothing changes.
     */
    private fun refreshVisibility() {
        val rv = binding.rvList
        val adapter = rv.adapter ?: return
        val isEmpty = adapter.itemCount < 1
        
        rv.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.emptyState.root.visibility = if (isEmpty) View.VISIBLE else View.GONE
        
        val loading = viewModel.loading && rv.adapter == localInstallAdapter
        binding.emptyState.normalTip.visibility = if (loading) View.GONE else View.VISIBLE
        binding.emptyState.hintText.visibility = if (loading) View.GONE else View.VISIBLE
        binding.emptyState.localTip.visibility = if (loading) View.VISIBLE else View.GONE
        // Adapters are matched by equality, so the hint text follows whichever tab's adapter is
        // attached.
        when (rv.adapter) {
            downloadAdapter -> binding.emptyState.hintText.text = downloadHint
            upgradeAdapter -> binding.emptyState.hintText.text = upgradeHint
            localInstallAdapter -> binding.emptyState.hintText.text = localHint
        }
    }

    /**
     * A null snapshot is ignored. startObserving is called after the observer is attached, so the
     * first result reaches submitAppList.
     */
    private fun observeAppList() {
        viewModel.appList.observe(viewLifecycleOwner) {
            submitAppList(it ?: return@observe)
        }
        viewModel.startObserving()
    }

    private fun initBars() {
        val host = activity as MainActivity?
        host?.setManagementShowing(true)
        updateTopBanner()
        updateBottomBanner()
    }

    private fun setupPrivacyText() {
        val raw = getString(R.string.download_notice)
        val spannable = SpannableStringBuilder(raw)
        // The span covers character offsets 11 up to but not including 16 of download_notice, and
        // tapping it opens the home tab.
        spannable.setSpan(
            LinkSpans.createClickableSpan { AppDetailNavigator.gotoHomeTab(requireContext(), true) },
            11, 16,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        downloadHint = spannable
        upgradeHint = getString(R.string.update_notice)
        localHint = getString(R.string.install_notice)
        // Enable clickable spans
        binding.emptyState.hintText.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the tapped link from being tinted.
        binding.emptyState.hintText.highlightColor = Color.TRANSPARENT
    }

    private fun setupViews() {
        downloadAdapter = CombinedAppListAdapter(this)
        upgradeAdapter = DownloadListAdapter(this)
        localInstallAdapter = InstallListAdapter(this)

        // Shared by every adapter: the item goes to saveApp, then the empty state is rechecked
        // because the list may now be empty.
        val deleteCallback: (PkgData) -> Unit = {
            viewModel.saveApp(it)
            refreshVisibility()
        }
        
        downloadAdapter.setListener(deleteCallback)
        upgradeAdapter.setListener(deleteCallback)
        // The local-install list also removes the APK file after the shared handling.
        localInstallAdapter.setListener { pkgData ->
            deleteCallback(pkgData)
            viewModel.deleteApkFile(pkgData)
        }

        val lm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.rvList.layoutManager = lm
        // The decoration belongs to the RecyclerView, so the dividers stay in place when later tab
        // switches replace the adapter.
        binding.rvList.addItemDecoration(downloadAdapter.DividerDecoration())
        binding.rvList.adapter = downloadAdapter

        setupPrivacyText()

        binding.tabLayout.addTabListener(this)
        binding.tabLayout.addTab(binding.tabLayout.createTab().setTitle(R.string.title_downloads), true)
        binding.tabLayout.appendTab(binding.tabLayout.createTab().setTitle(R.string.title_updates))
        
        // The third tab exists only here, so index 2 in onTabSelected is reachable only when local
        // installs are supported.
        if (AppSettings.isLocalInstallSupported()) {
            binding.tabLayout.appendTab(binding.tabLayout.createTab().setTitle(R.string.title_install))
        }

        binding.root.setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun handleBarEvent(event: RefreshEvent) {
        // Events of any other type are ignored.
        if (event.type == 8) {
            updateTopBanner()
            updateBottomBanner()
        }
    }

    /**
     * The drawable is created lazily the first time the count is positive, sized to the view's
     * layout height, and kept afterward. For example, a count of 3 creates it and shows 3, and a
     * later count of 0 sets 0 and hides the view.
     */
    private fun updateTopBanner() {
        val progress = RefreshEvent.topCount
        if (topBanner == null && progress > 0) {
            topBanner = ProgressStyleFactory.createProgressStyle(binding.topBannerView.layoutParams.height)
        }
        topBanner?.let {
            it.setCount(progress)
            binding.topBannerView.setImageDrawable(topBanner)
        }
        binding.topBannerView.visibility = if (progress > 0) View.VISIBLE else View.GONE
    }

    private fun updateBottomBanner() {
        val progress = RefreshEvent.bottomCount
        if (bottomBanner == null && progress > 0) {
            bottomBanner = ProgressStyleFactory.createProgressStyle(binding.bottomBannerView.layoutParams.height)
        }
        bottomBanner?.let {
            it.setCount(progress)
            binding.bottomBannerView.setImageDrawable(bottomBanner)
        }
        binding.bottomBannerView.visibility = if (progress > 0) View.VISIBLE else View.GONE
    }

    /**
     * The snapshot is bound only while the fragment is attached, and only the visible adapter is
     * notified. The timing is logged either way.
     */
    private fun submitAppList(appList: StateSnapshot) {
        val tick = TimerUtils.startTick("showList")
        if (isAdded) {
            downloadAdapter.setDataSet(appList)
            upgradeAdapter.setDataSet(appList)
            if (AppSettings.isLocalInstallSupported()) {
                localInstallAdapter.setInstallData(appList)
            }
            binding.rvList.adapter?.notifyDataSetChanged()
            refreshVisibility()
        }
        TimerUtils.logElapsed(tick)
    }

    /**
     * The downloads and updates tabs mark their notice as read and cancel any local load. The
     * install tab starts a rescan instead. refreshVisibility runs after the swap so the empty
     * state and hint match the new adapter.
     */
    override fun onTabSelected(tab: CommonTabLayout.Tab) {
        when (tab.index) {
            0 -> {
                binding.rvList.adapter = downloadAdapter
                viewModel.setReadDownloadNotice(true)
                viewModel.cancelLoad()
                refreshVisibility()
            }
            1 -> {
                binding.rvList.adapter = upgradeAdapter
                viewModel.setVersionNotice(true)
                viewModel.cancelLoad()
                refreshVisibility()
            }
            2 -> {
                binding.rvList.adapter = localInstallAdapter
                viewModel.rescanLocalApks()
                refreshVisibility()
            }
        }
    }

    override fun getScreenTitle(): String = getString(R.string.title_manage)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ManagementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        
        // Only the attached adapter has holders to release. The install adapter is cast to its own
        // type, and any other attached adapter is cast to AppListAdapterBase.
        if (localInstallAdapter == binding.rvList.adapter) {
            (binding.rvList.adapter as? InstallListAdapter)?.unregisterHolders()
        } else if (binding.rvList.adapter != null) {
            (binding.rvList.adapter as? AppListAdapterBase)?.unregisterHolders()
        }

        // These flags are cleared so the next management view starts with the banners unnotified.
        RefreshEvent.topNotified = false
        RefreshEvent.bottomNotified = false
        (requireActivity() as? MainActivity)?.setManagementShowing(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        handleBarEvent(event)
    }

    override fun onTabReselected(tab: CommonTabLayout.Tab) {}
    /**
     * Leaving the downloads or updates tab clears that tab's notice flag. The install tab needs
     * nothing here.
     */
    override fun onTabUnselected(tab: CommonTabLayout.Tab) {
        when (tab.index) {
            0 -> viewModel.setReadDownloadNotice(false)
            1 -> viewModel.setVersionNotice(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The hidden state is passed on so the view model can pause or resume observing.
        viewModel.toggleObserving(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        viewModel = getViewModel(AppManagementViewModel::class.java, this)
        // EventBus throws when the same subscriber is registered twice, so any earlier
        // registration is removed first.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        
        // setupViews must run before observeAppList, because a delivered snapshot writes into all
        // three adapters.
        setupViews()
        observeAppList()
        initBars()
    }
}
