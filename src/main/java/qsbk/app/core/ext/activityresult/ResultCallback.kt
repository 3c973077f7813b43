/*
 * Declares a generic callback that receives a possibly null result of type T on success.
 */
package qsbk.app.core.ext.activityresult

interface ResultCallback<T> {
    fun onSuccess(t: T?)
}
