/*
 * Converts MiniAppAuthToken to and from a JSON object with three required string keys, "nickname",
 * "platform_user_id" and "token", all read and written through one shared String adapter. Keys may
 * come in any order, and unknown ones are skipped. After the object ends, each missing key fails
 * through missingProperty, while an explicit null fails at once through unexpectedNull.
 */
package com.obbedex.store.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class MiniAppAuthTokenJsonAdapter(moshi: Moshi) : JsonAdapter<MiniAppAuthToken>() {
    private val fieldOptions: JsonReader.Options = JsonReader.Options.of("nickname", "platform_user_id", "token")

    /**
     * One adapter serves all three fields because they share the String type; the "nickName"
     * argument only names the field in lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "nickName")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("MiniAppAuthToken").append(')')
        }

    override fun fromJson(reader: JsonReader): MiniAppAuthToken {
        var nickName: String? = null
        var platformUserId: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(fieldOptions)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    nickName = stringAdapter.fromJson(reader)
                    if (nickName == null) throw Util.unexpectedNull("nickName",
                        "nickname", reader)}
                1 -> {
                    platformUserId = stringAdapter.fromJson(reader)
                    // The error uses the Kotlin property name id together with the JSON key
                    // platform_user_id, so the message matches both sides of the mapping.
                    if (platformUserId == null) throw Util.unexpectedNull("id",
                        "platform_user_id", reader)}
                2 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) throw Util.unexpectedNull("token", "token", reader)}
            }
        }
        reader.endObject()
        return MiniAppAuthToken(
            nickName = nickName ?: throw Util.missingProperty("nickName",
                "nickname", reader),
            id = platformUserId ?: throw Util.missingProperty("id",
                "platform_user_id", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MiniAppAuthToken?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nickname")
        // Keys are always written in the fixed order nickname, platform_user_id, token, whatever
        // order they were read in.
        stringAdapter.toJson(writer, value.nickName)
        writer.name("platform_user_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }
}
