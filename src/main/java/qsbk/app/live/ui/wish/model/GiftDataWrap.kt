/*
 * Wraps a list of gift data so it can be passed around as one Serializable object.
 */
package qsbk.app.live.ui.wish.model

import qsbk.app.core.model.GiftData
import java.io.Serializable

data class GiftDataWrap(val giftDataList: List<GiftData>) : Serializable
