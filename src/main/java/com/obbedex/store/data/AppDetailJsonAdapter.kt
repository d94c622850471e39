/*
 * Reads and writes AppDetail JSON for Moshi. fromJson walks the object once, matching keys through
 * the options table, filling local variables, and clearing a mask bit for each optional key it
 * sees. If every optional key was seen, it calls the primary constructor. Otherwise it calls
 * Kotlin's default-argument constructor with the mask so the missing properties get their
 * defaults. toJson writes the six keys in declaration order.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as AdapterUtil

import java.lang.reflect.Constructor

class AppDetailJsonAdapter(moshi: Moshi) : JsonAdapter<AppDetail>() {
    /**
     * selectName returns a name's index in this list, so the order must match the when branches in
     * fromJson: 0 is app_id, through 5 for mini_game_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_id", "wanka_type", "mini_game_from", "name", "icon", "mini_game_id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet<Annotation>(), "id")
    /**
     * The boxed Integer type lets JSON null come back as null. Both Int? fields share this
     * adapter, and all three String fields share stringAdapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet<Annotation>(), "mWanKa")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "name")

    @Volatile
    private var constructorRef: Constructor<AppDetail>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("AppDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): AppDetail {
        var id: Int? = null
        var mWanKa: Int? = null
        var miniappFrom: Int? = null
        var name: String? = null
        var icon: String? = null
        var miniappId: String? = null
        // Bits stay set for properties that were absent, so their defaults apply
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name gives -1, and both the name and its value are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An app_id that is present but null fails here. An app_id missing altogether
                // fails only after the loop.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw AdapterUtil.unexpectedNull("id", "app_id", reader)
                1 -> {
                    mWanKa = nullableIntAdapter.fromJson(reader)
                    // Parameter i owns bit 1 shl i, so bits 2 through 0x20 stand for the five
                    // defaulted parameters. Bit 1 belongs to id, which has no default, so it stays
                    // set.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    miniappFrom = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    icon = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    miniappId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -63 is -1 with 2+4+8+0x10+0x20 = 62 cleared, meaning all five optional keys were read.
        // If icon is missing, the mask is -47 and the defaults constructor runs instead. A key
        // present with JSON null still clears its bit, which gives the same null as the default.
        if (mask0 == -63) {
            return AppDetail(
                id ?: throw AdapterUtil.missingProperty("id", "app_id", reader),
                mWanKa,
                miniappFrom,
                name,
                icon,
                miniappId
            )
        }
        // Parameters of Kotlin's default-argument constructor: the six property types, then the
        // Int mask, then the marker type.
        val localConstructor: Constructor<AppDetail> = this.constructorRef
            ?: AppDetail::class.java.getDeclaredConstructor(
                Int::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                AdapterUtil.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Kotlin substitutes defaults for parameters whose bits are still set, and null fills the
        // marker slot.
        return localConstructor.newInstance(
            id ?: throw AdapterUtil.missingProperty("id", "app_id", reader),
            mWanKa,
            miniappFrom,
            name,
            icon,
            miniappId,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppDetail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table.
        writer.beginObject()
        writer.name("app_id")
        intAdapter.toJson(writer, value_.id)
        writer.name("wanka_type")
        nullableIntAdapter.toJson(writer, value_.mWanKa)
        writer.name("mini_game_from")
        nullableIntAdapter.toJson(writer, value_.miniappFrom)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("icon")
        stringAdapter.toJson(writer, value_.icon)
        writer.name("mini_game_id")
        stringAdapter.toJson(writer, value_.miniappId)
        writer.endObject()
    }
}
