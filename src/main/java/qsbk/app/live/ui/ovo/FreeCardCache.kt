/*
 * Remembers in memory how many free cards of each type a user has, so checks can use the latest
 * known count instead of server flags. Counts are written under the user's originId, platformId
 * and id at once and read back by trying those keys in that order. Int.MIN_VALUE means no count is
 * known, and only then does isFree fall back to the server flag.
 */
package qsbk.app.live.ui.ovo

import app.core.user.UserInfoHelper
import qsbk.app.core.model.Ovo
import qsbk.app.core.model.User

object FreeCardCache {
    /**
     * Each map goes from an identifier to a map of card type to count.
     */
    private val countCachesOfOriginId = HashMap<Long, MutableMap<String, Int>>()
    private val countCachesOfPlatformId = HashMap<Long, MutableMap<String, Int>>()
    private val countCachesOfId = HashMap<Long, MutableMap<String, Int>>()

    fun cache(type: String, count: Int) {
        val user = UserInfoHelper.getUser()
        if (user != null) {
            FreeCardCache.cache(user.originId, user.platformId, user.id, type, count)
        }
    }

    fun cache(originId: Long, platformId: Long, id: Long, type: String, count: Int) {
        cache(countCachesOfOriginId, originId, type, count)
        cache(countCachesOfPlatformId, platformId, type, count)
        cache(countCachesOfId, id, type, count)
    }

    fun clear() {
        countCachesOfOriginId.clear()
        countCachesOfPlatformId.clear()
        countCachesOfId.clear()
    }

    fun getCount(type: String): Int {
        // With no logged-in user the count reads as unknown.
        val user = UserInfoHelper.getUser() ?: return Int.MIN_VALUE
        return getCount(user.originId, user.platformId, user.id, type)
    }

    fun getCount(originId: Long, platformId: Long, id: Long, type: String): Int {
        return when {
            // The first map holding the identifier decides, and if it lacks the type the result is
            // Int.MIN_VALUE without trying the next map.
            countCachesOfOriginId.containsKey(originId) -> countCachesOfOriginId[originId]?.get(type)
                    ?: Int.MIN_VALUE
            countCachesOfPlatformId.containsKey(platformId) -> countCachesOfPlatformId[platformId]?.get(type)
                    ?: Int.MIN_VALUE
            countCachesOfId.containsKey(id) -> countCachesOfId[id]?.get(type) ?: Int.MIN_VALUE
            else -> Int.MIN_VALUE
        }
    }

    fun isCached(): Boolean {
        return getCount("free_card_video") != Int.MIN_VALUE
            || getCount("free_card_message") != Int.MIN_VALUE
            || getCount("free_card_accost") != Int.MIN_VALUE
    }

    fun isFree(type: String, fromServer: Boolean): Boolean {
        val count = getCount(type)
        // A known count wins over the server flag: 0 or below means not free even when the flag
        // says free.
        return if (count != Int.MIN_VALUE) count > 0 else fromServer
    }

    /**
     * Both flags read the same cached video count, so once a count is known they give the same
     * answer.
     */
    fun isVideoFree(ovo: Ovo?) = ovo != null && (isFree("free_card_video", ovo.canFree) || isFree("free_card_video", ovo.isVideoFree))

    fun isMessageFree(ovo: Ovo?) = ovo != null && isFree("free_card_message", ovo.isMessageFree)

    fun isSayHiFree(ovo: Ovo?) = ovo != null && isFree("free_card_accost", ovo.isSayHiFree)

    private fun cache(cache: MutableMap<Long, MutableMap<String, Int>>, id: Long, type: String, count: Int) {
        val value = cache[id]
        if (value != null) {
            value[type] = count
        } else {
            cache[id] = HashMap<String, Int>().apply { this[type] = count }
        }
    }

    fun decreaseVideoFreeCardCount() {
        var count = getCount("free_card_video")
        if (count != Int.MIN_VALUE) {
            // A known count of 1 becomes 0, after which isFree reports false; an unknown count
            // stays unknown.
            cache("free_card_video", --count)
        }
    }
}
