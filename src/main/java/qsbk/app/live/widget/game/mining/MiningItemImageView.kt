/*
 * A SimpleDraweeView whose measurement ignores the width spec and reuses the height spec for both
 * axes.
 */
package qsbk.app.live.widget.game.mining

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

class MiningItemImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : SimpleDraweeView(context, attr) {

    // Square view sized by the height spec
    override fun onMeasure(width: Int, height: Int) {
        super.onMeasure(height, height)
    }
}
