/*
 * Base adapter for lists of chat messages that fixes the view holder type to IMViewHolder and
 * leaves the rest to subclasses.
 */
package qsbk.app.message.widget

import android.view.View
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.widget.recyclerview.IMViewHolder
import qsbk.app.message.widget.recyclerview.LifeCycleAdapter

abstract class BaseIMAdapter(data: List<IMChatMessage>) :
    LifeCycleAdapter<IMChatMessage, IMViewHolder>(data) {
    override fun createLifecycleViewHolder(view: View): IMViewHolder {
        return IMViewHolder(view)
    }
}
