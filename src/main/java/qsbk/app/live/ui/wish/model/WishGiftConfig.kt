/*
 * Holds the wish settings that Gson parses from the server: the current wish, the user's previous
 * wish, and lists of gift ids, amounts and reward texts. getGiftSelectData turns the ids into gift
 * data for a picker. The whole object crosses Parcel boundaries as a single Gson JSON string.
 */
package qsbk.app.live.ui.wish.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.TemplateUtils

@Keep
class WishGiftConfig : Parcelable {

    /**
     * 当前的心愿情况
     */
    @SerializedName("wish")
    var curWish: List<WishGiftItem>? = null

    /**
     * 上一次自己心愿情况数据
     */
    @SerializedName("last_gifts")
    var lastConfigs: List<WishGiftItem> = emptyList()

    @SerializedName("gifts")
    var giftIds: List<Long> = emptyList()

    @SerializedName("cnt_lst")
    var giftAmounts: List<Long> = emptyList()

    @SerializedName("rwd_text")
    var rewardTexts: List<String> = emptyList()

    //将giftIds转换为礼物选择列表数据
    fun getGiftSelectData(): List<GiftData> {
        val giftDataList = ArrayList<GiftData>()
        for (giftId in giftIds) {
            // Ids that the template lookup returns null for are dropped. The result can therefore
            // be shorter than giftIds, and its positions need not line up with giftIds or
            // giftAmounts.
            val giftData = TemplateUtils.instance().getGiftDataById(giftId)
            if (giftData != null) {
                giftDataList.add(giftData)
            }
        }
        return giftDataList
    }

    fun hasWish(): Boolean {
        // A null curWish and an empty list both give false; only a non-empty list counts as having
        // a wish.
        return curWish?.isEmpty() == false
    }

    fun updateCurWish(curWish: List<WishGiftItem>?) {
        this.curWish = curWish
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The fields are written as one JSON string; createFromParcel must read it back so both
        // sides stay in the same order.
        out.writeString(Gson().toJson(this))
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<WishGiftConfig> {
            override fun createFromParcel(parcel: Parcel): WishGiftConfig {
                // Consumes the JSON string written by writeToParcel.
                return Gson().fromJson(parcel.readString(), WishGiftConfig::class.java)
            }

            override fun newArray(size: Int): Array<WishGiftConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
