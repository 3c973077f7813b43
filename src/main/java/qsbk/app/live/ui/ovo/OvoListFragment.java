/*
 * Shows a paged, pull-to-refresh list of one-to-one match cards mixed with pinned live rooms and
 * an optional banner header, and runs the greeting ("say hi") action from each card. initData
 * connects the refresh view to a list request whose parameters carry the user's origin, id and
 * city. Each response passes through handleListResponse. On the first page it rebuilds the banner
 * header, then drops cards already shown, caches the highest free-card count, and splices pinned
 * live rooms in at their rank. Visibility callbacks start or stop a 60-second timer refresh and a
 * one-time startup popup, while scroll callbacks report newly visible live rooms. A greeting posts
 * the request built by the static generateSayHiRequest and then plays a start animation that
 * chains into a like animation.
 */
package qsbk.app.live.ui.ovo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import app.core.stat.StatLogger;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.BannerJumpHelper;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.core.widget.listener.LoadCallback;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.adapter.OvoAdapter.OvoItem;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.utils.OvoAbConfig;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.utils.AccostAnimHelper;
import qsbk.app.live.widget.LiveStartUpDialog;
import qsbk.app.pay.arouter.PayDialogProvider;

/**
 * 1v1 交友页
 */
public class OvoListFragment extends BaseFragment implements EmptyPlaceholderView.EmptyClickListener, LoadCallback, EmptyStateProvider {

    private static final String TAG = "OvoListFragment";
    /**
     * 60 * 1000 = 60000 ms. It serves both as the timer's delay and period and as how long the
     * page may stay hidden before forceRefreshIfNeed reloads it.
     */
    private static final long TIME_LIMIT_TO_REFRESH = 60 * 1000; // 60秒自动刷新
    /**
     * Source label passed to every stat call, to the IM session route and to the greeting request.
     */
    private static final String STAT_ORIGIN = "1V1交友页";
    /**
     * Request code handed to the pay dialog when a greeting fails with error -8.
     */
    private static final int REQ_CODE_PAY = 853;

    protected PageRefreshRecyclerView<OvoItem> mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private BannerView mBannerView;
    // bannerView的数据
    private final List<Banner> mBanners = new ArrayList<>();

    /**
     * Non-null means a periodic task is scheduled. scheduleRefreshTask returns early on it, and
     * cancelRefreshTask resets it to null so a later schedule can succeed.
     */
    private TimerTask mRefreshTask;
    /**
     * A single Timer per fragment, cancelled in onDestroy. Its thread only posts the check back
     * through post, so list work is not done on the timer thread.
     */
    private final Timer mRefreshTimer = new Timer();

    /**
     * Bound to the fragment lifecycle at construction. getCity supplies the list request's
     * location parameter.
     */
    private final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle());
    // 开始弹窗是否已经弹了
    private boolean mStartUpWindowShowed = false;
    //记录当前页面到底是第一次还是界面重新可见
    private boolean mRecyclerViewFirstVisible = true;

    // 第一个曝光直播间的position
    private int mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
    // 最后一个直播间的position
    private int mLastLiveVisiblePosition = RecyclerView.NO_POSITION;

    /**
     * Time the page was last hidden. It starts at 0, so the first visible pass always exceeds the
     * 60 s threshold.
     */
    private long mLastTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ovo_list;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.ovo_list_frag_prv);
    }

    private boolean isDataEmpty() {
        // Used to force a reload regardless of the timer, and to decide whether the empty view may
        // be hidden.
        return CollectionUtils.isNullOrEmpty(getData());
    }

    @Override
    protected void initData() {
        // The inner RecyclerView is cached here because the scroll listener, the banner binding
        // and the delayed visibility stat all use it directly.
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
        mRefreshRecyclerView.setRefreshTag(TAG);
        // The adapter factory, the parameter builder and the response mapper are passed as method
        // references rather than values. The list, the parameters and the parsed items therefore
        // come from this fragment.
        mRefreshRecyclerView.buildRefreshLogic(
            new qsbk.app.core.widget.RequestBuilder()
                .adapter(this::initAdapter)
                .requestUrl("https://api.yuanbobo.com/v1/onematch/list_v2")
                .params(this::getRequestParams)
                .onSuccess(this::handleListResponse)
                .tag("ovo")
                .build()
        );
    }

    /**
     * A new raw map is built on each call, so the city read from the location delegate is whatever
     * it holds at that moment.
     */
    private Map getRequestParams() {
        Map params = new HashMap();
        params.put("source", UserInfoHelper.getUserOriginStr());
        params.put("source_id", UserInfoHelper.getUserIdStr());

        String theCity = mLocationDelegate.getCity();
        RemixLogger.d(TAG, "initData:::getRequestParams: city = %s", theCity);
        params.put("location", theCity);

        return params;
    }

    /**
     * The order matters. addBanner runs first and may add or remove the adapter header. Then only
     * unseen cards are wrapped, pinned lives are inserted into that same new list, and visibility
     * stats are re-armed. Only the new items are returned.
     */
    private List handleListResponse(BaseResponse response) {
        addBanner(response);
        List<OvoItem> result = new ArrayList<>();
        List objects = BaseResponseExKt.getListResponse(response, "objects", new TypeToken<List<Ovo>>() {});
        // 当前接口的数据
        if (CollectionUtils.isNotNullAndEmpty(objects)) {
            // 收集缓存里面道具的数量
            int maxOvoFreeCards = 0;
            // A card already present in the current data is skipped, but its freeCardCount still
            // counts toward the maximum. For counts 0, 3 and 1, the value 3 is cached.
            for (Ovo ovo : (List<Ovo>) objects) {
                if (!OvoAdapter.contains(getData(), ovo)) {
                    ovo.flatMapAnchorInfo();// 解析主播的信息，简单类型
                    result.add(OvoItem.wrap(ovo));
                }
                maxOvoFreeCards = Math.max(maxOvoFreeCards, ovo.freeCardCount);
            }
            // Written only when the response has cards, so an empty page leaves the previously
            // cached value untouched.
            FreeCardCache.INSTANCE.cache("free_card_video", maxOvoFreeCards);
        }
        addLive(result, response);
        stateListVisibleWhenReVisible();
        return result;
    }

    /**
     * The position is a data index. If no item is found there, the click ends. An entry item opens
     * the match entry flow, and a live item opens the room. A card with jumpType 2 opens the video
     * list page, and any other card opens the author's profile.
     */
    private void handleItemClick(String tag, BaseQuickAdapter adapter, View view, int position) {
        List<OvoItem> data = getData();
        OvoItem ovoItem = CollectionUtils.get(data, position);
        if (ovoItem == null)
            return;

        if (ovoItem.isOvoEntry()) {
            clickOvoEntry();
        } else if (ovoItem.isLive()) {
            navToLivePage(ovoItem.getLive(), position);
        } else if (ovoItem.isOvo()) {
            if (ovoItem.getOvo().jumpType == 2) {//打开视频列表页
                navToShowVideoListPage(data, position);
            } else {
                navToPersonPage(tag, position, ovoItem.getOvo().author);
            }
        }
    }

    /**
     * Only the start button is handled. A live row opens the room. A card already greeted in this
     * session opens the IM session. Otherwise a greeting is sent and animated.
     */
    private void handleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List<OvoItem> data = getData();
        OvoItem orangeItem = CollectionUtils.get(data, position);
        if (view == null || orangeItem == null) {
            return;
        }

        if (view.getId() == R.id.ovo_list_item_sdv_start) {// point 开始按钮
            if (orangeItem.isLive()) {
                navToLivePage(orangeItem.getLive(), position);
            } else if (orangeItem.isOvo()) {
                Ovo ovo = orangeItem.getOvo();
                if (SaidHiTracker.INSTANCE.isSaidHiOfList(ovo)) {
                    navToImPage(ovo);
                } else {
                    // 当前点击的开始按钮
                    SimpleDraweeView startSdv = (SimpleDraweeView) view;
                    // getViewByPosition expects an adapter position, which counts headers. With a
                    // banner header, data index 3 maps to adapter position 4.
                    SimpleDraweeView likeSdv = (SimpleDraweeView) adapter.getViewByPosition(adapter.getHeaderLayoutCount() + position, R.id.ovo_list_item_sdv_like);
                    // The stat position is one-based, while the views were found from the
                    // zero-based index.
                    sayHi(getStatPosition(position), ovo, startSdv, likeSdv);
                }
            }
        }
    }

    /**
     * Static, and it takes its lifecycle owner and activity as arguments, so it reads no fragment
     * state. On success the caller's callback runs first, then a toast, said-hi tracking, a stat
     * with cost_type and caching of card_total. On failure the caller's callback also runs first,
     * then either the pay dialog or a toast, and then a stat.
     */
    public static RequestBuilder generateSayHiRequest(
        LifecycleOwner owner,
        int position,
        Ovo ovo,
        String from,
        RequestBuilder.JsonConsumer successCallback,
        RequestBuilder.ErrorConsumer failedCallback,
        FragmentActivity activity,
        int requestCode
    ) {
        return RequestBuilder.url("https://live.yuanbobo.com/im/hit_on")
            .method(Request.Method.POST)
            .isSilent(true)
            .lifecycle(owner)
            .tag("say_hi")
            .param("to_source_id", ovo.getOriginIdStr())
            .param("to_source", ovo.getOriginStr())
            .onSuccess((RequestBuilder.JsonConsumer) json -> {
                if (successCallback != null) {
                    successCallback.call(json);
                }
                ToastUtils.Short(StringFormatUtils.format("%s成功", OvoAbConfig.getOvoAccostText()));
                SaidHiTracker.INSTANCE.addSaidHi(ovo);
                // optInt yields 0 when cost_type is absent, and that 0 is what the stat records.
                int costType = json.optInt("cost_type");
                OvoStats.statSayHiClick(from, position, ovo.author, costType, null);
                int cards = json.optInt("card_total");
                // Cached under a key separate from the list's free-card count.
                FreeCardCache.INSTANCE.cache("free_card_accost", cards);
            })
            .onFailed((error, message) -> {
                if (failedCallback != null) {
                    failedCallback.call(error, message);
                }
                // Error -8 opens the pay dialog with the caller's request code. Every other error
                // only shows the server message.
                if (error == -8) {// 余额不足
                    String content = AppHelper.getString(R.string.live_balance_not_sufficient_hint);
                    String btnText = AppHelper.getString(R.string.live_charge);
                    ARouter.getInstance().navigation(PayDialogProvider.class).show(activity, from, requestCode, content, btnText);
                } else {
                    ToastUtils.Short(message);
                }

                // Reports 3 for an anchor, otherwise 2 if the card can be greeted free and 1 if
                // not. This stands in place of the cost_type sent on success.
                int what = OvoHelper.isAnchor() ? 3 : ovo.canFree ? 2 : 1;
                OvoStats.statSayHiClick(from, position, ovo.author, what, message);
            });
    }

    /**
     * Converts the zero-based list index to the one-based position used in stats. Index 0 becomes
     * 1.
     */
    private int getStatPosition(int position) {
        return position + 1;
    }

    /**
     * The session id is the card author's platform id, so author must be non-null here.
     */
    private void navToImPage(Ovo ovo) {
        ARouter.getInstance()
            .build("/im/session")
            .withString("sessionId", ovo.author.getPlatformIdStr())
            .withString("from", STAT_ORIGIN)
            .navigation();
    }

    /**
     * The click stat is sent before navigating. Both the stat and the extra JSON use the one-based
     * position, while toLive receives the raw index.
     */
    private void navToLivePage(CommonVideo live, int position) {
        LiveStat.statLiveClick(STAT_ORIGIN, live, false, getStatPosition(position));
        UserInfoHelper.toLive(
            getActivity(), live, getTabIndex(), position, 1009,
            LiveStat.generateLiveClickExtraJson(STAT_ORIGIN, getStatPosition(position))
        );
    }

    /**
     * A null user does nothing, and no click stat is sent.
     */
    private void navToPersonPage(String tag, int position, User ovoUser) {
        if (ovoUser != null) {
            UserInfoHelper.get().toUserPage(getActivity(), ovoUser);
            OvoStats.statOvoListClick(position, ovoUser.getOriginId(), ovoUser.getName());
        }
    }

    private void loadSayHiStartAnim(SimpleDraweeView startSdv, SimpleDraweeView likeSdv) {
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
            .setUri("res://raw/" + OvoAbConfig.getOvoAccostAnimResId())
            .setAutoPlayAnimations(true);
        controllerBuilder.setControllerListener(new BaseControllerListener<Object>() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                if (animatable != null) {
                    ((AnimatedDrawable2) animatable).setAnimationListener(new BaseAnimationListener() {
                        // Returns null as the Unit value that the Kotlin callback type expects.
                        private Unit playLikeAnim(SimpleDraweeView view) {
                            loadLikeAnim(view);
                            return null;
                        }

                        @Override
                        public void onAnimationStart(AnimatedDrawable2 drawable) {
                            AccostAnimHelper.playAccostAnimOfOvoList(
                                requireActivity(),
                                startSdv, likeSdv,
                                //点赞动画
                                () -> playLikeAnim(likeSdv)
                            );
                        }

                        @Override
                        public void onAnimationStop(AnimatedDrawable2 animatedDrawable2) {
                            startSdv.setImageResource(R.drawable.ic_ovo_list_item_start_im);
                            // A full rebind lets each row redraw from its current data, including
                            // the said-hi flag set in onSayHiSuccess.
                            getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        startSdv.setController(controllerBuilder.build());
    }

    /**
     * Shows the like view, plays its animation once loaded, and sets it INVISIBLE on stop.
     * INVISIBLE keeps its layout space, unlike GONE.
     */
    private void loadLikeAnim(SimpleDraweeView likeSdv) {
        likeSdv.setVisibility(View.VISIBLE);
        PipelineDraweeControllerBuilder build = Fresco.newDraweeControllerBuilder()
            .setUri("res://raw/" + R.raw.ic_ovo_list_item_like)
            .setAutoPlayAnimations(true);
        build.setControllerListener(new BaseControllerListener<Object>() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                if (animatable != null) {
                    ((AnimatedDrawable2) animatable).setAnimationListener(new BaseAnimationListener() {
                        @Override
                        public void onAnimationStop(AnimatedDrawable2 animatedDrawable2) {
                            likeSdv.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
        likeSdv.setController(build.build());
    }

    private RecyclerView.Adapter<?> initAdapter(List<OvoItem> data) {
        // The fragment tag is read once here and captured for every later item click.
        String tag = getTag();
        BaseQuickAdapter adapter = new OvoAdapter(data, tag);
        adapter.setOnItemClickListener((adapter1, view, position) -> handleItemClick(tag, adapter1, view, position));
        adapter.setOnItemChildClickListener((adapter1, view, position) -> handleItemChildClick(adapter1, view, position));

        return adapter;
    }

    /**
     * If the first fully visible item is at position 0, or there is no data, the list reloads.
     * Otherwise, when the first fully visible item is beyond position 12, the list first jumps to
     * 12 so the smooth scroll covers at most 12 items. For example, from 40 it jumps to 12 and
     * then glides to 0.
     */
    @Override
    public void onTabClick() {
        if (mRefreshRecyclerView != null) {
            LinearLayoutManager gridLayoutManager = mRefreshRecyclerView.getGridLayoutManager();
            if ((gridLayoutManager != null && gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) || isDataEmpty()) {
                forceRefresh();
            } else if (gridLayoutManager != null && mRefreshRecyclerView.getRecyclerView() != null) {
                if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRefreshRecyclerView.getRecyclerView().scrollToPosition(12);
                }
                mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic refresh and its timer thread so they do not run after the fragment is destroyed.
        cancelRefreshTask();
        // After cancel the timer accepts no new tasks, and a later schedule call throws.
        // scheduleRefreshTask catches that.
        mRefreshTimer.cancel();
    }

    /**
     * Startup popup with its own layout. Outside touches do not dismiss it, and it uses a height
     * factor of 1.0.
     */
    private static class OvoStartUpDialog extends LiveStartUpDialog {
        public OvoStartUpDialog(Activity activity, String url) {
            super(activity, url);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.ovo_start_up_dialog;
        }

        @Override
        protected boolean cancelOutside() {
            return false;
        }

        @Override
        protected float getHeightFactor() {
            return 1.0F;
        }
    }

    /**
     * With no user it only logs. A user with undefined gender goes to the gender picker, which is
     * given the detail route as its next target. Any other user opens the detail page directly
     * with type 1.
     */
    private void clickOvoEntry() {
        User user = UserInfoHelper.getUser();
        if (user == null) {
            RemixLogger.d(TAG, "clickOvoEntry: user is null, return");
            return;
        }
        if (user.isUndefinedGender()) {
            ARouter.getInstance().build("/live/gender/picker")
                .withString("next", "/ovo/detail")
                .withString("next_from", "ovo_list_entry")
                .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                .navigation(getActivity());
        } else {
            ARouter.getInstance().build("/ovo/detail")
                .withInt("type", 1)
                .withString("from", "ovo_list_entry")
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(getActivity());
        }
    }

    private void navToShowVideoListPage(List<OvoItem> data, int position) {
        // The list and the tapped position are handed over before navigation. The route also
        // receives the refresh view's current page number.
        OvoShowVideoListActivity.cacheOvoList(data, position);
        ARouter.getInstance()
            .build("/ovo/showvideolist")
            .withInt("page", mRefreshRecyclerView.getPage())
            .navigation(getContext());
    }

    private void onSayHiSuccess(Ovo ovo, SimpleDraweeView startSdv, SimpleDraweeView likeSdv, JSONObject json) {
        // The card is marked as greeted before the animation starts, so the rebind that follows
        // the animation draws it in its greeted state.
        ovo.setSaidHi();
        loadSayHiStartAnim(startSdv, likeSdv);
    }

    private void onSayHiFailed(int error, String message) {
        // 刷新所有条目
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && CollectionUtils.isNotNullAndEmpty(getData())) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The position arrives already one-based from getStatPosition.
     */
    private void sayHi(int position, Ovo ovo, SimpleDraweeView start, SimpleDraweeView like) {
        generateSayHiRequest(
            this, position, ovo, STAT_ORIGIN,
            json -> onSayHiSuccess(ovo, start, like, json),
            (error, message) -> onSayHiFailed(error, message),
            getActivity(), REQ_CODE_PAY
        ).request();
    }

    private List<OvoItem> getData() {
        return mRefreshRecyclerView.getData();
    }

    private OvoAdapter getAdapter() {
        // The cast assumes the adapter came from initAdapter, which always builds an OvoAdapter.
        return (OvoAdapter) mRefreshRecyclerView.getAdapter();
    }

    /**
     * Only the first page touches the header. Banners are cleared and re-read from extra.banners.
     * A missing key or a parse error counts as no banners, which removes every header. Later pages
     * keep whatever header the first page set.
     */
    private void addBanner(BaseResponse response) {
        if (mRefreshRecyclerView.isFirstPage()) {
            mBanners.clear();
            JSONObject extra = response.getData("extra");
            List<Banner> banners = null;
            if (extra != null) {
                try {
                    String bannersStr = extra.getJSONArray("banners").toString();
                    banners = AppHelper.fromJson(bannersStr, new TypeToken<List<Banner>>() {});
                } catch (Exception e) {
                    banners = null;
                }
            }
            if (CollectionUtils.isNotNullAndEmpty(banners)) {
                // The banner view is created lazily once and reused on later first-page loads.
                initBannerView();
                mBanners.addAll(banners);
                mBannerView.handleBanner(mBanners);
                getAdapter().setHeaderView(mBannerView);
            } else {
                getAdapter().removeAllHeaderView();
            }
        }
    }

    /**
     * Only the first page gets pinned lives. stick_rank is one-based, so rank 1 inserts at index 0
     * and ranks of 0 or less are skipped. A rank past the end appends. Entries are processed in
     * array order, so each insert shifts the items after it. With 5 cards and ranks 2 and 10, live
     * A lands at index 1 and live B is appended at index 6.
     */
    private void addLive(@NonNull List<OvoItem> result, BaseResponse response) {
        if (mRefreshRecyclerView.isFirstPage()) {
            try {
                JSONObject extra = response.getData("extra");
                if (extra != null) {
                    JSONArray stickLives = extra.getJSONArray("stick_lives");
                    for (int i = 0; i < stickLives.length(); i++) {
                        JSONObject liveJson = stickLives.getJSONObject(i);
                        int position = liveJson.getInt("stick_rank") - 1;
                        String feed = liveJson.getString("feed");
                        if (position < 0 || TextUtils.isEmpty(feed)) {
                            continue;
                        }
                        CommonVideo live = AppHelper.fromJson(feed, CommonVideo.class);
                        if (live == null) {
                            continue;
                        }
                        if (position >= result.size()) {
                            result.add(OvoItem.wrap(live));
                        } else {
                            result.add(position, OvoItem.wrap(live));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initBannerView() {
        if (mBannerView != null) {
            RemixLogger.d(TAG, "initBannerView: mBannerView was initialized, return");
            return;
        }
        mBannerView = new OvoBannerView(requireContext());
        mBannerView.bindRefreshView(mRecyclerView);
        mBannerView.setOnBannerViewItemClickListener(this::handleBannerClick);
    }

    private void handleBannerClick(View view, Banner banner) {
        BannerJumpHelper.handleBannerClickJump(getActivity(), banner);
    }

    /**
     * 判断是否正确处理了网络出错或没有登录的功能，没有返回 false。
     */
    private boolean checkNetworkAndLoginError() {
        // The list is shown and the refresh spinner started before the login check. The logged-in
        // path leaves the spinner running for the refresh that follows.
        mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        mRefreshRecyclerView.setRefreshing(true);

        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
            if (!isDataEmpty()) {
                mRefreshRecyclerView.getEmptyView().hide();
            }
            return false;
        } else {//未登录
            // When logged out, true is returned whether or not a placeholder appeared. The spinner
            // is stopped and data cleared only when the network or not-logged-in placeholder is
            // shown.
            mRefreshRecyclerView.getRecyclerView().setVisibility(View.GONE);
            if (mRefreshRecyclerView.getEmptyView().showIfNetworkNotWell(getActivity(), this)
                    || mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(R.string.live_ovo_not_login, getActivity())) {
                mRefreshRecyclerView.setRefreshing(false);
                if (!isDataEmpty()) {
                    mRefreshRecyclerView.clearData();
                }
            }
            // Pull-to-refresh stays disabled until onResume enables it again.
            mRefreshRecyclerView.setEnabled(false);
            return true;
        }
    }

    public void forceRefresh() {
        if (checkNetworkAndLoginError()) {
            return;
        }

        // 清除已提交的Id
        SaidHiTracker.INSTANCE.clear();
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after the view data setup, because the listener uses mRecyclerView cached in
        // initData.
        observeRecyclerViewScroll();
    }

    /**
     * The visible range is reported each time scrolling becomes idle, and once on the first scroll
     * event so the initial screen is also reported.
     */
    protected void observeRecyclerViewScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    statLiveVisible();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mRecyclerViewFirstVisible) {
                    statLiveVisible();
                    mRecyclerViewFirstVisible = false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the pull refresh that the logged-out path of checkNetworkAndLoginError
        // disables.
        mRefreshRecyclerView.setEnabled(true);
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            // The page reloads when the list is empty or it was hidden for more than 60 s. For
            // example, hidden at t and shown at t+90 s gives a reload, while t+30 s does not. The
            // timer is still resumed in both cases.
            if (isDataEmpty() || System.currentTimeMillis() - mLastTime > TIME_LIMIT_TO_REFRESH) {
                RemixLogger.d(TAG, "forceRefreshIfNeed: %s", isDataEmpty() ? "empty" : "force");
                forceRefresh();
            }
            scheduleRefreshTask();
            statLivePagerVisit();
            requestStartUpWindow();
        } else {
            // When hidden, the time is stamped and the periodic refresh is stopped until the page
            // is shown again.
            mLastTime = System.currentTimeMillis();
            cancelRefreshTask();
        }
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    private void statLivePagerVisit() {
        if (UserInfoHelper.get().isLogin()) {
            StatLogger.onEvent("mobile_video_list_visit");
        }
    }

    private void requestStartUpWindow() {
        // At most one popup request per fragment instance, because the flag is set when the
        // request is sent rather than on success. None is sent once the guide is marked done.
        if (!mStartUpWindowShowed && !GuideManager.isOvoGuided(requireContext())) {
            RequestBuilder.url("https://live.yuanbobo.com/v1/onematch/popup_window")
                .tag("start_up_window")
                .isSilent(true)
                .onSuccess((RequestBuilder.JsonConsumer) this::showStartUpPopup)
                .request();
            mStartUpWindowShowed = true;
        }
    }

    private void showStartUpPopup(JSONObject json) {
        JSONObject popupJsonObj = json.optJSONObject("popupwindow");
        if (popupJsonObj != null) {
            String popupUrl = popupJsonObj.optString("popup_url");
            // The dialog is shown only if the URL is non-empty and the page is still visible when
            // the response arrives. Only then is the guide marked done.
            if (!TextUtils.isEmpty(popupUrl) && isVisibleToUser()) {
                new OvoStartUpDialog(getActivity(), popupUrl).show();
                GuideManager.setOvoGuided(requireContext());
            }
        }
    }

    /**
     * The first run is after 60 s and then every 60 s. Each tick refreshes only if the page is
     * visible and either the refresh view reports the first page or the top item is fully visible.
     */
    private void scheduleRefreshTask() {
        if (mRefreshTask != null) {
            RemixLogger.d(TAG, "scheduleRefreshTask: task have scheduled, return");
            return;
        }
        mRefreshTask = new TimerTask() {
            @Override
            public void run() {
                post(this::checkAndRefresh);
            }

            private void checkAndRefresh() {
                if (isVisibleToUser()) {
                    LinearLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
                    if (mRefreshRecyclerView.isFirstPage() || // point 如果播放列表正在第一页就放开限制
                        (
                            layoutManager != null &&
                                layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                        )
                    ) {
                        forceRefresh();
                        RemixLogger.d(TAG, "scheduleRefreshTask: refresh");
                    } else {
                        RemixLogger.d(TAG, "scheduleRefreshTask: ignore case not at top");
                    }
                } else {
                    RemixLogger.d(TAG, "scheduleRefreshTask: ignore case invisible");
                }
            }
        };

        try {
            // If the timer was already cancelled this throws, and the error is only logged.
            // mRefreshTask then stays non-null until cancelRefreshTask clears it.
            mRefreshTimer.schedule(mRefreshTask, TIME_LIMIT_TO_REFRESH, TIME_LIMIT_TO_REFRESH);
            RemixLogger.d(TAG, "scheduleRefreshTask: schedule");
        } catch (Exception e) {
            RemixLogger.d(TAG, "scheduleRefreshTask: schedule error -> %s", e.getMessage());
        }
    }

    private void cancelRefreshTask() {
        if (mRefreshTask != null) {
            mRefreshTask.cancel();
            RemixLogger.d(TAG, "cancelRefreshTask: cancel");
        }
        // Reset even when nothing was scheduled, leaving the next scheduleRefreshTask free to
        // create a new task.
        mRefreshTask = null;
    }

    private void stateListVisibleWhenReVisible() {
        // Skipped until the first visibility stat has run. Afterwards the reported range is
        // cleared so every visible live is reported again, 400 ms later.
        if (!mRecyclerViewFirstVisible) {
            resetLiveVisiblePosition();
            //延迟一点避免冲突
            mRecyclerView.postDelayed(this::statLiveVisible, 400);
        }
    }

    @Override
    public void reVisibleIfNeed() {
        super.reVisibleIfNeed();
        stateListVisibleWhenReVisible();
        RecyclerView.Adapter adapter = getAdapter();
        // Rows are rebound only when greetings have been tracked, so greeted cards show their new
        // state after returning to the page.
        if (adapter != null && !SaidHiTracker.INSTANCE.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTabIndex() {
        return "ovolist";
    }

    protected void resetLiveVisiblePosition() {
        mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
        mLastLiveVisiblePosition = RecyclerView.NO_POSITION;
    }

    /**
     * Walks adapter positions from first to last visible and skips any inside the range reported
     * last time. For example, a previous range [0,5] and a current range [3,9] checks only 6 to 9.
     * Views that are missing or not on screen are skipped, and an exception during that check is
     * ignored so the item is still considered. Headers are removed by subtracting the header
     * count, and each live item is reported with its one-based data index. The new range is stored
     * at the end.
     */
    protected void statLiveVisible() {
        LinearLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
        if (layoutManager == null) {
            StatLogger.d(TAG, "statLiveVisible: layoutManager is null, return");
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            StatLogger.d(TAG, "statLiveVisible: first(%d) or last(%d) is RecyclerView.NO_POSITION, return", first, last);
            return;
        }

        for (int i = first; i <= last; i++) {
            if (i >= mFirstLiveVisiblePosition && i <= mLastLiveVisiblePosition) {
                StatLogger.d(TAG, "statLiveVisible: i(%d) in [%d, %d], ignore", i, mFirstLiveVisiblePosition, mLastLiveVisiblePosition);
                continue;
            }

            try {
                View view = layoutManager.findViewByPosition(i);
                if (view == null || view.getVisibility() != View.VISIBLE || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                    StatLogger.d(TAG, "statLiveVisible: view is not visible, continue");
                    continue;
                }
            } catch (Exception ignore) {}

            // With a banner header, adapter position 0 gives index -1, and that index is skipped
            // by the range check below.
            int index = i - getAdapter().getHeaderLayoutCount();
            if (index < 0 || index >= getData().size()) {
                StatLogger.d(TAG, "statLiveVisible: header view or out of range, continue");
                continue;
            }
            OvoItem item = getData().get(index);
            if (item.isLive()) {
                CommonVideo live = item.getLive();
                if (live != null) {
                    LiveStat.statLiveVisible(STAT_ORIGIN, live, index + 1);
                }
            }
        }

        mFirstLiveVisiblePosition = first;
        mLastLiveVisiblePosition = last;
    }
}
