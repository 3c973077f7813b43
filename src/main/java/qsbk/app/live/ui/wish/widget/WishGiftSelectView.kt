/*
 * Shows a row of preset gift amounts plus a free-entry number field, lets the user pick one, and
 * reports the chosen amount on confirm. addAmount rebuilds the row, marking the default amount
 * selected or, when none matches, the input field. Taps on presets and touches on the field move
 * the selection through changeSelectGiftAmount. The selection lives only in each child's
 * isSelected flag, which getAmount reads back. The confirm button is coloured and made clickable
 * only while the amount is between 1 and 1000, and its click passes getAmount to the registered
 * listener.
 */
package qsbk.app.live.ui.wish.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import qsbk.app.core.ext.textCursor
import qsbk.app.core.ext.getDp
import qsbk.app.core.ext.simpleShape
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toLong
import qsbk.app.core.utils.SimpleTextWatcher
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R

class WishGiftSelectView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    /**
     * Lazily wraps this view for id lookups; it is first used in init, after the layout has been
     * inflated into this view.
     */
    private val vh by lazy { ViewHelper.of(this) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_select_gift_amount_layout, this, true)

        vh.setOnClickListener(R.id.btn_wish_gift_select_confirm, this)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addAmount(defaultAmount: Long = 0, amounts: List<Long>): WishGiftSelectView {
        // Becomes true when some preset equals defaultAmount; it decides whether the input field
        // starts out selected.
        var flag = false
        val layout = vh.getView(R.id.ll_wish_gift_select_container) as LinearLayout
        // Clears earlier rows so repeated calls replace rather than append; the children end up as
        // preset, divider, preset, divider, and so on, with the input field last.
        layout.removeAllViews()
        amounts.forEachIndexed { index, amount ->
            val tv = TextView(getContext())
            tv.text = amount.toString()
            tv.textSize = 14f
            tv.gravity = Gravity.CENTER
            // The shared tag prefix is what onClick uses to recognise preset taps.
            tv.tag = "gift_amount_select_$index"
            tv.setTextColor(R.color.transparent_50_percent_white.toColorInt())
            // If defaultAmount appears more than once in the list, every matching preset is marked
            // selected.
            if (defaultAmount == amount) {
                tv.isSelected = true
                // Child index 0 is always the first preset, so only it gets its own corner array;
                // later presets get a flat pink fill.
                tv.background = if (index == 0) simpleShape("#FF258F".toColorInt(), floatArrayOf(4f, 4f, 0f, 0f, 0f, 0f, 4f, 4f)) else simpleShape("#FF258F".toColorInt(), 0f.getDp())
                tv.setTextColor(R.color.white.toColorInt())
                flag = true
            }
            tv.setOnClickListener(this)

            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.weight = 1f
            layout.addView(tv, layoutParams)

            /**
             * 此处的分割线，利用 View + 背景色实现
             */
            val line = View(getContext())
            line.setBackgroundColor(R.color.transparent_10_percent_white.toColorInt())
            val lineParams = LinearLayout.LayoutParams(1.getDp(), ViewGroup.LayoutParams.MATCH_PARENT)
            lineParams.topMargin = 11.getDp()
            lineParams.bottomMargin = 11.getDp()
            layout.addView(line, lineParams)
        }

        val et = EditText(getContext())
        et.textSize = 14f
        et.gravity = Gravity.CENTER
        et.tag = "gift_amount_select_et"
        et.inputType = InputType.TYPE_CLASS_NUMBER
        et.setHintTextColor(R.color.transparent_50_percent_white.toColorInt())
        et.setTextColor(R.color.white.toColorInt())
        et.setHint(R.string.wish_add_gift_amount_other)
        et.textCursor(R.drawable.shape_text_cursor_white)

        // Touching the field selects it, then returns false so the EditText still handles the
        // touch itself for focus and typing.
        et.setOnTouchListener { view, _ ->
            changeSelectGiftAmount(view)
            return@setOnTouchListener false
        }

        val lp = LinearLayout.LayoutParams(88.getDp(), ViewGroup.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER_VERTICAL

        // When no preset matches the default, the input field is the selected child.
        if (!flag) {
            et.isSelected = true
            et.background = simpleShape("#FF258F".toColorInt(), 4f.getDp())
        } else {
            et.isSelected = false
            et.background = null
        }

        et.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Typing 1000 enables confirm, while 1001 or 0 disables it; this check reads the
                // typed text directly.
                val amount = s?.toString()?.toLong() ?: 0L
                val confirmBg = amount in 1..1_000L
                updateConfirmBg(confirmBg)
            }
        })

        layout.addView(et, lp)
        return this
    }

    private fun getAmount(): Long {
        var amount = 0L
        val layout = vh.getView(R.id.ll_wish_gift_select_container) as LinearLayout
        // An empty row yields 0, which falls outside the confirm range.
        if (layout.childCount <= 0) {
            return amount
        }
        for (index in 0 until layout.childCount) {
            val childAt = layout.getChildAt(index)
            // Divider Views are skipped; the EditText is a TextView, so a selected input field
            // contributes its typed text.
            if (childAt !is TextView) {
                continue
            }
            // If several children are selected, the last one in row order wins.
            if (childAt.isSelected) {
                amount = childAt.text.toString().toLong()
            }
        }
        return amount
    }

    override fun onClick(v: View?) {
        // The confirm button is matched by id; any other view is matched by its tag prefix, which
        // the presets carry.
        when (v?.id) {
            R.id.btn_wish_gift_select_confirm -> {
                mOnWishGiftAmountSelectListener?.onGiftAmountConfirmSelected(getAmount())
            }
            else -> {
                if ((v?.tag as? String)?.contains("gift_amount_select") == true) {
                    changeSelectGiftAmount(v)
                }
            }
        }
    }

    /**
     * Compares by identity, so only the passed view becomes selected and every other preset or
     * field is reset to the dim unselected style.
     */
    private fun changeSelectGiftAmount(selectView: View?) {
        val layout = vh.getView(R.id.ll_wish_gift_select_container) as LinearLayout
        for (index in 0 until layout.childCount) {
            val childAt = layout.getChildAt(index)
            if (childAt !is TextView) {
                continue
            }
            if (childAt == selectView) {
                childAt.isSelected = true
                childAt.setTextColor(R.color.white.toColorInt())
                childAt.background = if (selectView is EditText) {
                    simpleShape(R.color.transparent.toColorInt(), floatArrayOf(0f, 0f, 4f, 4f, 4f, 4f, 0f, 0f))
                } else if (index == 0){
                    simpleShape("#FF258F".toColorInt(), floatArrayOf(4f, 4f, 0f, 0f, 0f, 0f, 4f, 4f))
                } else {
                    simpleShape("#FF258F".toColorInt(), 0f.getDp())
                }
            } else {
                childAt.isSelected = false
                childAt.setTextColor(R.color.transparent_50_percent_white.toColorInt())
                childAt.background = null
            }
        }
        // The confirm state is recomputed from the new selection; for example, picking a preset of
        // 500 enables it and one of 0 disables it.
        val amount: Long = getAmount()
        updateConfirmBg(amount in 1L..1_000L)
    }

    fun updateConfirmBg(confirmBg: Boolean) {
        if (confirmBg) {
            vh.setBackground(R.id.btn_wish_gift_select_confirm, simpleShape("#FF258F".toColorInt(), 4f.getDp()))
        } else {
            vh.setBackground(R.id.btn_wish_gift_select_confirm, simpleShape(R.color.transparent_50_percent_white.toColorInt(), 4f.getDp()))
        }
        // With clickable off, taps on the confirm button are not delivered to onClick.
        vh.getView<View>(R.id.btn_wish_gift_select_confirm).isClickable = confirmBg
    }

    private var mOnWishGiftAmountSelectListener: OnWishGiftAmountSelectListener? = null
    fun setOnWishGiftAmountSelectListener(onWishGiftAmountSelectListener: OnWishGiftAmountSelectListener?) {
        this.mOnWishGiftAmountSelectListener = onWishGiftAmountSelectListener
    }

    /**
     * Single-method callback, so a Kotlin lambda can be passed to
     * setOnWishGiftAmountSelectListener.
     */
    fun interface OnWishGiftAmountSelectListener {
        fun onGiftAmountConfirmSelected(amount: Long)
    }
}
