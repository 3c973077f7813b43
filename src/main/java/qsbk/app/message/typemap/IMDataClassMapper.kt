package qsbk.app.message.typemap

import qsbk.app.message.converter.IMDataAdapter
import qsbk.app.message.model.IMData
import qsbk.app.message.model.IMGiftDetail
import qsbk.app.message.model.IMOvo
import qsbk.app.message.model.IMOvoInvite
import qsbk.app.message.model.IMSayHiData
import qsbk.app.message.model.IMUpdateStateData

/**
 * Resolves the IMData subclass for a data type code. Codes 6, 8, 9, 10 and 204 match
 * IMMessageClassMapper.
 */
class IMDataClassMapper : IMDataAdapter() {

    /**
     * Unlisted codes go to the base adapter.
     */
    override fun getTypeFromDataType(type: Int): Class<out IMData>? = when (type) {
        6 -> IMGiftDetail::class.java
        204 -> IMUpdateStateData::class.java
        8 -> IMOvo::class.java
        9 -> IMOvoInvite::class.java
        10 -> IMSayHiData::class.java
        else -> super.getTypeFromDataType(type)
    }
}
