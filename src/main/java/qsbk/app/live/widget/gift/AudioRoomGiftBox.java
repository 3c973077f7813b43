/*
 * Gift panel for the audio room, built on the live gift box. `initGiftBox` runs the base setup and
 * then inflates an extra stub holding a target-user row and an "all" toggle. Callers pass in the
 * recipient through `attach` each time the panel is shown. `attach` resets the toggle, fills the
 * row and asks the server in the background whether the user is already followed. The avatar and
 * follow label act on `mTargetUser` and report back to the host activity only when the context is
 * an `AudioRoomActivity`.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.ui.audio.AudioRoomActivity;

/**
 * 语音房礼物面板
 */
public class AudioRoomGiftBox extends LiveGiftBox {
    /**
     * Recipient set by `attach`; the avatar, follow and info-request paths dereference it, so
     * `attach` must run before any of them.
     */
    private LiveRoomUser mTargetUser;
    /**
     * True while the "all" toggle is on; reset to false by every `attach`.
     */
    private boolean mGiftAllSelected;

    private LinearLayout llAudioGiftOne;
    private SimpleDraweeView ivAudioGiftAvatar;
    private TextView tvAudioMicNum;
    private ImageView ivAudioMicNum;
    private TextView tvAudioGiftName;
    private TextView tvAudioGiftFollow;
    private TextView tvAudioGiftAllTips;
    private ImageView sbAudioGiftAll;

    public AudioRoomGiftBox(Context context) {
        super(context);
    }

    public AudioRoomGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the gift chooser first, then passes the target as a plain `User` to the activity's
     * name-click handler.
     */
    private void onNobleClick(View view) {
        //跳转到用户主页
        if (getContext() instanceof AudioRoomActivity){
            ((AudioRoomActivity) getContext()).mGiftSendPresenter.hideChooseGift();
            ((AudioRoomActivity) getContext()).onUserNameClicked(mTargetUser.convertToUser());
        }
    }

    /**
     * Hides the label at once, so a second tap cannot fire a second follow request while the first
     * is pending.
     */
    private void onSendCountClick(View view) {
        //关注用户
        tvAudioGiftFollow.setVisibility(View.GONE);
        doFollowUser();
    }

    private void doFollowUser() {
        // The follow service is looked up through the router on each tap; if none is registered
        // the tap only hides the label.
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null) {
            final User user = mTargetUser.convertToUser();
            service.followOrCancel(user, null, response -> onFollowResult(user, response), null, null);
        }
    }

    /**
     * Sets `isFollow` to true on the same `User` object that was sent and hands it to the
     * activity; the response body is not inspected.
     */
    private void onFollowResult(User user, BaseResponse baseResponse) {
        if (getContext() instanceof AudioRoomActivity) {
            user.isFollow = true;
            ((AudioRoomActivity) getContext()).onFollowAnchorSuccess(user);
        }
    }

    private void onGiftAllClick(View view) {
        // The toggle view's selected state mirrors the flag, so the two stay in step on every tap.
        mGiftAllSelected = !mGiftAllSelected;
        sbAudioGiftAll.setSelected(mGiftAllSelected);
        if (mGiftAllSelected) {
            tvAudioGiftAllTips.setVisibility(View.VISIBLE);
            // With "all" on, the single-target row is replaced by the tips text; turning it off
            // restores the row.
            llAudioGiftOne.setVisibility(View.GONE);

            //无须选择连送
            if (getContext() instanceof AudioRoomActivity) {
                ((AudioRoomActivity) getContext()).mGiftSendPresenter.hideSendContinue();
            }
        } else {
            tvAudioGiftAllTips.setVisibility(View.GONE);
            llAudioGiftOne.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initGiftBox() {
        super.initGiftBox();

        ((ViewGroup.MarginLayoutParams) tvExp.getLayoutParams()).topMargin = DisplayUtils.dp2Px(56);

        // After the first `inflate()` the stub leaves the hierarchy and `findViewById` returns
        // null, so a repeated call skips inflation.
        ViewStub stub = findViewById(R.id.view_stub_audio_gift_box);
        if(stub != null){
            stub.inflate();
        }

        bgGiftBox.setBackgroundResource(R.drawable.live_audio_gift_box_bg);
        // These views live inside the stub layout, so they can only be found after the inflate
        // above.
        llAudioGiftOne = findViewById(R.id.ll_audio_gift_one);
        ivAudioGiftAvatar = findViewById(R.id.audio_gift_avatar);
        tvAudioMicNum = findViewById(R.id.tv_audio_gift_mic_num);
        ivAudioMicNum = findViewById(R.id.iv_audio_gift_mic_num);
        tvAudioGiftName = findViewById(R.id.audio_gift_name);
        tvAudioGiftFollow = findViewById(R.id.audio_gift_follow);
        tvAudioGiftAllTips = findViewById(R.id.audio_gift_all_tips);
        sbAudioGiftAll = findViewById(R.id.sb_audio_gift_all);

        ivAudioGiftAvatar.setOnClickListener(this::onNobleClick);
        tvAudioGiftFollow.setOnClickListener(this::onSendCountClick);
        sbAudioGiftAll.setOnClickListener(this::onGiftAllClick);

        mBalanceSwitchOn = false;
    }

    @Override
    public int getGiftBoxBackground() {
        return R.color.live_audio_gift_box_bg;
    }

    @Override
    public void switchBgCorner(boolean corner){
        // `true` gives the drawable background; `false` falls back to the plain colour that
        // `getGiftBoxBackground` also returns.
        bgGiftBox.setBackgroundResource(corner ? R.drawable.live_audio_gift_box_bg : R.color.live_audio_gift_box_bg);
    }

    @Override
    protected void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // Runs after the base class has styled the send button and keeps the count view hidden in
        // this panel.
        tvSendCount.setVisibility(View.GONE);
    }

    /**
     * Resets the "all" state every time, so a new recipient never inherits the previous toggle.
     * For example, `micNum` 3 shows the text "3"; 0 or below shows the icon instead.
     */
    public void attach(LiveRoomUser liveRoomUser, int micNum) {
        mTargetUser = liveRoomUser;
        mGiftAllSelected = false;
        sbAudioGiftAll.setSelected(false);
        tvAudioGiftAllTips.setVisibility(View.GONE);
        llAudioGiftOne.setVisibility(View.VISIBLE);

        ivAudioGiftAvatar.setImageURI(liveRoomUser.getAvatar());
        tvAudioGiftName.setText(liveRoomUser.getName());
        // The follow label stays hidden until the server reply below says the user is not
        // followed.
        tvAudioGiftFollow.setVisibility(View.GONE); //未关注时再显示
        if (micNum > 0) {
            tvAudioMicNum.setVisibility(View.VISIBLE);
            tvAudioMicNum.setText(String.valueOf(micNum));
            ivAudioMicNum.setVisibility(View.GONE);
        } else {
            tvAudioMicNum.setVisibility(View.GONE);
            ivAudioMicNum.setVisibility(View.VISIBLE);
        }
        requestUserInfo();
    }

    public boolean isGiftAllSelected() {
        return mGiftAllSelected;
    }

    private void requestUserInfo() {
        // Captures the user as of this call. If `attach` runs again before the reply arrives,
        // `target != mTargetUser` and the stale reply is dropped.
        final LiveRoomUser target = mTargetUser;
        HttpClient.getInstance().get("https://api.live.example/user/info", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", String.valueOf(mTargetUser.getOrigin()));
                params.put("query_source_id", String.valueOf(mTargetUser.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject data) {
                // `optBoolean` returns false when the key is absent, so a reply without
                // `is_follow` also shows the follow label.
                if (target == mTargetUser && !data.optBoolean("is_follow"))
                    tvAudioGiftFollow.setVisibility(View.VISIBLE);
            }
        }, "", true);
    }

    public LiveRoomUser getAttachUser() {
        return mTargetUser;
    }
}
