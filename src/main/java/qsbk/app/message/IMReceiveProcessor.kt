/*
 * Defines a receive-side processor: intercept decides whether it takes a message, and
 * processMessage returns a message or null.
 */
package qsbk.app.message

import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

interface IMReceiveProcessor : IMProcessor {
    /**
     * 判断是否需要拦截消息
     */
    fun intercept(message: IMBaseMessage): Boolean

    fun processMessage(manager: IMManager, message: IMBaseMessage): IMBaseMessage?

    fun close()

    /**
     * 比较器
     */
    class ReceiveProcessorComparator : java.util.Comparator<IMReceiveProcessor> {
        // Sorts by ascending priority, and a null processor sorts before any non-null one.
        override fun compare(m1: IMReceiveProcessor?, m2: IMReceiveProcessor?): Int {
            if (m1 == null && m2 == null) return 0
            if (m1 == null) return -1
            if (m2 == null) return 1
            return m1.priority().compareTo(m2.priority())
        }
    }

    companion object {
        const val TAG = "IMReceiveProcessor"
    }
}
