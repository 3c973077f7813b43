/*
 * Holds process-wide static state about the live room currently on screen and serves it to the
 * rest of the live module. The activity passed to setLivingActivity is the only source for room
 * id, anchor and video lookups, and each lookup returns 0, an empty string or null when no
 * activity is set. Registering an activity also drives SwitchLiveDataSource: a resumed activity
 * triggers an online load, while a paused or null one clears that data. A separate list records
 * the red envelope ids already grabbed, and the previous/next live lookups and list caching are
 * handed straight to SwitchLiveDataSource.
 */
package qsbk.app.live.ui.helper;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;

/**
 * des: 直播助手
 */
public class LiveHelper {
    @SuppressWarnings("unused")
    private static final String TAG = "LiveHelper";

    /**
     * Created lazily on the first grab, and nothing in this class removes ids from it, so a
     * grabbed id stays marked for as long as this static list lives.
     */
    private static List<Long> sRobedRedEnvelopes;
    private static LiveBaseActivity sLivingActivity;

    public static void setLivingActivity(LiveBaseActivity activity) {
        sLivingActivity = activity;
        if (sLivingActivity != null) {
            // Only a resumed activity loads switch data; an activity registered while paused
            // clears the data, the same as passing null.
            if (sLivingActivity.isOnResume) {
                SwitchLiveDataSource.loadOnlineDataIfNeed();
            } else {
                SwitchLiveDataSource.clearData();
            }
        } else {
            SwitchLiveDataSource.clearData();
        }
    }

    public static LiveBaseActivity getLivingActivity() {
        return sLivingActivity;
    }

    public static boolean hasLivingActivity() {
        // A finishing activity counts as gone even while the static reference is still set.
        return sLivingActivity != null && !sLivingActivity.isFinishing();
    }

    public static boolean isRobedRedEnvelopes(long envelopesId) {
        return sRobedRedEnvelopes != null && sRobedRedEnvelopes.contains(envelopesId);
    }

    public static void setRobedRedEnvelopes(long envelopesId) {
        if (sRobedRedEnvelopes == null) {
            sRobedRedEnvelopes = new ArrayList<>();
        }
        // The contains check keeps each id once, so a repeated grab of the same envelope leaves
        // the list unchanged.
        if (!sRobedRedEnvelopes.contains(envelopesId)) {
            sRobedRedEnvelopes.add(envelopesId);
        }
    }

    public static void stopLivingActivity() {
        if (sLivingActivity != null) sLivingActivity.setStopLive();
    }

    public static long getLivingRoomId() {
        return sLivingActivity != null ? sLivingActivity.getRoomId() : 0;
    }

    public static long getLivingAnchorId() {
        User anchor = getLivingAnchor();
        return anchor != null ? anchor.getOriginId() : 0;
    }

    public static User getLivingAnchor() {
        return sLivingActivity != null ? sLivingActivity.getAnchor() : null;
    }

    public static String getLivingAnchorName() {
        User anchor = getLivingAnchor();
        return anchor != null ? anchor.getName() : "";
    }

    public static CommonVideo getLivingVideo() {
        return sLivingActivity != null ? sLivingActivity.mLive : null;
    }

    public static CommonVideo getNextLive(boolean readCacheInfo) {
        return SwitchLiveDataSource.getNextLive(readCacheInfo);
    }

    public static CommonVideo getPrevLive(boolean readCacheInfo) {
        return SwitchLiveDataSource.getPrevLive(readCacheInfo);
    }

    public static boolean isVideoLivingActivity() {
        return sLivingActivity instanceof LivePullActivity || sLivingActivity instanceof LivePushActivity;
    }

    public static void cacheLoadSwitchLives(List<CommonVideo> list, CommonVideo live, String from) {
        SwitchLiveDataSource.cacheLocalData(list, live, from);
    }
}
