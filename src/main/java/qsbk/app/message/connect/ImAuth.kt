/*
 * Provides the three credentials for IM connections, and one check that none of them is an empty
 * string.
 */
package qsbk.app.message.connect

interface ImAuth {
    fun imClientId(): String
    fun imUserId(): String
    fun imToken(): String

    /**
     * 检查im协议参数是否合法
     */
    fun isIMAuthValid(): Boolean {
        return imUserId().isNotEmpty() && imToken().isNotEmpty() && imClientId().isNotEmpty()
    }
}
