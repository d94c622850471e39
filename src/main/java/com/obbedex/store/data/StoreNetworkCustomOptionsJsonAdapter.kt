/*
 * Reads and writes StoreNetworkCustomOptions as a JSON object with a single "data" key, and hands
 * the nested object to an adapter obtained from the supplied Moshi. fromJson records in a bit mask
 * whether that key appeared. It then either calls the constructor directly or, when a default must
 * apply, uses Kotlin's default-argument constructor, which it looks up by reflection and caches.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class StoreNetworkCustomOptionsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StoreNetworkCustomOptions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val configAdapter: JsonAdapter<StoreNetworkCustomOptions.StoreNetworkCustomConfig?> =
        moshi.adapter(StoreNetworkCustomOptions.StoreNetworkCustomConfig::class.java, emptySet<Annotation>(), "storeCustomConfigs")

    @Volatile
    private var constructorRef: Constructor<StoreNetworkCustomOptions>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StoreNetworkCustomOptions)"

    override fun fromJson(reader: JsonReader): StoreNetworkCustomOptions {
        var configValue: StoreNetworkCustomOptions.StoreNetworkCustomConfig? = null
        // All bits start set, meaning every defaulted parameter is still to be defaulted; bit 0
        // stands for storeCustomConfigs.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    configValue = configAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Example: {"data":{}} clears bit 0, giving 0xFFFFFFFE (-2) and the direct path; {} keeps
        // -1, so the reflective path supplies the default.
        if (mask == 0xFFFFFFFE.toInt()) {
            return StoreNetworkCustomOptions(configValue)
        }

        // Concurrent first calls may each look the constructor up; any of them stores a usable
        // reference.
        val localConstructor = constructorRef ?: StoreNetworkCustomOptions::class.java.getDeclaredConstructor(
            StoreNetworkCustomOptions.StoreNetworkCustomConfig::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        return localConstructor.newInstance(configValue, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: StoreNetworkCustomOptions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        configAdapter.toJson(writer, value.storeCustomConfigs)
        writer.endObject()
    }
}
