/*
 * Bridges org.json JSONObject into Moshi: fromJson keeps a read value only when it is an object
 * that converts to JSONObject, and returns null otherwise.
 */
package com.obbedex.store.data.remote

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

object MoshiJsonAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): JSONObject? {
        val map = reader.readJsonValue() as? Map<*, *> ?: return null
        return try {
            JSONObject(map)
        } catch (e: JSONException) {
            null
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: JSONObject?) {
        value ?: return
        val buffer = Buffer().writeUtf8(value.toString())
        // The text is passed as a buffer, so it is written as raw JSON rather than as a quoted
        // string.
        writer.value(buffer)
    }
}
