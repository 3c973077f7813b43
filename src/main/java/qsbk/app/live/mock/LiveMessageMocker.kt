package qsbk.app.live.mock

import qsbk.app.live.model.LiveMessage

/**
 * Dev-mode injector: turns a message's JSON, as the live socket would carry it, into the message
 * (null when it is none), completing avatars with the room's image templates.
 */
object LiveMessageMocker {
    @JvmStatic
    fun mock(msg: String, imageTemplateMap: Map<String, String>?): LiveMessage? =
        LiveMessage.parse(msg, imageTemplateMap)
}
