/*
 * Level-upgrade details (level, name, picture URL, deeplink) that Gson reads from one-letter keys
 * and that can be passed in a Parcel. writeToParcel writes the level and then the three strings,
 * and CREATOR reads them back in that same order, so both sides must change together.
 */
package qsbk.app.message.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class IMUserUpgradeBean(
        @SerializedName(value = "l") val level: Int,
        @SerializedName(value = "n") val name: String,
        @SerializedName(value = "p") val picUrl: String,
        @SerializedName(value = "d") val deeplink: String
) : Parcelable {
    companion object {
        private class ParcelCreator : Parcelable.Creator<IMUserUpgradeBean> {
            override fun createFromParcel(parcel: Parcel): IMUserUpgradeBean {
                // A null string read from the parcel becomes an empty string, since the properties
                // are non-null.
                return IMUserUpgradeBean(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")
            }

            override fun newArray(size: Int): Array<IMUserUpgradeBean?> {
                return arrayOfNulls(size)
            }

        }

        @JvmField
        val CREATOR: Parcelable.Creator<IMUserUpgradeBean> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * These repeat what a data class generates over all four properties.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMUserUpgradeBean) return false

        if (level != other.level) return false
        if (name != other.name) return false
        if (picUrl != other.picUrl) return false
        if (deeplink != other.deeplink) return false

        return true
    }

    override fun hashCode(): Int {
        var result = level
        result = 31 * result + name.hashCode()
        result = 31 * result + picUrl.hashCode()
        result = 31 * result + deeplink.hashCode()
        return result
    }

    override fun toString(): String {
        return "IMUserUpgradeBean(level=$level, name=$name, picUrl=$picUrl, deeplink=$deeplink)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(level)
        out.writeString(name)
        out.writeString(picUrl)
        out.writeString(deeplink)
    }
}
