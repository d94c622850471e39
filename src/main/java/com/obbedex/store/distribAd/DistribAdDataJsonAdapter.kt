/*
 * Converts `DistribAdData` to and from JSON by hand, matching the twelve wire names by their index
 * in `options`. `fromJson` reads keys in any order, skips unknown ones and clears one bit of
 * `mask0` per known key it sees. It then either calls the primary constructor directly or calls
 * Kotlin's synthetic defaults constructor by reflection so that missing fields get their declared
 * defaults. `toJson` writes the twelve names in a fixed order. `distribTimeMills` is never read or
 * written, so each decoded object gets the time at which it was built.
 */
package com.obbedex.store.distribAd

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DistribAdDataJsonAdapter(moshi: Moshi) : JsonAdapter<DistribAdData>() {
    /**
     * The index `selectName` returns is the position in this list, so the list order must match
     * the `when` branches in `fromJson`.
     */
    private val options: JsonReader.Options

    private val stringAdapter: JsonAdapter<String?>

    private val stringListAdapter: JsonAdapter<List<String>?>

    /**
     * Uses the same type as `stringListAdapter`; the two differ only in the property name passed
     * for Moshi's error messages.
     */
    private val exposureListAdapter: JsonAdapter<List<String>?>

    @Volatile
    private var cachedConstructor: Constructor<DistribAdData>?

    init {
        val options: JsonReader.Options =
            JsonReader.Options.of(
                "app_name",
                "click_track_urls",
                "imp_track_urls",
                "link",
                "pkg_name",
                "ad_price",
                "version",
                "ds_urls",
                "df_urls",
                "ss_urls",
                "sf_urls",
                "request_id",
            )
        this.options = options
        val adapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "appName")
        this.stringAdapter = adapter
        val adapter2: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "clickTrackUrls")
        this.stringListAdapter = adapter2
        val adapter3: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "exposureTrackUrls")
        this.exposureListAdapter = adapter3
        this.cachedConstructor = null
    }

    public override fun toString(): String {
        val builder: StringBuilder = StringBuilder(35)
        // Produces "GeneratedJsonAdapter(DistribAdData)", 35 characters, which matches the
        // builder's initial capacity.
        builder.append("GeneratedJsonAdapter(").append("DistribAdData").append(')')
        val stringBuilder: String = builder.toString()
        return stringBuilder
    }

    override fun fromJson(reader: JsonReader): DistribAdData {
        reader.beginObject()
        // Starts with all 32 bits set. Bit i still set after the loop means constructor parameter
        // i was never seen and should take its default. Only bits 0–11 can be cleared, so bit 12
        // (`distribTimeMills`) always stays set.
        var mask0: Int = -1
        var appName: String? = null
        var clickTrackUrls: List<String>? = null
        var exposureTrackUrls: List<String>? = null
        var link: String? = null
        var pkgName: String? = null
        var adPrice: String? = null
        var version: String? = null
        var downloadTrackUrls: List<String>? = null
        var downloadFinishTrackUrls: List<String>? = null
        var installTrackUrls: List<String>? = null
        var installFinishTrackUrls: List<String>? = null
        var requestId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 ->
                    {
                        // Skipping both name and value keeps the reader aligned, so extra server
                        // fields do not break parsing.
                        reader.skipName()
                        reader.skipValue()
                    }

                0 -> {
                    appName = stringAdapter.fromJson(reader)
                    // Clears bit 0. Each later branch clears the next bit, up to bit 11 for
                    // `request_id` (`0xfffff7ff`). A JSON null still counts as seen.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    clickTrackUrls = stringListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    exposureTrackUrls = exposureListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    link = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    pkgName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    adPrice = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    version = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    downloadTrackUrls = stringListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    downloadFinishTrackUrls = stringListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    installTrackUrls = stringListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    installFinishTrackUrls = stringListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    requestId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
            }
        }
        reader.endObject()
        // Equal only when all twelve keys appeared. The direct call then fills `distribTimeMills`
        // from its declared default, and no reflection is needed.
        if (mask0 == 0xfffff000.toInt()) {
            return DistribAdData(
                appName, clickTrackUrls, exposureTrackUrls, link, pkgName,
                adPrice, version, downloadTrackUrls, downloadFinishTrackUrls, installTrackUrls,
                installFinishTrackUrls, requestId,
            )
        }

        // Reads the volatile field once into a local. If two threads race here, both look the
        // constructor up and store it.
        val localConstructor: Constructor<DistribAdData>? = cachedConstructor
        var constructor: Constructor<DistribAdData>
        if (localConstructor == null) {
            // The synthetic defaults constructor takes the thirteen declared parameters, an int
            // bitmask and Kotlin's marker argument; the types here must match the data class's
            // parameter list exactly.
            constructor = DistribAdData::class.java.getDeclaredConstructor(
                String::class.java, List::class.java, List::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, List::class.java, List::class.java, List::class.java,
                List::class.java, String::class.java, java.lang.Long.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER,
            )

            cachedConstructor = constructor
        } else {
            constructor = localConstructor
        }

        // The `0L` is not used: bit 12 of `mask0` is set, so Kotlin evaluates
        // `System.currentTimeMillis()` instead. For example, if only "version" is missing, mask0
        // is `0xfffff040`, and version also falls back to its default of null.
        val result: DistribAdData = constructor.newInstance(
            appName, clickTrackUrls, exposureTrackUrls, link, pkgName,
            adPrice, version, downloadTrackUrls, downloadFinishTrackUrls, installTrackUrls,
            installFinishTrackUrls, requestId, 0L, mask0, null,
        )
        return result
    }

    public override fun toJson(
        writer: JsonWriter,
        value: DistribAdData?,
    ) {
        // A null top-level value raises an exception instead of writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_name")
        stringAdapter.toJson(writer, value.appName)
        writer.name("click_track_urls")
        stringListAdapter.toJson(writer, value.clickTrackUrls)
        writer.name("imp_track_urls")
        exposureListAdapter.toJson(writer, value.exposureTrackUrls)
        writer.name("link")
        // The Kotlin property `distribDownloadUrl` is written under the wire name "link", matching
        // what `fromJson` reads into `link`.
        stringAdapter.toJson(writer, value.distribDownloadUrl)
        writer.name("pkg_name")
        stringAdapter.toJson(writer, value.pkgName)
        writer.name("ad_price")
        stringAdapter.toJson(writer, value.adPrice)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("ds_urls")
        stringListAdapter.toJson(writer, value.downloadTrackUrls)
        writer.name("df_urls")
        stringListAdapter.toJson(writer, value.downloadFinishTrackUrls)
        writer.name("ss_urls")
        stringListAdapter.toJson(writer, value.installTrackUrls)
        writer.name("sf_urls")
        stringListAdapter.toJson(writer, value.installFinishTrackUrls)
        writer.name("request_id")
        stringAdapter.toJson(writer, value.requestId)
        writer.endObject()
    }
}
