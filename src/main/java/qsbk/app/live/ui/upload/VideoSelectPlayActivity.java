/*
 * Previews one picked video full-screen and lets the user confirm it. The FeedItem arrives in the
 * "data" extra and plays on a loop; tapping the video pauses or resumes it. Confirming sends the
 * same item back under "data" with RESULT_OK, and VideoUploadActivity passes that result on to its
 * own caller.
 */
package qsbk.app.live.ui.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.model.FeedItem;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;

public class VideoSelectPlayActivity extends BaseActivity {

    protected VideoView mVideoView;
    protected ImageView ivPlay;

    protected FeedItem mVideo;

    @Override
    protected int getLayoutId() {
        return R.layout.feed_video_select_play_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without a video there is nothing to preview, so the screen closes at once.
            mVideo = (FeedItem) intent.getSerializableExtra("data");
        }
        if (mVideo == null) {
            finish();
            return;
        }

        findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Intent intent = new Intent();
                intent.putExtra("data", mVideo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The play icon is visible only while playback is paused.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    ivPlay.setVisibility(View.GONE);
                    mVideoView.start();
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is switched on once the player is prepared, so the preview restarts by
                // itself at the end.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        // Relies on initView having found mVideoView and ivPlay before initData runs.
        mVideoView.setVideoPath(mVideo.getVideoUrl());
        mVideoView.start();
    }

    @Override
    protected void initView() {
        setUp();

        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.iv_up));
        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.iv_confirm));

        mVideoView = findViewById(R.id.video_local);
        ivPlay = findViewById(R.id.iv_play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    public static void launch(Context context, FeedItem video, int requestCode) {
        Intent intent = new Intent(context, VideoSelectPlayActivity.class);
        intent.putExtra("data", video);
        // Only an Activity can receive a result. Any other Context starts the screen in a new
        // task, and the confirmed video is never delivered back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
