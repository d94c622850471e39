/*
 * Shows a fading popup panel that lists packages from the view model. setUp binds an
 * AppManagementViewModel, and each update of its appList refills the adapter and switches between
 * the list and an empty placeholder. setPanelVisible combines the caller's request with the
 * pointer's hover state, and hover events call it directly. release undoes setUp's observation.
 */
package com.obbedex.store.management

import extensions.setupRecyclerView
import util.setGone
import util.setVisible
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.obbedex.store.MainActivity
import com.obbedex.store.R
import com.obbedex.store.data.PkgData
import databinding.DownloadPopupBinding
import app.install.track.SensorTrackHelper

class DownloadPopupView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val binding = DownloadPopupBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Deleting a row hands the package to viewModel.saveApp and then rechecks emptiness; before
     * setUp, viewModel is null and only the visibility check runs.
     */
    private val adapter = PkgAdapter(
        mOnItemClickListener = DownloadPopupLauncher(context),
        mOnItemDeleteClickListener = { pkg ->
            viewModel?.saveApp(pkg)
            updateListVisibility()
        }
    )

    private var viewModel: AppManagementViewModel? = null
    private var visible = false
    private var hovered = false

    init {
        binding.root.setOnHoverListener { view, event -> handleHover(view, event) }
        // Returning true marks every generic motion event as handled.
        binding.root.setOnGenericMotionListener { view, event -> handleGenericMotion(view, event) }

        val rv = binding.downloadListView
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context)
        setupRecyclerView(rv)

        rv.addItemDecoration(object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: android.graphics.Rect,
                view: android.view.View,
                parent: androidx.recyclerview.widget.RecyclerView,
                state: androidx.recyclerview.widget.RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                val paddingPx = rv.resources.getDimension(R.dimen.dp5).toInt()
                // Only the first row gets top padding and only the last gets bottom padding, so
                // gaps appear only at the list's ends; a single row gets both.
                outRect.top = if (position == 0) paddingPx else 0
                outRect.bottom = if (position == adapter.itemCount - 1) paddingPx else 0
            }
        })
    }

    private fun handleHover(view: View, event: MotionEvent): Boolean {
        // The hit area spans the panel's width and runs from the root's top to the panel height
        // plus top padding; panel x=100, width=300, height=400, padding=20 gives x 100..400, y
        // 0..420.
        hovered = RectF(
            binding.panel.x,
            0f,
            binding.panel.x + binding.panel.width,
            binding.panel.height.toFloat() + binding.root.paddingTop
        ).contains(event.x, event.y)
        setPanelVisible(hovered)
        return true
    }

    private fun handleGenericMotion(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun updateListVisibility() {
        // Zero items shows the placeholder instead of the list.
        if (adapter.itemCount < 1) {
            binding.emptyView.setVisible()
            binding.downloadListView.setGone()
        } else {
            binding.emptyView.setGone()
            binding.downloadListView.setVisible()
        }
    }

    private fun hideRootView() {
        binding.root.setGone()
    }

    private fun showRootView() {
        binding.root.setVisible()
    }

    fun release() {
        viewModel?.stopObserving()
        adapter.clearHolder()
    }

    fun setPanelVisible(show: Boolean) {
        // A hide request is ignored while hovered. The flag changes before the fade, so repeated
        // calls mid-animation don't restart it. The root becomes gone only after fade-out ends and
        // is shown before fade-in starts.
        val shouldShow = show || hovered
        if (visible && !shouldShow) {
            visible = false
            binding.root.animate()
                .alpha(0f)
                .setDuration(200L)
                .withEndAction { hideRootView() }
                .start()
        } else if (!visible && shouldShow) {
            visible = true
            binding.root.animate()
                .alpha(1f)
                .setDuration(200L)
                .withStartAction { showRootView() }
                .start()
            // Tracked only on a hidden-to-shown transition.
            SensorTrackHelper.trackDownloadFloatShow()
        }
    }

    fun setUp(appManageViewModel: AppManagementViewModel) {
        viewModel = appManageViewModel
        // The context must be a MainActivity, whose lifecycle owns this observer; null data yields
        // an empty list.
        appManageViewModel.appList?.observe(context as MainActivity) { data ->
            adapter.replaceItems((data?.uniqueLocal ?: emptyList<PkgData>()) as List<PkgData>)
            updateListVisibility()
        }
        // Observation starts after the observer is registered; release stops it.
        viewModel?.startObserving()
    }
}
