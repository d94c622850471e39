/*
 * Converts MiniAppCustomInfo to and from JSON with Moshi. fromJson scans the object for mumu_id
 * and skips any other field. If mumu_id repeats, the last value is kept. It throws if mumu_id is
 * null or never appears. toJson writes an object whose only field is mumu_id.
 */
package com.obbedex.store.miniapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class MiniAppCustomInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MiniAppCustomInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("mumu_id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "mumuId")

    override fun toString(): String {
        return StringBuilder(39).apply {
            append("GeneratedJsonAdapter(")
            append("MiniAppCustomInfo")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): MiniAppCustomInfo {
        var mumuId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->
                    mumuId = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mumuId", "mumu_id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing mumu_id raises missingProperty only after the whole object has been read, so
        // the reader has already passed the closing brace.
        return MiniAppCustomInfo(
            mumuId = mumuId ?: throw Util.missingProperty("mumuId", "mumu_id", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: MiniAppCustomInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mumu_id")
        this.intAdapter.toJson(writer, value_.mumuId)
        writer.endObject()
    }
}
