/*
 * Holds a QQ mini game's numeric id, app id and type string, which defaults to "qq", and parcels
 * them together with the fields it inherits from MiniAppData. equals, hashCode and toString use
 * only the three constructor values, so two instances that differ only in name, path or at are
 * equal. CREATOR reads the values back in the order writeToParcel writes them.
 */
package com.obbedex.store.miniapp.qqminigame

import android.os.Parcel
import android.os.Parcelable
import com.obbedex.store.miniapp.MiniAppData

class QQMiniGameData(
    val gameId: Int,
    val appId: String,
    override val type: String = "qq",
) : MiniAppData(gameId), Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QQMiniGameData) return false

        if (gameId != other.gameId) return false
        if (appId != other.appId) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // With gameId 7 the hash is 31 * (31 * 7 + appId.hashCode()) + type.hashCode().
        var result = gameId
        result = 31 * result + appId.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }


    override fun toString(): String {
        return "QQMiniGameData(gameId=$gameId, appId=$appId, type=$type)"
    }

    /**
     * Write order must match createFromParcel: the int id, then appId, then type, then the
     * inherited name, appPath, appUrl, from and at.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(gameId)
        parcel.writeString(appId)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(appPath)
        parcel.writeString(appUrl)
        parcel.writeString(from)
        parcel.writeString(at)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QQMiniGameData> = object : Parcelable.Creator<QQMiniGameData> {
            override fun createFromParcel(parcel: Parcel): QQMiniGameData {
                // The first three reads match the constructor's non-null parameters, so the !!
                // holds for parcels written by writeToParcel. The inherited nullable fields are
                // set afterwards in the same order they were written.
                return QQMiniGameData(parcel.readInt(), parcel.readString()!!, parcel.readString()!!).apply {
                    name = parcel.readString()
                    appPath = parcel.readString()
                    appUrl = parcel.readString()
                    from = parcel.readString()
                    at = parcel.readString()
                }
            }

            override fun newArray(size: Int): Array<QQMiniGameData?> = arrayOfNulls(size)
        }
    }
}
