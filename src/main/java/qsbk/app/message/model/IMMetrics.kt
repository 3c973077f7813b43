/*
 * Gson data class of metric attributes for a message: relation, initiator role, chat type and cost
 * type, all nullable.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IMMetrics(

        @SerializedName("relation") var relation: String?,

        //发起方角色
        @SerializedName("role") var role: IMRole?,

        //聊天方式 文字，图片，语音， 视频
        @SerializedName("chat_type") var chatType: Int?,

        //经济行为 付费or免费
        @SerializedName("cost_type") var costType: Int?

)
