/*
 * Shows the top givers as avatar cells in a fixed container, or an empty-state label when there is
 * no data. fill walks the list by index and binds entry i into the container's child i when that
 * child is a WishAvatarRankView. Each bound cell gets its avatar, its count and a tap that opens
 * the user detail route. Entries past the child count are dropped. Cells past the list size are
 * hidden, so refilling with a shorter list clears stale cells.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.launcher.ARouter

import qsbk.app.core.ext.extVisible
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.model.GiftRankData

/**
 * 榜单
 */
class DialogWishRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val vh by lazy { ViewHelper.of(this) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_anchor_wish_progress, this, true)
        orientation = VERTICAL
    }

    fun fill(list: List<GiftRankData>? = null) {
        if (list == null || list.isEmpty()) {
            vh.setVisible(R.id.tv_wish_rank_empty)
            // INVISIBLE rather than GONE keeps the container's space, so the dialog height stays
            // the same when the list is empty.
            vh.setInvisible(R.id.cl_wish_rank_container)
            return
        }
        vh.setGone(R.id.tv_wish_rank_empty)
        vh.setVisible(R.id.cl_wish_rank_container)

        // With 5 entries and 3 children, entries 3 and 4 fail this check and are never shown.
        list.withIndex().forEach { (i, data) ->
            if (i < vh.getView<ConstraintLayout>(R.id.cl_wish_rank_container).childCount) {
                vh.getView<ConstraintLayout>(R.id.cl_wish_rank_container).getChildAt(i)
                    .let { it as? WishAvatarRankView }
                    ?.extVisible()
                    ?.fill(i, data.avatarUrl)
                    ?.setCount(data.couponCount)
                    ?.setOnClickListener {
                        // Any notJump value other than 1, including the default, makes the avatar
                        // open the profile for data.uid.
                        if (data.notJump != 1) {
                            ARouter.getInstance().build("/user/detail")
                                .withLong("userId", data.uid)
                                .navigation(context)
                        }
                    }
            }
        }
        val container = vh.getView<ConstraintLayout>(R.id.cl_wish_rank_container)
        // With 2 entries and 3 children, child 2 becomes INVISIBLE but still holds its slot in the
        // layout.
        for (i in list.size until container.childCount) {
            (container.getChildAt(i) as? WishAvatarRankView)?.visibility = View.INVISIBLE
        }
    }
}
