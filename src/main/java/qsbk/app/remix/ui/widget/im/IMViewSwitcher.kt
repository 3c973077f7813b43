/*
 * A strip, hidden until it has messages, that cycles through chat messages in an AdvertSwitcher
 * and reports a visit statistic when a new latest unread message is seen. bindMessages replaces
 * the shared messages list that the adapter reads and then shows or hides the strip. stat reports
 * only while the view is visible and its fragment says it is visible, and at most once per latest
 * message localId.
 */
package qsbk.app.remix.ui.widget.im

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extIsVisible
import qsbk.app.core.ext.extVisible
import qsbk.app.live.widget.switcher.AdvertSwitcher
import qsbk.app.live.widget.switcher.SwitcherAdapter
import qsbk.app.message.manager.UnreadManager
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.stat.ImStatReporter
import qsbk.app.remix.R

class IMViewSwitcher @JvmOverloads constructor(ctx: Context, attr: AttributeSet? = null) :
    ConstraintLayout(ctx, attr) {
    var switcher: AdvertSwitcher? = null
    /**
     * Backing list read by the adapter; bindMessages refreshes the switcher after each change to
     * it.
     */
    val messages = ArrayList<IMChatMessage>()
    private var fragmentVisible = false
    /**
     * localId of the last message already counted, so one message is reported only once.
     */
    private var lastMessageId: String? = ""

    init {
        extGone()
        LayoutInflater.from(ctx).inflate(R.layout.view_im_swicher, this, true)
        switcher = findViewById(R.id.switcher)
        switcher?.apply {
            setAdapter(
                object : SwitcherAdapter<IMChatMessage, IMSwitcherItemView>() {
                    override fun getCount(): Int = messages.size
                    override fun makeView(): IMSwitcherItemView {
                        return IMSwitcherItemView(ctx).apply {
                            layoutParams = FrameLayout.LayoutParams(-1, -1)
                        }
                    }

                    override fun bindView(view: IMSwitcherItemView, data: IMChatMessage) {
                        view.bind(data)
                    }

                    override fun getItem(position: Int): IMChatMessage? {
                        return messages.getOrNull(position)
                    }
                }
            )
        }
    }

    fun bindMessages(messages: List<IMChatMessage>) {
        this.messages.clear()
        this.messages.addAll(messages)
        switcher?.refresh()
        if (messages.isNotEmpty()) {
            // On first showing, stat may report; when already showing, the current latest id is
            // recorded without reporting, so updates that arrive while visible are not counted.
            if (extIsVisible().not()) {
                extVisible()
                stat()
            } else {
                UnreadManager.lastMessage()?.let {
                    lastMessageId = it.localId
                }
            }
        } else {
            extGone()
        }
    }

    public override fun isVisibleToUser(): Boolean {
        return visibility == View.VISIBLE && fragmentVisible
    }

    /**
     * Only a real change triggers stat, so repeated calls with the same value do nothing.
     */
    fun onFragmentVisibleChange(isVisibleToUser: Boolean) {
        if (isVisibleToUser != fragmentVisible) {
            fragmentVisible = isVisibleToUser
            stat()
        }
    }

    fun stat() {
        val lastMessage = UnreadManager.lastMessage()
        lastMessage?.localId?.let {
            if (lastMessageId != it && isVisibleToUser()) {
                ImStatReporter.statIMSwitcherCardVisit()
                lastMessageId = it
            }
        }
    }
}
