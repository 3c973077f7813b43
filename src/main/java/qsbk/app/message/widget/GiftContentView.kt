/*
 * Base view for a chat gift bubble. Construction inflates the subclass's layout into this view,
 * subclasses expose its image, origin and name views, and the bind methods fill them in.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.message.model.SimpleGiftInfo
import qsbk.app.message.util.extConvertToSimpleGiftInfo

abstract class GiftContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is read by the base init before subclass fields exist, so overrides must return it from
     * a getter.
     */
    @get:LayoutRes
    abstract val contentLayoutId : Int

    abstract val giftImageView : SimpleDraweeView

    abstract val giftOriginView : AppCompatTextView

    abstract val giftNameView : AppCompatTextView

    init {
        inflate()
    }

    private fun inflate(){
        LayoutInflater.from(context).inflate(contentLayoutId, this)
    }

    fun bindGift(info : SimpleGiftInfo?){
        giftNameView.text = info?.giftName
        giftImageView.setImageURI(info?.picUrl)
        // The origin text depends only on the concrete type: LeftGiftContentView gets one label
        // and any other subclass gets the other.
        if(this is LeftGiftContentView){
            giftOriginView.text = "收到"
        }else{
            giftOriginView.text = "送你"
        }
    }

    fun bindGiftById(id : Long){
        // The also runs even when the lookup yields null, so an unknown id calls bindGift(null)
        // and clears the name text.
        TemplateUtils.instance().getGiftDataById(id)?.extConvertToSimpleGiftInfo().also {
            bindGift(it)
        }
    }
}
