/*
 * Converts RomRemoteCallRequest to and from JSON with keys params, uri and need_response, handing
 * each value to an adapter obtained from the Moshi instance. While reading, it records in a bit
 * mask which defaulted keys were present and rejects a uri that is missing or null. It builds the
 * object directly when nothing needs a default. Otherwise it uses the cached default-argument
 * constructor.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RomRemoteCallRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RomRemoteCallRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("params", "uri", "need_response")

    /**
     * Nullable type: a JSON null for params is accepted and kept as null.
     */
    private val paramsAdapter: JsonAdapter<RomRemoteCallParam?> =
        moshi.adapter(RomRemoteCallParam::class.java, emptySet(), "params")

    private val uriAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uri")

    private val needResponseAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "needResponse")

    @Volatile
    private var cachedConstructor: Constructor<RomRemoteCallRequest>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RomRemoteCallRequest").append(')')
    }

    override fun toJson(writer: JsonWriter, value: RomRemoteCallRequest?): Unit {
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

    override fun fromJson(reader: JsonReader): RomRemoteCallRequest {
        var params: RomRemoteCallParam? = null
        var uri: String? = null
        var needResponse: Boolean = false
        // Bit 0 stands for params and bit 2 for need_response; a bit still set at the end means
        // that property takes its default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    params = paramsAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A JSON null for uri fails here; an absent uri fails later with
                    // missingProperty.
                    uri = uriAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri",
                    reader)
                }
                2 -> {
                    // need_response must be a boolean when present; null is rejected instead of
                    // falling back to false.
                    needResponse = needResponseAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("needResponse", "need_response", reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both defaulted keys were read (bits 0 and 2 cleared), so the plain constructor needs no
        // defaults.
        if (mask0 == 0xFFFFFFFA.toInt()) {
            return RomRemoteCallRequest(
                params = params,
                uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
                needResponse = needResponse
            )
        }
        val localConstructor: Constructor<RomRemoteCallRequest> = this.cachedConstructor ?: RomRemoteCallRequest::class.java.getDeclaredConstructor(RomRemoteCallParam::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
        // Example: {"uri":"u"} keeps the mask at -1, giving params null and needResponse false
        // from the defaults; uri is still checked for absence before the call.
        return localConstructor.newInstance(params, uri ?: throw Util.missingProperty("uri", "uri", reader), needResponse, mask0,
            null)
    }
}
