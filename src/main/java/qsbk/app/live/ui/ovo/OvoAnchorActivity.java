/*
 * Runs the anchor side of a one-to-one video or audio call screen. It loads the anchor's call
 * configuration, lets the anchor set a cover, a call price, an on-hold switch and a show video,
 * and then opens a live room and a push stream to wait for calls. Setup runs through loadConfig
 * into mOvoConfig, which checkPrivilege, the settings panel and toStart all read. Room ids and the
 * on-hold flag are kept in OvoHelper and mirrored into mOvoConfig. Server calls go through
 * RequestBuilder or HttpClient with this activity as lifecycle, and their callbacks move the base
 * class's views between the pre-call, waiting, ringing and connected states.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.upload.UploadListener;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.upload.UploadTask;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.OvoConfig;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.stream.PushStreamer;
import qsbk.app.live.presenter.websocket.OvoAnchorWebSocketPresenter;
import qsbk.app.live.ui.upload.VideoUploadActivity;

@Route(path = "/ovo/new", extras = 1)
public class OvoAnchorActivity extends OvoBaseActivity implements WebHost {
    /**
     * Passed to LocationCache.getLocation in initData when reading a cached location.
     */
    private static final long INNER = 120_000;

    private SimpleDraweeView mCoverSdv;
    private TextView mTodayProfitTextView;
    private TextView mStartTipsTextView;
    private View mStartBtn;
    private View mCoverLayout;
    private View mAnchorDataLayout;
    private TextView mDialStatusTv;
    /**
     * Shows the activity banners from mOvoConfig.activities and hides them once a call rings,
     * connects or disconnects.
     */
    private LiveActivityPresenter mLiveActivityPresenter;

    private PicGetHelper mPicGetHelper;

    /**
     * True when mAvatarUrl passes DomainConfig.isValidUrl. False for a local file path, which
     * toStart uploads before it goes on.
     */
    private boolean mAvatarUploaded = false;
    /**
     * Cover source, either a remote URL or a local path from cropping. While it is empty, toStart
     * refuses to continue.
     */
    private String mAvatarUrl;

    /**
     * Video picked in VideoUploadActivity. Its videoUrl is a local file path, used both for the
     * upload and as the preview after delivery.
     */
    private FeedItem mShowVideo;
    /**
     * Plugin that last took focus or started an activity. onActivityResult forwards results to it.
     */
    private WebPlugin mWebPlugin;
    /**
     * Latest call income from onUpdateCallData. onUpdateCallDuration shows it beside the elapsed
     * time.
     */
    private long mCallIncome;
    /**
     * Stays null until the prepare request in loadConfig succeeds. checkPrivilege and
     * showSettingUI treat null as a signal to start a load and stop.
     */
    private OvoConfig mOvoConfig;
    /**
     * Stream id and push URL returned by the stream request in toStartLive. startPush passes both
     * to the streamer.
     */
    private String mLiveStreamId;
    private String mLivePushUrl;
    /**
     * Latest known location. initData seeds it from LocationCache and each delegate callback
     * replaces it. When it is null, video delivery leaves out coordinates, city and district.
     */
    private CachedLocation mLocation;
    /**
     * Delegate bound to the activity lifecycle. It is created disabled, and startLocation turns it
     * on. The lambda returns null because the callback type expects a return value.
     */
    private final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle(), false, location -> {
        mLocation = location;
        return null;
    });
    /**
     * Request code for VideoUploadActivity. onActivityResult matches it to start the show-video
     * upload.
     */
    private static final int REQ_CODE_SELECT_SHOW_VIDEO = 0x1101;

    /**
     * Percent shown in the upload dialog. A once-a-second timer and the real upload progress both
     * raise it, and neither ever lowers it during one upload.
     */
    private int mShowVideoUploadProgress;

    private void onSelectShowVideoClick(View view) {
        VideoUploadActivity.launch(this, REQ_CODE_SELECT_SHOW_VIDEO);
    }

    /**
     * The cover view is passed along so the delete dialog can clear its preview after a successful
     * delete.
     */
    private void onDeleteShowVideoClick(SimpleDraweeView coverView, View view) {
        showDeleteShowVideoDialog(coverView);
    }

    /**
     * Opens the price picker only when the config is loaded and the anchor has privilege.
     */
    private void onCallPriceClick(View view) {
        if (checkPrivilege()) {
            showCallPricePickerView();
        }
    }

    /**
     * When mOvoConfig is missing, starts a config load and returns false, so the caller's action
     * is dropped and must be repeated after loading. Otherwise returns OvoHelper's privilege flag,
     * and opens the privilege page first when that flag is false.
     */
    private boolean checkPrivilege() {
        if (mOvoConfig == null) {
            loadConfig();
            return false;
        } else {
            boolean privilege = OvoHelper.hasPrivilege();
            if (!privilege) {
                showWithoutGrandDialog();
            }
            return privilege;
        }
    }

    /**
     * Closes the server room only when on-hold is off and the screen is in the pre-call state.
     * With on-hold on, the room stays open. The request is silent, and on success the stored room
     * id is reset to 0.
     */
    private void closeLiveRoomIfCallOnHoldOff() {
        if (!OvoHelper.isCallOnHold()) {
            if (isInInitUIBeforeCall()) {
                createReqBuilderOfCloseLiveRoom()
                        .isSilent(true)
                        .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                            OvoHelper.updateRoomId(0);
                            RemixLogger.d("OvoBaseActivity", "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: off and close success");
                        })
                        .onFailed((RequestBuilder.ErrorConsumer) (code, msg) -> {
                            RemixLogger.d("OvoBaseActivity", "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: off and close failed");
                        })
                        .request();
            } else {
                RemixLogger.d("OvoBaseActivity", "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: off but not in init state");
            }
        } else {
            RemixLogger.d("OvoBaseActivity", "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: on and ignore");
        }
    }

    /**
     * Hides the settings panel if it is visible and restores the transparent navigation bar. It
     * returns whether it did so, which lets back and close presses close the panel before anything
     * else.
     */
    private boolean closeSettingUi() {
        View container = findViewById(R.id.container_setting);
        if (container != null && container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            DisplayUtils.setTransparentNavigationBar(getActivity());
            return true;
        }
        return false;
    }

    /**
     * The dial-status text is visible only in the waiting state, so its visibility decides whether
     * there is a wait to cancel. If there is, it logs the wait, closes the room when on-hold is
     * off, and returns to the pre-call UI.
     */
    private boolean closeWaitingAcceptCallUi() {
        boolean closed = mDialStatusTv.getVisibility() == View.VISIBLE;
        if (closed) {
            statAnchorWaitingHandUp();
            closeLiveRoomIfCallOnHoldOff();
            showInitUIBeforeCall();
        }
        return closed;
    }

    /**
     * Creates the server room as video or audio, following the socket presenter's call type, with
     * the saving dialog shown around the request. On success onLiveRoomCreated stores the id and
     * opens the socket. On failure only the optional error callback runs.
     */
    private void createLiveRoom(@Nullable RequestBuilder.ResponseConsumer onSuccessCallback,
                                @Nullable RequestBuilder.ErrorConsumer onFailCallback) {
        RemixLogger.d("OvoBaseActivity", "OVO-OPT:::createLiveRoom() called");
        String type = mWebSocketPresenter.isVideoCallType() ? "video" : "audio";
        OvoHelper.createReqBuilderOfCreateOvoLiveRoom(mLocation, type)
                .onPreExecute(this::showSavingDialog)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onLiveRoomCreated(onSuccessCallback, response))
                .onFailed((RequestBuilder.ErrorConsumer) (code, msg) -> {
                    if (onFailCallback != null) {
                        onFailCallback.call(code, msg);
                    }
                })
                .onFinished(this::hideSavingDialog)
                .request();
    }

    /**
     * Passes no callbacks, so onLiveRoomCreated continues with toStart once the room exists.
     */
    private void createLiveRoomAndStart() {
        createLiveRoom(null, null);
    }

    /**
     * Stores the room id only when it is positive. A missing or zero id keeps the previous
     * OvoHelper value, which initWebSocket then uses. A given callback takes the place of the
     * toStart continuation.
     */
    private void onLiveRoomCreated(RequestBuilder.ResponseConsumer callback, BaseResponse response) {
        LiveRoom liveRoom = BaseResponseExKt.getResponse(response, new TypeToken<LiveRoom>() {
        });
        if (liveRoom != null && liveRoom.roomId > 0) {
            OvoHelper.updateRoomId(liveRoom.roomId);
        }
        initWebSocket();
        if (callback != null) {
            callback.call(response);
        } else {
            toStart();
        }
    }

    /**
     * Returns an unsent builder, so each caller adds its own callbacks and flags before calling
     * request(). The user origin and id go as the source and source_id params.
     */
    private RequestBuilder createReqBuilderOfCloseLiveRoom() {
        RemixLogger.d("OvoBaseActivity", "OVO-OPT:::createReqBuilderOfCloseLiveRoom() called");
        return RequestBuilder
                .url("https://live.example/v1/onematch/close1v1")
                .method(Request.Method.POST)
                .lifecycle(this)
                .params("source", UserInfoHelper.getUserOriginStr())
                .params("source_id", UserInfoHelper.getUserIdStr());
    }

    /**
     * Builds the delivery form for an uploaded show video. It holds the upload id from data (0
     * when absent, as JSONObject.optLong returns) and fixed flags, plus coordinates, city and
     * district only when a location is known.
     */
    private Map buildShowVideoDeliverParams(@NonNull JSONObject data) {
        Map params = new HashMap<String, String>(6);

        // Add params with default values for showing video.
        params.put("res_type", "1");
        params.put("content", "");
        params.put("ids", String.valueOf(data.optLong("id")));
        params.put("as_auth_video", "1");

        if (mLocation != null) {
            params.put("lat", String.valueOf(mLocation.latitude));
            params.put("lon", String.valueOf(mLocation.longitude));
            params.put("city", mLocation.city);
            params.put("district", mLocation.district);
        }

        return params;
    }

    /**
     * Queues an upload of the local file; the task carries a builder for fetching the upload
     * token. Progress callbacks raise the dialog percent, success hands the result to delivery,
     * and failure leads to a posted failure toast.
     */
    private void getShowVideoUploadToken(String filePath) {
        RemixLogger.d("OvoBaseActivity", "getShowVideoUploadToken: filePath = %s", filePath);

        RequestBuilder requestBuilder = RequestBuilder
                .url("https://api.example/v1/community/upload/video")
                .method(Request.Method.POST)
                .lifecycle(this)
                .param("offset", "0").param("origin_sound", "1");

        UploadTask task = new UploadTask()
                .setType(2)
                .setPath(filePath)
                .params("token", UserInfoHelper.getToken())
                .params("creator_id", UserInfoHelper.getUserPlatformIdStr())
                .setUploadTokenGetBuilder(requestBuilder)
                .setUploadListener(new UploadListener() {
                    @Override
                    public void onProgressUpdate(double progress) {
                        // Example: a real progress of 0.42 gives 42. If the timer has already
                        // reached 50, the shown value stays at 50, so the percent never drops
                        // back.
                        mShowVideoUploadProgress = Math.max((int) (progress * 100),
                                mShowVideoUploadProgress);
                        notifyShowVideoUploadProgress();
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        // Handling runs before the dialog is hidden. On the success path the
                        // deliver request later hides it again when it finishes.
                        handleVideoShowUploadResult(true, object);
                        hideSavingDialog();
                    }

                    @Override
                    public void onFailed(int errorCode, String reason) {
                        RemixLogger.d("OvoBaseActivity", "getShowVideoUploadToken: failed");
                        hideSavingDialog();
                        handleVideoShowUploadResult(false, null);
                    }
                });
        UploadManager.getInstance().newCall(task);
    }

    /**
     * Casts the base class's stream presenter. Every push and stop call on this screen goes
     * through this cast to PushStreamer.
     */
    private PushStreamer getStreamMediaPushPresenter() {
        return (PushStreamer) mStreamMediaPresenter;
    }

    /**
     * Removes the fake progress timer first, so it cannot keep rewriting the dialog once the
     * outcome is known. A successful upload with a result goes on to the deliver request; any
     * other outcome posts the failure toast.
     */
    private void handleVideoShowUploadResult(boolean result, JSONObject data) {
        RemixLogger.d("OvoBaseActivity", "handleVideoShowUploadResult: result " + result);
        removeDelayed(mRefreshVideoShowUploadProgressRunnable);

        if (result && data != null) {
            RequestBuilder
                    .url("https://api.example/v1/community/deliver")
                    .lifecycle(this)
                    .params(() -> buildShowVideoDeliverParams(data))
                    .method(Request.Method.POST)
                    .onSuccess((RequestBuilder.JsonConsumer) response -> onShowVideoDelivered(response))
                    .onFailed((RequestBuilder.ErrorConsumer) (code, errorMessage) -> {
                        onShowVideoDeliverFailed(code, errorMessage);
                    })
                    .request();
        } else {
            postDelayed(() -> onShowVideoUploadFailed());
        }
    }

    /**
     * Uses the server message as the toast text when there is one, and otherwise the default
     * success string. It also bumps the local community post count. If the config and the cover
     * view exist, the show video is set to status 2 with the local file as its preview, so
     * setupShowVideoActionView shows the status-2 view without a reload.
     */
    private void onShowVideoDelivered(JSONObject object) {
        hideSavingDialog();
        String info = object.optString("msg");
        ToastUtils.Long(TextUtils.isEmpty(info) ? getString(R.string.video_upload_success) : info);
        AppHelper.getInstance().getUserInfoProvider().getUser().communityCount++;

        SimpleDraweeView coverView = findViewById(R.id.live_ovo_setting_sdv_video_cover);
        if (mOvoConfig != null && coverView != null) {
            Uri previewUri = UriUtil.getUriForFile(new File(mShowVideo.videoUrl));
            OvoConfig.ShowVideo showVideo;
            if (mOvoConfig.showVideo == null) {
                mOvoConfig.showVideo = showVideo = new OvoConfig.ShowVideo();
            } else {
                showVideo = mOvoConfig.showVideo;
            }
            showVideo.status = 2;
            showVideo.previewUrl = previewUri.toString();

            coverView.setImageURI(previewUri);
            setupShowVideoActionView(showVideo.status);
        }
    }

    private void onShowVideoDeliverFailed(int errorCode, String errorMessage) {
        hideSavingDialog();
    }

    private void onShowVideoUploadFailed() {
        ToastUtils.Long(R.string.video_upload_fail);
        hideSavingDialog();
    }

    /**
     * Opens the home tab's live sub-list through ARouter, then finishes this screen.
     */
    private void jumpToHomeMaleUserList() {
        ARouter.getInstance()
                .build("/home/tab")
                .withString("tab", "live")
                .withString("subTab", "maleuserlist")
                .navigation();
        finish();
    }

    private void loadConfig() {
        // the anchor's own call status (privilege, room, price) with the set-up page; a room still open (from an
        // earlier run, or whose socket's status check this one replaced) is joined
        OvoHelper.checkOvoAnchorStatus(() -> {
            if (OvoHelper.isOnlineAnchor() && !mWebSocketPresenter.isConnected() && !mWebSocketPresenter.isConnecting()) {
                initWebSocket();
            }
        });
        // Fetches the anchor's setup config. The dialog shows only while no config exists, so
        // later reloads from showInitUIBeforeCall run silently. On success it fills in the cover,
        // tips, income, activities and stored price, and opens the settings panel if initData
        // asked for it.
        HttpClient.getInstance().get("https://live.example/v1/onematch/anchor/prepare4date", new RequestCallback() {
            @Override
            public void onPreExecute() {
                if (mOvoConfig == null) {
                    showSavingDialog();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Parsed from the data1v1 field. If parsing yields null, mOvoConfig stays null and
                // every update below is skipped.
                mOvoConfig = BaseResponseExKt.getResponse(response, "data1v1", new TypeToken<OvoConfig>() {
                });
                if (mOvoConfig != null) {
                    onUpdateCover(mOvoConfig.cover);
                    mStartTipsTextView.setText(mOvoConfig.tips);
                    // The formatted income sits between the only two spaces in this text, which is
                    // the part setTextNumberHighlight colours.
                    String text = String.format("今日赚取 %s 魅力", NumberFormatUtils.formatDecimal(mOvoConfig.income));
                    setTextNumberHighlight(mTodayProfitTextView, text);
                    mLiveActivityPresenter.showActivity(mOvoConfig.activities);
                    OvoHelper.updateVideoChatPrice(mOvoConfig.myPrice);
                    // The flag is cleared before showing, so the panel opens automatically only
                    // once.
                    if (mShowSettingUIAfterConfigLoaded) {
                        mShowSettingUIAfterConfigLoaded = false;
                        showSettingUI();
                    }
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        }, "ovo_config", true);
    }

    /**
     * Replaces the saving dialog's text with the current percent.
     */
    private void notifyShowVideoUploadProgress() {
        showSavingDialog(getString(R.string.video_uploading_progress, mShowVideoUploadProgress));
    }

    /**
     * Empty input is ignored, so the previous cover stays. A URL that DomainConfig accepts is
     * shown directly and counts as uploaded. Anything else is treated as a local file path, shown
     * through a file URI, and left for toStart to upload.
     */
    private void onUpdateCover(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            mAvatarUrl = avatarUrl;
            mAvatarUploaded = DomainConfig.isValidUrl(mAvatarUrl);
            if (mAvatarUploaded) {
                mCoverSdv.setImageURI(avatarUrl);
            } else {
                Uri uri = UriUtil.getUriForFile(new File(mAvatarUrl));
                mCoverSdv.setImageURI(uri);
            }
        }
    }

    /**
     * Registers this activity as the click handler for these views; onClick then dispatches by
     * view id.
     */
    @Override
    protected void bindClickManually() {
        super.bindClickManually();
        findViewById(R.id.ll_cover).setOnClickListener(this);
        findViewById(R.id.btn_beauty).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();
        mDialStatusTv = findViewById(R.id.tv_dial_status);
        mAnchorDataLayout = findViewById(R.id.container_anchor_data);
        mTodayProfitTextView = findViewById(R.id.tv_today_profit);
        mCoverLayout = findViewById(R.id.container_cover);
        mCoverSdv = findViewById(R.id.iv_cover);
        mStartTipsTextView = findViewById(R.id.tv_start_tips);
        mStartBtn = findViewById(R.id.btn_start);

        ((TextView) findViewById(R.id.tv_balance_alert_title)).setText("对方余额不足");
        ((TextView) findViewById(R.id.tv_balance_alert_content)).setText("约会即将结束");
    }

    /**
     * Colours from the first space up to the last one. Example: for "A 12 B" the first space is at
     * index 1 and the last at 4, so indices 1 to 4 (the leading space and 12) get the colour.
     */
    private void setTextNumberHighlight(View view, String text) {
        int startIndex = text.indexOf(" ");
        int endIndex = text.lastIndexOf(" ");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00D7E7")), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) view).setText(builder);
    }

    /**
     * 设置展示视频相关的 View
     */
    private void setupSettingVideoUi() {
        View questionView = findViewById(R.id.live_ovo_setting_iv_video_question);
        questionView.setOnClickListener(view -> showShowVideoDesc(view));

        final SimpleDraweeView coverView = findViewById(R.id.live_ovo_setting_sdv_video_cover);
        // With no loaded config or show video, the preview is cleared with an empty URI and the
        // status falls back to 1, which offers the upload action.
        String coverUrl = (mOvoConfig != null && mOvoConfig.showVideo != null)
                ? mOvoConfig.showVideo.previewUrl : "";
        coverView.setImageURI(coverUrl);

        View uploadView = findViewById(R.id.live_ovo_setting_sdv_video_upload);
        uploadView.setOnClickListener(view -> onSelectShowVideoClick(view));

        final Button deleteBtn = findViewById(R.id.live_ovo_setting_btn_video_delete);
        deleteBtn.setOnClickListener(view -> onDeleteShowVideoClick(coverView, view));

        int status = mOvoConfig != null && mOvoConfig.showVideo != null
                ? mOvoConfig.showVideo.status : 1;
        setupShowVideoActionView(status);
    }

    /**
     * Maps the status to actions: 0 or 1 shows upload, 2 shows the status text, and 4 shows
     * delete. Any other value hides all three. Each view is null-checked, so this can run whether
     * or not the panel has been inflated.
     */
    private void setupShowVideoActionView(int status) {
        boolean notPassedStatus = status == 0 || status == 1;

        View uploadView = findViewById(R.id.live_ovo_setting_sdv_video_upload);
        if (uploadView != null) {
            uploadView.setVisibility(notPassedStatus ? View.VISIBLE : View.GONE);
        }

        View statusView = findViewById(R.id.live_ovo_setting_tv_video_checking);
        if (statusView != null) {
            statusView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        }

        View deleteBtn = findViewById(R.id.live_ovo_setting_btn_video_delete);
        if (deleteBtn != null) {
            deleteBtn.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks a price from mOvoConfig.priceRangeList, so it needs a loaded config; its only caller
     * passes checkPrivilege first. The chosen string is sent as the new price. On success it is
     * parsed into myPrice and shown on the panel.
     */
    private void showCallPricePickerView() {
        List options = mOvoConfig.priceRangeList;
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Ignores an index outside the list, for example when the list is empty.
                if (options1 >= options.size() || options1 < 0) {
                    return;
                }

                String option = (String) options.get(options1);
                //返回的分别是三个级别的选中位置
                HttpClient.getInstance().post("https://live.example/v1/onematch/modify/price", new RequestCallback() {
                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "0");
                        params.put("val", option);
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The local price changes only after the server accepts the new value.
                        mOvoConfig.myPrice = Integer.parseInt(option);
                        ((TextView) findViewById(R.id.tv_call_price)).setText(String.format("%s钻/分钟", option));
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }
                });
            }
        }).setTextXOffset(6, 6, 6)
                .setTextColorCenter(Color.parseColor("#292929"))
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))//确定按钮文字
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setOutSideCancelable(true)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setLabels("钻/分钟", "", "")
                .isCenterLabel(false).setContentTextSize(23)
                .build();

        pickerView.setPicker(options);//条件选择器
        pickerView.show();
    }

    /**
     * The weak reference lets the dialog callback reach the cover view without keeping it alive.
     */
    private void showDeleteShowVideoDialog(SimpleDraweeView coverView) {
        WeakReference<SimpleDraweeView> coverSdvRef = new WeakReference<>(coverView);
        final DialogBuilder.ActionDialogBuilder deleteVideoDialogBuilder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                RequestBuilder
                        .url("https://api.example/v1/onematch/scattered/video")
                        .method(Request.Method.POST)
                        .lifecycle(OvoAnchorActivity.this.getActivity())
                        .params("source", UserInfoHelper.getUserOriginStr())
                        .params("source_id", UserInfoHelper.getUserIdStr())
                        .params("action", "del")
                        .onSuccess((RequestBuilder.ResponseConsumer) response
                                -> onDeleteSucceeded(coverSdvRef, response))
                        .onFailed((RequestBuilder.ErrorConsumer) (code, msg) -> {
                            ToastUtils.Short("删除失败");
                        })
                        .request();
                // Dismisses through super right after sending the request, without waiting for the
                // response.
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            // Clears the preview and resets the local show video to status 1, which brings the
            // upload action back.
            private void onDeleteSucceeded(WeakReference<SimpleDraweeView> coverSdvRef,
                                           BaseResponse response) {
                ToastUtils.Short("删除成功");
                if (coverSdvRef.get() != null) {
                    coverSdvRef.get().setImageURI("");
                }
                if (mOvoConfig != null && mOvoConfig.showVideo != null) {
                    mOvoConfig.showVideo.previewUrl = "";
                    mOvoConfig.showVideo.status = 1;
                }
                setupShowVideoActionView(1);
            }
        };
        deleteVideoDialogBuilder
                .message("确定要删除个人展示视频吗？")
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, deleteVideoDialogBuilder);
    }

    /**
     * Without a config it only starts a load and returns, so a second tap is needed unless the
     * startup flag is set. The ViewStub is inflated on first use and is not found after that, so
     * later calls reuse the panel and only refresh its values and listeners.
     */
    private void showSettingUI() {
        if (mOvoConfig == null) {
            loadConfig();
            return;
        }

        // 填充 Setting Layout
        final ViewStub stub = findViewById(R.id.stub_setting);
        if (stub != null) {
            stub.inflate();
        }

        View settingContainer = findViewById(R.id.container_setting);
        settingContainer.setVisibility(View.VISIBLE);

        // 设置通话价格
        final TextView priceTv = findViewById(R.id.tv_call_price);
        priceTv.setText(String.format("%s钻/分钟", mOvoConfig.myPrice));
        priceTv.setOnClickListener(v -> onCallPriceClick(v));

        // 设置价格提示语
        ((TextView) findViewById(R.id.tv_call_price_tips)).setText(mOvoConfig.priceIntro);

        // 设置开关初始值
        final SwitchButton callOnHoldSwitchBtn = findViewById(R.id.btn_status);
        // The switch starts from OvoHelper's on-hold flag, not from mOvoConfig.callOnHold.
        callOnHoldSwitchBtn.init(OvoHelper.isCallOnHold());

        // Turning on creates the room first and only then switches on-hold on at the server.
        // Turning off switches on-hold off first and then closes the room. Any failure flips the
        // switch back and restores the previous on-hold state.
        callOnHoldSwitchBtn.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void on() {
                RequestBuilder.ErrorConsumer onFailed = (RequestBuilder.ErrorConsumer) (code, msg)
                        -> revertOnFailed(callOnHoldSwitchBtn, code, msg);
                RequestBuilder.ResponseConsumer onSuccess = response
                        -> onTurnedOn(response);
                RequestBuilder.ResponseConsumer onRoomCreated = response
                        -> switchAfterRoom(onSuccess, onFailed, response);
                // createLiveRoom receives a callback here, so onLiveRoomCreated skips toStart and
                // continues with switchAfterRoom. A failure to create the room also reverts the
                // switch.
                createLiveRoom(onRoomCreated, onFailed);
            }

            @Override
            public void off() {
                // The same revert handler covers both the switch request and the room close that
                // follows it.
                RequestBuilder.ErrorConsumer onFailed = (RequestBuilder.ErrorConsumer) (code, msg)
                        -> revertOffFailed(callOnHoldSwitchBtn, code, msg);
                RequestBuilder.ResponseConsumer onSuccess = response
                        -> closeRoomForOff(onFailed, response);

                // Close the live room after call on hold is switched off.
                switchCallOnHold(false, onSuccess, onFailed);
            }

            private void switchAfterRoom(RequestBuilder.ResponseConsumer success,
                                         RequestBuilder.ErrorConsumer failed,
                                         BaseResponse response) {
                switchCallOnHold(true, success, failed);
            }

            private void closeRoomForOff(RequestBuilder.ErrorConsumer onFailed, BaseResponse response) {
                createReqBuilderOfCloseLiveRoom()
                        .onPreExecute(() -> showSaving())
                        .onSuccess((RequestBuilder.ResponseConsumer) response1 -> onCloseSucceeded(response1))
                        .onFailed(onFailed)
                        .onFinished(() -> hideSaving())
                        .request();
            }

            private void onTurnedOn(BaseResponse response) {
                switchCallOnHoldConfig(true);
                OvoStats.statOvoVideoOpenClick(true, true, "");
            }

            private void showSaving() {
                showSavingDialog();
            }

            private void hideSaving() {
                hideSavingDialog();
            }

            // Resets the room id to 0, stores on-hold as off and disconnects the socket, then
            // records a successful switch-off in stats.
            private void onCloseSucceeded(BaseResponse response1) {
                OvoHelper.updateRoomId(0);
                switchCallOnHoldConfig(false);
                disconnectWebSocket();
                OvoStats.statOvoVideoOpenClick(false, true, "");
            }

            // Triggering the opposite of the current state undoes the user's toggle, and the
            // on-hold state is set back to off.
            private void revertOnFailed(SwitchButton switchButton, int errorCode, String errorMessage) {
                switchButton.trigger(!switchButton.isOn());
                switchCallOnHoldConfig(false);
                OvoStats.statOvoVideoOpenClick(false, false, errorMessage);
            }

            // Undoes the toggle and sets the on-hold state back to on, since the switch-off or the
            // room close failed.
            private void revertOffFailed(SwitchButton switchButton, int errorCode, String errorMessage) {
                switchButton.trigger(!switchButton.isOn());
                switchCallOnHoldConfig(true);
                OvoStats.statOvoVideoOpenClick(true, false, errorMessage);
            }
        });

        ((TextView) findViewById(R.id.tv_status_tips)).setText(mOvoConfig.callOnHoldIntro);

        // The free-card marker shows when the stored setting returns true for this config, and
        // that stored flag is then set to false at once.
        boolean freeCardCall = mOvoConfig.allowFreeCard;
        boolean newOnlineAnchor = AppSettings.INSTANCE.getOvoFreeCardNewCustom(freeCardCall);
        if (newOnlineAnchor) {
            AppSettings.INSTANCE.setOvoFreeCardNew(false);
        }
        findViewById(R.id.tv_free_card_title).setVisibility(freeCardCall ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_free_card_new).setVisibility(newOnlineAnchor ? View.VISIBLE : View.GONE);

        TextView freeCardIntroView = findViewById(R.id.tv_free_card_tips);
        freeCardIntroView.setVisibility(freeCardCall ? View.VISIBLE : View.GONE);
        freeCardIntroView.setText(mOvoConfig.freeCardIntro);

        // The video section is refreshed on every opening, so it matches the latest local
        // show-video status.
        setupSettingVideoUi();

        // Use a non-transparent navigation bar while the settings are shown.
        DisplayUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Builds a tip bubble in code and shows it above the anchor view, centred horizontally.
     * Example in dp: width 174, padding 8 and an anchor 24 wide give an x offset of -(174 + 16 -
     * 24) / 2 = -83. The y offset moves it up by the anchor height plus 72 + 16.
     */
    private void showShowVideoDesc(View view) {
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundResource(R.drawable.live_level_intro_bg);
        int padding = DisplayUtils.dp2Px(8);
        container.setPadding(padding, padding, padding, padding);

        TextView desc = new TextView(this);
        desc.setTextSize(12);
        desc.setTextColor(getResources().getColor(R.color.text_color_title));
        desc.setBackgroundResource(R.drawable.live_level_intro);
        desc.setText("用户查看你的资料时将全屏展示此视频，越美观的才艺视频将越能吸引用户拨打哦～");

        int width = DisplayUtils.dp2Px(174);
        int height = DisplayUtils.dp2Px(72);
        container.addView(desc, new FrameLayout.LayoutParams(width, height));

        PopupWindow popupWindow = new PopupWindow(container,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches enabled, so a tap elsewhere dismisses the bubble.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(view,
                -(width + padding * 2 - view.getWidth()) / 2,
                -view.getHeight() - height - padding * 2);
    }

    /**
     * This side placed the call, so the ring UI is shown without the accept button.
     */
    private void showStartCallUserUI() {
        showCallRingUI();
        mAcceptBtn.setVisibility(View.GONE);
    }

    /**
     * Uses the config's dateTips when present instead of the bundled string. The text is set only
     * when it differs from what is already shown.
     */
    private void showStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.VISIBLE);

            String content = getString(R.string.live_ovo_tips_content);
            if (mOvoConfig != null && !TextUtils.isEmpty(mOvoConfig.dateTips)) {
                content = mOvoConfig.dateTips;
            }

            if (!TextUtils.equals(String.valueOf(mStartLiveTipsTextView.getText()), content)) {
                mStartLiveTipsTextView.setText(content);
            }
        }
    }

    /**
     * Waiting state: hides the pre-call cover, user info, bottom bar, income text and chat, and
     * shows the actions, dial status and anchor stats. closeWaitingAcceptCallUi later checks the
     * visible dial status.
     */
    private void showWaitingAcceptCallUI() {
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mDialStatusTv.setVisibility(View.VISIBLE);
        mAnchorDataLayout.setVisibility(View.VISIBLE);
        showStartLiveTipsView();
    }

    /**
     * Called only from checkPrivilege after mOvoConfig is known to be non-null. Nothing is shown
     * when the config has no permission text.
     */
    private void showWithoutGrandDialog() {
        if (mOvoConfig.permissionReq != null && mOvoConfig.permissionReq.txt != null) {
            ARouter.getInstance()
                    .build("/ovo/privilege")
                    .withString("content", mOvoConfig.permissionReq.txt)
                    .withString("path", mOvoConfig.permissionReq.redirectUrl)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(this);
        }
    }

    /**
     * Sends the push URL and stream id that toStartLive saved.
     */
    private void startPush() {
        RemixLogger.d("OvoBaseActivity", "live start push stream id " + mLiveStreamId + " -> stream url " + mLivePushUrl);
        getStreamMediaPushPresenter().startPush(mLivePushUrl, mLiveStreamId);
    }

    /**
     * Reports the waiting time only while the anchor is waiting, reading and resetting the base
     * class's counter, with a fixed reason label and the free-card flag.
     */
    private void statAnchorWaitingHandUp() {
        if (isAnchorWaitingForCall()) {
            OvoStats.statOvoAnchorWaiting(getAndResetWaitingTimeDeltaOfAnchor(), isAllowFreeCardCall(), "自己挂断");
        }
    }

    /**
     * Switches the 1v1 call on-hold state on the server.
     *
     * @param isOn whether to turn the switch on
     */
    private void switchCallOnHold(boolean isOn, RequestBuilder.ResponseConsumer onSuccess, RequestBuilder.ErrorConsumer onFailed) {
        RemixLogger.d("OvoBaseActivity", "OVO-OPT:::switchCallOnHold: isOn = %b", isOn);
        RequestBuilder
                .url("https://live.example/v1/onematch/call_on_hold/switch")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("switch_call_on_hold")
                .params("source", UserInfoHelper.getUserOriginStr())
                .params("source_id", UserInfoHelper.getUserIdStr())
                .params("call_on_hold", isOn ? "1" : "0")
                .onSuccess(onSuccess)
                .onFailed(onFailed)
                .request();
    }

    /**
     * Keeps the local config and OvoHelper's stored flag in step; OvoHelper takes 1 for on and 0
     * for off.
     */
    private void switchCallOnHoldConfig(boolean isOn) {
        RemixLogger.d("OvoBaseActivity", "OVO-OPT:::switchCallOnHoldConfig: isOn = %b", isOn);
        if (mOvoConfig != null) {
            mOvoConfig.callOnHold = isOn;
        }
        OvoHelper.updateCallOnHold(isOn ? 1 : 0);
    }

    /**
     * Checks in order: privilege (which may start a config load and stop), a chosen cover, and an
     * upload if the cover is still a local file. Only then does it create a room or show a prompt.
     * After a successful upload it calls itself again with mAvatarUploaded set to true.
     */
    private void toStart() {
        if (!checkPrivilege()) {
            return;
        }

        if (TextUtils.isEmpty(mAvatarUrl)) {
            ToastUtils.Short(R.string.live_push_choose_cover);
            return;
        }

        // An empty cover was already rejected above, so only the upload flag decides this branch.
        if (!TextUtils.isEmpty(mAvatarUrl) && !mAvatarUploaded) {
            mPicGetHelper.submitPicture("https://api.example/v1/onematch/anchor/cover/upload",
                    0, mAvatarUrl, getString(R.string.live_cover_uploading), new PicGetHelper.UploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            mAvatarUploaded = true;
                            toStart();
                        }
                    });
        } else {
            // A new room leads back here through onLiveRoomCreated. Which branch runs then depends
            // on what OvoHelper.isOnlineAnchor reports at that point.
            if (!OvoHelper.isOnlineAnchor()) {
                createLiveRoomAndStart();
            } else if (AppSettings.INSTANCE.getOvoBeautySettingRemind()) {
                DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        showBeautyDialog();
                    }
                }.title("设置美颜更有机会获得小哥哥青睐哦，快来试试吧~")
                        .positiveAction("立即设置");
                AppHelper.showDialogFragment(getActivity(), dialog, "ovo_beauty_setting_remind");
            } else {
                DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        jumpToHomeMaleUserList();
                    }
                }.title("设置完成，跟更多用户打招呼有机会获得更高接通率哦～")
                        .positiveAction("立即前往");
                AppHelper.showDialogFragment(getActivity(), dialog, "ovo_beauty_setting_remind");
            }
        }
    }

    /**
     * Asks the server for a new push stream and keeps the start button disabled until the request
     * finishes. With a publish URL it starts pushing and shows the waiting UI. The stats texts are
     * updated either way.
     */
    private void toStartLive() {
        // 请求期间禁用开始按钮
        mStartBtn.setEnabled(false);
        HttpClient.getInstance().get("https://live.example/v1/onematch/stream/new",
                new ApiRequestCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        mLivePushUrl = data.optString("publish_url");
                        mLiveStreamId = data.optString("stream_id");

                        if (!TextUtils.isEmpty(mLivePushUrl)) {
                            startPush();
                            showWaitingAcceptCallUI();
                        }

                        // optDouble falls back to the cached income when profit is missing. This
                        // line reads mOvoConfig, so it expects the config to be loaded.
                        mOvoConfig.income = data.optDouble("profit", mOvoConfig.income);
                        String todayEarn = String.format("今日赚取 %s 魅力", NumberFormatUtils.formatDecimal(mOvoConfig.income));
                        setTextNumberHighlight(findViewById(R.id.tv_today_earn), todayEarn);

                        String viewCount = String.format("看过我 %s 人", data.optInt("view"));
                        setTextNumberHighlight(findViewById(R.id.tv_view_count), viewCount);

                        String callCount = String.format("成功约会 %s 次", data.optInt("date"));
                        setTextNumberHighlight(findViewById(R.id.tv_call_count), callCount);
                    }

                    @Override
                    public void onFinished() {
                        // 开启按钮
                        mStartBtn.setEnabled(true);
                    }
                });
    }

    /**
     * Fake progress: adds one percent each second up to 100, then stops rescheduling but still
     * refreshes the dialog that last time. Starting from 0, it would take about 100 ticks unless
     * handleVideoShowUploadResult removes it first.
     */
    private final Runnable mRefreshVideoShowUploadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowVideoUploadProgress < 100) {
                mShowVideoUploadProgress++;
                postDelayed(this, 1000);
            }
            notifyShowVideoUploadProgress();
        }
    };

    /**
     * Set from the launch intent's next extra. loadConfig opens the settings panel once when it is
     * true.
     */
    private boolean mShowSettingUIAfterConfigLoaded = false;

    /**
     * Resets the percent, shows it, starts the fake timer, then starts the real upload. With no
     * video selected, it only shows a hint.
     */
    private void uploadShowVideo() {
        if (mShowVideo != null) {
            mShowVideoUploadProgress = 0;
            notifyShowVideoUploadProgress();
            postDelayed(mRefreshVideoShowUploadProgressRunnable);
            getShowVideoUploadToken(mShowVideo.videoUrl);
        } else {
            ToastUtils.Short(R.string.feed_video_select_hint);
        }
    }

    /**
     * Stops pushing and ends the live state, closes the room when on-hold is off and the screen is
     * in the pre-call state, then runs the base close.
     */
    @Override
    public void doClose() {
        stopPush(true);
        closeLiveRoomIfCallOnHoldOff();
        super.doClose();
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_ovo_anchor_activity;
    }

    public OvoConfig getOvoConfig() {
        return mOvoConfig;
    }

    @Override
    public User getPeer() {
        return mWebSocketPresenter.getUser();
    }

    @Override
    public long getRoomId() {
        // The room id lives in OvoHelper, not in this activity.
        return OvoHelper.getRoomId();
    }

    /**
     * INVISIBLE keeps the layout space, where GONE would not.
     */
    public void hideStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without a user the screen finishes. Otherwise the user's avatar becomes the default cover, a
     * cached location is read, and live location updates are turned on.
     */
    @Override
    protected void initData() {
        super.initData();
        if (mUser == null) {
            finish();
        } else {
            onUpdateCover(mUser.getAvatar());
            mLocation = LocationCache.getInstance().getLocation(INNER);
            startLocation();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        mCanvasMenuIv.setImageResource(R.drawable.live_ovo_ic_other_canvas_selector);
        mGiftIncomeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the room id stored in OvoHelper, so it needs to run after onLiveRoomCreated or when an
     * existing room is already stored. The peer is the Ovo's author when present, otherwise
     * whoever the presenter already holds.
     */
    protected void initWebSocket() {
        LiveRoom liveRoom = new LiveRoom(OvoHelper.getRoomId());
        mWebSocketPresenter.initWebSocket(liveRoom, true);
        mWebSocketPresenter.setAnchor(mUser);

        User peer = mOvo == null || mOvo.author == null ? getPeer() : mOvo.author;
        mWebSocketPresenter.setUser(peer);
        // With an Ovo this side starts the call, so it is not the acceptor.
        if (mOvo != null) {
            mWebSocketPresenter.setAcceptor(false);
        }
    }

    @Override
    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new OvoAnchorWebSocketPresenter(this);
    }

    public boolean isAllowFreeCardCall() {
        return mOvoConfig != null && mOvoConfig.allowFreeCard;
    }

    /**
     * Non-OK results return before super and the plugin see them. A picked show video starts the
     * upload and skips the picture helper. A crop result sets the cover from the output path; then
     * the picture helper and any web plugin also get the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_SELECT_SHOW_VIDEO && data != null) {
            mShowVideo = (FeedItem) data.getSerializableExtra("data");
            uploadShowVideo();
            return;
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            Uri outputUri = Crop.getOutput(data);
            onUpdateCover(outputUri.getPath());
        }
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        if (mWebPlugin != null) {
            mWebPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_setting) {
            showSettingUI();
        } else if (id == R.id.ll_cover) {
            toSelectPic();
        } else if (id == R.id.btn_start) {
            toStart();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Order: the settings panel or the base interception comes first, then cancelling a wait, and
     * only then the base close.
     */
    @Override
    protected void onCloseBtnClicked() {
        if (!onInterceptBackPressed()) {
            if (!closeWaitingAcceptCallUi()) {
                super.onCloseBtnClicked();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closing the settings panel consumes the back press; otherwise the base class decides.
     */
    @Override
    protected boolean onInterceptBackPressed() {
        boolean intercepted = closeSettingUi();
        return !intercepted ? super.onInterceptBackPressed() : intercepted;
    }

    /**
     * User info is loaded only if it is not already visible. The activity banners, income, cover
     * and start tips are hidden once the call connects.
     */
    @Override
    public void onMicConnected() {
        if (mUserInfoLinearLayout.getVisibility() != View.VISIBLE) {
            initUserInfo();
        }
        super.onMicConnected();
        RemixLogger.d("OvoBaseActivity", "onMicConnected()");
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        hideStartLiveTipsView();
    }

    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
    }

    /**
     * The camera resumes only when both camera and microphone permissions are granted; otherwise
     * this only requests them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA) ||
                !PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO},
                    REQUEST_PERMISSION);
        } else {
            getStreamMediaCameraPresenter().onResume();
        }
    }

    /**
     * Stores the income for onUpdateCallDuration and shows the gift count in the gift label.
     */
    @Override
    public void onUpdateCallData(long totalTime, long money, long gift) {
        mCallIncome = money;
        super.onUpdateCallData(totalTime, money, gift);
        mGiftIncomeTextView.setText(String.format("礼物 %s", gift));
    }

    @Override
    protected void onUpdateCallDuration(long duration) {
        // The inner text is the income followed by the formatted duration in parentheses, for
        // example 30(...) for an income of 30.
        String price = String.format("%s(%s)", mCallIncome, TimeUtils.formatDuration(duration));
        mCallIncomeTextView.setText(getString(R.string.live_ovo_talk_duration, price));
    }

    /**
     * The blurred peer avatar covers the remote preview, and is hidden only when the canvas menu
     * is not selected and the remote camera is open.
     */
    @Override
    public void onUpdateCameraStatusUI() {
        SimpleDraweeView remotePreivew = findViewById(R.id.iv_avatar_preview);
        User user = getPeer();
        if (user != null) {
            AppHelper.getInstance().getImageProvider().loadBlurImage(remotePreivew, user.getAvatar(), 5, 10);
        }
        remotePreivew.setVisibility(!mCanvasMenuIv.isSelected() && mStreamMediaPresenter.mRemoteCameraOpen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        mWebPlugin = plugin;
    }

    @Override
    protected void showBeautyDialog() {
        AppSettings.INSTANCE.setOvoBeautySettingRemind(false);
        hideStartLiveTipsView();
        super.showBeautyDialog();
    }

    /**
     * Hides the settings panel and the pre-call views. If a stream is still being pushed, it stops
     * pushing without ending the live state and sends dial request 3 instead of showing the invite
     * controls. Otherwise it shows the invite text, a price or free-card label, and the hang-up
     * and accept buttons.
     */
    @Override
    public void showCallRingUI() {
        super.showCallRingUI();
        closeSettingUi();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        onUpdateTipsContent();

        if (getStreamMediaPushPresenter().isPushing()) {
            mAnchorInfoTextView.setVisibility(View.GONE);
            mCallActionLayout.setVisibility(View.GONE);
            stopPush(false);
            mWebSocketPresenter.sendDialRequest(3);
        } else {
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mWebSocketPresenter.isAcceptor() ? getString(R.string.live_ovo_invite_accept_tips) : "等待对方接受邀请");
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            String freeCardTips;
            // A free card on the Ovo, or one reported by the socket presenter, replaces the
            // per-minute price text.
            if ((mOvo != null && mOvo.freeCardCount > 0) || mWebSocketPresenter.mFreeCardCount > 0) {
                freeCardTips = "新用户呼叫";
            } else {
                freeCardTips = StringFormatUtils.format("%d魅力值/分钟", OvoHelper.getVideoChatPrice());
            }
            mAnchorIntroTextView.setText(freeCardTips);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);
            mCallActionLayout.setVisibility(View.VISIBLE);
            mHandOffBtn.setVisibility(View.VISIBLE);
            mAcceptBtn.setVisibility(View.VISIBLE);
            loadUserInfo(mUser);
        }
    }

    /**
     * Resets to the pre-call state: shows the cover and income, reloads the config, stops pushing
     * and ends the live state, and reopens the camera preview.
     */
    @Override
    protected void showInitUIBeforeCall() {
        super.showInitUIBeforeCall();
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.VISIBLE);
        mTodayProfitTextView.setVisibility(View.VISIBLE);
        hideStartLiveTipsView();
        loadConfig();
        stopPush(true);
        getStreamMediaCameraPresenter().openCamera();
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    /**
     * Uses the Ovo's author when it has a platform id and the current peer is missing or has none.
     */
    @Override
    protected void showUserInfo() {
        User peer = getPeer();
        if (mOvo != null && mOvo.author != null && !TextUtils.isEmpty(mOvo.author.getPlatformIdStr()) &&
                (peer == null || TextUtils.isEmpty(peer.getPlatformIdStr()))) {
            showUserInfo(mOvo.author);
        } else {
            super.showUserInfo();
        }
    }

    /**
     * Remembers the plugin so that onActivityResult can forward the result to it.
     */
    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        mWebPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    protected void startLocation() {
        mLocationDelegate.setEnabled(true);
    }

    /**
     * Stops the streamer, then sends a stream close request whatever the value of stopLive.
     */
    public void stopPush(boolean stopLive) {
        getStreamMediaPushPresenter().stopPush(stopLive);
        HttpClient.getInstance().post("https://live.example/v1/onematch/stream/close", new ApiRequestCallback(), "delete_live", true);
    }

    /**
     * Cover selection needs the config and privilege, like starting.
     */
    protected void toSelectPic() {
        if (!checkPrivilege()) return;
        new UserPicSelectDialog(this, mPicGetHelper).show();
    }

    /**
     * Online anchors first reset the video view and reconnect the socket to the stored room. Then
     * an Ovo means this side is calling, arrival from either listed mFrom value means an incoming
     * call with this side as acceptor, and anything else shows the pre-call UI and records whether
     * settings should open after loading.
     */
    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        if (OvoHelper.isOnlineAnchor()) {
            mMicPresenter.resetVideoView();
            initWebSocket();
        }
        if (mOvo != null) {
            showStartCallUserUI();
        } else if (TextUtils.equals(mFrom, "websocket") || TextUtils.equals(mFrom, "通知")) {
            mWebSocketPresenter.setAcceptor(true);
            showCallRingUI();
        } else {
            showInitUIBeforeCall();
            mShowSettingUIAfterConfigLoaded = intent.getBooleanExtra("next", false);
        }
    }
}
