/*
 * Fetches contact profiles over HTTP and turns each JSON reply into an IMUser. Each user is stored
 * through IMManager together with a session entry and also put in IMUserCache. fetch fires one
 * request and keeps no result. fetchSingle hands the parsed user back through LiveData. fetchList
 * walks a list one id at a time, starting each request from the previous request's finished
 * callback.
 */
package qsbk.app.message.user

import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import org.json.JSONObject
import qsbk.app.core.net.RequestBuilder
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.connect.UserFetcher
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMUser
import qsbk.app.message.model.UserSessionBean

class ContactUserRepository : UserFetcher {
    /**
     * Reads an id that the server sends as a string. A null object, a missing key or a blank value
     * all give 0, and "42" gives 42. A non-numeric string makes toLong throw
     * NumberFormatException.
     */
    private fun parseUserId(user: JSONObject?, key: String): Long {
        return if (user != null && user.has(key)) {
            user.optString(key).let {
                if (it.isNullOrBlank()) 0L else it.toLong()
            }
        } else {
            0L
        }
    }

    private fun cacheContactUserInfo(contactId: String, json: JSONObject): IMUser {
        //相册图片
        val gallerys = ArrayList<String>()
        val jsonArray = json.optJSONArray("gallery")
        jsonArray?.let {
            // Keeps at most the first three gallery entries, so a 5-item array gives loop 3 and a
            // 2-item array gives 2. Entries that are not objects are skipped.
            val loop = 3.coerceAtMost(it.length())
            for (i in 0 until loop) {
                val jsonObject = it.optJSONObject(i)
                jsonObject?.optString("gallery_url")?.let { url ->
                    gallerys.add(url)
                }
            }
        }
        val userJson = json.optJSONObject("user")
        // If the user object is absent, the nullable fields become null, origin falls back to 2
        // and the three ids become 0. A present object without an origin key gives 0, because
        // optLong's default applies before the elvis.
        val user = IMUser(
            contactId,
            userJson?.optString("headurl"),
            userJson?.optString("name"),
            userJson?.optBoolean("is_follow"),
            userJson?.optBoolean("is_followed"),
            userJson?.optString("state"),
            userJson?.optString("intro"),
            gallerys,
            userJson?.has("price1v1"),
            null,
            userJson?.optLong("origin") ?: 2L,
            parseUserId(userJson, "origin_id"),
            parseUserId(userJson, "platform_id"),
            parseUserId(userJson, "id")
        )
        val sessionBean = UserSessionBean().also {
            // A kefu flag of true gives weight 1. A false or missing flag, or a missing user
            // object, gives 0.
            it.sort_weight = if (userJson?.optBoolean("kefu") == true) 1 else 0
            it.is_show_send = true
            it.is_show_user_page = true
        }

        // The manager and the in-memory cache receive the same IMUser instance that is returned to
        // the caller.
        IMManager.getInstance().saveContactAndUser(contactId, sessionBean, user)
        IMUserCache.put(contactId, user)
        return user
    }

    private fun fetchUserInfo(
        contactId: String,
        onSuccess: RequestBuilder.JsonConsumer?,
        onFinished: RequestBuilder.FinishConsumer?
    ) {
        // The contact id fills the first positional slot, so it becomes the last path segment.
        val url = String.format("https://api.service.example/v1/user/%1\$s", contactId)
        // The tag carries the contact id, so each contact's request gets its own tag. fetchList
        // relies on onFinished to chain to the next id.
        RequestBuilder.url(url)
            .method(Request.Method.GET)
            .param("query_source", "2")
            .param("query_source_id", contactId)
            .param("without_feeds", "1")
            .param("without_stream", "1")
            .param("without_banner", "1")
            .param("without_extra", "1")
            .param("show_mysteryer", "1")
            .param("query_source_id", contactId)
            .param("query_source_id", contactId)
            .tag("fetch_user_info${contactId}")
            .isSilent(true)
            .onSuccess(onSuccess)
            .onFinished(onFinished)
            .request()
    }

    override fun fetch(contactId: String?) {
        // A null or empty id is dropped without sending a request.
        if (contactId.isNullOrEmpty()) return
        fetchUserInfo(contactId, {
            cacheContactUserInfo(contactId, it)
        }, null)
    }

    override fun fetchList(contactIds: ArrayList<String>?) {
        fetchList(contactIds, 0)
    }

    override fun fetchSingle(contactId: String): MutableLiveData<IMUser> {
        val data = MutableLiveData<IMUser>()
        // An empty id returns LiveData that this method never fills.
        if (contactId.isEmpty()) return data
        fetchUserInfo(contactId, {
            // postValue can be called from any thread, and observers receive the value on the main
            // thread.
            data.postValue(cacheContactUserInfo(contactId, it))
        }, null)
        return data
    }

    /**
     * Requests run strictly in sequence. For ids [a, b, c], b is requested only after a's request
     * finishes, and the recursion stops once index reaches 3.
     */
    private fun fetchList(contactIds: ArrayList<String>?, index: Int) {
        if (contactIds == null || contactIds.isEmpty()) return
        if (index >= contactIds.size) return//到达最后一个后结束
        val contactId = contactIds[index]

        fetchUserInfo(contactId, {
            cacheContactUserInfo(contactId, it)
        }, {
            fetchList(contactIds, index + 1)
        })
    }
}
