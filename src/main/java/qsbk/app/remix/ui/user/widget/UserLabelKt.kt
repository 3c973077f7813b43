/*
 * Extension functions that style a LabelView as an age-and-gender badge or as a location badge,
 * each returning the same view so calls can be chained.
 */
package qsbk.app.remix.ui.user.widget

import android.graphics.Typeface
import qsbk.app.core.model.User
import qsbk.app.core.utils.TypefaceCache
import qsbk.app.remix.R

fun LabelView.ageLabel(user: User? = null): LabelView {
    val aUser = user ?: User()
    // Known ages get trailing padding, two spaces for one digit and one for more, so 7 shows as "7
    // " and 25 as "25 "; without an age, the current user gets a different placeholder from
    // everyone else.
    setText(if (aUser.age > 0) "${aUser.age}${if (aUser.age > 9) " " else "  "}" else if (aUser.isMe()) "填写" else "未知")
    setTextSize(if (aUser.age > 0) 12F else 10F)
    setTypeface(if (aUser.age > 0) TypefaceCache.getBloggerSansFontBoldItalic() else Typeface
        .DEFAULT_BOLD)

    // isSelected is the only thing telling female from male on the shared background; the unknown
    // branch leaves it as it was.
    if (aUser.isFemale()) {
        isSelected = true
        setIcon(R.drawable.ic_gender_female)
        setBackgroundResource(R.drawable.live_user_age_gender_bg)
    } else if (aUser.isMan()) {
        isSelected = false
        setIcon(R.drawable.ic_gender_male)
        setBackgroundResource(R.drawable.live_user_age_gender_bg)
    } else {
        setBackgroundResource(R.drawable.live_user_unknown)
        setIcon(R.drawable.ic_gender_unknown)
    }
    return this
}

fun LabelView.locationLabel(): LabelView {
    setBackgroundResource(R.drawable.live_user_location_bg)
    setTextSize(10F)
    setTypeface(Typeface.DEFAULT_BOLD)
    setIcon(R.drawable.ic_location)
    return this
}
