/*
 * Holds the numeric message type codes and the whitelists that decide which types may be shown or
 * deleted. Positive codes name content kinds, and negative codes mark local-only entries such as
 * time separators and sync errors. canDelete and displayWell test a message's type against fixed
 * ranges, so any code outside those ranges is refused.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

/**
 * 消息模块的常量,方便快速查询
 *
 */
@Keep
object IMConstants {

    /***
     * 拿到最小type
     */
    const val MIN_TYPE_VALUE = 1
    const val MAX_TYPE_VALUE = 999

    /*********System Type Start************/
    const val TYPE_EMPTY = 0
    const val TYPE_TEXT = 1
    const val TYPE_IMAGE = 2
    const val TYPE_VOICE = 3
    const val TYPE_VIDEO = 4
    const val TYPE_SYSTEM_INFO = 5
    const val TYPE_AUTH_FAIL = -5
    const val TYPE_SEND_FAIL = -6
    /***
     * 删除的本地消息
     */
    const val TYPE_DELETE_LOCAL = -7
    //会话列表消息类型
    const val TYPE_LIST = -1
    //同步错误
    const val TYPE_SYNC_ERROR = -3
    //时间类型消息
    const val TYPE_TIME = -4
    //回复奖励提示
    const val TYPE_REPLY_REWARD_TIPS = -1001

    //同步请求
    const val TYPE_SYNC_REQUEST = -2

    /**
     * 自己使用的红点
     */
    const val TYPE_FAMILY_RED_DOT = 1002

    const val TYPE_GOOD_SEND = 201
    const val TYPE_GOOD_ASK = 202
    const val TYPE_ROOM_PK_MATCH = 203
    const val TYPE_ROOM_PK_INVITE = 1006
    const val TYPE_GOOD_RESULT = 1005

    /***
     * 官方文本消息
     */
    const val TYPE_OFFICIAL_TEXT = 100

    /***
     * 官方文本消息
     * 小尺寸图片消息
     */
    const val TYPE_OFFICIAL_TEXT_WITH_LITTLE_IMAGE = 101

    /***
     * 官方文本消息
     * 大尺寸图片消息
     */
    const val TYPE_OFFICIAL_TEXT_WITH_BIG_IMAGE = 102

    const val TYPE_BLACK_TIP = 103
    /*********System Type End************/


    fun canDelete(message: IMChatMessage): Boolean {
        val type = message.type
        //支持删除
        var needDel = (TYPE_TEXT <= type
                && type <= TYPE_OFFICIAL_TEXT_WITH_BIG_IMAGE)
        val anonymousType = (TYPE_GOOD_SEND <= type) &&
                (type <= TYPE_GOOD_ASK)
        needDel = needDel || anonymousType
        return needDel
    }


    fun displayWell(message: IMChatMessage): Boolean {
        val type: Int = message.type
        // Accepts 1..5, 100..103, 201..202, the PK match 203 and the negative reply-reward tip
        // -1001. Types 6, 1005 and 1006 therefore fail.
        return ((TYPE_TEXT <= type
                && type <= TYPE_SYSTEM_INFO) ||
                (TYPE_OFFICIAL_TEXT <= type && type <= TYPE_BLACK_TIP)
                ||
                (TYPE_GOOD_SEND <= type &&
                        type <= TYPE_GOOD_ASK) ||
                (type == TYPE_ROOM_PK_MATCH) ||
                (type == TYPE_REPLY_REWARD_TIPS))
    }
}
