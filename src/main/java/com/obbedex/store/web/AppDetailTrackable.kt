/*
 * Describes a tracking event for an app shown from the web fragment. The module name comes from
 * the fragment's detail call entry, the app is the one passed in, and extras and conversion type
 * come from TrackDefaults.
 */
package com.obbedex.store.web

import app.tracking.TrackDefaults
import app.tracking.TrackEvent
import com.obbedex.store.data.AppData
import org.json.JSONObject
import java.util.HashMap

class AppDetailTrackable(private val fragment: FullWebFragment,
                         private val app: AppData) : TrackEvent {
    /**
     * No extra track parameters: always a new empty map.
     */
    override fun getTrackParams(): HashMap<String, String> = HashMap(0)

    override fun getModuleName(): String = fragment.getDetailCallEntry()

    override fun getTrackApp(): AppData = app

    /**
     * Extras are added by TrackDefaults, which gets this event and the given JSON object.
     */
    override fun addExtraProperties(jsonObject: JSONObject): JSONObject = TrackDefaults.applyExtras(this, jsonObject)

    override fun getConversionType(): Int = TrackDefaults.defaultConversionType(this)
}
