/*
 * Runs the signed-in user's personal page: it shows the profile, counts, income, level and noble
 * status, and routes taps to other screens. `initView` binds the views and the click targets,
 * fades the header title as the page scrolls and wires pull-to-refresh to `loadUserData`. The
 * shared state is `mUser`. It is taken from `AccountManager` whenever the fragment becomes
 * visible, resumes or gets an activity result, and `loadUserData` refreshes it with four
 * independent requests that write back into it. `updateUserUI` redraws from `mUser`, so any step
 * that changes `mUser` must be followed by it to show the change.
 */
package qsbk.app.remix.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppPackageUtil;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.listener.LoadCallback;
import qsbk.app.live.utils.LiveUtils;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adolescent.AdolescentModeRemindDialog;
import qsbk.app.remix.ui.widget.ScrollChangeView;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * 个人中心页
*/
public class PersonalPageFragment extends BaseFragment implements View.OnClickListener, LoadCallback {
    private static final String TAG = "PersonalPageFragment";


    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Request codes handed to navigation calls. `onActivityResult` treats only the share and
     * message codes specially; any other returning code triggers `updateUserInfo`.
     */
    private static final int REQUEST_CODE_PAY_ACTIVITY = 103;
    private static final int REQUEST_CODE_WITHDRAW_ACTIVITY = 104;
    private static final int REQUEST_CODE_SHARE_ACTIVITY = 105;
    private static final int REQUEST_CODE_MESSAGE_ACTIVITY = 106;
    private static final int REQUEST_CODE_BAG = 107;
    private static final int REQUEST_CODE_MARKET = 108;

    /**
     * Its scroll callback drives `updateHeaderTitleAlpha`, and `onTabClick` reads its scroll
     * position to decide between scrolling to top and refreshing.
     */
    private ScrollChangeView mScrollView;
    private View mHeaderTitleContainerView;
    private TextView mHeaderTitleTv;

    /**
     * Starts as an empty `User`. It is replaced by the account's user in `updateUserInfo`, by the
     * server copy in `onBasicDataLoaded`, and by a fresh `User` in `updateUserUI` or on error -20.
     * Every render and click handler reads it.
     */
    private User mUser = new User();
    private View mUsernameContainerView;
    private SimpleDraweeView mAvatarSdv;
    private TextView mTvUsername;
    private TextView mTvLoginNow;
    private TextView mTvUserIdCopy;
    private View mCountContainerView;
    private TextView mTvFeed;
    private TextView mTvFollow;
    private TextView mTvFans;
    private TextView mTvGiftCardCount;
    private FamilyLevelView mFamilyLevelView;
    private TextView mTvToday;
    /**
     * Small badge images for unseen entries; `showNewTips` sets their visibility from stored click
     * flags and login state on each resume.
     */
    private ImageView mNewTaskTips;
    private View mShareAppContainerView;
    private ImageView mNewInviteTips;
    private ImageView mNewSettingTips;
    private ImageView mNobleLogoIv;
    private TextView mNobleLevelTextView;
    private TextView mNobleExpireTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_page;
    }

    @Override
    protected void initView() {

        mSwipeRefreshLayout = findViewById(R.id.personal_page_frag_srl);

        mScrollView = findViewById(R.id.personal_page_frag_scv);
        mHeaderTitleContainerView = findViewById(R.id.personal_page_frag_vg_title_header);
        mHeaderTitleTv = findViewById(R.id.personal_page_frag_tv_title_head);

        mUsernameContainerView = findViewById(R.id.personal_page_frag_vg_username);
        mAvatarSdv = findViewById(R.id.personal_page_frag_sdv_avatar);
        mTvUsername = findViewById(R.id.personal_page_frag_tv_username);
        mTvLoginNow = findViewById(R.id.personal_page_frag_tv_login_now);
        mTvUserIdCopy = findViewById(R.id.personal_page_frag_tv_user_id_copy);
        mCountContainerView = findViewById(R.id.personal_page_frag_vg_count);
        mTvFeed = findViewById(R.id.personal_page_frag_tv_feed_count);
        mTvFollow = findViewById(R.id.personal_page_frag_tv_follow_count);
        mTvFans = findViewById(R.id.personal_page_frag_tv_fans_count);
        mTvGiftCardCount = findViewById(R.id.personal_page_frag_tv_gift_card_count);
        mFamilyLevelView = findViewById(R.id.personal_page_frag_fl_level);
        mTvToday = findViewById(R.id.personal_page_frag_tv_today);
        mNewTaskTips = findViewById(R.id.personal_page_frag_iv_task_tips);
        mShareAppContainerView = findViewById(R.id.personal_page_frag_vg_invite);
        mNewInviteTips = findViewById(R.id.personal_page_frag_iv_invite_tips);
        mNewSettingTips = findViewById(R.id.personal_page_frag_iv_setting_tips);

        mNobleLogoIv = findViewById(R.id.personal_page_frag_iv_noble_logo);
        mNobleLevelTextView = findViewById(R.id.personal_page_frag_tv_noble_title);
        mNobleExpireTextView = findViewById(R.id.personal_page_frag_tv_noble_expire);

        bindClick(mUsernameContainerView);
        bindClick(mTvUserIdCopy);
        bindClick(mShareAppContainerView);
        bindClick(R.id.personal_page_frag_vg_noble);
        bindClick(R.id.personal_page_frag_iv_noble_nav);
        bindClick(R.id.personal_page_frag_vg_feed_count);
        bindClick(R.id.personal_page_frag_vg_follow_count);
        bindClick(R.id.personal_page_frag_vg_fans_count);
        bindClick(R.id.personal_page_frag_vg_diamond);
        bindClick(R.id.personal_page_frag_vg_exp);
        bindClick(R.id.personal_page_frag_vg_feedback);
        bindClick(R.id.personal_page_frag_vg_setting);
        bindClick(R.id.personal_page_frag_vg_gift_card);
        bindClick(R.id.personal_page_frag_vg_bag);
        bindClick(R.id.personal_page_frag_vg_market);
        bindClick(R.id.personal_page_frag_vg_family);
        bindClick(R.id.personal_page_frag_vg_task);

        LiveUtils.setCornerAfterLollipop(findViewById(R.id.personal_page_frag_vg_primary_container), DisplayUtils.dp2Px(12));
        LiveUtils.setCornerAfterLollipop(findViewById(R.id.personal_page_frag_vg_bottom_container), DisplayUtils.dp2Px(12));

        if (mScrollView != null) {
            mScrollView.setScrollViewListener((view, x, y, oldx, oldy) ->
                updateHeaderTitleAlpha(view, x, y, oldx, oldy));
        }

        mSwipeRefreshLayout.setOnRefreshListener(() -> loadUserData());
    }

    /**
     * Only `y` is used. Above zero, the header is shown and its alpha ramps linearly over the
     * first 80dp of scroll. At density 3 that is 240px, so y=120 gives alpha 0.5 and any y of 240
     * or more stays at 1. At zero or below the header is hidden.
     */
    private void updateHeaderTitleAlpha(ScrollChangeView view, int x, int y, int oldx, int oldy) {
        if (y > 0) {
            // Alpha is only adjusted when the visibility helper returns true.
            if (setVisible(mHeaderTitleContainerView)) {
                int maxScrollY = DisplayUtils.dp2Px(80);
                int scrollY = y;
                float alpha = 1f;
                if (scrollY <= maxScrollY) {
                    alpha = scrollY / (1f * maxScrollY);
                }
                mHeaderTitleTv.setAlpha(alpha);
                mHeaderTitleContainerView.setAlpha(alpha);
            }
        } else {
            setGone(mHeaderTitleContainerView);
        }
    }

    @Override
    protected void initData() {
        // Registers the current user, token and share-platform code with `LoginDataManager` unless
        // an equal entry already exists.
        if (mUser != null) {
            // map the default live share platform to the login data's platform code
            int platform = 0;
            // Setting values 2, 3 and 5 map to 1, 2 and 3; any other value leaves the code at 0.
            switch (AppSettings.INSTANCE.getLivePushDefaultSharePlatform()) {
                case 2:
                    platform = 1;
                    break;
                case 3:
                    platform = 2;
                    break;
                case 5:
                    platform = 3;
                    break;
            }
            LoginData loginData = new LoginData(mUser, AccountManager.getInstance().getToken(), platform);
            LoginDataManager.getInstance().addNewLoginDataIfNotExists(loginData);
        }
    }

    /**
     * Only error code -20 discards the cached user by replacing it with a new `User`. Every other
     * code, and the error text, is ignored, so the current user stays as is.
     */
    private void resetUserOnError(int errno, String error) {
        if (errno == -20) {
            mUser = new User();
        }
    }

    /**
     * With no user it routes to login with request code 1001 and stops. Otherwise it may show the
     * adolescent-mode reminder, then fires the profile, balance, today-income and level requests
     * together, with no ordering between their callbacks.
     */
    private void loadUserData() {
        if (mUser == null) {
            RemixLogger.d(TAG, "loadBasicData: mUser is null, return");
            AppRouter.toLogin(getActivity(), 1001);
            return;
        }

        showAdolescentModeRemindDialog();

        loadBasicData();
        loadBalance();
        loadTodayMoney();
        loadLevel();
    }

    private void loadBasicData() {
        // The user's platform id is formatted into the path. The four `without_*` flags are sent
        // as "1", and the finish callback is what ends the pull-to-refresh spinner and redraws the
        // page.
        RequestBuilder.url(String.format("https://api.streamapp.example/v1/user/%1$s", mUser.getPlatformId()))
                .method(Request.Method.GET)
                .lifecycle(this)
                .param("without_feeds", "1")
                .param("without_stream", "1")
                .param("without_banner", "1")
                .param("without_gallery", "1")
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onBasicDataLoaded(response))
                .onFailed( (errno, msg) -> onBasicDataFailed(errno, msg))
                .onFinished( () -> onBasicDataFinished())
                .request();
    }

    private void onBasicDataLoaded(BaseResponse response) {
        // The `user` object and the `extra` list are parsed from separate keys and joined before
        // the cached and account users are replaced. A missing `user` keeps the old user.
        User user = BaseResponseExKt.getResponse(response, "user", new TypeToken<User>() {});
        if (user != null) {
            user.userExtras = BaseResponseExKt.getListResponse(response, "extra", new TypeToken<List<UserExtra>>() {});
            mUser = user;
            AccountManager.getInstance().setUser(mUser);
        }
    }

    private void onBasicDataFailed(int errno, String msg) {
        resetUserOnError(errno, msg);
    }

    /**
     * Stopping the spinner here, not in the success callback, keeps it from spinning on after a
     * failed profile request. The redraw picks up whatever `mUser` holds after success or the -20
     * reset.
     */
    private void onBasicDataFinished() {
        mSwipeRefreshLayout.setRefreshing(false);
        updateUserUI();
    }

    /**
     * Silent and tagged. `coin` and `package_coin` are stored in `AccountManager` as the balance
     * and the given balance; this fragment does not display them itself.
     */
    private void loadBalance() {
        RequestBuilder.url("https://live.streamapp.example/user/balance")
                .method(Request.Method.GET)
                .lifecycle(this)
                .tag("request_balance")
                .isSilent(true)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                    long balance = response.getSimpleDataLong("coin");
                    long givenBalance = response.getSimpleDataLong("package_coin");
                    AccountManager.getInstance().setBalance(balance, givenBalance);
                }).onFailed((errno, errmsg) -> resetUserOnError(errno, errmsg))
                .request();
    }

    private void loadTodayMoney() {
        RequestBuilder.url("https://live.streamapp.example/user/withdrawinfo/single")
                .lifecycle(this)
                .tag("today_income")
                .isSilent(true)
                .onSuccess((RequestBuilder.JsonConsumer) json -> onTodayIncomeLoaded(json))
                .onFailed((errno, errmsg) -> onTodayIncomeFailed(errno, errmsg))
                .request();
    }

    /**
     * A zero value hides both the amount and the "today" label and resets the amount text to "0".
     * Any other value, such as 12.5, is shown as "12.5" with the label visible.
     */
    private void onTodayIncomeLoaded(JSONObject json) {
        float todayMoney = (float) json.optDouble("today");
        if (todayMoney == 0) {
            if (setGone(mTvGiftCardCount)) {
                mTvGiftCardCount.setText("0");
            }
            setGone(mTvToday);
        } else {
            if (setVisible(mTvGiftCardCount)) {
                mTvGiftCardCount.setText(String.valueOf(todayMoney));
            }
            setVisible(mTvToday);
        }
    }

    private void onTodayIncomeFailed(int code, String msg) {
        resetUserOnError(code, msg);
    }

    /**
     * Sends the user's origin id as `user_id`. The level and anchor level are only applied when
     * the response's `err` field is 0.
     */
    private void loadLevel() {
        RequestBuilder.url("https://live.streamapp.example/user/expr")
                .lifecycle(this)
                .method(Request.Method.GET)
                .params("user_id", mUser.getOriginIdStr())
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onLevelLoaded(response))
                .onFailed((errno, errmsg) -> onLevelFailed(errno, errmsg))
                .request();
    }

    private void onLevelLoaded(BaseResponse response) {
        if (response.getSimpleDataInt("err") == 0) {
            int level = response.getSimpleDataInt("l");
            int levelAnchor = response.getSimpleDataInt("la");
            // The values are written into `mUser` and pushed to the user-info provider. No redraw
            // happens here, so they appear on the next `updateUserUI`.
            mUser.levelAnchor = levelAnchor;
            mUser.level = level;
            AppHelper.getInstance().getUserInfoProvider().setLevel(level);
        }
    }
    private void onLevelFailed(int errno, String msg) {
        resetUserOnError(errno, msg);
    }

    /**
     * Both overloads skip a null view, so optional views in the layout do not crash the page.
     */
    private void setText(TextView tv, int resId) {
        if (tv != null) tv.setText(resId);
    }

    private void setText(TextView tv, String text) {
        if (tv != null) tv.setText(text);
    }

    /**
     * Returns early when the logo view is absent. A missing user counts as level 0.
     */
    private void setupNoble() {
        if (mNobleLogoIv == null) {
            RemixLogger.d(TAG, "setupNoble: mNobleLogoIv is null, return");
            return;
        }
        long level = mUser != null ? mUser.nobelLevel : 0;
        String levelTitle;
        int logoResId;
        // The level picks the highest tier it reaches, capped at 6. Level 4 gets the level-4
        // drawable and the fourth title, level 9 gets level 6, and 1 or fractional-free values
        // below 2 get level 1.
        if (level > 0) {
            logoResId = level >= 6 ? R.drawable.ic_noble_level_6
                    : level >= 5 ? R.drawable.ic_noble_level_5
                    : level >= 4 ? R.drawable.ic_noble_level_4
                    : level >= 3 ? R.drawable.ic_noble_level_3
                    : level >= 2 ? R.drawable.ic_noble_level_2
                    : R.drawable.ic_noble_level_1;
            levelTitle = level >= 6 ? "帝皇"
                    : level >= 5 ? "君王"
                    : level >= 4 ? "公爵"
                    : level >= 3 ? "伯爵"
                    : level >= 2 ? "子爵"
                    : "骑士";
            mNobleLogoIv.setVisibility(View.VISIBLE);
            mNobleLogoIv.setImageResource(logoResId);
        } else {
            levelTitle = AppHelper.getString(R.string.personal_page_noble_join);
            mNobleLogoIv.setVisibility(View.GONE);
        }

        mNobleLevelTextView.setText(levelTitle);

        // Without an expiry string the join description is shown instead.
        String expire = AppHelper.getString(R.string.personal_page_noble_join_desc);
        if (mUser != null && !TextUtils.isEmpty(mUser.nobelExpire)) {
            expire = mUser.nobelExpire;
            expire = expire.replace("-", ".");
            // When the expiry text contains a space, only the part before the first space is kept,
            // and dashes become dots. For example "1-2-3 4:5" becomes "有效期 1.2.3".
            int spaceIndex = expire.indexOf(" ");
            if (spaceIndex >= 0) {
                expire = expire.substring(0, spaceIndex);
            }
            expire = "有效期 " + expire;
            expire = expire.trim();
        }
        mNobleExpireTextView.setText(expire);

    }

    /**
     * The reminder dialog is shown on each refresh until the stored remind flag becomes true.
     */
    private void showAdolescentModeRemindDialog() {
        if (!AppSettings.INSTANCE.getAdolescentModeRemind()) {
            new AdolescentModeRemindDialog(getActivity()).show();
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        // Only records a page-visit event when the fragment is visible to the user; no data is
        // reloaded here.
        if (isVisibleToUser()) {
            StatLogger.onEvent("mobile_my_page_visit");
        }
    }

    /**
     * Task and setting badges need a logged-in user plus an unset click flag. The invite badge
     * depends only on its flag, and the share container follows a remote config switch.
     */
    private void showNewTips() {
        boolean isLogin = AccountManager.getInstance().isLogin();

        boolean showNewTaskTips = !AppSettings.INSTANCE.getClickUserTask() && isLogin;
        setGone(mNewTaskTips, showNewTaskTips);

        boolean showShareAppContainer = AppSettings.INSTANCE.getConfigSwitchDistribution();
        setGone(mShareAppContainerView, showShareAppContainer);

        boolean showInviteTips = !AppSettings.INSTANCE.getClickUserInvitePage();
        setGone(mNewInviteTips, showInviteTips);

        boolean showSettingTips = !AppSettings.INSTANCE.getClickPhotoBind() && isLogin;
        setGone(mNewSettingTips, showSettingTips);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every click is tracked first; rapid repeat taps are then dropped before any navigation.
        Tracker.onClick(v);

        if (AppRouter.isFastDoubleClick()) {
            return;
        }
        // Settings and feedback stay usable while logged out. Every other target sends a
        // logged-out user to login instead.
        if ( v.getId() != R.id.personal_page_frag_vg_setting
                && v.getId() != R.id.personal_page_frag_vg_feedback) {
            if (!AccountManager.getInstance().isLogin()) {
                AppRouter.toLogin(getActivity());
                return;
            }
        }
        switch (v.getId()) {
            case R.id.personal_page_frag_vg_fans_count:
                toUserList("fans", "fans");
                break;
            case R.id.personal_page_frag_vg_feed_count:
                AppRouter.toUserPage(getActivity(), mUser);
                break;
            case R.id.personal_page_frag_vg_follow_count:
                toUserList("follow", "follow");
                break;
            // The stored flag and the immediate hide keep the invite badge off now and on later
            // resumes.
            case R.id.personal_page_frag_vg_invite:
                AppRouter.toOpenLocalWeb(getActivity(), "https://api.streamapp.example/v1/user/invitepage", null);
                AppSettings.INSTANCE.setClickUserInvitePage(true);
                setGone(mNewInviteTips);
                break;
            case R.id.personal_page_frag_vg_gift_card:
                ARouter.getInstance().build("/web/common")
                        .withString("url", "https://api.streamapp.example/v1/web/profit/main")
                        .navigation(getActivity());
                StatLogger.onEvent("mobile_income_page_visit");
                break;
            case R.id.personal_page_frag_vg_bag:
                ARouter.getInstance().build("/live/bag").navigation(getActivity(), REQUEST_CODE_BAG);
                break;
            case R.id.personal_page_frag_vg_market:
                ARouter.getInstance().build("/live/store").navigation(getActivity(), REQUEST_CODE_MARKET);
                break;
            case R.id.personal_page_frag_vg_diamond:
                AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(),"我的页面", REQUEST_CODE_PAY_ACTIVITY);
                break;
            case R.id.personal_page_frag_vg_exp:
                ARouter.getInstance().build("/live/level").navigation();
                break;
            case R.id.personal_page_frag_vg_feedback:
                // The feedback URL is built from the configured API domain.
                String url = DomainConfig.getApiDomain() + "/v1/feedback/main";
                // When `isPackageMajia` holds and `AppCheckUtils.isInReview` is set, a dedicated
                // feedback screen gets the URL with the app name as a `package` query and the FAQ
                // title. Otherwise the generic web route opens the plain URL.
                if (AppPackageUtil.isPackageMajia(getContext()) && AppCheckUtils.isInReview) {
                    ARouter.getInstance().build("/me/feedback")
                            .withString("url", url + "?package=" + AppHelper.getString(R.string.app_name))
                            .withString("title", getString(R.string.personal_page_fqa))
                            .navigation();
                } else {
                    ARouter.getInstance().build("/web/common").withString("url", url).navigation();
                }

                break;
            case R.id.personal_page_frag_vg_setting:
                ARouter.getInstance().build("/me/setting").navigation(getActivity(), 1002);
                break;
            case R.id.personal_page_frag_tv_user_id_copy:
                AppHelper.copyToClipboard(getContext(), mUser.nickId);
                break;
            case R.id.personal_page_frag_vg_family:
                ARouter.getInstance().build("/family/list").navigation();
                break;
            case R.id.personal_page_frag_vg_task:
                ARouter.getInstance().build("/live/task").navigation();
                // Only the stored flag is set; the task badge disappears on the next `showNewTips`
                // run in `onResume`.
                AppSettings.INSTANCE.setClickUserTask(true);
                break;
            case R.id.personal_page_frag_vg_noble:
            case R.id.personal_page_frag_iv_noble_nav:
                ARouter.getInstance().build("/live/noble").navigation();
                break;
        }
    }

    /**
     * Passes the whole cached user as a serializable extra along with the list type and source
     * tag.
     */
    private void toUserList(String type,String from) {
        ARouter.getInstance().build("/user/list")
                .withSerializable("user", mUser)
                .withString("type", type)
                .withString("from", from)
                .navigation();
    }

    /**
     * Does nothing for logged-out users. A first tap while scrolled returns to the top; a tap at
     * the top shows the spinner, re-enables pull-to-refresh and reloads everything.
     */
    @Override
    public void onTabClick() {
        if (mSwipeRefreshLayout != null && AccountManager.getInstance().isLogin()) {
            if (mScrollView != null && mScrollView.getScrollY() != 0) {
                mScrollView.scrollTo(0, 0);
                return;
            }

            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(true);
            loadUserData();
        }
    }

    /**
     * Showing or hiding the fragment re-syncs the user. `updateUserInfo` itself does nothing
     * unless the fragment is visible with the visible hint set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume re-syncs the user and re-evaluates the badge tips, so flags changed on other
        // screens show up on return.
        updateUserInfo();
        showNewTips();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateUserInfo();
    }

    /**
     * When logged in and the cached origin id differs from the account's user id, the account user
     * is taken and a full reload starts. In every other case the account user is simply copied. A
     * redraw follows either way.
     */
    private void updateUserInfo() {

        if (isVisible() && getUserVisibleHint()) {

            if (AccountManager.getInstance().isLogin()) {
                if (mUser != null && mUser.getOriginId() != AccountManager.getInstance().getUserId()) {
                    mUser = AccountManager.getInstance().getUser();
                    loadUserData();
                } else {
                    mUser = AccountManager.getInstance().getUser();
                }
            } else {
                mUser = AccountManager.getInstance().getUser();
            }

            updateUserUI();
        }
    }

    private void updateUserUI() {
        // A null user or a logged-out provider falls back to an empty `User`, so the rest of the
        // method can read fields without null checks.
        if (mUser == null || !AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mUser = new User();
        }

        // Origin id 0 means the logged-out layout. The name row opens login with request code
        // 1001, counts and family level are hidden, the ID copy link turns invisible and
        // pull-to-refresh is turned off.
        if (mUser.getOriginId() == 0) {
            setText(mTvUsername, R.string.personal_page_not_login);
            setText(mTvLoginNow, R.string.personal_page_login_now);
            setInvisible(mTvUserIdCopy);
            setText(mHeaderTitleTv, "");
            setGone(mCountContainerView);
            bindClick(mUsernameContainerView, v -> {
                Tracker.onClick(v);
                AppRouter.toLogin(getActivity(), 1001);
            });
            setGone(mFamilyLevelView);
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            setText(mTvUsername, mUser.name);
            setText(mTvLoginNow, AppHelper.getString(R.string.user_nick_id, mUser.nickId));
            setVisible(mTvUserIdCopy);
            setText(mHeaderTitleTv, mUser.name);
            setVisible(mCountContainerView);
            // For a signed-in user the name row opens the user's own page, and pull-to-refresh is
            // turned back on.
            bindClick(mUsernameContainerView, v -> {
                Tracker.onClick(v);
                AppRouter.toUserPage(getActivity(), mUser);
            });
            // The family level is only filled in when the helper reports the view shown, which
            // depends on the badge being non-empty.
            if (setGone(mFamilyLevelView, !TextUtils.isEmpty(mUser.badge))) {
                mFamilyLevelView.setLevelAndName(mUser.familyLevel, mUser.badge);
            }
            mSwipeRefreshLayout.setEnabled(true);
        }
        mAvatarSdv.setImageURI(mUser.headUrl);
        // Negative counts are clamped, so -1 is shown as "0".
        setText(mTvFeed, String.valueOf(Math.max(mUser.communityCount, 0)));
        setText(mTvFollow, String.valueOf(Math.max(mUser.followCount, 0)));
        setText(mTvFans, String.valueOf(Math.max(mUser.followedCount, 0)));

        setupNoble();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from share restores the activity window's alpha to fully opaque. The message
        // code only logs, and every other request code re-syncs the user.
        if (requestCode == REQUEST_CODE_SHARE_ACTIVITY) {
            getActivity().getWindow().getDecorView().setAlpha(1f);
        } else  if (requestCode == REQUEST_CODE_MESSAGE_ACTIVITY) {
            RemixLogger.d(TAG, "onActivityResult: REQUEST_CODE_MESSAGE_ACTIVITY, do nothing");
        } else {
            updateUserInfo();
        }
    }

}
