/*
 * Converts HomeTabHideConfig to and from a JSON object with a single required "tab" string; any
 * other keys are read and skipped.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class HomeTabHideConfigJsonAdapter(moshi: Moshi) : JsonAdapter<HomeTabHideConfig>() {
    private val fieldOptions: JsonReader.Options = JsonReader.Options.of("tab")

    private val tabAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tab")

    /**
     * The capacity of 39 is the 21-character prefix, the 17-character class name and 1
     * parenthesis, so the builder never has to grow.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("HomeTabHideConfig").append(')')
        }

    override fun fromJson(reader: JsonReader): HomeTabHideConfig {
        var tab: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(fieldOptions)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here at once through unexpectedNull, while an
                    // absent key is caught later through missingProperty.
                    tab = tabAdapter.fromJson(reader)
                    if (tab == null) throw Util.unexpectedNull("tab", "tab", reader)}
            }
        }
        reader.endObject()
        return HomeTabHideConfig(
            tab = tab ?: throw Util.missingProperty("tab", "tab", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HomeTabHideConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tab")
        // "tab" is always written; a null HomeTabHideConfig itself throws, and nullSafe() is the
        // way to allow one.
        tabAdapter.toJson(writer, value.tab)
        writer.endObject()
    }
}
