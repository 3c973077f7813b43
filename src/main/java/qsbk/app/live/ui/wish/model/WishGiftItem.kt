/*
 * Describes one wished gift: its id, goal count, reward text and how many have been sent so far.
 * checkValid grades the item, and getInValidStr maps that grade to a message string. The item is
 * Parcelable, with a hand-written field order that CREATOR reads back in the same order. JSON
 * names are declared for both Jackson and Gson.
 */
package qsbk.app.live.ui.wish.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import qsbk.app.core.ext.toStr
import qsbk.app.live.R

/**
 * 心愿礼物配置
 */
@Keep
data class WishGiftItem(
        /**
         * 礼物id
         */
        @JsonProperty("gid")
        @SerializedName("gid")
        var giftId: Long = 0,

        //目标
        @JsonProperty("cnt")
        @SerializedName("cnt")
        var goalCount: Long = 0,

        //心愿奖励
        @JsonProperty("rwd")
        @SerializedName("rwd")
        var awardText: String? = "",

        //赠送进度
        @JsonProperty("progress_cnt")
        @SerializedName("progress_cnt")
        var progressCount: Long = 0

) : Parcelable {

    /**
     * 0 合法
     * 2 心愿礼物数量非法
     * 3 心愿奖励非法
     */
    fun checkValid(): Int {
        // The count is checked before the reward, so an item with both a bad count and a blank
        // reward returns 2.
        if (isInvalidCount()) return 2
        if (awardText.isNullOrBlank()) return 3
        return 0
    }

    /**
     * Valid goal counts run from 1 to 1000 inclusive, so 0 and 1001 are both invalid.
     */
    fun isInvalidCount() = (goalCount <= 0 || goalCount > 1000)

    /**
     * With goalCount 0 this is true before anything is sent, since 0 >= 0.
     */
    fun isCompleted() = progressCount >= goalCount

    fun getInValidStr(): String? {
        return when(checkValid()){
            2 -> {
                if (goalCount <= 0) {
                    R.string.wish_add_gift_illegal_count.toStr()
                } else if (goalCount > 1000) {
                    R.string.wish_add_gift_illegal_count_max.toStr()
                } else null
            }

            3 -> {
                R.string.wish_add_gift_illegal_award.toStr()
            }

            else -> {
                null
            }
        }
    }

    /**
     * Resets every field to the same values as the default constructor.
     */
    fun clear() {
        giftId = 0
        goalCount = 0
        progressCount = 0
        awardText = ""
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(giftId)
        out.writeLong(goalCount)
        out.writeString(awardText)
        out.writeLong(progressCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Leaves awardText empty, so checkValid on a fake item returns 3 when the count is in
         * range and 2 otherwise.
         */
        fun fake(giftId: Long, count: Long): WishGiftItem {
            return WishGiftItem().apply {
                this.giftId = giftId
                goalCount = count
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<WishGiftItem> = object : Parcelable.Creator<WishGiftItem> {
            override fun createFromParcel(parcel: Parcel): WishGiftItem = parcel.run {
                // Arguments follow the constructor order giftId, goalCount, awardText,
                // progressCount, matching the write order in writeToParcel.
                WishGiftItem(readLong(), readLong(), readString(), readLong())
            }

            override fun newArray(size: Int): Array<WishGiftItem?> = arrayOfNulls(size)
        }
    }
}
