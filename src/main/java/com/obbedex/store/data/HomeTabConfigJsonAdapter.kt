/*
 * Converts HomeTabConfig to and from a JSON object whose only key is "hide_tabs". That key holds a
 * required list, read element by element through Moshi's adapter for HomeTabHide. Unknown keys are
 * skipped. An explicit null or a missing key fails with a JsonDataException that names both the
 * property and the JSON key.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class HomeTabConfigJsonAdapter(moshi: Moshi) : JsonAdapter<HomeTabConfig>() {
    private val fieldOptions: JsonReader.Options = JsonReader.Options.of("hide_tabs")

    /**
     * Built as List<HomeTabHide> so that Moshi resolves the element adapter from the type
     * argument.
     */
    private val hideTabsAdapter: JsonAdapter<List<HomeTabHide>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            HomeTabHide::class.java), emptySet(), "hideTabs")

    /**
     * The capacity of 35 is the exact length: 21 for the prefix, 13 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("HomeTabConfig").append(')')
        }

    override fun fromJson(reader: JsonReader): HomeTabConfig {
        var hideTabs: List<HomeTabHide>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(fieldOptions)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    hideTabs = hideTabsAdapter.fromJson(reader)
                    if (hideTabs == null) throw Util.unexpectedNull("hideTabs",
                        "hide_tabs",
                        reader)}
            }
        }
        reader.endObject()
        // The missing-key check runs only after endObject, so key order does not matter and a
        // duplicated key keeps its last value.
        return HomeTabConfig(
            hideTabs = hideTabs ?: throw Util.missingProperty("hideTabs","hide_tabs",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HomeTabConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hide_tabs")
        hideTabsAdapter.toJson(writer, value.hideTabs)
        writer.endObject()
    }
}
