/*
 * Runs the voice chat room screen. It resolves which room to open from intent extras, fetches the
 * room detail over the network, then connects the web socket and an audio-only stream. Incoming
 * socket messages pass through filterMessage. The seat-list message rebuilds mAudioMicMap (user id
 * to seat index), which getUserPosition reads, and then showBtnActions syncs buttons, mute state
 * and timers to the caller's seat. Join requests from others are queued and shown one at a time,
 * only to the user in seat 0, by mMicJoinRequestRunnable. Closing runs toCloseLive: leave seat and
 * mic, disconnect the chat room, then doConfirm, whose finish reports watch time.
 */
package qsbk.app.live.ui.audio;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.AudioHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.AudioRoom;
import qsbk.app.live.model.LiveAudioRoomEmceeMicMsg;
import qsbk.app.live.model.LiveAudioRoomInviteMicMsg;
import qsbk.app.live.model.LiveAudioRoomMic;
import qsbk.app.live.model.LiveAudioRoomMicExpressMessage;
import qsbk.app.live.model.LiveAudioRoomMicExpressMsg;
import qsbk.app.live.model.LiveAudioRoomMicMessage;
import qsbk.app.live.model.LiveAudioRoomMicMessageContent;
import qsbk.app.live.model.LiveAudioRoomMicMsg;
import qsbk.app.live.model.LiveAudioRoomMicMuteMsg;
import qsbk.app.live.model.LiveAudioRoomMicQueueMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.stream.MicStreamController;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.presenter.stream.UserTalkingListener;
import qsbk.app.live.presenter.websocket.LivePushWebSocketPresenter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.live.LiveEndDialog;

/**
 * 音频间界面
 */
@Route(path = "/audio/detail")
public class AudioRoomActivity extends LiveBaseActivity implements EmptyPlaceholderView.EmptyClickListener,
        UserTalkingListener {

    /**
     * Values of the "from" extra. Of these, only FROM_PUSH triggers extra behaviour in this class:
     * initData logs a push click event for it.
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_QB_AD = 1;
    public static final int FROM_FEED = 2;
    public static final int FROM_PUSH = 3; // 推送

    protected static final String TAG = "AudioRoomActivity";

    /**
     * Request codes for AudioRoomNoticeActivity. onActivityResult writes the returned "content"
     * into the audio intro or the live caption depending on which code came back.
     */
    public static final int REQUEST_CHANGE_INTRO = 9001;
    public static final int REQUEST_CHANGE_CAPTION = 9002;

    /**
     * Request code for the RECORD_AUDIO prompt. Both the seat join path and the invite dialog use
     * it, and a denial only triggers a follow-up explanation prompt.
     */
    private final static int REQUEST_FOR_AUDIO = 1000;

    @Autowired(name = "from")
    public int from;

    @Autowired(name = "userId")
    public String mLiveUserId;

    @Autowired(name = "next")
    public String mTempNext;

    @Autowired(name = "url")
    public String mTempUrl;

    private PicGetHelper mPicGetHelper;

    private EmptyPlaceholderView mEmpty;
    private UserPicSelectDialog mUserPicSelectDialog;

    private View mAudioActionListView;

    /**
     * Nine seat views indexed by seat position, so mAudioMicViews[p] is seat p. Seat 0 is the
     * emcee seat that isEmcee compares against.
     */
    private AudioMicView[] mAudioMicViews;

    /**
     * Fallback creator identity for the detail request when mLive has no author. The source
     * defaults to 2 in initData.
     */
    private long mLiveUserSource;
    private String mLivePlatformId;
    private TextView btnMicRequest;
    private TextView btnEmoji;
    private TextView btnMic;
    /**
     * Last music-stream volume as a 0..1 fraction; restored to the stream presenter when a phone
     * call goes idle.
     */
    private float mVolume;
    private TextView btnAdmin;
    /**
     * Drives the countdown bar of the join request on screen. It is cancelled with listeners
     * removed before a new request, when the panel hides, and in onDestroy.
     */
    private ValueAnimator mMicRequestAnimator;
    /**
     * Created when the user takes a seat and dropped when a seated user leaves; mTalkTime does the
     * same for the unmuted state.
     */
    private ElapsedTimer mMicTime; // 上麦时长打点
    private ElapsedTimer mTalkTime; // 开麦时长打点
    private ElapsedTimer mWatchLiveTime; // 观看直播时长

    /**
     * User id string to seat index, rebuilt from scratch on every seat-list message (type 211);
     * getUserPosition returns -1 for ids not in it.
     */
    private Map<String, Integer> mAudioMicMap = new HashMap<>(); // 麦位数据

    /**
     * Pending join requests (type 203) in arrival order; only the emcee drains it, and any other
     * user clears it.
     */
    private LinkedList<LiveAudioRoomMicMessage> mMicRequestQueue = new LinkedList<>();
    /**
     * Seat position seen by the previous showBtnActions call, -1 when not seated; used to tell a
     * real leave from never having sat.
     */
    private int mMicPosition = -1;
    private LiveEndDialog mAudioRoomEndDialog;
    private AudioRoomCardDialog mAudioRoomCardDialog;

    private AudioRoomEmojiDialog mAudioRoomEmojiDialog;

    private String mExtraJsonData;
    private JSONObject mExtraJsonObj;
    private String mLiveStatOrigin;
    //直播间位置
    private int mLiveStatPosition = 1;
    /**
     * Set by the mute button so the next showBtnActions shows a toast only for a mute change the
     * user asked for; cleared once the toast is shown.
     */
    private boolean mMuteBtnClicked = false;

    /**
     * 加载特殊礼物和家族支持的数据
     */
    private void loadSpecialGiftAndFamily() {
        mGiftSendPresenter.loadSpecialGift();
        mFamilyPresenter.loadFamilySupport();
    }

    /**
     * Returns "" when room or audio info is missing. Callers treat empty as "no audio room id",
     * hiding the id row and skipping the mic connect.
     */
    private String getAudioRoomId() {
        if (mLiveRoom != null && mLiveRoom.audioInfo != null) {
            return mLiveRoom.audioInfo.roomId;
        }

        return "";
    }

    /**
     * Looks up the current user's origin id in the seat map; -1 means not seated.
     */
    private int getMyMicPosition() {
        return getUserPosition(mUser.getOriginId());
    }

    /**
     * The stream presenter is used as a MicStreamController here; the cast throws
     * ClassCastException if it is any other type.
     */
    private MicStreamController getStreamMediaAudioPresenter() {
        return (MicStreamController) mStreamMediaPresenter;
    }

    /**
     * 获取当前音量百分比
     *
     * @return 返回[0, 1]区间
     */
    private float getVolume() {
        // Casts before dividing so the ratio is not integer-divided to 0: current 6 of max 15
        // gives 0.4f.
        return (float) AudioHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC) /
                AudioHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Slides the request panel down by 138dp plus the hidden navigation height over 120ms, hides
     * it, stops the countdown, and schedules the queue runnable 1s later so the next queued
     * request can appear.
     */
    private void hideMicJoinRequest(final View container) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0,
                DisplayUtils.dp2Px(138) + getNavigationHideHeight());
        animator.setDuration(120);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                container.setVisibility(View.GONE);
                // Listeners are removed before cancel because cancel fires onAnimationEnd, which
                // would call this method a second time.
                if (mMicRequestAnimator != null && mMicRequestAnimator.isRunning()) {
                    mMicRequestAnimator.removeAllListeners();
                    mMicRequestAnimator.cancel();
                }
                postDelayed(mMicJoinRequestRunnable, 1000);
            }
        });
        animator.start();
    }

    /**
     * With bindUI true the title and avatar are also set; false only refreshes the follow button
     * and the audio id row after a detail reload.
     */
    private void initAnchorUI(boolean bindUI) {
        if (bindUI) {
            tvName.setText(mLive.getContent());
            ivAvatar.setImageURI(mLive.getAuthorAvatar());
        }

        if (mLive.author != null) {
            btnFollowAnchor.setVisibility(mLive.author.isFollow() ? View.GONE : View.VISIBLE);
            btnFollowAnchor.setSelected(mLive.author.isFollow());

            String audioId = getAudioRoomId();
            if (!TextUtils.isEmpty(audioId)) {
                tvNickId.setText(audioId);
                llNickId.setVisibility(View.VISIBLE);
            } else {
                llNickId.setVisibility(View.GONE);
            }

            // Copies the author's nickId; returning false leaves the long press unconsumed.
            tvNickId.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext(), mLive.author.nickId,
                            R.string.nick_id_copy_success);
                    return false;
                }
            });
        }
    }

    /**
     * Enters the room at once from cached data when it is valid, or when the owner opens a room
     * whose roomId is still 0. In every other case the detail is then fetched to refresh it.
     */
    private void initLiveData() {
        mWatchLiveTime = new ElapsedTimer();
        //数据有效时直接进入直播间
        if (mLive != null && (mLive.isValidLive() || mLive.roomId == 0 && isOwner(mUser))) {
            mLiving = true;
            mLiveStreamId = mLive.streamId;
            mOnlineUserCount = mLive.visitorsCount;

            toLoadLive();
        }

        // 房主且roomId为0时不加载直播详情
        if (mLive != null && mLive.roomId == 0 && isOwner(mUser)) {
            return;
        }

        loadLiveData();
    }

    private void loadLiveData() {
        // The progress bar is shown only when no valid cached data exists; onSuccess later uses it
        // to decide between a full first load and a header refresh.
        if (mLive == null || !mLive.isValidLive()) {
            mEmpty.showProgressBar();
        }
        AppHelper.getInstance().getUserInfoProvider().networkRequest("liveDetail", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Prefers the cached author's id and origin; otherwise uses the routed userId,
                // then mLivePlatformId, with mLiveUserSource as the source.
                if (mLive != null && mLive.author != null) {
                    params.put("creator_id", String.valueOf(mLive.author.getOriginId()));
                    params.put("creator_source", String.valueOf(mLive.author.getOrigin()));
                } else {
                    params.put("creator_id", !TextUtils.isEmpty(mLiveUserId) ? mLiveUserId : mLivePlatformId);
                    params.put("creator_source", Long.toString(mLiveUserSource));
                }
                return params;
            }

            @Override
            public void onFailed(int error, String json) {
                // 主播退出了直播间
                if (error == -1500) {
                    setLiveRoomStatus();
                    showLiveEndLayout();
                } else {
                    ToastUtils.Short(json);
                    showLoadingFailedLayout(error);
                }
            }

            private void showLoadingFailedLayout(int error) {
                mEmpty.showError(AudioRoomActivity.this, error, AudioRoomActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                CommonVideo video = BaseResponseExKt.getResponse(response, new TypeToken<CommonVideo>() {
                });
                if (video != null) {
                    // Keeps the share info from the intent copy when the fresh response lacks it.
                    if (video.share == null && mLive != null) {
                        video.share = mLive.share;
                    }
                    mLive = video;

                    // Marks the loaded item as an audio room (roomType 1) regardless of what the
                    // response said.
                    mLive.roomType = 1;

                    // Fills the room id only when it is not known yet (0 or negative).
                    if (mLiveRoom != null && mLiveRoom.roomId <= 0) {
                        mLiveRoom.roomId = mLive.roomId;
                    }

                    // A visible progress bar means toLoadLive has not run yet, so this is the
                    // first full load; otherwise only the header is refreshed.
                    if (mEmpty.isShowingProgressBar()) {
                        toLoadLive();
                    } else {
                        initAnchorUI(false);
                    }
                    mEmpty.hide();
                } else if (mLive == null) {
                    showLoadingFailedLayout(-1);
                }
            }
        });
    }

    /**
     * 上麦请求消息
     */
    private void onMicJoinRequest(final LiveAudioRoomMicMessage message) {
        // The stub exists only until its first inflate, after which findViewById returns null and
        // later requests reuse the inflated panel.
        ViewStub viewStub = findViewById(R.id.view_stub_mic_request);
        if (viewStub != null) {
            viewStub.inflate();
        }

        LiveAudioRoomMicMessageContent content = message.content;

        final LiveRoomUser user = content.user;
        // The embedded user gets its id and origin from the message content, since the accept
        // click sends those two values back.
        user.id = content.userId;
        user.origin = content.userSource;

        final int position = content.pos;
        int time = content.time;
        // A request without a time gets a 20 second window.
        if (time == 0) {
            time = 20;
        }

        final View container = findViewById(R.id.container_mic_request);
        container.setVisibility(View.VISIBLE);

        ((SimpleDraweeView) findViewById(R.id.iv_mic_avatar)).setImageURI(user.getAvatar());
        ((TextView) findViewById(R.id.tv_mic_name)).setText(user.getName());

        TextView tvLevel = findViewById(R.id.tv_mic_level);
        LevelTextHelper.setLevelText(tvLevel, user.level, true);
        tvLevel.setVisibility(user.isMysteryMan() ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.tv_mic_tips)).setText(
                getString(R.string.audio_room_request_mic, position));
        // Accepting replies with message type 203 for the requested seat and the requester's id
        // and origin, then hides the panel.
        findViewById(R.id.btn_mic_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(
                        203, position, user.getOriginId(), user.getOrigin()));
                hideMicJoinRequest(container);
            }
        });
        findViewById(R.id.btn_mic_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMicJoinRequest(container);
            }
        });

        // The bar uses 100 steps per second: time 20 gives max 2000, and the animator counts 2000
        // down to 0 over 20000ms.
        int animMaxValue = time * 100;
        final ProgressBar pbMic = findViewById(R.id.pb_mic);
        pbMic.setMax(animMaxValue);

        // Removing listeners first stops the old countdown's end callback from hiding the panel
        // that is being reused.
        if (mMicRequestAnimator != null && mMicRequestAnimator.isRunning()) {
            mMicRequestAnimator.removeAllListeners();
            mMicRequestAnimator.cancel();
        }
        mMicRequestAnimator = ValueAnimator.ofInt(animMaxValue, 0);
        mMicRequestAnimator.setDuration(time * 1000);
        mMicRequestAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                pbMic.setProgress(progress);
            }
        });
        // If nobody answers before the countdown ends, the panel hides, which also advances the
        // queue.
        mMicRequestAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideMicJoinRequest(container);
            }
        });
        mMicRequestAnimator.start();

        // Slides the panel up from the same off-screen offset used by hideMicJoinRequest, over
        // 400ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y,
                DisplayUtils.dp2Px(138) + getNavigationHideHeight(), 0);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * join true sends 203 and false sends 204. A join first needs RECORD_AUDIO; without it the
     * permission is requested and nothing is sent, so the user must tap again.
     */
    private void onRequestMicAction(boolean join, boolean fromAudioList, final int position) {
        if (join && !PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO);
            return;
        }
        final int msgType = join ? 203 : 204;

        // A confirm dialog is shown when leaving, or when joining a seat other than 0 while not
        // seated; otherwise the message goes straight out. Example: not seated, tap seat 3 gives a
        // dialog; seated on 2, tap seat 5 sends directly.
        if (!join || position != 0 && getMyMicPosition() == -1) {
            String content = getString(R.string.audio_room_request_mic_to_emecc_hint);
            if (!join) {
                // fromAudioList means leaving was chosen from another user's action list, so the
                // text names that seat's occupant, falling back to "seat N"; otherwise it is about
                // the user's own seat.
                if (fromAudioList) {
                    String template = position == 0 ? getString(R.string.audio_room_leave_mic_by_emecc_hint) : getString(
                            R.string.audio_room_leave_mic_hint);
                    String name = getString(R.string.audio_room_mic_number, position);
                    if (mAudioMicViews != null && position < mAudioMicViews.length) {
                        LiveRoomUser user = mAudioMicViews[position].getLiveUser();
                        if (user != null && !TextUtils.isEmpty(user.getName())) {
                            name = user.getName();
                        }
                    }
                    content = String.format(template, name);
                } else {
                    content = position == 0 ? getString(R.string.audio_room_leave_emecc_mic_hint) :
                            getString(R.string.audio_room_leave_mic_number_hint, position);
                }
            }
            ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);

                    // Only the positive button sends; cancelling leaves the seat state unchanged.
                    mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(msgType, position));
                }
            };
            builder.message(content)
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, builder, "audio_request_mic");
        } else {
            mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(msgType, position));
        }
    }

    /**
     * Sends a mute or unmute for the given seat; the buttons only change once a later seat-list
     * message arrives and showBtnActions runs.
     */
    private void onRequestMuteMic(int position, boolean mute) {
        mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMuteMsg(position, mute));
    }

    /**
     * Shown for invite messages (type 212). Confirming checks RECORD_AUDIO and, if granted,
     * answers the invite for the current user with invite type 1.
     */
    private void onShowInviteMicDialog() {
        ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                if (!PermissionUtils.checkPermission(AudioRoomActivity.this.getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    PermissionUtils.requestPermissions(AudioRoomActivity.this.getActivity(), new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_FOR_AUDIO);
                } else {
                    onRequestInviteMic(mUser, 1);
                }
            }
        };
        builder.message(getString(R.string.audio_room_request_mic_hint))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, builder, "audio_invite_mic");
    }

    /**
     * Plays the emoji on the sender's seat; senders not found in the seat map are ignored.
     */
    private void onShowMicEmojiAnim(LiveAudioRoomMicExpressMessage message) {
        int position = getUserPosition(message.getUserId());
        if (position != -1 && position < mAudioMicViews.length) {
            mAudioMicViews[position].onShowEmojiAnim(message);
        }
    }

    /**
     * Re-queries whether the current user follows the anchor, using the anchor's origin and origin
     * id. On "is_follow" true it hides the follow button, re-lays the user info background and
     * closes the follow tips dialog.
     */
    private void refreshFollowStatus() {
        HttpClient.getInstance().get("https://live.service.example/user/query", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", mLive.author.getOriginStr());
                params.put("query_source_id", mLive.author.getOriginIdStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                mLive.author.isFollow = json.optBoolean("is_follow");
                if (mLive.author.isFollow()) {
                    btnFollowAnchor.setVisibility(View.GONE);
                    mDecorPresenter.layoutUserInfoBg();
                    if (mFollowTipsDialog != null && mFollowTipsDialog.isShowing()) {
                        mFollowTipsDialog.dismiss();
                    }
                }
            }
        }, "user_query", true);
    }

    private void removeAudioActionList() {
        if (mAudioActionListView != null) {
            flLayoutContent.removeView(mAudioActionListView);
            mAudioActionListView = null;
        }
    }

    /**
     * Stores the anchor's new cover without its query string: "cover.jpg?v=2" splits on "?" to
     * "cover.jpg".
     */
    private void requestCover() {
        HttpClient.getInstance().get("https://live.service.example/user/emcee/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("room_id", Long.toString(getRoomId()));
                return param;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (mLive != null) {
                    mLive.thumbnailUrl = response.getSimpleDataStr("cover").split("\\?")[0];
                }
            }
        });
    }

    /**
     * Pops a floating action list (gift, profile, mute toggle, remove) below the tapped seat.
     * Empty seats get none.
     */
    private void showAudioActionList(final AudioMicView audioMicView) {
        final LiveRoomUser liveUser = audioMicView.getLiveUser();
        if (liveUser == null) {
            return;
        }
        final int position = audioMicView.getPosition();
        final boolean mute = audioMicView.isMute();

        int[] location = new int[2];
        audioMicView.getLocationOnScreen(location);

        // Only one list exists at a time; a previous one is removed first.
        removeAudioActionList();

        mAudioActionListView = LayoutInflater.from(this).inflate(R.layout.live_audio_action_list, null);
        mAudioActionListView.findViewById(R.id.audio_action_gift)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAudioActionList();
                        doGift(liveUser, position);
                    }
                });
        mAudioActionListView.findViewById(R.id.audio_action_info)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAudioActionList();
                        onUserNameClicked(liveUser.convertToUser());
                    }
                });
        TextView micCloseView = mAudioActionListView.findViewById(R.id.audio_action_mic_close);
        // The mute item is labelled from the seat's current state and sends the opposite state
        // when clicked.
        micCloseView.setText(mute ? R.string.live_mphone_on : R.string.live_mphone_off);
        micCloseView.setSelected(mute);
        micCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAudioActionList();
                onRequestMuteMic(position, !mute);
            }
        });
        mAudioActionListView.findViewById(R.id.audio_action_mic_leave)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAudioActionList();

                        onRequestMicAction(false, true, position);
                    }
                });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the list 65dp below the top of the tapped seat.
        lp.topMargin = location[1] + DisplayUtils.dp2Px(65);

        ImageView arrowView = mAudioActionListView.findViewById(R.id.audio_action_arrow);
        LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        // Seat 0 centres list and arrow. Seats 1, 2, 5 and 6 align the list to the left edge of
        // seat 1's parent, and seats 3, 4, 7 and 8 to the right edge of seat 4's parent. The arrow
        // is then offset to point at the tapped seat.
        if (position == 0) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = lp.rightMargin = 0;

            alp.gravity = Gravity.CENTER_HORIZONTAL;
            alp.leftMargin = alp.rightMargin = 0;
        } else if (position == 1 || position == 2 || position == 5 || position == 6) {
            lp.gravity = Gravity.LEFT;
            lp.leftMargin = ((View) mAudioMicViews[1].getParent()).getLeft();
            lp.rightMargin = 0;

            alp.gravity = Gravity.LEFT;
            // Arrow margin is relative to the list's own left edge. With seat x 300px, parent left
            // 40px and 25dp = 50px, it is 300 + 50 - 40 = 310px.
            alp.leftMargin = location[0] + DisplayUtils.dp2Px(25)  - lp.leftMargin;
            alp.rightMargin = 0;
        } else if (position == 3 || position == 4 || position == 7 || position == 8) {
            lp.gravity = Gravity.RIGHT;
            lp.leftMargin = 0;
            lp.rightMargin = mScreenWidth - ((View)mAudioMicViews[4].getParent()).getRight();

            alp.gravity = Gravity.RIGHT;
            alp.leftMargin = 0;
            // Mirror of the left case, measured from the screen's right edge and minus the list's
            // right margin.
            alp.rightMargin = mScreenWidth - location[0] - DisplayUtils.dp2Px(50)  - lp.rightMargin;
        }

        mAudioActionListView.setLayoutParams(lp);
        arrowView.setLayoutParams(alp);
        flLayoutContent.addView(mAudioActionListView);
    }

    /**
     * Reports time since mWatchLiveTime was created, with the stat origin and click position read
     * from the extra JSON.
     */
    private void statDuration() {
        if (mLive != null && mWatchLiveTime != null) {
            LiveStat.statLiveRoomDuration(mLive.author, getRoomId(), getRoomType(), getGameId(),
                    mWatchLiveTime.getDelta(), mLiveStatOrigin, mLiveStatPosition, 0);
        }
    }

    /**
     * Clears any notification whose id is the author id cast to int.
     */
    private void toLoadLive() {
        AppHelper.getInstance().cancelNotification((int) mLive.getAuthorId());

        initAnchorUI(true);

        // Status 0 means the room has ended, so the end layout is shown and watch time reported;
        // any other status starts the room.
        if (mLive.status == 0) {
            showLiveEndLayout(true);

            statDuration();
        } else {
            mLiving = true;
            showLiveStartLayout();
            toStartLive();

            // Special gifts and family support load right away when resumed, otherwise 100ms
            // later.
            postDelayed(() -> loadSpecialGiftAndFamily(), isOnResume ? 0 : 100);

            LiveStat.statLiveVisit(mLiveStatOrigin, mLive, false, mLiveStatPosition);
        }
    }

    /**
     * Game views and the seat request button do not show together; hideGameView restores the
     * button.
     */
    @Override
    protected boolean addGameView() {
        boolean added = super.addGameView();
        if (added) {
            btnMicRequest.setVisibility(View.GONE);
        }
        return added;
    }

    /**
     * After the base class changes the system volume, the new fraction is read back and applied to
     * the stream so playback follows the hardware keys.
     */
    @Override
    protected void adjustVolume(int delta) {
        super.adjustVolume(delta);

        mVolume = getVolume();

        getStreamMediaAudioPresenter().setVolume(mVolume);
    }

    /**
     * A null byPress closes without asking. A seated user must confirm leaving the seat. Anyone
     * else closes directly. An open action list is dismissed first instead of closing.
     */
    @Override
    public void doClose(final Boolean byPress) {
        if (onInterceptBackPressed()) {
            return;
        }

        if (byPress == null) {
            toCloseLive();
        } else if (getMyMicPosition() != -1) {
            ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    toCloseLive();
                }
            };
            builder.message(getString(R.string.audio_room_leave_seat_and_close_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(AudioRoomActivity.this, builder, "audio_close");
        } else {
            toCloseLive();
        }
    }

    @Override
    public void doConfirm(boolean ignoreCheck) {
        if (isFinishing()) {
            return;
        }

        Intent intoExit = new Intent();
        intoExit.putExtra("liveStreamId", mLiveStreamId);
        // liveStatus is -1 when no room status was loaded; setLiveRoomStatus sets it to 0 for an
        // ended room.
        intoExit.putExtra("liveStatus", mLiveRoom != null && mLiveRoom.roomStatus != null ? mLiveRoom.roomStatus.status : -1);
        if (mLive != null) {
            // The latest online count is copied into mLive before it is handed back as the "live"
            // extra.
            mLive.visitorsCount = mOnlineUserCount;
            intoExit.putExtra("live", mLive);
        }
        setResult(RESULT_OK, intoExit);
        // The same intent is used as the activity result and as a broadcast with the exit action.
        intoExit.setAction("qsbk.app.live.EXIT_LIVE");
        sendBroadcast(intoExit);

        if (mAudioRoomEndDialog != null && mAudioRoomEndDialog.isShowing()) {
            mAudioRoomEndDialog.dismiss();
        }

        finish();
    }

    /**
     * Targets the gift box at one seat's user, then opens the wall through the base class,
     * bypassing this class's showGiftWall which picks its own target.
     */
    protected void doGift(LiveRoomUser liveUser, int position) {
        ((AudioRoomGiftBox) mGiftBox).attach(liveUser, position);
        super.showGiftWall();
    }

    /**
     * Marks the room ended, leaves seat and mic, and shows the end layout even when not resumed.
     */
    @Override
    protected void doLiveClose() {
        setLiveRoomStatus();
        passiveCloseLive();
        showLiveEndLayout(true);
    }

    /**
     * The navigation bar is made opaque while the owner's dialog shows and restored on dismiss.
     */
    protected void doMore() {
        Dialog dialog = new AudioRoomOwnerMoreDialog(getActivity(), isEmcee(mUser), getRoomId());
        DisplayUtils.setNonTransparentNavigationBar(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
            }
        });
        dialog.show();
    }

    /**
     * Returning true stops the message here. Types 71 to 73 hide the free gift view, 203 queues a
     * join request, 208 animates a seat emoji, 212 opens the invite dialog and 211 rebuilds the
     * seats. Everything else goes to the base class.
     */
    @Override
    protected boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case 71:
            case 72:
            case 73:
                mFreeGiftView.setVisible(false, false);
                return true;
            case 203:
                // Queued rather than shown, so a request arriving while another is on screen waits
                // until that panel hides.
                mMicRequestQueue.add((LiveAudioRoomMicMessage) message);
                postDelayed(this.mMicJoinRequestRunnable);
                return true;
            case 208:
                LiveAudioRoomMicExpressMessage mem = (LiveAudioRoomMicExpressMessage) message;
                if (mem.filter) {
                    onShowMicEmojiAnim(mem);
                }
                // For emoji messages, the message's own filter flag decides both the animation and
                // whether the base class still sees it.
                return mem.filter;
            case 212:
                onShowInviteMicDialog();
                return true;
            case 211:
                // Clears and refills the map. Example: mics [A, null, B] gives {A: 0, B: 2}, and
                // each of the three seat views gets its entry, null included.
                mAudioMicMap.clear();
                LiveAudioRoomMicQueueMessageContent queueMessage = (LiveAudioRoomMicQueueMessageContent) message.getLiveMessageContent();
                if (queueMessage != null) {
                    List<LiveAudioRoomMic> micList = queueMessage.mics;
                    for (int i = 0; i < micList.size(); i++) {
                        LiveAudioRoomMic mic = micList.get(i);
                        if (i < mAudioMicViews.length) {
                            mAudioMicViews[i].onUpdate(mic);
                        }

                        if (mic != null) {
                            mAudioMicMap.put(String.valueOf(mic.userId), i);
                        }
                    }
                }
                // Re-syncs buttons, audio state and timers to the user's possibly new seat.
                showBtnActions();
                return true;
        }
        return super.filterMessage(message);
    }

    @Override
    public void finish() {
        super.finish();

        // Watch time is reported after finish has been requested.
        statDuration();
    }

    @Override
    public User getAnchor() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_audio_room_activity;
    }

    /**
     * Long ids are looked up by their decimal string, the key form the seat map uses.
     */
    @Override
    public int getUserPosition(long userId) {
        return getUserPosition(String.valueOf(userId));
    }

    @Override
    public void hideGameView() {
        super.hideGameView();
        btnMicRequest.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Injection runs first so the routed "userId" is in place before the intent fallbacks
        // below.
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Re-reads "from" with FROM_NORMAL as the default when the extra is missing.
            from = intent.getIntExtra("from", FROM_NORMAL);
            mLive = (CommonVideo) intent.getSerializableExtra("live");
            // A routed "userId" wins; "liveUserId" is used only when injection left it null.
            if (mLiveUserId == null) {
                mLiveUserId = intent.getStringExtra("liveUserId");
            }
            mLiveUserSource = intent.getLongExtra("liveUserSource", 2L);
            mLivePlatformId = intent.getStringExtra("livePlatformId");

            // -10000 is the value stored when no location extras were passed.
            longitude = intent.getDoubleExtra("longitude", -10000.0);
            latitude = intent.getDoubleExtra("latitude", -10000.0);

            if (from == FROM_PUSH) {
                StatManager.onEvent("push_follow_audio_room", "click", mLiveUserId);
            }

            mScheduleNextRenderTarget = intent.getStringExtra("next");
            mScheduleNextWebUrl = intent.getStringExtra("url");

            mExtraJsonData = intent.getStringExtra("extra_json_data");
            // Reads the stat origin and click position (default 1) from the extra JSON; a parse
            // failure keeps the defaults.
            if (!TextUtils.isEmpty(mExtraJsonData)) {
                try {
                    mExtraJsonObj = new JSONObject(mExtraJsonData);
                    mLiveStatOrigin = mExtraJsonObj.optString("live_click_origin");
                    //直播间位置
                    mLiveStatPosition = mExtraJsonObj.optInt("live_click_position", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a live video item or a known user id lets the room open; anything else finishes
        // immediately.
        if ((mLive != null && mLive.isLiveVideo()) || !TextUtils.isEmpty(mLiveUserId)) {
            mVolume = getVolume();

            // The stream is set up audio-only with audio disabled before the base initData, so
            // nothing is sent until showBtnActions enables it for a seated, unmuted user.
            mStreamMediaPresenter.mLocalCameraOpen = false;
            mStreamMediaPresenter.enableAudio(false);
            mStreamMediaPresenter.init(null, this);
            super.initData();
            initLiveData();
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mRedEnvelopesPresenter.setAutoUpdateLocation(false);

        mEmpty = findViewById(R.id.empty);

        btnMicRequest = findViewById(R.id.btn_mic_request);
        btnMicRequest.setOnClickListener(this);
        btnEmoji = findViewById(R.id.btn_emoji);
        btnEmoji.setOnClickListener(this);
        btnMic = findViewById(R.id.btn_mic);
        btnMic.setSelected(true);
        btnMic.setOnClickListener(this);
        btnAdmin = findViewById(R.id.btn_admin);
        btnAdmin.setOnClickListener(this);

        // The array's nine slots match the nine seat ids in the layout, in order.
        mAudioMicViews = new AudioMicView[9];
        mAudioMicViews[0] = findViewById(R.id.view_audio_mic_0);
        mAudioMicViews[1] = findViewById(R.id.view_audio_mic_1);
        mAudioMicViews[2] = findViewById(R.id.view_audio_mic_2);
        mAudioMicViews[3] = findViewById(R.id.view_audio_mic_3);
        mAudioMicViews[4] = findViewById(R.id.view_audio_mic_4);
        mAudioMicViews[5] = findViewById(R.id.view_audio_mic_5);
        mAudioMicViews[6] = findViewById(R.id.view_audio_mic_6);
        mAudioMicViews[7] = findViewById(R.id.view_audio_mic_7);
        mAudioMicViews[8] = findViewById(R.id.view_audio_mic_8);
        for (final AudioMicView audioMicView : mAudioMicViews) {
            // Tap flow: require login and let an open action list absorb the tap. An empty seat
            // requests to join it, and your own seat opens your profile. For another user, the
            // emcee, or the owner tapping seat 0, gets the action list; everyone else opens
            // gifting for that user.
            audioMicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forwardIfNotLogin() || onInterceptBackPressed()) {
                        return;
                    }

                    LiveRoomUser liveUser = audioMicView.getLiveUser();
                    //麦位没人
                    if (liveUser == null) {
                        onRequestMicAction(true, true, audioMicView.getPosition());
                    } else {
                        //当前用户是自己
                        if (isMe(liveUser)) {
                            onUserNameClicked(liveUser.convertToUser());
                        } else { //其它用户
                            //如果当前用户是主持人或者是房主
                            if (isEmcee(mUser) || (isOwner(mUser) && audioMicView.getPosition() == 0)) {
                                showAudioActionList(audioMicView);
                            } else {
                                doGift(liveUser, audioMicView.getPosition());
                            }
                        }
                    }
                }
            });
        }

        // Gift type 4 is the gift box mode this room uses.
        mGiftBox.setGiftType(4);
    }

    @Override
    protected void initWebSocketPresenter() {
        // Owners get the push socket presenter; viewers use the base class's presenter.
        if (isOwner(mUser)) {
            mWebSocketPresenter = new LivePushWebSocketPresenter(this);
        } else {
            super.initWebSocketPresenter();
        }
    }

    /**
     * Emcee means sitting in seat 0, matched on both origin id and origin; false when the seat is
     * empty or user is null.
     */
    public boolean isEmcee(User user) {
        LiveRoomUser emceeUser = mAudioMicViews[0].getLiveUser();
        return emceeUser != null && user != null && emceeUser.getOriginId() == user.getOriginId() &&
                emceeUser.getOrigin() == user.getOrigin();
    }

    /**
     * Owner means matching the live author on origin id and origin; false when any of mLive, its
     * author or user is null.
     */
    public boolean isOwner(User user) {
        return mLive != null && mLive.author != null && user != null && mLive.author.getOriginId() == user.getOriginId()
                && mLive.author.getOrigin() == user.getOrigin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 1001, a logged-in return reloads the user, reconnects the chat room with a
        // fresh server address and refreshes follow state; otherwise the room closes.
        if (requestCode == 1001) {
            if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                mUser = AppHelper.getInstance().getUserInfoProvider().getUser();
                doDisconnectLiveChatRoom();
                mWebSocketPresenter.getWebSocketServerIp();
                refreshFollowStatus();
            } else {
                doClose(true);
            }
        } else if (requestCode == PayPresenter.REQUEST_CODE_PAY_ACTIVITY && resultCode == RESULT_OK) {
            //充值回来
            //把弹窗隐藏
            mGiftBox.hideFirstCharge();
            //重新请求数据
            mGiftBox.initGiftView();
        } else if (requestCode == REQUEST_CHANGE_INTRO && resultCode == RESULT_OK) {
            // The intro is only stored when audio info exists.
            String newIntro = data.getStringExtra("content");
            if (mLiveRoom.audioInfo != null) {
                mLiveRoom.audioInfo.intro = newIntro;
            }
        } else if (requestCode == REQUEST_CHANGE_CAPTION && resultCode == RESULT_OK) {
            String newCaption = data.getStringExtra("content");
            // An empty caption is ignored; a new one updates the title 500ms later.
            if (mLive != null && !TextUtils.isEmpty(newCaption)) {
                mLive.content = newCaption;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(mLive.getContent());
                    }
                }, 500);
            }
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            Uri output = Crop.getOutput(data);
            final String url = output.getPath();

            if (!TextUtils.isEmpty(url)) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getAnchor().getPlatformIdStr());
                mPicGetHelper.submitPicture("https://api.service.example/v1/anchorcover/cover/upload",
                        url, getString(R.string.live_cover_uploading), null, params, new PicGetHelper.UploadCallback() {
                            @Override
                            public void onSuccess(final String uploadUrl) {
                                requestCover();
                            }
                        });
            }
        } else {
            // Any other result is passed to PicGetHelper, which handles the picture pick steps
            // before cropping.
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCallIdle() {
        // When a phone call ends, stream playback returns to the saved volume; onCallOffHook sets
        // it to 0 during the call.
        getStreamMediaAudioPresenter().setVolume(mVolume);
    }

    @Override
    public void onCallOffHook() {
        getStreamMediaAudioPresenter().setVolume(0);
    }

    @Override
    public void onClick(final View view) {
        //关闭不需要检测
        final boolean interceptClick = view.getId() != R.id.btn_close
                //确定不需要检测
                && view.getId() != R.id.btn_confirm;
        if (interceptClick) {
            //检测是否已经登陆
            if (forwardIfNotLogin()) {
                return;
            }
        }

        // Any click dismisses an open seat action list.
        removeAudioActionList();

        mGiftSendPresenter.onClick(view);

        if (view.getId() == R.id.btn_send) {
            // Sending a comment bypasses the fast double click guard that the other buttons go
            // through.
            doSendComment();
        } else {
            if (!AppHelper.isFastDoubleClick()) {
                if (view.getId() == R.id.btn_confirm) { //点击直播完成后的返回按钮
                    doConfirm(false);
                } else if (view.getId() == R.id.live_gift_entry_btn) {
                    showGiftWall();
                } else if (view.getId() == R.id.btn_mic_request) {
                    // A selected request button means seated, so tapping it leaves the user's own
                    // seat; unselected asks to join with position -1.
                    onRequestMicAction(!view.isSelected(), false, getMyMicPosition());
                } else if (view.getId() == R.id.btn_emoji) {
                    showEmojiDialog();
                } else if (view.getId() == R.id.btn_mic) {
                    mMuteBtnClicked = true;
                    // A selected mic button means muted, so this sends the opposite state: a muted
                    // user asks to unmute and vice versa.
                    onRequestMuteMic(getMyMicPosition(), !btnMic.isSelected());
                } else if (view.getId() == R.id.btn_admin) {
                    showAdminList();
                } else if (view.getId() == R.id.btn_more) {
                    doMore();
                } else if (view.getId() == R.id.tv_gift_count_total) {
                    // Emcee or owner may edit the intro in the notice screen.
                    boolean isHost = mUser != null && (isEmcee(mUser) || isOwner(mUser));
                    if (mLiveRoom != null && mLiveRoom.audioInfo != null && mLive != null) {
                        AudioRoomNoticeActivity.launch(this, getRoomId(), mLiveRoom.audioInfo.intro, mLive.content, AudioRoomNoticeActivity.TYPE_INTRO, isHost, REQUEST_CHANGE_INTRO);
                    }
                }
                // Every click that passes the double click guard still reaches the base handler,
                // including the ones handled above.
                super.onClick(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPicGetHelper = new PicGetHelper(this, savedInstanceState);

        // The watch timer starts at creation; initLiveData replaces it when room data is set up.
        mWatchLiveTime = new ElapsedTimer();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel so the end callback cannot hide the panel or post
        // the queue runnable after destroy.
        if (mMicRequestAnimator != null) {
            mMicRequestAnimator.removeAllListeners();
            mMicRequestAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onEmptyClick(View view) {
        mEmpty.setVisibility(View.GONE);
        // Retry reloads only when nothing was loaded; otherwise it just hides the empty view.
        if (mLive == null) {
            loadLiveData();
        }
    }

    @Override
    public void onFollowAnchorSuccess(User anchor) {
        if (anchor != null) {
            // Following the anchor hides the follow button. Following the anchor or any seated
            // user also posts a follow message to the room. Unfollowing the anchor shows the
            // button again.
            if (anchor.isFollow()) {
                boolean refreshMessage = false;
                if (isAnchor(anchor)) {
                    refreshMessage = true;
                    //如果是主播人
                    getAnchor().isFollow = true;

                    btnFollowAnchor.setVisibility(View.GONE);
                    mDecorPresenter.layoutUserInfoBg();
                } else if (getUserPosition(anchor.getOriginId()) != -1) {
                    refreshMessage = true;
                }

                if (refreshMessage) {
                    sendLiveMessageAndRefreshUI(LiveMessage.createFollowMessage(mUser.getOriginId(), anchor.getOriginId()));
                }
            } else if (isAnchor(anchor)) {
                getAnchor().isFollow = false;
                btnFollowAnchor.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptBackPressed() {
        // An open action list takes the back press first.
        if (mAudioActionListView != null) {
            removeAudioActionList();
            return true;
        }

        return super.onInterceptBackPressed();
    }

    @Override
    public boolean onInterceptTapPressed() {
        return onSingleTap();
    }

    @Override
    public void onLiveRoomDataLoaded(JSONObject data) {
        super.onLiveRoomDataLoaded(data);

        // With an audio room id, joins the mic channel (mode 2) under the user's origin id and
        // shows the id in the header.
        String agoraId = getAudioRoomId();
        if (!TextUtils.isEmpty(agoraId)) {
            getStreamMediaAudioPresenter().openMicConnect(2, agoraId, "", mUser.getOriginIdStr());
            tvNickId.setText(agoraId);
            llNickId.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLiveUserClicked() {
        // Emcee or owner get edit rights in the room card. The title is refreshed 500ms after the
        // card closes to pick up caption edits.
        mAudioRoomCardDialog = new AudioRoomCardDialog(getActivity(),
                getRoomId(), getAudioRoomId(), mLive, isEmcee(mUser) || isOwner(mUser));
        DisplayUtils.setNonTransparentNavigationBar(this);
        mAudioRoomCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(mLive.getContent());
                    }
                }, 500);
            }
        });
        mAudioRoomCardDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRequestCloseRoom() {
        ActionDialogBuilder builder = new ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Confirming sends a close message to the room, then leaves seat and mic.
                super.onPositiveActionClicked(fragment);
                LiveMessageBase closeLiveMessage = LiveMessage.createCloseMessage(mUser.getOriginId());
                sendLiveMessageAndRefreshUI(closeLiveMessage);

                passiveCloseLive();
            }
        };
        builder.message(getString(R.string.audio_room_close_hint))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, builder, "audio_close_room");
    }

    public void onRequestEmceeMic(User user) {
        // Sends the given user's emcee flag with their origin id and origin.
        mWebSocketPresenter.sendMessage(new LiveAudioRoomEmceeMicMsg(
                user.getIsEmcee(), user.getOriginId(), user.getOrigin())
        );
    }

    public void onRequestInviteMic(User user, int inviteType) {
        mWebSocketPresenter.sendMessage(new LiveAudioRoomInviteMicMsg(user.getOriginId(), user.getOrigin(),
                inviteType));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_FOR_AUDIO:
                // Only a denied first result for the audio request triggers the explanation
                // prompt; a grant does nothing here.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.askForPermission(getActivity(),
                            getString(R.string.audio_room_request_mic_error));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * UserTalkingListener
     * 用户在说话
     *
     * @param isTalking true:正在交流; false:结束交流
     */
    @Override
    public void onUserTalking(final String userId, final boolean isTalking) {
        // The seat update is handed to the activity's postDelayed instead of running inside the
        // stream callback; unseated talkers are ignored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                final int position = getUserPosition(userId);
                if (position != -1 && position < mAudioMicViews.length) {
                    mAudioMicViews[position].micWave(isTalking);
                }
            }
        });
    }

    @Override
    public void passiveCloseLive() {
        // A seated user first sends a leave (204) for their seat, then the mic connection is
        // closed if still connecting.
        int position = getMyMicPosition();
        if (position != -1) {
            mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(204, position));
        }
        if (getStreamMediaAudioPresenter().isMicConnecting()) {
            getStreamMediaAudioPresenter().closeMicConnect();
        }
    }

    @Override
    protected void refreshLiveData() {
        // Only the owner's end dialog shows stats, and only while it is on screen.
        if (mAudioRoomEndDialog instanceof AudioRoomOwnerEndDialog) {
            if (mAudioRoomEndDialog.getWindow() != null && mAudioRoomEndDialog.isShowing()) {
                ((AudioRoomOwnerEndDialog) mAudioRoomEndDialog).setLiveData(mLiveDuration, mOnlineUserCount,
                        mLiveLikeCount, mLiveGiftTotal);
            }
        }
    }

    public void requestChangeCaption() {
        // The current caption is passed both as text and as intro; the result returns under
        // REQUEST_CHANGE_CAPTION.
        long roomId = getRoomId();
        String intro = mLive.content;
        AudioRoomNoticeActivity.launch(this, roomId, intro, intro, AudioRoomNoticeActivity.TYPE_CAPTION, true, REQUEST_CHANGE_CAPTION);
    }

    public void sendEmoji(long emojiId) {
        sendLiveMessageAndRefreshUI(new LiveAudioRoomMicExpressMsg(emojiId));
    }

    /**
     * Creates room and status objects if needed and sets status 0, the ended value doConfirm
     * reports.
     */
    protected void setLiveRoomStatus() {
        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }
        if (mLiveRoom.roomStatus == null) {
            mLiveRoom.roomStatus = new LiveRoomStatus();
        }
        mLiveRoom.roomStatus.status = 0;
    }

    @Override
    protected void showBtnActions() {
        super.showBtnActions();

        // Example: seated on seat 2 and unmuted gives position 2 and btnMic unselected, so audio
        // is enabled, local audio unmuted and mTalkTime started.
        final int position = getMyMicPosition();

        btnMicRequest.setSelected(position != -1);
        btnEmoji.setVisibility(position != -1 ? View.VISIBLE : View.GONE);
        //记录之前 btnMic 的选中状态
        boolean enableBtnMicBefore = btnMic.isSelected();
        btnMic.setVisibility(position != -1 ? View.VISIBLE : View.GONE);
        //未上麦或麦位静音时选中
        btnMic.setSelected(position == -1 || position >= mAudioMicViews.length || mAudioMicViews[position].isMute());
        //记录当前 btnMic 的选中状态
        boolean enableBtnMicCurrent = btnMic.isSelected();
        // The toast shows only when the button is visible, its state changed, and the change came
        // after a mute button click.
        if (btnMic.getVisibility() == View.VISIBLE && (enableBtnMicBefore != enableBtnMicCurrent) && mMuteBtnClicked) {
            mMuteBtnClicked = false;
            ToastUtils.Short(!enableBtnMicCurrent ? R.string.microphone_opened : R.string.microphone_closeed);
        }
        // Admin list is for an emcee who is not the owner; the more button is for the owner only.
        btnAdmin.setVisibility(isEmcee(mUser) && !isOwner(mUser) ? View.VISIBLE : View.GONE);
        //显示控制按钮
        btnMore.setVisibility(isOwner(mUser) ? View.VISIBLE : View.GONE);
        //两边都相应一下吧, 设置语音通话的状态
        mStreamMediaPresenter.enableAudio(!enableBtnMicCurrent);
        getStreamMediaAudioPresenter().muteLocalAudio(enableBtnMicCurrent);

        if (position != -1) {
            if (mMicTime == null) {
                mMicTime = new ElapsedTimer();
            }
        } else {
            // Leaving resets mMicTime only if the previous call saw a seat, so never seated users
            // keep whatever timer they had.
            if (mMicPosition != -1 && mMicTime != null && mMicTime.getDelta() > 0) {
                mMicTime = null;
            }
        }

        // Unmuted starts the talk timer once; muting clears it only for a user who was seated on
        // the previous call.
        if (!btnMic.isSelected()) {
            if (mTalkTime == null) {
                mTalkTime = new ElapsedTimer();
            }
        } else {
            if (mMicPosition != -1 && mTalkTime != null && mTalkTime.getDelta() > 0) {
                mTalkTime = null;
            }
        }

        // Stored last so the next call can compare against this seat.
        mMicPosition = position;
    }

    public void showEmojiDialog() {
        // The emoji picker opens only while resumed and not finishing; one dialog instance is
        // reused.
        if (isFinishing() || !isOnResume) {
            return;
        }

        if (mAudioRoomEmojiDialog == null) {
            mAudioRoomEmojiDialog = new AudioRoomEmojiDialog(getActivity());
            mAudioRoomEmojiDialog.setCanceledOnTouchOutside(true);
        }
        DisplayUtils.setNonTransparentNavigationBar(this);
        mAudioRoomEmojiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
            }
        });
        mAudioRoomEmojiDialog.show();
    }

    @Override
    public void showGameView() {
        super.showGameView();
        btnMicRequest.setVisibility(View.GONE);
    }

    @Override
    public void showGiftWall() {
        // Picks the first occupied seat in order 0 to 8 that is not the current user. Failing that
        // it uses the user's own seat, and otherwise shows a toast.
        boolean opened = false;
        for (AudioMicView view : mAudioMicViews) {
            LiveRoomUser liveUser = view.getLiveUser();
            if (liveUser != null && !isMe(liveUser)) {
                doGift(liveUser, view.getPosition());
                opened = true;
                break;
            }
        }

        if (!opened) {
            int position = getMyMicPosition();
            if (position != -1 && position < mAudioMicViews.length) {
                doGift(mAudioMicViews[position].getLiveUser(), position);
            } else {
                ToastUtils.Short(R.string.audio_room_send_gift_failed);
            }
        }
    }

    @Override
    protected void showLiveEndLayout() {
        // The plain form is not automatic, so the end dialog appears only while resumed.
        showLiveEndLayout(false);
    }

    @Override
    public void showLoadingBackground() {
        ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_audio_room_bg));
    }

    public void toCloseLive() {
        // Order matters: leave seat and mic while the socket is still connected, then disconnect,
        // then finish through doConfirm.
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        doConfirm(false);
    }

    public void toSelectPic() {
        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
    }

    @Override
    public void toStartLive() {
        // Starting the room only connects the web socket; seat and stream state follow from its
        // messages.
        tryConnectWebSocket();
    }

    public int getUserPosition(String userId) {
        // Returns -1 when the id is absent or mapped to null.
        if (mAudioMicMap.containsKey(userId)) {
            Integer pos = mAudioMicMap.get(userId);
            return pos != null ? pos : -1;
        }
        return -1;
    }

    /**
     * Connecting UI is suppressed in this room; both hooks do nothing.
     */
    @Override
    public void showConnecting() {

    }

    @Override
    protected void showConnectingDelayed() {
    }

    /**
     * Hides gift, red envelope and seat UI and closes any open dialogs. It shows the end dialog
     * when not finishing and either resumed or auto; otherwise it finishes through doConfirm.
     */
    protected void showLiveEndLayout(boolean auto) {
        super.showLiveEndLayout();
        mGiftSendPresenter.hideChooseGift();
        mGiftSendPresenter.hideSendContinue();
        mRedEnvelopesPresenter.hideOnShowInputContentView();
        btnMicRequest.setVisibility(View.GONE);

        ivBackground.setVisibility(View.VISIBLE);

        if (mAudioMicViews != null) {
            for (AudioMicView view : mAudioMicViews) {
                view.setVisibility(View.GONE);
            }
        }

        if (mFollowTipsDialog != null && mFollowTipsDialog.isShowing()) {
            mFollowTipsDialog.dismiss();
        }

        if (mAudioRoomCardDialog != null && mAudioRoomCardDialog.isShowing()) {
            mAudioRoomCardDialog.dismiss();
        }

        if (mAudioRoomEmojiDialog != null && mAudioRoomEmojiDialog.isShowing()) {
            mAudioRoomEmojiDialog.dismiss();
        }

        if (!isFinishing() && (isOnResume || auto)) {
            User anchor = getAnchor();

            // The owner gets the stats dialog, fed by refreshLiveData on show; viewers get the
            // plain end dialog.
            if (isOwner(mUser)) {
                mAudioRoomEndDialog = new AudioRoomOwnerEndDialog(this, anchor, this, getRoomId(), mLiveStreamId);
            } else {
                mAudioRoomEndDialog = new AudioRoomEndDialog(this, anchor, this, getRoomId());
            }
            mAudioRoomEndDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    refreshLiveData();
                    if (mLive != null) {
                        // Shows the room's thumbnail and caption when live data exists.
                        mAudioRoomEndDialog.showInfo(mLive.getThumbUrl(), mLive.content);
                    }
                }
            });
            mAudioRoomEndDialog.show();
        } else {
            doConfirm(false);
        }
    }

    @Override
    protected String provideFrom() {
        return "\u8bed\u97f3\u95f4";
    }

    /**
     * 上麦请求队列
     */
    private Runnable mMicJoinRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Non-emcee users drop all queued requests, so queued requests are lost if the emcee
            // changes before they are shown.
            if (!isEmcee(mUser)) { // 非主持清队列
                mMicRequestQueue.clear();
                return;
            }
            View containerView = findViewById(R.id.container_mic_request);
            // The next request is shown only when the panel is not inflated yet or hidden, so
            // requests appear one at a time.
            if ((containerView == null || containerView.getVisibility() != View.VISIBLE) && !mMicRequestQueue.isEmpty()) {
                onMicJoinRequest(mMicRequestQueue.removeFirst());
            }
        }
    };
}
