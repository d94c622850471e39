/*
 * Carries a mini app's identity, icon and launch details between Android components as a
 * Parcelable. The constructor values and the four mutable path and source fields are written in a
 * fixed order by writeToParcel and read back in that same order by CREATOR. Changing one side
 * without the other shifts every later field.
 */
package com.obbedex.store.miniapp

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

open class MiniAppData(
    val id: Int,
    open val type: String = "",
    open var name: String? = null,
    private var icon: Bitmap? = null
) : Parcelable {

    /**
     * 文件系统路径
     */
    var appPath: String? = null

    /**
     * 运行地址
     */
    var appUrl: String? = null

    /**
     * 启动来源
     */
    var from: String? = null

    /**
     * 所在模块
     */
    var at: String? = null

    /**
     * Write order is id, type, name, icon, appPath, appUrl, from, at, and createFromParcel must
     * read in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(type)
        out.writeString(name)
        out.writeParcelable(icon, flags)
        out.writeString(appPath)
        out.writeString(appUrl)
        out.writeString(from)
        out.writeString(at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MiniAppData> {
            override fun createFromParcel(parcel: Parcel): MiniAppData {
                // Always rebuilds a plain MiniAppData, so a subclass comes back as the base class,
                // with its overridden type and name values stored as ordinary fields; type is read
                // with !!, so a null string in that slot throws.
                return MiniAppData(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readParcelable(MiniAppData::class.java.classLoader)
                ).apply {
                    // These four fields are not constructor parameters, so they are read after
                    // construction, still following the write order.
                    appPath = parcel.readString()
                    appUrl = parcel.readString()
                    from = parcel.readString()
                    at = parcel.readString()
                }
            }

            override fun newArray(size: Int): Array<MiniAppData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
