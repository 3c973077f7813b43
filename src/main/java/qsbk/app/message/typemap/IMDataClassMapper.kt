/*
 * Maps numeric business type codes to the IMData subclass that carries a message payload, and
 * hands every unlisted code to the IMDataAdapter base mapping.
 */
package qsbk.app.message.typemap

import qsbk.app.message.IMBizConstants
import qsbk.app.message.converter.IMDataAdapter
import qsbk.app.message.model.IMData
import qsbk.app.message.model.IMGiftDetail
import qsbk.app.message.model.IMOvo
import qsbk.app.message.model.IMOvoInvite
import qsbk.app.message.model.IMSayHiData
import qsbk.app.message.model.IMUpdateStateData

class IMDataClassMapper : IMDataAdapter() {

    /**
     * Only five codes get a class here; codes such as diamond-limit or balance-update fall through
     * to whatever the parent returns, possibly null.
     */
    override fun getTypeFromDataType(type: Int): Class<out IMData>? = when (type) {
        IMBizConstants.TYPE_GIFT -> IMGiftDetail::class.java
        IMBizConstants.TYPE_UPDATE_STATE -> IMUpdateStateData::class.java
        IMBizConstants.TYPE_OVO -> IMOvo::class.java
        IMBizConstants.TYPE_OVO_INVITE -> IMOvoInvite::class.java
        IMBizConstants.TYPE_SAY_HI -> IMSayHiData::class.java
        else -> super.getTypeFromDataType(type)
    }
}
