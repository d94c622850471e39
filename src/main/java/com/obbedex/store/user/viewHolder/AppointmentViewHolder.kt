/*
 * Fills a RecyclerView item that shows two short lists of app entries plus login and pre-register
 * prompts. The init block gives each list a layout manager and an AppListAdapter, and wires the
 * see-more link. updateRecommend and updateAppointments each cut their input to at most four
 * entries and hand it to one list's adapter. updateRecommend also sets the see-more link and,
 * through updateButtons, which prompts show and what the secondary button does, based on login and
 * pre-register state. The find methods look up views on every call.
 */
package com.obbedex.store.user.viewHolder

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obbedex.store.R
import com.obbedex.store.data.AppData
import com.obbedex.store.user.adapter.AppListAdapter
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class AppointmentViewHolder(
    private val root: View,
    private val refreshAppointment: () -> Unit,
    private val seeAppointmentDetail: () -> Unit,
    private val prepareLogin: () -> Unit,
    private val seeRecommendAppointment: () -> Unit
) : RecyclerView.ViewHolder(root) {

    companion object {
        // Most items shown in each list.
        private fun defaultMaxItems(): Int {
            return 4
        }
    }

    private val appointments = ArrayList<Any>()
    private val recommendations = ArrayList<Any>()

    init {
        // Each title string is passed to its adapter as the trackEvent.
        setupList(findRecommendList(), "热游推荐")
        setupList(findAppointmentList(), "我的预约")
        findSeeMoreView().setOnClickListener { view ->
            seeAppointmentDetail()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        TextStrokeUtils.setMediumStroke(root.findViewById(R.id.mine_tv))
        TextStrokeUtils.setMediumStroke(root.findViewById(R.id.bottom_bar))
    }

    private fun setupList(
        recyclerView: RecyclerView,
        title: String
    ) {
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        recyclerView.adapter = AppListAdapter(trackEvent = title, refreshAppointment = refreshAppointment)
    }

    fun updateRecommend(loggedIn: Boolean, recommendList: List<Any>, isPreRegister: Boolean) {
        // The limit comes from the full list even when logged out; in that case the list passed
        // below is empty, so nothing is shown.
        val displayLimit = recommendList.size.coerceAtMost(defaultMaxItems())
        recommendations.clear()
        if (loggedIn) {
            recommendations.addAll(recommendList)
        }

        // Shown only when logged in and there are more than four entries: 6 entries shows it, 4
        // does not.
        findSeeMoreView().isVisible = loggedIn && recommendList.size > defaultMaxItems()
        updateButtons(loggedIn, displayLimit > 0, isPreRegister)
        // Recommendations go to the list returned by findAppointmentList.
        setAdapterData(findAppointmentList(), if (loggedIn) recommendList else emptyList(), displayLimit)
    }

    fun updateAppointments(appointmentList: List<Any>) {
        val displayLimit = appointmentList.size.coerceAtMost(defaultMaxItems())
        appointments.clear()
        appointments.addAll(appointmentList)
        findEmptyView().isVisible = displayLimit == 0
        // Appointments go to the list returned by findRecommendList; the empty text shows only
        // when there are none.
        setAdapterData(findRecommendList(), appointmentList, displayLimit)
    }

    private fun updateButtons(loggedIn: Boolean, hasAppointments: Boolean, isPreRegister: Boolean) {
        val resources = root.resources
        // The three prompts share one rule: hidden in pre-register mode, and otherwise shown when
        // logged out or when the list had no entries.
        findLoginButton().isVisible = !isPreRegister && (!loggedIn || !hasAppointments)
        findSecondaryButton().isVisible = !isPreRegister && (!loggedIn || !hasAppointments)
        findHintText().isVisible = !isPreRegister && (!loggedIn || !hasAppointments)
        if (loggedIn) {
            findLoginButton().text = resources.getString(R.string.open_pre_register)
            underlineText(findSecondaryButton(), R.string.pre_register_title)
            // Each call replaces the click listener, so the button runs only the action for the
            // latest login state.
            findSecondaryButton().setOnClickListener { view ->
                seeRecommendAppointment()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            findHintText().text = resources.getString(R.string.pre_open_hint)
        } else {
            findLoginButton().text = ""
            underlineText(findSecondaryButton(), R.string.no_logged_btn_text)
            findSecondaryButton().setOnClickListener { view ->
                prepareLogin()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // A leading space is added before the logged-out hint.
            findHintText().text = " " + resources.getString(R.string.no_logged_hint)
        }
    }

    private fun underlineText(textView: TextView?, textRes: Int) {
        textView?.let { view ->
            try {
                val text = view.resources.getString(textRes)
                val spannable = SpannableStringBuilder(text)
                // The underline covers the whole string; if the lookup fails, the error is printed
                // and the text is left unchanged.
                spannable.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                view.text = spannable
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies the first min(size, limit) entries, then keeps only AppData items. With five entries,
     * a second entry that is not AppData and a limit of 4, the adapter gets three items. Nothing
     * is set if the adapter is not an AppListAdapter.
     */
    private fun setAdapterData(recyclerView: RecyclerView, list: List<Any>, limit: Int) {
        val limitedList = ArrayList<Any>()
        val upperBound = list.size.coerceAtMost(limit)
        var index = 0
        while (index < upperBound) {
            limitedList.add(list[index])
            index++
        }
        (recyclerView.adapter as? AppListAdapter)?.setData(limitedList.filterIsInstance<AppData>())
    }

    private fun findAppointmentList(): RecyclerView {
        // The !! throws if the view is missing from root.
        return root.findViewById(R.id.APlist)!!
    }

    private fun findLoginButton(): TextView {
        return root.findViewById(R.id.recommend_error_btn)!!
    }

    private fun findHintText(): TextView {
        return root.findViewById(R.id.open_pre_hint)!!
    }

    private fun findSecondaryButton(): TextView {
        return root.findViewById(R.id.pre_register)!!
    }

    private fun findEmptyView(): TextView {
        return root.findViewById(R.id.empty_data)!!
    }

    private fun findRecommendList(): RecyclerView {
        return root.findViewById(R.id.recommend_list)!!
    }

    private fun findSeeMoreView(): TextView {
        return root.findViewById(R.id.see_recommend_more)!!
    }
}
