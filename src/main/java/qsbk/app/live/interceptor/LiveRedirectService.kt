/*
 * Turns an in-app jump code and one string argument into a router navigation. Each numbered type
 * picks a destination, and jumpParams is read as a user id, a URL or route, a level, a mode or a
 * room id, depending on the type. The class is registered as a routed service provider. Codes with
 * no branch, such as 12, 13 and 16, reach the empty else and do nothing.
 */
package qsbk.app.live.interceptor

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.arouter.InnerRedirectService
import qsbk.app.core.net.DomainConfig
import qsbk.app.core.utils.AppHelper

/**
 * 内跳转处理
 * Service provider impl.
 */
@Route(path = "/lremix/service/inner/redirect")
class LiveRedirectService : InnerRedirectService {

    private var mContext: Context? = null

    override fun init(context: Context) {
        this.mContext = context
    }

    override fun innerRedirect(type: Int, jumpParams: String) {
        when (type) {
            1 -> {
                //抽卡
                ARouter.getInstance().build(Uri.parse("/live/draw/box"))
                        .withString("userId", jumpParams)
                        .navigation()
            }
            // For a half-page H5, a URL that DomainConfig accepts opens in the common web page.
            // Any other non-empty string is built as a route path itself, and an empty one is
            // ignored.
            2 -> {
                //半页面H5
                if (DomainConfig.isValidUrl(jumpParams)) {
                    ARouter.getInstance().build("/web/common")
                            .withString("url", jumpParams)
                            .navigation()
                } else if (!TextUtils.isEmpty(jumpParams)) {
                    ARouter.getInstance().build(Uri.parse(jumpParams))
                            .navigation()
                }
            }
            // This uses the same rule as type 2, but an accepted URL goes to the full-screen web
            // route instead.
            3 -> {
                //全页面H5
                if (DomainConfig.isValidUrl(jumpParams)) {
                    ARouter.getInstance().build("/web/full")
                            .withString("url", jumpParams)
                            .navigation()
                } else if (!TextUtils.isEmpty(jumpParams)) {
                    ARouter.getInstance().build(Uri.parse(jumpParams))
                            .navigation()
                }
            }
            // A non-numeric level falls back to zero: "3" becomes 3L, and "abc" or "" becomes 0L.
            4 -> {
                //贵族页面
                ARouter.getInstance().build("/live/noble")
                        .withLong("level", jumpParams.toLongOrNull() ?: 0L)
                        .navigation()
            }
            // A non-numeric mode falls back to zero, so "2" gives 2 and "x" gives 0.
            5 -> {
                //直播任务页面
                ARouter.getInstance().build("/live/task")
                        .withInt("showMode", jumpParams.toIntOrNull() ?: 0)
                        .navigation()
            }
            // This needs an attached activity. If there is none, the whole method returns without
            // navigating. jumpParams is passed on unchanged, with a fixed 2L.
            6 -> {
                //进入直播间
                val activity = AppHelper.getInstance().attachedActivity ?: return
                AppHelper.getInstance().getUserInfoProvider().toLive(activity,jumpParams,2L)
            }
            7 -> {
                //货柜
                ARouter.getInstance().build("/live/store").navigation()
            }
            8 -> {
                //充值
                ARouter.getInstance().build("/pay/recharge").navigation()
            }
            // The home screen opens with its "live" tab selected.
            9 -> {
                //直播首页
                ARouter.getInstance().build("/home/tab").withString("tab","live").navigation()
            }
            10 -> {
                // 直播间背包
                ARouter.getInstance().build("/live/bag").navigation()
            }
            11 -> {
                // 跳转礼物墙
                ARouter.getInstance().build(Uri.parse("/live/gift/wall"))
                        .withString("userId", jumpParams)
                        .navigation()
            }

            // The guard page receives jumpParams as the userId extra.
            14 ->{
                ARouter.getInstance().build("/live/guard")
                        .withString("userId", jumpParams)
                        .navigation()
            }
            15 -> {
                ARouter.getInstance().build(Uri.parse("/live/mining"))
                        .withString("userId", jumpParams)
                        .navigation()
            }
            17 -> {
                //直播等级详情
                ARouter.getInstance().build("/live/level").navigation()
            }
            18 -> {
                //跳转合成水晶页面
                ARouter.getInstance().build(Uri.parse("/live/crystal"))
                        .withString("userId", jumpParams)
                        .navigation()
            }
            else -> {
            }
        }
    }
}
