/*
 * Reads and writes JsonResponse<T> with Moshi, using per-field adapters built once from the single
 * type argument. fromJson matches keys by index and clears a mask bit for each defaulted field it
 * reads. It then calls the primary constructor when all of those fields were seen, or otherwise
 * calls Kotlin's defaults constructor through a cached reflective lookup, so absent fields take
 * their declared defaults.
 */
package com.obbedex.store.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class JsonResponseJsonAdapter<T : Any>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<JsonResponse<T>?>() {

    init {
        // This block comes before the adapter fields, so the count is checked before types[0] is
        // read.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * Positions here are the indices that selectName returns: 0 code, 1 msg, 2 data, 3 info, 4
     * error.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "msg", "data", "info", "error")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "code")

    private val msgAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    private val dataAdapter: JsonAdapter<T?> =
        moshi.adapter(types[0], emptySet(), "data")

    private val infoAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "info")

    /**
     * Volatile so a constructor cached by one thread is visible to others; racing first calls may
     * each do the lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<JsonResponse<T>>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): JsonResponse<T>? {
        var code: Int = 0
        var msg: String? = null
        var data: T? = null
        @Suppress("USELESS_CAST")
        var info: String? = null
        @Suppress("USELESS_CAST")
        var error: String? = null

        // Bits of properties with default values are cleared when they are read
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    val v = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                    code = v
                    // Bit 0 marks code as read; msg and data never clear a bit and take no part in
                    // the defaults check.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    msg = msgAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("msg", "msg", reader)
                }
                2 -> {
                    data = dataAdapter.fromJson(reader)          // T? 可为 null
                }
                3 -> {
                    info = infoAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    error = infoAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All defaulted properties present: use the primary constructor
        if (mask == 0xffffffe6.toInt()) {
            // Reached when mask is 0xffffffe6, that is -1 with bits 0, 3 and 4 cleared by reading
            // code, info and error.
            @Suppress("CAST_NEVER_SUCCEEDS")
            return JsonResponse(
                code,
                msg ?: throw Util.missingProperty("msg", "msg", reader),
                data as T,
                info,
                error
            ) as JsonResponse<T>?
        } else {
            // Otherwise a defaulted field was absent. For a body with only code and msg, mask
            // stays 0xfffffffe, and its set bits tell the defaults constructor which parameters to
            // fill with their declared defaults.
            val ctor = cachedConstructor
                ?: (JsonResponse::class.java
                    .getDeclaredConstructor(
                        Int::class.java,
                        String::class.java,
                        Any::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ) as Constructor<JsonResponse<T>>)
                    .also { cachedConstructor = it }

            // The trailing null fills the DefaultConstructorMarker parameter.
            return ctor.newInstance(
                code,
                msg ?: throw Util.missingProperty("msg", "msg", reader),
                data as T,
                info,
                error,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: JsonResponse<T>?) {
        // A null value throws instead of being written as JSON null.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("code"); intAdapter.toJson(writer, value.code)
        writer.name("msg");  msgAdapter.toJson(writer, value.msg)
        writer.name("data"); dataAdapter.toJson(writer, value.data)
        writer.name("info"); infoAdapter.toJson(writer, value.info)
        writer.name("error"); infoAdapter.toJson(writer, value.error)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(JsonResponse)"
}
