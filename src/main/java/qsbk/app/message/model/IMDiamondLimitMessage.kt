package qsbk.app.message.model

import androidx.annotation.Keep
import qsbk.app.message.IMBizConstants

/**
 * Type -8: the message named in its data was refused because the sender lacks diamonds.
 */
@Keep
class IMDiamondLimitMessage : IMLocalOptionMessage(IMBizConstants.TYPE_DIAMOND_LIMIT)
