/*
 * Lets the user attach one local video, upload it and post it as a community feed entry,
 * optionally as an anchor verification video. Selecting, replaying and deleting the video go
 * through onClick and onActivityResult, which keep mVideo and the thumbnail views in step. On
 * send, a timer and the upload's own progress callbacks drive a progress dialog while an
 * UploadTask uploads the file. The id in the upload response is then posted to the deliver
 * endpoint with content, topic and location.
 */
package qsbk.app.feed.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.Topic;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.upload.UploadListener;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.upload.UploadTask;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.feed.R;
import qsbk.app.feed.stat.FeedStatistics;
import qsbk.app.live.ui.upload.VideoSelectPlayActivity;
import qsbk.app.live.ui.upload.VideoUploadActivity;

@Route(path ="/feed/publish/video")
public class PublishVideoActivity extends PublishActivity {

    private static final String TAG = "PublishVideoActivity";

    private static final int REQUEST_SELECT_VIDEO = 10011;

    private SimpleDraweeView ivVideo;
    private ImageView ivPlay;
    private ImageView ivDelete;
    private FeedItem mVideo;
    /**
     * Set from the "from" extra in initView, defaulting to 0; FROM_ANCHOR_AUTH changes both the
     * deliver params and the activity result.
     */
    public int from;
    public final static int FROM_ANCHOR_AUTH = 1;  //来源--主播认证视频审核

    /**
     * Result code set on success for callers that started this screen with launch(Activity, int).
     */
    public final static int FROM_ANCHOR_AUTH_UPLOAD_SUCC = 11; // 上传成功


    private int mProgress;
    /**
     * Ticks progress by one per second up to 100, so the dialog keeps moving between upload
     * callbacks.
     */
    private Runnable mRefreshUploadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgress < 100) {
                ++mProgress;
                postDelayed(this, 1000);
            }
            notifyUploadProgress();
        }
    };

    /**
     * Clears the chosen video and restores the empty square thumbnail, then lets the base class
     * refresh the send button.
     */
    private void doDelete() {
        mVideo = null;
        ivVideo.setImageURI((String) null);
        ivVideo.setAspectRatio(1f);
        ivPlay.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);

        setSendBtnEnabled();
    }

    /**
     * Stops the progress timer; success needs a response object because the posted id is read from
     * it, otherwise the failure toast is deferred through postDelayed.
     */
    private void doUploadResult(final boolean succ, final JSONObject data) {
        RemixLogger.d(TAG, "upload result " + succ);
        removeDelayed(mRefreshUploadProgressRunnable);

        if (succ && data != null) {
            HttpClient.getInstance().post("https://api.app.example/v1/community/deliver", new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("res_type", "1");
                    params.put("content", getPublishContent());
                    params.put("ids", String.valueOf(data.optLong("id")));
                    if(from == FROM_ANCHOR_AUTH){
                        // Marks the post as a verification video when the screen was opened from
                        // anchor verification.
                        params.put("as_auth_video", "1");
                    }
                    Topic t = mTopic;
                    if (t != null) {
                        params.put("topic_id", String.valueOf(t.id));
                    }

                    CachedLocation location = mLocation;
                    if (location != null) {
                        params.put("lat", String.valueOf(location.latitude));
                        params.put("lon", String.valueOf(location.longitude));
                        params.put("city", location.city);
                        params.put("district", location.district);
                    }

                    return params;
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideSavingDialog();
                    onDeleteDraft();
                    String msg = response.optString("msg");
                    ToastUtils.Long(TextUtils.isEmpty(msg) ? getString(R.string.video_upload_success) : msg);

                    if(from == FROM_ANCHOR_AUTH) {
                        // Lets the launching screen learn that the verification video was posted.
                        setResult(FROM_ANCHOR_AUTH_UPLOAD_SUCC);
                    }
                    AppHelper.getInstance().getUserInfoProvider().getUser().communityCount++;
                    FeedStatistics.statFeedPost(true);
                    finish();
                }

                @Override
                public void onFailed(int code, String msg) {
                    hideSavingDialog();
                    btnSend.setEnabled(true);
                }
            });
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Long(R.string.video_upload_fail);
                    hideSavingDialog();
                    btnSend.setEnabled(true);
                }
            });
        }
    }

    /**
     * Passes the token request builder to the task instead of issuing it here; token, upload and
     * completion results all arrive through the listener.
     */
    private void getUploadVideoToken(String video) {
        RemixLogger.d(TAG, "upload getUploadVideoToken");
        RequestBuilder builder = RequestBuilder.url("https://api.app.example/v1/community/upload/video").method(Request.Method.POST)
                .param("offset", "0")
                .param("origin_sound", "1"); // 录制原声
        UploadTask task = new UploadTask().setType(2)
                .setPath(video).params("token", UserInfoHelper.getToken())
                .params("creator_id", UserInfoHelper.getUserPlatformIdStr())
                .setUploadTokenGetBuilder(builder)
                .setUploadListener(new UploadListener() {
                    @Override
                    public void onFailed(int code, String msg) {
                        hideSavingDialog();
                        RemixLogger.d(TAG, "upload getUploadVideoToken failed");
                        checkRealNameVerify(code, msg);
                        doUploadResult(false, null);
                    }

                    @Override
                    public void onProgressUpdate(double progress) {
                        // Scales the 0–1 upload fraction to percent and keeps the larger of it and
                        // the timer value, e.g. 0.42 shows 42 unless the timer is already higher.
                        mProgress = Math.max((int) (progress * 100), mProgress);
                        notifyUploadProgress();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        doUploadResult(true, response);
                        hideSavingDialog();
                    }
                });

        UploadManager.getInstance().newCall(task);
    }

    public static void launch(Context context) {
        launch(context, null);
    }

    public static void launch(Context context, Topic topic) {
        Intent intent = new Intent();
        intent.setClass(context, PublishVideoActivity.class);
        if (topic != null)
            intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * The request code doubles as the "from" value, so FROM_ANCHOR_AUTH (1) is also the code the
     * caller's result arrives under.
     */
    public static void launch(Activity Act, int code){
        Intent intent = new Intent();
        intent.setClass(Act, PublishVideoActivity.class);
        intent.putExtra("from", code);
        Act.startActivityForResult(intent, code);
    }

    private void notifyUploadProgress() {
        showSavingDialog(getString(R.string.video_uploading_progress, mProgress));
    }

    /**
     * Shows the thumbnail for a video with a non-empty local path and reports whether one was
     * shown.
     */
    private boolean setVideoContent() {
        boolean succ = mVideo != null && !TextUtils.isEmpty(mVideo.videoUrl);
        if (succ) {
            ivVideo.setImageURI(UriUtil.getUriForFile(new File(mVideo.videoUrl)));

            int w = mVideo.width, h = mVideo.height;
            // The ratio is always the smaller side over the larger, so 1920x1080 and 1080x1920
            // both give 0.5625; a non-positive side keeps the previous ratio.
            if (0 < w) {
                if (0 < h) {
                    if (h < w)
                        ivVideo.setAspectRatio((float) h / w);
                    else
                        ivVideo.setAspectRatio((float) w / h);
                }
            }

            ivPlay.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        }
        return succ;
    }

    @Override
    public Object getPublishFeed() {
        return mVideo;
    }

    @Override
    protected boolean isPublishFeedEmpty() {
        return mVideo == null;
    }

    @Override
    protected int getPublishTypeContentId() {
        return R.layout.activity_publish_video;
    }

    @Override
    protected void initView() {
        super.initView();

        ivVideo = findViewById(R.id.iv_video);
        ivPlay = findViewById(R.id.iv_play);
        ivDelete = findViewById(R.id.iv_delete);

        ivVideo.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        from = getIntent().getIntExtra("from", 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned video replaces mVideo even when it has no path; in that case only a
                // toast is shown.
                mVideo = (FeedItem) data.getSerializableExtra("data");
                if (!setVideoContent()) {
                    ToastUtils.Short(R.string.user_edit_video_not_found);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.iv_video || id == R.id.iv_play) {
            if (mVideo != null) {
                // With a video already chosen, tapping replays it; otherwise it opens video
                // selection, and either result returns under REQUEST_SELECT_VIDEO.
                VideoSelectPlayActivity.launch(this, mVideo, REQUEST_SELECT_VIDEO);
            } else {

                VideoUploadActivity.launch(this, REQUEST_SELECT_VIDEO);
            }
        } else if (id == R.id.iv_delete) {
            doDelete();
        }
    }

    @Override
    protected void onSendBtnClicked() {
        if (checkPublishContent()) return;

        if (mVideo != null) {
            btnSend.setEnabled(false);
            // Progress restarts from zero for every send, including retries after a failure.
            mProgress = 0;
            notifyUploadProgress();

            postDelayed(mRefreshUploadProgressRunnable);
            getUploadVideoToken(mVideo.videoUrl);
        } else {
            ToastUtils.Short(R.string.feed_video_select_hint);
        }
    }

    /**
     * Restores the video from a JSON draft and shows its thumbnail when the stored path is
     * present.
     */
    @Override
    public void setPublishFeed(String data) {
        mVideo = AppHelper.getGson().fromJson(data, new TypeToken<FeedItem>() {
        }.getType());

        setVideoContent();
    }

    @Override
    protected void toPickerContent() {
        VideoUploadActivity.launch(this, REQUEST_SELECT_VIDEO);
    }

}
