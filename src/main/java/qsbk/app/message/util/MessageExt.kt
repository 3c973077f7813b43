package qsbk.app.message.util

import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.ext.uri as coreUri
import qsbk.app.message.IMBizConstants
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMConstants
import qsbk.app.message.model.IMGiftDetail
import qsbk.app.message.model.IMOfficialText
import qsbk.app.message.model.IMOfficialTextBigImage
import qsbk.app.message.model.IMOfficialTextLittleImage
import qsbk.app.message.model.IMOvo
import qsbk.app.message.model.IMSayHiData
import qsbk.app.message.model.IMSysButton
import qsbk.app.message.model.IMSysContent
import qsbk.app.message.model.IMText
import qsbk.app.message.time.ColorClickableSpan

/**
 * One line that stands for the message in lists and notifications.
 */
fun IMChatMessage.extGetMessageSummary(): String {
    return when (val d = data) {
        is IMText -> d.text
        is IMSysContent -> d.content ?: ""
        is IMSayHiData -> d.text
        is IMOvo -> d.content
        is IMOfficialText -> d.content
        is IMOfficialTextLittleImage -> d.content
        is IMOfficialTextBigImage -> d.title
        is IMGiftDetail -> "[礼物]" + (d.gift?.giftName ?: "")
        else -> when (type) {
            IMConstants.TYPE_IMAGE -> "[图片]"
            IMConstants.TYPE_VOICE -> "[语音]"
            IMConstants.TYPE_VIDEO -> "[视频]"
            IMBizConstants.TYPE_GIFT -> "[礼物]"
            IMBizConstants.TYPE_OVO -> "[视频通话]"
            IMBizConstants.TYPE_OVO_INVITE -> "[视频邀请]"
            else -> "[新消息]"
        }
    }
}

/**
 * Chat time of a timestamp in ms: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year,
 * else "yyyy-MM-dd HH:mm".
 */
fun Long.extTimeFormatInMilliSeconds(): String {
    val now = Calendar.getInstance()
    val time = Calendar.getInstance().apply { timeInMillis = this@extTimeFormatInMilliSeconds }
    val sameYear = now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
    val dayDiff = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR)
    val pattern = when {
        sameYear && dayDiff == 0 -> "HH:mm"
        sameYear && dayDiff == 1 -> "昨天 HH:mm"
        sameYear -> "MM-dd HH:mm"
        else -> "yyyy-MM-dd HH:mm"
    }
    return SimpleDateFormat(pattern, Locale.CHINA).format(Date(this))
}

@JvmName("timeFormatInMilliSeconds")
fun extTimeFormatInMilliSeconds(timeMs: Long): String = timeMs.extTimeFormatInMilliSeconds()

/**
 * The text with each button's range coloured and opening the button's deep link.
 */
fun IMText.getTextWithDeepLink(): CharSequence = textWithButtons(text, buttons)

fun getTextWithDeepLink(data: IMSysContent): CharSequence = textWithButtons(data.content ?: "", data.buttons)

private fun textWithButtons(content: String, buttons: Array<IMSysButton>?): CharSequence {
    if (buttons.isNullOrEmpty()) {
        return content
    }
    val text = SpannableString(content)
    buttons.forEach { button ->
        val start = button.indexStart
        val end = button.indexEnd
        if (start < 0 || end > content.length || start >= end) {
            return@forEach
        }
        val span = object : ColorClickableSpan(button.parseColor ?: Color.parseColor("#FF4A90E2")) {
            override fun onClick(widget: View) {
                val link = button.deeplink
                if (!link.isNullOrEmpty()) {
                    ARouter.getInstance().build(Uri.parse(link)).navigation(widget.context)
                }
            }
        }
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return text
}

/**
 * Runs action now, or after the current layout pass when the RecyclerView is computing one.
 */
fun View.runAfterLayoutCompute(action: () -> Unit) {
    if (this is RecyclerView && isComputingLayout) {
        post { action() }
    } else {
        action()
    }
}

@JvmName("runAfterLayoutComputeOf")
fun runAfterLayoutCompute(view: View, action: () -> Unit) = view.runAfterLayoutCompute(action)

/**
 * Badge text of an unread count: more than 99 shows "99+".
 */
fun Int.unreadNum(): String = if (this > 99) "99+" else toString()

/**
 * The string as a Uri (core's String.uri: Uri.EMPTY when it does not parse).
 */
fun String.uri(): Uri = coreUri()

/**
 * The activity the view lives in (core's extGetActivity), for callers that need one.
 */
fun View.getActivity(): FragmentActivity =
    extGetActivity() ?: throw IllegalStateException("view $this is not in a FragmentActivity")
