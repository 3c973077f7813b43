/*
 * A typed message fixed to TYPE_AUTH_FAIL whose JSON data field maps to desc.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class IMAuthFailMessage(@SerializedName("data") var desc: IMDesc?) : IMTypeMessage(IMConstants.TYPE_AUTH_FAIL)
