/*
 * Converts RomRemoteCallParam to and from a JSON object with keys action, command and extra,
 * sending every value through one shared string adapter. While reading, a bit mask records which
 * defaulted keys appeared. If no defaults are needed, the plain constructor builds the object.
 * Otherwise the default-argument constructor does, found by reflection and cached after the first
 * lookup.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RomRemoteCallParamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RomRemoteCallParam>() {
    /**
     * Key order here fixes the indexes selectName returns: 0 action, 1 command, 2 extra.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "command", "extra")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "action")

    @Volatile
    private var cachedConstructor: Constructor<RomRemoteCallParam>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RomRemoteCallParam").append(')')
    }

    override fun toJson(writer: JsonWriter, value: RomRemoteCallParam?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("command")
        stringAdapter.toJson(writer, value.command)
        writer.name("extra")
        stringAdapter.toJson(writer, value.extraJsonStr)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): RomRemoteCallParam {
        var action: String? = null
        var command: String? = null
        var extra: String? = null
        // Starts with every bit set; bit 0 stands for action and bit 2 for extra, and a bit still
        // set means that property takes its default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader)
                    // Cleared even when the JSON value is null, so "action": null yields null
                    // rather than "remotecall".
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    command = stringAdapter.fromJson(reader)
                }
                2 -> {
                    extra = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFA is -1 with bits 0 and 2 cleared, so both defaulted keys were present and no
        // defaults apply.
        if (mask0 == 0xFFFFFFFA.toInt()) {
            return RomRemoteCallParam(
                action = action,
                command = command,
                extraJsonStr = extra
            )
        }
        // Example: {"command":"x"} leaves the mask at -1, so this constructor takes action
        // "remotecall" and extra null from the defaults; a missing command simply stays null.
        val localConstructor: Constructor<RomRemoteCallParam> = this.cachedConstructor ?: RomRemoteCallParam::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
        return localConstructor.newInstance(action, command, extra, mask0, null)
    }
}
