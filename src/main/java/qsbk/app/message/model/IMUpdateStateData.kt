package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Data type 204. msgList is null when the payload omits msg_list.
 */
@Keep
class IMUpdateStateData(@SerializedName("msg_list") var msgList: List<IMUpdateStateItem>?) : IMData(204)
