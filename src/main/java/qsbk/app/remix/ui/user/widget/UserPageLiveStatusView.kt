/*
 * Shows the live-status badge on a user page. At construction it inflates its layout into itself
 * and hands the living-status drawee view and its raw resource to RawImageLoader.loadAnimOfRaw;
 * nothing changes after that.
 */
package qsbk.app.remix.ui.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView

import app.core.user.RawImageLoader
import qsbk.app.remix.R

// 用户直播状态
class UserPageLiveStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.user_page_live_status_layout, this, true)
        RawImageLoader.loadAnimOfRaw(findViewById<SimpleDraweeView>(R.id.iv_user_page_living), R.raw.ic_user_living_status)
    }

}
