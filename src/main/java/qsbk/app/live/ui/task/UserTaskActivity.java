/*
 * Shows the user's tasks as tabbed pages, with a bottom bar for piece balance and a draw entry.
 * The screen runs full-screen or as a bottom sheet, depending on the showMode that ARouter injects
 * before onCreate. Every onResume, and every retry from the empty view, calls forceRefresh.
 * forceRefresh fetches the task list, updates the help URL, the draw URL and the balance, and
 * rebuilds mData and both task lists. It then marks tabs that contain tasks with status 2 and
 * tells the pager to recreate one UserTaskFragment per tab type. finish reports RESULT_OK only
 * when no task has status 2.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

@Route(path = "/live/task")
public class UserTaskActivity extends BaseActivity implements EmptyPlaceholderView.EmptyClickListener, View.OnClickListener {
    private TaskPagerAdapter mAdapter;
    private ViewPager mPager;
    private MagicIndicator mTabs;
    private EmptyPlaceholderView mEmptyView;
    /**
     * Title views are kept per tab index, so the navigator and showRedDotOnTabs work on the same
     * view objects. A background set here stays on the displayed tab.
     */
    private final Map<Integer, SimplePagerTitleView> mPagerTitleViewCache = new HashMap<>();
    /**
     * The tabs in display order, rebuilt on each successful refresh. The newbie tab (type 0) comes
     * first when present, and the daily tab (type 1) is always last.
     */
    private List<TabItem> mData = new ArrayList<>();
    protected List<UserTask> mNewbieTasks = new ArrayList<>();
    protected List<UserTask> mDailyTasks = new ArrayList<>();
    public static final int SHOW_MODE_NORMAL = 0;
    public static final int SHOW_MODE_BOTTOM_DIALOG = 1;

    private View mMaskLayer;
    @Autowired(name = "showMode")
    public int mShowMode = SHOW_MODE_NORMAL;

    /**
     * Default URLs, replaced by the "intro" and "pieceDrawURL" fields when a response carries
     * them.
     */
    private String mHelpUrl = "https://static.app.example/auto-tool/richText/5dcd1f479f8e2a1ac6c089c8.html";
    private String mPieceDrawUrl = "https://api.app.example/v1/littledraw/page";
    /**
     * Pieces owned and pieces needed for one draw. Both stay 0 until a response supplies them, and
     * keep their last values when a response omits them.
     */
    private int mPieceBalance = 0;
    private int mPiece4Draw = 0;
    private TextView mRewardTv;
    private TextView mDrawBtn;
    private View mDrawTips;

    private void openHelpPage(View view) {
        WebActivity.launch(getActivity(), mHelpUrl);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Returns true as soon as any task has status 2. An empty list returns false.
     */
    private boolean hasDoneTask(List<UserTask> tasks) {
        for (UserTask task : tasks) {
            if (task.status == 2) {
                return true;
            }
        }
        return false;
    }

    private void initBottomBar() {
        mDrawTips = findViewById(R.id.iv_to_draw_tips);
        mDrawTips.setOnClickListener(this);
        mRewardTv = findViewById(R.id.tv_reward);
        mDrawBtn = findViewById(R.id.btn_draw);
        mDrawBtn.setActivated(true);
        mDrawBtn.setSelected(true);
        mDrawBtn.setOnClickListener(this);
    }

    /**
     * type is 0 for newbie tasks and 1 for daily tasks. It is passed to
     * UserTaskFragment.newInstance to choose the page content.
     */
    static class TabItem {
        public int type;
        public String title;

        public TabItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    private class TaskPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Fragment getItem(int position) {
            return UserTaskFragment.newInstance(mData.get(position).type);
        }

        /**
         * Returning POSITION_NONE makes ViewPager drop and recreate every page on
         * notifyDataSetChanged. Without it, a newbie tab appearing at index 0 would leave stale
         * fragments in place.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // 监听 notifyDataSetChanged() 刷新
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mData.get(position).title;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public static void launch(Context context) {
        launch(context, SHOW_MODE_NORMAL, -1);
    }

    /**
     * In bottom-dialog mode from an Activity, the screen starts for a result and slides up.
     * Otherwise it starts normally. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and a
     * bottom-dialog request from such a context gets no result and no animation. launch(context)
     * uses normal mode with requestCode -1.
     */
    public static void launch(Context context, int showMode, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, UserTaskActivity.class);
        intent.putExtra("showMode", showMode);
        if (context instanceof Activity && showMode == SHOW_MODE_BOTTOM_DIALOG) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_task_activity;
    }

    @Override
    protected void initData() {
        mAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Keeping two pages on each side alive means both tabs' fragments survive swiping.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(mAdapter);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                // A title view is created only once per index, but its text is set on every call,
                // so a tab whose title changes after a refresh shows the new text.
                SimplePagerTitleView pagerTitleView = mPagerTitleViewCache.get(index);
                if (pagerTitleView == null) {
                    pagerTitleView = new SimplePagerTitleView(getActivity());
                    pagerTitleView.setId(index);
                    pagerTitleView.setTextSize(16);
                    pagerTitleView.setNormalColor(context.getResources().getColor(R.color.text_content));
                    pagerTitleView.setSelectedColor(context.getResources().getColor(R.color.text_title));
                    pagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.bytedance.applog.tracker.Tracker.onClick(v);
                            mPager.setCurrentItem(index);
                        }
                    });
                    mPagerTitleViewCache.put(index, pagerTitleView);
                }
                pagerTitleView.setText(mData.get(index).title);
                return pagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY with a 5dp width, 5dp height and 3dp corner radius draws a small
                // round dot, offset 8dp from the bottom, under the selected title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DisplayUtils.dp2Px(5));
                indicator.setLineWidth(DisplayUtils.dp2Px(5));
                indicator.setRoundRadius(DisplayUtils.dp2Px(3));
                indicator.setYOffset(DisplayUtils.dp2Px(8));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.text_title));
                return indicator;
            }
        };
        CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles evenly across the full width instead of scrolling.
        navigator.setAdjustMode(true);
        navigator.setAdapter(adapter);
        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(navigator);

        // Links tab selection and pager scrolling so each follows the other.
        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.user_task_title));
        hideHeaderDivider();
        // The help action reads mHelpUrl when tapped, so it opens the URL from the latest
        // response.
        setHeaderAction(R.drawable.live_user_task_help, this::openHelpPage);

        // The placeholder may be absent from the layout, hence the null checks. When present,
        // tapping it closes the screen.
        View dialogPlaceholder = findViewById(R.id.dialog_placeholder);
        if (dialogPlaceholder != null) {
            dialogPlaceholder.setOnClickListener(this::onCloseClicked);
        }

        mEmptyView = findViewById(R.id.empty);

        // In bottom-dialog mode the header is hidden, and the placeholder is shown as the
        // tap-to-close area above the sheet. The pager area gets the sheet background with 12dp
        // top padding.
        if (isBottomDialogShowMode()) {
            hideHeaderView();
            if (dialogPlaceholder != null) {
                dialogPlaceholder.setVisibility(View.VISIBLE);
            }

            View container = findViewById(R.id.pager_container);
            if (container != null) {
                container.setBackgroundResource(R.drawable.live_user_task_bottom_dialog_bg);
                container.setPadding(0, DisplayUtils.dp2Px(12), 0, 0);
            }

        }

        initBottomBar();
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == UserTaskActivity.SHOW_MODE_BOTTOM_DIALOG;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        // The status bar is made transparent only when the screen is a bottom sheet.
        return isBottomDialogShowMode();
    }

    @Override
    public void onEmptyClick(View v) {
        // Tapping the error view retries the fetch.
        forceRefresh();
    }

    public void forceRefresh() {
        final String url = "https://live.app.example/usertask/list";
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public void onPreExecute() {
                // The spinner shows only before any tabs exist, so a refresh on resume over
                // existing tabs happens without one.
                if (mData.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mEmptyView.hide();

                // optString keeps the current value when the key is missing, so a sparse response
                // does not blank the URLs.
                mHelpUrl = response.parent.optString("intro", mHelpUrl);
                mPieceDrawUrl = response.parent.optString("pieceDrawURL", mPieceDrawUrl);
                if (!TextUtils.isEmpty(mPieceDrawUrl) && !DomainConfig.isValidUrl(mPieceDrawUrl)) {
                    // 将相对地址拼接域名
                    mPieceDrawUrl = "https://api.app.example" + mPieceDrawUrl;
                }
                mPieceBalance = response.parent.optInt("pieceBalance", mPieceBalance);
                mPiece4Draw = response.parent.optInt("piece4draw", mPiece4Draw);
                // For example, a balance of 3 with 10 needed is formatted into the
                // user_task_progress string as 3 and 10.
                mRewardTv.setText(getString(R.string.user_task_progress, mPieceBalance, mPiece4Draw));

                // The tabs are rebuilt from scratch on each success; the newbie tab is inserted at
                // index 0 and the daily tab appended after it.
                mData.clear();

                mNewbieTasks.clear();
                List<UserTask> newbie = BaseResponseExKt.getListResponse(response, "newbieTasks", new TypeToken<List<UserTask>>() {
                });
                if (newbie != null && !newbie.isEmpty()) {
                    mNewbieTasks.addAll(newbie);
                }
                // The newbie tab appears only when the response has newbie tasks. The daily tab is
                // added even when the daily list is empty, so there is always at least one tab.
                if (!mNewbieTasks.isEmpty()) {
                    //有新手任务，显示新手任务tab
                    mData.add(0, new TabItem(0, getString(R.string.user_task_title_new)));
                }

                mDailyTasks.clear();
                List<UserTask> dailyTasks = BaseResponseExKt.getListResponse(response, "dailyTasks", new TypeToken<List<UserTask>>() {
                });
                if (dailyTasks != null && !dailyTasks.isEmpty()) {
                    mDailyTasks.addAll(dailyTasks);
                }
                mData.add(new TabItem(1, getString(R.string.user_task_title_normal)));

                // Tab markers are set before the pager reloads so the new tab set shows them at
                // once.
                showRedDotOnTabs();
                mAdapter.notifyDataSetChanged();

                // When the balance reaches the cost, for example 10 of 10, the draw hint appears.
                // If "neverreceiv" is false, the small tips view is shown. If it is true, a full
                // guide overlay is added on top of the content.
                if (mPieceBalance >= mPiece4Draw) {
                    // 显示小红点
                    if (!response.getSimpleDataBoolean("neverreceiv")) {
                        mDrawTips.setVisibility(View.VISIBLE);
                    } else {
                        // 渲染引导气泡
                        ViewGroup root = findViewById(android.R.id.content);
                        if (root != null) {
                            mMaskLayer = LayoutInflater.from(getActivity()).inflate(R.layout.live_user_task_mask_layer, null);
                            // Tapping removes the tapped overlay.
                            mMaskLayer.setOnClickListener(view -> removeMaskLayer(root, view));
                            // The overlay is added to android.R.id.content, so it covers the whole
                            // activity content until tapped.
                            root.addView(mMaskLayer);
                        }
                    }
                }
            }

            // Removes exactly the view passed in, which is the tapped overlay. mMaskLayer keeps
            // referring to the last inflated overlay.
            private void removeMaskLayer(ViewGroup root, View view) {
                root.removeView(view);
            }

            @Override
            public void onFailed(int statusCode, String content) {
                // The error view gets this activity as its click listener, so tapping it calls
                // onEmptyClick and fetches again.
                mEmptyView.showError(getActivity(), statusCode, content, UserTaskActivity.this);
            }
        });
    }

    /**
     * Gives each tab a marker background when its task list has a task with status 2, and clears
     * it otherwise. The navigator's getTitleView returns the cached view for that index, so the
     * change lands on the view on screen.
     */
    public void showRedDotOnTabs() {
        for (int i = 0; i < mData.size(); i++) {
            TabItem item = mData.get(i);
            boolean showRedDot = false;
            switch (item.type) {
                case 0:
                    if (hasDoneTask(mNewbieTasks)) {
                        showRedDot = true;
                    }
                    break;
                case 1:
                    if (hasDoneTask(mDailyTasks)) {
                        showRedDot = true;
                    }
                    break;
            }

            // The cast relies on the CommonNavigator installed in initData, so this must not run
            // before initData.
            SimplePagerTitleView titleView = (SimplePagerTitleView) ((CommonNavigator) mTabs.getNavigator()).getAdapter().getTitleView(this, i);
            if (showRedDot) {
                ViewCompat.setBackground(titleView, ContextCompat.getDrawable(AppHelper.getInstance().getAppContext(), R.drawable.live_user_task_pager_title_tips_bg));
            } else {
                ViewCompat.setBackground(titleView, null);
            }
        }
        mTabs.getNavigator().notifyDataSetChanged();
        // With one tab the strip is hidden. For example, with no newbie tasks only the daily page
        // shows, without tabs.
        mTabs.setVisibility(mData.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up progress made elsewhere, such as a balance change
        // after returning from the draw page.
        forceRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so mShowMode already holds the intent value while
        // the base activity sets up.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when neither list has a task with status 2. Otherwise the result
        // stays at the Android default, RESULT_CANCELED.
        if (!hasDoneTask(mNewbieTasks) && !hasDoneTask(mDailyTasks)) {
            setResult(Activity.RESULT_OK);
        }

        super.finish();

        // The exit animation is overridden after super.finish, sliding the sheet down to mirror
        // the roll_up used when it opened.
        if (isBottomDialogShowMode()) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        // Both the tips view and the draw button open the draw page and hide the tips.
        if (v.getId() == R.id.iv_to_draw_tips || v.getId() == R.id.btn_draw) {
            WebActivity.launch(getActivity(), mPieceDrawUrl);
            mDrawTips.setVisibility(View.GONE);
        }
    }
}
