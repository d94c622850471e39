/*
 * Converts RomRequest to and from JSON with keys params, uri and need_response. Both params and
 * uri are required: a JSON null for either is rejected, and either one's absence is reported as a
 * missing property. Only need_response has a default. Whether need_response appeared decides
 * between the plain constructor and the cached default-argument constructor.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RomRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RomRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("params", "uri", "need_response")

    private val paramsAdapter: JsonAdapter<RomRequestParam> =
        moshi.adapter(RomRequestParam::class.java, emptySet(), "params")

    private val uriAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uri")

    private val needResponseAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "needResponse")

    @Volatile
    private var cachedConstructor: Constructor<RomRequest>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("RomRequest").append(')')
    }

    override fun toJson(writer: JsonWriter, value: RomRequest?): Unit {
        // A null value throws rather than writing JSON null, unless the adapter is wrapped with
        // nullSafe(); otherwise all three keys are written in fixed order.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("params")
        paramsAdapter.toJson(writer, value.params)
        writer.name("uri")
        uriAdapter.toJson(writer, value.uri)
        writer.name("need_response")
        needResponseAdapter.toJson(writer, value.needResponse)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): RomRequest {
        // Only bit 2 (need_response) is used; -1 means the default false applies.
        var mask0 = -1
        var params: RomRequestParam? = null
        var uri: String? = null
        var needResponse: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Unlike RomRemoteCallRequest, params here is non-null, so a JSON null fails
                    // at once.
                    params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params",
                        "params", reader)
                }
                1 -> {
                    uri = uriAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri",
                    reader)
                }
                2 -> {
                    needResponse = needResponseAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("needResponse", "need_response", reader)
                    // Assigns -1 with bit 2 cleared outright rather than clearing one bit, since
                    // need_response is the only defaulted property.
                    mask0 = 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // need_response was present, so all three values are known and no default is needed.
        if (mask0 == 0xFFFFFFFB.toInt()) {
            return RomRequest(
                params = params ?: throw Util.missingProperty("params", "params", reader),
                uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
                needResponse = needResponse
            )
        }
        val localConstructor: Constructor<RomRequest> = this.cachedConstructor ?: RomRequest::class.java.getDeclaredConstructor(RomRequestParam::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
        // Reached only when need_response was absent; e.g. {"params":{...},"uri":"u"} yields
        // needResponse false. Missing params is reported before missing uri, following argument
        // order.
        return localConstructor.newInstance(params ?: throw Util.missingProperty("params", "params", reader), uri ?: throw Util.missingProperty("uri", "uri", reader), needResponse, mask0,
            null)
    }
}
