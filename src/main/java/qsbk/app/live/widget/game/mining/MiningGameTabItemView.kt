/*
 * Inflates a mining tab layout into itself, keeps its title, progress bar and background views,
 * and fixes its own aspect ratio at 1.47. bind only pushes a round's process_bar value into the
 * progress bar.
 */
package qsbk.app.live.widget.game.mining

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.widget.AspectRatioFrameLayout
import qsbk.app.live.R
import qsbk.app.live.widget.game.mining.MiningInfo.MiningRound

class MiningGameTabItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : AspectRatioFrameLayout(context, attr) {
    var titleView: TextView?
    var progressView: ProgressBar?
    var bgView: SimpleDraweeView?
    var mProgressColor = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mining_game_tab, this, true)
        // Each lookup is nullable, so a view stays null if the inflated layout lacks that id, and
        // bind then skips the progress update.
        titleView = findViewById<TextView?>(R.id.title)
        progressView = findViewById<ProgressBar?>(R.id.progress_bar)
        bgView = findViewById<SimpleDraweeView?>(R.id.bg)
        setResizeMode(1)
        setAspectRatio(1.47f)
    }

    fun bind(info: MiningRound) {
        progressView?.setProgress(info.process_bar)
    }
}
