/*
 * Shows one user's feed videos in a refreshable list with autoplaying video cells. The first items
 * come from the injected "content" object. When both ouid and source are nonzero, the screen is
 * treated as opened by deep link and forces a server refresh. The user id, source and isMe come
 * from those extras on a deep link and from the passed user otherwise. A local broadcast on delete
 * removes the item and recomputes the title from the items left. GridAutoPlayManager follows the
 * activity's resume and pause.
 */
package qsbk.app.remix.ui.user.feed_video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker
import org.json.JSONArray
import qsbk.app.core.model.FeedItem
import qsbk.app.core.net.response.BaseResponse
import app.core.stat.StatLogger
import qsbk.app.core.ui.base.BaseActivity
import app.core.user.UserInfoHelper
import qsbk.app.core.utils.CollectionUtils
import qsbk.app.core.utils.GsonUtils
import qsbk.app.core.utils.LocalBroadcastManagerHelper
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.widget.RefreshRecyclerView
import qsbk.app.feed.ui.FeedDetailActivity
import qsbk.app.live.widget.player.GridAutoPlayManager
import qsbk.app.remix.R

/**
 * 查看所有的视频动态列表
 */
@Route(path = "/user/feed/list")
class UserPageFeedVideoListActivity : BaseActivity() {

    companion object {

        private const val TAG = "UserPageFeedVideoListActivity"

        const val REQUEST_CODE_FEED_LIST = 1024
    }

    @Autowired(name = "content")
    @JvmField
    var userPageFeedVideoItem: UserPageFeedVideoItem? = null

    /**
     * Zero means the extra was not supplied; isFromDeepLink needs both this and uidSource to be
     * nonzero.
     */
    @Autowired(name = "ouid")
    @JvmField
    var uid: Long = 0

    @Autowired(name = "source")
    @JvmField
    var uidSource: Long = 0

    private var mRecyclerView: RecyclerView? = null

    private var mRefreshLayout: RefreshRecyclerView<FeedItem>? = null

    private var mAutoPlayVideoHelper: GridAutoPlayManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_page_feed_video_list
    }

    override fun isNeedInject(): Boolean {
        return true
    }

    override fun initData() {
        StatLogger.onEvent("mobile_data_video_expose")

        //接收动态列表项中删除动态的通知 qsbk.app.live.FEED_VIDEO_DELETE
        LocalBroadcastManagerHelper.get(this)
            .setReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (null == intent) {
                        return
                    }
                    //假设data已经是不可null的值。
                    val deletedFeedItem = intent.getSerializableExtra("data")!! as FeedItem
                    //更新列表项结果
                    val removeItemIndex: Int? = mRefreshLayout?.removeItem(deletedFeedItem)
                    //新的数据数
                    updateTitle(mRefreshLayout?.data?.size ?: 0)

                    RemixLogger.i(TAG, "个人动态列表 删除了动态 removeItemIndex=$removeItemIndex")
                }
            })
            .register("qsbk.app.live.FEED_VIDEO_DELETE")
    }

    override fun initView() {
        setUp()
        val user = userPageFeedVideoItem?.user
        // The initial title uses the passed user's communityCount, and 0 when no user was passed.
        updateTitle(user?.communityCount ?: 0)
        mRefreshLayout = findViewById(R.id.refresh_recycler_view)
        mRefreshLayout?.refreshTag = TAG
        mRefreshLayout?.isPullUpToRefresh = true
        mRecyclerView = mRefreshLayout?.recyclerView

        //直接使用外部传入的数据
        mRefreshLayout?.buildRefreshLogic(userPageFeedVideoItem?.feedItems ?: kotlin.collections.listOf(),
            object : RefreshRecyclerView.DefaultRequestCallback<FeedItem>() {
                override fun getAdapter(data: MutableList<FeedItem>): RecyclerView.Adapter<*> {
                    return initAdapter(data)
                }
                override fun getRequestParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // For example, a deep link with ouid 5 and source 2 sends uid "5" and
                    // uid_source "2".
                    params["uid"] = getUid().toString()
                    params["uid_source"] = getUidSource().toString()
                    return params
                }

                override fun onSuccess(baseResponse: BaseResponse): List<FeedItem> {
                    return onRequestSuccess(baseResponse)
                }

                override fun getRequestUrl(): String {
                    return "https://api.service.example/v1/community/user"
                }

                override fun getTag(): String {
                    return "user_page_feed_video"
                }
            })

        //如果从Deeplink启动，强制刷新列表
        if (isFromDeepLink()) {
            // Deep-link callers may pass no content, so the seeded list cannot be relied on and is
            // reloaded from the server.
            mRefreshLayout?.forceRefresh()
        }

        // Plays videos whose cells contain a view with id view_video.
        mAutoPlayVideoHelper = GridAutoPlayManager(R.id.view_video)
        mAutoPlayVideoHelper?.attachToRecyclerView(mRecyclerView)
    }

    override fun onResume() {
        super.onResume()
        mAutoPlayVideoHelper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mAutoPlayVideoHelper?.onPause()
    }

    private fun initAdapter(data: MutableList<FeedItem>): UserPageFeedVideoListRecyclerAdapter {
        val isMe = isMe()
        //直接使用列表中的项，不需要做转换
        val adapter = UserPageFeedVideoListRecyclerAdapter(this, data, isMe)
        adapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemClick(parent, view, position, id)
                val item: FeedItem? = CollectionUtils.get(data, position)
                FeedDetailActivity.launch(activity, item, 1000, false)
            }
        })
        return adapter
    }

    private fun updateTitle(communityCount: Int) {
        if (isMe()) {
            setTitle(String.format(getString(R.string.my_feed_video), communityCount))
        } else {
            setTitle(String.format(getString(R.string.ta_feed_video), communityCount))
        }
    }

    private fun isFromDeepLink(): Boolean {
        // Both values must be nonzero. With ouid 5 and source 0, the screen falls back to the
        // passed user.
        return uid != 0L && uidSource != 0L
    }

    private fun getUid() : Long {
        return if (isFromDeepLink()){
            uid
        } else {
            userPageFeedVideoItem?.user?.originId ?: 0
        }
    }

    private fun getUidSource() : Long {
        return if (isFromDeepLink()){
            uidSource
        } else {
            userPageFeedVideoItem?.user?.origin ?: 0
        }
    }

    private fun isMe() : Boolean {
        return if (isFromDeepLink()){
            // On a deep link, "me" means both the id and the origin match the logged-in user.
            uid == UserInfoHelper.getUserId() && uidSource == UserInfoHelper.getUserOrigin()
        } else {
            // Without a passed user, the screen treats the viewer as someone else.
            userPageFeedVideoItem?.user?.isMe ?: false
        }
    }


    private fun onRequestSuccess(baseResponse: BaseResponse): List<FeedItem> {
        // A missing or non-array "data" field yields an empty page instead of an error.
        val dataArray: JSONArray? = baseResponse.parent.optJSONArray("data")
        //有数据
        if (dataArray != null) {
            // A null parse result also becomes an empty list, so callers never receive null.
            val data = GsonUtils.fromJsonList(dataArray.toString(), FeedItem::class.java)
            //直接使用，不需要做转换
            return data ?: emptyList()
        }
        //无数据
        return emptyList()
    }

}
