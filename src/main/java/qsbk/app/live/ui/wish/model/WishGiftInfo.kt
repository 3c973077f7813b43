/*
 * Holds the Gson-parsed reply of the wish info request: a helper rank list and the current wish
 * progress items.
 */
package qsbk.app.live.ui.wish.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.live.model.GiftRankData

@Keep
class WishGiftInfo {

    @SerializedName("assistRank")
    var wishGiftRank: List<GiftRankData>? = null
        private set

    @SerializedName("wish")
    var wishProgressList: List<WishGiftItem>? = null
        private set
}
