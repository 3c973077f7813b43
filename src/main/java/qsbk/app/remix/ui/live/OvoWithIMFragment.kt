/*
 * Extends the OVO list screen with an IM switcher view. The switcher gets the latest unread
 * message list from UnreadManager. It is told the fragment is visible only when the
 * parent-reported flag and this fragment's own flag are both true. Both flags start false, so the
 * switcher sees "visible" only after both callbacks have reported true.
 */
package qsbk.app.remix.ui.live

import qsbk.app.core.ext.getDp
import qsbk.app.live.ui.ovo.OvoListFragment
import qsbk.app.message.manager.UnreadManager
import qsbk.app.remix.R
import qsbk.app.remix.ui.widget.im.IMViewSwitcher

/**
 * 带IM的OVO Fragment
 */
class OvoWithIMFragment : OvoListFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_ovo_im_list
    }

    private var mImSwitcher: IMViewSwitcher? = null

    private var parentVisible: Boolean = false
    private var currentVisible: Boolean = false

    override fun checkVisibility(isVisible: Boolean) {
        super.checkVisibility(isVisible)
        this.parentVisible = isVisible
        // The other flag keeps its last value, so a parent change alone cannot show the switcher
        // while this page is hidden.
        this.mImSwitcher?.onFragmentVisibleChange(currentVisible && parentVisible)
    }

    override fun initView() {
        super.initView()

        this.mImSwitcher = findViewById<IMViewSwitcher>(R.id.main_im_switcher)?.also {
            // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume
            // with a new view.
            UnreadManager.getUnreadLastMessageListData().observe(viewLifecycleOwner) { messages ->
                it.bindMessages(messages)
            }
        }

        mRefreshRecyclerView?.recyclerView?.apply {
            // A 50dp bottom padding with clipToPadding off lets the last rows scroll above the
            // bottom edge while items still draw inside the padded strip.
            setPadding(0, 0, 0, getDp(50))
            clipChildren = false
            clipToPadding = false
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        this.currentVisible = isVisible
        this.mImSwitcher?.onFragmentVisibleChange(currentVisible && parentVisible)
    }
}
