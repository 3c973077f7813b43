/*
 * Upgrade message whose optional data holds the level-upgrade details.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import qsbk.app.message.IMBizConstants

@Keep
class IMUserUpgradeMessage : IMBaseMessage(IMBizConstants.TYPE_USER_UPGRADE) {
    var data: IMUserUpgradeBean? = null
}
