package qsbk.app.message.model

import androidx.annotation.Keep

/**
 * Type -6: the server refused the message named in its data; the reason says why.
 */
@Keep
class IMSendFailMessage : IMLocalOptionMessage(IMConstants.TYPE_SEND_FAIL)
