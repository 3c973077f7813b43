/*
 * Registered as a routed service, it shows an invite dialog and then sends a one-on-one video chat
 * invite into the IM chat with the target's author. invite posts dialog creation to the UI thread.
 * The dialog's callback starts doInviteWithCreateRoom. Users who are not online anchors first
 * create a live room and switch call-on-hold on. After that, doInvite fetches the price and the
 * downgrade flag, and sendInviteMessage builds and sends the message through IMManager. OvoStats
 * records the dialog exposure and each invite result, with a null message on success.
 */
package qsbk.app.message.chat

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import qsbk.app.core.model.Ovo
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.net.RequestBuilder.JsonConsumer
import qsbk.app.core.net.RequestBuilder.ResponseConsumer
import qsbk.app.core.net.response.BaseResponse
import qsbk.app.core.net.response.getResponse
import app.core.user.UserInfoHelper
import com.android.volley.Request
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.model.LiveRoom
import qsbk.app.live.stat.OvoStats
import qsbk.app.live.ui.ovo.OvoHelper
import qsbk.app.live.ui.ovo.OvoInviteDialog
import qsbk.app.live.ui.ovo.OvoInviteService
import qsbk.app.message.IMBizConstants
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMContact
import qsbk.app.message.model.IMOvoInvite
import qsbk.app.message.model.IMText

/**
 * This ARouter path lets callers look the service up by route rather than by class.
 */
@Route(path = "/im/service/ovoinvite")
class OvoInviteServiceProvider : OvoInviteService {

    /**
     * Only logs, so there is no state to prepare before invite.
     */
    override fun init(context: Context?) {
        RemixLogger.d(TAG, "init() called")
    }

    override fun invite(activity: FragmentActivity, ovo: Ovo, from: String) {
        // The dialog must be built on the UI thread, and nothing is shown if the activity is
        // already finishing.
        AppHelper.getInstance().runOnUiThread(Runnable {
            if (activity.isFinishing) {
                return@Runnable
            }
            // No request is made until the dialog invokes this callback.
            val dialog = OvoInviteDialog(activity) {
                doInviteWithCreateRoom(ovo, from)
            }
            // Exposure is counted when the dialog actually appears, not when invite is called.
            dialog.setOnShowListener {
                OvoStats.statOvoInviteWindowExpose(ovo, from)
            }
            dialog.show()
        })
    }

    /**
     * A successful validity check sends the chat message and records success. A failed check only
     * records the error message, and no chat message is sent.
     */
    private fun doInvite(ovo: Ovo, from: String) {
        RequestBuilder.url("https://live.app.example/v1/onematch/invite_call/valid")
                .method(Request.Method.GET)
                .param("query_source_id", ovo.originIdStr)
                .param("query_source", ovo.originStr)
                .tag("invite_call_valid")
                .onSuccess(JsonConsumer { jsonObj ->
                    val data = jsonObj.optJSONObject("data")
                    // The card is downgraded only when data exists and msg_downgrade is exactly 1.
                    // A missing data object keeps the invite card.
                    val isDowngrade = data != null && data.optInt("msg_downgrade") == 1
                    val defPrice = OvoHelper.getVideoChatPrice()
                    // If data is null, or if it lacks price, optInt falls back to defPrice. For
                    // example, data {} with a default of 20 gives 20.
                    val price = data?.optInt("price", defPrice) ?: defPrice
                    // The formatted fallback, such as "20钻石/分钟" for price 20, is used only when
                    // data is null. Otherwise optString supplies its own default.
                    val priceDesc = data?.optString("price_desc") ?: "${price}钻石/分钟"
                    sendInviteMessage(ovo, from, price, priceDesc, isDowngrade)
                    OvoStats.statOvoInvite(ovo, from, null)
                })
                .onFailed { code: Int, msg: String? -> OvoStats.statOvoInvite(ovo, from, msg) }
                .request()
    }

    /**
     * Online anchors go straight to doInvite. Other users must first create a room and switch hold
     * on, in that order, and the invite is sent only from the switch request's success callback.
     */
    private fun doInviteWithCreateRoom(ovo: Ovo, from: String) {
        if (OvoHelper.isOnlineAnchor()) {
            doInvite(ovo, from)
            return
        }
        OvoHelper.createReqBuilderOfCreateOvoLiveRoom(null, null)
                .onSuccess(ResponseConsumer { baseResp: BaseResponse ->
                    val liveRoom = baseResp.getResponse<LiveRoom>(object : TypeToken<LiveRoom>() {})
                    // The stored room id changes only for a parsed room with a positive id. The
                    // chain continues either way.
                    if (liveRoom != null && liveRoom.roomId > 0L)
                        OvoHelper.updateRoomId(liveRoom.roomId)
                    // The current user is identified by origin and id, and their call-on-hold is
                    // set to 1.
                    RequestBuilder.url("https://live.app.example/v1/onematch/call_on_hold/switch").method(Request.Method.POST)
                            .tag("switch_call_on_hold")
                            .params("source", UserInfoHelper.getUserOriginStr())
                            .params("source_id", UserInfoHelper.getUserIdStr())
                            .params("call_on_hold", "1")
                            .onSuccess(JsonConsumer {
                                // Local hold state is updated only after the server accepts the
                                // switch, and only then is the invite requested.
                                OvoHelper.updateCallOnHold(1)
                                doInvite(ovo, from)
                            })
                            .request()
                })
                .onFailed { code: Int, msg: String? ->
                    OvoStats.statOvoInvite(ovo, from, msg)
                }
                .request()
    }

    /**
     * The chat is addressed by the author's platform id. Without an IM user id, the method only
     * logs an error and sends nothing.
     */
    private fun sendInviteMessage(ovo: Ovo, from: String, videoChatPrice: Int, priceDesc: String, isDowngrade: Boolean) {
        val chatId = ovo.author.platformIdStr
        val to = IMContact(chatId)
        IMManager.getInstance().imUserId?.also {
            // 降级时发送普通文本消息，否则发送视频邀请卡片
            val msg = if (!isDowngrade) {
                // If the host fetcher or its config is missing, the built-in success text is used.
                val inviteConfig = IMManager.getInstance().getIMHostFetcher()?.anchorInviteConfig()
                IMChatMessage.newMessage(IMBizConstants.TYPE_OVO_INVITE, it, it, to.contactId, to.sessionType).apply {
                    data = IMOvoInvite(videoChatPrice, priceDesc, inviteConfig?.inviteSuccessText
                            ?: "邀请已发送，等待对方确认")
                }
            } else {
                val inviteConfig = IMManager.getInstance().getIMHostFetcher()?.anchorInviteConfig()
                // If the host fetcher or its config is missing, the built-in title is used as the
                // text body.
                IMChatMessage.newTextMessage(it, it, to.contactId, to.sessionType, IMText(inviteConfig?.title
                        ?: "邀请你视频通话", 0))
            }
            // The message is marked sending before the send. If sendMessage returns false, the
            // state is switched to error.
            msg.state = IMChatMessage.STATE_SENDING
            if (!IMManager.getInstance().sendMessage(msg)) {
                msg.state = IMChatMessage.STATE_ERROR
            }
        } ?: RemixLogger.e(TAG, "im send ovo invite message failed, im user id is null")

    }


    companion object {
        private const val TAG = "OvoInviteServiceProvider"
    }
}
