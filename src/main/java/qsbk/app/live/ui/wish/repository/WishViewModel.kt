/*
 * Loads and submits an anchor's wish gifts through coroutine HTTP requests and reports outcomes
 * via LiveData. getWishGiftInfo fetches the current wish and the rank list and sets them on one
 * shared LiveData. makeWishGift first validates the items locally, then serialises them without
 * progress counts and posts them, and finally publishes a MakeWishResult code. A validation
 * failure shows a toast and stops before any request is made.
 */
package qsbk.app.live.ui.wish.repository

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.volley.Request
import com.google.gson.GsonBuilder
import kotlinx.coroutines.launch
import qsbk.app.core.net.EmptyResponse
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.net.requestCoroutine
import qsbk.app.core.net.withHttpSucceed
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftInfo
import qsbk.app.live.ui.wish.model.WishGiftItem

class WishViewModel(application: Application) : AndroidViewModel(application) {

    private val _wishInfoLiveData = MutableLiveData<WishGiftInfo>()

    /**
     * 心愿创建结果
     * 0: 0 合法
     * 1: 请添加心愿礼物
     * 2: 心愿礼物数量非法
     * 3: 心愿奖励非法
     * 4: 心愿创建/修改 接口请求失败
     */
    private val _makeWishLiveData = MutableLiveData<MakeWishResult>()

    val makeWishGiftLiveData: LiveData<MakeWishResult>
        get() = _makeWishLiveData

    /**
     * 获取心愿礼物信息
     */
    fun getWishGiftInfo(anchorId: Long, sourceId: Long): LiveData<WishGiftInfo> {
        // Each call starts a new request but returns the same LiveData, so observers from earlier
        // calls also receive later results.
        viewModelScope.launch {
            val wishInfo = withHttpSucceed {
                val params = mutableMapOf<String, String>()
                params["t_id"] = anchorId.toString()
                params["t_s"] = sourceId.toString()
                RequestBuilder.url("https://live.app.example/user/wished/gift")
                                .params(params)
                                .requestCoroutine(WishGiftInfo::class.java)
            }
            // The value is set even when it is null, so observers must handle a null WishGiftInfo.
            _wishInfoLiveData.value = wishInfo
        }
        return _wishInfoLiveData
    }

    /**
     * 创建心愿
     * 1：请添加心愿礼物
     * 2：心愿礼物数量非法
     * 3: 心愿奖励非法
     */
    fun makeWishGift(list: List<WishGiftItem>?) {
        // A null or empty list produces code 1 and sends no request.
        if (list.isNullOrEmpty()) {
            ToastUtils.Long(R.string.wish_add_gift_make_wish_illegal)
            _makeWishLiveData.value = MakeWishResult(1)
            return
        }
        // The first invalid item stops the loop. Its code from checkValid (2 or 3) and the item
        // itself are put into the result so the UI can point at the item.
        list.forEach {
            val result = it.checkValid()
            if (result != 0) {
                ToastUtils.Short(it.getInValidStr())
                _makeWishLiveData.value = MakeWishResult(result, it)
                return
            }
        }
        val params = mutableMapOf<String, String>()
        // progressCount is excluded, so only gid, cnt and rwd are submitted, for example
        // [{"gid":5,"cnt":10,"rwd":"text"}].
        val gson = GsonBuilder().setExclusionStrategies(GiftFieldExclusion()).create()
        val json = gson.toJson(list)
        params["wish"] = json
        viewModelScope.launch {
            val commonData = withHttpSucceed {
                RequestBuilder.url("https://live.app.example/user/wish/gift")
                                .method(Request.Method.POST)
                                .params(params)
                                .requestCoroutine(EmptyResponse::class.java)
            }

            // A non-null response counts as success and gives code 0; a null response gives code 4
            // without a toast.
            commonData?.let {
                ToastUtils.Long(R.string.wish_make_succeed)
                _makeWishLiveData.value = MakeWishResult(0)
            } ?: let {
                _makeWishLiveData.value = MakeWishResult(4)
            }
        }
    }
}
