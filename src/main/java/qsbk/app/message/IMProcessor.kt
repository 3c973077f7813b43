/*
 * Defines the ordering shared by all IM message processors. Each processor reports an integer
 * priority, and comparing two processors compares those priorities, so a natural-order sort runs
 * lower numbers first. The companion constants give the slots for the publish pipeline (data prep,
 * checks, media, network, stats) and for the receive pipeline (offline loading through
 * notifications).
 */
package qsbk.app.message

/**
 * IM 处理器
 */
interface IMProcessor : Comparable<IMProcessor> {

    companion object {
        const val PROCESSOR_TAG = "im_processor"

        const val PUBLISH_PRIORITY_DATA_PROCESS = 10        // 基本数据预处理的优先级
        const val PUBLISH_PRIORITY_CHECK_PROCESS = 11   // 基本检查
        const val PUBLISH_PRIORITY_MEDIA_PROCESS = 20   // 音视频相关预处理
        const val PUBLISH_PRIORITY_NET_PROCESS = 50         // 网络发送
        const val PUBLISH_PRIORITY_STAT_PROCESS = 60        // 数据上报的优先级

        const val RECEIVE_PRIORITY_OFFLINE_MESSAGE = 10   // 离线消息加载优先级
        const val RECEIVE_PRIORITY_PRE_PROCESS = 20       // 接收消息预处理
        const val RECEIVE_PRIORITY_CURRENT_SESSION = 30   // 当前会话消息处理优先级
        const val RECEIVE_PRIORITY_OTHER = 60   // 其他消息处理优先级
        const val RECEIVE_PRIORITY_BUILD_IN = 80   // 默认消息处理器优先级
        const val RECEIVE_PRIORITY_NOTIFICATION = 90     // 处理推送
    }

    /**
     * 优先级
     */
    fun priority(): Int

    override operator fun compareTo(other: IMProcessor): Int {
        return priority().compareTo(other.priority())
    }
}
