/*
 * Fills ChatDetailActivity's routed fields from its intent extras when ARouter injects the
 * activity.
 */
package qsbk.app.message.chat

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.message.model.IMContact

class `ChatDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if the target is anything but a ChatDetailActivity.
        val substitute = target as ChatDetailActivity
        substitute.from = substitute.intent.getStringExtra("from")
        substitute.contact = substitute.intent.getParcelableExtra<IMContact>("contact")
        // A missing sessionId becomes an empty string.
        substitute.targetUserId = substitute.intent.getStringExtra("sessionId") ?: ""
        // Keeps the field's current value, 0 by default, when is_edit is absent.
        substitute.isShowEdit = substitute.intent.getIntExtra("is_edit", substitute.isShowEdit!!)
    }
}
