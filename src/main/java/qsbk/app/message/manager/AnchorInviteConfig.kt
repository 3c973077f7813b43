/*
 * Holds the four text strings shown for an anchor invitation prompt.
 */
package qsbk.app.message.manager

data class AnchorInviteConfig(
    val title: String,
    val desc: String,
    val buttonDesc: String,
    val inviteSuccessText: String  // 邀请成功文案
)
