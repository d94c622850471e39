package com.obbedex.store

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import app.install.track.TrackingDefaults
import app.install.track.Trackable
import com.google.common.collect.l1_2
import com.obbedex.store.base.AppActionHandler
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.AppData
import com.obbedex.store.user.login.ViewUtils
import com.obbedex.store.util.AppCardBinder
import com.obbedex.store.view.AppButton
import com.obbedex.store.view.LabelView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlin.jvm.functions.Function0
import org.json.JSONObject

class AppViewHolder(view: View, private val trackEvent: String, private val logDetailEntry: String) : RecyclerView.ViewHolder(view),
    Trackable {

    private var appData: AppData?= null
    private var position = 0
    private var callback: Function0<*>? = null
    private val clickListener = lazy { AppActionHandler(this) }

    /**
     * Views are looked up again on every access rather than held in fields.
     */
    private val labelView: LabelView?
        get() = itemView.findViewById(R.id.labelView)
    private val actionButton: AppButton?
        get() = itemView.findViewById(R.id.action_button)

    init {
        // Before bind, a click only reaches the autotrack helper; no navigation or event is sent.
        itemView.setOnClickListener { view ->
            var appData = appData
            if (appData == null){
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return@setOnClickListener
            }
            // The reported position is 1-based, from getDisplayPosition.
            AppDetailNavigator.gotoAppDetailByData(view.context, appData, "我的预约", getDisplayPosition())
            InstallTracker.sendEvent("点击$trackEvent", l1_2.of("应用名字", appData.name, "位置", getDisplayPosition().toString()))
            SensorTrackHelper.trackResourceClickWithTrack(null, trackEvent, this)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // The lazy handler is created once per holder and shared across rebinds; it receives this
        // holder, so it can read the currently bound data.
        actionButton?.setOnClickListener(getClickListener())
        labelView?.clickFrom = trackEvent
        itemView.findViewById<ImageView>(R.id.imageView)?.let { ViewUtils.setPlaceholder(it, R.drawable.ic_default_app_icon) }
    }

    private fun getClickListener(): AppActionHandler {
        return clickListener.value
    }

    override fun addExtraProperties(extras: JSONObject): JSONObject = TrackingDefaults.addExtraProperties(this, extras)

    override fun getConversionType(): Int = TrackingDefaults.getConversionType(this)

    override fun getModuleName(): String = trackEvent

    /**
     * Before bind this returns a fresh empty AppData rather than null.
     */
    override fun getTrackApp(): AppData = appData?:AppData()

    override fun getTrackParams(): HashMap<String, Any> {
        return hashMapOf()
    }

    /**
     * Adapter positions start at 0; tracking reports them from 1, so position 0 is shown as 1.
     */
    override fun getDisplayPosition(): Int = position + 1

    fun bind(data: AppData, position: Int) {
        this.appData = data
        this.position = position
        AppCardBinder.bindIcon(itemView.context, data, itemView.findViewById<ImageView>(R.id.imageView))
        itemView.findViewById<TextView>(R.id.titleView).text = data.title
        AppCardBinder.bindLabel(data, labelView, 1)
        var adapter = labelView?.adapter
        // A missing label view or adapter counts as zero items, which hides the label.
        var itemCount = adapter?.itemCount?:0
        labelView?.visibility = if (itemCount <= 0) View.GONE else View.VISIBLE
        actionButton?.setAppData(data)
        actionButton?.setChannel(data.channel)
    }

    fun setCallback(callback: Function0<*>) {
        this.callback = callback
    }
}
