/*
 * Lets the user pick a short video from the device, or record a new one, and returns it to the
 * caller as a FeedItem under the "data" extra. loadData scans the media store on a single
 * background thread and keeps portrait videos shorter than 31 seconds. It adds them to the
 * three-column grid in batches of ten, behind a first tile whose id is ITEM_ID_CAPTURE. Tapping a
 * video opens VideoSelectPlayActivity for confirmation, and that screen's result is passed
 * straight through. Tapping the capture tile asks for camera permission if needed, then starts the
 * system recorder writing to a generated path; mCaptureVideoPath keeps that path across
 * recreation.
 */
package qsbk.app.live.ui.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.FileProviderUtils;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.live.R;
import qsbk.app.live.utils.RemixStorage;
import qsbk.app.live.utils.LiveUtils;

@Route(path = "/live/picker/video")
public class VideoUploadActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener<FeedItem> {
    /**
     * Sentinel id for the record-new-video tile at the head of the list. onItemClick tells that
     * tile apart from media store items by this id.
     */
    public static final int ITEM_ID_CAPTURE = Integer.MIN_VALUE;
    public static final int REQUEST_SELECT_VIDEO = 10011;
    public static final int REQUEST_FOR_CAMERA = 10012;
    public static final int REQUEST_CODE_RECORD_VIDEO = 10013;

    private TextView mEmptyView;
    private RecyclerView mRecyclerView;
    /**
     * Appended to only inside the runnables that loadData passes to postDelayed, and each addAll
     * is followed by notifyDataSetChanged.
     */
    private List<FeedItem> mVideos = new ArrayList<>();
    private VideoUploadAdapter mAdapter;
    /**
     * Created by loadData. onDestroy shuts it down with shutdownNow, which interrupts a scan that
     * is still running.
     */
    private ExecutorService mThreadExecutor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_upload;
    }

    @Override
    protected void initData() {
        mAdapter = new VideoUploadAdapter(this, mVideos);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2Px(2)));
        mRecyclerView.setAdapter(mAdapter);
        // The scan starts only after the adapter is set, because each batch it hands over calls
        // notifyDataSetChanged on mAdapter.
        loadData();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.feed_video_select));
        setUp();
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmptyView = findViewById(R.id.tv_empty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview screen's result already carries the chosen FeedItem under "data", so it is
        // returned unchanged.
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A recording is accepted only when the recorder returns a uri. The item's path is
                // the file chosen in getCaptureVideoPath, while its width and height are read from
                // that uri.
                Uri uri = data.getData();
                if (uri != null) {
                    FeedItem feedItem = new FeedItem();
                    feedItem.videoUrl = mCaptureVideoPath;
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    // If the size cannot be read, the RuntimeException is printed and the item is
                    // still returned, without the size fields set here.
                    try {
                        mmr.setDataSource(getApplicationContext(), uri);
                        feedItem.width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        feedItem.height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        releaseRetriever(mmr);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data", feedItem);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the output path, so a recording result that arrives after the activity was
            // recreated can still name the file.
            mCaptureVideoPath = savedInstanceState.getString("capture_video_path");
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_video_path", mCaptureVideoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the scan; the scan loop also stops on its own once isFinishing is
        // true.
        if (mThreadExecutor != null && !mThreadExecutor.isShutdown()) {
            mThreadExecutor.shutdownNow();
            mThreadExecutor = null;
        }
    }

    private void loadData() {
        try {
            this.mThreadExecutor = Executors.newSingleThreadExecutor();
            mThreadExecutor.execute(new Runnable() {
                public void run() {
                    // Seeded with the capture tile. The first batch is therefore the tile plus
                    // nine videos, and each later full batch is ten videos.
                    List videos = new ArrayList();
                    FeedItem mediaItem = new FeedItem();
                    mediaItem.id = ITEM_ID_CAPTURE;
                    videos.add(mediaItem);
                    Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] mProjection = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns._ID,
                            MediaStore.Video.VideoColumns.DURATION};
                    // Only rows with a duration under 31000 ms are queried, newest _ID first.
                    Cursor cursor = getApplicationContext().getContentResolver().query(mImageUri, mProjection, MediaStore.Video.VideoColumns.DURATION + "<31000", null, MediaStore.Video.VideoColumns._ID + " desc"); // 按 _ID 倒序
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // A failure on one row, such as missing metadata making parseInt
                            // throw, skips only that row.
                            try {
                                FeedItem _mediaItem = new FeedItem();

                                int col_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                                _mediaItem.id = col_id;

                                String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                                _mediaItem.videoUrl = videoPath;

                                String videoDuration = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                                _mediaItem.createdAt = videoDuration;

                                if (TextUtils.isEmpty(_mediaItem.videoUrl) == false) {
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    int _width;
                                    int _height;
                                    int _rotation;
                                    try {
                                        // The DATA path is opened as a file uri to read the stored
                                        // width, height and rotation.
                                        mmr.setDataSource(getApplicationContext(), Uri.fromFile(new File(_mediaItem.videoUrl)));

                                        _width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                        _height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                        _rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                    } finally {
                                        releaseRetriever(mmr);
                                    }

                                    // 只保留竖向显示的视频
                                    boolean orientationValid = _width > _height
                                            ? (_rotation == 90 || _rotation == 270)
                                            : (_rotation == 0 || _rotation == 180);
                                    // Keeps a video only if it displays upright. For example, a
                                    // 1920x1080 file is kept with rotation 90 or 270, and a
                                    // 1080x1920 or square file with rotation 0 or 180.
                                    if (orientationValid) {
                                        _mediaItem.width = _width;
                                        _mediaItem.height = _height;

                                        videos.add(_mediaItem);
                                        // Flushes every ten entries. The batch is copied before
                                        // being handed over because videos is cleared right after.
                                        if (videos.size() >= 10) {
                                            final List batch = new ArrayList(videos);
                                            VideoUploadActivity.this.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mVideos.addAll(batch);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            videos.clear();
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } while (cursor.moveToNext() && !isFinishing());
                    }
                    // The cursor is closed after the loop, whether the scan reached the end or
                    // stopped because the activity was finishing.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Hands over whatever is left, which is fewer than ten entries and possibly
                    // none. The empty view is shown only if mVideos still has no items after that.
                    final List rest = new ArrayList(videos);
                    VideoUploadActivity.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideos.addAll(rest);
                            mAdapter.notifyDataSetChanged();
                            if (mVideos.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            // Only errors from creating the executor or submitting the task reach this block;
            // errors thrown inside the scan do not.
            t.printStackTrace();
        }

    }

    private String mCaptureVideoPath;

    /**
     * Builds a new file name under the RemixStorage save root on each call and stores it in
     * mCaptureVideoPath. onActivityResult later uses that value as the recorded video's path.
     */
    private String getCaptureVideoPath() {
        return mCaptureVideoPath = RemixStorage.getSaveRoot() + "/" + LiveUtils.getSaveFileName() + ".mp4";
    }

    /**
     * Errors from release are printed and swallowed, so cleanup inside a finally block cannot
     * replace the outcome of the try.
     */
    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial shows a dialog that points to the app's settings. A grant does nothing here, so
        // the capture tile has to be tapped again.
        if (requestCode == REQUEST_FOR_CAMERA && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                askForPermission();
            }
        }
    }

    private void askForPermission() {
        // The positive button opens this app's detail page in the system settings; the negative
        // button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.user_edit_ask_for_camera_permission)
                .setNegativeButton(R.string.setting_cancel, null)
                .setPositiveButton(getString(R.string.permission_to_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        AppSettingsUtils.jumpAppDetailSettings(getActivity());
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<FeedItem, BaseViewHolder> baseQuickAdapter, View view, int i) {
        FeedItem video = baseQuickAdapter.getItem(i);
        if (video == null) {
            return;
        }
        if (video.id == ITEM_ID_CAPTURE) {
            // On Android 6.0 and later the camera permission is requested first, and recording
            // starts only on a later tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && PermissionChecker.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                // 动态请求权限
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, REQUEST_FOR_CAMERA);
            } else {
                try {
                    // The recorder writes to a FileProvider uri for the new path, with write
                    // access granted, the low quality setting, a 30-second limit and the
                    // orientation extra set to 0. If no recorder can be started, the catch below
                    // shows a toast.
                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                    String videoPath = getCaptureVideoPath();
                    intent.putExtra("android.intent.extra.videoQuality", 0);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uri = FileProviderUtils.getUriForFile(getApplicationContext(), new File(videoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("android.intent.extra.durationLimit", 30);
                    intent.putExtra("android.intent.extra.screenOrientation", 0);

                    startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtils.Short("本机暂不支持录制视频，请自行录制");
                }
            }
        } else {
            // The preview screen returns its choice under REQUEST_SELECT_VIDEO.
            VideoSelectPlayActivity.launch(this, video, REQUEST_SELECT_VIDEO);
        }
    }

    /**
     * The picked video comes back to the caller's onActivityResult under requestCode, in the
     * "data" extra.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
