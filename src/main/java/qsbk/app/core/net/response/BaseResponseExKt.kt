@file:JvmName("BaseResponseExKt")

package qsbk.app.core.net.response

import com.google.gson.reflect.TypeToken
import qsbk.app.core.utils.AppHelper

/**
 * Reads the list stored under the "data" key of the parent object.
 */
fun <T> BaseResponse.getListResponse(token: TypeToken<List<T>>): List<T>? {
    return getListResponse("data", token)
}

fun <T> BaseResponse.getResponse(token: TypeToken<T>): T? {
    // Parses the whole response body rather than a keyed field of the parent.
    return AppHelper.fromJson(this.response, token)
}

fun <T> BaseResponse.getListResponse(key: String, token: TypeToken<List<T>>): List<T>? {
    // optString returns "" for a missing key, which parses to null: callers check for it.
    return AppHelper.fromJson(this.parent.optString(key), token)
}

fun <T> BaseResponse.getResponse(key: String, token: TypeToken<T>): T? {
    return AppHelper.fromJson(this.parent.optString(key), token)
}
