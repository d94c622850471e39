/*
 * Converts DistribAdResp to and from a JSON object with the keys "code", "data" and "msg", where
 * "msg" carries feedbackType. While reading, a bit mask records which keys appeared. If all three
 * appeared, the primary constructor is used; otherwise a reflective defaults constructor, cached
 * in constructorCache, fills in the missing values.
 */
package com.obbedex.store.distribAd

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class DistribAdRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DistribAdResp>() {
    /**
     * The order of these names sets the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "data", "msg")

    private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
        "code")

    private val dataAdapter: JsonAdapter<List<DistribAdData>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        DistribAdData::class.java), emptySet(), "data")

    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "feedbackType")

    @Volatile
    private var constructorCache: Constructor<DistribAdResp>? = null

    override fun toJson(writer: JsonWriter, value_: DistribAdResp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value_.code)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.name("msg")
        msgAdapter.toJson(writer, value_.feedbackType)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): DistribAdResp? {
        // The 0 is only a placeholder: if "code" never appears, its mask bit stays set and the
        // defaults constructor ignores this value.
        var result: Int? = 0
        reader.beginObject()
        var response: List<DistribAdData>? = null
        var message: String? = null
        // Every bit starts set, and each key read clears its own bit (code 1, data 2, msg 4). Any
        // bit still set marks a parameter that takes its default.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result = codeAdapter.fromJson(reader)
                    result ?: throw Util.unexpectedNull("code", "code", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    response = dataAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    message = msgAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // This holds only when all three low bits were cleared. For example, reading only code and
        // msg leaves mask equal to 5.inv(), so data falls back to its default.
        if (mask == 7.inv()) {
            return DistribAdResp(
                code=result!!,
                data = response,
                feedbackType = message
            )
        } else {
            // Not every property was read: let the synthetic defaults constructor fill in the rest
            val constructorRef = constructorCache  ?: DistribAdResp::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType!!,
                List::class.java,
                String::class.java, Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                // Concurrent first calls may each look up the constructor, and whichever stores it
                // last stays cached.
                constructorCache = it
            }

            // The arguments follow the looked-up signature: three values, then the mask, then null
            // for the marker parameter.
            val instance = constructorRef.newInstance(
                result,
                response,
                message,
                mask,
                null)
            return instance
        }
    }

    override fun toString(): String {
        return (StringBuilder(35).append("GeneratedJsonAdapter(").append("DistribAdResp").append(')'))
            .toString()
    }
}
