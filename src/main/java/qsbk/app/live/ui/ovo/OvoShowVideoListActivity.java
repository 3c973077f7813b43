/*
 * A full-screen vertical video feed shows one match entry per page. Before launch, a caller fills
 * the static handoff fields with cacheOvoList. onPreInitView moves that list into mOvoListOfPre,
 * and initAdapter merges it into the paged data. initData then scrolls to the handed-off index.
 * More pages arrive through the page-refresh view's request, and onRequestSuccess replaces entries
 * already shown in place and returns only unseen ones. Each settled scroll records the visible
 * position, reports it, and re-checks the anchor's status to refresh that page's action buttons.
 * Lifecycle callbacks are forwarded to the autoplay manager.
 */
package qsbk.app.live.ui.ovo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.ext.ViewExt;
import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationCache2;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.core.widget.RequestBuilder;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.utils.AccostAnimHelper;
import qsbk.app.live.utils.OvoAbConfig;
import qsbk.app.live.widget.player.FeedAutoPlayVideoView;
import qsbk.app.live.widget.player.GridAutoPlayManager;

/**
 * Registered under this route so other screens can open it through ARouter.
 */
@Route(path = "/ovo/showvideolist")
public class OvoShowVideoListActivity extends BaseActivity {
    /**
     * Serves both as the log tag and as the refresh tag of the page-refresh view.
     */
    private static final String TAG = "OvoShowVideoListActivity";

    /**
     * Passed to the say-hi request builder as the request code for any screen it starts for a
     * result.
     */
    private static final int REQ_CODE_PAY = 934;
    /**
     * Checked in onActivityResult; on RESULT_OK the video flow is restarted for mOvoOfStart.
     */
    private static final int REQ_CODE_PERMISSION = 12032;

    /**
     * Static handoff from the launching screen. It is filled by cacheOvoList and emptied by
     * onPreInitView once copied.
     */
    private static List<Ovo> sOvoList;
    /**
     * Position within sOvoList after filtering, not within the caller's list. initData resets it
     * to 0 after use.
     */
    private static int sOvoListIndex;

    private PageRefreshRecyclerView<Ovo> mPageRefreshView;
    private RecyclerView mRecyclerView;

    /**
     * Starting page number from the "page" intent extra, so paging continues where the caller's
     * list stopped.
     */
    private int mPage;

    /**
     * 来自上个页面的数据，需要和本页请求到的数据合并
     */
    private final List<Ovo> mOvoListOfPre = new ArrayList<>();

    private GridLayoutManager mGridLayoutManager;

    private GridAutoPlayManager mAutoPlayVideoHelper;

    /**
     * Set on the first successful page and never cleared. Until then, reaching the bottom after a
     * drag shows the "all loaded" toast.
     */
    private boolean mDataReqSucceed = false;

    private Ovo mOvoOfStart;

    /**
     * Adapter position of the page currently on screen. initData and the scroll listener update
     * it, and onResume reports it.
     */
    private int mCurPosition;

    /**
     * Keeps only entries that are ovo items with a non-empty showVideoUrl, and remaps index into
     * the filtered list. Example: items [video ovo, non-ovo, video ovo] with index 2 give a list
     * of size 2 and resultIndex 1. If the item at index is dropped, resultIndex keeps the original
     * index value.
     */
    public static void cacheOvoList(List<OvoAdapter.OvoItem> list, int index) {
        List<Ovo> ovoList = new ArrayList<>();

        int resultIndex = index;

        for (int idx = 0; idx < list.size(); idx++) {
            OvoAdapter.OvoItem ovoItem = list.get(idx);
            if (ovoItem.isOvo() && !TextUtils.isEmpty(ovoItem.getOvo().showVideoUrl)) {
                if (idx == index) {
                    resultIndex = ovoList.size();
                }
                ovoList.add(ovoItem.getOvo());
            }
        }

        sOvoListIndex = resultIndex;
        sOvoList = ovoList;
    }

    private void onSayHiFailure(final BaseQuickAdapter<Ovo, BaseViewHolder> adapter,
                                final int position,
                                int code, @Nullable String errMsg) {
    }

    /**
     * Resolves the entry from the current page data rather than from the view, so a stale position
     * yields null and the click is ignored. Each child view id maps to one action.
     */
    private void onItemChildClick(OvoShowAdapter adapter, BaseQuickAdapter baseAdapter, View view, int position) {
        Ovo ovo = getItem(position);
        if (ovo == null) {
            RemixLogger.debug(TAG, "initAdapter:::OnItemChildClickListener: ovo is null, return");
            return;
        }

        final int id = view.getId();
        if (id == R.id.ovo_svl_item_iv_close) {
            onBackPressed();
        } else if (id == R.id.ovo_svl_item_iv_anchor_follow) {
            follow(ovo, view);
        } else if (id == R.id.ovo_svl_item_tv_anchor_data
                || id == R.id.ovo_svl_item_sdv_anchor_avatar
                || id == R.id.ovo_svl_item_fl_anchor_info) {
            navToUserPage(ovo);
        } else if (id == R.id.ovo_svl_item_ll_im) {
            navToImPage(ovo);
        } else if (id == R.id.ovo_svl_item_ll_video) {
            startOvo(ovo);
        } else if (id == R.id.ovo_svl_item_ll_say_hi) {
            sayHi(adapter, ovo, position);
        }
    }

    /**
     * 去打招呼
     *
     * @param adapter    列表 adapter
     * @param ovo        打招呼从哪里触发打招呼，ovo 实例
     * @param curIndex   item 所在位置
     */
    private void sayHi(final BaseQuickAdapter<Ovo, BaseViewHolder> adapter,
                       final Ovo ovo, final int curIndex) {
        // The position sent is 1-based (curIndex + 1). Success marks the entry as greeted and
        // plays the accost animation. A committing dialog is shown before the request and hidden
        // when it finishes either way.
        OvoListFragment
                .generateSayHiRequest(this, curIndex + 1, ovo, "交友视频",
                        r -> onSayHiSuccess(ovo, adapter, curIndex, r),
                        (code, message) -> onSayHiFailure(adapter, curIndex, code, message), getActivity(), REQ_CODE_PAY)
                .onPreExecute(() -> showRequestCommittingDialog())
                .onFinished(() -> hideSavingDialog())
                .request();
    }

    /**
     * Does nothing when ARouter finds no UserFollowService.
     */
    private void follow(Ovo ovo, View view) {
        UserFollowService s = ARouter.getInstance().navigation(UserFollowService.class);
        if (s != null) {
            // A weak reference keeps the asynchronous follow callback from holding the item view
            // alive after it is detached.
            final WeakReference<View> ref = new WeakReference<>(view);
            s.followOrCancel(ovo.author, null, r -> {
                View followView = ref.get();
                // convert tags the follow icon with its bound entry. Comparing that tag by
                // identity ensures a recycled view now showing another entry is not hidden.
                if (followView != null && followView.getTag(R.id.ovo_svl_item_iv_anchor_follow) == ovo) {
                    followView.setVisibility(View.GONE); // 取了关注先隐藏
                }
            }, null, null);
        }
    }

    private void navToUserPage(Ovo ovo) {
        AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), ovo.author);
        OvoStats.statClickShowVideoUserDetail();
    }

    /**
     * Opens the message session keyed by the author's platform id string.
     */
    private void navToImPage(Ovo ovo) {
        ARouter.getInstance()
                .build("/im/session")
                .withString("sessionId", ovo.author.getPlatformIdStr())
                .withString("from", "交友视频")
                .navigation();
    }

    /**
     * Sends the whole entry as a serializable extra, with type 1 and a roll-up enter transition.
     */
    private void navToOvoPage(Ovo ovo) {
        ARouter.getInstance().build("/ovo/detail")
                .withSerializable("data", ovo)
                .withInt("type", 1)
                .withString("from", "交友视频")
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(getActivity());
    }

    /**
     * Declared to return Kotlin Unit so it can serve as the completion callback of the accost
     * animation. It re-binds only that one position.
     */
    private Unit refreshItem(int position) {
        RecyclerView.Adapter ad = mPageRefreshView.getAdapter();
        if (ad != null) {
            ad.notifyItemChanged(position);
        }
        return null;
    }

    /**
     * Returns null before initView has bound mPageRefreshView, and the lookup helpers below
     * tolerate that.
     */
    private List<Ovo> getData() {
        return mPageRefreshView != null ? mPageRefreshView.getData() : null;
    }

    @Nullable
    private Ovo getItem(int index) {
        List<Ovo> list = getData();
        return CollectionUtils.get(list, index);
    }

    /**
     * Binds one entry per full-screen page: anchor header, intro, hobby labels, autoplay video and
     * the video, message and say-hi buttons.
     */
    public static class OvoShowAdapter extends BaseQuickAdapter<Ovo, BaseViewHolder> {
        public OvoShowAdapter(List<Ovo> data) {
            super(R.layout.item_list_ovo_show_video, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // The anchor row gets an extra top margin because the activity draws under a
            // transparent status bar.
            BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
            View llAnchor = baseViewHolder.getView(R.id.ovo_svl_item_ll_anchor);
            AppHelper.addSupportForTransparentStatusBarMargin(llAnchor);
            return baseViewHolder;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Ovo item) {
            // Entries without an author cannot be bound, so the holder is left as it was.
            if (item == null || item.author == null) {
                RemixLogger.debug("ExAdapter", "OvoShowAdapter:::convert: ovo or ovo.author is null, return");
                return;
            }
            User author = item.author;
            String id = StringFormatUtils.format("ID %s", author.nickId);

            // The entry's own state wins, and the author's state is the fallback when it is empty.
            String state = TextUtils.isEmpty(item.state) ? author.state : item.state;
            String intro = author.getIntroOrDefault();

            boolean isVideoFree = FreeCardCache.INSTANCE.isVideoFree(item);
            boolean isMessageFree = FreeCardCache.INSTANCE.isMessageFree(item);
            boolean sayHiVisible = SaidHiTracker.INSTANCE.isSayHiVisibleOfEntry(item);
            // The say-hi "free" label is only considered while the say-hi button itself is shown.
            boolean showSayHiFree = sayHiVisible && FreeCardCache.INSTANCE.isSayHiFree(item);

            // The follow icon's flag is the inverse of isFollow, which matches follow() hiding the
            // icon once a follow succeeds.
            helper.setImageURI(R.id.ovo_svl_item_sdv_anchor_avatar, author.headUrl)
                    .setText(R.id.ovo_svl_item_tv_anchor_name, author.getName())
                    .setText(R.id.ovo_svl_item_tv_anchor_id, id)
                    .setGone(R.id.ovo_svl_item_iv_anchor_follow, !author.isFollow())
                    .setText(R.id.ovo_svl_item_tv_intro_title, state)
                    .setText(R.id.ovo_svl_item_tv_intro_content, intro)

                    .setText(R.id.ovo_svl_item_btn_video, OvoAbConfig.getOvoCallBtnTextConfig())
                    .setGone(R.id.ovo_svl_item_container_video, item.isVideoVisible())
                    .setGone(R.id.ovo_svl_item_iv_video_free_label, isVideoFree)

                    .setGone(R.id.ovo_svl_item_im_container, item.isMessageVisible())
                    .setGone(R.id.ovo_svl_item_iv_im_free_label, isMessageFree)

                    .setText(R.id.ovo_svl_item_btn_accost, OvoAbConfig.getOvoAccostText())
                    .setGone(R.id.ovo_svl_item_say_hi_container, sayHiVisible)
                    .setGone(R.id.ovo_svl_item_iv_say_hi_free_label, showSayHiFree)

                    .addOnClickListener(R.id.ovo_svl_item_iv_close)
                    .addOnClickListener(R.id.ovo_svl_item_iv_anchor_follow)
                    .addOnClickListener(R.id.ovo_svl_item_tv_anchor_data)
                    .addOnClickListener(R.id.ovo_svl_item_sdv_anchor_avatar)
                    .addOnClickListener(R.id.ovo_svl_item_fl_anchor_info)
                    .addOnClickListener(R.id.ovo_svl_item_ll_im)
                    .addOnClickListener(R.id.ovo_svl_item_ll_video)
                    .addOnClickListener(R.id.ovo_svl_item_ll_say_hi);

            // This tag is what the follow callback compares against before hiding the icon.
            helper.getView(R.id.ovo_svl_item_iv_anchor_follow).setTag(R.id.ovo_svl_item_iv_anchor_follow, item);
            setUpVideoInfo((FeedAutoPlayVideoView) helper.getView(R.id.ovo_svl_item_vv), item);

            setupLabels((OvoUserHobbyLabelBreakLayout) helper.getView(R.id.ovo_svl_item_layout_label), item);
        }

        /**
         * 设置交友视频
         *
         * @param videoView 播放器
         * @param item      ovo 实例
         */
        private void setUpVideoInfo(FeedAutoPlayVideoView videoView, @NonNull Ovo item) {
            // Plays the entry's show video automatically with sound, with a preview cover and no
            // play icon. The page scroll decides which item the autoplay manager actually plays.
            videoView.loadCover(item.showVideoPreviewUrl);
            videoView.setVideoPath(item.showVideoUrl);
            videoView.setHidePlayIcon(true);
            videoView.setAutoPlay(true);
            videoView.setMute(false);
        }

        /**
         * Collects only items with at least one value from extras whose category is 2. The
         * layout's visibility depends on whether any label was found.
         */
        private void setupLabels(OvoUserHobbyLabelBreakLayout hobbyLayout, @NonNull Ovo item) {
            List<UserExtraItem> labels = new ArrayList<>();
            if (CollectionUtils.isNotNullAndEmpty(item.authorExtras)) {
                for (UserExtra e : item.authorExtras) {
                    if (e.items != null) {
                        for (UserExtraItem jsonItem : e.items) {
                            if (jsonItem.values != null && !jsonItem.values.isEmpty() && e.category == 2) {
                                UserExtraItem labelItem = jsonItem;
                                labels.add(labelItem);
                            }
                        }
                    }
                }
            }
            ViewExt.extInvisible(hobbyLayout, CollectionUtils.isNotNullAndEmpty(labels));
            hobbyLayout.setColorLabels(labels);
        }
    }

    /**
     * If there is no intent or no handed-off list, it shows a toast and finishes.
     */
    private void onPreInitView() {
        Intent data = getIntent();
        if (data == null || CollectionUtils.isNullOrEmpty(sOvoList)) {
            ToastUtils.Short("列表为空");
            finish();
            return;
        }

        mPage = data.getIntExtra("page", 0);
        // The copy must happen before the clear below, because sOvoList is cleared in place and a
        // later launch must not reuse stale entries.
        mOvoListOfPre.addAll(sOvoList);

        sOvoList.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ovo_show_video_list;
    }

    @Override
    protected void initData() {
        // Relies on initView having set mRecyclerView and the adapter having merged the handed-off
        // list, so the index matches the filtered positions.
        mRecyclerView.scrollToPosition(sOvoListIndex);

        Ovo ovo = getItem(sOvoListIndex);
        if (ovo != null && ovo.author != null) {
            // Refreshes the starting entry's button config, because the scroll listener only does
            // this after a scroll settles.
            updateOvoInfo(sOvoListIndex, ovo);
        }

        mCurPosition = sOvoListIndex;

        // Reset so a later launch that skips cacheOvoList starts at the top.
        sOvoListIndex = 0;
    }

    @Override
    protected void initView() {
        // Must run before the adapter is built, since initAdapter reads mOvoListOfPre.
        onPreInitView();

        mPageRefreshView = findViewById(R.id.ovo_show_video_list_aty_rrv);
        mRecyclerView = mPageRefreshView.getRecyclerView();
        mPageRefreshView.setRefreshTag(TAG);
        mPageRefreshView.updatePage(mPage);

        initRecyclerView();

        // The refresh view builds the adapter through initAdapter, requests pages with the params
        // below and maps each response through onRequestSuccess.
        mPageRefreshView.buildRefreshLogic(new RequestBuilder<Ovo, BaseViewHolder>()
                .adapter(this::initAdapter)
                .requestUrl("https://api.app.example/v1/onematch/list_v2")
                .params(() -> {
                    // Sends the user's origin and id, plus the city of the last saved location or
                    // an empty string when none is cached.
                    Map<String, String> params = new HashMap<>();
                    params.put("source", UserInfoHelper.getUserOriginStr());
                    params.put("source_id", UserInfoHelper.getUserIdStr());
                    CachedLocation loc = LocationCache2.getLastSavedLocation(false);
                    params.put("location", loc != null ? loc.city : "");
                    return params;
                })
                .onSuccess(this::onRequestSuccess)
                .tag("1v1")
                .build());
    }

    /**
     * The caller's entries are appended to the list the refresh view owns, so they are shown
     * before any requested page.
     */
    private RecyclerView.Adapter<BaseViewHolder> initAdapter(List<Ovo> data) {
        if (CollectionUtils.isNotNullAndEmpty(mOvoListOfPre)) {
            data.addAll(mOvoListOfPre);
        }
        final OvoShowAdapter adapter = new OvoShowAdapter(data);
        adapter.setOnItemChildClickListener((baseAdapter, view, position) ->
                onItemChildClick(adapter, baseAdapter, view, position));
        return adapter;
    }

    private void initRecyclerView() {
        // A one-column grid combined with PagerSnapHelper makes each entry snap to a full page.
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);

        // 全屏滚动的视频播放控制
        mAutoPlayVideoHelper = new GridAutoPlayManager(R.id.ovo_svl_item_vv);
        // Drives playback of the item view with id ovo_svl_item_vv as pages scroll.
        mAutoPlayVideoHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the previous scroll state, so the "all loaded" toast only appears when a drag
            // ends at the bottom.
            private int mPreStat;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mGridLayoutManager != null) {
                    // canScrollVertically(1) is false only when the list cannot move further down.
                    final boolean scrollEnd = !mRecyclerView.canScrollVertically(1);

                    // 已经滑动到底部且数据请求失败或者提示已全部加载完毕
                    if (scrollEnd && (!mPageRefreshView.getHasMore() || !mDataReqSucceed)
                            && mPreStat == RecyclerView.SCROLL_STATE_DRAGGING) {
                        ToastUtils.Short("已经全部加载完毕");
                    } else {
                        // With page snapping, the first attached child is the page now on screen.
                        View v = mRecyclerView.getChildAt(0);
                        if (v != null) {
                            int pos = mRecyclerView.getChildViewHolder(v).getAdapterPosition();
                            mCurPosition = pos;

                            Ovo ovo = getItem(pos);
                            if (ovo != null) {
                                LiveStat.statOvoShowListVisit(false, ovo);

                                // update entry config when scroll end
                                if (ovo.author != null) {
                                    updateOvoInfo(pos, ovo);
                                }
                            }
                        }
                    }
                }
                // Stored on every state change, including non-idle ones, so the next idle event
                // can tell how scrolling ended.
                mPreStat = newState;
            }
        });
    }

    /**
     * The anchor status check is asynchronous. The result is applied to whatever entry sits at
     * index when it returns.
     */
    private void updateOvoInfo(final int index, @NonNull Ovo ov) {
        OvoHelper.checkOvoAnchorStatus(ov.author, ret ->
                updateEntryConfigAt(index, ov, ret));
    }

    /**
     * Applies the result only if the entry at index still equals the one that was checked, because
     * a refresh or replacement may have changed the list meanwhile. It then re-binds every item.
     */
    private void updateEntryConfigAt(int index, Ovo ov, JSONObject ret) {
        Ovo ov2 = getItem(index);
        if (ov.equals(ov2)) {
            ov2.updateEntryConfig(ret);

            RecyclerView.Adapter adapter = mPageRefreshView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Flattens each entry's anchor info and keeps only entries that have a show video. Entries
     * already shown are replaced in place, and only new entries are returned.
     */
    protected List<Ovo> onRequestSuccess(BaseResponse r) {
        mDataReqSucceed = true; // 记录数据请求成功，用做提示已经全部加载完毕

        List<Ovo> resultList = new ArrayList<>();
        List<Ovo> list = BaseResponseExKt.getListResponse(r, "objects", new TypeToken<List<Ovo>>() {});
        if (CollectionUtils.isNotNullAndEmpty(list)) {
            for (Ovo ovo : list) {
                ovo.flatMapAnchorInfo(); // 需要平铺信息展示，所以预先做一次平铺

                if (!TextUtils.isEmpty(ovo.showVideoUrl)) { // 确保以视频显示的信息作为数据源
                    // Example: an entry carried over from the caller comes back in a page. It is
                    // found at its index and overwritten there, so it neither appears twice nor
                    // moves.
                    int index = CollectionUtils.indexOf(getData(), ovo);

                    if (index != -1) {
                        // 替换原来的数据
                        getData().set(index, ovo);
                    } else {
                        resultList.add(ovo);
                    }
                }
            }
        }

        // Playback is resumed once new data is in place.
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onResume();
        }

        return resultList;
    }

    private void startOvo(Ovo ov) {
        navToOvoPage(ov);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PERMISSION && resultCode == RESULT_OK) {
            startOvo(mOvoOfStart);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background keeps the launch transition from flashing an opaque
        // window.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onResume() {
        // Resumes playback and reports the visible entry. When any free-card or said-hi state is
        // present, it re-binds all items so their buttons and labels are recomputed.
        super.onResume();

        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onResume();
        }

        // Reports the item currently on screen, as last recorded by initData or the scroll listener.
        LiveStat.statOvoShowListVisit(false, getItem(mCurPosition));

        RecyclerView.Adapter ad = mPageRefreshView.getAdapter();
        if (ad != null && (FreeCardCache.INSTANCE.isCached() || !SaidHiTracker.INSTANCE.isEmpty())) {
            ad.notifyDataSetChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example after a dialog closes, resumes playback unless the activity
        // is finishing.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isFinishing()) {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The autoplay manager is released before super.onDestroy tears down the views it plays
        // in.
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Marks the entry as greeted first, so the re-bind after the animation reflects the new state.
     * The animation only runs when an adapter exists.
     */
    private void onSayHiSuccess(Ovo ov, BaseQuickAdapter<Ovo, BaseViewHolder> adapter, int position, JSONObject ret) {
        ov.setSaidHiOfEntry();

        RecyclerView.Adapter ad = mPageRefreshView.getAdapter();
        if (ad != null) {
            loadSayHiAnim(adapter, position);
        }
    }

    /**
     * Passes the bound views at position to the animation. When it completes, refreshItem re-binds
     * that position.
     */
    private void loadSayHiAnim(BaseQuickAdapter<Ovo, BaseViewHolder> adapter, final int position) {
        AccostAnimHelper.playAccostAnimOfOvoShowVideoList(this,
                (LinearLayout) adapter.getViewByPosition(position, R.id.ovo_svl_item_ll_actions),
                adapter.getViewByPosition(position, R.id.ovo_svl_item_container_video),
                adapter.getViewByPosition(position, R.id.ovo_svl_item_im_container),
                adapter.getViewByPosition(position, R.id.ovo_svl_item_say_hi_container),
                adapter.getViewByPosition(position, R.id.ovo_svl_item_vv),
                () -> refreshItem(position));
    }

    private void showRequestCommittingDialog() {
        showSavingDialog(R.string.request_committing);
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
