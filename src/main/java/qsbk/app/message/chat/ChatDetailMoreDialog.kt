/*
 * Shows a bottom-anchored, full-width sheet of chat actions (clear record, report, blacklist
 * toggle, optional follow action, cancel) and passes each tap to a MoreClickListener. newInstance
 * stores the blacklist and follow flags in the fragment arguments, and the lazy properties read
 * them back with false as the default. initViews wires the click handlers and finds the blacklist
 * label; bindView then sets that label's text and reveals the follow row. Each listener callback
 * returns whether the sheet should stay open.
 */
package qsbk.app.message.chat

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.message.R

class ChatDetailMoreDialog: BaseDialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "UserPageMoreDialog"

        @JvmStatic
        fun newInstance(block: Boolean, follow: Boolean): ChatDetailMoreDialog {
            val instance = ChatDetailMoreDialog()
            val bundle = Bundle()
            bundle.putBoolean("is_block", block)
            bundle.putBoolean("is_follow", follow)
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * Read once on first access. A missing arguments bundle yields false, so a dialog built
     * without newInstance shows the add-to-blacklist label and no follow row.
     */
    private val isBlock by lazy { arguments?.getBoolean("is_block") ?: false }
    private val isFollow by lazy { arguments?.getBoolean("is_follow") ?: false }

    private var mOnMoreClickListener: MoreClickListener? = null
    private var tvBlacklist: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.chat_detail_more_dialog
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getHeightLayout(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidthLayout(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Uses tvBlacklist, which initViews assigns, so initViews must run first or the label keeps
     * its layout text. When isFollow is false, the follow row and its divider keep the visibility
     * set in the layout.
     */
    override fun bindView(view: View?) {
        if (isBlock) {
            tvBlacklist?.setText(R.string.blacklist_delete)
        } else {
            tvBlacklist?.setText(R.string.blacklist_add)
        }
        if (isFollow) {
            view?.findViewById<TextView>(R.id.tv_follow)?.apply {
                visibility = View.VISIBLE
                setOnClickListener(this@ChatDetailMoreDialog)
            }
            view?.findViewById<View>(R.id.line_follow)?.visibility = View.VISIBLE
        }
    }

    override fun initViews(view: View?) {
        view?.findViewById<TextView>(R.id.tv_clear_chat_record)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_report)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
        tvBlacklist = view?.findViewById(R.id.tv_blacklist)
        tvBlacklist?.setOnClickListener(this)
    }

    /**
     * A callback returning true keeps the dialog open; false, or no listener set, dismisses it.
     * The current flag is passed along so the listener knows which way to toggle.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_clear_chat_record -> if(mOnMoreClickListener?.onClearClick() != true) dismiss()
            R.id.tv_report -> if (mOnMoreClickListener?.onReportClick() != true) dismiss()
            R.id.tv_blacklist -> if (mOnMoreClickListener?.onBlacklistClick(isBlock) != true) dismiss()
            R.id.tv_follow -> if (mOnMoreClickListener?.onFollowClick(isFollow) != true) dismiss()
            R.id.tv_cancel -> dismiss()
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setOnMoreClickListener(mOnMoreClickListener: MoreClickListener?): ChatDetailMoreDialog {
        this.mOnMoreClickListener = mOnMoreClickListener
        return this
    }

    interface MoreClickListener {
        fun onClearClick(): Boolean
        fun onReportClick(): Boolean
        fun onBlacklistClick(isBlacklist: Boolean): Boolean
        fun onFollowClick(isFollowed: Boolean): Boolean
    }
}
