/*
 * View holder for one app row. bind stores the AppData and position, then fills in the icon, name,
 * labels and action button. Tapping the row opens the app's detail page and sends two tracking
 * events. The action button goes through a tracking handler that runs an optional callback after a
 * booking completes. As a PositionedTrackEvent, the holder also gives tracking code its app,
 * module name, extras and 1-based position.
 */
package com.obbedex.store

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracking.AppInstallTracker
import app.install.track.SensorTrackHelper
import app.tracking.PositionedTrackEvent
import app.tracking.TrackDefaults
import com.google.common.collect.ImmutableMap
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.base.AppActionHandler
import com.obbedex.store.base.TrackedAppHandler
import com.obbedex.store.data.AppData
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.AppViewUtils
import com.obbedex.store.view.AppButton
import com.obbedex.store.view.LabelView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject

open class AppItemViewHolder(
    private val root: View,
    private val trackEvent: String,
    private val logDetailEntry: String
) : RecyclerView.ViewHolder(root), PositionedTrackEvent {

    /**
     * Looked up again on each access rather than cached, and null when the layout has no such
     * view.
     */
    private val labelView: LabelView?
        get() = root.findViewById(R.id.labels_holder)

    private val appButton: AppButton?
        get() = root.findViewById(R.id.item_app_button)
    /**
     * Null until bind runs; until then a click only records the view click, and getTrackApp
     * returns an empty AppData.
     */
    private var appData: AppData? = null
    private var position = 0
    private var callback: (() -> Unit)? = null

    /**
     * Created on first access during init and reused across later binds; TrackedAppHandler
     * receives this holder, so it tracks whatever data is bound at click time.
     */
    private val clickListener: AppActionHandler by lazy {
        object : TrackedAppHandler(this) {
            override fun onBookComplete(data: AppData) {
                super.onBookComplete(data)
                // Runs whatever callback setCallback last stored, after the base completion
                // handling.
                callback?.invoke()
            }

            override fun getLogDetailCallEntry(): String {
                return logDetailEntry
            }
        }
    }

    init {
        root.setOnClickListener(::onItemClick)
        appButton?.setOnClickListener(clickListener)
        labelView?.setClickFrom(trackEvent)

        root.findViewById<ImageView>(R.id.app_logo_holder)?.let {
            ViewHelper.setRoundOutlineRes(it, R.dimen.corner_bookable_item)
        }
    }

    private fun onItemClick(view: View) {
        val localApp = appData
        // An unbound row skips navigation and events but still reports the click, so auto-tracking
        // stays consistent.
        if (localApp == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        AppDetailNavigator.gotoAppDetailByData(view.context, localApp, "我的预约", getTrackPosition())
        AppInstallTracker.sendEvent(
            "点击${trackEvent}",
            ImmutableMap.of("应用名字", localApp.name, "位置", getTrackPosition().toString())
        )
        SensorTrackHelper.trackResourceClickWithTrack(null, trackEvent, this)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun getTrackApp(): AppData {
        return appData ?: AppData()
    }

    fun getTrackPosition(): Int {
        // Adapter positions start at 0, so position 2 is reported as 3.
        return position + 1
    }

    override fun getModuleName(): String {
        return trackEvent
    }

    override fun addExtraProperties(json: JSONObject): JSONObject {
        return TrackDefaults.applyExtras(this, json)
    }

    override fun getConversionType(): Int {
        return TrackDefaults.defaultConversionType(this)
    }

    fun bind(appData: AppData, position: Int) {
        this.appData = appData
        this.position = position

        val appIcon: ImageView? = root.findViewById(R.id.app_logo_holder)
        AppViewUtils.loadAppIcon(root.context, appData, appIcon)

        val appName: TextView = root.findViewById(R.id.app_name_holder)
        appName.text = appData.originName

        AppViewUtils.showLabels(appData, labelView, 1)

        val labelView = labelView
        // Reads the label count only after showLabels has filled the adapter, so this must follow
        // it; a missing view or adapter counts as zero and the labels are hidden.
        val labelList = labelView?.adapter?.itemCount ?: 0
        labelView?.visibility = if (labelList > 0) View.VISIBLE else View.GONE

        appButton?.setAppData(appData)
        appButton?.setChannel(appData.primaryPkgData)
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun getTrackParams(): HashMap<String, Any> {
        return HashMap()
    }
}
