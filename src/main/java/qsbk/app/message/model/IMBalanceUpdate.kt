package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Payload of the balance update message (type 1013): the user's new diamond balance.
 */
@Keep
class IMBalanceUpdate(@SerializedName("coin") var coin: Double)
