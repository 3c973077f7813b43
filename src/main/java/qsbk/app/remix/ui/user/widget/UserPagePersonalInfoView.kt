/*
 * Shows a user's profile header: nickname, id line, age and location labels, and the follow, fans
 * and guard counts. Construction inflates the layout, looks up each child once and makes this view
 * the click listener of the tappable ones. onClick records every click through the app-log
 * tracker, then routes it by view id to a single optional ClickListener. Data arrives through
 * setters that each return this, so a caller can fill the header in one chain. With no listener
 * set, clicks are only tracked.
 */
package qsbk.app.remix.ui.user.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import qsbk.app.core.model.User
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.core.utils.NumberFormatUtils
import qsbk.app.core.utils.TypefaceCache
import qsbk.app.remix.R

// 个人资料
class UserPagePersonalInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * 昵称
     */
    private val tvUserName: TextView

    /**
     * 用户 id
     */
    private val tvNickId: TextView

    /**
     * 年龄
     */
    private val genderAgeView: LabelView

    /**
     * 地区
     */
    private val locationLL: LabelView

    /**
     * 关注
     */
    private val tvFollowCount: TextView

    /**
     * 粉丝
     */
    private val tvFansCount: TextView

    /**
     * 守护
     */
    private val tvGuardCount: TextView

    /**
     * 关注点击 区域
     */
    private val llFollow: View

    /**
     * 粉丝点击 区域
     */
    private val llFans: View

    /**
     * 守护点击 区域
     */
    private val llGuard: View

    init {
        LayoutInflater.from(context).inflate(R.layout.user_page_personal_info_layout, this, true)

        tvUserName = findViewById<TextView>(R.id.tv_name)!!
        tvUserName.setOnClickListener(this)

        tvNickId = findViewById<TextView>(R.id.tv_nick_id)!!

        genderAgeView = findViewById<LabelView>(R.id.gender_age)!!
        // The results of ageLabel and locationLabel take the click listener, but onClick reacts
        // only to the ids gender_age and location_rel. A click therefore reaches onAgeClick or
        // onLocationClick only when the clicked view carries one of those ids.
        genderAgeView.ageLabel(null).setOnClickListener(this)

        locationLL = findViewById<LabelView>(R.id.location_rel)!!
        locationLL.locationLabel().setOnClickListener(this)

        // One typeface from TypefaceCache is shared by all three counters and set only here; the
        // count setters change just the text.
        val bebasNeueRegular = TypefaceCache.getBebasNeueRegular()
        tvFollowCount = findViewById<TextView>(R.id.tv_user_follow_count)!!
        tvFollowCount.typeface = bebasNeueRegular
        tvFansCount = findViewById<TextView>(R.id.tv_user_fans_count)!!
        tvFansCount.typeface = bebasNeueRegular
        tvGuardCount = findViewById<TextView>(R.id.tv_user_guard_count)!!
        tvGuardCount.typeface = bebasNeueRegular

        llFollow = findViewById<View>(R.id.ll_user_page_follow)!!
        llFollow.setOnClickListener(this)

        llFans = findViewById<View>(R.id.ll_user_page_fans)!!
        llFans.setOnClickListener(this)

        llGuard = findViewById<View>(R.id.ll_user_page_guard)!!
        llGuard.setOnClickListener(this)
    }

    /**
     * This stays null until setUserPagePersonalInfoClickListener is called; every branch in
     * onClick uses a safe call, so a null listener just drops the event.
     */
    private var mUserPagePersonalInfoClickListener: ClickListener? = null

    interface ClickListener {
        fun onLocationClick()
        fun onFollowClick()
        fun onFansClick()
        fun onGuardClick()
        fun onNickNameClick()
        fun onAgeClick()
    }

    override fun onClick(view: View?) {
        // Tracking runs before dispatch and for every click, including ids that match no branch
        // below.
        com.bytedance.applog.tracker.Tracker.onClick(view)
        when (view?.id) {
            R.id.tv_name -> {
                mUserPagePersonalInfoClickListener?.onNickNameClick()
            }
            R.id.gender_age -> {
                mUserPagePersonalInfoClickListener?.onAgeClick()
            }
            R.id.location_rel -> {
                mUserPagePersonalInfoClickListener?.onLocationClick()
            }
            R.id.ll_user_page_follow -> {
                mUserPagePersonalInfoClickListener?.onFollowClick()
            }
            R.id.ll_user_page_fans -> {
                mUserPagePersonalInfoClickListener?.onFansClick()
            }
            R.id.ll_user_page_guard -> {
                mUserPagePersonalInfoClickListener?.onGuardClick()
            }
        }
    }

    fun setNickName(nickName: String?): UserPagePersonalInfoView {
        tvUserName.text = nickName
        return this
    }

    // A profile opened by id alone has no nick id until its details arrive.
    fun setNickId(nickId: String?, isNoble: Boolean = false): UserPagePersonalInfoView {
        // Both branches below replace this text with a prefixed version.
        tvNickId.text = nickId
        // Padding, background, colour and typeface are set only in this branch; the other branch
        // changes just the text, so those styles stay as they were last set on this view.
        if (isNoble) {
            tvNickId.setPadding(DisplayUtils.dp2Px(8), 0, DisplayUtils.dp2Px(8), 0)
            tvNickId.setBackgroundResource(R.drawable.bg_noble_nick_id)
            // With nickId "123", the text is the noble prefix string, a space and 123; a null id
            // leaves just the prefix and a space.
            tvNickId.text = String.format("%s %s", AppHelper.getString(R.string.live_nice_id), nickId ?: "")
            tvNickId.setTextColor(Color.parseColor("#D9B08F"))
            tvNickId.typeface = Typeface.DEFAULT
        } else {
            tvNickId.text = String.format("%s %s", AppHelper.getString(R.string.remix_number), nickId ?: "")
        }

        // Each call replaces the listener, so it copies the id from the latest call, and it copies
        // the raw id rather than the prefixed text. Returning false leaves the long click
        // unconsumed.
        tvNickId.setOnLongClickListener {
            AppHelper.copyToClipboard(context, nickId, R.string.nick_id_copy_success)
            false
        }

        return this
    }

    fun setGenderAge(user: User): UserPagePersonalInfoView {
        // The label's contents come from ageLabel applied to the whole User; this view only
        // forwards it.
        genderAgeView.ageLabel(user)
        return this
    }

    fun setLocation(location: String?, showFillHint: Boolean): UserPagePersonalInfoView {
        // When a space is present, only the second part of the split is shown: "Guangdong
        // Shenzhen" shows "Shenzhen", and "A B C" shows "B".
        if (!location.isNullOrEmpty()) {
            if (location.contains(" ")) {
                locationLL.setText(location.split(" ".toRegex()).toTypedArray()[1])
            } else {
                locationLL.setText(location)
            }
        } else {
            // When there is no location, showFillHint chooses the fill-in prompt over the unknown
            // text.
            locationLL.setText(if (showFillHint) "填写" else "未知")
        }

        // The selected state marks whether any location string was given, so null and "" both
        // leave the view unselected even while the prompt is shown.
        locationLL.isSelected = !TextUtils.isEmpty(location)

        return this
    }

    fun setFollowCount(count: Long): UserPagePersonalInfoView {
        // The number passes through NumberFormatUtils.formatNum before display, as do the fans and
        // guard counts below.
        tvFollowCount.text = NumberFormatUtils.formatNum(count)
        return this
    }

    fun setFansCount(count: Long): UserPagePersonalInfoView {
        tvFansCount.text = NumberFormatUtils.formatNum(count)
        return this
    }

    fun setGuardCount(count: Long): UserPagePersonalInfoView {
        tvGuardCount.text = NumberFormatUtils.formatNum(count)
        return this
    }

    fun setUserPagePersonalInfoClickListener(mUserPagePersonalInfoClickListener: ClickListener?): UserPagePersonalInfoView {
        this.mUserPagePersonalInfoClickListener = mUserPagePersonalInfoClickListener
        return this
    }

}
