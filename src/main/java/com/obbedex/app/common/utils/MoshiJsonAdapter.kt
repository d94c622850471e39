/*
 * Moshi adapter that converts between JSON and org.json JSONObject. Reading takes the next value
 * as a generic structure and wraps it only if it is an object. Writing emits the object's own
 * string form as raw JSON through a buffer.
 */
package com.obbedex.app.common.utils

import okio.Buffer
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import org.json.JSONException
import org.json.JSONObject

object MoshiJsonAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): JSONObject? {
        val value = reader.readJsonValue()
        return try {
            (value as? Map<*, *>)?.let { JSONObject(it) }
        } catch (e: JSONException) {
            null
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: JSONObject?) {
        // A null value writes nothing at all.
        value?.let {
            val buffer = Buffer()
            // Writes the serialized object through a buffer as raw JSON
            writer.value(buffer.writeUtf8(it.toString()))
        }
    }
}
