package qsbk.app.message.emoji

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import qsbk.app.message.R
import qsbk.app.message.databinding.EmojiBoxBinding
import qsbk.app.message.databinding.LiveEmojiGridItemBinding
import qsbk.app.message.model.SingleEmotion

/**
 * Emoji panel of the chat input: a grid of the default emojis ending with a delete key.
 */
class EmojiBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface EmojiBoxListener {
        fun onDeleteItemClick()

        fun onEmojiItemClick(emotion: SingleEmotion)
    }

    private val binding = EmojiBoxBinding.inflate(LayoutInflater.from(context), this, true)

    private var listener: EmojiBoxListener? = null

    private val emotions: List<SingleEmotion> =
        resources.getStringArray(R.array.chat_default_emojis).mapIndexed { index, emoji ->
            SingleEmotion(index.toString(), emoji, emoji, "", 0)
        }

    init {
        orientation = VERTICAL
        binding.emojiRecycler.layoutManager = GridLayoutManager(context, COLUMNS)
        binding.emojiRecycler.adapter = EmojiAdapter()
        binding.dotEmoji.setDotCount(1)
        binding.dotEmoji.setSelectedDot(0)
    }

    fun setEmojiBoxListener(listener: EmojiBoxListener?) {
        this.listener = listener
    }

    private inner class EmojiAdapter : RecyclerView.Adapter<EmojiHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiHolder {
            return EmojiHolder(LiveEmojiGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        // The last cell is the delete key.
        override fun getItemCount(): Int = emotions.size + 1

        override fun onBindViewHolder(holder: EmojiHolder, position: Int) {
            val emotion = emotions.getOrNull(position)
            val text = emotion?.emoji ?: DELETE_KEY
            holder.binding.emojiImage.hierarchy.setPlaceholderImage(EmojiDrawable(text))
            holder.binding.emojiImage.contentDescription = text
            holder.itemView.setOnClickListener {
                if (emotion == null) {
                    listener?.onDeleteItemClick()
                } else {
                    listener?.onEmojiItemClick(emotion)
                }
            }
        }
    }

    private class EmojiHolder(val binding: LiveEmojiGridItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Draws one emoji character in the middle of its bounds.
     */
    private class EmojiDrawable(private val text: String) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

        override fun draw(canvas: Canvas) {
            val b = bounds
            paint.textSize = b.height() * 0.8f
            val y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, b.exactCenterX(), y, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    companion object {
        private const val COLUMNS = 7
        private const val DELETE_KEY = "⌫"
    }
}
