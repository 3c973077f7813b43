/*
 * Wraps a cause in a plain Exception, outside the IMException hierarchy.
 */
package qsbk.app.message.exception

class IMPublishUnknownError(cause: Throwable?) : Exception(cause);
