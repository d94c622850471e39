/*
 * Converts DistribAdReq to and from JSON for Moshi, one property at a time. Reading collects each
 * recognised key into a nullable local, matched by its index in options, and skips unknown keys.
 * Only after the closing brace does it build the data class, rejecting absent integer fields.
 * Writing emits every property in declaration order through the same three shared delegate
 * adapters. The index order of options must stay in step with the when branches in fromJson, and
 * the JSON names must stay the same in both directions.
 */
package com.obbedex.store.distribAd

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Keeps no state that changes between calls; the three delegates are fixed once, at construction,
 * from the given Moshi.
 */
class DistribAdReqJsonAdapter(moshi: Moshi) : JsonAdapter<DistribAdReq>() {

    /**
     * A name's position in this list is the code selectName returns: device_id is 0, network is 1,
     * and so on up to height at 25. Inserting a name shifts every later index, so the when in
     * fromJson must be renumbered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "network", "device_type", "imei",
            "imei_md5", "android_id", "android_id_md5", "oaid", "oaid_md5", "brand", "model", "os", "os_version",
            "carrier", "mac", "mac_md5", "orientation", "screen_width", "screen_height", "pkg_name", "app_name",
            "version", "pkg_name_list", "position", "width", "height")

    /**
     * One String adapter is shared by all seventeen string properties, in both fromJson and
     * toJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "deviceId")

    /**
     * Shared by all eight Int properties; Int::class.java here is the primitive int class.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
            emptySet(), "network")

    /**
     * Built from the parameterised type List<String>, so Moshi supplies a collection adapter whose
     * elements go through its String adapter; used only for pkg_name_list.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "pkgNameList")

    /**
     * The capacity of 34 is exactly the length of the result: 21 characters for
     * GeneratedJsonAdapter(, 12 for DistribAdReq and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("DistribAdReq").append(')')
    }

    /**
     * Expects the reader to be positioned at an object. A duplicated key overwrites the earlier
     * local, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): DistribAdReq {
        // Every local starts null, so after the loop null means the key never appeared or, for a
        // string field, was JSON null. This is what tells a missing required Int apart from one
        // that is present.
        var network: Int? = null
        var deviceType: Int? = null
        var deviceId: String? = null
        var carrier: Int? = null
        var imei: String? = null
        var imeiMd5: String? = null
        var androidId: String? = null
        var androidIdMd5: String? = null
        var oAid: String? = null
        var oAidMd5: String? = null
        var brand: String? = null
        var model: String? = null
        var os: String? = null
        var osVersion: String? = null
        var mac: String? = null
        var macMd5: String? = null
        var orientation: Int? = null
        var screenWidth: Int? = null
        var screenHeight: Int? = null
        var pkgName: String? = null
        var appName: String? = null
        var version: String? = null
        var pkgNameList: List<String>? = null
        var position: String? = null
        var width: Int? = null
        var height: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unrecognised names yield -1. Each numbered branch consumes exactly the value for its
            // key, leaving the reader on the next name.
            when (reader.selectName(options)) {
                0 -> deviceId = stringAdapter.fromJson(reader)
                // Non-null Int fields reject a null result at the point of reading. The error
                // names both the Kotlin property and the JSON key, along with the reader's current
                // path.
                1 -> network = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("network", "network", reader)
                2 -> deviceType = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                3 -> imei = stringAdapter.fromJson(reader)
                4 -> imeiMd5 = stringAdapter.fromJson(reader)
                5 -> androidId = stringAdapter.fromJson(reader)
                6 -> androidIdMd5 = stringAdapter.fromJson(reader)
                7 -> oAid = stringAdapter.fromJson(reader)
                8 -> oAidMd5 = stringAdapter.fromJson(reader)
                9 -> brand = stringAdapter.fromJson(reader)
                10 -> model = stringAdapter.fromJson(reader)
                11 -> os = stringAdapter.fromJson(reader)
                12 -> osVersion = stringAdapter.fromJson(reader)
                13 -> carrier = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("carrier", "carrier", reader)
                14 -> mac = stringAdapter.fromJson(reader)
                15 -> macMd5 = stringAdapter.fromJson(reader)
                16 -> orientation = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("orientation", "orientation", reader)
                17 -> screenWidth = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("screenWidth", "screen_width", reader)
                18 -> screenHeight = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("screenHeight", "screen_height", reader)
                19 -> pkgName = stringAdapter.fromJson(reader)
                20 -> appName = stringAdapter.fromJson(reader)
                21 -> version = stringAdapter.fromJson(reader)
                22 -> pkgNameList = listOfStringAdapter.fromJson(reader)
                23 -> position = stringAdapter.fromJson(reader)
                24 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                25 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                -1 -> {
                    // Both the name and its value must be skipped; otherwise the next selectName
                    // would land on the value token.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required checks run only after endObject and in constructor argument order. For example,
        // the input {"network":1} fails with missingProperty for device_type, because that is the
        // first absent required field.
        reader.endObject()

        // String fields and pkg_name_list pass through as read, so an absent key and an explicit
        // JSON null both give null.
        return DistribAdReq(network = network ?: throw  Util.missingProperty("network", "network", reader),
                deviceType = deviceType ?: throw Util.missingProperty("deviceType", "device_type", reader),
                deviceId = deviceId,
                carrier = carrier ?: throw Util.missingProperty("carrier", "carrier", reader),
                imei = imei,
                imeiMd5 = imeiMd5,
                androidId = androidId,
                androidIdMd5 = androidIdMd5,
                oAid = oAid,
                oAidMd5 = oAidMd5,
                brand = brand,
                model = model,
                os = os,
                osVersion = osVersion,
                mac = mac,
                macMd5 = macMd5,
                orientation = orientation ?: throw Util.missingProperty("orientation", "orientation", reader),
                screenWidth = screenWidth ?: throw Util.missingProperty("screenWidth", "screen_width", reader),
                screenHeight = screenHeight ?: throw Util.missingProperty("screenHeight", "screen_height", reader),
                pkgName = pkgName,
                appName = appName,
                version = version,
                pkgNameList = pkgNameList,
                position = position,
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader)
        )
    }

    /**
     * Writes all 26 keys in declaration order. Nullable properties are handed to the delegates as
     * null rather than being left out here.
     */
    override fun toJson(writer: JsonWriter, value: DistribAdReq?) {
        // A null top-level value is refused outright; callers that need null support must wrap the
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("network")
        intAdapter.toJson(writer, value.network)
        writer.name("device_type")
        intAdapter.toJson(writer, value.deviceType)
        writer.name("imei")
        stringAdapter.toJson(writer, value.imei)
        writer.name("imei_md5")
        stringAdapter.toJson(writer, value.imeiMd5)
        writer.name("android_id")
        stringAdapter.toJson(writer, value.androidId)
        writer.name("android_id_md5")
        stringAdapter.toJson(writer, value.androidIdMd5)
        writer.name("oaid")
        stringAdapter.toJson(writer, value.oAid)
        writer.name("oaid_md5")
        stringAdapter.toJson(writer, value.oAidMd5)
        writer.name("brand")
        stringAdapter.toJson(writer, value.brand)
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("os")
        stringAdapter.toJson(writer, value.os)
        writer.name("os_version")
        stringAdapter.toJson(writer, value.osVersion)
        writer.name("carrier")
        intAdapter.toJson(writer, value.carrier)
        writer.name("mac")
        stringAdapter.toJson(writer, value.mac)
        writer.name("mac_md5")
        stringAdapter.toJson(writer, value.macMd5)
        writer.name("orientation")
        intAdapter.toJson(writer, value.orientation)
        writer.name("screen_width")
        intAdapter.toJson(writer, value.screenWidth)
        writer.name("screen_height")
        intAdapter.toJson(writer, value.screenHeight)
        writer.name("pkg_name")
        stringAdapter.toJson(writer, value.pkgName)
        writer.name("app_name")
        stringAdapter.toJson(writer, value.appName)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("pkg_name_list")
        listOfStringAdapter.toJson(writer, value.pkgNameList)
        writer.name("position")
        stringAdapter.toJson(writer, value.position)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.endObject()
    }

}
