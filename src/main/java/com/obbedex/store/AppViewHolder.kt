/*
 * RecyclerView holder for one app row that shows the icon, title, labels and action button, and
 * supplies tracking data through TrackEvent. bind stores the AppData and adapter position, and the
 * row click and tracking getters read them later. A row click opens the app detail, sends an
 * install-tracking event with the app name and 1-based position, and records a resource click.
 * trackEvent also serves as the module name and as the label click source.
 */
package com.obbedex.store

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import app.tracking.TrackEvent
import app.tracking.TrackDefaults
import com.google.common.collect.ImmutableMap
import com.obbedex.store.base.TrackedAppClickHandler
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.AppData
import com.obbedex.store.util.AppViewUtils
import com.obbedex.store.view.AppButton
import com.obbedex.store.view.LabelView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject

open class AppViewHolder(view: View, private val trackEvent: String, private val logDetailEntry: String) : RecyclerView.ViewHolder(view),
    TrackEvent {

    /**
     * Stays null until bind. Before that, a row click only records the view click.
     */
    private var appData: AppData?= null
    private var position = 0
    private var callback: Function0<*>? = null
    /**
     * Lazy, so a single handler instance is shared. The init block triggers it, which means it is
     * created during construction.
     */
    private val clickListener = lazy { object : TrackedAppClickHandler(this) {} }

    /**
     * The view is looked up on every access rather than stored. It is null if the layout lacks it.
     */
    private val labelView: LabelView?
        get() = itemView.findViewById(R.id.labelView)
    private val actionButton: AppButton?
        get() = itemView.findViewById(R.id.action_button)

    init {
        itemView.setOnClickListener { view ->
            var appData = appData
            if (appData == null){
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return@setOnClickListener
            }
            // The detail page gets the 1-based position from getDisplayPosition.
            AppDetailNavigator.gotoAppDetailByData(view.context, appData, "我的预约", getDisplayPosition())
            InstallTracker.sendEvent("点击$trackEvent", ImmutableMap.of("应用名字", appData.name, "位置", getDisplayPosition().toString()))
            SensorTrackHelper.trackResourceClickWithTrack(null, trackEvent, this)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        actionButton?.setOnClickListener(getClickListener())
        labelView?.setClickFrom(trackEvent)
        // Sets a placeholder icon until bind loads the app's own icon.
        itemView.findViewById<ImageView>(R.id.imageView)?.let { it.setImageResource(R.drawable.ic_default_app_icon) }
    }

    private fun getClickListener(): TrackedAppClickHandler {
        return clickListener.value
    }

    override fun addExtraProperties(extras: JSONObject): JSONObject = TrackDefaults.applyExtras(this, extras)

    override fun getConversionType(): Int = TrackDefaults.defaultConversionType(this)

    override fun getModuleName(): String = trackEvent

    /**
     * Before bind, a new empty AppData is returned, so trackers never receive null.
     */
    override fun getTrackApp(): AppData = appData?:AppData()

    override fun getTrackParams(): HashMap<*, *> {
        return hashMapOf<String, Any>()
    }

    /**
     * Converts the 0-based adapter position to a display position. For example, position 0 shows
     * as 1.
     */
    fun getDisplayPosition(): Int = position + 1

    fun bind(data: AppData, position: Int) {
        this.appData = data
        this.position = position
        AppViewUtils.loadAppIcon(itemView.context, data, itemView.findViewById<ImageView>(R.id.imageView))
        itemView.findViewById<TextView>(R.id.titleView)?.text = data.name
        AppViewUtils.showLabels(data, labelView, 1)
        var adapter = labelView?.adapter
        var itemCount = adapter?.itemCount?:0
        // The label row is hidden when showLabels left its adapter empty. A missing adapter counts
        // as zero items.
        labelView?.visibility = if (itemCount <= 0) View.GONE else View.VISIBLE
        actionButton?.setAppData(data)
        // The channel passed to the button is the app's primaryPkgData.
        actionButton?.setChannel(data.primaryPkgData)
    }

    fun setCallback(callback: Function0<*>) {
        this.callback = callback
    }
}
