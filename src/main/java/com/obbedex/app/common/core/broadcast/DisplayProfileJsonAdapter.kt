/*
 * Converts DisplayProfile to and from JSON by hand, using Moshi's streaming reader and writer.
 * fromJson matches each key to an index in a fixed option table, reads the value with one shared
 * Int adapter, and skips unknown keys. It throws if any of the four fields is null or missing.
 */
package com.obbedex.app.common.core.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DisplayProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayProfile>() {
    /**
     * The index order must match the when branches in fromJson: 0 is row, 1 is col, 2 is
     * cell_width and 3 is cell_height.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("row", "col", "cell_width", "cell_height")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "row")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DisplayProfile").append(')')
    }

    override fun fromJson(reader: JsonReader): DisplayProfile {
        // Nullable locals tell a key that never appeared apart from one that was read; a repeated
        // key overwrites the earlier value.
        var row: Int? = null
        var col: Int? = null
        var cellWidth: Int? = null
        var cellHeight: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> row = intAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("row", "row", reader)
                1 -> col = intAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("col", "col", reader)
                2 -> cellWidth = intAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("cellWidth", "cell_width", reader)
                3 -> cellHeight = intAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("cellHeight", "cell_height", reader)
                -1 -> {
                    // Both the name and the value are skipped, so the reader stays lined up for
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported only after the whole object is read, so
        // {"row":2,"col":3,"cell_width":40} fails on cellHeight.
        return DisplayProfile(
                row = row ?: throw Util.missingProperty("row", "row", reader),
                col = col ?: throw Util.missingProperty("col", "col", reader),
                cellWidth = cellWidth ?: throw Util.missingProperty("cellWidth", "cell_width", reader),
                cellHeight = cellHeight ?: throw Util.missingProperty("cellHeight", "cell_height", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DisplayProfile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("row")
        intAdapter.toJson(writer, value.row)
        writer.name("col")
        intAdapter.toJson(writer, value.col)
        writer.name("cell_width")
        intAdapter.toJson(writer, value.cellWidth)
        writer.name("cell_height")
        intAdapter.toJson(writer, value.cellHeight)
        writer.endObject()
    }
}
