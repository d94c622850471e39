/*
 * Hosts the user's appointment list in a three-column grid, with an empty-state view that appears
 * only when nothing is listed and no more pages will come. onCreate builds a presenter if none is
 * attached, and onCreateView registers it and requests the first page with cursor 0; onDestroyView
 * unregisters it. Pages come back through showAppointments, which posts them to the RecyclerView's
 * queue, and single-app changes come back through showAppData. Both are forwarded to the
 * AppointmentAdapter created in initViews.
 */
package com.obbedex.store.user.appointment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.base.BaseFloatFragment
import com.obbedex.store.data.AppData

class MyAppointmentFragment2 : BaseFloatFragment<AppointmentPresenter>(), AppointmentView {
    private var recyclerView: RecyclerView? = null
    private var emptyView: RelativeLayout? = null

    companion object {
        /**
         * A null page is passed on as an empty list, so the adapter still records nomore and
         * refreshes the footer before the empty state is re-evaluated.
         */
        private fun applyAppointments(
            fragment: MyAppointmentFragment2,
            appointmentList: List<AppData>?,
            isRestore: Boolean,
            nomore: Boolean,
        ) {
            fragment.getAppointmentAdapter()?.addAppointments(appointmentList ?: emptyList(), isRestore, nomore)
            fragment.updateEmptyState(nomore)
        }
    }

    override fun onLoginStateChanged(loginState: Boolean) {
    }

    /**
     * Null data is ignored; otherwise the adapter replaces or removes the matching row.
     */
    override fun showAppData(data: AppData?) {
        val appData = data ?: return
        getAppointmentAdapter()?.updateAppointment(appData)
    }

    /**
     * Falls back to a literal title if the resource lookup throws.
     */
    override fun getScreenTitle(): String {
        return try {
            resources.getString(R.string.hf)
        } catch (e: Exception) {
            "我的预约"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The constructed object is not stored here; onCreateView later dereferences mPresenter
        // with !!, so it must be set by then or that call throws.
        if (mPresenter == null) {
            AppointmentPresenterImpl(
                this,
                StoreManager.getAppComponent(),
                StoreManager.getLoginInfo()
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.f0, container, false)
        initViews(root)
        // Registration comes before the first load request, and it is paired with the unregister
        // in onDestroyView.
        mPresenter!!.register()
        mPresenter!!.loadAppointments(0)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter!!.unregister()
    }

    private fun getAppointmentAdapter(): AppointmentAdapter? {
        return recyclerView?.adapter as? AppointmentAdapter
    }

    private fun initViews(view: View) {
        // The empty view stays hidden until the first page decides the state in updateEmptyState.
        emptyView = view.findViewById<RelativeLayout>(R.id.ou)!!.apply {
            visibility = View.GONE
            findViewById<TextView>(R.id.alm)!!.text = this@MyAppointmentFragment2.resources.getString(R.string.air)
        }

        recyclerView = view.findViewById<RecyclerView>(R.id.ax3)!!.apply recycler@{
            layoutManager = GridLayoutManager(requireContext(), 3).apply {
                spanSizeLookup = AppointmentSpanSizeLookup(this@recycler)
            }
            adapter = AppointmentAdapter(mPresenter)
            // Every item gets the same horizontal inset on both sides. The top gap depends on
            // position: the header at 0, the first grid row at 1 to 3, and all later items each
            // use their own dimension. Only the last item gets a bottom gap, and only when the
            // adapter has more than one item, meaning it is the footer rather than a lone header.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    val adapter = parent.adapter ?: return
                    // A view without an adapter position gets NO_POSITION (-1), which falls into
                    // the position <= 3 branch below.
                    val position = parent.getChildAdapterPosition(view)
                    val horizontal = this@MyAppointmentFragment2.resources.getDimensionPixelSize(R.dimen.bc)
                    val top = this@MyAppointmentFragment2.resources.getDimensionPixelSize(
                        when {
                            position == 0 -> R.dimen.el
                            position <= 3 -> R.dimen.ci
                            else -> R.dimen.cd
                        }
                    )
                    val bottom = if (position == adapter.itemCount - 1 && adapter.itemCount > 1) {
                        this@MyAppointmentFragment2.resources.getDimensionPixelSize(R.dimen.el)
                    } else {
                        0
                    }
                    outRect.set(horizontal, top, horizontal, bottom)
                }
            })
        }
    }

    /**
     * The list is shown while there are rows or more pages may come; the empty view is shown only
     * when there are no rows and noMore is true. For example, an empty first page with nomore
     * false keeps the list (header only) visible.
     */
    private fun updateEmptyState(noMore: Boolean) {
        recyclerView?.run {
            visibility = if (getAppointmentAdapter()?.hasAppointments() == true || !noMore) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        emptyView?.run {
            visibility = if (getAppointmentAdapter()?.hasAppointments() == true || !noMore) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun showAppointments(
        appointmentList: List<*>?,
        nomore: Boolean,
        isRestore: Boolean,
    ) {
        // Posting defers the update to the RecyclerView's message queue; if the view is gone the
        // page is dropped, and non-AppData entries are filtered out.
        recyclerView?.post { applyAppointments(this, appointmentList?.filterIsInstance<AppData>(), isRestore, nomore) }
    }
}
