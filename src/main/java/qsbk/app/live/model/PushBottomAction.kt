/*
 * Builds the entries of the push screen's bottom menus, each pairing an icon resource and a label
 * with an optional id, optional LiveData state and a click callback. The companion factories read
 * strings and LiveData from a LivePushActivity and bind each entry's callback to one of its
 * methods. createToolActions returns a fixed list of three. createMoreActions builds seven entries
 * in a fixed order and then drops those whose id is in the given list.
 */
package qsbk.app.live.model

import android.view.View
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import qsbk.app.live.R
import qsbk.app.live.ui.LivePushActivity

@Keep
class PushBottomAction(
        var icon: Int,
        var title: String,
        val id: Int = 0,
        val stateLiveData: LiveData<Boolean>? = null,
        val clickAction: (View, PushBottomAction) -> Unit = { _: View, _: PushBottomAction -> }
) {

    companion object {
        const val ID_LIVE_FONT_SIZE = 1
        const val ID_LIVE_MUTE_SWITCH = 2
        const val ID_LIVE_HD = 3
        const val ID_RED = 4
        const val ID_SHARE = 5
        const val ID_ADMIN = 6
        @JvmStatic
        fun createMoreActions(activity: LivePushActivity, card : Boolean) : List<PushBottomAction> {
            // When card is false, only the red envelope entry is removed, giving six entries. When
            // card is true, null is passed, so all seven are returned.
            val list : ArrayList<Int>? = if(!card) arrayListOf(ID_RED) else null
            return createMoreActions(activity,list)
        }

        @JvmStatic
        fun createToolActions(activity: LivePushActivity): List<PushBottomAction> {
            val beautyAction = PushBottomAction(R.drawable.live_beauty ,activity.getString(R.string.live_beauty),
                    stateLiveData = activity.mRenderPresenter.isBeauty,
                    clickAction = { _: View, _: PushBottomAction -> activity.doBeauty() })

            val stickAction = PushBottomAction(R.drawable.live_sticker, activity.getString(R.string.sticker),
                    stateLiveData = activity.mRenderPresenter.isSticker,
                    clickAction = { _: View, _: PushBottomAction -> activity.doSticker() })

            val widgetAction = PushBottomAction(R.drawable.live_widget, activity.getString(R.string.live_menu_widget),
                    clickAction = { _: View, _: PushBottomAction -> activity.doShowWidget()})

            // None of these entries gets an id, so each carries the default 0.
            return arrayListOf(beautyAction, stickAction, widgetAction)
        }
        @JvmStatic
        fun createMoreActions(activity: LivePushActivity, removedActionIds: List<Int>?): List<PushBottomAction> {
            // The camera switch entry has no id, so an id list can only remove it by listing 0.
            val switchActionC = PushBottomAction(R.drawable.live_switch_camera, activity.getString(R.string.live_switch),
                    clickAction = { _: View, _: PushBottomAction -> activity.doSwitchCamera()})


            val muteActionC = PushBottomAction(R.drawable.live_mute_selector, activity.getString(R.string.mic), ID_LIVE_MUTE_SWITCH,
                    stateLiveData = activity.mediaPushPresenter?.audioOpenLiveData,
                    clickAction = { _: View, _: PushBottomAction -> activity.doMute() })


            val liveHdAction = PushBottomAction(R.drawable.live_pixel, activity.getString(R.string.resolution), ID_LIVE_HD,
                    stateLiveData = activity.qualityLiveData,
                    clickAction = { _: View, _: PushBottomAction -> activity.doSwitchPixelInLiving()})


            val fontSizeAction = PushBottomAction(R.drawable.live_fontsize_selector, activity.getString(R.string.live_fontsize), ID_LIVE_FONT_SIZE,
                    stateLiveData = activity.fontSizeLiveData,
                    clickAction =
                        { _: View, _: PushBottomAction -> activity.doFontSize()})

            val adminAction = PushBottomAction(R.drawable.live_admin, activity.getString(R.string.live_admin), ID_ADMIN,
                    clickAction =
                        { _: View, _: PushBottomAction -> activity.showAdminList()})

            val redAction = PushBottomAction(R.drawable.live_red_envelopes_icon, activity.getString(R.string.live_red_envelopes_title), ID_RED,
                    clickAction =
                        { _: View, _: PushBottomAction -> activity.showSendRedEnvelopesDialog()})

            val shareAction = PushBottomAction(R.drawable.live_action_share, activity.getString(R.string.share), ID_SHARE,
                    clickAction =
                        { _: View, _: PushBottomAction -> activity.doShare()})

            // This order is the order of the returned list, since the loop below keeps entries in
            // sequence.
            val all = arrayListOf( switchActionC,
                    muteActionC,
                    liveHdAction,
                    fontSizeAction,
                    adminAction,
                    redAction,
                    shareAction)

            val list = ArrayList<PushBottomAction>()
            for (action in all){
                // A null list keeps every entry. Ids in the list that match no entry have no
                // effect.
                if(removedActionIds == null || !removedActionIds.contains(action.id)){
                    list.add(action)
                }
            }
            return list
        }
    }
}
