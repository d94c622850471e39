/*
 * Converts WechatAuthQrCode to and from JSON with a required "qr_code_url" and an optional
 * "state". The URL goes through a non-null String adapter and the state through a nullable one,
 * both from the supplied Moshi. fromJson tracks only the state in its bit mask, because url has no
 * default. It checks for a missing url only after the whole object has been read.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class WechatAuthQrCodeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WechatAuthQrCode>() {
    private val options: JsonReader.Options = JsonReader.Options.of("qr_code_url", "state")

    private val urlAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "url")

    private val stateAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "state")

    @Volatile
    private var constructorRef: Constructor<WechatAuthQrCode>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WechatAuthQrCode)"

    override fun fromJson(reader: JsonReader): WechatAuthQrCode {
        var urlValue: String? = null
        var stateValue: String? = null
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    urlValue = urlAdapter.fromJson(reader)
                    // An explicit null URL fails here, naming both the property and the JSON key;
                    // an absent URL is caught later by missingProperty.
                    if (urlValue == null) {
                        throw Util.unexpectedNull("url", "qr_code_url", reader)
                    }
                }
                1 -> {
                    stateValue = stateAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Bit 0 belongs to url and is never cleared; 0xFFFFFFFD means only that state was present.
        // Example: {"qr_code_url":"u"} keeps mask at -1, so state gets its default through the
        // reflective constructor.
        if (mask == 0xFFFFFFFD.toInt()) {
            return WechatAuthQrCode(urlValue ?: throw Util.missingProperty("url", "qr_code_url", reader), stateValue)
        }

        val localConstructor = constructorRef ?: WechatAuthQrCode::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // The URL check is repeated here because this path skips the one above.
        return localConstructor.newInstance(urlValue ?: throw Util.missingProperty("url", "qr_code_url", reader), stateValue, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: WechatAuthQrCode?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("qr_code_url")
        urlAdapter.toJson(writer, value.url)
        writer.name("state")
        stateAdapter.toJson(writer, value.state)
        writer.endObject()
    }
}
