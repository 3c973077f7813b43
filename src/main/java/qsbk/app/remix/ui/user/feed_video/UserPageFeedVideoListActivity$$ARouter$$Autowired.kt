/*
 * Copies route extras into UserPageFeedVideoListActivity's fields when ARouter injects it. "ouid"
 * and "source" are read as longs, and each field keeps its current value when its extra is absent.
 * "content" is a JSON string parsed into a UserPageFeedVideoItem through the SerializationService
 * that ARouter provides. If no such service is found, only an error is logged and
 * userPageFeedVideoItem stays unchanged.
 */
package qsbk.app.remix.ui.user.feed_video

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `UserPageFeedVideoListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any target other than this activity.
        val substitute = target as UserPageFeedVideoListActivity
        substitute.uid = substitute.intent.getLongExtra("ouid", substitute.uid)
        substitute.uidSource = substitute.intent.getLongExtra("source", substitute.uidSource)
        serializationService?.let {
            substitute.userPageFeedVideoItem = it.parseObject(substitute.intent.getStringExtra("content"), object: TypeWrapper<UserPageFeedVideoItem>() {}.type) as UserPageFeedVideoItem?
        } ?: Log.e("ARouter::", "You want automatic inject the field 'userPageFeedVideoItem' in class 'UserPageFeedVideoListActivity' , then you should implement 'SerializationService' to support object auto inject!")
    }
}
