/*
 * Wraps suspend network calls into CoroutineHttpResult values. withHttp returns early when
 * offline, runs the block otherwise, and turns thrown exceptions into failed results.
 * withHttpSucceed reduces that result to its data or null.
 */
package qsbk.app.core.net

import qsbk.app.core.R
import qsbk.app.core.ext.isNetworkConnected
import qsbk.app.core.net.corortine.CoroutineHttpResult
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.ResourceUtils
import qsbk.app.core.utils.ToastUtils
import java.util.concurrent.CancellationException

/**
 * Exceptions from block other than cancellation never propagate. They become failed results, and with showToast their
 * message is also shown.
 */
suspend fun <T> withHttp(showToast: Boolean = false, block: suspend () -> T): CoroutineHttpResult<T> {
    // Checked before block runs, so an offline call never starts the request and returns
    // ERR_CODE_NO_NETWORK with the net_error text.
    if (!isNetworkConnected(AppHelper.getInstance().getAppContext())) {
        if (showToast) {
            ToastUtils.Long(ResourceUtils.getStr(R.string.net_error))
        }
        return (RemixNetRequestException(ERR_CODE_NO_NETWORK, ResourceUtils.getStr(R.string.net_error)).toCoroutineHttpResult())
    }
    val result = CoroutineHttpResult<T>(true)
    return try {
        result.data = block()
        result
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates instead of being reported as a
        // request failure.
        throw e
    } catch (e: Exception) {
        if (showToast && !e.message.isNullOrBlank()) {
            ToastUtils.Long(e.message)
        }
        e.printStackTrace()
        e.toCoroutineHttpResult()
    }
}

/**
 * Keeps the code of a RemixNetRequestException; any other exception gets -999999. A null message
 * becomes an empty string.
 */
private fun <T> Exception.toCoroutineHttpResult() =
    if (this is RemixNetRequestException) {
        CoroutineHttpResult<T>(false, null, code, message ?: "", null, this)
    } else {
        CoroutineHttpResult<T>(false, null, -999999, message ?: "", null, this)
    }

/**
 * Returns null on failure, and also when block succeeded with null, so the return value alone
 * cannot tell these two cases apart.
 */
suspend fun <T> withHttpSucceed(showToast: Boolean = false, block: suspend () -> T): T? =
    withHttp(showToast, block).let { if (it.isSuccessFul) it.data else null }
