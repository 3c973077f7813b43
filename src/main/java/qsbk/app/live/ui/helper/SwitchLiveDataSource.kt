/*
 * Keeps an in-memory list of live streams around the one being watched so the viewer can step to
 * the next or previous stream. cacheLocalData seeds the list, url and position from a list screen,
 * and getNextLive and getPrevLive move the shared index after calling loadOnlineDataIfNeed. That
 * method requests another page when the index nears an edge or the data is stale. Each successful
 * load advances page, stamps lastLoadTime and re-arms a one-minute timer, whose task loads again
 * only while a live screen exists.
 */
package qsbk.app.live.ui.helper

import android.os.Handler
import com.google.gson.reflect.TypeToken
import java.util.LinkedList
import qsbk.app.core.model.CommonVideo
import qsbk.app.core.model.User
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.net.response.getListResponse
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.utils.OvoAbConfig

object SwitchLiveDataSource {
    private const val TAG = "SwitchLiveDataSource"
    /**
     * Ordered streams, with index pointing at the one now shown; later loads prepend or append
     * around it.
     */
    private val lives by lazy { LinkedList<CommonVideo>() }
    private var index = 0
    private var page = 1
    /**
     * When true, stepping past either end wraps round instead of returning null.
     */
    private var isCycle: Boolean = false

    private var url = "https://live.liveapp.example/v1/live/stream/in/list"
    private const val CHECK_INTERVAL = 60 * 1000L

    @JvmStatic
    fun cacheLocalData(list: List<CommonVideo>?, living: CommonVideo, url: String) {
        if(OvoAbConfig.isSwitchLivesB()){
            // An empty list leaves the earlier list, url and index untouched.
            if(list.isNullOrEmpty()) return

            this.url = url
            // The follow feed is not paged onward itself: later pages come from the general stream
            // list, and neither wraps.
            when (url) {
                "https://api.liveapp.example/v1/live/stream/list" -> {
                    isCycle = true
                }
                "https://api.liveapp.example/v1/user/follow/feed/list" -> {
                    this.url = "https://api.liveapp.example/v1/live/stream/list"
                    isCycle = false
                }
                else -> {
                    isCycle = false
                }
            }

            // Gives -1 if living is not in the list, and a next step from there lands on index 0.
            index = list.indexOf(living)
            lives.clear()
            lives.addAll(list)
            // The next network load starts from the first page again.
            page = 1
        }else{
            RemixLogger.d("cacheSwitchLives: ABTest-A, ignore caches")
        }
    }

    private val checkRefreshTask = Runnable {
        val isLiving = LiveHelper.hasLivingActivity()
        RemixLogger.d(TAG, "refresh switch live data $isLiving")
        if (isLiving) {
            loadOnlineDataIfNeed()
        }
    }

    private fun checkAutoRefresh() {
        val handler = AppHelper.getInstance().handler
        // Removing first keeps at most one pending refresh, so each call pushes the next run a
        // full minute out.
        handler.removeCallbacks(checkRefreshTask)
        handler.postDelayed(checkRefreshTask, CHECK_INTERVAL)
    }

    @JvmStatic
    fun clearData() {
        // While a live screen is open its list is kept for stepping, but the refresh timer is
        // stopped either way.
        if (LiveHelper.getLivingActivity() == null) {
            lives.clear()
            index = 0
            page = 1
        }
        AppHelper.getInstance().handler.removeCallbacks(checkRefreshTask)
    }

    private fun getLive(step: Int, updateIndex: Boolean): CommonVideo? {
        // The item returned is taken from the list as it stands now, because loaded items are only
        // added in the request callback.
        loadOnlineDataIfNeed()
        var targetIndex = -1
        if (isCycle) {
            if (lives.size > 0) {
                // Adding size keeps the value non-negative: with 5 items, index 4 and step 1 give
                // 0, and index 0 and step -1 give 4.
                targetIndex = (index + step + lives.size) % lives.size
            }
        } else {
            targetIndex = index + step
        }

        // Covers an empty list and, without wrapping, stepping before 0 or past the end.
        if (targetIndex < 0 || targetIndex >= lives.size) return null
        // With false the caller can look at a neighbour without moving.
        if (updateIndex) index = targetIndex
        return lives[targetIndex]
    }

    @JvmStatic
    fun getNextLive(updateIndex: Boolean): CommonVideo? = getLive(1, updateIndex)

    @JvmStatic
    fun getPrevLive(updateIndex: Boolean): CommonVideo? = getLive(-1, updateIndex)

    /**
     * Only the A variant lets data go stale, and because lastLoadTime starts at 0 the first check
     * under A counts as expired.
     */
    private fun isExpired() = OvoAbConfig.isSwitchLivesA() && System.currentTimeMillis() - lastLoadTime >= CHECK_INTERVAL

    private var lastLoadTime = 0L

    private fun loadOnlineData() {
        RequestBuilder.url(url)
            .tag("next_lives")
            .isSilent(lives.isEmpty())
            .param("page", page.toString())
            .param("count", "20")
            .onSuccess(RequestBuilder.ResponseConsumer { response ->
                response.getListResponse("feeds", object : TypeToken<List<CommonVideo>>() {})?.run {
                    // An empty or null result still falls through to advance page and re-arm the
                    // timer below.
                    if (isEmpty()) return@run

                    // Stale data is replaced rather than extended, and index restarts at 0.
                    if (lives.isNotEmpty() && isExpired()) {
                        RemixLogger.d(TAG, "loadOnlineData: data over 1 min, clear and reload")
                        lives.clear()
                        index = 0
                    }

                    val size = lives.size
                    // Items are prepended only under variant A while the viewer is in the first
                    // half, and each prepend bumps index so it still points at the same stream;
                    // with 10 items, index 3 prepends.
                    val addLast = index >= size / 2 || OvoAbConfig.isSwitchLivesB()
                    val livingVideo = LiveHelper.getLivingVideo()
                    forEach {
                        // Duplicates are judged by author. On an empty list only the playing
                        // stream's author is skipped, otherwise any author already listed,
                        // including ones added earlier in this loop.
                        val contained = if (size == 0) User.isSame(livingVideo?.author, it.author) else lives.any { lv -> User.isSame(lv.author, it.author) }
                        if (!contained && !it.isAudioRoom()) {
                            if (addLast) lives.addLast(it) else {
                                lives.addFirst(it)
                                index += 1
                            }
                        }
                    }

                    if (size == 0) {
                        // The playing stream is put in the middle so there is something on both
                        // sides: 10 loaded items give index 5, with five before it and five after.
                        if (index == 0 && livingVideo != null) {
                            index = lives.size / 2
                            lives.add(index, livingVideo)
                        }
                    }
                }
                page += 1
                lastLoadTime = System.currentTimeMillis()
                checkAutoRefresh()
            }).request()
    }

    @JvmStatic
    fun loadOnlineDataIfNeed() {
        if (url.isNotEmpty()) {
            // With 10 items, index 8 gives position 10 and loads, while index 7 gives 9 and waits
            // unless the data has expired. With one item or index 0 or 1, a load is always made.
            if (lives.size > 1 && index > 1) {
                val position = index + 2
                if (position >= lives.size || isExpired()) {
                    loadOnlineData()
                }
            } else {
                loadOnlineData()
            }
            // Re-arms the timer even when no load was made.
            checkAutoRefresh()
        }
    }
}
