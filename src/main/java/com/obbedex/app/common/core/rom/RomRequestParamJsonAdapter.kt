/*
 * Converts RomRequestParam to and from a JSON object with the keys "sender", "type" and "body".
 * The two strings go through Moshi's String adapter, and body goes through its Any adapter. When
 * writing, that adapter picks a form from the value's runtime class. When reading, it yields
 * generic values such as a Map, List, String, Double or Boolean.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RomRequestParamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RomRequestParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sender", "type", "body")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sender")

  private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "body")

  /**
   * A capacity of 37 matches the exact length of the label, so the builder never grows.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RomRequestParam").append(')') }

  override fun fromJson(reader: JsonReader): RomRequestParam {
    var sender: String? = null
    var type: String? = null
    var body: Any? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order, and a repeated key overwrites the earlier value. An explicit
      // null in any field throws at once.
      when (reader.selectName(options)) {
        0 -> sender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender",
            "sender", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> body = anyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that is absent from the object throws missingProperty only here, after the whole
    // object has been read.
    return RomRequestParam(
        sender = sender ?: throw Util.missingProperty("sender", "sender", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader)
    )
  }

  /**
   * All three names are always written, in a fixed order.
   */
  override fun toJson(writer: JsonWriter, value_: RomRequestParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sender")
    stringAdapter.toJson(writer, value_.sender)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("body")
    anyAdapter.toJson(writer, value_.body)
    writer.endObject()
  }
}
