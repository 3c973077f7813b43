/*
 * Shows one user's videos in a scrollable pager. It reads the start position, page and user id
 * from the launching intent. It attaches a UserVideoFragment under a fixed tag only when the
 * app-wide temporary feed cache holds videos, and otherwise closes. Results from screens it opens
 * are either passed back to its own caller (a deleted video) or forwarded to that fragment.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import java.util.List;

import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class UserVideoActivity extends BaseScrollableVideoActivity {

    private String TAG_USER_VIDEO = "user_video";
    private List<Video> mItems;
    private int mPosition;
    private int mPage;
    private long mUserId;
    @Override
    protected void initData() {

        Intent intent = getIntent();
        if(intent != null){
            mPosition = intent.getIntExtra("pos",0);
            mPage = intent.getIntExtra("page",0);
            mUserId =intent.getLongExtra("userId",0);
        }

        mItems = AppController.getInstance().getTempCachedFeeds();
        // The fragment starts from this same cache, so an empty or missing cache ends the screen
        // before anything is attached; a negative position or user id also ends it.
        if(mItems == null || mItems.size() == 0 || mPosition < 0 || mUserId <0){
            finish();
        }else{
            attachContentFragment(UserVideoFragment.newInstance(mUserId,mPosition,mPage),TAG_USER_VIDEO);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005: the video was deleted, hand it back to the caller
        if(resultCode == 1005) {
            Intent intent = new Intent();
            // The deleted item is copied into a fresh intent under the same key so the caller can
            // remove it, then this screen closes.
            intent.putExtra("deleteArticle", data.getSerializableExtra("deleteArticle"));
            setResult(1005, intent);
            finish();
        }else{
            // The lookup uses the tag given at attach time, so the fragment's own result handling
            // still runs for every other result code.
            if(getSupportFragmentManager().findFragmentByTag(TAG_USER_VIDEO) != null){
                getSupportFragmentManager().findFragmentByTag(TAG_USER_VIDEO).onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
