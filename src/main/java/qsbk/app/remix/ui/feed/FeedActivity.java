/*
 * Opens the "/video/detail" route for one video as a single FeedFragment in the inherited
 * container. The video comes from the "article" extra or, failing that, is built from the injected
 * videoId, and with neither the activity finishes at once.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.remix.model.Video;

@Route(path = "/video/detail")
public class FeedActivity extends BaseScrollableVideoActivity {
    private static final String TAG_FEED = "feed_detail";
    private String mPath;
    private String mFrom;
    private Video mVideo;

    @Autowired(name = "videoId")
    public long mVideoId;

    @Override
    protected void initData() {
        // Injection must run before mVideoId is read below.
        ARouter.getInstance().inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            mVideo = (Video) intent.getSerializableExtra("article");
            mFrom = intent.getStringExtra("from");
            mPath = intent.getStringExtra("path");
        }

        // A serialized video takes priority, and the id is used only when no video was passed and
        // the id is positive.
        if (mVideo == null && mVideoId > 0) {
            mVideo = Video.generate(mVideoId);
        }

        if (mVideo == null) {
            finish();
            return;
        }

        FeedFragment fragment = FeedFragment.newInstance(mVideo, 0, mFrom, mPath);
        attachContentFragment(fragment, TAG_FEED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1005 is passed up with this video under "deleteArticle" and closes the screen.
        // Every other result goes to the feed page found by its tag.
        if (resultCode == 1005) {
            // 文章已删除
            Intent resultIntent = new Intent();
            resultIntent.putExtra("deleteArticle", mVideo);
            setResult(1005, resultIntent);
            finish();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FEED);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
