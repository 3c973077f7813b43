/*
 * Supplies IM connection settings. host() performs one synchronous router request that sets the
 * host, the customer service id list, the chat config and the anchor invite config. The other
 * getters only return what the last host() call stored. Until host() has run they give null or an
 * empty array.
 */
package qsbk.app.message.user

import com.android.volley.Request
import org.json.JSONException
import qsbk.app.core.net.ApiRequestCallback
import qsbk.app.core.net.HttpClient
import qsbk.app.message.connect.ImHostFetcher
import qsbk.app.message.manager.AnchorInviteConfig
import qsbk.app.message.manager.ChatConfig

class ImRouterConfigProvider : ImHostFetcher {

    private var host: String? = null

    private var customers: Array<String> = arrayOf()

    private var mChatConfig: ChatConfig? = null

    private var mAnchorInviteConfig: AnchorInviteConfig? = null

    override fun id(): String {
        return "default"
    }

    override fun chatConfig(): ChatConfig? {
        return mChatConfig
    }

    override fun anchorInviteConfig(): AnchorInviteConfig? {
        return mAnchorInviteConfig
    }

    override fun customers(): Array<String> {
        return customers
    }

    @Throws(JSONException::class)
    override fun host(): String? {
        // The callback object is empty because the reply comes back as the return value of
        // executeSync. host() therefore waits for the request on the calling thread.
        val callback = object : ApiRequestCallback() {}
        val json = HttpClient.getInstance().requestHelper
                .executeSync("https://live.service.example/im/router", Request.Method.GET, callback, "im_router", true)

        // Without acc_addr nothing is updated, and the previously stored host is returned, which
        // is null before any successful call.
        if (json?.has("acc_addr") == true) {
            this.host = json.optString("acc_addr")

            val kefuArray = json.optJSONArray("kefu")
            if (kefuArray != null) {
                // The array is replaced only when kefu is present. Each element is converted with
                // toString, so [101, "abc"] becomes ["101", "abc"].
                customers = Array(kefuArray.length()) { "" }

                for (i in customers.indices) {
                    customers[i] = kefuArray.get(i).toString()
                }

            }

            //聊天配置信息
            val chatconf = json.optJSONObject("chat_conf")
            if (chatconf != null) {
                // Missing keys give 0 seconds and an empty tips string. A ChatConfig is still
                // built whenever chat_conf exists.
                val expireSeconds = chatconf.optLong("expire_seconds")
                val tips = chatconf.optString("tips")
                mChatConfig = ChatConfig(expireSeconds, tips);
            }

            //主播详情邀请配置信息
            val inviteConf = json.optJSONObject("anchor_invite_conf");
            if (inviteConf != null) {
                val title = inviteConf.optString("title")
                val desc = inviteConf.optString("desc")
                val button_desc = inviteConf.optString("button_desc")
                val invite_success_text = inviteConf.optString("invite_success_text")
                // The same rule as for chat_conf applies here: any missing field becomes an empty
                // string, and the config is still created.
                mAnchorInviteConfig = AnchorInviteConfig(title, desc, button_desc, invite_success_text)
            }
        }

        return this.host;
    }
}
