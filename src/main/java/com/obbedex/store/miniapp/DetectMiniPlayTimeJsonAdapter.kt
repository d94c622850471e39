/*
 * Converts DetectMiniPlayTime to and from JSON with Moshi, mapping notice, remain_time and
 * notice_type to its three properties. fromJson accepts the fields in any order and skips unknown
 * names. It requires remain_time and notice_type to be present and non-null, while notice may be
 * null or missing. When notice is missing, the object is built through the default-argument
 * constructor, which is found by reflection once and cached. toJson writes the three fields in a
 * fixed order.
 */
package com.obbedex.store.miniapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class DetectMiniPlayTimeJsonAdapter(moshi: Moshi) : JsonAdapter<DetectMiniPlayTime>() {
    /**
     * The order of the names fixes the indices that selectName returns: 0 is notice, 1 is
     * remain_time and 2 is notice_type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notice", "remain_time", "notice_type")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "notice")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "remainTime")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "noticeType")

    @Volatile
    private var constructorRef: Constructor<DetectMiniPlayTime>? = null

    override fun toString(): String {
        return StringBuilder(40).apply {
            append("GeneratedJsonAdapter(")
            append("DetectMiniPlayTime")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): DetectMiniPlayTime {
        // -1 sets every bit, which tells the default-argument constructor to use the default for
        // every parameter that has one, here only notice. Reading notice clears bit 0 and gives
        // -2, even when the value read is null.
        var mask = -1
        var notice: String? = null
        var remainTime: Long? = null
        var noticeType: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    notice = this.stringAdapter.fromJson(reader)
                    // notice 已读取，不使用默认值
                    mask = -2
                }
                // An explicit null raises unexpectedNull at once, while an absent field is
                // reported as missingProperty after the object ends.
                1 ->
                    remainTime = this.longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("remainTime", "remain_time", reader)
                2 ->
                    noticeType = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("noticeType", "notice_type", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Once notice has been seen, the primary constructor is enough and no reflection is
        // needed.
        if (mask == -2) {
            return DetectMiniPlayTime(
                notice = notice,
                remainTime = remainTime ?: throw Util.missingProperty("remainTime", "remain_time", reader),
                noticeType = noticeType ?: throw Util.missingProperty("noticeType", "notice_type", reader)
            )
        }
        // notice 缺失时通过带默认值的构造函数创建
        val localConstructor: Constructor<DetectMiniPlayTime> = this.constructorRef
            ?: DetectMiniPlayTime::class.java.getDeclaredConstructor(
                String::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The extra Int argument is mask, and the trailing null fills the
        // DEFAULT_CONSTRUCTOR_MARKER slot; with mask -1, notice gets its default.
        return localConstructor.newInstance(
            notice,
            remainTime ?: throw Util.missingProperty("remainTime", "remain_time", reader),
            noticeType ?: throw Util.missingProperty("noticeType", "notice_type", reader),
            mask,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: DetectMiniPlayTime?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notice")
        this.stringAdapter.toJson(writer, value_.notice)
        writer.name("remain_time")
        this.longAdapter.toJson(writer, value_.remainTime)
        writer.name("notice_type")
        this.intAdapter.toJson(writer, value_.noticeType)
        writer.endObject()
    }
}
