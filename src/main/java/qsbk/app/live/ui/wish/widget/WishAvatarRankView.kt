/*
 * Draws one rank cell: a user avatar with a colored ring, a crown image for the rank and a count
 * label. fill chooses the ring color and crown drawable from the position and passes them to
 * loadRank, which loads the avatar and sets the crown. Both fill and setCount return this, so
 * DialogWishRankView can chain them.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.GenericDraweeView

import qsbk.app.core.ext.load
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R

/**
 * 用户头像和排名展示
 */
class WishAvatarRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val vh by lazy { ViewHelper.of(this) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_rank_avatar, this, true)
    }

    /**
     * Loads the avatar with the default avatar drawable as placeholder, resized, with the given
     * ring. The crown image is set in the same call, so ring and crown always come from the same
     * rank.
     */
    private fun loadRank(uri: Uri, @ColorInt ringColor: Int, @DrawableRes rankResId: Int) {
        vh.getView<GenericDraweeView>(R.id.tv_wish_rank_avatar)
            .load(
                uri,
                R.drawable.live_avatar_default,
                needResize = true,
                ringColor = ringColor
            )
        vh.setImageResource(R.id.iv_wish_rank_crown, rankResId)
    }

    fun fill(position: Int, avatarUrl: String?): WishAvatarRankView {
        // A null avatarUrl is parsed as an empty string, so loadRank always gets a non-null Uri.
        Uri.parse(avatarUrl ?: "")
            .let {
                // Only positions 0 to 2 have a style. For position 3 or more the avatar and crown
                // are left as they were before.
                when (position) {
                    0 -> loadRank(it, "#FCC725".toColorInt(), R.drawable.iv_wish_rank1)
                    1 -> loadRank(it, "#D4D4D4".toColorInt(), R.drawable.iv_wish_rank2)
                    2 -> loadRank(it, "#D2C9AF".toColorInt(), R.drawable.iv_wish_rank3)
                    else -> {
                        // no op
                    }
                }
            }

        return this
    }

    fun setCount(count: Long): WishAvatarRankView {
        vh.setText(R.id.tv_wish_rank_count, count.toString())
        return this
    }
}
