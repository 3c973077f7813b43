package qsbk.app.message.exception

/**
 * 消息同步异常
 */
class IMSyncException(message: String) : IMException(message)
