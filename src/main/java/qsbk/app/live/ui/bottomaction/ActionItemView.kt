/*
 * One cell of the bottom action bar. It shows a PushBottomAction's icon and title and mirrors the
 * action's stateLiveData as the view's selected state. bind moves the observer to the new action's
 * LiveData. Attach and detach add and remove the observeForever registration so that a detached
 * view is not held by the LiveData. Clicks are passed on to the action's clickAction.
 */
package qsbk.app.live.ui.bottomaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import qsbk.app.core.ext.toStr
import qsbk.app.live.R
import qsbk.app.live.model.PushBottomAction

class ActionItemView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet),Observer<Boolean?> {


    var titleView: TextView? = null
    var iconView:ImageView? = null

    var action:PushBottomAction?=null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_action_item, this, true)
        iconView = findViewById(R.id.icon)
        titleView = findViewById(R.id.desc)
        setOnClickListener {
            this.action?.let {
                // For ids 1 and 2, the current LiveData value is read again before the callback
                // runs.
                if (it.id == 1 || it.id == 2) {
                    update()
                }
                it.clickAction.invoke(this,it)
            }
        }
    }

    private fun update(){
        this.action?.let {
            val select = it.stateLiveData?.value
            // A missing value counts as not selected.
            updateState(select ?:false)
        }
    }
    private fun updateState(isSelect:Boolean){
        action?.let {
            // Ids 2 and 3 reset their title to a fixed string resource; other ids keep the title
            // they arrived with.
            when(it.id){
                2 -> {
                    it.title = R.string.mic.toStr(context)
                }
                3 -> {
                    it.title = R.string.resolution.toStr(context)
                }
                else -> { }
            }
            isSelected = isSelect
            iconView?.setImageResource(it.icon)
            titleView?.text = it.title
        }
    }
    fun bind(item: PushBottomAction?) {
        // Removes the old action's observer first, so a recycled cell does not react to the state
        // of its previous item.
        this.action?.run {
            stateLiveData?.removeObserver(this@ActionItemView)
        }
        this.action = item
        action?.run {
            stateLiveData?.observeForever(this@ActionItemView)
        }
        update()
    }

    override fun onAttachedToWindow() {
        action?.run {
            stateLiveData?.observeForever(this@ActionItemView)
        }
        super.onAttachedToWindow()
    }
    override fun onDetachedFromWindow() {
        action?.run {
            stateLiveData?.removeObserver(this@ActionItemView)
        }
        super.onDetachedFromWindow()
    }

    override fun onChanged(t: Boolean?) {
        // Null values are ignored and the last shown state stays.
        t?.let { state -> updateState(state) }
    }
}
