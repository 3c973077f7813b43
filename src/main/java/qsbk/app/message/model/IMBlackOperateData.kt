/*
 * An open IMData subtype fixed to TYPE_BLACK_TIP that adds no fields.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
open class IMBlackOperateData : IMData(IMConstants.TYPE_BLACK_TIP) {
}
