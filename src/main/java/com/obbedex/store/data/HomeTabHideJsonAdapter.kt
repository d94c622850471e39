/*
 * Converts HomeTabHide to and from a JSON object with the required keys "tab" and "hide" and the
 * optional key "fchannel_list". Reading collects the three values and then builds the object in
 * one of two ways. If fchannel_list was present, it uses the primary constructor. Otherwise it
 * uses the reflective default-arguments constructor held in cachedConstructor, which gives
 * fchannelList its declared default of null. Both paths check tab and hide for absence before
 * building.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

import java.lang.reflect.Constructor

class HomeTabHideJsonAdapter(moshi: Moshi) : JsonAdapter<HomeTabHide>() {
    private val fieldOptions: JsonReader.Options = JsonReader.Options.of("tab", "hide", "fchannel_list")

    private val tabAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tab")

    /**
     * The !! cannot fail, because Int always has a primitive class.
     */
    private val hideAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "hide")

    private val fchannelListAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "fchannelList")

    @Volatile
    private var cachedConstructor: Constructor<HomeTabHide>? = null

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("HomeTabHide").append(')')
        }

    override fun fromJson(reader: JsonReader): HomeTabHide {
        var mask0 = -1
        reader.beginObject()
        var tab: String? = null
        var hide: Int? = null
        var fchannelList: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(fieldOptions)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    tab = tabAdapter.fromJson(reader)
                    if (tab == null) throw Util.unexpectedNull("tab", "tab", reader)}
                1 -> {
                    hide = hideAdapter.fromJson(reader)
                    if (hide == null) throw Util.unexpectedNull("hide", "hide", reader)}
                2 -> {
                    fchannelList = fchannelListAdapter.fromJson(reader)
                    // Clears bit 2 of mask0: -1 with 4 removed is -5. The other bits stay set, but
                    // only fchannelList declares a default, so only bit 2 matters to the synthetic
                    // constructor. An explicit null here still counts as present.
                    mask0 = -5
                }

            }
        }
        reader.endObject()
        if (mask0 == -5) {
            return HomeTabHide(
                tab = tab ?: throw Util.missingProperty("tab", "tab", reader),
                hide = hide ?: throw Util.missingProperty("hide", "hide", reader),
                fchannelList = fchannelList
            )
        } else {
            // The parameters are tab, hide and fchannelList, followed by the int mask and a
            // DefaultConstructorMarker, matching the Kotlin default-arguments constructor. It is
            // looked up once and then reused.
            val localConstructor: Constructor<HomeTabHide> = this.cachedConstructor ?:
                HomeTabHide::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            return localConstructor.newInstance(
                tab ?: throw Util.missingProperty("tab", "tab", reader), hide ?: throw Util.missingProperty("hide", "hide", reader),
                fchannelList, mask0, null)}
    }

    override fun toJson(writer: JsonWriter, value: HomeTabHide?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tab")
        tabAdapter.toJson(writer, value.tab)
        writer.name("hide")
        hideAdapter.toJson(writer, value.hide)
        writer.name("fchannel_list")
        // fchannel_list is written even when it is null; whether it then appears in the output
        // depends on the writer's serializeNulls setting.
        fchannelListAdapter.toJson(writer, value.fchannelList)
        writer.endObject()
    }
}
