package qsbk.app.message.model

import androidx.annotation.Keep

/**
 * Session settings of a contact: list order weight, whether the input bar and the profile link
 * are shown.
 */
@Keep
class UserSessionBean {
    var sort_weight: Int? = null
    var is_show_send: Boolean? = null
    var is_show_user_page: Boolean? = null
}
