/*
 * Fetches recommended anchors from the live API and, when any are left after filtering, opens
 * ChooseAnchorActivity so the user can pick one. The server response sets the minimum gap between
 * popups, which is stored in AppSettings under USER_RECOMMEND_TIME_INTERVAL. Each popup that
 * actually opens records its time under USER_RECOMMEND_LAST_TIME, and needShow compares these two
 * stored values against the clock.
 */
package qsbk.app.live.recommend;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Ovo;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.ui.share.ChooseAnchorActivity;

/**
 * 选择推荐主播
 */
public class RecommendAnchorHelper {
    public static final String USER_RECOMMEND = "_user_recommend_show_";
    public static final String USER_RECOMMEND_TIME_INTERVAL = "_user_recommend_interval_";
    public static final String USER_RECOMMEND_LAST_TIME = "_user_recommend_last_time_";

    /**
     * ovo is the item whose author must be left out of the suggestions; the popup appears, if at
     * all, from onSuccess.
     */
    public static void loadUserRecommendAnchor(final Ovo ovo) {
        HttpClient.getInstance().get("https://api.live.example/v1/onematch/anchor/recommend", new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<RecommendUser> list = BaseResponseExKt.getListResponse(response, "recommend_list", new TypeToken<List<RecommendUser>>() {
                });
                // popup_ts is scaled by 1000 so the stored interval uses the same millisecond unit
                // as System.currentTimeMillis in needShow; the interval is saved even when the
                // list is empty.
                long ts = response.getSimpleDataLong("popup_ts");
                AppSettings.INSTANCE.setValue(USER_RECOMMEND_TIME_INTERVAL, ts * 1000);
                if (list.size() > 0) {
                    showChooseAnchorDialog(list, ovo);
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                // The Source header carries the platform prefix followed by the system version
                // from AppInfo.
                String source = "android_" + AppInfo.getSystemVersion();
                map.put("Source", source);
                return map;
            }
        }, "getURecommend", true);
    }

    /**
     * Returns true when more than the stored interval has passed since the last popup. Both values
     * default to 0, so it returns true when nothing is stored. Example: last 1,000,000 and
     * interval 600,000 (popup_ts 600) give true only once the clock passes 1,600,000.
     */
    public static boolean needShow() {
        long cur = System.currentTimeMillis();
        long last = AppSettings.INSTANCE.getValue(USER_RECOMMEND_LAST_TIME, 0l);
        long interval = AppSettings.INSTANCE.getValue(USER_RECOMMEND_TIME_INTERVAL, 0l);
        return cur - last > interval;
    }

    public static void showChooseAnchorDialog(List<RecommendUser> list, Ovo ovo) {

        int maxSize = 3;
        List<RecommendUser> chooseList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RecommendUser recommendUser = list.get(i);
            // Keeps at most maxSize entries, skipping the current user and any user whose origin
            // and origin id both match the ovo author. Example: among five users where the first
            // is me and the second is the ovo author, the third, fourth and fifth are chosen;
            // later entries are scanned but not added.
            if (!recommendUser.author.isMe() && chooseList.size() < maxSize
                    && (recommendUser.author.getOrigin() != ovo.author.getOrigin()
                    || recommendUser.author.getOriginId() != ovo.author.getOriginId())) {
                chooseList.add(recommendUser);
            }
        }
        if (chooseList.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(AppHelper.getInstance().getAppContext(), ChooseAnchorActivity.class);
            intent.putExtra("user", (ArrayList<RecommendUser>) chooseList);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppHelper.getInstance().getAppContext().startActivity(intent);
            // The timestamp is written only when a popup actually starts, so needShow measures
            // from the last popup that was shown.
            AppSettings.INSTANCE.setValue(USER_RECOMMEND_LAST_TIME, System.currentTimeMillis());
        }
    }
}
