/*
 * A WebResponseCallback that ignores every response; WebCommand uses it by default.
 */
package qsbk.app.core.bridge

import org.json.JSONObject

internal class EmptyWebResponse : WebResponseCallback {
    override fun webResponse(json: JSONObject?) {

    }
}
