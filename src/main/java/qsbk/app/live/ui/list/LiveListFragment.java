/*
 * Abstract paged live-stream list with an optional banner header; subclasses supply the request
 * URL and tab index. initView finds the RefreshRecyclerView and builds the banner view, and
 * initData then wires the paging callback and the autoplay manager to that same view. Each
 * successful page response is parsed twice: the first page also refreshes banners, and the feeds
 * are filtered to drop the user's own non-audio stream and anchors already listed. Visibility
 * changes resume or pause autoplay, and an empty visible list triggers a refresh.
 */
package qsbk.app.live.ui.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.BannerJumpHelper;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.live.R;
import qsbk.app.live.widget.player.RandomGridAutoPlayManager;

public abstract class
LiveListFragment extends BaseFragment implements EmptyStateProvider {
    private static final String TAG = "LiveListFragment";

    private RefreshRecyclerView<CommonVideo> mRefreshRecyclerView;
    private RandomGridAutoPlayManager mAutoPlayVideoHelper;
    /**
     * Cleared on every non-null response before parsing, so it holds only the latest banners.
     */
    private final List<Banner> mBanners = new ArrayList<>();
    protected BannerView mBannerView;

    private void onBannerClick(View v, Banner banner) {
        BannerJumpHelper.handleBannerClickJump(getActivity(), banner);
    }

    private List<CommonVideo> getData() {
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getData() : new ArrayList<>();
    }

    private void initBannerView() {
        mBannerView = new BannerView(getActivity());
        mBannerView.bindRefreshView(mRefreshRecyclerView);
        mBannerView.setOnBannerViewItemClickListener((v, banner) -> onBannerClick(v, banner));
    }

    /**
     * Needs mBannerView and mRefreshRecyclerView already set up, which happens in initView.
     */
    protected void addBanner(BaseResponse response) {
        if (response == null) {
            RemixLogger.d(TAG, "addBanner: data is null, return");
            return;
        }

        mBanners.clear();
        List<Banner> banners = BaseResponseExKt.getListResponse(response, "banners",
                new TypeToken<List<Banner>>() {});
        // With no banners, the view keeps whatever it last showed, because handleBanner is
        // skipped.
        if (CollectionUtils.isNullOrEmpty(banners)) {
            RemixLogger.d(TAG, "addBanner: banners is null or empty, return");
            return;
        }

        mBanners.addAll(banners);
        mBannerView.handleBanner(mBanners);
        // A view without a parent has not been attached yet, so the header is added once and later
        // responses only update its content.
        if (mBannerView.getParent() == null) {
            ((LiveListAdapter) mRefreshRecyclerView
                    .getAdapter())
                    .setHeaderView(mBannerView);
        }
    }

    public void forceRefresh() {
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    public void forceRefreshIfNeed() {
        // Visible: reload only if there is no data, then resume autoplay. Hidden: pause autoplay
        // so off-screen video stops.
        if (isVisibleToUser()) {
            if (CollectionUtils.isNullOrEmpty(getData())) {
                forceRefresh();
            }
            if (mAutoPlayVideoHelper != null) mAutoPlayVideoHelper.onResume();
        } else if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_list_fragment;
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.setRefreshTag(getTabIndex());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<CommonVideo>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<CommonVideo> data) {
                // Each adapter built by the refresh logic gets its own click listener, which looks
                // up the tapped video by position in the current data.
                LiveListAdapter adapter = new LiveListAdapter(data);
                adapter.setOnItemClickListener((parent, v, position, id) -> {
                    CommonVideo video = CollectionUtils.get(LiveListFragment.this.getData(), position);
                    UserInfoHelper.get().toLive(LiveListFragment.this.getActivity(), video,
                            LiveListFragment.this.getTabIndex(), position, 0);
                });
                return adapter;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Page size sent to the server as a string parameter.
                params.put("count", "10");
                return params;
            }

            @Override
            public String getRequestUrl() {
                return getLiveRequestUrl();
            }

            @Override
            public List<CommonVideo> onSuccess(BaseResponse response) {
                // Banners come only with the first page; later pages leave the header alone.
                if (mRefreshRecyclerView.isFirstPage()) {
                    addBanner(response);
                }

                List<CommonVideo> commonVideos = new ArrayList<>();
                List<CommonVideo> feeds = BaseResponseExKt.getListResponse(response, "feeds",
                        new TypeToken<List<CommonVideo>>() {});
                if (CollectionUtils.isNotNullAndEmpty(feeds)) {
                    List<CommonVideo> nowData = mRefreshRecyclerView.getData();
                    User user = UserInfoHelper.getUser();
                    for (int i = 0; i < feeds.size(); i++) {
                        // Each feed item must pass two filters in order, and only survivors are
                        // returned for appending.
                        CommonVideo video = feeds.get(i);
                        // 跳过当前用户自己的直播
                        if (!video.isAudioRoom() && user != null
                                && video.author != null
                                && video.author.getOriginId() == user.getOriginId()
                                && video.author.getOrigin() == user.getOrigin()) {
                            continue;
                        }
                        // 去掉列表中已有主播的重复项
                        boolean isPass = true;
                        for (int j = 0; j < nowData.size(); j++) {
                            CommonVideo videoj = nowData.get(j);
                            if (video.author != null && videoj.author != null
                                    && video.author.getOriginId() == videoj.author.getOriginId()
                                    && video.author.getOrigin() == videoj.author.getOrigin()) {
                                isPass = false;
                                break;
                            }
                        }

                        if (isPass) {
                            commonVideos.add(video);
                        }
                    }
                }

                return commonVideos;
            }
        });

        // Created after buildRefreshLogic so that it attaches to the RecyclerView the refresh view
        // already holds.
        mAutoPlayVideoHelper = new RandomGridAutoPlayManager(R.id.live_list_item_auto_player_video);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    @Override
    protected void initView() {
        // Must come before initBannerView, which binds the banner to this view.
        mRefreshRecyclerView = findViewById(R.id.refresher);

        initBannerView();
    }

    public abstract String getLiveRequestUrl();
    @Override
    public abstract String getTabIndex();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager exists only after initData, so it can still be null here.
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onDestroy();
        }
    }
}
