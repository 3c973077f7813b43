/*
 * Wraps the callback-style RequestBuilder (register onSuccess, onFailed and onFinished, then call
 * request()) as coroutine suspend functions and RxJava Observables. Each success callback passes
 * the response JSON to parse or parseList. These pick the root object, or the object or array
 * under the builder's key, and turn it into the requested class with Gson when it is not a raw
 * JSON type. Local failures become RemixNetRequestException with a negative code, while onFailed
 * codes and messages are passed through unchanged. Callers get results through resume or onNext
 * and failures through resumeWithException or onError.
 */
@file:JvmName("NetworkRequestExtensions")

package qsbk.app.core.net

import com.google.gson.JsonSyntaxException
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import qsbk.app.core.utils.GsonUtils
import kotlin.coroutines.resumeWithException

private const val KEY_ERR_CODE = "err"

private const val KEY_ERR_MSG = "err_msg"

//==============================================
//  错误码
//==============================================
private const val ERR_CODE_SUCCEED = 0

/**
 * Codes from -100000 to -100004 are raised only by parse and parseList below, not by the request
 * itself.
 */
private const val ERR_CODE_JSON_DATA_NULL = -100000

private const val ERR_CODE_NOT_ERR_KEY = -100001

private const val ERR_CODE_RESPONSE_NULL = -100002

private const val ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT = -100003

private const val ERR_CODE_JSON_SYNTAX_ERROR = -100004

const val ERR_CODE_NO_NETWORK = -100010

const val ERR_CODE_UNKNOWN_EXCEPTION = -999999

//==============================================
//  以下为内部定义函数
//==============================================

private fun <T> parse(
    json: JSONObject?,
    key: String? = null,
    clazz: Class<T>,
    onError: (Exception) -> Unit,
    onSuccess: (T) -> Unit
) {
    // An empty JSONObject prints as "{}", which is not blank, so in practice only a null body
    // takes this branch.
    if (json == null || json.toString().isBlank()) {
        onError(RemixNetRequestException(ERR_CODE_JSON_DATA_NULL, "data is null"))
        return
    }
    // A null or blank key selects the root object. Otherwise optJSONObject gives null when the key
    // is missing or not an object, and that null reaches the check further down.
    var response: Any? = if (key.isNullOrBlank()) {
        json
    } else {
        json.optJSONObject(key)
    }
    when (clazz) {
        JSONObject::class.java -> {
            // JSONObject 直接返回
        }
        JSONArray::class.java -> {
            // The input root is always a JSONObject, so an array can only be reached through a
            // key. For example, key "list" on {"list":[1,2]} yields [1,2].
            if (key.isNullOrBlank()) {
                onError(
                    RemixNetRequestException(
                        ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT,
                        "JSONArray need a key，root json array not support!"
                    )
                )
                return
            }
            response = json.optJSONArray(key)
        }
        else -> {
            try {
                // Other classes are re-serialised and handed to Gson. A missing key leaves
                // response null, which Kotlin prints as the text "null".
                response = GsonUtils.fromJson(response.toString(), clazz)
            } catch (e: JsonSyntaxException) {
                onError(RemixNetRequestException(ERR_CODE_JSON_SYNTAX_ERROR, e.message))
                return
            }
        }
    }
    // This is reached when the keyed object or array is absent, or when conversion yields null.
    if (response == null) {
        onError(RemixNetRequestException(ERR_CODE_RESPONSE_NULL, "response is null"))
        return
    }
    // The cast is unchecked. The branches above leave a JSONObject, a JSONArray, or Gson's result
    // for clazz.
    onSuccess(response as T)
}

private fun <T> parseList(
    json: JSONObject?,
    key: String? = null,
    clazz: Class<T>,
    onError: (Exception) -> Unit,
    onSuccess: (List<T>) -> Unit
) {
    if (json == null || json.toString().isBlank()) {
        onError(RemixNetRequestException(ERR_CODE_JSON_DATA_NULL, "data is null"))
        return
    }
    try {
        // Unlike parse, the root object is never used. A missing or non-array key sends an empty
        // string to GsonUtils.fromJsonList.
        val response: List<T>? = GsonUtils.fromJsonList(json.optJSONArray(key)?.toString() ?: "", clazz)
        if (response == null) {
            onError(RemixNetRequestException(ERR_CODE_RESPONSE_NULL, "response is null"))
            return
        }
        onSuccess(response)
    } catch (e: JsonSyntaxException) {
        onError(RemixNetRequestException(ERR_CODE_JSON_SYNTAX_ERROR, e.message))
    }
}

//==============================================
//  原始Json请求 jsonObject , jsonArray (不区分有err/err_msg的响应)
//==============================================

suspend fun RequestBuilder.requestCoroutine() =
    suspendCancellableCoroutine<JSONObject> { continuation ->
        continuation.invokeOnCancellation {
            // Cancelling the awaiting coroutine cancels the network request.
            this.cancel()
        }
        // All callbacks are registered before the final request() call, so the response cannot
        // arrive before its handler exists.
        onSuccess(RequestBuilder.JsonConsumer {
            parse(
                it,
                this.key,
                JSONObject::class.java,
                {
                    continuation.resumeWithException(it)
                },
                {
                    // If the coroutine was cancelled just before this result arrived, the result
                    // is dropped and the builder is cancelled.
                    continuation.resume(it) {
                        this.cancel()
                    }
                })
        }).onFailed { code, message ->
            continuation.resumeWithException(RemixNetRequestException(code, message))
        }.onFinished {

        }.request()
    }

/**
 * 请求列表方法
 * @return 请求结果（失败抛异常）
 */
suspend fun RequestBuilder.requestListCoroutine() =
    suspendCancellableCoroutine<JSONArray> { continuation ->
        onSuccess(RequestBuilder.JsonConsumer { json ->
            parse(
                json,
                this.key,
                JSONArray::class.java,
                {
                    continuation.resumeWithException(it)
                },
                {
                    // Yields the array under the builder's key. A blank key fails in parse with
                    // ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT.
                    continuation.resume(it) {
                        this.cancel()
                    }
                })
        }).onFailed { code, message ->
            continuation.resumeWithException(RemixNetRequestException(code, message))
        }.onFinished {

        }.request()
    }

//==============================================
//  GsonJson请求 JavaBean
//==============================================

/**
 * 请求单个数据方法
 * @param clazz T别名的class
 * @return 请求结果（失败抛异常）
 */
suspend fun <T> RequestBuilder.requestCoroutine(clazz: Class<T>) =
    suspendCancellableCoroutine<T> { continuation ->
        continuation.invokeOnCancellation {
            this.cancel()
        }
        onSuccess(RequestBuilder.JsonConsumer {
            // When clazz is JSONObject or JSONArray, Gson is skipped and the raw JSON comes back.
            parse<T>(
                it,
                this.key,
                clazz,
                {
                    continuation.resumeWithException(it)
                },
                {
                    continuation.resume(it) {
                        this.cancel()
                    }
                })
        }).onFailed { code, message ->
            continuation.resumeWithException(RemixNetRequestException(code, message))
        }.onFinished {

        }.request()
    }

/**
 * 请求列表方法
 * @param clazz T别名的class
 * @return 请求结果（失败抛异常）
 */
suspend fun <T> RequestBuilder.requestListCoroutine(clazz: Class<T>) =
    suspendCancellableCoroutine<List<T>> { continuation ->
        continuation.invokeOnCancellation {
            this.cancel()
        }
        onSuccess(RequestBuilder.JsonConsumer {
            // Each list element is converted to clazz by GsonUtils.fromJsonList.
            parseList<T>(
                it,
                this.key,
                clazz,
                {
                    continuation.resumeWithException(it)
                },
                {
                    continuation.resume(it) {
                        this.cancel()
                    }
                })
        }).onFailed { code, message ->
            continuation.resumeWithException(RemixNetRequestException(code, message))
        }.onFinished {

        }.request()
    }

/**
 * 请求列表方法
 * @param clazz T别名的class
 * @return 请求结果的Observable（失败时发送onError）
 */
fun <T> RequestBuilder.requestListRx(clazz: Class<T>) = Observable.create<List<T>> { ev ->
    onSuccess(RequestBuilder.JsonConsumer { json ->
        parseList<T>(
            json,
            this.key,
            clazz,
            {
                // The create block runs once per subscriber, so each subscription sends its own
                // request. The isDisposed checks drop emissions after the subscriber has disposed.
                if (!ev.isDisposed) {
                    ev.onError(it)
                }
            },
            {
                if (!ev.isDisposed) {
                    // At most one list is emitted. Completion comes separately from onFinished.
                    ev.onNext(it)
                }
            })
    }).onFailed { code, message ->
        if (!ev.isDisposed) {
            ev.onError(RemixNetRequestException(code, message))
        }
    }.onFinished {
        if (!ev.isDisposed) {
            // After onError the emitter counts as disposed, so a later onFinished does not also
            // complete the stream.
            ev.onComplete()
        }
    }.request()
}

/**
 * 请求单个数据方法
 * @param clazz T别名的class
 * @return 请求结果的Observable（失败时发送onError）
 */
fun <T> RequestBuilder.requestRx(clazz: Class<T>) = Observable.create<T> { ev ->
    onSuccess(RequestBuilder.JsonConsumer { json ->
        parse(
            json,
            this.key,
            clazz,
            {
                if (!ev.isDisposed) {
                    ev.onError(it)
                }
            },
            {
                // Emits the single parsed bean, or a raw JSONObject or JSONArray when clazz names
                // one of those types.
                if (!ev.isDisposed) {
                    ev.onNext(it)
                }
            })
    }).onFailed { code, message ->
        if (!ev.isDisposed) {
            // The builder's failure code and message pass through, so subscribers see server or
            // transport codes here rather than the local parse codes.
            ev.onError(RemixNetRequestException(code, message))
        }
    }.onFinished {
        if (!ev.isDisposed) {
            ev.onComplete()
        }
    }.request()
}
