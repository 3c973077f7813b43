/*
 * Brings IMManager online in a fixed, sequential order inside the calling coroutine. Local state
 * is repaired and cached first. A connection is then built from auth plus optional host-fetcher
 * and converter overrides. Receive processors are registered and the receive controller is
 * started. Publish processors are appended last.
 */
package qsbk.app.message.manager

import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.connect.DefaultImHost
import qsbk.app.message.connect.ImAuth
import qsbk.app.message.connect.ImClientConfig
import qsbk.app.message.connect.ImConnectionManager
import qsbk.app.message.connect.IMConnection
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.mqtt.ConnectOptions
import qsbk.app.message.converter.GsonMessageConverter
import qsbk.app.message.publish.PublishDataProcessor
import qsbk.app.message.publish.PublishNetProcessor
import qsbk.app.message.receive.OfflineBatchReceiveProcessor
import qsbk.app.message.receive.SingleMessageReceiveProcessor
import qsbk.app.message.receive.SyncMessageReceiveProcessor

// ──────────────────────────────────────────────────────
// InitJob
// ──────────────────────────────────────────────────────

/**
 * IMManager 初始化任务，由 IMManager.init(auth) 在协程中启动。
 *
 * 初始化步骤：
 * 1. 将 DB 中残留的 SENDING 状态消息标记为 FAIL
 * 2. 加载本地用户数据到内存缓存
 * 3. 初始化会话数据
 * 4. 配置连接参数并发起连接
 * 5. 注册四个消息接收处理器并启动接收调度器
 * 6. 注册两个发送处理器
 *
 * @param auth IM鉴权信息
 */
internal suspend fun IMManager.initJob(auth: ImAuth) {
    // 1. 将残留的 SENDING 消息标记为 FAIL
    markSendingToFail()

    // 2. 加载本地用户数据到内存缓存
    val localUsers = localRepo?.getUserDao()?.getAllUsers()
    // If localRepo or the DAO result is null, IMUserCache is not initialised and nothing is
    // logged.
    localUsers?.let {
        IMUserCache.init(it)
        RemixLogger.d("IMManager", "user init size = ${it.size}")
    }

    // 3. 初始化联系人数据
    initContactData()

    // Falls back to DefaultImHost when no custom fetcher was set. The converter below uses the
    // same fallback, to GsonMessageConverter.
    val hostFetcher = mIMHostFetcher ?: DefaultImHost

    // 4. 配置连接参数并发起连接
    val clientConfig = ImClientConfig.ImClientConfigBuilder<IMBaseMessage>()
        .auth(auth)
        .protocolParams(ConnectOptions.Builder().build())
        .hostFetcher(hostFetcher)
        .messageConvertor(mConverter ?: GsonMessageConverter())
        .build()
    // The connection is handed IMManager.getInstance(), not the receiver this.
    ImConnectionManager.getInstance().connect(
        IMConnection(clientConfig, IMManager.getInstance())
    )

    // 5. 注册四个消息接收处理器
    addReceiveProcessor(SingleMessageReceiveProcessor())
    // This one is referenced without a constructor call, unlike its neighbours.
    addReceiveProcessor(OfflineBatchReceiveProcessor)
    // An inner class of IMManager, so this processor is bound to the current receiver instance.
    addReceiveProcessor(this.ReadReceiptReceiveProcessor())
    addReceiveProcessor(SyncMessageReceiveProcessor())

    // 启动接收调度器
    receiveController.start()

    // 6. 注册发送处理器
    publishProcessors.add(PublishNetProcessor())
    // Appended after the network processor, so in-order iteration reaches PublishNetProcessor
    // first.
    publishProcessors.add(PublishDataProcessor())
}
