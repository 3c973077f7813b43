/*
 * Publish failure exception carrying a numeric error code with its message; the text-only
 * constructor leaves the code at zero.
 */
package qsbk.app.message.publish

import qsbk.app.message.exception.IMException

/**
 * 消息发送的异常，包括图片上传失败等
 */
class IMPublishException : IMException {
    companion object {
        const val REDUNDANT_PUBLISH_ERROR = 32202
    }

    var error = 0

    constructor(error: String) : super(error)

    constructor(error: Int, errorMessage: String) : super(errorMessage) {
        this.error = error
    }
}
