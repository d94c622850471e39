/*
 * Reads and writes the two boolean switches of StoreNetworkCustomConfig through one Boolean
 * adapter from the supplied Moshi. fromJson clears one mask bit per known key it sees, rejects an
 * explicit JSON null and skips unknown keys. If either key is absent, it builds the object through
 * Kotlin's default-argument constructor, so the missing switch takes its declared default.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class StoreNetworkCustomOptions_StoreNetworkCustomConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StoreNetworkCustomOptions.StoreNetworkCustomConfig>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("only_bind_not_vpn_network", "take_uuid_header_when_download")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet<Annotation>(), "onlyBindNotVpnNetwork")

    @Volatile
    private var constructorRef: Constructor<StoreNetworkCustomOptions.StoreNetworkCustomConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StoreNetworkCustomOptions.StoreNetworkCustomConfig)"

    override fun fromJson(reader: JsonReader): StoreNetworkCustomOptions.StoreNetworkCustomConfig {
        // These false values are only placeholders for the reflective call; when a bit stays set,
        // the default-argument constructor ignores the passed value and uses the declared default.
        var bind: Boolean? = false
        var take: Boolean? = false
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    bind = booleanAdapter.fromJson(reader)
                    // A null value fails here at once instead of falling back to the default,
                    // because the property type is a non-null Boolean.
                    if (bind == null) {
                        throw Util.unexpectedNull("onlyBindNotVpnNetwork", "only_bind_not_vpn_network", reader)
                    }
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    take = booleanAdapter.fromJson(reader)
                    if (take == null) {
                        throw Util.unexpectedNull("takeUuidHeaderWhenDownload", "take_uuid_header_when_download", reader)
                    }
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // 0xFFFFFFFC means bits 0 and 1 are both cleared. Example: only
        // "only_bind_not_vpn_network": true gives -1 and 0xFFFFFFFE = 0xFFFFFFFE, so the
        // reflective path runs and takeUuidHeaderWhenDownload becomes false.
        if (mask == 0xFFFFFFFC.toInt()) {
            return StoreNetworkCustomOptions.StoreNetworkCustomConfig(bind!!, take!!)
        }

        val localConstructor =
            constructorRef ?: StoreNetworkCustomOptions.StoreNetworkCustomConfig::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        return localConstructor.newInstance(bind, take, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: StoreNetworkCustomOptions.StoreNetworkCustomConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always written, so fromJson reads this output back on the direct path.
        writer.name("only_bind_not_vpn_network")
        booleanAdapter.toJson(writer, value.onlyBindNotVpnNetwork)
        writer.name("take_uuid_header_when_download")
        booleanAdapter.toJson(writer, value.takeUuidHeaderWhenDownload)
        writer.endObject()
    }
}
