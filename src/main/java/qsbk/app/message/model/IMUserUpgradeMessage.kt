package qsbk.app.message.model

import androidx.annotation.Keep

/**
 * Message type 1101. data stays null until deserialization fills it.
 */
@Keep
class IMUserUpgradeMessage : IMBaseMessage(1101) {
    var data: IMUserUpgradeBean? = null
}
