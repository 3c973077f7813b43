/*
 * Records in memory the originIds of Ovos greeted during this run, and combines them with server
 * flags to decide whether greeting is shown.
 */
package qsbk.app.live.ui.ovo

import qsbk.app.core.model.Ovo

object SaidHiTracker {
    private val saidHiSet = HashSet<Long>()

    fun addSaidHi(ovo: Ovo?) {
        ovo?.apply { saidHiSet.add(originId) }
    }

    fun isSaidHiOfList(ovo: Ovo) = saidHiSet.contains(ovo.originId) || ovo.isSaidHi

    fun isSayHiVisibleOfEntry(ovo: Ovo?) = ovo != null && ovo.isSayHiVisible && !saidHiSet.contains(ovo.originId)

    fun isEmpty() = saidHiSet.isEmpty()

    fun clear() {
        saidHiSet.clear()
    }
}
