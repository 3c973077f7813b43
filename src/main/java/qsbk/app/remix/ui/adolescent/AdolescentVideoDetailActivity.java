/*
 * Pages through the videos the teen feed cached in AppController, starting at the tapped index.
 * The activity checks the cache and hosts VideoListFragment under a fixed tag so it can pass
 * activity results on to it. A result of 1005 is instead passed back to the caller. The fragment
 * fills itself from the same cache, then keeps a score cursor and an order that getRequestParams
 * sends with every further request.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.BaseScrollableVideoActivity;
import qsbk.app.remix.ui.feed.BaseScrollableVideoFragment;

/**
 * Pages through the teen-mode feed from the tapped video (extras "pos", and the list's "order"
 * and "score" cursor), loading more from the same feed.
 */
public class AdolescentVideoDetailActivity extends BaseScrollableVideoActivity {
    private static final String TAG_VIDEO_LIST = "adolescent_video_list";

    @Override
    protected void initData() {
        Intent intent = getIntent();
        int position = intent.getIntExtra("pos", 0);
        List<Video> items = AppController.getInstance().getTempCachedFeeds();
        // With nothing cached or a negative index there is nothing to show, so the screen closes
        // at once.
        if (items == null || items.isEmpty() || position < 0) {
            finish();
            return;
        }
        // Only the index and cursor travel as arguments; the fragment reads the videos themselves
        // from the same cache.
        attachContentFragment(VideoListFragment.newInstance(position, intent.getLongExtra("score", 0)), TAG_VIDEO_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005: the video was deleted, hand it back to the list.
        if (resultCode == 1005) {
            Intent intent = new Intent();
            intent.putExtra("deleteArticle", data.getSerializableExtra("deleteArticle"));
            setResult(1005, intent);
            finish();
        } else {
            // Any other result goes to the list fragment, if it is attached.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VIDEO_LIST);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static class VideoListFragment extends BaseScrollableVideoFragment {
        /**
         * Order for the next request: "desc" when loading more, "inc" after a refresh.
         */
        private String mOrder = "desc";
        /**
         * Cursor sent as "score": 0 for a refresh, otherwise the last positive score in the list,
         * seeded from the "score" argument.
         */
        private long mScore;

        public static VideoListFragment newInstance(int pos, long score) {
            VideoListFragment fragment = new VideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", pos);
            bundle.putLong("score", score);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public String getFrom() {
            return "adolescent";
        }

        @Override
        protected String getRequestUrl() {
            return "https://api.videoapp.example/v1/feed/index_alpha";
        }

        @Override
        protected Map<String, String> getRequestParams() {
            Map<String, String> params = new HashMap<>();
            params.put("score", mScore + "");
            params.put("order", mOrder);
            return params;
        }

        @Override
        protected void setLoadMoreRequestParams() {
            mOrder = "desc";
            // If no item has a positive score, the previous cursor is kept rather than reset to 0.
            // Example: scores [50, 40, 0] give 40, so mScore becomes 40.
            long score = getLastScore();
            if (score > 0) {
                mScore = score;
            }
        }

        @Override
        protected void setRefreshRequestParams() {
            // A refresh asks from score 0 in "inc" order; onRequestSuccess clears the list for
            // that order.
            mOrder = "inc";
            mScore = 0;
        }

        private long getLastScore() {
            // Walks backward so trailing items with a score of 0 or less are skipped. Returns 0
            // for an empty list or when no score is positive.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                long score = mItems.get(i).score;
                if (score > 0) {
                    return score;
                }
            }
            return 0;
        }

        @Override
        protected void loadData() {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mPosition = bundle.getInt("pos", 0);
                mScore = bundle.getLong("score", 0);
            }
            // Reads the same cache the activity checked. If it is null there is nothing to start
            // from, so the list is fetched fresh instead.
            ArrayList<Video> tempItems = AppController.getInstance().getTempCachedFeeds();
            if (tempItems != null) {
                mItems.addAll(tempItems);
                notifyDataSetChanged();
                // Jumps to the tapped video before checking whether more should load from there.
                if (mPosition >= 0) {
                    mViewPager.setCurrentItem(mPosition);
                    checkLoadMore(mPosition);
                }
            } else {
                forceRefresh();
            }
        }

        @Override
        protected void onRequestSuccess(BaseResponse response) {
            // In "inc" order, i.e. after a refresh, the response replaces the list. An empty
            // refresh therefore leaves it empty.
            if ("inc".equals(mOrder)) {
                mItems.clear();
            }
            List<Video> list = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<Video>>() {
            });
            // An empty or missing page ends paging.
            mHasMore = list != null && list.size() > 0;
            if (mHasMore) {
                for (Video video : list) {
                    // Videos already present, by Video's equality, are skipped so overlapping
                    // pages don't duplicate entries. A page made only of duplicates still sets
                    // mHasMore.
                    if (!mItems.contains(video)) {
                        mItems.add(video);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
