/*
 * Shows a live-streaming level page with the current level, an experience progress bar, two
 * upgrade-way cards and up to two privilege grids, each with tap-to-open popups. Subclasses choose
 * the role through isUserRole, which decides which response keys are read. They also supply the
 * maximum level, the upgrade-way texts and the local fallback privileges. initView binds the
 * views, lets the subclass fill its parts and wires click and touch handling; initData fetches the
 * current user's experience data and bindResponse renders it. Only one popup is tracked at a time,
 * in mCurrIntroView, and a touch on the root container closes it first.
 */
package qsbk.app.live.ui.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.model.RemotePrivilege;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import app.core.user.UserInfoHelper;
import qsbk.app.live.R;
import qsbk.app.live.utils.FontUtils;
import qsbk.app.live.widget.ExpProgressView;

public abstract class LiveLevelFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * One grid entry: either a server privilege held in remotePrv, or local defaults set through
     * the chained setters. For entries built from a server privilege the int fields stay 0, except
     * defDescResId, which keeps its level_waiting default and serves as the description fallback.
     */
    protected static class LevelPrivilegeItem {
        RemotePrivilege remotePrv;
        int defLevel;
        int defIconResId;
        int defNameResId;
        int defUnuseIconResId;
        int defDescResId = R.string.level_waiting;

        public LevelPrivilegeItem() {
        }

        public LevelPrivilegeItem(RemotePrivilege prv) {
            this.remotePrv = prv;
        }

        public LevelPrivilegeItem setDefDescResId(int defDescResId) {
            this.defDescResId = defDescResId;
            return this;
        }

        public LevelPrivilegeItem setDefIconResId(int defIconResId) {
            this.defIconResId = defIconResId;
            return this;
        }

        public LevelPrivilegeItem setDefLevel(int defLevel) {
            this.defLevel = defLevel;
            return this;
        }

        public LevelPrivilegeItem setDefNameResId(int defNameResId) {
            this.defNameResId = defNameResId;
            return this;
        }

        public LevelPrivilegeItem setDefUnuseIconResId(int defUnuseIconResId) {
            this.defUnuseIconResId = defUnuseIconResId;
            return this;
        }
    }

    /**
     * Closes the open popup on the first finger-down; returning true only when something was
     * closed makes that touch count as handled.
     */
    private class LevelGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return hideCurrIntroView();
        }
    }

    private static final String TAG = "LiveLevelFragment";

    private GestureDetectorCompat mGestureDetector;

    private View mLogoView;
    private TextView mBigCurrLvTv;
    private TextView mCurrLvTv;
    private TextView mNextLvTv;
    private ExpProgressView mProgressView;
    private TextView mProgressTv;
    protected ImageView mUpgradeWayOfLeftIconIv;
    protected TextView mUpgradeWayOfLeftTitleTv;
    protected TextView mUpgradeWayOfLeftContentTv;
    protected ImageView mUpgradeWayOfRightIconIv;
    protected TextView mUpgradeWayOfRightTitleTv;
    protected TextView mUpgradeWayOfRightContentTv;

    private LevelPrivilegeView mUserLevelPrivilegeView;
    /**
     * 游戏礼物
     */
    private LevelPrivilegeView mUserLevelGamesLockView;


    private FrameLayout mPrvIntroContainer;
    private FrameLayout mGamesIntroContainer;
    private FrameLayout mPrvDescContainer;
    private TextView mPrvDescTextView;

    /**
     * The popup currently shown (one of the two intro containers or the description container), or
     * null; each show path hides the previous one before setting this.
     */
    private View mCurrIntroView;

    private int mCurrLevel;
    /**
     * Role-specific fallback privileges filled by initLevelPrvEntities; copied into the grid only
     * when the response carries no privilege list for the role.
     */
    protected final List<LevelPrivilegeItem> mLocalPrvEntities = new ArrayList<>();
    /**
     * Privileges actually bound to the grid; cleared and rebuilt on each bindResponse so repeated
     * responses do not accumulate entries.
     */
    private final List<LevelPrivilegeItem> mPrvEntities = new ArrayList<>();

    /**
     * Every other method here reads these fields, so this must run first; initView calls it before
     * anything else.
     */
    private void bindView() {
        mLogoView = findViewById(R.id.live_level_frag_v_logo);
        mBigCurrLvTv = findViewById(R.id.live_level_frag_tv_big_curr_lv);
        mCurrLvTv = findViewById(R.id.live_level_frag_tv_curr_lv);
        mNextLvTv = findViewById(R.id.live_level_frag_tv_next_lv);
        mProgressView = findViewById(R.id.live_level_frag_exp);
        mProgressTv = findViewById(R.id.live_level_frag_tv_progress);
        mUpgradeWayOfLeftIconIv = findViewById(R.id.live_level_frag_upgrade_way_left_iv_icon);
        mUpgradeWayOfLeftTitleTv = findViewById(R.id.live_level_frag_upgrade_way_left_tv_title);
        mUpgradeWayOfLeftContentTv = findViewById(R.id.live_level_frag_upgrade_way_left_tv_content);
        mUpgradeWayOfRightIconIv = findViewById(R.id.live_level_frag_upgrade_way_right_iv_icon);
        mUpgradeWayOfRightTitleTv = findViewById(R.id.live_level_frag_upgrade_way_right_tv_title);
        mUpgradeWayOfRightContentTv = findViewById(R.id.live_level_frag_upgrade_way_right_tv_content);
        mUserLevelPrivilegeView = findViewById(R.id.live_level_user_level_privilege);
        mUserLevelGamesLockView = findViewById(R.id.live_level_games_lock);
        mPrvIntroContainer = findViewById(R.id.live_level_frag_fl_prv_intro);
        mGamesIntroContainer = findViewById(R.id.live_level_frag_games_prv_desc);
        mPrvDescContainer = findViewById(R.id.live_level_frag_fl_prv_desc);
        mPrvDescTextView = findViewById(R.id.live_level_frag_tv_prv_desc);
    }

    /**
     * Opens the privilege FAQ popup and closes whichever popup was open; the games intro is set
     * GONE rather than INVISIBLE so it takes no layout space.
     */
    private void showPrvIntro(View v) {
        if (mCurrIntroView != null) {
            mCurrIntroView.setVisibility(View.INVISIBLE);
        }
        mPrvIntroContainer.setVisibility(View.VISIBLE);
        mGamesIntroContainer.setVisibility(View.GONE);
        mCurrIntroView = mPrvIntroContainer;
    }

    /**
     * Handles a tap on a grid child. It uses the server description when present and non-empty,
     * otherwise the item's default string resource, then widens the shared description popup to
     * the tapped view's width. Positioning is posted so it can read the popup's height after this
     * layout change has been measured.
     */
    private void showPrvDesc(RecyclerView.Adapter adapter, View parent, int childposition) {
        BaseQuickAdapter baseQuickAdapter = (BaseQuickAdapter) adapter;
        // 查找 item 数据源
        LevelPrivilegeItem item = (LevelPrivilegeItem) baseQuickAdapter.getItem(childposition);
        if (item == null) {
            return;
        }

        String desc;
        if (item.remotePrv != null && !TextUtils.isEmpty(item.remotePrv.desc)) {
            desc = item.remotePrv.desc;
        } else {
            desc = getString(item.defDescResId);
        }
        mPrvDescTextView.setText(desc);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPrvDescContainer.getLayoutParams();
        lp.width = parent.getWidth();
        mPrvDescContainer.setLayoutParams(lp);

        mPrvDescContainer.post(() -> positionPrvDesc(lp, parent));
    }

    private void showGamesIntro(View v) {
        if (mCurrIntroView != null) {
            mCurrIntroView.setVisibility(View.INVISIBLE);
        }
        mGamesIntroContainer.setVisibility(View.VISIBLE);
        mPrvIntroContainer.setVisibility(View.GONE);
        mCurrIntroView = mGamesIntroContainer;
    }



    /**
     * Returns whether a popup was closed, which the gesture listener passes on as the touch being
     * handled.
     */
    private boolean hideCurrIntroView() {
        if (mCurrIntroView != null) {
            mCurrIntroView.setVisibility(View.INVISIBLE);
            mCurrIntroView = null;
            return true;
        }
        return false;
    }
    /**
     * Same flow as showPrvDesc but anchored to the games grid; both grids share mPrvDescContainer
     * and mPrvDescTextView, so opening one description replaces the other.
     */
    private void showGamesDesc(RecyclerView.Adapter adapter, View parent, int childposition) {
        BaseQuickAdapter baseQuickAdapter = (BaseQuickAdapter) adapter;
        // 查找 item 数据源
        LevelPrivilegeItem item = (LevelPrivilegeItem) baseQuickAdapter.getItem(childposition);
        if (item == null) {
            return;
        }

        String desc;
        if (item.remotePrv != null && !TextUtils.isEmpty(item.remotePrv.desc)) {
            desc = item.remotePrv.desc;
        } else {
            desc = getString(item.defDescResId);
        }
        mPrvDescTextView.setText(desc);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPrvDescContainer.getLayoutParams();
        lp.width = parent.getWidth();
        mPrvDescContainer.setLayoutParams(lp);

        mPrvDescContainer.post(() -> positionGamesDesc(lp, parent));
    }

    /**
     * Places the popup above the tapped view. It sums the top offsets of the grid view, its
     * RecyclerView and the tapped view, subtracts the popup's height and adds 12dp so the popup
     * overlaps the item slightly. Example: 400 + 60 + 0 - 150 + 36 (12dp at density 3) gives a
     * topMargin of 346px. hideCurrIntroView runs before the popup is shown, so an open intro or
     * earlier description closes and mCurrIntroView ends up pointing at this popup.
     */
    private void positionPrvDesc(FrameLayout.LayoutParams lp, View v) {
        lp.topMargin = mUserLevelPrivilegeView.getTop() + mUserLevelPrivilegeView.getRecyclerView().getTop() + v.getTop()
                - mPrvDescContainer.getHeight() + DisplayUtils.dp2Px(12);
        lp.leftMargin = mUserLevelPrivilegeView.getLeft() + mUserLevelPrivilegeView.getRecyclerView().getLeft() + v.getLeft();
        mPrvDescContainer.setLayoutParams(lp);
        hideCurrIntroView();
        mPrvDescContainer.setVisibility(View.VISIBLE);
        mCurrIntroView = mPrvDescContainer;
    }

    /**
     * Same placement as positionPrvDesc, measured from the games grid instead of the privilege
     * grid.
     */
    private void positionGamesDesc(FrameLayout.LayoutParams lp, View v) {
        lp.topMargin = mUserLevelGamesLockView.getTop() + mUserLevelGamesLockView.getRecyclerView().getTop() + v.getTop()
                - mPrvDescContainer.getHeight() + DisplayUtils.dp2Px(12);
        lp.leftMargin = mUserLevelGamesLockView.getLeft() + mUserLevelGamesLockView.getRecyclerView().getLeft() + v.getLeft();
        mPrvDescContainer.setLayoutParams(lp);
        hideCurrIntroView();
        mPrvDescContainer.setVisibility(View.VISIBLE);
        mCurrIntroView = mPrvDescContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_level_fragment;
    }

    // 用户等级和主播等级经验使用不同的字段
    private void bindResponse(BaseResponse baseResponse) {
        // A non-zero err stops rendering, leaving whatever the views showed before.
        if (baseResponse.getSimpleDataInt("err") != 0) {
            RemixLogger.w(TAG, "initData:::onSuccess: err != 0, return");
            return;
        }

        // 等级
        mCurrLevel = baseResponse.getSimpleDataInt(isUserRole() ? "l" : "la");
        // 当前经验值
        int expr = baseResponse.getSimpleDataInt(isUserRole() ? "e" : "ea");
        // 升级所需的总经验值
        int exprMax = baseResponse.getSimpleDataInt(isUserRole() ? "a" : "eb");

        // Anchors get the active growth mark from level 1 upward; level 0 keeps the unused mark
        // set in initView.
        if (isAnchorRole()) {// 主播等级的成长值标识
            mLogoView.setBackgroundResource(mCurrLevel >= 1
                    ? R.drawable.live_exp_mark_anchor
                    : R.drawable.live_exp_mark_anchor_unused);
        }

        mBigCurrLvTv.setTypeface(FontUtils.getBloggerSansFontBold());
        // The large label never shows level 0: at level 0 it reads LV.1, while the small label
        // reads LV.0 and the next-level label LV.1.
        mBigCurrLvTv.setText("LV." + (mCurrLevel == 0 ? 1 : mCurrLevel));
        mCurrLvTv.setText("LV." + mCurrLevel);
        // The next level is capped by provideMaxLevel, so a user at level 500 sees LV.500 as the
        // next level rather than LV.501.
        mNextLvTv.setText("LV." + Math.min(mCurrLevel + 1, provideMaxLevel()));
        mProgressView.setMax(exprMax);
        mProgressView.setProgress(expr);
        // With expr 120 and exprMax 300 the label reads 120/300.
        mProgressTv.setText(expr + "/" + exprMax);

        // Server privileges for the role (upriv or apriv) take precedence. The local defaults are
        // used only when that list is missing or empty, and the grid is hidden only if both are
        // empty.
        mPrvEntities.clear();
        List<RemotePrivilege> remoteList = BaseResponseExKt.getListResponse(baseResponse, isUserRole() ? "upriv" : "apriv",
                new TypeToken<List<RemotePrivilege>>() {});
        if (remoteList != null && !remoteList.isEmpty()) {
            for (RemotePrivilege prv : remoteList) {
                mPrvEntities.add(new LevelPrivilegeItem(prv));
            }
        }

        if (mPrvEntities.isEmpty()) {
            mPrvEntities.addAll(mLocalPrvEntities);
        }

        if (mPrvEntities != null && !mPrvEntities.isEmpty()) {
            mUserLevelPrivilegeView.setVisibility(View.VISIBLE);
            mUserLevelPrivilegeView.bindData(isAnchorRole(), mCurrLevel, mPrvEntities);
        } else {
            mUserLevelPrivilegeView.setVisibility(View.GONE);
        }


        // The gift_level list is read for either role but shown only for the user role; a fresh
        // item list is built each time, so it never mixes with mPrvEntities.
        List<RemotePrivilege> gamesList = BaseResponseExKt.getListResponse(baseResponse, "gift_level",
                new TypeToken<List<RemotePrivilege>>() {});
        if (isUserRole() && gamesList != null && !gamesList.isEmpty()) {
            mUserLevelGamesLockView.setVisibility(View.VISIBLE);
            List<LevelPrivilegeItem> gamePrvEntities = new ArrayList<>();
            for (RemotePrivilege prv : gamesList) {
                gamePrvEntities.add(new LevelPrivilegeItem(prv));
            }
            mUserLevelGamesLockView.bindData(isAnchorRole(), mCurrLevel, gamePrvEntities);
        } else {
            mUserLevelGamesLockView.setVisibility(View.GONE);
        }

    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        // Without a logged-in user no request is made and the page keeps the views set up in
        // initView.
        if (AppHelper.getInstance().getUserInfoProvider().getUser() == null) {
            RemixLogger.d(TAG, "initData: user is null, return");
            return;
        }

        // Requests the current user's experience data with the user id as a parameter; only a
        // success handler is attached here, and it hands the response to bindResponse.
        RequestBuilder.url("https://live.example/user/expr")
                .method(Request.Method.GET)
                .lifecycle(this)
                .params("user_id", UserInfoHelper.getUserIdStr())
                .onSuccess((RequestBuilder.ResponseConsumer) baseResponse -> {
                    bindResponse(baseResponse);
                }).request();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // Order matters: views are bound before the subclass hooks write into the protected
        // upgrade-way fields, and mLocalPrvEntities is filled here so bindResponse has fallbacks
        // ready.
        bindView();

        //初始化等级成长值的徽标logo
        int logoResId = isUserRole() ? R.drawable.live_exp_mark : R.drawable.live_exp_mark_anchor_unused;
        // Users get their mark immediately; anchors start with the unused mark until bindResponse
        // sees level 1 or more.
        mLogoView.setBackgroundResource(logoResId);

        // 用户等级特权
        mUserLevelPrivilegeView.setTitle(getString(R.string.live_level_prv))
                .setFaqVisible(!isAnchorRole(), v -> showPrvIntro(v))
                .setOnItemChildClickListener((adapter, view, i) -> showPrvDesc(adapter, view, i));
        //游戏特权礼物
        mUserLevelGamesLockView.setTitle(getString(R.string.live_level_games_lock))
                .setFaqVisible(!isAnchorRole(),v -> showGamesIntro(v))
                .setOnItemChildClickListener(((adapter, view, position) -> showGamesDesc(adapter, view, position)));

        // 初始化经验提升渠道
        initUpgradeWayView();
        // 初始化等级特权列表
        initLevelPrvEntities();

        // The detector is created before the touch listener is attached, so onTouch always has one
        // to forward to; making the container clickable lets it receive the later events of each
        // touch sequence.
        mGestureDetector = new GestureDetectorCompat(getActivity(), new LevelGestureListener());
        FrameLayout frameLayout = findViewById(R.id.live_level_frag_fl_container);
        frameLayout.setClickable(true);
        frameLayout.setOnTouchListener(this);
    }

    /**
     * 经验提升渠道
     */
    protected abstract void initUpgradeWayView();

    /**
     * 经验值最大等级
     */
    protected abstract int provideMaxLevel();

    /**
     * 初始化等级特权列表
     */
    protected abstract void initLevelPrvEntities();

    /**
     * 等级类型
     */
    protected abstract boolean isUserRole();

    protected boolean isAnchorRole() {
        return !isUserRole();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the container goes through the gesture detector, and its result decides
        // whether the container's own touch handling also runs.
        return mGestureDetector.onTouchEvent(event);
    }
}
