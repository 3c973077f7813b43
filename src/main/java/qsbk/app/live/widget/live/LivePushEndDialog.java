/*
 * Shows the anchor's end-of-broadcast figures in four text views: duration as hh:mm:ss, then
 * viewers, likes and gift value. The caller can push its last known figures through setLiveData at
 * any time, and initData shows those figures first and then asks the server. A successful reply
 * with a positive duration overwrites them. showLiveData is the single place that writes the
 * views, and it skips the write until initView has found them.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.live.R;

/**
 * The anchor's summary when a broadcast ends: how long it ran, how many watched, liked and what
 * the gifts were worth. Filled from the room's last figures and from the server's close
 * summary.
 */
public class LivePushEndDialog extends LiveEndDialog {

    /**
     * Sent together with the room id so the server can tell which stream the summary is for.
     */
    protected final String mStreamId;
    /**
     * Read as seconds by showLiveData.
     */
    protected long liveDuration;
    protected long liveUserCount;
    protected long liveLikeCount;
    protected long liveGiftCount;

    protected TextView tvLiveDuration;
    protected TextView tvLiveUserCount;
    protected TextView tvLiveLikeCount;
    protected TextView tvLiveGiftCount;

    public LivePushEndDialog(Context context, User user, View.OnClickListener clickListener, long roomId, String streamId) {
        super(context, user, clickListener, roomId);
        mStreamId = streamId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_end_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        tvLiveDuration = findViewById(R.id.tv_live_duration);
        tvLiveUserCount = findViewById(R.id.tv_live_user_count);
        tvLiveLikeCount = findViewById(R.id.tv_live_like_count);
        tvLiveGiftCount = findViewById(R.id.tv_live_gift_count);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.live_end_title);
        // Local figures are shown at once, and the request may replace them later, so the dialog
        // is never blank while waiting.
        showLiveData();
        getLiveData();
    }

    /**
     * The room's figures as the anchor's screen last had them.
     */
    public void setLiveData(long duration, long userCount, long likeCount, long giftCount) {
        liveDuration = duration;
        liveUserCount = userCount;
        liveLikeCount = likeCount;
        liveGiftCount = giftCount;
        showLiveData();
    }

    /**
     * Asks the server for the broadcast's final figures.
     */
    protected void getLiveData() {
        HttpClient.getInstance().get("https://api.streamapp.example/v1/live/close/info", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("room_id", String.valueOf(mRoomId));
                map.put("stream_id", mStreamId);
                return map;
            }

            @Override
            public void onSuccess(JSONObject data) {
                // A reply is taken only when err is 0 and the duration is positive; otherwise the
                // local figures stay on screen.
                if (data.optInt("err") == 0 && data.optLong("during") > 0) {
                    liveDuration = data.optLong("during");
                    // A count missing from the reply keeps the value already held instead of
                    // dropping to 0.
                    liveUserCount = data.optLong("user_count", liveUserCount);
                    liveLikeCount = data.optLong("like_count", liveLikeCount);
                    liveGiftCount = data.optLong("coupon_count", liveGiftCount);
                    showLiveData();
                }
            }
        }, "stream_close", true);
    }

    protected void showLiveData() {
        // setLiveData may come before initView has found the views. The values are kept in the
        // fields and shown when initData calls this method.
        if (tvLiveDuration == null) {
            return;
        }
        // A negative duration shows as 00:00:00.
        long seconds = Math.max(liveDuration, 0);
        // For example, 3725 s becomes 01:02:05. Hours do not wrap, so 90000 s shows 25:00:00.
        // Locale.US keeps the digits ASCII.
        tvLiveDuration.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        tvLiveUserCount.setText(String.valueOf(liveUserCount));
        tvLiveLikeCount.setText(String.valueOf(liveLikeCount));
        tvLiveGiftCount.setText(String.valueOf(liveGiftCount));
    }
}
