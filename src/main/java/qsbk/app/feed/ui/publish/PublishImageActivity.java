/*
 * Lets the user pick, reorder, preview and post up to nine images as a community feed entry. The
 * grid list holds Gallery objects followed by a shared placeholder object, which is appended
 * whenever fewer than nine images are present. Sending starts a timer-driven progress dialog,
 * requests one upload token per image, then uploads the images one after another. Each image's
 * returned id is collected, and only after every upload succeeds is a single deliver request
 * posted with the comma-joined ids, topic and location.
 */
package qsbk.app.feed.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.Topic;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.upload.UploadListener;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.upload.UploadTask;
import qsbk.app.core.upload.UploadToken;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.UrlUtils;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.core.widget.imagepicker.ImageInfo;
import qsbk.app.core.widget.imagepreview.PublishImagePreviewActivity;
import qsbk.app.core.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.feed.R;
import qsbk.app.feed.stat.FeedStatistics;
import qsbk.app.feed.widget.dragimage.GalleryAdapter;
import qsbk.app.feed.widget.dragimage.GalleryTouchHelperCallback;
import qsbk.app.feed.widget.dragimage.TouchMoveListener;

@Route(path = "/feed/publish/image")
public class PublishImageActivity extends PublishActivity implements TouchMoveListener {

    /**
     * Request code for the preview screen, checked in onActivityResult to tell its result apart
     * from the image picker's.
     */
    private static final int REQUEST_PREVIEW = 11111;
    public static final int PUBLISH_IMAGE_MAX_COUNT = 9;

    private static final String TAG = "PublishImageActivity";

    /**
     * Images in display order, plus mEmptyItem at the end while there is room; upload indexes
     * assume the images come first.
     */
    private final ArrayList<Object> mItems = new ArrayList<>();
    /**
     * Placeholder compared by identity, so removing and re-adding it never touches real images.
     */
    private final Object mEmptyItem = new Object();

    private ArrayList<UploadToken> mUploadTokens;
    private ArrayList<Long> mUploadIds;
    private GalleryAdapter mAdapter;

    /**
     * Progress percent shown in the dialog; the token step owns 0–10 and the image uploads own
     * 10–100.
     */
    private int mProgress;
    private int mTotal;
    private int mIndex;

    /**
     * Ticks progress up by one per second only up to 10, so the dialog moves while the token
     * request is pending; later values come from upload callbacks.
     */
    private final Runnable mRefreshUploadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgress < 10) {
                ++mProgress;
                postDelayed(this, 1000);
            }
            notifyUploadProgress();
        }
    };

    /**
     * Uploads the image at mIndex with the token at the same index; onSuccess calls this again for
     * the next index, so uploads run strictly in sequence.
     */
    private void doUploadPicture() {
        final UploadToken token = mUploadTokens.get(mIndex);
        final Gallery gallery = ((Gallery) mItems.get(mIndex));
        // Newly picked images (status 1) send id 0 instead of their local timestamp id.
        UploadTask task = new UploadTask().setType(1)
                .setPath(gallery.galleryUrl.replace("file://","")).setUploadKeyToken(token)
                .params("id", String.valueOf((gallery.status == 1 ? 0 : gallery.id)))
                .compress(true)
                .setUploadListener(new UploadListener() {
                    @Override
                    public void onFailed(int code, String msg) {
                        hideSavingDialog();
                        doUploadResult(false);
                    }

                    @Override
                    public void onProgressUpdate(double progress) {
                        RemixLogger.d(TAG,  "upload uploadProgress " + progress);
                        // token request counts for the first 10%, the images share the remaining 90%
                        mProgress = Math.max(mProgress, (int) ((progress + mIndex) * 90.0 / mTotal) + 10);
                        runOnUiThread(() -> refreshUploadProgress());
                    }

                    private void refreshUploadProgress() {
                        notifyUploadProgress();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            // Ids are appended in upload order, which matches the grid order sent
                            // to the deliver call.
                            mUploadIds.add(response.optLong("id"));
                            mIndex += 1;
                            if (mIndex < mTotal) {
                                doUploadPicture();
                            } else {
                                doUploadResult(true);
                            }
                        } else {
                            doUploadResult(false);
                        }
                        hideSavingDialog();
                    }
                });

        UploadManager.getInstance().newCall(task);
    }

    /**
     * Stops the progress timer, then either posts the feed entry or reports failure; true is only
     * passed after all mTotal uploads succeeded, so mUploadIds is never empty here.
     */
    private void doUploadResult(final boolean succ) {
        RemixLogger.d(TAG,"upload result " + succ);
        removeDelayed(mRefreshUploadProgressRunnable);

        if (succ) {
            HttpClient.getInstance().post("https://api.app.example/v1/community/deliver", new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("res_type", "0");
                    params.put("content", getPublishContent());
                    // Joins ids with commas, e.g. [101, 102, 103] becomes "101,102,103".
                    StringBuilder builder = new StringBuilder();
                    builder.append(mUploadIds.get(0));
                    for (int i = 1; i < mUploadIds.size(); i++) {
                        builder.append(",").append(mUploadIds.get(i));
                    }
                    params.put("ids", builder.toString());
                    Topic t = mTopic;
                    if (t != null) {
                        params.put("topic_id", String.valueOf(t.id));
                    }

                    CachedLocation location = mLocation;
                    if (location != null) {
                        params.put("lat", String.valueOf(location.latitude));
                        params.put("lon", String.valueOf(location.longitude));
                        params.put("city",location.city);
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
                    // Bumps the local post count so the user's profile reflects the new entry
                    // without a reload.
                    AppHelper.getInstance().getUserInfoProvider().getUser().communityCount++;
                    FeedStatistics.statFeedPost(false);
                    finish();
                }

                @Override
                public void onFailed(int code, String msg) {
                    hideSavingDialog();
                    btnSend.setEnabled(true);
                }
            });
        } else {
            // The failure toast and re-enabling of the send button are deferred through the base
            // class's postDelayed.
            postDelayed(() -> handleUploadFailure());
        }
    }
    
    private void handleUploadFailure() {
        ToastUtils.Long(R.string.video_upload_fail);
        hideSavingDialog();
        btnSend.setEnabled(true);
    }
    
    /**
     * Opens the preview on the whole item list at the tapped position; its edited list comes back
     * under REQUEST_PREVIEW.
     */
    private void launchImagePreview(int position) {
        UserImagePreviewActivity.buildParams(getActivity()).setGalleriesOfObj(mItems)
                .setPosition(position).setRequestCode(REQUEST_PREVIEW)
                .launch(PublishImagePreviewActivity.class);
    }

    private void getUploadPictureToken() {
        RemixLogger.d(TAG, "upload getUploadPictureToken");
        HttpClient.getInstance().post("https://api.app.example/v1/community/batch/upload/pic", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                boolean hasBtn = mItems.contains(mEmptyItem);

                // Asks for one token per real image, leaving out the placeholder, e.g. four images
                // plus placeholder gives c=4.
                params.put("c", String.valueOf(!hasBtn ? mItems.size() : (mItems.size() - 1)));
                return params;
            }

            @Override
            public void onFailed(int code, String msg) {
                RemixLogger.d(TAG, "upload getUploadPictureToken failed");
                checkRealNameVerify(code, msg);
                doUploadResult(false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                RemixLogger.d(TAG, "upload getUploadPictureToken success");

                mProgress = 10;
                notifyUploadProgress();
                // Cleared so ids from an earlier failed attempt are not sent again.
                mUploadIds.clear();
                mUploadTokens = AppHelper.fromJson(response.getSimpleDataStr("feeds"), new TypeToken<ArrayList<UploadToken>>() {
                });
                if (mUploadTokens != null && !mUploadTokens.isEmpty()) {
                    // The number of uploads follows the token count returned, not the item count.
                    mTotal = mUploadTokens.size();
                    mIndex = 0;
                    doUploadPicture();
                } else {
                    doUploadResult(false);
                }
            }
        });
    }

    public static void launch(Context context) {
        launch(context, null);
    }

    /**
     * The topic, when given, travels as the "topic" extra.
     */
    public static void launch(Context context, Topic topic) {
        Intent intent = new Intent();
        intent.setClass(context, PublishImageActivity.class);
        if (topic != null)
            intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    private void notifyUploadProgress() {
        showSavingDialog(getString(R.string.video_uploading_progress, mProgress));
    }

    /**
     * Drops the placeholder from mItems itself, not from a copy, and returns the list only when
     * images remain.
     */
    @Override
    public Object getPublishFeed() {
        mItems.remove(mEmptyItem);

        ArrayList<Object> list = mItems;
        if (!list.isEmpty()) {
            return list;
        }

        return null;
    }

    @Override
    protected int getPublishTypeContentId() {
        return R.layout.activity_publish_image;
    }

    @Override
    protected void initView() {
        super.initView();

        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        // Gives the grid its own pool holding up to 20 recycled views of view type 2.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(2, 20);
        recyclerView.setRecycledViewPool(pool);

        mUploadIds = new ArrayList<>();

        // An empty grid starts with only the placeholder.
        mItems.add(mEmptyItem);

        mAdapter = new GalleryAdapter(mItems, this, PUBLISH_IMAGE_MAX_COUNT, true);
        mAdapter.setItemClickListener(this::launchImagePreview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2Px(5)));
        // The callback receives this activity, which implements TouchMoveListener and so gets
        // itemTouchOnMove during drags.
        ItemTouchHelper.Callback callback = new GalleryTouchHelperCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
        AppHelper.weakenRecyclerViewAnimations(recyclerView);
    }

    @Override
    protected boolean isPublishFeedEmpty() {
        // Relies on the placeholder being present below nine images: size 1 means only the
        // placeholder remains.
        return !(mItems.size() > 1);
    }

    /**
     * Moves one item by adjacent swaps so the others keep their order, e.g. moving 0 to 2 in
     * [A,B,C] gives [B,A,C] then [B,C,A].
     */
    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }

        mAdapter.notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == GalleryAdapter.KEY_GET_GALLERY) {
                ArrayList<ImageInfo> images = (ArrayList<ImageInfo>) data.getSerializableExtra("paths");
                if (images == null || images.size() == 0) return;

                ArrayList<Gallery> galleries = new ArrayList<Gallery>();
                for (int i = 0; i < images.size(); i++) {
                    Gallery gallery = new Gallery();
                    gallery.status = 1;
                    gallery.galleryUrl = UrlUtils.urlDecode(images.get(i).url);
                    // Local ids from the clock plus the index stay distinct within one batch.
                    gallery.id = System.currentTimeMillis() + i;
                    galleries.add(gallery);
                }

                // The limit of 10 counts the placeholder: five images plus placeholder is 6, so
                // picking 4 is accepted and picking 5 is rejected.
                if (mItems.size() + galleries.size() > 10) {
                    ToastUtils.Short(R.string.user_edit_gallery_error);
                } else {
                    // The placeholder is taken off and re-added after the new images so it stays
                    // last, and only while under nine images.
                    mItems.remove(mEmptyItem);
                    mItems.addAll(galleries);
                    if (mItems.size() < PUBLISH_IMAGE_MAX_COUNT) {
                        mItems.add(mEmptyItem);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == REQUEST_PREVIEW) {
                // The preview returns the full edited list, which replaces the current one instead
                // of merging into it.
                mItems.clear();
                ArrayList<Gallery> arrayList = (ArrayList<Gallery>) data.getSerializableExtra("infos");
                if (arrayList != null && !arrayList.isEmpty()) {
                    mItems.addAll(arrayList);
                }

                if (mItems.size() < PUBLISH_IMAGE_MAX_COUNT && !mItems.contains(mEmptyItem)) {
                    mItems.add(mEmptyItem);
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            // The base handler is reached only for OK results that carry data.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSendBtnClicked() {
        // A true result from the content check stops the send.
        if (checkPublishContent()) return;

        boolean empty = isPublishFeedEmpty();
        if (empty) {
            ToastUtils.Short(R.string.feed_image_select_hint);
        } else {
            btnSend.setEnabled(false);
            mProgress = 0;
            notifyUploadProgress();
            postDelayed(mRefreshUploadProgressRunnable);
            getUploadPictureToken();
        }
    }

    /**
     * Restores images from a JSON draft, appending them and keeping the placeholder last when
     * under nine.
     */
    @Override
    public void setPublishFeed(String data) {
        ArrayList<Gallery> arrayList = AppHelper.getGson().fromJson(data, new TypeToken<ArrayList<Gallery>>() {
        }.getType());
        if (arrayList != null) {
            mItems.remove(mEmptyItem);
            mItems.addAll(arrayList);
            if (mItems.size() < PUBLISH_IMAGE_MAX_COUNT) {
                mItems.add(mEmptyItem);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void toPickerContent() {
        // size includes the placeholder whenever fewer than nine images are present.
        int size = mItems.size();

        if (size >= PUBLISH_IMAGE_MAX_COUNT && !mItems.contains(mEmptyItem)) {
            ToastUtils.Long(getString(R.string.feed_image_select_limit, PUBLISH_IMAGE_MAX_COUNT));
        } else {
            ARouter.getInstance().build("/web/picker/image")
                    .withInt("count", PUBLISH_IMAGE_MAX_COUNT - mItems.size() + 1)
                    .navigation(this, GalleryAdapter.KEY_GET_GALLERY);
        }
    }

}
