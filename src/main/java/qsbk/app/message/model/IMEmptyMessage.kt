/*
 * Message type marker that carries IMConstants.TYPE_EMPTY and no data.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMEmptyMessage : IMTypeMessage(IMConstants.TYPE_EMPTY)
