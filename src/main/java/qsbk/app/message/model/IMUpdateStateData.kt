/*
 * Update-state payload: a nullable msg_list of per-message state items, tagged with the
 * update-state type.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMUpdateStateData(@SerializedName("msg_list") var msgList: List<IMUpdateStateItem>?) : IMData(IMBizConstants.TYPE_UPDATE_STATE)
