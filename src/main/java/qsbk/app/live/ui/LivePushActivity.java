/*
 * Runs the anchor's side of a live broadcast, from the pre-live screen (title, cover, location,
 * share platform, video quality) to pushing video and ending the show. A start tap goes
 * doStartPush, then toStartLive, then createPushStreamUrl, which gets a push URL and stream id
 * from the server. It then either starts the streamer at once or asks the websocket presenter for
 * a server address and starts it later in onLiveRoomDataLoaded. The flags mLiving, inOpenLiving,
 * mSocketConnecting and isAnchorSuspending are shared by all these paths and decide whether each
 * step runs. Closing goes through doCloseLive, which stops the streamer, deletes the server stream
 * and then shows the end dialog or finishes.
 */
package qsbk.app.live.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.LocationCache2;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ShareAdapter;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.model.PushBottomAction;
import qsbk.app.live.presenter.stream.CameraController;
import qsbk.app.live.presenter.stream.PushStreamer;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.presenter.stream.StreamStatusListener;
import qsbk.app.live.presenter.websocket.LivePushWebSocketPresenter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.bottomaction.BottomActionsView;
import qsbk.app.live.utils.BundleDataManager;
import qsbk.app.live.utils.LiveStickerQueue;
import qsbk.app.live.widget.live.LivePushEndDialog;
import qsbk.app.live.widget.pk.PkCloseDialog;

/**
 * Function: 发起直播
 */
@Route(path = "/live/new", extras = 1)
public class LivePushActivity extends LiveBaseActivity implements ShareAdapter.OnShareItemClickListener, View.OnClickListener {
    public static final String TAG = "LivePushActivity";
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, which is two minutes; passed to
     * LocationCache.getLocation in initData when the cached location is read.
     */
    public static final long INNER = 2 * 60 * 1000L;
    private ShareAdapter mShareAdapter;

    protected ArrayList<ShareItem> mShareItems;
    protected ShareItem mSelectedItem;
    protected Share mShare;
    /**
     * Set to true by toStartLive once a start attempt passes its guards, and cleared by
     * doCloseLive. It gates startPush in onLiveRoomDataLoaded, tryConnectWebSocket and the switch
     * to the live layout in onWebSocketConnected.
     */
    private boolean inOpenLiving;
    /**
     * Filled from the "is_first" field of the stream/new response and later passed to
     * statStartLive.
     */
    private boolean isFirstLive;
    /**
     * Becomes true only in the stream listener's onEnterRoom and is reset by doCloseLive; until
     * then tryConnectWebSocket and doRetryPush do nothing.
     */
    private boolean mSocketConnecting = false;
    /**
     * Makes statEndLive report at most once per live; statStartLive clears it for the next live.
     */
    private boolean mEndLiveStated;
    /**
     * The trimmed title captured while the stream/new parameters are built, reused for the start
     * statistic.
     */
    private String mLiveTitle;
    /**
     * 是否尝试了开始直播
     */
    private boolean mTryStartLiveOnResume = true;

    /**
     * Sent as "enable" with stream/new; it starts at 1 and becomes 0 after the first successful
     * response, so later stream requests send 0.
     */
    private int mEnable = 1;
    /**
     * 分享的Tip
     */
    private List<View> mShareTips = new ArrayList<>();
    private GridView mGridView;
    private ImageView ivPixel;
    private SimpleDraweeView ivCover;
    private RelativeLayout rlStartLive;
    private TextView tvPixel, tvLocation;
    private LinearLayout btnStartLive, llPixel, llMoreActions;
    private BottomActionsView bottomActionsView;
    private EditText etContent;

    /**
     * doFontSize multiplies the chat font rate by 1.5 to enlarge and by 1 / 1.5 (about 0.667) to
     * shrink, so two toggles bring the rate back to where it started.
     */
    private float mFontSizeExpandRate = 1.5F;
    /**
     * Starts from the location cache in initData and is replaced by each update from
     * mLocationDelegate; sent with stream/new only when valid and the location toggle is selected.
     */
    private CachedLocation mLocation;
    private TextView tvMuteHint;
    protected PicGetHelper mPicGetHelper;
    /**
     * Local path of the cropped cover, set in onActivityResult; when non-empty, doStartPush
     * uploads it before starting the live.
     */
    protected String mSettedAvatarLocalPath = null;
    /**
     * Set by doAnchorIsGone after it sends a suspend message, and cleared in onConnect, which
     * sends the matching continue message. While set, toStartLive restarts the push even if the
     * streamer reports it is pushing.
     */
    private boolean isAnchorSuspending;
    private LivePushEndDialog mLiveEndDialog;
    private UserPicSelectDialog mUserPicSelectDialog;
    /**
     * Stays false until onLiveRoomDataLoaded, so showAdminList ignores taps made before the room
     * data has arrived.
     */
    private boolean btnAdminIsClickable = false;
    /**
     * Computed lazily as 30dp in onSoftKeyboardChanged the first time it is still zero or less.
     */
    private int mContentOffset;
    /**
     * Limits the recorder-permission dialog in askRecorderPermission to one showing per activity
     * instance.
     */
    private boolean hadAskRecorderPermission = false;

    /**
     * Starts from the saved high-quality setting; onSwitchPixel posts every later change.
     */
    public MutableLiveData<Boolean> qualityLiveData = new MutableLiveData<>(AppSettings.INSTANCE.getLivePushHq());
    /**
     * False means the normal chat font size; doFontSize flips it.
     */
    public MutableLiveData<Boolean> fontSizeLiveData = new MutableLiveData<>(false);
    private LiveStickerQueue mStickerHelper;
    /**
     * The "rtmp_publish_url" from stream/new. mRetryPushRunnable clears it so that the next
     * toStartLive creates a new stream.
     */
    public String mLivePushUrl;
    /**
     * Bound to the activity lifecycle; startLocation enables it, and each location it reports is
     * handed to onLocationChanged.
     */
    private final LocationDelegate mLocationDelegate =
            new LocationDelegate(getLifecycle(), false, location -> onLocationChanged(location));

    /**
     * Builds the five share platforms with result codes 2, 1, 4, 5 and 3 and pre-selects the one
     * whose code equals the saved default. For example, a saved 4 selects the QQ friend item at
     * index 2, shows mShareTips.get(2) and sets mSelectedItem to it. A saved -1 (written when the
     * user deselects) selects none and leaves mSelectedItem null. It indexes mShareTips, so
     * initView must have filled that list first.
     */
    protected void buildShareItems() {
        mShareItems = new ArrayList<>();
        int defaultSecondSelectedIndex = AppSettings.INSTANCE.getLivePushDefaultSharePlatform();

        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat_timeline,
                getString(R.string.share_friend_circle), 2,
                defaultSecondSelectedIndex == 2));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat, getString(R.string.share_wechat_friend),
                1, defaultSecondSelectedIndex == 1));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qq, getString(R.string.share_qq_friend),
                4, defaultSecondSelectedIndex == 4));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qzone, getString(R.string.share_qq_zone),
                5, defaultSecondSelectedIndex == 5));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_sina, getString(R.string.share_sina_weibo),
                3, defaultSecondSelectedIndex == 3));
        // Stops at the first selected item, so at most one tip becomes visible.
        for (int i = 0; i < mShareItems.size(); i++) {
            ShareItem item = mShareItems.get(i);
            if (item.selected) {
                mSelectedItem = item;
                mShareTips.get(i).setVisibility(View.VISIBLE);
                break;
            }
        }
    }


    /**
     * A non-zero room id starts the streamer at once. Otherwise the websocket presenter is asked
     * for a server address, and in this activity the push then starts from onLiveRoomDataLoaded
     * while inOpenLiving is set.
     */
    private void checkRoomIdAndStartPush() {
        if (getRoomId() != 0L) {
            startPush();
        } else {
            mWebSocketPresenter.getWebSocketServerIp(false);
        }
    }

    /**
     * 创建直播流.
     *
     * @param startPush 在创建直播流成功后, 是否需要立即推流.
     */
    private void createPushStreamUrl(final boolean startPush) {
        // Parameters are built lazily in getParams, so they reflect the title, location toggle and
        // screen state at the moment the request is sent.
        String url = "https://api.app.example/v1/live/stream/new";
        HttpClient.getInstance().post(url, new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                mLiveTitle = etContent.getText().toString().trim();
                params.put("content", mLiveTitle);
                params.put("enable", "" + mEnable);
                // Coordinates, city and district go out only when the location toggle is on and a
                // valid location is held; otherwise the stream is created without any location.
                if (tvLocation.isSelected() && mLocation != null && mLocation.isValid()) {
                    params.put("lat", "" + mLocation.latitude);
                    params.put("lon", "" + mLocation.longitude);
                    params.put("city", mLocation.city);
                    params.put("district", mLocation.district);
                }
                params.put("live_source", AppSettings.INSTANCE.getLivePushSource());
                // Requests a cover update only while the pre-live panel is still showing.
                if (isInitUIStatus()) {
                    params.put("req_update_cover", "1");
                }
                return params;
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                // While the pre-live panel is visible, a failure hides the connecting overlay,
                // handles the two special codes and calls resetPushState so the start button works
                // again. Once the live layout is showing, a failure retries the push instead.
                if (isInitUIStatus()) {
                    hideConnecting();
                    if (code == -1116) {
                        mTryStartLiveOnResume = false;
                    } else if (code == -1709) {
                        // For code -1709 the error text is shown in a dialog whose confirm action
                        // opens the authorization flow.
                        DialogBuilder.ActionDialogBuilder builder = new
                                DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                                    @Override
                                    public void onPositiveActionClicked(DialogFragment fragment) {
                                        super.onPositiveActionClicked(fragment);
                                        AppHelper.getInstance().getUserInfoProvider()
                                                .toAuth(LivePushActivity.this.getActivity());
                                    }
                                };
                        builder.message(errorMessage).negativeAction(getString(R
                                .string.setting_cancel))
                                .positiveAction(getString(R.string.auth_right_now));
                        AppHelper.showDialogFragment(getActivity(), builder, "live_push_auth");
                    }
                    resetPushState();
                } else {
                    doRetryPush();
                }
                // Every other code, including the Integer.MAX_VALUE used by onSuccess when parsing
                // fails, is toasted; -1709 is skipped because its dialog already shows the
                // message.
                if (code != -1709) {
                    ToastUtils.Short(errorMessage);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // From here on every stream/new request sends enable=0.
                mEnable = 0;
                mLivePushUrl = response.optString("rtmp_publish_url");
                mLiveStreamId = response.optString("stream_id");
                RemixLogger.d(TAG, "live address:" + mLivePushUrl + ", and stream id:"
                        + mLiveStreamId);
                // The whole response is parsed as a CommonVideo; if that yields null, the call is
                // routed to onFailed with Integer.MAX_VALUE so the failure path handles it.
                mLive = BaseResponseExKt.getResponse(new BaseResponse(response), new TypeToken<CommonVideo>() {
                });
                if (mLive == null) {
                    onFailed(Integer.MAX_VALUE, "stream/new json error ");
                    return;
                }
                // The stream id and push URL are copied onto the model so that sharing and later
                // readers of mLive see them.
                mLive.streamId = mLiveStreamId;
                mLive.rtmpLiveUrl = mLivePushUrl;
                mShare = mLive.share;
                isFirstLive = response.optBoolean("is_first");
                // Sharing runs right after the stream exists and before the push starts, and only
                // when a platform is selected.
                if (mSelectedItem != null) {
                    shareLive();
                }

                // toStartLive passes true here; with false, the stream would only be created and
                // no push would start.
                if (startPush) {
                    checkRoomIdAndStartPush();
                }
            }
        }, "new_push", true);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        super.initView();
        mShareTips.add(findViewById(R.id.tips_share_to_friend_circle));
        mShareTips.add(findViewById(R.id.tips_share_to_wechat));
        mShareTips.add(findViewById(R.id.tips_share_to_qq));
        mShareTips.add(findViewById(R.id.tips_share_to_qzone));
        mShareTips.add(findViewById(R.id.tips_share_to_sina_weibo));

        mGridView = findViewById(R.id.live_grid);

        rlStartLive = findViewById(R.id.layout_start_live);
        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);

        etContent = findViewById(R.id.et_title);
        etContent.requestFocus();

        tvLocation = findViewById(R.id.tv_location);
        btnStartLive = findViewById(R.id.ll_start);
        btnStartLive.setOnClickListener(this);
        llMoreActions = findViewById(R.id.ll_more_actions);
        // Re-applies the transparent navigation bar on each touch of the title; returning false
        // leaves the touch for the EditText to handle normally.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DisplayUtils.setTransparentNavigationBar(getActivity());
                return false;
            }
        });

        AppHelper.addSupportForTransparentStatusBarMargin(llMoreActions);

        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.rl_headline));

        llPixel = findViewById(R.id.ll_pixel);
        ivPixel = findViewById(R.id.iv_start_pixel);
        tvPixel = findViewById(R.id.tv_pixel);
        llPixel.setOnClickListener(this);

        findViewById(R.id.btn_close_live).setOnClickListener(this);
        findViewById(R.id.btn_admin).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);

        findViewById(R.id.ll_switch).setOnClickListener(this);
        findViewById(R.id.ll_start_beauty).setOnClickListener(this);
        findViewById(R.id.ll_start_sticker).setOnClickListener(this);
        findViewById(R.id.ll_start_widget).setOnClickListener(this);
        findViewById(R.id.ll_start_more).setOnClickListener(this);

        bottomActionsView = findViewById(R.id.bottom_actions);
        // Hidden until the "more" or tools panel is opened; onInterceptBackPressed and
        // hideMoreActions hide it again.
        bottomActionsView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Sets the quality label before the streamer is initialised so the pre-live screen shows
        // the saved setting.
        onUpdatePixel();

        // The callbacks drive the connecting overlay: buffering and errors show it, and a
        // connection hides it. Entering the room is what allows the websocket connection.
        mStreamMediaPresenter.init(mCameraView, new StreamStatusListener() {
            @Override
            public void onBuffering() {
                showConnecting();
            }

            @Override
            public void onConnect() {
                hideConnecting();
                if (isShowLiveInfoRequired()) {
                    tvDebugInfo.setVisibility(View.VISIBLE);
                    tvDebugInfo.setText(new StringBuilder(mLive.getLiveUrl()).append("\ncopyright:")
                            .append(Build.MANUFACTURER).append("-").append(Build.MODEL).toString());
                }
                // After a suspension, the first successful connection sends a single continue
                // message; the flag is cleared first so a later connect does not send another.
                if (isAnchorSuspending) {
                    isAnchorSuspending = false;
                    LiveMessageBase wsMessage = LiveMessage.createAnchorContinueMessage(mUser.getOriginId());
                    mWebSocketPresenter.sendMessage(wsMessage);
                }
            }

            @Override
            public void onError() {
                showConnecting();
            }

            @Override
            public void onEnterRoom() {
                // This is the only place mSocketConnecting becomes true, so no websocket
                // connection is tried before the streamer reports the room was entered.
                mSocketConnecting = true;
                tryConnectWebSocket();
            }
        });

        // The title is capped by a CommentLengthFilter configured with 64 and the too-long message
        // resource.
        InputFilter[] filters = {new CommentLengthFilter(64, R.string.comment_too_long)};
        etContent.setFilters(filters);
        // With no user, none of the setup below runs: no user labels, share items, location, mute
        // hint or sticker queue.
        if (mUser == null) return;
        ivAvatar.setImageURI(mUser.headUrl);
        ivCover.setImageURI(mUser.headUrl);

        tvName.setText(mUser.name);
        btnCloseScroll.setVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mUser.nickId)) {
            tvNickId.setText(mUser.nickId);
            if (mUser.isNiceId()) {
                llNickId.setBackgroundResource(R.drawable.bg_noble_nick_id);
                tvNickId.setTextColor(Color.parseColor("#D9B08F"));
                tvNickIdPrefix.setTextColor(Color.parseColor("#D9B08F"));
                tvNickIdPrefix.setText(R.string.live_nice_id);
            }
        } else {
            llNickId.setVisibility(View.GONE);
        }
        // Long-pressing the nick id copies it to the clipboard; returning false does not consume
        // the long press.
        tvNickId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext(), mUser.nickId, R.string.nick_id_copy_success);
                return false;
            }
        });
        tvNobleCount.setVisibility(View.VISIBLE);

        // Runs after initView has filled mShareTips, which buildShareItems indexes.
        buildShareItems();
        mShareAdapter = new ShareAdapter(this, mShareItems, false, this);
        mGridView.setAdapter(mShareAdapter);
        // Location sharing is on by default; doLocation toggles it.
        tvLocation.setSelected(true);

        mLocation = LocationCache.getInstance().getLocation(INNER);
        // Fetches the saved anchor cover, which replaces the avatar set just above when the server
        // returns one.
        requestCover();
        // The first call also inflates the mute-hint stub.
        setMuteButton();
        mStickerHelper = new LiveStickerQueue(this);


        BundleDataManager.getInstance().preload();
    }

    private Unit onLocationChanged(CachedLocation location) {
        // Called with each location reported by mLocationDelegate; the label shows the city once
        // the location is valid.
        mLocation = location;
        refreshLocationUI();
        return null;
    }

    /**
     * On success with a non-empty "cover_url", the cover view shows that image. No failure handler
     * is given, so on error the avatar stays as the cover.
     */
    private void requestCover() {
        String url = "https://api.app.example/v1/anchorcover/cover/data";
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                String url = response.getSimpleDataStr("cover_url");
                if (!TextUtils.isEmpty(url)) {
                    ivCover.setImageURI(url);
                }
            }
        });
    }

    private void statStartLive(boolean isFirstLive) {
        // Cleared at each start so the end of this live can be reported again by statEndLive.
        mEndLiveStated = false;
        User anchor = getAnchor();
        if (anchor == null) {
            StatLogger.w(TAG, "statStartPush: anchor is null, return");
            return;
        }
        LiveStat.statStartLive(anchor, isFirstLive, mLiveTitle);
    }

    /**
     * Sends one event whose text joins a reason marker chosen by the quality setting with the
     * current push URL, for example "ErrorReason: b" + "Url:" + the URL when high quality is on.
     */
    private void statPushConfig() {
        String errorReason;
        String url;
        String className = "live_set_bitrate_config";
        String param = "ErrorReason: ";
        if (isHighQuality()) {
            errorReason = "b";
        } else {
            errorReason = "a\n";
        }
        url = "Url:";
        StatManager.onEvent(className, param + errorReason + url + mLivePushUrl);
    }

    /**
     * Reports the end of a live only once, only after a non-zero duration, and only with an
     * anchor; the flag is set after the report so an early return can be retried later.
     */
    private void statEndLive() {
        if (mEndLiveStated) {
            StatLogger.e(TAG, "statCloseLive: mLiveEndedStated is true, return");
            return;
        }
        if (mLiveDuration == 0) {
            StatLogger.e(TAG, "statCloseLive: mLiveDuration is 0, return");
            return;
        }
        User anchor = getAnchor();
        if (anchor == null) {
            StatLogger.e(TAG, "statCloseLive: anchor is null, return");
            return;
        }
        LiveStat.statEndLive(anchor, mLiveDuration, mOnlineUserCount, mLiveGiftCount, mLiveLikeCount);
        mEndLiveStated = true;
    }

    @Override
    public void passiveCloseLive() {
        // Stops pushing but keeps the server stream (false), so the same stream can be pushed
        // again.
        stopPush(false);
    }

    public boolean isHighQuality() {
        return AppSettings.INSTANCE.getLivePushHq();
    }

    public boolean isMute() {
        // Returns the presenter's local-audio-open flag as it stands, so true means audio is on.
        return mStreamMediaPresenter.mLocalAudioOpen;
    }

    @Override
    public User getAnchor() {
        return mUser;
    }

    @Override
    public void doMicConnect(User user) {
        // A PK room refuses mic connection with a toast, and so does an invitation that is already
        // in progress; otherwise a mic message carrying 1 and the guest's origin and id is sent.
        if (isInPkMode()) {//如果是连pk直播间的话，不能连麦
            ToastUtils.Short(R.string.live_mic_pk_limit);
            return;
        }
        if (!isMicConnecting()) {
            sendLiveMessageAndRefreshUI(LiveMessage.createMicMessage(mUser.getOriginId(), 1, "",
                    user.getOrigin(), user.getOriginId()));
        } else {
            ToastUtils.Short(R.string.live_mic_inviting_limit);
        }
    }

    @Override
    public void doConfirm(boolean isMenuDialog) {
        // Dismisses the end dialog if it is showing, then finishes the activity.
        if (mLiveEndDialog != null && mLiveEndDialog.isShowing())
            mLiveEndDialog.dismiss();

        finish();
    }

    @Override
    public void doClose(Boolean isAdmin) {
        // An open bottom panel or render feature is closed first and consumes the press.
        if (onInterceptBackPressed()) return;
        if (isInPkMode() && mLiving) {
            // In PK while live, the close dialog gets status 2 when pkStatus is 6 and 3 otherwise;
            // confirming it closes the PK and ends the live normally.
            int pkStatus = mLive.pkStatus == 6 ? 2 : 3;
            PkCloseDialog pkCloseDialog = new PkCloseDialog(this, pkStatus);
            pkCloseDialog.positiveActionClickListener(view -> onPkCloseLiveClicked(view)).show();
        } else if ((isAnchorSuspending || getStreamMediaPushPresenter().isPushing() || isMicConnecting()) && mLiving) {
            DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    if (isInPkMode()) {
                        mPkPresenter.closeMicConnect();
                    } else {
                        mMicPresenter.doMicCloseConfirm();
                    }
                    doCloseLive(true);
                }
            };
            builder.message(getString(R.string.live_close_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, builder, "live_push_close");
        } else {
            // Before the live has really started this closes without the end layout and finishes
            // the activity.
            doCloseLive(false);
        }
    }

    private void doFaceUnityBeauty(LiveFacePictureMessage msg) {
        mStickerHelper.applySticker(msg);
    }

    /**
     * Returning true means the message is consumed here and the base class never sees it.
     */
    @Override
    protected boolean filterMessage(LiveMessage wsMessage) {
        switch (wsMessage.getMessageType()) {
            case 25:
                // Type 25 restarts the push and is consumed.
                doRetryPush();
                return true;
            case 6:
                LiveGiftMessage giftMessage = (LiveGiftMessage) wsMessage;
                // A PK magic gift marks the punishment result, restores the sticker and clears
                // queued punishment stickers; the gift still goes on to the base handling because
                // this case returns false.
                if (giftMessage.isPkMagicGift()) { //pk过程中发送药水
                    RemixLogger.w(TAG, "pk 送药水");
                    mPkPresenter.setPkPunishResult(true);
                    mRenderPresenter.recoverSticker();
                    mStickerHelper.clearPkPunishMessage();
                }
                return false;
            case 13:
                LiveSystemMessage msg = (LiveSystemMessage) wsMessage;
                // Type 13 is consumed unless it is a normal-type system message.
                return !msg.isNormalType();
            case 114:
                // Type 114 applies the received face sticker through the sticker queue and is
                // consumed.
                doFaceUnityBeauty((LiveFacePictureMessage) wsMessage);
                return true;
            default:
                break;
        }
        return super.filterMessage(wsMessage);
    }

    private void doRetryPush() {
        // Retries only during a live whose room was entered; it stops the push but keeps the
        // stream and then hands mRetryPushRunnable to doReconnectLive.
        if (mLiving && mSocketConnecting) {
            RemixLogger.d(TAG, "live retry push...");
            stopPush(false);
            doReconnectLive(mRetryPushRunnable);
        }
    }

    public StreamMediaPresenter getMediaPushPresenter() {
        return mStreamMediaPresenter;
    }

    public void doStartPush() {
        KeyBoardUtils.hideSoftInput(this);
        // Missing camera permission only triggers the request and returns; the user has to tap
        // start again after granting it.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA});
            return;
        }
        // If the camera still cannot be used while the activity is in the foreground, the settings
        // dialog is shown instead of starting.
        if (!isCameraEnabled() && isOnResume && !isFinishing()) {
            askCameraPermission();
            return;
        }

        // mLiving is set and the button is disabled before any network work, so repeated taps are
        // ignored; upload failure or resetPushState turn the button back on.
        mLiving = true;
        btnStartLive.setEnabled(false);

        DisplayUtils.setTransparentNavigationBar(LivePushActivity.this);

        // A chosen local cover is uploaded first, and the live starts only after the upload
        // succeeds.
        if (!TextUtils.isEmpty(mSettedAvatarLocalPath)) {
            mPicGetHelper.submitPicture("https://api.app.example/v1/anchorcover/cover/upload",
                    mSettedAvatarLocalPath, getString(R.string.live_cover_uploading), new PicGetHelper.UploadCallback() {
                        @Override
                        public void onFail() {
                            super.onFail();
                            btnStartLive.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String url) {
                            toStartLive();
                        }
                    });
        } else {
            ConfigResponse config = TemplateUtils.instance().getConfig();
            // With no config or no bitrate map, a config refresh is requested before starting;
            // toStartLive does not wait for it.
            if (config == null || config.bitrateMap == null) {
                TemplateUtils.instance().updateConfigInfo(true, getAnchor());
            }
            toStartLive();
        }
    }

    @Override
    public void toStartLive() {
        // Nothing is started during a mic connection or PK, and the connecting overlay is hidden.
        if (isMicConnecting() || isInPkMode()) {
            hideConnecting();
            return;
        }

        // Proceeds only during a live, in the foreground and not finishing, and only when the
        // camera is off, the streamer is not pushing, or the anchor is suspended. This is why
        // onNetworkConnected, onCallIdle and the retry runnable can all call it safely while
        // pushing.
        if (mLiving && isOnResume && !isFinishing() &&
                (!isCameraEnabled() || !getStreamMediaPushPresenter().isPushing() || isAnchorSuspending)) {
            mStickerHelper.clearPkPunishMessage();//开播时清除PK的缓存道具
            inOpenLiving = true;
            mTryStartLiveOnResume = true;
            // An existing push URL and stream id are reused. Otherwise a new stream is created
            // with startPush set to true, which then goes through checkRoomIdAndStartPush.
            if (!TextUtils.isEmpty(mLivePushUrl) && !TextUtils.isEmpty(mLiveStreamId)) {
                if (getRoomId() > 0) {
                    startPush();
                } else {
                    mWebSocketPresenter.getWebSocketServerIp(false);
                }
            } else {
                showConnecting();
                createPushStreamUrl(true);
            }
        }
    }

    public void doSwitchCamera() {
        getStreamMediaCameraPresenter().switchCamera();
    }

    public void doFontSize() {
        Boolean isExpand = false;
        try {
            // A failure to read or unbox the current value leaves isExpand false. Example: false
            // becomes true with rate 1.5, and the next call turns it back to false with rate 1 /
            // 1.5.
            isExpand = !fontSizeLiveData.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fontSizeLiveData.setValue(isExpand);
        mAdapter.setFontSizeRate(isExpand ? mFontSizeExpandRate : (1.0F / mFontSizeExpandRate));
    }

    public void doLocation() {
        // The toggle flips before the service check. When the service is off, the settings screen
        // opens and the toggle stays selected; onResume then calls refreshLocationUI, which
        // deselects it if the service is still off.
        tvLocation.setSelected(!tvLocation.isSelected());
        if (tvLocation.isSelected()) {
            boolean locationEnabled = isLocationServiceEnabled();
            if (!locationEnabled) {
                // Falls back to the general settings screen if the location settings screen cannot
                // be started.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                refreshLocationUI(locationEnabled);
            }
        } else {
            tvLocation.setText(R.string.live_location_off);
        }
    }

    public void doMute() {
        // Flips local audio, tells the camera presenter its parameters changed, then syncs the
        // mute hint.
        mStreamMediaPresenter.enableAudio(!mStreamMediaPresenter.mLocalAudioOpen);
        getStreamMediaCameraPresenter().onCameraParamsChanged();
        setMuteButton();
    }

    public void onSwitchPixel() {
        // Flips and saves the high-quality setting, then re-applies encoder parameters so a
        // running push picks up the new bitrate; postValue delivers the LiveData change
        // asynchronously.
        boolean isHighQuality = !isHighQuality();
        qualityLiveData.postValue(isHighQuality);
        AppSettings.INSTANCE.setLivePushHq(isHighQuality);
        ToastUtils.Long(isHighQuality ? R.string.live_hd_hint : R.string.live_sd_hint);
        onUpdatePixel();
        getStreamMediaPushPresenter().updateVideoEncodeParam();
    }

    // 开播时可以进行码率切换
    public void doSwitchPixelInLiving() {
        //在pk或者开麦的情况下，不能切换码率
        if (!isInPkMode() && !isMicConnecting()) {
            // Confirmation is required during a live; the message names the quality that would be
            // switched to.
            DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    onSwitchPixel();
                }
            };
            builder.message(getString(isHighQuality() ? R.string.live_switch_sd : R.string.live_switch_hd))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, builder, "live_push_hq");
        } else {
            ToastUtils.Short(R.string.live_switch_error);
        }
    }

    private CameraController getStreamMediaCameraPresenter() {
        // mStreamMediaPresenter is used in both roles, so it must implement CameraController, or
        // the cast throws ClassCastException.
        return (CameraController) mStreamMediaPresenter;
    }

    private PushStreamer getStreamMediaPushPresenter() {
        // Same object as above, viewed as a PushStreamer; the cast throws if the presenter does
        // not implement it.
        return (PushStreamer) mStreamMediaPresenter;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.live_push_activity;
    }


    public void doPk() {
        hideCameraDistanceGuide();
        hideMoreActions();
        // System versions below 16 cannot use PK and only get a toast; the statistic at the end is
        // logged in every branch.
        if (AppInfo.getSystemSDKInt() < 16) {
            ToastUtils.Long(R.string.live_pk_system_low_tips);
        } else if (isInPkMode()) {
            //关闭弹窗
            int pkStatus = mLive.pkStatus == 6 ? 1 : 3;
            String tips = mLiveRoom != null ? mLiveRoom.pkCloseTips : null;
            PkCloseDialog pkCloseDialog = new PkCloseDialog(this, pkStatus, tips);
            pkCloseDialog.positiveActionClickListener(view1 -> onPkCloseClicked(view1)).show();
        } else {
            // Outside PK, the PK list dialog is opened with 0L.
            mPkPresenter.showPkListDialog(0L);
        }

        LiveStat.PkStat.statPkIconClick();
    }

    private void onPkCloseClicked(View view) {
        mPkPresenter.closePk();
    }

    private void onPkCloseLiveClicked(View view) {
        mPkPresenter.closePk();
        doCloseLive(true);
    }

    public void hideCameraDistanceGuide() {
        View cameraDistanceGuide = findViewById(R.id.iv_anchor_camera_distance_guide);
        // Missing or already hidden guides are left untouched.
        if (cameraDistanceGuide != null && cameraDistanceGuide.getVisibility() != View.GONE)
            cameraDistanceGuide.setVisibility(View.GONE);
    }

    public void doPkStop() {
        mRenderPresenter.recoverSticker();
    }

    @Override
    public void onClick(View v) {
        // The click tracker runs first for every click, then the view id picks the action; ids not
        // listed here go to the base class.
        com.bytedance.applog.tracker.Tracker.onClick(v);
        if (v.getId() == R.id.iv_mute)//静音
        {
            doMute();
        } else if (v.getId() == R.id.ll_start_beauty)//美颜
        {
            doBeauty();
        } else if (v.getId() == R.id.iv_switch_camera//开播后切换前后摄像头
                || v.getId() == R.id.ll_switch)//快速直播，切换前后摄像头
        {
            doSwitchCamera();
        } else if (v.getId() == R.id.ll_start) {
            doStartPush();
        } else if (v.getId() == R.id.btn_close_live)//开播后关闭直播间
        {
            doClose(true);
        } else if (v.getId() == R.id.btn_admin) {
            showAdminList();
        } else if (v.getId() == R.id.ll_location) {
            doLocation();
        } else if (v.getId() == R.id.iv_cover) {
            toSelectPic();
        } else if (v.getId() == R.id.btn_confirm) {
            doConfirm(false);
        } else if (v.getId() == R.id.btn_more) {
            doMore();
        } else if (v.getId() == R.id.ll_pixel) {
            onSwitchPixel();
        } else if (v.getId() == R.id.ll_start_sticker) {
            doSticker();
        } else if (v.getId() == R.id.ll_start_widget) {
            doShowWidget();
        } else if (v.getId() == R.id.ll_effect) {
            mRenderPresenter.showFeature("effect");
        } else if (v.getId() == R.id.ll_start_more) {
            // The start-screen "more" panel shows fixed entries 5, 4 and 6, and only when the
            // panel is not already open.
            if (bottomActionsView.getVisibility() == View.GONE) {
                List<Integer> entryIds = new ArrayList<>();
                entryIds.add(5);
                entryIds.add(4);
                entryIds.add(6);
                showMoreActions(entryIds);
            }
        } else super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // PicGetHelper receives the saved-state bundle and is created here, before any cover
        // selection can use it.
        mPicGetHelper = new PicGetHelper(this, bundle);
        StatLogger.onEvent("mobile_anchor_start_visit");
    }

    protected void doMore() {
        // Does nothing while the panel is open; back or hideMoreActions closes it.
        if (bottomActionsView.getVisibility() == View.GONE) {
            showMoreActions();
        }
    }

    public void doBeauty() {
        // The more panel is closed first so it does not sit over the beauty panel.
        hideMoreActions();
        mRenderPresenter.showFeature("effect");
    }

    public void doSticker() {
        hideMoreActions();
        mRenderPresenter.showFeature("sticker");
    }

    public void doShowWidget() {
        if (mLiveWidgetPresenter != null) {
            mLiveWidgetPresenter.doMenuWidget();
        }
    }


    public void showToolsView() {
        // Dims the chat list to 0.3 and makes the navigation bar opaque while the panel is open;
        // hideMoreActions reverts both.
        bottomActionsView.title("装饰美化")
                .bind(PushBottomAction.createToolActions(this))
                .setVisibility(View.VISIBLE);

        mAdapter.setAlpha(0.3F);

        DisplayUtils.setNonTransparentNavigationBar(this);
    }

    public void doPunchIn() {
        if (mLiveButtonPresenter != null)
            mLiveButtonPresenter.doPunchIn();
    }

    public void doSendExitMsg() {
        // Sends the close message for the anchor through the same path as other live messages.
        sendLiveMessageAndRefreshUI(LiveMessage.createCloseMessage(mUser.getOriginId()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground marks the anchor as away and stops the push without deleting the
        // stream.
        doAnchorIsGone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user ends the live without the end layout and finishes.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            doCloseLive(false);
        } else {
            getStreamMediaCameraPresenter().onResume();
            // During a live, the websocket is reconnected; before it, the location label is
            // refreshed, which covers returning from the location settings opened by doLocation.
            if (mLiving) {
                tryConnectWebSocket();
            } else {
                refreshLocationUI();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            doCloseLive(false);
        }
    }

    /**
     * Single choice that can be toggled off: tapping the selected item deselects it and saves -1.
     * Example: with WeChat (index 1) selected, tapping index 3 clears it, selects QQ Zone, shows
     * its tip and saves result code 5.
     */
    @Override
    public void onShareItemClicked(int position) {
        for (int i = 0; i < mShareItems.size(); i++) {
            View tipsView = mShareTips.get(i);
            tipsView.setVisibility(View.GONE);
            ShareItem item = mShareItems.get(i);
            if (i == position) {
                item.selected = !item.selected;
                if (item.selected) {
                    tipsView.setVisibility(View.VISIBLE);
                }
            } else {
                item.selected = false;
            }
        }
        mShareAdapter.notifyDataSetChanged();

        ShareItem item = mShareItems.get(position);
        if (item.selected) {
            mSelectedItem = item;
            AppSettings.INSTANCE.setLivePushDefaultSharePlatform(item.resultCode);
        } else {
            mSelectedItem = null;
            AppSettings.INSTANCE.setLivePushDefaultSharePlatform(-1);
        }
    }

    @Override
    public void onSoftKeyboardChanged(int visibleHeightPrevious, boolean keyboardShown) {
        // Only the pre-live panel is moved, and only on SDK versions above 18; during the live the
        // base class handles the keyboard.
        if (isInitUIStatus()) {
            int systemSDKInt = AppInfo.getSystemSDKInt();
            if (systemSDKInt <= 18) return;
            if (mContentOffset <= 0) mContentOffset = DisplayUtils.dp2Px(30);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlStartLive.getLayoutParams();
            // Bottom margin = previous visible height − hidden navigation height − (keyboard shown
            // ? 0 : offset). Example: 800 px visible, 0 navigation, keyboard hidden, offset 90 px
            // (30dp at density 3) gives a margin of 710 px.
            layoutParams.bottomMargin = visibleHeightPrevious - getNavigationHideHeight() - (keyboardShown ? 0 : mContentOffset);
            rlStartLive.setLayoutParams(layoutParams);
        } else {
            super.onSoftKeyboardChanged(visibleHeightPrevious, keyboardShown);
        }
    }

    private boolean isInitUIStatus() {
        // The pre-live panel is visible until showLiveStartLayout or showLiveEndLayout hides it,
        // so this tells the two screens apart.
        return rlStartLive.getVisibility() == View.VISIBLE;
    }

    /**
     * Confirming opens the system settings; if that screen cannot be started, a toast tells the
     * user to turn on the camera permission.
     */
    private void askCameraPermission() {
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.Short(getString(R.string.video_record_turn_on_camera_permission));
                }
            }
        };
        builder.message(getString(R.string.video_record_camera_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return before super, so neither the base class nor PicGetHelper sees
        // cancelled picks.
        if (resultCode != RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Crop.REQUEST_CROP:
                if (data != null) {
                    Uri uri = Crop.getOutput(data);
                    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        mSettedAvatarLocalPath = path;
                        ivCover.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivCover.setImageURI(Uri.parse("file://" + mSettedAvatarLocalPath));
                            }
                        }, 500L);
                    }
                }
                break;
            default:
                // All other request codes, such as camera or gallery picks, go to PicGetHelper,
                // which drives the crop step.
                mPicGetHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void showLiveStartLayout() {
        super.showLiveStartLayout();
        // Swaps the pre-live panel and its top actions for the live layout and shows the camera
        // distance guide.
        dynamicAdjustContain.setVisibility(View.VISIBLE);
        rlStartLive.setVisibility(View.GONE);
        llMoreActions.setVisibility(View.GONE);

        showCameraDistanceGuide();
    }


    @Override
    protected void showBtnActions() {
        super.showBtnActions();

        btnMore.setVisibility(View.VISIBLE);
    }


    private void showCameraDistanceGuide() {
        View cameraDistanceGuide = findViewById(R.id.iv_anchor_camera_distance_guide);
        if (cameraDistanceGuide != null) {
            cameraDistanceGuide.setVisibility(View.VISIBLE);
            // The guide hides itself after 30 * 1000 = 30000 ms, unless doPk or PK buffering hides
            // it earlier.
            postDelayed(this::hideCameraDistanceGuide, 30 * 1000L);
        }
    }

    private void setMuteButton() {
        // A ViewStub can be inflated only once, so the inflated TextView is kept and later calls
        // only change its visibility.
        if (tvMuteHint == null) {
            ViewStub viewStub = findViewById(R.id.viewstub_mute_hint);
            tvMuteHint = (TextView) viewStub.inflate();
        }
        boolean visible = !mStreamMediaPresenter.mLocalAudioOpen;
        // The hint is visible exactly when local audio is off.
        tvMuteHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onCallOffHook() {
        // An answered call suspends the anchor as in onStop; when the call ends, onCallIdle
        // restarts through toStartLive, whose guard passes because isAnchorSuspending is set.
        doAnchorIsGone();
    }

    @Override
    public void onCallIdle() {
        toStartLive();
        tryConnectWebSocket();
    }

    private void doAnchorIsGone() {
        // At most one suspend message is sent per suspension because the flag is checked and then
        // set; the push is stopped in every case, and the stream is kept.
        if (getStreamMediaPushPresenter().isPushing() && !isAnchorSuspending) {
            LiveMessageBase wsMessage = LiveMessage.createAnchorSuspendMessage(mUser.getOriginId());
            mWebSocketPresenter.sendMessage(wsMessage);
            isAnchorSuspending = true;
        }
        stopPush(false);
    }


    private void onUpdatePixel() {
        boolean isHighQuality = isHighQuality();
        // Both the label and the icon follow the saved high-quality setting.
        int pixelName = isHighQuality ? R.string.live_hd : R.string.live_sd;
        int pixelIcon = isHighQuality ? R.drawable.ic_hd : R.drawable.ic_sd;
        tvPixel.setText(pixelName);
        ivPixel.setImageResource(pixelIcon);
    }

    private boolean isCameraEnabled() {
        return getStreamMediaCameraPresenter().isCameraEnabled();
    }

    private void showMoreActions(List<Integer> entryIds) {
        // Shows the given entry ids with no title, dims the chat list and makes the navigation bar
        // opaque.
        bottomActionsView.title(null)
                .bind(PushBottomAction.createMoreActions(this, entryIds))
                .setVisibility(View.VISIBLE);

        mAdapter.setAlpha(0.3F);

        DisplayUtils.setNonTransparentNavigationBar(this);
    }

    private void showMoreActions() {
        RedEnvelopesConfig redEnvelopesConfig = TemplateUtils.instance().getRedEnvelopesConfig();
        bottomActionsView.title(null)
                .bind(PushBottomAction.createMoreActions(this, redEnvelopesConfig != null && redEnvelopesConfig.enable))
                .setVisibility(View.VISIBLE);

        mAdapter.setAlpha(0.3F);
        DisplayUtils.setNonTransparentNavigationBar(this);
    }

    private void hideMoreActions() {
        bottomActionsView.setVisibility(View.GONE);
        mAdapter.setAlpha(1.0f);
        // Restores full chat opacity and the transparent navigation bar when needed.
        setTransparentNavigationBarIfNeed();
    }


    private boolean isLocationServiceEnabled() {
        return LocationCache2.getInstance().isLocationServiceEnabled(this);
    }

    private boolean refreshLocationUI(boolean enabled) {
        // A disabled state deselects the toggle and shows the off label. A valid location shows
        // its city; otherwise "locating" is shown and the location delegate is enabled. The
        // argument is returned unchanged.
        if (!enabled) {
            tvLocation.setSelected(false);
            tvLocation.setText(R.string.live_location_off);
        } else if (mLocation != null && mLocation.isValid()) {
            tvLocation.setText(mLocation.city);
        } else {
            tvLocation.setText(R.string.live_locating);
            startLocation();
        }
        return enabled;
    }

    private boolean refreshLocationUI() {
        boolean enabled = isLocationServiceEnabled();
        // Passes "service on and toggle selected" but returns only the service state. Example:
        // service on and toggle off shows the off label and returns true.
        refreshLocationUI(enabled && tvLocation.isSelected());
        return enabled;
    }

    private void startLocation() {
        // Enabling the delegate makes it report locations to onLocationChanged.
        mLocationDelegate.setEnabled(true);
    }

    public void toSelectPic() {
        // No dialog is shown for a missing or finishing activity; otherwise one dialog instance is
        // created and reused.
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the picture dialog can continue a camera or storage
        // pick.
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void doLiveClose() {
        super.doLiveClose();
        // Ends normally with the end layout but without sending the exit message.
        doCloseLive(true, false);
    }

    public void resetPushState() {
        // Clears the live flag and re-enables the start button after a failed start.
        mLiving = false;
        btnStartLive.setEnabled(true);
    }

    private void requestLocationPermission() {
        try {
            // The dialog appears only on Android M and later, and only when both coarse and fine
            // location are denied; confirming opens this app's settings page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                DialogBuilder.ActionDialogBuilder locationBuilder = new DialogBuilder.ActionDialogBuilder(R.style
                        .SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        AppSettingsUtils.jumpAppDetailSettings(getActivity());
                    }
                };
                locationBuilder.message(getString(R.string.live_push_location_tips))
                        .negativeAction(getString(R.string.setting_cancel))
                        .positiveAction(getString(R.string.live_to_open));
                AppHelper.showDialogFragment(this, locationBuilder, "live_push_location");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLiveRoomDataLoaded(JSONObject dataJson) {
        // Enabled before super so the admin list is usable as soon as the room data is in place.
        btnAdminIsClickable = true;
        super.onLiveRoomDataLoaded(dataJson);
        mWishGiftPresenter.initWishEntranceLabelView(mLiveRoom);
        mFamilyPresenter.loadFamilySupport();

        // Completes a pending start: toStartLive or checkRoomIdAndStartPush asked for a server
        // address, and the push begins once the room data arrives.
        if (inOpenLiving) {
            startPush();
        }
    }

    @Override
    protected void onLiveUserClicked() {
        // User taps are ignored on the pre-live screen.
        if (mLiving) {
            super.onLiveUserClicked();
        }
    }

    @Override
    protected void initWebSocketPresenter() {
        // The base class is given a push-specific websocket presenter, which the start path uses
        // for getWebSocketServerIp and sendMessage.
        mWebSocketPresenter = new LivePushWebSocketPresenter(this);
    }

    /**
     * 停止拉流
     *
     * @param deleteStream 是否删除直播流
     */
    public void stopPush(boolean deleteStream) {
        // The local streamer always stops. The server stream is deleted only outside PK, when
        // asked, and when an id exists; clearing the id on success makes the next toStartLive
        // create a new stream.
        getStreamMediaPushPresenter().stopPush(deleteStream);

        if (!isInPkMode() && deleteStream && !TextUtils.isEmpty(mLiveStreamId)) {
            HttpClient.getInstance().post("https://api.app.example/v1/live/stream/delete", new ApiRequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("stream_id", mLiveStreamId);
                    return params;
                }

                @Override
                public void onSuccess(JSONObject response) {
                    mLiveStreamId = null;
                }
            }, "delete_live", true);
        }
    }

    private void stopPush() {
        // Stops and deletes the stream; used by doCloseLive and onDestroy.
        stopPush(true);
    }

    /**
     * 开始拉流
     */
    private void startPush() {
        RemixLogger.d(TAG, "live start push " + mLiving);

        // Any current push is stopped first, keeping the stream, so a restart never runs two
        // pushes; the mic channel is then set to the stream id before pushing.
        stopPush(false);
        if (mMicPresenter != null) {
            mMicPresenter.setMicChannel(mLiveStreamId);
        }

        getStreamMediaPushPresenter().startPush(mLivePushUrl, mLiveStreamId);
    }

    @Override
    protected void tryConnectWebSocket() {
        // Connects only after a start attempt and after the streamer entered the room.
        if (inOpenLiving && mSocketConnecting) {
            super.tryConnectWebSocket();
        }
    }

    private void askRecorderPermission(boolean isException) {
        // A missing permission is only requested. Otherwise the lack of a recorder is logged and
        // counted on every call, but the dialog appears once.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO});
            return;
        }

        RemixLogger.d(TAG, "live push without recorder, because Exception: " + isException);
        StatManager.onEvent("live_push_without_recorder", "isException: " + isException);

        //只允许提示一次
        if (hadAskRecorderPermission) {
            return;
        }

        hadAskRecorderPermission = true;
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style
                .SimpleDialog_Fullscreen) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.Short(getString(R.string.video_record_turn_on_recorder_permission));
                }
            }
        };
        builder.message(getString(R.string.video_record_recorder_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    public void doCloseLive(boolean isNormalEndLive, boolean bSendExitMsg) {
        // Clears all three live flags before stopping, so callbacks that arrive later do not
        // restart anything.
        if (bSendExitMsg) {
            doSendExitMsg();
        }
        mLiving = false;
        inOpenLiving = false;
        mSocketConnecting = false;
        stopPush();
        // A normal end shows the end layout; any other end disconnects the chat room and finishes.
        if (isNormalEndLive) {
            showLiveEndLayout();
        } else {
            doDisconnectLiveChatRoom();
            finish();
        }
    }

    @Override
    protected void onNetworkConnected() {
        // 网络恢复，尝试重新拉流
        super.onNetworkConnected();
        // toStartLive only restarts if a live is running and not already pushing.
        toStartLive();
    }

    @Override
    protected void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        // Losing the network stops the push but keeps the stream, so onNetworkConnected can reuse
        // it.
        stopPush(false);
    }

    private void doCloseLive(boolean isNormalEndLive) {
        // This overload always sends the exit message.
        doCloseLive(isNormalEndLive, true);
    }

    @Override
    protected void onDestroy() {
        // Releases render, sticker and bundle resources, deletes the stream, and removes the retry
        // runnable so it cannot start a push after destruction.
        if (mRenderPresenter != null) {
            mRenderPresenter.deInit();
        }
        if (mStickerHelper != null) {
            mStickerHelper.clear();
        }
        BundleDataManager.getInstance().clear();
        stopPush();
        removeDelayed(mRetryPushRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onInterceptBackPressed() {
        // Returning true consumes the back press. The open panel is closed first, then an open
        // render feature; only when neither is open does the base class decide.
        if (bottomActionsView.getVisibility() == View.VISIBLE) {
            hideMoreActions();
        } else {
            if (!mRenderPresenter.isShowing()) {
                return super.onInterceptBackPressed();
            }
            mRenderPresenter.closeFeature();
        }
        return true;
    }

    @Override
    public void showAdminList() {
        // Ignored until onLiveRoomDataLoaded has set btnAdminIsClickable.
        if (btnAdminIsClickable) {
            hideMoreActions();
            super.showAdminList();
        }
    }

    @Override
    public void showSendRedEnvelopesDialog() {
        // Closes the more panel before the red-envelope dialog opens over it.
        hideMoreActions();
        super.showSendRedEnvelopesDialog();
    }

    protected void shareLive() {
        // Shares mLive to the platform chosen in onShareItemClicked using its result code; nothing
        // is shared with no selection.
        if (mSelectedItem != null) {
            AppHelper.getInstance().getUserInfoProvider().toShare(getActivity(), mLive, mSelectedItem.resultCode);
        }
    }

    @Override
    public void onWebSocketConnected() {
        super.onWebSocketConnected();
        // Only a connection made during a start attempt switches to the live layout and logs the
        // quality and start statistics.
        if (inOpenLiving) {
            showLiveStartLayout();
            statPushConfig();
            statStartLive(isFirstLive);
            mWishGiftPresenter.showAnchorMakeWishGiftGuide(mLiveRoom);
        }
    }


    @Override
    public void showConnecting() {
        super.showConnecting();
        // In PK, the camera distance guide is hidden whenever the connecting overlay appears.
        if (mPkPresenter.isInPkMode()) {
            hideCameraDistanceGuide();
        }
    }

    /**
     * 结束直播后展示结束弹窗
     */
    @Override
    protected void showLiveEndLayout() {
        super.showLiveEndLayout();
        bottomActionsView.setVisibility(View.GONE);
        rlStartLive.setVisibility(View.GONE);
        if (tvMuteHint != null) {
            tvMuteHint.setVisibility(View.GONE);
        }

        // The camera is closed, so the preview stops once the end screen appears.
        getStreamMediaCameraPresenter().closeCamera();

        //隐藏距离引导
        View cameraDistanceGuide = findViewById(R.id.iv_anchor_camera_distance_guide);
        if (cameraDistanceGuide != null) {
            cameraDistanceGuide.setVisibility(View.GONE);
        }

        // If the activity is finishing or in the background it simply finishes; otherwise one end
        // dialog is shown, and a dialog already showing is not replaced.
        if (isFinishing() || !isOnResume) {
            finish();
        } else if (mLiveEndDialog == null || !mLiveEndDialog.isShowing()) {
            mLiveEndDialog = new LivePushEndDialog(this, getAnchor(), this, getRoomId(), mLiveStreamId);
            mLiveEndDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Fills the dialog with live statistics as soon as it shows.
                    refreshLiveData();
                }
            });
            mLiveEndDialog.show();
        }
    }

    @Override
    protected void refreshLiveData() {
        // Needs a showing dialog with a window; statEndLive runs here but reports only once thanks
        // to mEndLiveStated.
        if (mLiveEndDialog != null
                && mLiveEndDialog.getWindow() != null
                && mLiveEndDialog.isShowing()) {
            mLiveEndDialog.setLiveData(mLiveDuration,
                    mOnlineUserCount,
                    mLiveLikeCount,
                    mLiveGiftCount);
            statEndLive();
        }
    }


    @Override
    protected void onNavigationBarStatusChanged() {
        super.onNavigationBarStatusChanged();

        // The render panel gets the hidden navigation height so it can adjust its layout.
        mRenderPresenter.onNavigationBarStatusChanged(getNavigationHideHeight());
    }

    @Override
    protected void doAnchorContinue() {
    }

    @Override
    protected void doAnchorSuspend() {
    }

    /**
     * Run by doReconnectLive after doRetryPush. A non-empty URL outside the listed prefix restarts
     * the push on the same stream. Otherwise the URL and stream id are cleared, so toStartLive
     * creates a new stream through createPushStreamUrl.
     */
    private final Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mLivePushUrl) && !mLivePushUrl.startsWith("rtmp://pili-publish.app.example")) {
                RemixLogger.d(TAG, "need startPush");
                startPush();
            } else {
                mLivePushUrl = null;
                mLiveStreamId = null;
                toStartLive();
            }
        }
    };

}
