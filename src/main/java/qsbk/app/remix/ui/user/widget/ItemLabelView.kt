/*
 * A labelled row widget that inflates its layout into itself and keeps the title, description and
 * arrow views. It applies up to three values from the ItemLabelView styleable once, at
 * construction. After that, callers drive it through setters that each return the same view, so
 * calls such as setTitle(...).setDesc(...).setArrowVisible(true) can be chained. The description,
 * the arrow and the whole row switch between VISIBLE and GONE, so a hidden part takes no space.
 */
package qsbk.app.remix.ui.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import qsbk.app.remix.R

class ItemLabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvLabelTitle: TextView
    private val tvLabelDesc: TextView
    private val ivLabelArrow: ImageView

    init {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated children directly to this LinearLayout, which is why
        // findViewById on this finds them on the next lines.
        inflater.inflate(R.layout.item_label_view, this, true)

        tvLabelTitle = findViewById<TextView>(R.id.tv_label_title)!!
        tvLabelDesc = findViewById<TextView>(R.id.tv_label_desc)!!
        ivLabelArrow = findViewById<ImageView>(R.id.iv_label_arrow)!!

        // A null attrs, as for a view built in code, still yields a TypedArray that falls to the
        // defaults below; recycle in finally releases it even if a read throws.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ItemLabelView)
        try {
            // 属性下标：2 标题，0 描述，1 是否显示箭头
            val title = ta.getString(2)
            val desc = ta.getString(0)
            val arrowVisible = ta.getBoolean(1, false)

            // Missing or blank values are skipped rather than applied, so the layout's own text
            // and visibility stay. In particular, a missing description does not hide the
            // description view, while setDesc(null) does.
            if (!title.isNullOrBlank()) setTitle(title)
            if (!desc.isNullOrBlank()) setDesc(desc)
            // Only a true value is applied; false leaves the arrow as the layout declares it.
            if (arrowVisible) setArrowVisible(arrowVisible)
        } finally {
            ta.recycle()
        }

    }

    fun setTitle(title: String): ItemLabelView {
        tvLabelTitle.text = title
        return this
    }

    fun setArrowVisible(show: Boolean): ItemLabelView {
        if (show) {
            ivLabelArrow.visibility = View.VISIBLE
        } else {
            ivLabelArrow.visibility = View.GONE
        }
        return this
    }

    fun setDesc(desc: String?): ItemLabelView {
        // Null, empty or whitespace-only text hides the view without clearing it; e.g. setDesc("
        // ") makes it GONE and the old text stays in place.
        if (desc.isNullOrBlank()) {
            tvLabelDesc.visibility = View.GONE
        } else {
            tvLabelDesc.visibility = View.VISIBLE
            tvLabelDesc.text = desc
        }
        return this
    }

    /**
     * This changes only visibility, so setDescVisible(true) after setDesc(null) shows whatever
     * text was set before.
     */
    fun setDescVisible(visible: Boolean): ItemLabelView {
        if (visible) {
            tvLabelDesc.visibility = View.VISIBLE
        } else {
            tvLabelDesc.visibility = View.GONE
        }
        return this
    }

    fun visible(): ItemLabelView {
        visibility = View.VISIBLE
        return this
    }

    fun gone(): ItemLabelView {
        visibility = View.GONE
        return this
    }

    /**
     * This delegates to visible() or gone(); GONE removes the whole row from layout rather than
     * just hiding it.
     */
    fun setVisible(visible: Boolean): ItemLabelView {
        if (visible) {
            visible()
        } else {
            gone()
        }
        return this
    }

}
