/*
 * Shortcut request body: command, name and packageName are required, and icon may be omitted,
 * defaulting to null.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RomRequestShortcutBody(
  @Json(name = "command")
  val command: String,
  @Json(name = "name")
  val name: String,
  @Json(name = "packageName")
  val packageName: String,
  @Json(name = "icon")
  val icon: String? = null,
) {
  companion object
}
