/*
 * Shows a guard panel for an anchor user, with guard count, intimacy and tabs for the guard task
 * and renewal, either as a full page or as a bottom dialog depending on showMode. onCreate injects
 * routed extras. initData resolves the anchor from the "user" extra or a numeric "userId", loads
 * name and avatar if they are missing, and builds the pager and tab navigator. Each onResume calls
 * forceRefresh, which fetches guardian data, rebuilds mItems and notifies both the navigator and
 * the pager adapter, since both read that same list.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.ApiRequestCallback;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.presenter.PayPresenter;

@Route(path = "/live/guard")
public class GuardActivity extends BaseActivity implements EmptyPlaceholderView.EmptyClickListener, View.OnClickListener {

    @Autowired(name = "userId") public String userId;
    /**
     * Defaults to normal mode; injection keeps this value when the intent has no "showMode".
     */
    @Autowired(name = "showMode") public int mShowMode = SHOW_MODE_NORMAL;

    public static final int SHOW_MODE_NORMAL = 0;
    public static final int SHOW_MODE_BOTTOM_DIALOG = 1;

    public ViewPager mPager;
    private MagicIndicator mTabs;
    private EmptyPlaceholderView mEmptyView;
    protected PayPresenter mPayPresenter;
    private GuardPagerAdapter mAdapter;
    /**
     * Keeps one title view per tab index so getTitleView reuses it and its click listener; only
     * the text is reset on each call.
     */
    private final Map<Integer, SimplePagerTitleView> mPagerTitleViewCache = new HashMap<>();
    /**
     * The tab list read by both the navigator adapter and the pager adapter; forceRefresh clears
     * and refills it.
     */
    private final List<TabItem> mItems = new ArrayList<>();

    protected User mAnchor;
    /**
     * Null until a refresh succeeds, so rule clicks do nothing before then.
     */
    protected GuardResponse mGuardResponse;

    private void onRuleClick(View v) {
        if (mGuardResponse != null) WebActivity.launch(getActivity(), mGuardResponse.ruleUrl);
    }

    private void onCloseClick(View v) {
        finish();
    }

    public static void launch(Context context, User user) {
        launch(context, user, SHOW_MODE_NORMAL, -1);
    }

    public static void launch(Context context, User user, int requestCode) {
        launch(context, user, SHOW_MODE_BOTTOM_DIALOG, requestCode);
    }

    /**
     * With an Activity context and bottom-dialog mode, the screen starts for result with a roll-up
     * animation. Otherwise it starts normally and requestCode is ignored, so the -1 from the
     * two-argument launch is never used. A non-Activity context also gets FLAG_ACTIVITY_NEW_TASK,
     * which Android needs for starting an activity outside an activity context.
     */
    public static void launch(Context context, User user, int showMode, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GuardActivity.class);
        intent.putExtra("user", user);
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

    /**
     * Fetches name and avatar when the passed user lacks them, querying by the anchor's origin and
     * origin id, then redraws the header.
     */
    private void onLoadAnchorInfo() {
        HttpClient.getInstance().get("https://api.example/user/info", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("query_source", mAnchor.getOriginStr());
                map.put("query_source_id", mAnchor.getOriginIdStr());

                return map;
            }

            @Override
            public void onSuccess(JSONObject resp) {
                mAnchor.name = resp.optString("name");
                mAnchor.headUrl = resp.optString("avatar");
                onUpdateAnchorInfo();
            }
        });
    }

    private void onUpdateAnchorInfo() {
        ((SimpleDraweeView)findViewById(R.id.iv_avatar)).setImageURI(mAnchor.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.live_guard_group, mAnchor.getName()));
    }

    @Override
    public void finish() {
        // The transition is overridden right after finishing so the closing roll-down matches the
        // roll-up used when opening in dialog mode.
        super.finish();
        if (isBottomDialogShowMode()) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }

    /**
     * Runs on every resume and on retry from the empty view; the request is keyed by the anchor's
     * origin and origin id.
     */
    public void forceRefresh() {
        HttpClient.getInstance().get("https://api.example/user/guardian", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("t_s", mAnchor.getOriginStr());
                params.put("t_id", mAnchor.getOriginIdStr());
                return params;
            }

            @Override
            public void onFailed(int code, String reason) {
                mEmptyView.showError(GuardActivity.this.getActivity(), code, reason, GuardActivity.this);
            }

            @Override
            public void onPreExecute() {
                // The spinner shows only while there are no tabs yet, so later refreshes keep the
                // current pages visible.
                if (mItems.isEmpty()) mEmptyView.showProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse resp) {
                mEmptyView.hide();

                // If parsing yields null, counts and tabs stay as they were, but the navigator and
                // adapter below are still notified.
                mGuardResponse = BaseResponseExKt.getResponse(resp, new TypeToken<GuardResponse>(){});
                if (mGuardResponse != null) {//请求成功
                    ((TextView)findViewById(R.id.tv_guard_count)).setText(NumberFormatUtils.formatNum(mGuardResponse.count));
                    ((TextView)findViewById(R.id.tv_intimacy)).setText(NumberFormatUtils.formatNum(mGuardResponse.intimacy));

                    mItems.clear();
                    // When the anchor is the viewer, only the task tab is shown. Other viewers get
                    // the task tab only if self data exists and the mode is bottom-dialog, and
                    // then always the renew tab. For example, a viewer with self data in dialog
                    // mode sees two tabs, but in page mode sees one.
                    if (isAnchor()) {//主播
                        mItems.add(new TabItem(0, getString(R.string.live_guard_task)));
                    } else {//其他用户
                        if (mGuardResponse.self != null) {//底部弹窗模式下才显示护驾任务
                            if (isBottomDialogShowMode()) mItems.add(new TabItem(0, getString(R.string.live_guard_task)));
                        }
                        mItems.add(new TabItem(1, getString(R.string.live_guard_renew)));
                    }
                }

                mTabs.getNavigator().notifyDataSetChanged();
                // The tab strip shows only when there are at least two tabs to switch between.
                mTabs.setVisibility(mItems.size() > 1 ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            mAnchor = (User) intent.getSerializableExtra("user");
        }

        // Fallback when no User came in: a digits-only userId builds one with origin 2. A
        // non-numeric id leaves mAnchor null, which the next check closes on.
        if (mAnchor == null && !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            mAnchor = new User();
            mAnchor.id = Long.parseLong(userId);
            mAnchor.origin = 2L;
        }

        // An origin id of 0 counts as no anchor; returning stops the view setup from running
        // without one.
        if (mAnchor == null || mAnchor.getOriginId() == 0) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(mAnchor.getName()) || TextUtils.isEmpty(mAnchor.getAvatar())) {
            onLoadAnchorInfo();
        } else {
            onUpdateAnchorInfo();
        }

        mAdapter = new GuardPagerAdapter(getSupportFragmentManager());

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // A limit of 2 keeps both possible tabs' pages alive instead of recreating them on swipe.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(mAdapter);

        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView view = mPagerTitleViewCache.get(index);
                if (view == null) {
                    view = new SimplePagerTitleView(GuardActivity.this.getActivity());
                    // The view id is set to its tab index.
                    view.setId(index);
                    view.setTextSize(16.0F);
                    view.setNormalColor(context.getResources().getColor(R.color.transparent_50_percent_white));
                    view.setSelectedColor(context.getResources().getColor(R.color.white));
                    view.setOnClickListener(v -> selectPage(index, v));
                    mPagerTitleViewCache.put(index, view);
                }

                view.setText(mItems.get(index).title);
                return view;
            }

            private void selectPage(int index, View v) {
                mPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DisplayUtils.dp2Px(3));
                indicator.setLineWidth(DisplayUtils.dp2Px(4));
                indicator.setRoundRadius(DisplayUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.white));
                return indicator;
            }
        };

        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(true);
        navigator.setAdapter(navigatorAdapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(navigator);

        // Binds the indicator to the pager so swipes and tab taps stay in step.
        MagicIndicatorHelper.bind(mTabs, mPager);

        // Bottom-dialog for the anchor is fixed at 416dp and page mode fills the parent.
        // Bottom-dialog for other viewers keeps the height from the layout.
        if (isBottomDialogShowMode() && isAnchor()) {
            findViewById(R.id.container_content).getLayoutParams().height = DisplayUtils.dp2Px(416);
        } else if (!isBottomDialogShowMode()){
            findViewById(R.id.container_content).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        mPayPresenter = new PayPresenter(this);

    }

    @Override
    protected void initView() {
        // One listener serves both the in-content help icon and the header action; page mode hides
        // the icon and uses the header instead.
        View.OnClickListener listener = v -> onRuleClick(v);
        ImageView rule = findViewById(R.id.iv_help);
        rule.setOnClickListener(listener);
        if (isBottomDialogShowMode()) {
            hideHeaderView();
        } else {
            setUp();
            setTitle(getString(R.string.live_guard));
            setHeaderAction(R.drawable.live_user_task_help, listener);
            findViewById(R.id.container_content).setBackgroundResource(R.drawable.live_guard_gradient_bg2);
            //在activity跳转模式下规则文档放上面
            rule.setVisibility(View.GONE);
        }

        // Tapping the placeholder area closes the screen, so finish's dialog-mode animation
        // applies.
        findViewById(R.id.dialog_placeholder).setOnClickListener(v -> onCloseClick(v));
        mEmptyView = findViewById(R.id.empty);

        findViewById(R.id.tv_guard_count).setOnClickListener(this);
        findViewById(R.id.tv_guard_tips).setOnClickListener(this);
        findViewById(R.id.tv_intimacy).setOnClickListener(this);
        findViewById(R.id.tv_intimacy_tips).setOnClickListener(this);
    }

    protected boolean isAnchor() {
        // Reads mAnchor, so it may only be called after initData has set a non-null anchor.
        return mAnchor.isMe();
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == SHOW_MODE_BOTTOM_DIALOG;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return isBottomDialogShowMode();
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        // The count and its tip open the member ranking, and intimacy and its tip open the monthly
        // ranking; both pass on the current show mode.
        if (v.getId() == R.id.tv_guard_count || v.getId() == R.id.tv_guard_tips) {
            GuardMemberRankActivity.launch(getActivity(), mAnchor, mShowMode, 0);
        } else if (v.getId() == R.id.tv_intimacy || v.getId() == R.id.tv_intimacy_tips) {
            GuardMonthRankActivity.launch(getActivity(), mAnchor, mShowMode, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so userId and mShowMode are already set while the
        // base class is setting up.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        forceRefresh();
        StatLogger.onEvent("mobile_guard_page_visit");
    }

    /**
     * type 0 is the guard task tab and 1 the renew tab; getItem picks the fragment by this value,
     * not by position.
     */
    static class TabItem {
        public int type;
        public String title;

        public TabItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    private class GuardPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public GuardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabItem item = mItems.get(position);
            switch (item.type) {
                case 0:
                    return GuardTaskFragment.newInstance(isAnchor());
                case 1:
                    return new GuardPayFragment();
                default:
                    // Any other type gets an empty placeholder fragment.
                    return new Fragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).title;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on each
            // notifyDataSetChanged. Without it, a tab list that changes between refreshes, such as
            // the task tab appearing, would keep showing stale fragments.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * The adapter is registered as a page listener, but all three callbacks are empty.
         */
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
}
