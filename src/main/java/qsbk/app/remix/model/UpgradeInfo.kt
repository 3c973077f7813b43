/*
 * Holds upgrade prompt data that Gson deserializes from snake_case JSON keys, and passes it
 * between Android components as a Parcelable. Fields are written and read back in one fixed order,
 * so writeToParcel and the Parcel constructor must change together.
 */
package qsbk.app.remix.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking tools from renaming or removing the fields that Gson fills by reflection.
 */
@Keep
data class UpgradeInfo(
        val title: String?,
        @SerializedName("sub_title")
        val subTitle: String?,
        val content: String?,
        val button: String?,
        @SerializedName("popup_count")
        val popupCount: String?,//升级弹窗次数
        @SerializedName("jump_url")
        val jumpUrl: String?,
        @SerializedName("download_link")
        val downloadLink: String?,
        @SerializedName("force_upgrade")
        val forceUpgrade: Boolean?,
        @SerializedName("cur_version")
        val currentVersion: String?
) : Parcelable {
        /**
         * Reads fields in exactly the writeToParcel order; the Boolean goes through readValue so
         * that a null forceUpgrade survives the round trip.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
                parcel.readString()) {
        }

        /**
         * True when either link has non-whitespace text; for example, a blank jumpUrl with
         * downloadLink set still counts as valid.
         */
        fun isValid(): Boolean = !jumpUrl.isNullOrBlank() || !downloadLink.isNullOrBlank()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(title)
                parcel.writeString(subTitle)
                parcel.writeString(content)
                parcel.writeString(button)
                parcel.writeString(popupCount)
                parcel.writeString(jumpUrl)
                parcel.writeString(downloadLink)
                parcel.writeValue(forceUpgrade)
                parcel.writeString(currentVersion)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up this companion by the CREATOR name to rebuild instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<UpgradeInfo> {
                override fun createFromParcel(parcel: Parcel): UpgradeInfo {
                        return UpgradeInfo(parcel)
                }

                override fun newArray(size: Int): Array<UpgradeInfo?> {
                        return arrayOfNulls(size)
                }
        }
}
