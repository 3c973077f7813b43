/*
 * Hosts the feed list tabs (an optional follow tab, then hot and all) and polls a notice endpoint
 * to drive their red dots. Every poll starts from checkRedDotIfRequired, which cancels any pending
 * check and sends a request only when the user is logged in and this pager is visible; each
 * finished request schedules the next after the server-given interval. Responses set each tab's
 * title dot and a bit in mRedDotFlag, which is broadcast locally, and a tab that loads new data
 * clears its own dot and bit through the callback. A gender filter popup stores mGender, which the
 * list tabs read when they build requests.
 */
package qsbk.app.feed.ui.list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.feed.R;
import qsbk.app.live.utils.PopupWindowManager;

/**
 * 分享广场层级布局
 * 分享广场>关注,精选,全部
 *
 */
public class FeedGridPagerFragment extends BaseGridPagerFragment {

    public static final String ARGS_IS_ADD_FOLLOW = "qsbk.app.feed.args.is_add_follow";
    public static final String ACTION_UPDATE_RED_DOT_VISIBLE = "qsbk.app.feed.red_dot.update";
    public static final String EXTRA_KEY_RED_DOT_FLAG = "qsbk.app.feed.red_dot.flag";

    /**
     * One bit per tab, combined in mRedDotFlag and broadcast as EXTRA_KEY_RED_DOT_FLAG; for
     * example, new items on the follow and all tabs give 1 | 4 = 5.
     */
    public static final int RED_DOT_FLAG_FOLLOW = 1 << 0;
    public static final int RED_DOT_FLAG_FEAT = 1 << 1;
    public static final int RED_DOT_FLAG_ALL = 1 << 2;
    public static final int RED_DOT_FLAG_MASK = 0x7;

    private static final String TAG = "FeedGridPagerFragment";
    private int mRedDotFlag = 0;

    private ImageView mFilterImgView;

    public String mGender = FILTER_ALL;
    /**
     * Seconds between polls; each response's "duration" value replaces it.
     */
    private long mCheckRedDotInterval = 60;//60s

    /**
     * True unless the arguments say otherwise; when false there is no follow tab, and every tab
     * index shifts down by one.
     */
    private boolean mAddFollow = true;

    private final Runnable mCheckRedDotRunnable = this::checkRedDotIfRequired;

    //筛选标志
    private static final String FILTER_MALE = "M";//帅哥
    private static final String FILTER_FEMALE = "F";//美女
    private static final String FILTER_ALL = "A";//全部

    private final View.OnClickListener mFilterClickListener = this::onFilterOptionClick;
    private final FeedBaseListFragment.TabUpdateCallback mFeedListCallback = this::onTabRedDotCleared;

    /**
     * The index given here is the tab's pager position; it comes back in onTabRedDotCleared.
     */
    private void attachTabFragment(FeedBaseListFragment fragment, int tabIndex) {
        fragment.setTabIndex(tabIndex);
        fragment.setCallback(mFeedListCallback);
    }

    @Override
    protected int defaultShowPage() {
        // Both cases open the hot tab, which sits at 1 after the follow tab or at 0 without it.
        return mAddFollow ? 1 : 0;
    }

    @NonNull
    @Override
    protected List<BaseFragment> getTabFragments() {
        List<BaseFragment> tabFragments = new ArrayList<>();
        // startIndex grows in the same order in which getTabStrings adds titles, so titles,
        // fragments and indexes stay aligned.
        int startIndex = 0;

        if (mAddFollow) {
            //分享广场带关注页
            FeedFollowListFragment followList = new FeedFollowListFragment();
            attachTabFragment(followList, startIndex++);
            tabFragments.add(followList);
        }

        //精选列表
        FeedHotListFragment hotList = new FeedHotListFragment();
        attachTabFragment(hotList, startIndex++);
        tabFragments.add(hotList);

        //全部列表
        FeedNewListFragment newList = new FeedNewListFragment();
        attachTabFragment(newList, startIndex++);
        tabFragments.add(newList);

        return tabFragments;
    }

    @NonNull
    @Override
    protected List<String> getTabStrings() {
        List<String> tabTitles = new ArrayList<>();
        if (mAddFollow) {
            tabTitles.add("关注");
        }
        tabTitles.add("精选");
        tabTitles.add("全部");
        return tabTitles;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed_grid_pager;
    }

    @Override
    protected void initView() {
        super.initView();

        //发布
        bindClick(R.id.iv_publish, this::onPublishClick);
        //筛选
        mFilterImgView = findViewById(R.id.iv_filter);
        bindClick(mFilterImgView, this::onFilterClick);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle and visibility change re-runs the check, which first cancels the pending
        // poll, so the runnable is never queued twice.
        checkRedDotIfRequired();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRedDotIfRequired();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mAddFollow stays true; with arguments that lack the key, getBoolean
        // yields false.
        if (args != null) {
            mAddFollow = args.getBoolean(ARGS_IS_ADD_FOLLOW);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkRedDotIfRequired();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkRedDotIfRequired();
    }

    private void scheduleRedDotCheck() {
        postDelayed(mCheckRedDotRunnable, mCheckRedDotInterval * 1000);
    }

    private void checkRedDotIfRequired() {
        // Because the pending poll is removed first, a check skipped for logout or invisibility
        // sends no request and schedules nothing, so polling stops until the next trigger.
        removeDelayed(mCheckRedDotRunnable);
        if (AppHelper.getInstance().getUserInfoProvider().isLogin() && getUserVisibleHint()) {
            checkRedDot();
        }
    }

    private void checkRedDot() {
        // A silent GET tied to this fragment's lifecycle; onFinished schedules the next poll, so
        // the loop continues from one request to the next.
        RequestBuilder.url("https://api.app.example/v1/community/notice")
                .method(Request.Method.GET)
                .lifecycle(this)
                .tag("feed_red_dot")
                .isSilent(true)
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("jx_pos", AppSettings.INSTANCE.getFeedRedDotFeature());
                    params.put("follow_pos", AppSettings.INSTANCE.getFeedRedDotFollow());
                    params.put("all_pos", AppSettings.INSTANCE.getFeedRedDotNewest());
                    return params;
                }).onSuccess(this::onRedDotResponse)
                .onFinished(this::scheduleRedDotCheck)
                .request();
    }

    private void onRedDotResponse(BaseResponse response) {
        // Stored before the dots are updated so that the next scheduled check uses it, e.g. a
        // duration of 120 delays that check by 120000 ms.
        mCheckRedDotInterval = response.getSimpleDataLong("duration");

        //更新各个页面的标题上的小红点状态
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            boolean hasRedDot = false;
            Fragment fragment = getFragmentFromViewPagerAdapter(i);
            // The follow tab counts only when mAddFollow is set; a fragment of any other type, or
            // none, gets no dot.
            if (fragment instanceof FeedFollowListFragment && mAddFollow) {
                hasRedDot = updateRedDotFlag(response, "follow_new", RED_DOT_FLAG_FOLLOW);
            } else if (fragment instanceof FeedHotListFragment) {
                hasRedDot = updateRedDotFlag(response, "jx_new", RED_DOT_FLAG_FEAT);
            } else if (fragment instanceof FeedNewListFragment) {
                hasRedDot = updateRedDotFlag(response, "all_new", RED_DOT_FLAG_ALL);
            }
            setPagerTitleRedDotVisible(i, hasRedDot);
        }

        // One broadcast after all tabs are updated, carrying the combined bits.
        notifyMainPageRedDot();
    }

    //-----------------------------------------------------------------------------------
    //---------------------------------------事件--------------------------------------
    //-----------------------------------------------------------------------------------

    /**某个tab数据更新成功时需要将对应的小红点隐藏*/
    private void onTabRedDotCleared(int tabIndex) {
        // Clears only this tab's bit and then rebroadcasts, e.g. flag 5 becomes 1 when the all tab
        // is cleared.
        setPagerTitleRedDotVisible(tabIndex, false);
        mRedDotFlag &= ~getRedDotFlagByTabIndex(tabIndex);
        notifyMainPageRedDot();
    }

    /**
     * A count above zero sets the bit and anything else clears it; the same result drives that
     * tab's title dot.
     */
    private boolean updateRedDotFlag(BaseResponse response, String responseKey, int flag) {
        boolean hasRedDot = false;
        if (response.getSimpleDataInt(responseKey) > 0) {
            hasRedDot = true;
        }

        if (hasRedDot) {
            mRedDotFlag |= flag;
        } else {
            mRedDotFlag &= ~flag;
        }

        return hasRedDot;
    }

    private void showFilterOptions() {
        View contentView = getLayoutInflater().inflate(R.layout.feed_list_filter_options, null);
        contentView.findViewById(R.id.btn_filter_none).setOnClickListener(mFilterClickListener);
        contentView.findViewById(R.id.btn_filter_female).setOnClickListener(mFilterClickListener);
        contentView.findViewById(R.id.btn_filter_male).setOnClickListener(mFilterClickListener);

        // Sizes are dp converted to pixels; the popup sits 42dp left of the filter icon, and above
        // API 23 its vertical offset is negated.
        int width = DisplayUtils.dp2Px(127);
        int height = DisplayUtils.dp2Px(150);
        int offsetX = -DisplayUtils.dp2Px(42);
        int offsetY = DisplayUtils.dp2Px(8);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            offsetY = -offsetY;
        }
        FragmentActivity context = getActivity();

        PopupWindowManager.getInstance()
                .makePopupWindow(context, width, height, contentView, 0)
                .showLocationWithAnimation(context, mFilterImgView, offsetX, offsetY, 0, true);
    }

    private void filter(String gender) {
        // Only the current tab is refreshed below; the other tabs pick up mGender when they next
        // send a request.
        mGender = gender;
        if (TextUtils.equals(mGender, FILTER_FEMALE)) {
            mFilterImgView.setImageResource(R.drawable.feed_list_filter_female);
        } else if (TextUtils.equals(mGender, FILTER_MALE)) {
            mFilterImgView.setImageResource(R.drawable.feed_list_filter_male);
        } else {
            mFilterImgView.setImageResource(R.drawable.feed_list_filter_none);
        }

        PopupWindowManager.getInstance().dismiss();

        Fragment fragment = getCurrentFragmentFromViewPagerAdapter();
        if (fragment instanceof FeedBaseListFragment) {
            FeedBaseListFragment listFragment = (FeedBaseListFragment) fragment;
            listFragment.forceRefresh();
        }
    }

    /** 通知主页小红点更新*/
    private void notifyMainPageRedDot() {
        Context context = getContext();
        // Without a context nothing is broadcast; mRedDotFlag keeps its bits and goes out with the
        // next call that has a context.
        if (context == null) {
            RemixLogger.e(TAG, "notifyMainPageRedDot: context is null and return immediately");
            return;
        }

        Intent intent = new Intent(ACTION_UPDATE_RED_DOT_VISIBLE);
        intent.putExtra(EXTRA_KEY_RED_DOT_FLAG, mRedDotFlag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        RemixLogger.d(TAG, "notifyMainPageRedDot: mRedDotFlag = %d", mRedDotFlag);
    }

    /** 根据Tab的位置得到对应的红点标志位*/
    private int getRedDotFlagByTabIndex(int tabIndex) {
        int flag;
        // With the follow tab the order is 0 follow, 1 hot, 2 all; without it, 0 hot and 1 all.
        // Any index not matched maps to the hot bit.
        if (tabIndex == 0 && mAddFollow) {
            flag = RED_DOT_FLAG_FOLLOW;
        } else if (tabIndex == (mAddFollow ? 2 : 1)) {
            flag = RED_DOT_FLAG_ALL;
        } else {
            flag = RED_DOT_FLAG_FEAT;
        }
        return flag;
    }

    //-----------------------------------------------------------------------------------
    //-----------------------------------点击事件----------------------------------------
    //-----------------------------------------------------------------------------------

    /**
     * 发布
     */
    private void onPublishClick(View view) {
        ARouter.getInstance()
                .build("/feed/publish")
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(getActivity());
    }

    /**
     * 筛选
     */
    private void onFilterClick(View view) {
        showFilterOptions();
    }

    /**
     * 筛选选项点击
     */
    private void onFilterOptionClick(View view) {
        int viewId = view.getId();
        // Any view other than the female and male buttons, such as btn_filter_none, selects all.
        String gender = viewId == R.id.btn_filter_female ? FILTER_FEMALE
                : (viewId == R.id.btn_filter_male ? FILTER_MALE : FILTER_ALL);
        filter(gender);
    }

    /**
     * 构造器
     * @param addFollow 是否要添加关注tab
     */
    public static FeedGridPagerFragment newInstance(boolean addFollow) {
        FeedGridPagerFragment fragment = new FeedGridPagerFragment();
        Bundle args = new Bundle();
        // This flag is read back in onCreate.
        args.putBoolean(ARGS_IS_ADD_FOLLOW, addFollow);
        fragment.setArguments(args);
        return fragment;
    }
}
