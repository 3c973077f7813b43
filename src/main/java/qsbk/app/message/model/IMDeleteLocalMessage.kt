package qsbk.app.message.model

import androidx.annotation.Keep

/**
 * Type -7: the server asks to delete the local copy of the message named in its data.
 */
@Keep
class IMDeleteLocalMessage : IMLocalOptionMessage(IMConstants.TYPE_DELETE_LOCAL)
