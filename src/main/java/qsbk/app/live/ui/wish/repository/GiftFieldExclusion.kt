/*
 * Defines a Gson exclusion rule that drops any field whose name contains progressCount, so wish
 * items are serialised without their progress.
 */
package qsbk.app.live.ui.wish.repository

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class GiftFieldExclusion internal constructor() : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes?): Boolean {
        f ?: return true
        return f.name.contains("progressCount")
    }

    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return false
    }
}
