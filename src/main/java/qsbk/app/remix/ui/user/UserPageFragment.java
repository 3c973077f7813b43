/*
 * Shows a user's profile page. It reads the user and entry source from its arguments, loads the
 * full profile from the server, then loads that user's feed list, and renders both in a
 * single-column parallax list whose header fades in as the list scrolls. Once the profile arrives,
 * the loaded user replaces mUser and drives the bottom action bar. updateActions rebuilds that bar
 * whenever follow, block or ovo state changes. Follow and block results flip mUser's flags in
 * place and sync a shared follow cache in AppController, which restoreFollowStatus reads back when
 * the page resumes after a pause.
 */
package qsbk.app.remix.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.RawImageLoader;
import app.core.user.UserInfoHelper;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.FamilyInfo;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.LocalBroadcastManagerHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.SafeGridLayoutManager;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.parallax.ParallaxRecyclerView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.ovo.OvoListFragment;
import qsbk.app.live.ui.ovo.FreeCardCache;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.ui.ovo.SaidHiTracker;
import qsbk.app.live.utils.OvoAbConfig;
import qsbk.app.live.utils.AccostAnimHelper;
import qsbk.app.live.utils.PopupWindowManager;
import qsbk.app.live.utils.ReportHelper;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.UserPageRecyclerAdapter;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayView;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * A fragment that owns one mUser for its whole life; almost every method reads or mutates that
 * object, so it must be non-null from onCreate onward.
 */
public class UserPageFragment extends BaseFragment {
    /**
     * Passed to the edit screen in toEdit; onActivityResult reloads the own profile when this code
     * comes back.
     */
    public static final int REQUEST_EDIT = 100;
    /**
     * Passed to toLive in onLiveClick; the returned extras update the live author's follow flag
     * and the living state.
     */
    public static final int REQUEST_LIVE = 101;
    /**
     * Only checked in onActivityResult, where the returned gallery list marks viewed entries and
     * sets the gallery position.
     */
    public static final int REQUEST_VIEW_GALLERY = 102;
    /**
     * Static flag shared by every instance; onResume forces a full reload when it is true and the
     * list view already exists.
     */
    public static boolean sNeedRefresh = false;
    /**
     * Handed to the say-hi request builder together with the activity.
     */
    private static final int REQ_CODE_PAY = 724;
    private static final String TAG = "UserPageFragment";
    /**
     * Values for mActionBeforeLogin; ACTION_FOLLOW makes a successful login result (request code
     * 1001) replay the follow request.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_FOLLOW = 1;
    // RecyclerView 使用单列
    private static final int COLUMN_NUM = 1;
    public SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    public ParallaxRecyclerView mRecyclerView;
    private User mUser;
    private View mContainer;
    private View mStatusBarBg;
    private View mHeaderBg;
    private ProgressBar mProgressBar;
    private TextView mHeaderTitle;
    private View mHeaderDivider;
    private TextView mFollowTv;
    private ImageView mSettingImgView;
    private LinearLayout mBottomLl;
    private TextView mVideoBtn;
    private ImageView mVideoFreeLabelIv;
    private View mVideoContainer;
    private View mVideoLl;
    private TextView mSayHiTv;
    private ImageView mSayHiFreeLabelIv;
    private View mSayHiContainer;
    private View mSayHiLl;
    private View mMessageContainer;
    private View mMessageLl;
    private ImageView mMessageFreeLabelIv;
    private View mVoiceLl;
    private ImageView mVoiceIcon;
    private TextView mVoiceTv;
    private View mEditLl;
    private ImageView mEditIcon;
    private TextView mEditTv;
    private LiveOverlayView mOvoPreviewContainer;
    private GridLayoutManager mGridLayoutManager;
    private UserPageRecyclerAdapter mAdapter;

    private Video mLive;

    private String mFrom;
    private Ovo mOvo;
    /**
     * Page number sent with the feed request; refreshFirstPage resets it to 1 and each feed
     * success replaces it with the server's value.
     */
    private int mPage = 1;
    /**
     * Blocks further load-more checks from onScrolled and onSwipeLoad while true; the feed
     * request's onFinished clears it.
     */
    private boolean mLoading = false;
    /**
     * The same list instance is handed to the adapter, so clearing or refilling it here changes
     * what the adapter sees; adapter position 0 is the header, so item i sits at position i + 1.
     */
    private final ArrayList<FeedItem> mItems = new ArrayList<>();
    /**
     * Set from the last feed response; an empty or missing list turns it false and stops load-more
     * checks in onScrolled.
     */
    private boolean mHasMore = true;
    /**
     * Set in onPause and not cleared here, so restoreFollowStatus is skipped on the first resume
     * and runs on every resume after a pause.
     */
    private boolean mPaused;
    //view visible height
    private int mHeaderViewVisibleHeight = 0;
    private int mHeaderHeight = 0;
    /**
     * Running sum of vertical scroll deltas from onScrolled; onPullRefresh sets it back to 0.
     */
    private int mTotalDy = 0;
    //login
    private int mActionBeforeLogin = ACTION_NONE;

    /**
     * Packs the user and source into the arguments bundle that onCreate reads back; the user
     * should be non-null because initView calls mUser.isMe() right away.
     */
    public static UserPageFragment newInstance(User user, String from) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        args.putString("from", from);

        UserPageFragment fragment = new UserPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_page;
    }

    /**
     * Shows the animated living badge only when the user is flagged living and a stream was
     * loaded; otherwise the badge view is left as it is.
     */
    private void updateUserLivingStatus() {
        if (mUser != null && mUser.isLiving && mLive != null) {
            SimpleDraweeView ivLiving = findViewById(R.id.iv_user_page_living_status);
            ivLiving.setVisibility(View.VISIBLE);
            RawImageLoader.loadAnimOfRaw(ivLiving, R.raw.ic_user_living_status);
            ivLiving.setOnClickListener(this::onLiveClick);
            LiveStat.statLiveVisible("个人主页", mLive, 1);
        }
    }

    /**
     * If a live room is already open on the same author (same origin id and origin) and this page
     * was opened from "live", finishing this activity returns to that room instead of stacking a
     * second one.
     */
    private void onLiveClick(View view) {
        Tracker.onClick(view);
        if (mLive != null && mLive.author != null && LiveHelper.hasLivingActivity()) {
            CommonVideo cachedLive = LiveHelper.getLivingActivity().mLive;
            if (cachedLive != null
                    && cachedLive.author != null
                    && cachedLive.author.getOriginId() == mLive.author.getOriginId()
                    && cachedLive.author.getOrigin() == mLive.author.getOrigin()
                    && TextUtils.equals(mFrom, "live")) {
                getActivity().finish();
                return;
            }
        }
        // Otherwise opens the stream with REQUEST_LIVE so the room's result comes back to
        // onActivityResult.
        if (mLive != null) {
            String extraJsonStr = LiveStat.generateLiveClickExtraJson("个人主页", 0);
            UserInfoHelper.toLive(getActivity(), mLive, REQUEST_LIVE, extraJsonStr);
            LiveStat.statLiveClick("个人主页", mLive, false, 1);
        }
    }

    /**
     * Only for the signed-in user's own page, pushes the freshly loaded user into the account and
     * login caches so other screens see the same data.
     */
    private void updateCachedUser() {
        if (mUser.isMe()) {
            AccountManager.getInstance().setUser(mUser);

            LoginDataManager.getInstance().updateLoginData(mUser);
        }
    }

    /**
     * 更新关注状态缓存
     */
    private void updateFollowCache() {
        // Called only from onBlockSuccess when the blocked user had been followed, so the
        // signed-in user's follow count drops by exactly one.
        AppController.getInstance().updateFollowCache(mUser);
        User cachedUser = AccountManager.getInstance().getUser();
        if (cachedUser != null) {
            --cachedUser.followCount;
            AccountManager.getInstance().setUser(cachedUser);
        }
    }

    /**
     * Refreshes the title, the action bar and the adapter's header data; the adapter is null until
     * initRecyclerView runs, hence the check.
     */
    private void updateUserContentUI() {
        setUserName();
        updateActions();

        if (mAdapter != null) {
            mAdapter.setUserData(mUser);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted to the refresh layout so the reload runs from the main thread's queue after the
     * current call returns; it reloads the profile first, and the feed list follows from its
     * success.
     */
    private void forceRefresh() {
        mSwipeRefreshLayout.post(this::refreshFirstPage);
    }

    @Override
    protected void initData() {
        // Stays 0 when a transparent status bar is not supported, so the header is not pushed down
        // by a bar height it does not cover.
        int statusBarHeight = 0;
        if (AppHelper.isSupportForTransparentStatusBar()) {
            statusBarHeight = DisplayUtils.getStatusBarHeight();
        }

        mStatusBarBg.getLayoutParams().height = statusBarHeight;
        mContainer.getLayoutParams().height = statusBarHeight + mHeaderBg.getLayoutParams().height;

        // Distance from the header's full height (420dp) to the bottom of the fixed top bar;
        // scrolling past it makes the top bar fully opaque.
        mHeaderViewVisibleHeight = DisplayUtils.dp2Px(420) - mContainer.getLayoutParams().height;
        mHeaderAvatarBottom = DisplayUtils.dp2Px(375);

        mSwipeRefreshLayout.setDistanceToTriggerSync(DisplayUtils.dp2Px(128));
        // canChildScrollDown reports the list's real ability to scroll down, so the bottom swipe
        // only starts at the list end and calls onSwipeLoad; canChildScrollUp always answers true,
        // so the layout does not treat the list as being at its top, and top pulls go to the
        // list's own refresh listener.
        mSwipeRefreshLayout.setOnChildScrollCallback(new SwipeRefreshLayoutBoth.ChildScrollCallback() {
            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth swipeRefreshLayoutBoth, @Nullable View child) {
                return swipeRefreshLayoutBoth.canScrollVertically(child, 1);
            }

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth swipeRefreshLayoutBoth, @Nullable View child) {
                return true;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this::onSwipeLoad);

        initRecyclerView();

        // Initial load; the same reload also runs on pull-to-refresh, on resume when sNeedRefresh
        // is set, and after a returned edit.
        forceRefresh();

        // A local broadcast that a feed video was deleted reloads the profile and feed so the
        // deleted entry disappears.
        LocalBroadcastManagerHelper.get(this).setReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RemixLogger.i(TAG, "用户删除了动态，重新拉取用户数据forceRefresh()");
                forceRefresh();
            }
        }).register("qsbk.app.live.FEED_VIDEO_DELETE");
    }

    @Override
    protected void initView() {
        // Runs before initData and reads mUser, so onCreate must already have restored it from the
        // arguments.
        mContainer = findViewById(R.id.dynamic_adjust_position_contain);
        mStatusBarBg = findViewById(R.id.status_bar_bg);
        mHeaderBg = findViewById(R.id.header_bg);
        mProgressBar = findViewById(R.id.progress_bar);

        mHeaderTitle = findViewById(R.id.tv_title);
        mHeaderTitle.setOnClickListener(this::onTitleClick);
        mHeaderTitle.setOnLongClickListener(this::onTitleLongClick);
        mHeaderDivider = findViewById(R.id.header_divider);
        mHeaderDivider.setVisibility(View.GONE);

        mSettingImgView = findViewById(R.id.ic_setting);
        // The own page hides the top-right icon and reaches editing through the bottom edit
        // button; other users get the more menu from this icon.
        if (mUser.isMe()) {
            mSettingImgView.setVisibility(View.GONE);
            mSettingImgView.setImageResource(R.drawable.user_edit_btn);
        } else {
            mSettingImgView.setVisibility(View.VISIBLE);
            mSettingImgView.setImageResource(R.drawable.user_more_btn);
            mSettingImgView.setOnClickListener(this::onSettingClick);
        }

        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mRecyclerView = findViewById(R.id.recyclerview);
        mFollowTv = findViewById(R.id.action_follow);
        mBottomLl = findViewById(R.id.ll_action);
        mVideoContainer = findViewById(R.id.video_container);
        mVideoLl = findViewById(R.id.video_shadow);
        mVideoBtn = findViewById(R.id.btn_video);
        mVideoFreeLabelIv = findViewById(R.id.iv_video_free_label);
        mSayHiContainer = findViewById(R.id.say_hi_container);
        mSayHiLl = findViewById(R.id.say_hi_shadow);
        mSayHiTv = findViewById(R.id.btn_accost);
        mSayHiFreeLabelIv = findViewById(R.id.iv_say_hi_free_label);
        mMessageContainer = findViewById(R.id.message_container);
        mMessageLl = findViewById(R.id.message_shadow);
        mMessageFreeLabelIv = findViewById(R.id.iv_message_free_label);
        mVoiceLl = findViewById(R.id.voice_shadow);
        mVoiceIcon = findViewById(R.id.icon_voice);
        mVoiceTv = findViewById(R.id.btn_voice);
        mEditLl = findViewById(R.id.edit_shadow);
        mEditIcon = findViewById(R.id.icon_edit);
        mEditTv = findViewById(R.id.btn_edit);
        mOvoPreviewContainer = findViewById(R.id.user_page_frag_fl_ovo_preview_container);
        mOvoPreviewContainer.setOnCloseClickListener(this::onPreviewCloseClick);
    }

    /**
     * Only hides the preview overlay; previewOvoLive makes it visible again.
     */
    private void onPreviewCloseClick(View view) {
        Tracker.onClick(view);
        mOvoPreviewContainer.setVisibility(View.GONE);
    }

    /**
     * Copies the current title text and returns true to consume the long press so no click
     * follows.
     */
    private boolean onTitleLongClick(View v) {
        String exportString = mHeaderTitle.getText().toString();
        AppHelper.copyToClipboard(getActivity(), exportString);
        return true;
    }

    private void initRecyclerView() {
        mRecyclerView.setOnRefreshListener(this::onPullRefresh);

        // Span size 1 per position in a one-column grid gives one row per entry, including the
        // header at 0 and the footer at mItems.size() + 1.
        mGridLayoutManager = new SafeGridLayoutManager(getActivity(), COLUMN_NUM);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 1;
                }

                if (position == mItems.size() + 1) {
                    if (mItems.size() % 2 == 0) {
                        return 1;
                    }
                }
                return 1;
            }
        });

        // The adapter must exist before setAdapter; it shares mItems and mUser with this fragment.
        initAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles and some code has put a tag on the list, the list is
                // nudged by mHeaderHeight - mTotalDy if it can still scroll down, and the tag is
                // cleared so the nudge happens once per tag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mRecyclerView.getTag() != null) {
                        if (mTotalDy != mHeaderHeight) {
                            if (mRecyclerView.canScrollVertically(1)) {
                                mRecyclerView.smoothScrollBy(0, mHeaderHeight - mTotalDy);
                            }
                        }
                        mRecyclerView.setTag(null);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any downward scroll while idle and with more data runs the near-end check in
                // doLoadMore.
                if (!mLoading && mHasMore && dy > 0) {
                    doLoadMore();
                }

                mTotalDy += dy;

                // The header fades in between mHeaderAvatarBottom and mHeaderViewVisibleHeight;
                // for example 375 and 400 with mTotalDy 390 give alpha (390 - 375) / (400 - 375) =
                // 0.6. If the visible height is not above the avatar bottom, any offset past the
                // avatar bottom lands in the else branch with alpha 1, so the division never sees
                // zero or a negative range.
                if (mTotalDy > mHeaderAvatarBottom) {
                    float alpha;

                    if (mTotalDy < mHeaderViewVisibleHeight) {
                        alpha = (float) (mTotalDy - mHeaderAvatarBottom) / (mHeaderViewVisibleHeight - mHeaderAvatarBottom);
                    } else {
                        alpha = 1.0f;
                    }

                    // Icons switch to their selected state only on the frame that first reaches
                    // full opacity, not on every later frame at alpha 1; only resetHeader
                    // deselects them.
                    if (mStatusBarBg.getAlpha() != alpha && alpha == 1.0f) {
                        mSettingImgView.setSelected(true);
                        ((UserPageActivity) getActivity()).setBackBtnSelected(true);
                    }

                    mStatusBarBg.setAlpha(alpha);

                    mHeaderBg.setBackgroundColor(Color.WHITE);
                    mHeaderBg.setAlpha(alpha);
                    mHeaderDivider.setAlpha(alpha);
                    mHeaderTitle.setAlpha(alpha);
                } else {
                    // Below the fade start, every scroll frame restores the transparent header.
                    resetHeader();
                }
            }
        });

        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
    }

    /**
     * 恢复状态栏到打开Fragment时的状态
     */
    private void resetHeader() {
        mSettingImgView.setSelected(false);
        ((UserPageActivity) getActivity()).setBackBtnSelected(false);
        mStatusBarBg.setAlpha(0);
        mHeaderBg.setBackgroundColor(Color.TRANSPARENT);
        mHeaderBg.setAlpha(1);
        mHeaderTitle.setAlpha(0);
        mHeaderDivider.setAlpha(0);
    }

    /**
     * Scroll offset where the header fade starts, set in initData to 375dp.
     */
    private int mHeaderAvatarBottom = 0;

    private void initAdapter() {
        mAdapter = new UserPageRecyclerAdapter(this, mItems, mUser);
        mAdapter.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
    }

    /**
     * A pull at the top treats the list as back at offset 0 before reloading, so the header fade
     * restarts from zero.
     */
    private void onPullRefresh() {
        mTotalDy = 0;
        forceRefresh();
    }

    /**
     * The swipe direction is ignored; both edges go through the same near-end check.
     */
    private void onSwipeLoad(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
        if (!mLoading) {
            doLoadMore();
        }
    }

    /**
     * Requests the current feed page for this user by origin id and origin; onFinished clears the
     * loading flag, the swipe spinner and the progress bar after every attempt.
     */
    private void onLoadFeedList() {
        HttpClient.getInstance().get("https://api.app.example/v1/community/user", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", mUser.getOriginIdStr());
                params.put("uid_source", mUser.getOriginStr());
                params.put("page", mPage + "");
                return params;
            }

            @Override
            public void onFinished() {
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Takes the page the server reports; without that field it advances by one, e.g.
                // page 1 becomes 2.
                mPage = response.parent.optInt("page", mPage + 1);

                List<FeedItem> list = BaseResponseExKt.getListResponse(response, "data",
                        new TypeToken<List<FeedItem>>() {
                        });
                mHasMore = list != null && !list.isEmpty();

                // The items are replaced rather than appended, so mItems holds only the last page
                // received, and the adapter gets the same list.
                mItems.clear();

                if (list != null) {
                    mItems.addAll(list);
                }

                // The no-more toast shows only when an empty page arrives while the swipe spinner
                // is still showing.
                if (!mHasMore && mSwipeRefreshLayout.isRefreshing()) {
                    ToastUtils.Short(R.string.no_more_content);
                }

                mAdapter.updateItems(list);
            }
        });
    }

    /**
     * Position -1 asks for removal of the item stored in the view's tag; position 0 is the header
     * and does nothing; other positions map to index position - 1, e.g. position 3 opens
     * mItems.get(2). The bounds check skips the footer.
     */
    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        if (AppRouter.isFastDoubleClick()) {
            return;
        }

        if (position == -1) {
            mItems.remove(view.getTag());
            mAdapter.notifyDataSetChanged();
            return;
        }

        if (position == 0) {
            return;
        }

        final int index = position - 1;
        if (index < mItems.size()) {
            FeedItem item = mItems.get(index);
            FeedDetailActivity.launch(getActivity(), item, 1000, false);
        }
    }

    /**
     * Near-end test: with 5 visible rows starting at position 10 and 16 total, 10 + 5 = 15 >= 16 -
     * 1, so mLoading becomes true; otherwise the swipe spinner stops at once.
     */
    private void doLoadMore() {
        int visibleItemCount = mGridLayoutManager.getChildCount();
        int totalItemCount = mGridLayoutManager.getItemCount();
        int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1;

        if (loadMore) {
            mLoading = true;
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Resets paging, then reloads the profile; the feed list follows from the profile's success
     * handler.
     */
    private void refreshFirstPage() {
        mPage = 1;
        loadUserData();
    }

    /**
     * The top-right icon is hidden while loading; hideProgressBar brings it back only for other
     * users, since the own page keeps it hidden as set in initView.
     */
    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mSettingImgView.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (!mUser.isMe()) {
            mSettingImgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserData() {
        RequestBuilder.url(String.format("https://api.app.example/v1/user/%1$s", mUser.getPlatformId()))
                .lifecycle(this)
                .param("query_source", mUser.getOriginStr())
                .param("query_source_id", mUser.getOriginIdStr())
                .param("without_banner", "1")
                .tag("user_info")
                .onPreExecute(this::showProgressBar)
                .onSuccess(this::loadUserDataSuccess)
                .onFinished(this::hideProgressBar)
                .request();
    }

    /**
     * Fills mUser from the profile response and then triggers, in order, the ovo entry load, the
     * living state, the caches, the UI and the feed list.
     */
    private void loadUserDataSuccess(BaseResponse response) {
        User user = BaseResponseExKt.getResponse(response, "user", new TypeToken<User>() {
        });
        // A server user that fails User.isLegal is discarded, and the argument user stays in
        // place; extras, galleries and stream state are still attached to whichever user remains.
        if (User.isLegal(user)) {
            mUser = user;
        }

        List<UserExtra> userExtras =
                BaseResponseExKt.getListResponse(response, "extra", new TypeToken<List<UserExtra>>() {
                });
        mUser.userExtras = userExtras;

        //家族
        JSONObject userData = response.getData("user");
        // Family data is built from the raw JSON only when the parsed user has none; the defaults
        // -1 and "" make a missing level or badge fail the check, and a missing family_id becomes
        // 0.
        if (mUser.familyInfo == null && userData != null) {
            int familyLevel = userData.optInt("family_level", -1);
            String familyBadge = userData.optString("badge", "");
            long familyId = userData.optLong("family_id");
            if (familyLevel >= 0 && !TextUtils.isEmpty(familyBadge)) {
                mUser.familyInfo = new FamilyInfo();
                mUser.familyInfo.level = familyLevel;
                mUser.familyInfo.badge = familyBadge;
                mUser.familyInfo.familyId = familyId;
            } else {
                mUser.familyInfo = null;
            }
        }
        //相册
        List<Gallery> galleryList =
                BaseResponseExKt.getListResponse(response, "gallery", new TypeToken<List<Gallery>>() {
                });
        mUser.galleries = galleryList;

        //ovo
        loadUserOvoData();

        //直播
        List<Video> videoList = BaseResponseExKt.getListResponse(response, "stream",
                new TypeToken<List<Video>>() {
                });
        // Only the first stream counts; a null or empty list means no live.
        mLive = videoList != null && !videoList.isEmpty() ? videoList.get(0) : null;
        // The page counts as living only when the stream's author is not the signed-in user.
        mUser.isLiving = mLive != null && mLive.author != null && !mLive.author.isMe();
        updateUserLivingStatus();

        // Runs after every field of mUser is filled, so the caches receive the complete profile.
        updateCachedUser();

        updateUserContentUI();
        //刷新页面数据

        onLoadFeedList();

        RemixStat.statUserPage(user);
    }

    /**
     * Null until the profile loads, and null when the user has no stream.
     */
    public Video getLivingVideo() {
        return mLive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUser = (User) bundle.getSerializable("user");
            mFrom = bundle.getString("from");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After editing the own profile, the account copy becomes mUser but keeps the page's
        // family info, then the whole page reloads.
        if (requestCode == REQUEST_EDIT && mUser.isMe()) {
            FamilyInfo familyInfo = mUser.familyInfo;
            //update user data
            mUser = AccountManager.getInstance().getUser();
            mUser.familyInfo = familyInfo;
            updateUserContentUI();

            forceRefresh();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (mUser.isMe()) {
                updateUserContentUI();
            } else {
                doActionAfterLogin();
            }
        } else if (requestCode == REQUEST_LIVE && resultCode == Activity.RESULT_OK && data != null) {
            String liveStreamId = data.getStringExtra("liveStreamId");
            int status = data.getIntExtra("liveStatus", -1);
            if (!TextUtils.isEmpty(liveStreamId)) {
                if (mLive != null && mLive.author != null) {
                    boolean userFollowed = mLive.author.isFollow;
                    boolean liveFollowed = data.getBooleanExtra("isFollowLiveUser", userFollowed);
                    mLive.author.isFollow = liveFollowed;
                }
                if (status == 0) {
                    mUser.isLiving = false;
                }

                updateUserContentUI();
            }
        } else if (requestCode == REQUEST_VIEW_GALLERY && data != null) {
            ArrayList<Gallery> list = (ArrayList<Gallery>) data.getSerializableExtra("infos");
            if (mUser != null && mUser.galleries != null && list != null) {
                for (Gallery g : mUser.galleries) {
                    int i = list.indexOf(g);
                    if (i != -1) {
                        Gallery u = list.get(i);
                        if (u.viewed) {
                            g.viewed = true;
                        }
                    }
                }
            }
            int pos = data.getIntExtra("pos", 0);
            post(() -> updateGalleryPos(pos));
        }
    }

    /**
     * Skips the update when the adapter is not built yet or the activity is gone or finishing.
     */
    private void updateGalleryPos(int pos) {
        if (mAdapter != null && getActivity() != null && !getActivity().isFinishing()) {
            mAdapter.setUserGalleryPos(pos);
        }
    }

    /**
     * The own page goes to the edit screen; any other user gets the more menu.
     */
    private void onSettingClick(View v) {
        Tracker.onClick(v);
        if (mUser.isMe()) {
            toEdit();
        } else {
            showMoreView();
        }
    }

    /**
     * The dialog starts from the current block and follow state; each handler returns false.
     */
    private void showMoreView() {
        UserPageMoreDialog dialog = UserPageMoreDialog.newInstance(mUser.isBlock, mUser.isFollow());
        dialog.setOnMoreClickListener(new UserPageMoreDialog.OnMoreClickListener() {
            @Override
            public boolean onBlacklistClick(boolean block) {
                if (block) {
                    pullBlack();
                } else {
                    showConfirmAddToBlacklistDialog();
                }
                return false;
            }

            @Override
            public boolean onFollowClick(boolean isFollow) {
                // A followed user needs a confirmation before unfollowing, while following happens
                // directly; requestFollow toggles in both cases.
                if (isFollow) {
                    showConfirmUnfollowUserDialog();
                } else {
                    requestFollow();
                }
                return false;
            }

            @Override
            public boolean onReportClick() {
                ReportHelper.doReport((BaseActivity) getActivity(), mUser);
                return false;
            }
        });
        dialog.show(getActivity());
    }

    /**
     * Only the positive action runs pullBlack; cancelling leaves the block state untouched.
     */
    private void showConfirmAddToBlacklistDialog() {
        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                pullBlack();
            }
        };
        dialog.message(getString(R.string.blacklist_delete_hint))
                .positiveAction(getString(R.string.blacklist_add))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(getActivity(), dialog);
    }

    /**
     * 拉黑功能，发出请求
     */
    private void pullBlack() {
        final boolean isAddToBlack = !mUser.isBlock;
        RequestBuilder.url(String.format(isAddToBlack ? "https://api.app.example/v1/user/%s/block" : "https://api.app.example/v1/user/%s/unblock", mUser.id))
                .method(Request.Method.POST)
                .lifecycle(getViewLifecycleOwner())
                .param("f_source", mUser.getOriginStr())
                .param("f_uid", mUser.getOriginIdStr())
                .onPreExecute(() -> showBlockSavingDialog(isAddToBlack))
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onBlockSuccess(isAddToBlack, response))
                .onFinished(this::hideBlockSavingDialog)
                .request();
    }

    /**
     * Skips the dialog when the activity is gone or finishing, because the saving dialog belongs
     * to the activity.
     */
    private void showBlockSavingDialog(boolean isAddToBlack) {

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (isAddToBlack) {
            activity.showSavingDialog(R.string.blacklist_add_processing);
        } else {
            activity.showSavingDialog(R.string.blacklist_delete_processing);
        }
    }

    /**
     * Flips the local block flag only after the server confirms; a failed request leaves it
     * unchanged.
     */
    private void onBlockSuccess(boolean isAddToBlack, BaseResponse response) {
        mUser.isBlock = !mUser.isBlock;

        // Blocking also drops the follow. Only when the user was followed does updateFollowCache
        // update the follow cache and lower the signed-in user's follow count.
        if (isAddToBlack) {
            ToastUtils.Short(R.string.blacklist_add_success);
            final boolean wasFollow = mUser.isFollow();
            mUser.isFollow = false;
            if (wasFollow) {
                updateFollowCache();
            }
            updateActions();
        } else {
            ToastUtils.Short(R.string.blacklist_delete_success);
        }
    }

    /**
     * Same activity guard as showBlockSavingDialog, run after every block request ends.
     */
    private void hideBlockSavingDialog() {
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.hideSavingDialog();
    }

    /**
     * The confirmed action is requestFollow, which toggles the current followed state to
     * unfollowed.
     */
    private void showConfirmUnfollowUserDialog() {
        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                requestFollow();
            }
        };
        dialog.message(getString(R.string.user_unfollow_hint))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(getActivity(), dialog);
    }

    /**
     * Opens the edit screen with the current user; its result arrives in onActivityResult under
     * REQUEST_EDIT.
     */
    private void toEdit() {
        ARouter.getInstance().build("/user/edit")
                .withSerializable("data", mUser)
                .navigation(getActivity(), REQUEST_EDIT);
    }

    /**
     * Replaces the title's scroll-to-top click listener from initView with copying the name; an
     * empty name keeps whatever text the title already had.
     */
    private void setUserName() {
        mHeaderTitle.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mUser.name)) {
            mHeaderTitle.setText(mUser.name);
        }
        mHeaderTitle.setOnClickListener(this::onNameClick);
    }

    private void onNameClick(View view) {
        Tracker.onClick(view);
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        AppHelper.copyToClipboard(getActivity(), mUser.name + "", R.string.nick_id_copy_success);
    }

    /**
     * A signed-in user acts at once and clears any pending action; otherwise the follow is
     * remembered and login opens with request code 1001.
     */
    private void onFollowClick(View view) {
        Tracker.onClick(view);
        if (AppRouter.isLogin()) {
            mActionBeforeLogin = ACTION_NONE;
            if (mUser.isFollow()) {
                showConfirmUnfollowUserDialog();
            } else {
                requestFollow();
            }
        } else {
            mActionBeforeLogin = ACTION_FOLLOW;
            AppRouter.toLogin(getActivity(), 1001);
        }
    }

    /**
     * Called when login returns OK on another user's page; only a pending follow is replayed.
     */
    public void doActionAfterLogin() {
        if (mActionBeforeLogin == ACTION_FOLLOW) {
            requestFollow();
        }
    }

    /**
     * Looks up the follow service through the router and does nothing if none is registered.
     * toggleFollow flips the flag and redraws, while onFollowError flips it back, so the two
     * cancel out when a request fails.
     */
    private void requestFollow() {
        UserFollowService service =
                ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null) {
            service.followOrCancel(mUser, this::toggleFollow,
                    this::onFollowSuccess, this::onFollowError,
                    this::updateActions);
        }
    }

    private void onFollowError(int errorCode, String errorMessage) {
        mUser.isFollow = !mUser.isFollow;
    }

    /**
     * mUser.isFollow already holds the new state, so the follower count moves by one in that
     * direction. The result intent tells the calling screen the new state, and the shared cache
     * lets restoreFollowStatus and other pages pick it up.
     */
    private void onFollowSuccess(BaseResponse response) {
        if (mUser.isFollow()) {
            mUser.followedCount++;
            LiveStat.statFollow(mUser, "个人主页");
        } else {
            mUser.followedCount--;
        }

        updateUserContentUI();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("is_follow", mUser.isFollow);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }

        AppController.getInstance().updateFollowCache(mUser);
    }

    private void toggleFollow() {
        mUser.isFollow = !mUser.isFollow;
        updateActions();
    }

    /**
     * OvoHelper.onInterceptForward can stop the tap before anything opens; a signed-in user opens
     * a chat session keyed by the platform id.
     */
    private void onMessageClick(View view) {
        Tracker.onClick(view);
        if (OvoHelper.onInterceptForward()) return;
        if (AppRouter.isLogin()) {
            ARouter.getInstance().build("/im/session")
                    .withString("sessionId", mUser.getPlatformIdStr())
                    .withString("from", "个人主页")
                    .navigation(getActivity());
        } else {
            AppRouter.toLogin(getActivity(), 1001);
        }
    }

    /**
     * Chat type 1 is passed for the video entry; the voice entry passes 2.
     */
    private void onVideoClick(View view) {
        Tracker.onClick(view);
        if (OvoHelper.onInterceptForward()) return;
        if (AppRouter.isLogin()) {
            navToOvo(1);
        } else {
            AppRouter.toLogin(getActivity(), 1001);
        }
    }

    private void onVoiceClick(View view) {
        Tracker.onClick(view);
        if (AppRouter.isLogin()) {
            navToOvo(2);
        } else {
            AppRouter.toLogin(getActivity(), 1001);
        }
    }

    /**
     * Scrolls to the top only when isFastDoubleClick reports a quick repeat tap; this listener is
     * active until setUserName replaces it.
     */
    private void onTitleClick(View view) {
        Tracker.onClick(view);
        if (AppRouter.isFastDoubleClick()) {
            scrollToTop();
        }
    }

    private void onEditClick(View view) {
        Tracker.onClick(view);
        toEdit();
    }

    /**
     * When far down the list, it first jumps to position 12 so the smooth scroll to the top stays
     * short.
     */
    private void scrollToTop() {
        resetHeader();
        if (mGridLayoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
            mRecyclerView.scrollToPosition(12);
        }
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (sNeedRefresh && mRecyclerView != null) {
            forceRefresh();
        }

        restoreFollowStatus();

        updateUserContentUI();
    }

    /**
     * 从关注列表等地方查看后返回时，恢复正确的关注状态
     */
    private void restoreFollowStatus() {
        if (!mPaused) {
            return;
        }

        if (mUser.isMe()) {
            User cachedUser = AccountManager.getInstance().getUser();
            if (cachedUser != null) {
                mUser.followCount = cachedUser.followCount;
            }
        } else {
            //备注：如果是连续关注（取关）几次，这里只考虑其中一次操作无法恢复其他次操作的情形
            Map<Long, Boolean> followCache = AppController.getInstance().getFollowCache();
            if (followCache.containsKey(mUser.getPlatformId())) {
                final boolean currentFollow = mUser.isFollow;
                Boolean newFollow = followCache.get(mUser.getPlatformId());
                mUser.isFollow = newFollow != null && newFollow;
                if (currentFollow != mUser.isFollow()) {
                    if (currentFollow) {
                        --mUser.followedCount;
                    } else {
                        ++mUser.followedCount;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public boolean isVisibleToUser() {
        return isVisible() && getUserVisibleHint();
    }

    /**
     * Hands the adapter's header image to the list's parallax effect once that image exists; the
     * hasSetParallaxImageView check keeps it from being set twice.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mAdapter.getImageView() != null && !mRecyclerView.hasSetParallaxImageView()) {
            mRecyclerView.setImageViewToParallax(mAdapter.getImageView());
            mRecyclerView.setViewsBounds(1.75);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PopupWindowManager.getInstance().dismiss();
        if (mUser != null) {
            if (mUser.galleries != null) {
                for (Gallery gallery : mUser.galleries) {
                    if (gallery.viewed) {
                    }
                }
            }
        }
    }

    /**
     * Plays the accost animation across the bottom bar containers and the header image; it needs
     * an attached activity because of requireActivity.
     */
    private void loadSayHiAnim() {
        AccostAnimHelper.playAccostAnimOfUserPage(requireActivity(),
            mBottomLl,
            mVideoContainer,
            mMessageContainer,
            mSayHiContainer,
            mAdapter.getImageView());
    }

    private void onSayHiClick(View view) {
        Tracker.onClick(view);
        sayHi();
    }

    /**
     * Builds a say-hi request for a count of 1 with the loaded mOvo, the page source label and
     * REQ_CODE_PAY; it is reachable only after updateSayHiBtn binds the button for a non-null
     * visible entry.
     */
    private void sayHi() {
        OvoListFragment.generateSayHiRequest(getViewLifecycleOwner(),
                1,
                mOvo,
                "个人主页",
                this::onSayHiSuccess,
                this::onSayHiError,
                getActivity(),
                REQ_CODE_PAY)
                .request();
    }

    /**
     * Records the greeting on the ovo entry, then plays the animation.
     */
    private void onSayHiSuccess(JSONObject result) {
        mOvo.setSaidHiOfEntry();
        loadSayHiAnim();
    }

    private void onSayHiError(int code, String msg) {
    }

    /**
     * Asynchronous check whose result arrives in onOvoInfoLoaded.
     */
    private void loadUserOvoData() {
        OvoHelper.checkOvoAnchorStatus(mUser, this::onOvoInfoLoaded);
    }

    /**
     * Falls back to an empty Ovo when parsing yields null, so the later entry checks always have
     * an object, then applies the entry config from the same JSON and redraws the action bar.
     */
    private void onOvoInfoLoaded(JSONObject jsonObject) {
        mOvo = AppHelper.getGson().fromJson(jsonObject.toString(), Ovo.class);
        if (mOvo == null) {
            mOvo = new Ovo();
        }
        mOvo.updateEntryConfig(jsonObject);
        updateActions();
    }

    /**
     * When ovo data is not loaded yet, the tap only starts that load and opens nothing, so the
     * user has to tap again. The author defaults to the page user, and OvoHelper.isOnlineAnchor
     * chooses between the two target screens.
     */
    private void navToOvo(int chatType) {
        if (mOvo == null) {
            loadUserOvoData();
            return;
        }
        if (mOvo.author == null) {
            mOvo.author = mUser;
        }
        String path = OvoHelper.isOnlineAnchor() ? "/ovo/new" : "/ovo/detail";
        ARouter.getInstance().build(path)
                .withSerializable("data", mOvo)
                .withInt("type", chatType)
                .withString("from", "个人主页")
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(getActivity());
    }

    private void updateVoiceBtn() {
        mVoiceLl.setVisibility(View.VISIBLE);
        mVoiceLl.setOnClickListener(this::onVoiceClick);
        mVoiceLl.setVisibility(View.GONE);
    }

    /**
     * The free label is considered only when the video entry is visible and the free card cache
     * reports video as free for this entry.
     */
    private void updateVideoBtn() {
        final boolean videoVisible = mOvo != null && mOvo.isVideoVisible();
        setGone(mVideoContainer, videoVisible);
        mVideoBtn.setText(OvoAbConfig.getOvoCallBtnTextConfig());
        mVideoLl.setOnClickListener(this::onVideoClick);
        setGone(mVideoFreeLabelIv, videoVisible && FreeCardCache.INSTANCE.isVideoFree(mOvo));
    }

    /**
     * Fills the author before binding the click, because the say-hi request is built from mOvo.
     */
    private void updateSayHiBtn() {
        if (SaidHiTracker.INSTANCE.isSayHiVisibleOfEntry(mOvo)) {
            if (mOvo.author == null) {
                mOvo.author = mUser;
            }
            mSayHiTv.setText(OvoAbConfig.getOvoAccostText());
            setGone(mSayHiFreeLabelIv, FreeCardCache.INSTANCE.isSayHiFree(mOvo));
            mSayHiLl.setOnClickListener(this::onSayHiClick);
            setVisible(mSayHiContainer);
        } else {
            setGone(mSayHiContainer);
        }
    }

    /**
     * The visibility condition treats a missing ovo entry the same as a visible message entry.
     */
    private void updateMessageBtn() {
        setGone(mMessageContainer, mOvo == null || mOvo.isMessageVisible());
        setGone(mMessageFreeLabelIv, FreeCardCache.INSTANCE.isMessageFree(mOvo));
        mMessageLl.setOnClickListener(this::onMessageClick);
    }

    /**
     * A followed user gets no follow button; unfollowing goes through the more menu.
     */
    private void updateFollowBtn() {
        if (mUser.isFollow()) {
            mFollowTv.setVisibility(View.GONE);
        } else {
            mFollowTv.setVisibility(View.VISIBLE);
            mFollowTv.setText(AppHelper.getString(R.string.user_follow));
            mFollowTv.setBackgroundResource(R.drawable.live_at_btn_bg);
            mFollowTv.setOnClickListener(this::onFollowClick);
        }
    }

    /**
     * Returns early when the fragment is detached or the activity is finishing. The own page shows
     * only the edit button. For others, every entry is rebuilt and the follow state is copied onto
     * each feed item's author so list rows match the header. The review check runs last and
     * overrides both branches for the video and voice entries.
     */
    private void updateActions() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mUser.isMe()) {
            setGone(mFollowTv, mVideoContainer, mMessageContainer, mSayHiContainer, mVoiceLl);
            setVisible(mEditLl);
            mEditLl.setOnClickListener(this::onEditClick);
        } else {
            updateFollowBtn();
            updateVideoBtn();
            updateMessageBtn();
            updateSayHiBtn();
            setGone(mVoiceLl);
            setGone(mEditLl);

            for (int i = 0; i < mItems.size(); i++) {
                FeedItem item = mItems.get(i);
                if (item != null && item.author != null) {
                    item.author.isFollow = mUser.isFollow;
                }
            }
        }
        if (AppCheckUtils.isInReview) {
            setGone(mVideoContainer, mVoiceLl);
        }
    }

    /**
     * Does nothing until ovo data is loaded; without a live URL the preview is hidden. With one,
     * new data is set only when nothing is already playing, and the user's avatar serves as the
     * thumbnail.
     */
    private void previewOvoLive() {
        if (mOvo != null) {
            String liveUrl = mOvo.getLiveUrl();
            if (!TextUtils.isEmpty(liveUrl)) {
                if (!mOvoPreviewContainer.isPlaying()) {
                    CommonVideo commonVideo = CommonVideo.generate(liveUrl);
                    commonVideo.thumbnailUrl = mUser.headUrl;
                    mOvoPreviewContainer.setLiveData(commonVideo);
                }
                mOvoPreviewContainer.setVisibility(View.VISIBLE);
            } else {
                mOvoPreviewContainer.setVisibility(View.GONE);
            }
        }
    }

}
