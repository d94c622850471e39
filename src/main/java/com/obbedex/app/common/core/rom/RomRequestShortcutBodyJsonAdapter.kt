/*
 * Reads and writes RomRequestShortcutBody as a JSON object. The three required strings reject both
 * an explicit null and an absent key, while icon accepts null and may be absent. mask0 records
 * whether icon was present. If it was, the plain constructor is called. If not, the defaults
 * constructor, looked up once and cached in constructorRef, is invoked reflectively so Kotlin
 * applies icon's default.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RomRequestShortcutBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RomRequestShortcutBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("command", "name", "packageName",
      "icon")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "command")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  @Volatile
  private var constructorRef: Constructor<RomRequestShortcutBody>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RomRequestShortcutBody").append(')') }

  override fun fromJson(reader: JsonReader): RomRequestShortcutBody {
    var command: String? = null
    var name: String? = null
    var packageName: String? = null
    var icon: String? = null
    // Starts as -1, with every bit set. Each set bit tells the defaults constructor to use the
    // default for that parameter, and bit 3 (value 8) belongs to icon, the fourth parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> command = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("command",
            "command", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName",
            "packageName", reader)
        3 -> {
          icon = nullableStringAdapter.fromJson(reader)
          // Clearing bit 3 turns -1 into 0xfffffff7, marking icon as supplied. An explicit JSON
          // null counts as supplied.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"command":"c","name":"n","packageName":"p"} leaves mask0 at -1 and takes the
    // reflective path. Adding "icon":null makes mask0 0xfffffff7 and takes the direct path with
    // icon null.
    if (mask0 == 0xfffffff7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RomRequestShortcutBody(
          command = command ?: throw Util.missingProperty("command", "command", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
              reader),
          icon = icon
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RomRequestShortcutBody> = this.constructorRef ?:
          RomRequestShortcutBody::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the four fields, then mask0, then null for the marker slot.
      return localConstructor.newInstance(
          command ?: throw Util.missingProperty("command", "command", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
          icon,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RomRequestShortcutBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("command")
    stringAdapter.toJson(writer, value_.command)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    // The "icon" name is written even when the value is null, through the nullable adapter.
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.endObject()
  }
}
