/*
 * Reads and writes DownloadOptions for Moshi using the single key data, whose value goes through
 * an adapter resolved for List<DownloadConfig>. fromJson skips every other key and records in a
 * mask whether data appeared. If it did, fromJson uses the primary constructor. If it did not, it
 * uses Kotlin's default-argument constructor, found once by reflection and cached. toJson writes
 * the list under data.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util as AdapterUtil
import com.obbedex.store.data.DownloadOptions.DownloadConfig

import java.lang.reflect.Constructor

class DownloadOptionsJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadOptions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * Each element is parsed by whatever adapter this Moshi instance supplies for DownloadConfig.
     */
    private val downloadConfigsAdapter: JsonAdapter<List<DownloadConfig>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, DownloadConfig::class.java),
        emptySet(),
        "downloadConfigs"
    )

    @Volatile
    private var constructorRef: Constructor<DownloadOptions>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("DownloadOptions").append(')')
    }

    override fun fromJson(reader: JsonReader): DownloadOptions {
        var downloadConfigs: List<DownloadConfig>? = null
        // The bit stays set when "data" was absent, so the default applies
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    downloadConfigs = downloadConfigsAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, which then takes the
                    // primary path with the same null as the default.
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning data was present in the object.
        if (mask0 == -2) {
            return DownloadOptions(
                downloadConfigs,
            )
        }
        // Reached only when data was absent and mask0 is still -1, so the constructor takes its
        // default null for downloadConfigs.
        val localConstructor: Constructor<DownloadOptions> = this.constructorRef
            ?: DownloadOptions::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.java,
                AdapterUtil.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(downloadConfigs, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: DownloadOptions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        downloadConfigsAdapter.toJson(writer, value_.downloadConfigs)
        writer.endObject()
    }
}
