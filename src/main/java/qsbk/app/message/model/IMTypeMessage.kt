/*
 * Base for messages whose type code is fixed by the subclass constructor.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
open class IMTypeMessage(override val type: Int) : IMBaseMessage(type)
