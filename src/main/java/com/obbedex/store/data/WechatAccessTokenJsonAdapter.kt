/*
 * Converts WechatAccessToken to and from a JSON object with "access_token" and "openid", reading
 * both through a single nullable String adapter. fromJson marks each key it sees in a bit mask.
 * When both keys appear, it calls the constructor directly. Otherwise it passes the mask to
 * Kotlin's default-argument constructor, which it finds once by reflection and caches.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class WechatAccessTokenJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WechatAccessToken>() {
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "openid")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "accessToken")

    @Volatile
    private var constructorRef: Constructor<WechatAccessToken>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WechatAccessToken)"

    override fun fromJson(reader: JsonReader): WechatAccessToken {
        var accessTokenValue: String? = null
        var openIdValue: String? = null
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted and stored as it is; it still counts as present and
                    // clears bit 0.
                    accessTokenValue = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    openIdValue = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Example: {"openid":"x"} leaves mask at 0xFFFFFFFE, not 0xFFFFFFFC, so accessToken is
        // filled from its default.
        if (mask == 0xFFFFFFFC.toInt()) {
            return WechatAccessToken(accessTokenValue, openIdValue)
        }

        val localConstructor = constructorRef ?: WechatAccessToken::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        return localConstructor.newInstance(accessTokenValue, openIdValue, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: WechatAccessToken?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        // Null fields go to the adapter instead of being left out, so both keys are always
        // written.
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("openid")
        stringAdapter.toJson(writer, value.openId)
        writer.endObject()
    }
}
