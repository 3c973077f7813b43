/*
 * Holds the integer type codes for IM business messages as compile-time constants. All ten values
 * are distinct, and the list mixes negative and positive codes.
 */
package qsbk.app.message

import androidx.annotation.Keep

@Keep
object IMBizConstants {

    const val TYPE_BALANCE_UPDATE = 1013
    const val TYPE_SAY_HI = 10
    const val TYPE_DIAMOND_LIMIT = -8

    const val TYPE_USER_CARD = -1024
    const val TYPE_UPDATE_STATE = 204
    const val TYPE_GIFT = 6
    const val TYPE_OVO_INVITE = 9
    /**
     * 路由跳转
     */
    const val TYPE_ROUTE_NAVIGATION = 1100
    /**
     * 用户升级消息
     */
    const val TYPE_USER_UPGRADE = 1101
    const val TYPE_OVO = 8
}
