/*
 * Adapts the live-stream end dialog to an audio room: it fetches the room's closing stats and
 * shows only the duration and gift count. The parent constructor keeps the room and stream ids
 * used as request parameters. initView hides the viewer and like rows, and initData retitles the
 * dialog and the gift label.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.live.R;
import qsbk.app.live.widget.live.LivePushEndDialog;

public class AudioRoomOwnerEndDialog extends LivePushEndDialog {

    public AudioRoomOwnerEndDialog(Context context, User user, View.OnClickListener clickListener, long roomId, String stream_id) {
        super(context, user, clickListener, roomId, stream_id);
    }

    @Override
    protected void getLiveData() {
        // Sends room_id and stream_id. Stats are applied and showLiveData is called only when err
        // is 0 and during is positive, so an error or a zero-length session leaves the figures
        // untouched. The gift figure is read from coupon_count.
        HttpClient.getInstance().get("https://api.streamapp.example/v1/audio/close/info", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("room_id", String.valueOf(mRoomId));
                map.put("stream_id", mStreamId);
                return map;
            }

            @Override
            public void onSuccess(JSONObject data) {
                int err = data.optInt("err");
                long during = data.optLong("during");
                if(err == 0 && during > 0){
                    liveDuration = data.optLong("during");
                    liveGiftCount = data.optLong("coupon_count");
                    showLiveData();
                }
            }
        }, "stream_close", true);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.audio_room_ended);
        TextView tvLiveGiftTitle = findViewById(R.id.tv_live_gift_title);
        tvLiveGiftTitle.setText(R.string.audio_room_gift_count);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLiveUserCount.setVisibility(View.GONE);
        findViewById(R.id.tv_live_user_title).setVisibility(View.GONE);
        tvLiveLikeCount.setVisibility(View.GONE);
        findViewById(R.id.tv_live_like_title).setVisibility(View.GONE);
    }
}
