/*
 * Gson exclusion strategy that skips fields marked with GsonExclude once it is registered on a
 * Gson builder; it never skips whole classes.
 */
package qsbk.app.message.timer.exclusion

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

object AnnotationExclusion : ExclusionStrategy {

    /**
     * 此字段是否需要忽略
     */
    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        return f?.getAnnotation(GsonExclude::class.java) != null
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
