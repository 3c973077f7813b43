/*
 * Shows a full-width, bottom-anchored sheet with report, blacklist and cancel rows, plus an
 * unfollow row when the user is followed. newInstance stores the block and follow flags in
 * arguments, and they are read lazily on first use. bindView labels tvBlacklist, which initViews
 * assigns, so that label is set only if initViews has already run. Clicks go to the
 * OnMoreClickListener. A true return keeps the sheet open; false, or no listener at all, dismisses
 * it.
 */
package qsbk.app.remix.ui.user

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.remix.R

class UserPageMoreDialog : BaseDialogFragment(), View.OnClickListener {
    override fun getHeightLayout(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getWidthLayout(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }


    /**
     * When arguments or the key are missing, both flags read as false.
     */
    private val isBlock: Boolean by lazy { arguments?.getBoolean(ARG_BLOCK) ?: false }
    private val isFollow: Boolean by lazy { arguments?.getBoolean(ARG_FOLLOW) ?: false }

    private var tvBlacklist: TextView? = null
    private var mOnMoreClickListener: OnMoreClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_user_page_more_operator
    }

    override fun bindView(view: View?) {
        // The label reflects the current state: an already blocked user is offered removal, any
        // other user is offered adding.
        if (isBlock) {
            tvBlacklist?.setText(R.string.blacklist_delete)
        } else {
            tvBlacklist?.setText(R.string.blacklist_add)
        }
        // The follow row and its divider are made visible only here; when not following they keep
        // the visibility the layout gives them.
        if (isFollow) {
            view?.findViewById<TextView>(R.id.tv_follow)?.run {
                visibility = View.VISIBLE
                setOnClickListener(this@UserPageMoreDialog)
                setText(R.string.user_follow_cancel)
            }
            view?.findViewById<View>(R.id.line_follow)?.visibility = View.VISIBLE
        }
    }

    override fun initViews(view: View?) {
        view?.findViewById<TextView>(R.id.tv_report)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
        tvBlacklist = view?.findViewById(R.id.tv_blacklist)
        tvBlacklist?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        val vid = v?.id
        when (vid) {
            R.id.tv_report -> {
                // "!= true" treats a null result (no listener set) the same as false, so the sheet
                // dismisses in both cases.
                if (mOnMoreClickListener?.onReportClick() != true) {
                    dismiss()
                }
            }
            R.id.tv_blacklist -> {
                // Passes the current block state so the listener can tell whether to add or
                // remove.
                if (mOnMoreClickListener?.onBlacklistClick(isBlock) != true) {
                    dismiss()
                }
            }
            R.id.tv_follow -> {
                if (mOnMoreClickListener?.onFollowClick(isFollow) != true) {
                    dismiss()
                }
            }
            R.id.tv_cancel -> dismiss()
        }
    }

    /**
     * Returns the dialog itself so the call can be chained after newInstance.
     */
    fun setOnMoreClickListener(listener: OnMoreClickListener?): UserPageMoreDialog {
        mOnMoreClickListener = listener
        return this
    }

    companion object {

        const val TAG = "UserPageMoreDialog"
        private const val ARG_BLOCK = "is_block"
        private const val ARG_FOLLOW = "is_follow"

        @JvmStatic
        fun newInstance(isBlock: Boolean, follow: Boolean): UserPageMoreDialog {
            val dialog = UserPageMoreDialog()
            val args = Bundle()
            args.putBoolean(ARG_BLOCK, isBlock)
            args.putBoolean(ARG_FOLLOW, follow)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Each callback returns true to keep the sheet open and false to let it dismiss.
     */
    interface OnMoreClickListener {
        fun onReportClick() : Boolean
        fun onBlacklistClick(isBlack: Boolean) : Boolean
        fun onFollowClick(isFollow: Boolean) : Boolean
    }
}
