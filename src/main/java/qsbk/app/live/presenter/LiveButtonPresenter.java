/*
 * Manages the live room's row of server-configured bottom buttons, the lazily built options menu,
 * the game options grid and a floating tip that points at a button. showCustomButtons turns the
 * room's tab list into CustomButtonView children, and doCustomBtn dispatches each tap by its tab
 * type. requestMenuOptions and requestGameMenuOptions fetch option lists and filter them through
 * addSupportedOptions into mItems and mGameOptions, which the two adapters share. A type 139
 * message reaching filterMessage inflates the tip, and two posted runnables position it and later
 * remove it. removeTaskMenuTips cancels both, so it must run while mActivity is still set.
 */
package qsbk.app.live.presenter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CustomButton;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatLogger;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.MenuOptionAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveTaskMenuMessage;
import qsbk.app.live.model.MenuOption;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.live.widget.game.GameView;

/**
 * Presenter that serves as the click listener for the menu's share and widget entries and, through
 * onMenuOptionClick, for both option grids.
 */
public class LiveButtonPresenter extends LivePresenter implements View.OnClickListener, MenuOptionAdapter.OnMenuOptionClickListener {
    public static final String TAG = "LiveButtonPresenter";
    /**
     * Request code passed when the task screen is launched from a type 1 menu option.
     */
    public static final int REQUEST_FOR_TASK = 1111;
    //自定义按钮
    protected LinearLayout llCustomButtons;
    public RecyclerView mGameOptionsContainer;
    private View mMenuContainer, mMenuTaskTips;
    private RecyclerView mMenuOptionsContainer;
    private MenuOptionAdapter mMenuOptionAdapter, mGameOptionAdapter;
    /**
     * Shared with mMenuOptionAdapter and refilled in place by requestMenuOptions, so a plain
     * notifyDataSetChanged shows new data; the constructor's request fills it before the menu
     * exists, which is what doPunchIn reads.
     */
    private final List<MenuOption> mItems = new ArrayList<>();
    /**
     * Same in-place pattern for the game grid, refilled by requestGameMenuOptions.
     */
    private final List<MenuOption> mGameOptions = new ArrayList<>();

    /**
     * Fetches menu options right away but without the tip; the menu views are built only on the
     * first doMenu.
     */
    public LiveButtonPresenter(FragmentActivity activity) {
        super(activity);
        llCustomButtons = findViewById(R.id.ll_custom_buttons);
        mGameOptionsContainer = findViewById(R.id.container_game_options);
        requestMenuOptions(false);
    }

    /**
     * Clears and refills items with the options this build can handle and returns the position of
     * the type 1 entry, or -1. Example: types [1, 105, 0, 3] with game 5 supported give items [1,
     * 105, 3] and index 0. A null list leaves items untouched, so callers clear it first.
     */
    private int addSupportedOptions(List<MenuOption> complete, List<MenuOption> items) {
        int menuInd = -1;
        if (complete != null) {
            items.clear();
            for (MenuOption mo : complete) {
                if (mo.type >= 1 && mo.type <= 100) {
                    switch (mo.type) {
                        case 1: {
                            // Overwritten on each type 1 entry, so the last one wins.
                            menuInd = items.size();
                            items.add(mo);
                            break;
                        }
                        default:
                            items.add(mo);
                            break;
                    }
                } else if (mo.type > 100 && GameView.isSupportedGame(mo.type - 100)) {
                    items.add(mo);
                }
            }
        }
        return menuInd;
    }

    /**
     * Anchors the tip above the grid child at the given index. A missing child, for example one
     * not yet laid out, skips it.
     */
    private void showMenuTipAt(int index) {
        int[] location = new int[2];
        View child = mMenuOptionsContainer.getChildAt(index);
        if (child != null) {
            child.getLocationOnScreen(location);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMenuTaskTips.getLayoutParams();
            // The existing layout params are edited directly, placing the tip 5dp left of the
            // child and its bottom edge at the child's top (bottom margin = screen height minus
            // child y).
            lp.leftMargin = location[0] - DisplayUtils.dp2Px(5);
            lp.bottomMargin = DisplayUtils.getScreenHeight() - location[1];
            mMenuTaskTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps on generated bottom buttons land here; logged-out users are forwarded by
     * forwardIfNotLogin and nothing else runs.
     */
    private void doCustomBtn(View v) {
        if (mActivity == null || mActivity.forwardIfNotLogin()) {
            return;
        }
        if (v == null) {
            return;
        }
        // Only CustomButtonView instances get this listener in showCustomButtons, so the cast
        // holds.
        CustomButton btn = ((CustomButtonView) v).getBundle();
        if (btn == null) {
            return;
        }

        if ("gift".equals(btn.tabType)) {
            mActivity.showGiftWall();
            statGift();
        } else if ("gift_id".equals(btn.tabType)) {
            //礼物Id不为0则礼物按钮可点
            if (mActivity.mLive.author != null && btn.param > 0) {
                GiftData gift = TemplateUtils.instance().getGiftDataById(btn.param);
                if (gift != null) {
                    if (gift.isClickJumpGift()) {
                        mActivity.mGiftSendPresenter.handleClickJumpGift(gift);
                    } else {
                        mActivity.sendGift(gift);
                        //若礼物允许连击，则显示连击按钮
                        if (gift.continueAble || gift.isMagicBox()) {
                            mActivity.mGiftSendPresenter.showSendContinueBtn(gift);
                        }
                    }
                }
            }
        } else if ("web".equals(btn.tabType)) {
            if (!TextUtils.isEmpty(btn.url)) {
                // A param of 1 selects the full-screen web page; any other value opens the normal
                // one.
                if (btn.param == 1) {
                    FullScreenWebActivity.launch(getActivity(), btn.url);
                } else {
                    WebActivity.launch(getActivity(), btn.url);
                }
            }
        } else if ("share".equals(btn.tabType)) {
            mActivity.doShare();
        } else if ("play".equals(btn.tabType)) {
            doGame();
        } else if ("draw".equals(btn.tabType)) {
            mActivity.doGameOption(1024L);
        } else if ("mining".equals(btn.tabType)) {
            mActivity.doGameOption(1026L);
        } else if ("crystal".equals(btn.tabType)) {
            mActivity.doGameOption(1027L);
        } else if ("market".equals(btn.tabType)) {
            MarketActivity.launch(getActivity());
        } else if ("task".equals(btn.tabType)) {
            doMenu();
        } else if ("gift_pay".equals(btn.tabType)) {
            // Both "r" and "m" keys must be present, or the tap does nothing.
            if (btn.giftPay != null && btn.giftPay.has("r") && btn.giftPay.has("m")) {
                mActivity.mPayPresenter.showNewerSpecialGiftDialog(btn.giftPay.get("r").getAsString(), btn.giftPay.get("m").getAsString(), mActivity.getRoomId(), 306L, 1.0f);
            }
        } else if ("decorate".equals(btn.tabType)) {
            if (mActivity instanceof LivePushActivity) {
                ((LivePushActivity) mActivity).showToolsView();
            }
        } else if ("PK".equals(btn.tabType)) {
            if (mActivity instanceof LivePushActivity) {
                ((LivePushActivity) mActivity).doPk();
            }
        } else if ("deeplink".equals(btn.tabType)) {
            // A deeplink tab with no url ignores the tap before any stat is logged.
            if (btn.url == null || btn.url.isEmpty()) {
                return;
            }
            if (btn.giftPay != null && btn.giftPay.has("r")) {

                LiveStat.statMobileLiveTabIconClick(btn.giftPay.get("r").getAsString());
            }
            if (btn.url.contains("/pay/recharge")) {
                // 充值链接带请求码启动
                ARouter.getInstance().build(Uri.parse(btn.url)).navigation(mActivity, PayPresenter.REQUEST_CODE_PAY_ACTIVITY);
            } else {
                ARouter.getInstance().build(Uri.parse(btn.url)).navigation(mActivity);
            }
        }
    }

    /**
     * Built once from doMenu: a four-column grid backed by mItems, plus the tool row.
     */
    private void initMenuOptionsContainer() {
        mMenuContainer = findViewById(R.id.container_menu);
        mMenuTaskTips = findViewById(R.id.menu_task_tips);
        mMenuOptionsContainer = findViewById(R.id.container_menu_options);
        mMenuOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mMenuOptionAdapter = new MenuOptionAdapter(mActivity, mItems, this);
        mMenuOptionsContainer.setAdapter(mMenuOptionAdapter);
        mMenuOptionsContainer.setItemAnimator(new DefaultItemAnimator());
        mMenuOptionsContainer.setHasFixedSize(true);
        findViewById(R.id.menu_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_tool_title).setVisibility(View.VISIBLE);
        findViewById(R.id.container_menu_tool).setVisibility(View.VISIBLE);

        findViewById(R.id.live_menu_share).setOnClickListener(this);
        // The menu's own share entry is hidden when the bottom row already has a share button, so
        // share appears only once.
        final View shareView = getCustomBtn("share");
        findViewById(R.id.live_menu_share).setVisibility(shareView == null ? View.VISIBLE : View.GONE);

        // The widget entry is shown and wired only for the anchor.
        if (isAnchor()) {
            findViewById(R.id.live_menu_widget).setVisibility(View.VISIBLE);
            findViewById(R.id.live_menu_widget).setOnClickListener(this);
        }
    }

    /**
     * Shows the tip only when a type 1 option exists, that option wants a dot and the response
     * reports "unclaimed" as true.
     */
    private void showMenuTip(BaseResponse response, int menuInd) {
        if (menuInd >= 0 && mItems.get(menuInd).showDot() && response.getSimpleDataBoolean("unclaimed")) {
            // Deferred through postDelayed, so the grid child is looked up after
            // notifyDataSetChanged rather than inside the callback.
            this.postDelayed(() -> {
                showMenuTipAt(menuInd);
            });
        }
    }

    /**
     * Tips are removed first because removeTaskMenuTips uses mActivity; clearing it earlier would
     * break that.
     */
    @Override
    public void detachActivity() {
        removeTaskMenuTips();
        mActivity = null;
    }

    public void dismissMenu() {
        if (isMenuVisible()) {
            mMenuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the game view off if it is showing, otherwise clears the play button's dot; either
     * way the game grid is shown and its list is requested again.
     */
    public void doGame() {
        GameStat.statGameEntryClick();
        removeTaskMenuTips();
        if (mActivity.mGamePresenter.isGameContentVisible()) {
            mActivity.hideGameView();
        } else {
            showCustomBtnRedDot("play", false);
            // Resetting this to 0 keeps showCustomButtons from restoring the dot, since it shows
            // it only when the value is 1.
            AppSettings.INSTANCE.setGamePlayTipsOn(0);
        }
        mGameOptionsContainer.setVisibility(View.VISIBLE);
        GameStat.statGamePageVisit();

        // The adapter and layout manager are created once; later calls only refresh mGameOptions.
        if (mGameOptionAdapter == null) {
            mGameOptionAdapter = new MenuOptionAdapter(mActivity, mGameOptions, this);
            mGameOptionAdapter.setLayoutId(R.layout.live_game_options);
            mGameOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
            mGameOptionsContainer.setAdapter(mGameOptionAdapter);
        }
        requestGameMenuOptions();
        DisplayUtils.setNonTransparentNavigationBar(mActivity);
    }

    /**
     * Lazily builds the menu, shows it and asks for fresh options with the tip enabled; the old
     * tip is hidden until the new response decides.
     */
    public void doMenu() {
        if (mMenuContainer == null) {
            initMenuOptionsContainer();
        }
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuTaskTips.setVisibility(View.GONE);
        DisplayUtils.setNonTransparentNavigationBar(mActivity);
        removeTaskMenuTips();
        requestMenuOptions(true);
    }

    /**
     * Opens a web page for each type 2 option in mItems, using data from the latest menu request.
     */
    public void doPunchIn() {
        if (!mItems.isEmpty()) {
            for (MenuOption mo : mItems) {
                if (mo.type == 2) {
                    WebActivity.launch(getActivity(), mo.addr);
                }
            }
        }
    }

    /**
     * Consumes only type 139 messages, turning them into a task tip; every other type returns
     * false.
     */
    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean filtered = false;
        switch (message.getMessageType()) {
            case 139: {
                showTaskMenuTips((LiveTaskMenuMessage) message);
                filtered = true;
                break;
            }
        }
        return filtered;
    }

    /**
     * Positions the tip over its target once the text view is measured. While touch scrolling it
     * returns without reposting, so the tip stays at alpha 0 until the removal timer fires.
     */
    private final Runnable mAdjustTaskMenuTipsPosition = new Runnable() {
        @Override
        public void run() {
            if (mTaskMenuTips == null || mActivity.mLiveTouchPresenter.isScrolling()) {
                return;
            }

            // A zero width means the inflated tip has no layout yet; it checks again every 100 ms.
            if (mTaskTipsTextView.getWidth() == 0) {
                postDelayed(this, 100);
                return;
            }

            // 游戏列表显示时移除提示，否则将提示定位到目标按钮上方
            if (mGameOptionsContainer.getVisibility() != View.VISIBLE) {
                int[] location = new int[2];
                mTaskTipsTargetView.getLocationOnScreen(location);
                final int leftMargin = DisplayUtils.dp2Px(5);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Right-aligns the tip over the target with a 40dp overhang and puts it 5dp above.
                // Example at 3px per dp: target x 20, tip width 200 gives left 20 - 200 + 120 =
                // -60.
                lp.leftMargin = location[0] - mTaskTipsTextView.getWidth() + DisplayUtils.dp2Px(40);
                lp.topMargin = location[1] - mTaskTipsTextView.getHeight() - leftMargin;

                // When the tip would pass the 5dp edge it is pinned there and the arrow's right
                // margin grows by the overflow, so the arrow still points at the target: in the
                // example 48 + 15 + 60 = 123.
                if (lp.leftMargin < leftMargin) {
                    View arrowView = findViewById(R.id.live_task_arrow);
                    final ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
                    arrowParams.rightMargin = DisplayUtils.dp2Px(16) + leftMargin - lp.leftMargin;
                    arrowView.setLayoutParams(arrowParams);
                    lp.leftMargin = leftMargin;
                }
                mTaskMenuTips.setLayoutParams(lp);
                // Made visible only now, after it was added at alpha 0, so it never shows
                // unpositioned.
                mTaskMenuTips.setAlpha(1);
            } else {
                removeTaskMenuTips();
            }
        }
    };

    /**
     * Returns the first bottom-row CustomButtonView whose tab type matches, or null;
     * TextUtils.equals also matches a null type to a null tabType.
     */
    public View getCustomBtn(String type) {
        for (int i = 0; i < llCustomButtons.getChildCount(); i++) {
            View view = llCustomButtons.getChildAt(i);
            if (!(view instanceof CustomButtonView)) {
                continue;
            }
            CustomButtonView child = (CustomButtonView) view;
            if (TextUtils.equals(type, child.getBundle().tabType)) {
                return view;
            }
        }
        return null;
    }

    private View mTaskTipsTargetView;
    private TextView mTaskTipsTextView;
    /**
     * Set together in showTaskMenuTips and cleared together in removeTaskMenuTips; null means no
     * tip is showing.
     */
    private View mTaskMenuTips;

    /**
     * Held as one instance so removeDelayed can cancel the same runnable that was posted.
     */
    private final Runnable mRemoveTaskMenuTipsRunnable = this::removeTaskMenuTips;

    /**
     * False before the menu has been built.
     */
    public boolean isMenuVisible() {
        return mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Registered only in initMenuOptionsContainer, after mMenuContainer is set, so hiding it here
     * cannot hit null.
     */
    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        mMenuContainer.setVisibility(View.GONE);
        long id = v.getId();
        if (id == R.id.live_menu_widget) {
            mActivity.mLiveWidgetPresenter.doMenuWidget();
        } else if (id == R.id.live_menu_share) {
            mActivity.doShare();
        }
    }

    /**
     * Closes the menu first, then the game grid, one per back press; true means the press was
     * consumed.
     */
    public boolean onInterceptBackPressed() {
        if (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            mMenuContainer.setVisibility(View.GONE);
            return true;
        } else if (mGameOptionsContainer.getVisibility() == View.VISIBLE) {
            mGameOptionsContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Both grids close before dispatch. Types 1 to 5 and 7 have fixed actions, types above 100
     * start the game id type - 100, and other types only close the grids.
     */
    @Override
    public void onMenuOptionClick(MenuOption option) {
        if (mMenuContainer != null) {
            mMenuContainer.setVisibility(View.GONE);
        }
        mGameOptionsContainer.setVisibility(View.GONE);
        mActivity.setTransparentNavigationBarIfNeed();
        switch (option.type) {
            case 1: {
                UserTaskActivity.launch(getActivity(), UserTaskActivity.SHOW_MODE_BOTTOM_DIALOG, REQUEST_FOR_TASK);
                break;
            }
            case 2: {
                WebActivity.launch(getActivity(), option.addr);
                break;
            }
            case 3: {
                FullScreenWebActivity.launch(getActivity(), option.addr);
                GameStat.statGameIconClick(option.name);
                break;
            }
            case 4: {
                mActivity.doGameOption(1026L);
                break;
            }
            case 5: {
                mActivity.doGameOption(1024L);
                break;
            }
            case 7: {
                mActivity.doGameOption(1027L);
                break;
            }
            default: {
                if (option.type > 100) {
                    mActivity.doGameOption(option.type - 100);
                }
                break;
            }
        }
    }

    /**
     * 展示自定义按钮
     */
    public void showCustomButtons() {
        // Rebuilds the row from scratch on each call, so old buttons and their listeners are
        // dropped first.
        llCustomButtons.removeAllViews();
        if (mActivity.mLiveRoom == null) {
            return;
        }
        List<CustomButton> list = mActivity.mLiveRoom.liveTabs;
        if (list == null || list.isEmpty()) {
            return;
        }
        final int btnSize = DisplayUtils.dp2Px(34);
        final int btnMargin = DisplayUtils.dp2Px(10);
        CustomButtonView customBtn;
        int defaultIcon;
        int defaultId;

        // Reverses the room's list in place before building the row.
        Collections.reverse(list);
        for (CustomButton btn : list) {
            // Null entries and entries flagged hide get no view.
            if (btn == null || btn.hide) {
                continue;
            }
            defaultIcon = 0;
            defaultId = 0;
            if ("gift".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_gift_selector_btn;
                defaultId = R.id.live_gift_entry_btn;
            } else if ("gift_id".equals(btn.tabType) || "gift_pay".equals(btn.tabType) || "web".equals(btn.tabType) || "market".equals(btn.tabType) || "bao".equals(btn.tabType) || "draw".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_bg_btn_comment;
                defaultId = 0;
            } else if ("share".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_share_selector_btn;
            } else if ("play".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_game;
            } else if ("task".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_menu;
            } else if ("love".equals(btn.tabType)) {
                // The love tab only reveals the activity's own love button, and only in
                // LivePullActivity; it never adds a view here.
                if (getActivity() instanceof LivePullActivity) {
                    mActivity.btnLove.setVisibility(View.VISIBLE);
                }
                continue;
            } else if ("decorate".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_decorate;
            } else if ("deeplink".equals(btn.tabType)) {
                defaultIcon = 0;
            } else if ("PK".equals(btn.tabType)) {
                defaultIcon = R.drawable.live_pk;
            } else {
                // Tab types not listed above are skipped, so doCustomBtn never sees them.
                continue;
            }

            customBtn = new CustomButtonView(mActivity);
            // Only the gift tab sets a non-zero id, so only that button gets a fixed view id.
            if (defaultId != 0) {
                customBtn.setId(defaultId);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnSize, btnSize);
            lp.rightMargin = btnMargin;
            llCustomButtons.addView(customBtn, lp);
            customBtn.setOnClickListener(this::doCustomBtn);
            customBtn.show(btn, defaultIcon);
            //游戏按钮根据设置显示红点
            if ("play".equals(btn.tabType)) {
                // The play dot follows the stored setting, which doGame resets to 0.
                customBtn.showRedDot(AppSettings.INSTANCE.getGamePlayTipsOn() == 1);
            }
        }
        // The bar is shown once the list is non-empty, even if every entry was skipped.
        mActivity.mBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the pending position and removal runnables before detaching the view, so neither
     * runs against a removed tip; safe to call when no tip exists.
     */
    public void removeTaskMenuTips() {
        removeDelayed(mAdjustTaskMenuTipsPosition);
        removeDelayed(mRemoveTaskMenuTipsRunnable);
        if (mTaskMenuTips != null) {
            mActivity.mLargeGiftAnimLayout.removeView(mTaskMenuTips);
            mTaskMenuTips = null;
            mTaskTipsTargetView = null;
            mTaskTipsTextView = null;
        }
    }

    /**
     * 请求游戏菜单选项
     */
    public void requestGameMenuOptions() {
        // Requests the options list with itype "play", tags it "game_options" and passes whether
        // the user is logged out as the final flag.
        HttpClient.getInstance().get(mBaseActivity, "https://live.service.example/mission/guide/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> kvs = new HashMap<>();
                kvs.put("itype", "play");
                kvs.put("room_id", String.valueOf(mActivity.getRoomId()));
                // Anchor id and source are sent only when the live author is known.
                if (mActivity.mLive != null && mActivity.mLive.author != null) {
                    kvs.put("mc_uid", String.valueOf(mActivity.mLive.author.getOriginId()));
                    kvs.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                }
                return kvs;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The options sit under the "play" key here, unlike the "list" key of the menu
                // request.
                List<MenuOption> menuOptionList = BaseResponseExKt.getListResponse(response, "play", new TypeToken<List<MenuOption>>() {

                });
                mGameOptions.clear();
                addSupportedOptions(menuOptionList, mGameOptions);
                if (mGameOptionAdapter != null) {
                    mGameOptionAdapter.notifyDataSetChanged();
                }
            }
        }, "game_options", !AppHelper.getInstance().getUserInfoProvider().isLogin());
    }

    /**
     * 请求菜单选项
     */
    public void requestMenuOptions(final boolean needShowMenuTip) {
        // Same endpoint without itype; the options come back under "list".
        HttpClient.getInstance().get(mBaseActivity, "https://live.service.example/mission/guide/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> kvs = new HashMap<>();
                // With mActivity cleared by detachActivity the request goes out with no
                // parameters.
                if (mActivity != null) {
                    kvs.put("room_id", String.valueOf(mActivity.getRoomId()));
                    // Without an author only room_id is sent.
                    if (mActivity.mLive == null || mActivity.mLive.author == null) {
                        return kvs;
                    }
                    kvs.put("mc_uid", String.valueOf(mActivity.mLive.author.getOriginId()));
                    kvs.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                }
                return kvs;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<MenuOption> menuOptionList = BaseResponseExKt.getListResponse(response, "list", new TypeToken<List<MenuOption>>() {
                });
                // Cleared before filtering because addSupportedOptions leaves the list alone on a
                // null response.
                mItems.clear();
                final int menuTipIndex = addSupportedOptions(menuOptionList, mItems);
                // The adapter is null until doMenu builds the menu, so early responses only fill
                // mItems.
                if (mMenuOptionAdapter != null) {
                    mMenuOptionAdapter.notifyDataSetChanged();
                }
                if (needShowMenuTip) {
                    showMenuTip(response, menuTipIndex);
                }
            }
        }, "menu_options", !AppHelper.getInstance().getUserInfoProvider().isLogin());
    }

    /**
     * 展示自定义按钮角标提示
     */
    public View showCustomBtnRedDot(String type, boolean show) {
        // Sets or clears the dot on the matching button and returns that button, or null if none
        // matches, so callers can also use it as an anchor.
        View view = getCustomBtn(type);
        if (view instanceof CustomButtonView) {
            CustomButtonView btnView = (CustomButtonView) view;
            btnView.showRedDot(show);
        }
        return view;
    }

    /**
     * Any previous tip is removed first, so at most one exists.
     */
    private void showTaskMenuTips(LiveTaskMenuMessage msg) {
        removeTaskMenuTips();
        // The dot state is applied even when no tip text follows.
        mTaskTipsTargetView = showCustomBtnRedDot(msg.getIconType(), msg.getRedDotState() == 1);
        if (mTaskTipsTargetView == null || TextUtils.isEmpty(msg.getTaskMenuTips())) {
            return;
        }
        //菜单展开时不显示提示
        if (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            // Tips are not shown while the menu is open.
            return;
        }

        // Inflated without a parent and added to mLargeGiftAnimLayout, which removeTaskMenuTips
        // later removes it from.
        mTaskMenuTips = LayoutInflater.from(mActivity).inflate(R.layout.live_task_menu_tips, null);
        mTaskTipsTextView = mTaskMenuTips.findViewById(R.id.live_task_tips);
        mTaskTipsTextView.setText(msg.getTaskMenuTips());
        mActivity.mLargeGiftAnimLayout.addView(mTaskMenuTips);
        // Hidden until mAdjustTaskMenuTipsPosition has measured and placed it.
        mTaskMenuTips.setAlpha(0);
        postDelayed(mAdjustTaskMenuTipsPosition);
        // Removal is scheduled for the message's countdown time.
        postDelayed(mRemoveTaskMenuTipsRunnable, msg.getCountDownTime());
    }

    private void statGift() {
        // Logs the gift page visit with one of two fixed labels chosen by whether the host is an
        // AudioRoomActivity.
        StatLogger.onEvent("mobile_gift_page_visit", "gift_place", mActivity instanceof AudioRoomActivity ? "\u8bed\u97f3\u95f4" : "\u76f4\u64ad\u95f4");
    }
}
