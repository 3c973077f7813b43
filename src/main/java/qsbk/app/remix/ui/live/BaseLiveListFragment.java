/*
 * A shared base for grid fragments that list live streams and audio rooms. It pages through a feed
 * and wraps each Video into NewestAdapter.AdapterItem entries in mData. Each successful response
 * adds filtered, de-duplicated items and advances mPage, and more pages are loaded while fewer
 * than LOAD_MORE_SLOP items exist. Changes in visibility drive both a refresh of stale data and
 * the pausing and resuming of RandomGridAutoPlayManager. Tapping a live item opens its room with
 * request code 1009; the room's result then removes the item if it has stopped, or replaces it
 * with the returned copy.
 */
package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.live.widget.player.RandomGridAutoPlayManager;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.base.BaseDiscoverFragment;
import qsbk.app.remix.util.AccountManager;

/**
 * 基础视频、语音列表Base类
 */
public abstract class BaseLiveListFragment extends BaseDiscoverFragment implements EmptyStateProvider {

    private static final String TAG = "BaseLiveListFragment";

    /**
     * The least number of items wanted; after a page loads, fewer than this makes it fetch another
     * page while more exist.
     */
    protected static final int LOAD_MORE_SLOP = 6;

    /**
     * The time the fragment was last hidden. Because it starts at 0, the first visible call always
     * counts as stale and refreshes.
     */
    protected long mLastTime = 0;
    protected static final long TIME_LIMIT_TO_REFRESH = 60 * 1000l;

    /**
     * The next page to request. It is reset to 1 on refresh and raised after every successful
     * response.
     */
    protected int mPage = 1;

    protected RandomGridAutoPlayManager mAutoPlayVideoHelper;

    @Override
    public void forceRefreshIfNeed() {
        if (isVisibleToUser()) {
            // Refreshes when the list is empty or was hidden for over 60 s. For example, hidden at
            // t and shown at t+90 s reloads, but shown at t+30 s does not.
            if (isDataEmpty() || System.currentTimeMillis() - mLastTime > TIME_LIMIT_TO_REFRESH) {
                forceRefresh();
            }

            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        } else {
            mLastTime = System.currentTimeMillis();

            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    /**
     * True only when the view has an AutoPlayVideoView under the autoplay id and it reports that
     * it is playing. A missing child or any other view type gives false.
     */
    protected boolean isVideoPlaying(View view) {
        View playerView = view.findViewById(R.id.live_list_item_auto_player_video);
        return (playerView instanceof AutoPlayVideoView) && ((AutoPlayVideoView) playerView).isPlaying();
    }

    @Override
    protected void initData() {
        super.initData();
        // The manager is built after super.initData and attached to mRecyclerView, so the recycler
        // view must already exist. The view id tells it which child player to drive in each cell.
        mAutoPlayVideoHelper = new RandomGridAutoPlayManager(R.id.live_list_item_auto_player_video);
        mAutoPlayVideoHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of a live room opened with request code 1009 by clickItem.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK && data != null) {
            String streamId = data.getStringExtra("liveStreamId");
            // A missing liveStatus extra defaults to -1, which is not 0. It therefore falls
            // through to the update branch whenever a Video comes back.
            long liveStatus = data.getIntExtra("liveStatus", -1);
            CommonVideo item = (CommonVideo) data.getSerializableExtra("live");
            if (!TextUtils.isEmpty(streamId)) {
                if (liveStatus == 0) {
                    removeLiveItem(streamId);
                } else if (item instanceof Video) {
                    updateLiveItem(streamId, item);
                }
            }
        }
    }

    /**
     * Removes only the first item whose stream id matches. The empty check below runs even if
     * nothing matched.
     */
    private void removeLiveItem(String streamId) {
        for (int i = 0; i < mData.size(); i++) {
            NewestAdapter.AdapterItem base = mData.get(i);
            if (base.isLiveTypeUncertainly() && streamId.equals(base.getLiveUncertainly().streamId)) {
                mData.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (mData.isEmpty()) {
            mEmptyPlaceholderView.show();
            setEmptyContent();
        }
    }

    private void updateLiveItem(String streamId, CommonVideo item) {
        for (int i = 0; i < mData.size(); i++) {
            NewestAdapter.AdapterItem base = mData.get(i);
            if (base.isLiveTypeUncertainly() && streamId.equals(base.getLiveUncertainly().streamId)) {
                // Replaces the entry with a new wrapper around the returned video and redraws only
                // that position.
                mData.set(i, NewestAdapter.wrapLiveUncertainly((Video) item));
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int size = mData.size();
        // Positions outside mData are only logged and never clicked.
        if (position >= 0 && position < size) {
            NewestAdapter.AdapterItem base = mData.get(position);
            // Live items go to the Video overload, which opens the room. Other items go to the
            // AdapterItem overload, which is empty here so subclasses can handle them.
            if (base.isLiveTypeUncertainly()) {
                Video video = base.getLiveUncertainly();
                clickItem(video, view, position);
            } else {
                clickItem(base, view, position);
            }
        } else {
            RemixLogger.w(TAG, "onItemClick: position = %d, size = %d", position, size);
        }
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("page", "" + mPage);
        // Only grids wider than two columns ask for 20 items per page; otherwise no count is sent.
        if (getColumnNum() > 2) {
            requestParams.put("count", "20");
        }
        return requestParams;
    }

    protected void clickItem(NewestAdapter.AdapterItem item, View view, int position) {
    }

    protected void clickItem(Video video, View view, int position) {
        UserInfoHelper.toLive(getActivity(), video, getTabIndex(), position, 1009);
    }

    @Override
    public abstract String getTabIndex();

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // Page 1 means a refresh, so the old items are dropped before the new ones are added.
        if (mPage == 1) {
            mData.clear();
        }

        List<Video> resultList = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<Video>>() {
        });

        boolean showAudio = AppSettings.INSTANCE.getLaunchAudioListShowOfBoolean();
        // mHasMore becomes whether this page had any items, so an empty or missing list stops
        // further paging.
        if (mHasMore = (resultList != null && resultList.size() > 0)) {
            User userInfo = AccountManager.getInstance().getUser();
            for (int i = 0; i < resultList.size(); i++) {
                // A result is skipped if it is the signed-in user's own non-audio stream (same
                // origin and origin id), if it is an audio room while the audio-list setting is
                // off, or if its author is already listed.
                Video item = resultList.get(i);

                // 刷新去除自己
                if (!item.isAudioRoom() && userInfo != null && item.author != null
                        && item.author.getOriginId() == userInfo.getOriginId()
                        && item.author.getOrigin() == userInfo.getOrigin()) {
                    continue;
                }

                // 语音房校验
                if (item.isAudioRoom() && !showAudio) {
                    continue;
                }

                // Authors are compared by origin and origin id against everything in mData,
                // including items added earlier in this loop, so a listed author appears only
                // once. Items with no author are never treated as duplicates.
                boolean add = true;
                for (int j = 0; j < mData.size(); j++) {
                    NewestAdapter.AdapterItem base = mData.get(j);
                    if (base.isLiveTypeUncertainly()) {
                        Video video = base.getLiveUncertainly();
                        if (item.author != null && video.author != null && item.author.getOriginId() == video.author.getOriginId()
                                && item.author.getOrigin() == video.author.getOrigin()) {
                            add = false;
                            break;
                        }
                    }
                }

                if (add) {
                    mData.add(NewestAdapter.wrapLiveUncertainly(item));
                }
            }
        } else {
            // The "no more content" toast shows only when the empty page came from a pull-up load
            // at the bottom.
            if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                ToastUtils.Short(R.string.no_more_content);
            }
        }

        // A hook for subclasses to add entries before the single redraw below.
        addExtraData(response);

        mAdapter.notifyDataSetChanged();

        // The page counter advances even when the page was empty.
        mPage++;
    }

    protected void addExtraData(BaseResponse response) {
    }

    @Override
    protected void onPostRequestSuccess(BaseResponse response) {
        // For example, if a page leaves 4 items and mHasMore is true, another page is requested.
        // This repeats until there are 6 items or a page comes back empty.
        if (mData.size() < LOAD_MORE_SLOP && mHasMore) {
            loadMore();
        }
    }

    @Override
    protected void setRefreshRequestParams() {
        mPage = 1;
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // If mPage is still 1, it moves to 2 so a load-more never asks for page 1 again. Otherwise
        // the value set by onRequestSuccess is used.
        if (mPage == 1) {
            mPage++;
        }
    }

    @Override
    protected void setEmptyContent() {
        mEmptyPlaceholderView.setEmptyContent(false, R.drawable.has_no_follow,
                getString(R.string.no_live),
                0, getString(R.string.click_view_feed),
                view -> enterFeedTab(view));
        mSwipeRefreshLayout.setEnabled(true);
    }

    private void enterFeedTab(View view) {
        // Tabs are switched only when the host is MainActivity; anywhere else the button does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            Intent intent = new Intent();
            intent.putExtra("tab", MainActivity.Tab.FEED.value());
            ((MainActivity) getActivity()).enterTab(intent);
        }
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is turned back on at every resume, as in the empty-state setup.
        mSwipeRefreshLayout.setEnabled(true);
    }
}
