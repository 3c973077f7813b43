/*
 * A closed set of four load states; each is an object, so it is compared by identity.
 */
package qsbk.app.message.model

sealed class IMResultState {
    // 初始状态
    object Default : IMResultState()

    // 空闲状态
    object IMResultIdle : IMResultState()

    // 加载中状态
    object IMResultLoading : IMResultState()

    // 完成状态
    object IMResultDone : IMResultState()
}
