/*
 * Tells a connection which gateway to reach and which id identifies it; ImClientConfig equality
 * relies on that id. Chat and anchor-invite configs default to null.
 */
package qsbk.app.message.connect

import org.json.JSONException
import qsbk.app.message.manager.AnchorInviteConfig
import qsbk.app.message.manager.ChatConfig

interface ImHostFetcher {
    /**
     * 用于区分连接的id
     */
    fun id(): String

    fun customers(): Array<String>

    /**
     * 要连接的网关地址
     */
    @Throws(JSONException::class)
    fun host(): String?


    fun chatConfig(): ChatConfig? {
        return null
    }

    fun anchorInviteConfig(): AnchorInviteConfig? {
        return null
    }
}
