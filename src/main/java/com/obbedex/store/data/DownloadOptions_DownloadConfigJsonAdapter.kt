/*
 * Reads and writes DownloadOptions.DownloadConfig as a JSON object with the keys "pattern" and
 * "req_headers", passing each value to an adapter obtained from the Moshi instance. While reading,
 * mask0 records which keys were absent. When both keys appear, the primary constructor is called
 * directly. Otherwise the Kotlin default-arguments constructor is looked up by reflection, cached
 * and given the mask, so the absent fields take their declared defaults. Unknown keys are skipped.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

import java.lang.reflect.Constructor

import org.json.JSONObject

class DownloadOptions_DownloadConfigJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadOptions.DownloadConfig>() {
    private val fieldOptions: JsonReader.Options = JsonReader.Options.of("pattern", "req_headers")

    private val patternAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "pattern")

    private val reqHeadersAdapter: JsonAdapter<JSONObject?> =
        moshi.adapter(JSONObject::class.java, emptySet(), "reqHeadersObj")

    /**
     * Volatile so that a constructor found on one thread is seen by the others; two threads may
     * both look it up, and either result is stored.
     */
    @Volatile
    private var cachedConstructor: Constructor<DownloadOptions.DownloadConfig>? = null

    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("DownloadOptions.DownloadConfig").append(')')
        }

    override fun fromJson(reader: JsonReader): DownloadOptions.DownloadConfig {
        var pattern: String? = null
        var reqHeadersObj: JSONObject? = null
        // All bits start set, and each key that is read clears its bit, so a mask of -4 means both
        // keys were present. If only "pattern" appears, the mask becomes -1 and not 1, which is
        // -2; bit 1 stays set, so reqHeadersObj takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(fieldOptions)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    pattern = patternAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the field becomes null rather
                    // than taking its default.
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    reqHeadersObj = reqHeadersAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        if (mask0 == -4) {
            return DownloadOptions.DownloadConfig(
                pattern = pattern,
                reqHeadersObj = reqHeadersObj
            )
        }
        val localConstructor: Constructor<DownloadOptions.DownloadConfig> = this.cachedConstructor ?:
            DownloadOptions.DownloadConfig::class.java.getDeclaredConstructor(String::class.java,
                JSONObject::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
        return localConstructor.newInstance(pattern, reqHeadersObj, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: DownloadOptions.DownloadConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pattern")
        patternAdapter.toJson(writer, value.pattern)
        writer.name("req_headers")
        reqHeadersAdapter.toJson(writer, value.reqHeadersObj)
        writer.endObject()
    }
}
