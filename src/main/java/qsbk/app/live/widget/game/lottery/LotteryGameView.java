/*
 * Runs a box-draw lottery panel for a live room. It loads a box configuration, shows two box tiers
 * and seven draw items priced from it, posts a draw when an item is tapped, then plays an opening
 * animation and reward cards in a full-screen overlay. mBoxConfig holds the last config response
 * and is patched with luck and balance after each draw, mBoxId holds the selected tier, and
 * mReward holds the last draw response. mDrawingLottery is set when a draw starts and is cleared
 * on failure or when the closing fade ends; mPostEnable blocks draw taps for 1.5 seconds after a
 * single draw. Notices are polled on the base handler while content is visible, and bet messages
 * from other users animate avatars onto the matching item.
 */
package qsbk.app.live.widget.game.lottery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.ext.ViewExt;
import qsbk.app.core.ext.UiExtKt;
import qsbk.app.core.ext.FrescoImageKt;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.BannerJumpHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.GameWebHelpDialog;

/**
 * Implements the empty view's click listener so a failed first config load can offer a retry that
 * calls onLoadConfig again.
 */
public class LotteryGameView extends GameView implements EmptyPlaceholderView.EmptyClickListener {
    /**
     * Key of the nested config object; each tier's item table sits under this key plus the box id,
     * for example "boxconf1" or "boxconf2".
     */
    private final String BOX_CONFIG_KEY = "boxconf";
    /**
     * Starts empty, so a missing BOX_CONFIG_KEY means no config has loaded yet; onLoadConfig uses
     * this to choose between first-time tier selection and a plain refresh.
     */
    private JSONObject mBoxConfig = new JSONObject();
    /**
     * Selected tier, copied from the tapped box view's tag; isGoldBox treats "2" as gold and
     * everything else as silver.
     */
    private String      mBoxId="1";
    /**
     * Tag of the ten-draw item, compared as a string; stats and the bet animation map it to 7.
     */
    private final String BOX_ITEM_TEN_ID = "10001";
    private View mItemBox1;
    private View mItemBox2;
    private View mItem1;
    private View mItem2;
    private View mItem3;
    private View mItem4;
    private View mItem5;
    private View mItem6;
    private View mItem10;
    /**
     * Draw item views in tag order "1".."6" then the ten-item; server indexes and bet role ids are
     * matched to views through these tags.
     */
    private View[] mItems;

    private TextView tvProgress;
    private TextView tvMax;
    private ProgressBar mProgressBar;
    private TextView tvProgressTips;
    private SimpleDraweeView btnExchange;
    private TextView tvFreeCount;

    private FrameLayout mAnimContainer;
    private JSONObject mReward;

    private EmptyPlaceholderView mEmptyView;
    private LotteryTextSwitcher mTextSwitcher;
    private LotteryUIConfig mUIConfig;

    /**
     * Seconds between notice polls; replaced by "notice_itv_ts" whenever a notice response carries
     * it.
     */
    private int mRefreshNoticeInterval = 60;

    private SimpleDraweeView ivBg;
    private SimpleDraweeView ivRecordBg;
    private SimpleDraweeView ivLuckyPic;
    private SimpleDraweeView ivBox10Bg;
    private SimpleDraweeView ivDescIcon;
    private SimpleDraweeView ivRankIcon;
    private SimpleDraweeView mIV1;
    private SimpleDraweeView mIV2;
    private SimpleDraweeView mIV3;
    private SimpleDraweeView mIV4;
    private SimpleDraweeView mIV5;
    private SimpleDraweeView mIV6;
    /**
     * Background images of the six regular items, restyled per tier by updateUIConfig; the
     * ten-item background is held separately in ivBox10Bg.
     */
    private SimpleDraweeView[] mIVs;
    private BannerView bannerView;

    public LotteryGameView(Context context) {
        this(context, null);
    }

    public LotteryGameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty, so balance text here changes only through onUpdateBalance, fed by the provider,
     * the balance request, the config or a draw response.
     */
    @Override
    public void updateBalance(long balance, long packageCoin) {
        //do nothing
    }

    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        onUpdateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(),
                AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_lottery;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // The balance switch starts on only when the settings flag equals 1.
        mBalanceSwitchOn = AppSettings.INSTANCE.getConfigDrawPackageOn() == 1;
        initBaseView();
        onUpdateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(),
                AppHelper.getInstance().getUserInfoProvider().getPackageCoin());

        mTextSwitcher= findViewById(R.id.text_switcher);
        // Shows a local welcome line until the first notice response replaces the texts.
        mTextSwitcher.overrideText(getResources().getString(R.string.game_lottery_welcome));

        // The overlay is found in the activity's view hierarchy, not inside this view, so reward
        // animations can cover the whole screen.
        mAnimContainer = mActivity.findViewById(R.id.fl_my_anim);
        // Taps on the overlay either close the reward display or, during a ten-draw sequence, skip
        // the remaining card animations; see onClick.
        mAnimContainer.setOnClickListener(this);

        mItemBox1 = findViewById(R.id.item_box_1);
        // Box tags must hold the tier ids "1" and "2" because onClick copies them into mBoxId,
        // which is sent to the server and used in config keys.
        mItemBox1.setTag("1");
        mItemBox1.setOnClickListener(this);
        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag("2");
        mItemBox2.setOnClickListener(this);

        mItem1 = findViewById(R.id.item_1);
        // Item tags double as the box_idx sent to the server and as keys into the tier's item
        // table.
        mItem1.setTag("1");
        mItem1.setOnClickListener(this);
        mItem2 = findViewById(R.id.item_2);
        mItem2.setTag("2");
        mItem2.setOnClickListener(this);
        mItem3 = findViewById(R.id.item_3);
        mItem3.setTag("3");
        mItem3.setOnClickListener(this);
        mItem4 = findViewById(R.id.item_4);
        mItem4.setTag("4");
        mItem4.setOnClickListener(this);
        mItem5 = findViewById(R.id.item_5);
        mItem5.setTag("5");
        mItem5.setOnClickListener(this);
        mItem6 = findViewById(R.id.item_6);
        mItem6.setTag("6");
        mItem6.setOnClickListener(this);
        mItem10 = findViewById(R.id.item_10);
        mItem10.setTag(BOX_ITEM_TEN_ID);
        mItem10.setOnClickListener(this);

        mItems = new View[]{
                mItem1,mItem2,mItem3,mItem4,mItem5,mItem6,mItem10
        };

        tvProgress = findViewById(R.id.tv_progress);
        tvMax = findViewById(R.id.tv_max);
        mProgressBar = findViewById(R.id.progress_bar);
        tvProgressTips = findViewById(R.id.tv_progress_tips);
        btnExchange = findViewById(R.id.btn_exchange);

        tvFreeCount = findViewById(R.id.tv_free_count);

        mEmptyView = findViewById(R.id.empty);

        ivBg = findViewById(R.id.bg);
        ivRecordBg = findViewById(R.id.record_bg);
        ivLuckyPic = findViewById(R.id.lucky_bg);
        ivBox10Bg = findViewById(R.id.item_10_bg);
        ivDescIcon = findViewById(R.id.btn_help);
        ivRankIcon = findViewById(R.id.btn_mvp);
        mIV1 = findViewById(R.id.iv_item_1_bg);
        mIV2 = findViewById(R.id.iv_item_2_bg);
        mIV3 = findViewById(R.id.iv_item_3_bg);
        mIV4 = findViewById(R.id.iv_item_4_bg);
        mIV5 = findViewById(R.id.iv_item_5_bg);
        mIV6 = findViewById(R.id.iv_item_6_bg);
        mIVs = new SimpleDraweeView[]{mIV1,mIV2,mIV3,mIV4,mIV5,mIV6};

        bannerView = findViewById(R.id.banner);
        // Banner taps go through handleBannerClick, which needs an activity resolved from this
        // view.
        bannerView.setOnBannerViewItemClickListener((view, banner) -> handleBannerClick(view,banner));
    }

    private void handleBannerClick(View view, Banner banner) {
        // When no activity can be resolved from this view, the tap is dropped.
        FragmentActivity activity = ViewExt.extGetActivity(this);
        if (activity != null) {
            BannerJumpHelper.handleBannerClickJump(activity, banner);
        }
    }

    @Override
    protected int getBetOthersOffsetY(View targetView) {
        // Avatars of other bettors sit 36dp up over the ten-item and 44dp over the regular items.
        return DisplayUtils.dp2Px(isBoxItemTenSelected(targetView) ? 36 : 44);
    }

    @Override
    protected int getBetOthersHeartEndX(View targetView) {
        // Heart end point, shifted left, picked by item and tier: the ten-item on gold gives -9dp
        // and on silver -17dp; a regular item gives -18dp on gold and -21dp on silver.
        return -DisplayUtils.dp2Px(isBoxItemTenSelected(targetView)?
                (isGoldBox(mBoxId)? 9 : 17)
                : (isGoldBox(mBoxId)? 18 : 21)
        );
    }

    @Override
    protected int getBetOthersOffsetX(View targetView) {
        if (targetView != null) {
            // Moves the avatar left by the target's measured width less half an avatar, which
            // places it near the item's left edge; with no target the base offset is kept.
            return -targetView.getMeasuredWidth() + getBetAvatarSize() / 2;
        } else {
            return super.getBetOthersOffsetX(targetView);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        bannerView.setVisibility(VISIBLE);
        // Each time content is shown, config and notices are reloaded, which also restarts notice
        // polling.
        onLoad();
        View giftBtn = mActivity.getGiftBtn();
        if (giftBtn != null) {
            int[] pos = new int[2];
            giftBtn.getLocationOnScreen(pos);
            // Stores the gift button's screen x plus 17dp as the landing point for cards flying
            // away in showCloseReward; if the button is missing the old value stays.
            btnGiftX = pos[0] + DisplayUtils.dp2Px(17);
        }
    }

    @Override
    public void hide() {
        // Clearing this flag makes updateUIConfig apply the configured progress bar styling again
        // the next time a valid UI config arrives.
        mProgressBarLoad = false;
        super.hide();
    }

    @Override
    public void hideContent() {
        super.hideContent();
        bannerView.setVisibility(INVISIBLE);
        // Stops notice polling; onLoadNotices also checks isContentVisible before it reschedules.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    @Override
    public void loadGameData(LiveGameMessage gameData) {
        if (isContentVisible() && gameData instanceof LiveGameBetMessage) {
            // Bets for the other tier are ignored by comparing the message's game id to the
            // selected box id.
            if (!TextUtils.equals(String.valueOf(gameData.getGameId()), mBoxId)) {
                return;
            }
            LiveGameBetMessage message = (LiveGameBetMessage) gameData;
            String avatar = message.getUserAvatar();

            // The role id is matched as a string against item tags; with no match `others` stays
            // null and showOthersBetAnimation returns without animating.
            String roleIdx = String.valueOf(message.getRoleId());
            View others = null;
            for (View item: mItems) {
                if (TextUtils.equals(roleIdx, (String) item.getTag())) {
                    others = item;
                    break;
                }
            }
            showOthersBetAnimation(avatar, others);
        }
    }

    @Override
    public void onClick(View view) {
        // Branch order matters: box views also carry tags, so they must be handled before the
        // generic tagged-view branch or a tier switch would start a draw.
        if (view.getId() == R.id.item_box_1 || view.getId() == R.id.item_box_2) {
            mItemBox1.setSelected(false);
            mItemBox2.setSelected(false);
            view.setSelected(true);
            mBoxId = view.getTag().toString();
            // cache selected item
            if (!TextUtils.equals(mBoxId, AppSettings.INSTANCE.getLotteryBoxItem())) {
                AppSettings.INSTANCE.setLotteryBoxItem(mBoxId);
            }
            onUpdateGameItems();
        } else if (view.getId() == R.id.fl_my_anim) {
            // While ten cards are still animating, a tap only sets the skip flag, which
            // showTenRewards reads to shorten the remaining animations; otherwise the tap starts
            // the closing animation.
            if (!mShowingTenRewardsAnim) {
                onCloseLottery();
            }else {
                mJumpTenRewardsAnim = true;
            }
        } else if (view.getTag() != null) {
            // Fast repeated taps and taps during the 1.5 second result display after a single draw
            // are ignored.
            if (AppHelper.isFastDoubleClick() || !mPostEnable) return;
            onDrawLottery((String) view.getTag());
        } else {
            if(view.getId() == R.id.btn_help) {
                new GameWebHelpDialog(mActivity, "https://static.streamapp.example/activityWeb/game/rule.html").show();
            } else if (view.getId() == R.id.btn_mvp) {
                new GameWebHelpDialog(mActivity, "https://api.streamapp.example/v1/drawreward/rank/week").show();
            } else {
                super.onClick(view);
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus refreshes config; with force false, the spinner appears only if nothing
        // has loaded yet.
        if (hasWindowFocus) {
            onLoadConfig(false);
        }
    }

    /**
     * Posted by onLoadNotices after each request; onLoadNotices removes pending copies first, so
     * at most one poll is queued.
     */
    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    private void onLoad() {
        onLoadConfig(false);
        onLoadNotices();
    }

    public void requestBalance() {
        // Fetches balance and package coin, stores both in the user info provider and redraws the
        // text; onCloseAnim calls this after every draw display.
        HttpClient.getInstance().get("https://live.streamapp.example/user/balance", new ApiRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                long balance = response.optLong("coin");
                long packageCoin = response.optLong("package_coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                onUpdateBalance(balance, packageCoin);
            }
        }, "request_balance", true);

    }

    /**
     * False while single-draw results are shown on the items and set again 1.5 seconds later by
     * onUpdateResultItems; onClick drops draw taps while it is false.
     */
    private boolean mPostEnable = true;
    private void onDrawLottery(final String item) {
        // Only one draw runs at a time; the flag stays set through the whole reward display and is
        // cleared by the close fade, a failure or a missing price.
        if (mDrawingLottery) {
            return;
        }

        mDrawingLottery = true;
        // The price comes from mBoxConfig.boxconf.boxconf<tier>.<item>.box_price; for tier "2" and
        // item "3" it reads boxconf.boxconf2.3.box_price. A gap at any level leaves 0.
        int price = 0;
        if (this.mBoxConfig.has(BOX_CONFIG_KEY)) {
            JSONObject conf = this.mBoxConfig.optJSONObject(BOX_CONFIG_KEY);
            if (conf != null && conf.has(BOX_CONFIG_KEY + mBoxId)) {
                JSONObject items = conf.optJSONObject(BOX_CONFIG_KEY + mBoxId);
                if (items != null && items.has(item)) {
                    JSONObject data = items.optJSONObject(item);
                    if (data != null) {
                        price = data.optInt("box_price");
                    }
                }
            }
        }

        // With no price no request is sent, and clearing the flag lets later taps draw again.
        if (price == 0) {
            mDrawingLottery = false;
            return;
        }

        final int itemPrice = price;
        String url = "https://live.streamapp.example/drawreward/draw";
        HttpClient.getInstance().post(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mActivity.getRoomId()));
                params.put("box_tp", mBoxId);
                params.put("box_idx", item);
                params.put("box_price", String.valueOf(itemPrice));
                // Sends "0" when paying from the diamond balance and "1" otherwise.
                params.put("coin_type", isUsingDiamond()? "0" : "1");
                return params;
            }

            @Override
            public void onPreExecute() {
                mActivity.showSavingDialog(R.string.game_lottery_opening);
            }

            @Override
            public void onFailed(int error_code, String message) {
                // -271 forces a config reload with the spinner; because the next check is
                // separate, -271 also reaches the final else and shows the server message.
                if (error_code == -271) {
                    onLoadConfig(true);
                }
                // -275 opens the pay dialog in diamond mode or shows a local toast otherwise; all
                // other codes show the server message.
                if (error_code == -275) {
                    if (mActivity != null) {
                        if (isUsingDiamond()) {
                            mActivity.showToPayDialog();
                        } else {
                            ToastUtils.Short(R.string.game_without_like);
                        }
                    } else {
                        ToastUtils.Short(message);
                    }
                } else {
                    ToastUtils.Short(message);
                }
                // Clearing the flag on any failure lets the user try again at once.
                mDrawingLottery = false;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Luck and balance are patched into mBoxConfig only when the response carries
                // luck1, so onUpdateLuckProgress shows fresh values without a config reload.
                if (response.has("luck1")) {
                    try {
                        mBoxConfig.put("luck1", response.optInt("luck1"));
                        mBoxConfig.put("luck2", response.optInt("luck2"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response.has("coin")) {
                        long balance = response.optLong("coin");
                        // -1 stands for a missing package coin; onUpdateBalance then leaves the
                        // text unchanged in package mode.
                        long pkgCoin = response.optLong("package_coin", -1);
                        try {
                            mBoxConfig.put("coin", balance);
                            mBoxConfig.put("package_coin", pkgCoin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AppHelper.getInstance().getUserInfoProvider().setBalance(balance, pkgCoin);
                        onUpdateBalance(balance, pkgCoin);
                    }

                    onUpdateLuckProgress();
                }

                // mReward must be set before showOpenBox, because showRewards and
                // onUpdateResultItems read it later in the chain.
                mReward = response;
                showOpenBox();

                // "ui_conf" is a JSON string inside the config and is parsed again here so
                // updateUIConfig can pick images for the current tier.
                String uiConfig = mBoxConfig.optString("ui_conf");
                if (!uiConfig.isEmpty()) {
                    mUIConfig = AppHelper.fromJson(uiConfig, new TypeToken<LotteryUIConfig>() {});
                }
                updateUIConfig();
                statLotteryDraw(item, itemPrice, response);
            }

            @Override
            public void onFinished() {
                if (mActivity != null) {
                    mActivity.hideSavingDialog();
                }
            }
        }, "lottery_draw", true);
    }

    private void statLotteryDraw(String itemId, int itemPrice, JSONObject data) {
        try {
            // Stats identify the ten-item as box 7 and regular items by their numeric tag; any
            // parse or data error is swallowed by the catch below.
            int boxId = TextUtils.equals(itemId, BOX_ITEM_TEN_ID) ? 7 : Integer.parseInt(itemId);
            JSONArray rewards = data.optJSONArray("result");
            if (rewards != null && rewards.length() > 0) {
                int count = rewards.length();
                // One UUID is shared by every reward of a draw, so stat events from the same draw
                // can be grouped.
                String uuid = UUID.randomUUID().toString();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonReward = rewards.optJSONObject(i);
                    GiftData reward = new GiftData();
                    reward.setId(jsonReward.optInt("rwd_gid"));
                    reward.setName(jsonReward.optString("rwd_nm"));
                    int eqValue = jsonReward.optInt("eq_value");
                    int rewardCount = jsonReward.optInt("rwd_cnt");
                    // Each event carries the price split across results and divided by 10; a 100
                    // price with 10 results reports (100 / 10) / 10 = 1.0.
                    GameStat.statBox(mActivity.getAnchor(), isGoldBox(mBoxId), boxId, (1f *
                            itemPrice / count) / 10f, reward, eqValue, uuid, count, rewardCount);
                }
            }
        } catch (Exception ignore) {}
    }

    private boolean isBoxItemTenId(String itemId) {
        return TextUtils.equals(itemId, BOX_ITEM_TEN_ID);
    }

    private boolean isBoxItemTenSelected(View view) {
        // Null-safe: a view with no tag never counts as the ten-item.
        return view != null
                && view.getTag() != null
                && isBoxItemTenId(view.getTag().toString());
    }

    private void onUpdateGameItems() {
        View itemsView = findViewById(R.id.ll_box_items);
        if (itemsView == null) {
            return;
        }
        // Re-shows the item row, which onLoadConfig hides while the spinner is up.
        itemsView.setVisibility(View.VISIBLE);

        JSONObject conf = this.mBoxConfig.optJSONObject(BOX_CONFIG_KEY);
        if (conf != null && conf.has(BOX_CONFIG_KEY + mBoxId)) {
            JSONObject items = conf.optJSONObject(BOX_CONFIG_KEY + mBoxId);
            if (items != null && mItems != null) {
                for (View item: mItems) {
                    String id = (String)item.getTag();
                    // Only items that have an entry in the tier's table are reset; others keep
                    // whatever they showed before.
                    if (items.has(id)) {
                        ViewGroup itemView = (ViewGroup) item;
                        // Items with more than two children have a reward image at index 1, set by
                        // onUpdateResultItems; clearing it removes the last reward picture.
                        if (itemView.getChildCount() > 2) {
                            ((SimpleDraweeView)itemView.getChildAt(1)).setImageURI("");
                        }
                        // The price text is the last child; the heart drawable marks it as a cost
                        // again after a result display cleared it.
                        TextView info = (TextView) itemView.getChildAt(itemView.getChildCount() - 1);
                        JSONObject card = items.optJSONObject(id);
                        if (card != null) {
                            info.setText(String.valueOf(card.optInt("box_price")));
                        }
                        info.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_game_bet_love, 0);
                    }
                }
            }
        }

        onUpdateLuckProgress();
    }

    private void onUpdateLuckProgress() {
        // Detached views are skipped, since the resources and image loads below would serve no
        // visible view.
        if (!isAttachedToWindow()) {
            return;
        }
        boolean goldBox = isGoldBox(mBoxId);
        String uiConfig = this.mBoxConfig.optString("ui_conf");
        if (!uiConfig.isEmpty()) {
            mUIConfig = AppHelper.fromJson(uiConfig, new TypeToken<LotteryUIConfig>() {});
            mUIConfig.preFetch();
        }
        updateUIConfig();
        // Keys are built from the tier: tier "1" reads luck1_len, luck1 and free_cnt1. Missing
        // values give a max of 200 and a progress of 0; luck2_len 500 with luck2 120 shows 120 of
        // 500.
        int max = this.mBoxConfig.optInt(String.format("luck%s_len",mBoxId), 200);
        mProgressBar.setMax(max);
        tvMax.setText(String.valueOf(max));
        int progress = this.mBoxConfig.optInt(String.format("luck%s",mBoxId), 0);
        mProgressBar.setProgress(progress);
        tvProgress.setText(String.valueOf(progress));

        String desc = mBoxConfig.optString("exchange_desc");

        // Silver shows a local string containing the max, while gold shows the server's
        // exchange_desc.
        tvProgressTips.setText(!goldBox ?
                getResources().getString(R.string.game_lottery_lucky_progress,max) : desc);
        int freeCount = this.mBoxConfig.optInt(String.format("free_cnt%s",mBoxId), 0);
        tvFreeCount.setText(getResources().getString(R.string.game_lottery_free_count,freeCount));
        // INVISIBLE instead of GONE keeps the label's space, so the layout does not shift when
        // free draws run out.
        tvFreeCount.setVisibility(freeCount > 0 ? View.VISIBLE : View.INVISIBLE);
        //	Show ingame exchange button only when gold box set
        btnExchange.setVisibility(goldBox ? View.VISIBLE : View.GONE);
        // The listener is set again on each refresh and reads exchange_url when tapped, so it
        // always uses the current config; an empty value does nothing.
        btnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                String exchangeUrl = mBoxConfig.optString("exchange_url");
                if (!TextUtils.isEmpty(exchangeUrl)) {
                    // Launch internal web view activity;
                    FullScreenWebActivity.launch(mActivity, "https://api.streamapp.example" + exchangeUrl);
                }
            }
        });

        List<Banner> banners = AppHelper.fromJson(mBoxConfig.optString("banners"), new TypeToken<List<Banner>>() {});

        // Banners appear only when the list has entries and the game container is visible;
        // otherwise the banner view is removed from layout.
        if (banners != null && banners.size() > 0 && mContainer.getVisibility() == VISIBLE) {
            bannerView.setVisibility(VISIBLE);
            bannerView.handleBanner(banners);
        } else {
            bannerView.setVisibility(GONE);
        }
    }

    private void onUpdateResultItems() {
        if (mReward == null || mItems == null) {
            return;
        }

        // Only a single draw, with exactly one entry in "result" and a "box_result" array, marks
        // results on the items; ten-draws return here and leave the items as they are.
        JSONArray rewards = mReward.optJSONArray("result");
        JSONArray items = mReward.optJSONArray("box_result");
        if (rewards == null || rewards.length() != 1 || items == null) {
            return;
        }

        // Blocks draw taps until the delayed refresh below restores the item prices.
        mPostEnable = false;
        View itemsView = findViewById(R.id.ll_box_items);
        if (itemsView != null) {
            itemsView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                String index = item.optString("idx");
                for (View child: mItems) {
                    if (TextUtils.equals(index, (String)child.getTag())) {
                        // The label is rwd_desc when present, otherwise the count: type 7 uses the
                        // multiply-day string and other types use "x N", so rwd_cnt 5 gives "x 5".
                        String rwd = item.optString("rwd_desc");
                        if (TextUtils.isEmpty(rwd)) {
                            String rwdCount = item.optString("rwd_cnt");
                            if (item.optInt("rwd_tp") == 7) {
                                // 天数
                                rwd = getResources().getString(R.string.game_lottery_multiply_day, rwdCount);
                            } else {
                                rwd = String.format("x %s", rwdCount);
                            }
                        }
                        // Item layout is read by position: child 0 is the box image, child 1 the
                        // reward image and child 2 the text.
                        ViewGroup itemView = (ViewGroup) child;
                        ((SimpleDraweeView)itemView.getChildAt(0))
                                .setActualImageResource(R.drawable.live_game_lottery_box_open);
                        ((SimpleDraweeView)itemView.getChildAt(1)).setImageURI(item.optString("rwd_ig"));
                        TextView info = (TextView) itemView.getChildAt(2);
                        info.setText(rwd);
                        info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        }

        // 延时更新
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateGameItems();
                mPostEnable = true;
            }
        }, 1500);
    }

    /**
     * Screen x of the gift button plus 17dp, set in showContent; 0 or less means unknown and
     * showCloseReward falls back to a point 72dp from the right edge.
     */
    private int btnGiftX = 0;
    /**
     * Set by the repeat button on the ten-result screen; onCloseAnim then clicks the ten-item
     * again instead of showing result items.
     */
    private boolean mRepost;
    private boolean mDrawingLottery = false;
    private void showCloseReward(View reward, int card, int delay) {
        Point end = new Point();
        // Reward types 3, 5 and 6 fly to a point 30dp from the left and 18dp above the bottom;
        // every other type flies to the gift button x, 245dp above the bottom.
        if (card == 3 || card == 5 || card == 6) {
            end.x = DisplayUtils.dp2Px(30);
            end.y = DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(18);
        } else {
            end.x = btnGiftX <= 0 ? DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(72) : btnGiftX;
            end.y = DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(245);
        }

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(
                reward, "scaleX", 1F, 0.2F);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(
                reward, "scaleY", 1F, 0.2F);
        ObjectAnimator animRotY = ObjectAnimator.ofFloat(reward, "rotationY",
                0F, 360F, 0F, 360F, 0F);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(reward, "alpha", 1F,
                0.2F);
        // Half the view size is subtracted so the card's center lands on the end point.
        ObjectAnimator animX = ObjectAnimator.ofFloat(reward, "x",
                reward.getX(), end.x - reward.getWidth() / 2);
        ObjectAnimator animY = ObjectAnimator.ofFloat(reward, "y",
                reward.getY(), end.y - reward.getHeight() / 2);
        // For 400ms the card shrinks to 0.2, spins around Y twice, fades to 0.2 and moves; a 360ms
        // fade to 0 follows, 760ms per card in total, which onCloseLottery's timing relies on.
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.playTogether(animScaleX, animScaleY, animRotY, animAlpha,
                animX, animY);
        setAnim.setDuration(400);
        animAlpha = ObjectAnimator.ofFloat(reward, "alpha", 0.2F, 0F);
        animAlpha.setDuration(360);
        AnimatorSet setAnim2 = new AnimatorSet();
        setAnim2.playSequentially(setAnim, animAlpha);
        setAnim2.setStartDelay(delay);
        setAnim2.start();
    }

    private boolean mClosingLotteryAnim = false;
    private void onCloseLottery() {
        // Repeated taps are ignored while a close is already running; onCloseAnim clears the guard
        // when it ends.
        if (mClosingLotteryAnim) {
            return;
        }
        mClosingLotteryAnim = true;
        int count = 0;
        for (int i = 0; i < mAnimContainer.getChildCount(); i++) {
            View child = mAnimContainer.getChildAt(i);
            // Only children tagged with an Integer reward type fly away; the frame animation, the
            // total text and the repeat button carry no tag and simply vanish with the container
            // fade.
            if (child.getTag() instanceof Integer) {
                int delay = 40 * count++;
                showCloseReward(child, (Integer) child.getTag(), delay);
            }
        }

        // The fade waits until the last card has finished: with 10 cards the last starts at 360ms
        // and ends at 1120ms, and the fade starts at 760 + 400 = 1160ms.
        onCloseAnim(760 + 40 * count);
    }

    private void onCloseAnim(int delay) {
        // Disabling the overlay stops taps from starting a second close while the fade runs.
        mAnimContainer.setEnabled(false);
        ObjectAnimator mHideAnim = ObjectAnimator.ofFloat(mAnimContainer, "alpha", 1f, 0f);
        mHideAnim.setDuration(200);
        mHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The draw cycle ends here: flags are cleared, overlay children are removed and
                // the overlay is hidden before any follow-up starts.
                mDrawingLottery = false;
                mClosingLotteryAnim = false;
                mAnimContainer.removeAllViews();
                mAnimContainer.setVisibility(View.GONE);

                // 抽够10次后重新中出
                if (mRepost) {
                    mRepost = false;
                    // performClick goes through onClick, so the fast-click and mPostEnable checks
                    // still apply; mDrawingLottery was just cleared, so the new draw can start.
                    mItem10.performClick();
                } else {
                    onUpdateResultItems();
                }
                // Balance is refreshed after every close, whether or not a repeat draw follows.
                requestBalance();
            }
        });
        mHideAnim.setStartDelay(delay);
        mHideAnim.start();
    }

    private void updateUIConfig() {
        // With no valid UI config only the local background is restored; icons and item images
        // keep what they already show.
        if (mUIConfig != null && mUIConfig.isValid()) {
            FrescoImageKt.load(ivDescIcon, mUIConfig.getDesc_icon(), R.drawable.live_game_lottery_help);
            FrescoImageKt.load(ivRankIcon, mUIConfig.getRank_icon(), R.drawable.live_game_lottery_mvp);
            FrescoImageKt.load(btnExchange, mUIConfig.getButton_quduihuan_pic(), R.drawable.live_game_lottery_exchange_btn);
            // Progress bar styling is applied once per show; hide clears the flag so it is applied
            // again next time.
            if (!mProgressBarLoad) {
                FragmentActivity activity = ViewExt.extGetActivity(this);
                if (activity != null) {
                    mUIConfig.loadProgressBar(activity, mProgressBar);
                }
                mProgressBarLoad = true;
            }

            // Clears the local background so only the loaded image shows; the else branch below
            // sets it back.
            ivBg.setBackground(null);
            // The gold and silver branches load the same set of slots from their own config
            // images, with the same local fallbacks.
            if (isGoldBox(mBoxId)) {
                FrescoImageKt.load(ivBg, mUIConfig.getBg_gold_pic(), R.drawable.live_game_lottery_bg);
                FrescoImageKt.load(ivRecordBg, mUIConfig.getGold_record_bg_pic(), R.drawable.live_game_lottery_marquee_bg);
                FrescoImageKt.load(ivLuckyPic, mUIConfig.getGold_lucky_zone_bg_pic());
                FrescoImageKt.load(ivBox10Bg, mUIConfig.getBox_10_bg_gold_pic(), R.drawable.live_game_lottery_box_1_10);
                for (SimpleDraweeView draweeView: mIVs) {
                    FrescoImageKt.load(draweeView, mUIConfig.getBox_bg_gold_pic(), R.drawable.live_game_lottery_box_1);
                }
            } else {
                FrescoImageKt.load(ivBg, mUIConfig.getBg_silver_pic(), R.drawable.live_game_lottery_bg);
                FrescoImageKt.load(ivRecordBg, mUIConfig.getSilver_record_bg_pic(), R.drawable.live_game_lottery_marquee_bg);
                FrescoImageKt.load(ivLuckyPic, mUIConfig.getSilver_lucky_zone_bg_pic());
                FrescoImageKt.load(ivBox10Bg, mUIConfig.getBox_10_bg_silver_pic(), R.drawable.live_game_lottery_box_1_10);
                for (SimpleDraweeView draweeView: mIVs) {
                    FrescoImageKt.load(draweeView, mUIConfig.getBox_bg_silver_pic(), R.drawable.live_game_lottery_box_1);
                }
            }
        } else {
            ivBg.setBackgroundResource(R.drawable.live_game_lottery_bg);
        }
    }

    private boolean isGoldBox(String  boxTp) {
        // Only "2" counts as gold; null or any other id counts as silver.
        return TextUtils.equals(boxTp, "2");
    }

    private boolean mProgressBarLoad = false;

    @Override
    public void onEmptyClick(View v) {
        // The retry action on the empty view reloads config; with force false the spinner shows
        // only if nothing has loaded yet.
        onLoadConfig(false);
    }

    private void onLoadConfig(final boolean force) {
        HttpClient.getInstance().get("https://live.streamapp.example/drawreward/boxconf", new RequestCallback() {
            @Override
            public void onPreExecute() {
                // The spinner appears and the items are hidden only on the first load or when
                // forced, so background refreshes cause no flicker.
                if (!mBoxConfig.has(BOX_CONFIG_KEY) || force) {
                    mEmptyView.showProgressBar();
                    findViewById(R.id.ll_box_items).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(int error_code, String message) {
                // Before any config has loaded a failure shows a retry message; later failures
                // keep the old config and show the items again.
                if (!mBoxConfig.has(BOX_CONFIG_KEY)) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, LotteryGameView.this);
                } else {
                    mEmptyView.hide();
                    findViewById(R.id.ll_box_items).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response.has(BOX_CONFIG_KEY)) {
                    boolean initConf = !mBoxConfig.has(BOX_CONFIG_KEY);
                    // The whole config is replaced, so luck and balance values patched in after a
                    // draw give way to the server's values.
                    mBoxConfig = response;

                    // Bit 0x02 shows box 1 and bit 0x01 shows box 2: show=3 shows both, show=2
                    // only box 1, and a missing value hides both.
                    int show = mBoxConfig.optInt("show", 0x00);
                    mItemBox1.setVisibility((show & 0x02) == 0x02 ? VISIBLE : GONE);
                    mItemBox2.setVisibility((show & 0x01) == 0x01 ? VISIBLE : GONE);
                    // On the first load the saved tier is restored only when it is gold and box 2
                    // is visible; otherwise box 1 is clicked. performClick goes through onClick,
                    // which saves the tier and fills the items.
                    if (initConf) {
                        String lastBoxId = AppSettings.INSTANCE.getLotteryBoxItem();
                        if (!isGoldBox(lastBoxId) || mItemBox2.getVisibility() != VISIBLE) {
                            mItemBox1.performClick();
                        } else {
                            mItemBox2.performClick();
                        }
                    } else {
                        onUpdateGameItems();
                    }
                    if (mBoxConfig.has("coin")) {
                        long balance = mBoxConfig.optLong("coin");
                        long pkgCoin = mBoxConfig.optLong("package_coin", -1);
                        AppHelper.getInstance().getUserInfoProvider().setBalance(balance, pkgCoin);
                        onUpdateBalance(balance, pkgCoin);
                    }
                }
                // The empty view is hidden even when the response lacks the config key.
                mEmptyView.hide();
            }
        });
    }

    private void onUpdateBalance(long balance, long pkgCoin) {
        // Diamond mode shows the balance clamped at 0; package mode writes pkgCoin only when it is
        // 0 or more, so -1 leaves the old text.
        if (isUsingDiamond()) {
            tvBalance.setText(String.valueOf(balance > 0 ? balance : 0));
        } else {
            if (pkgCoin >= 0) {
                tvBalance.setText(String.valueOf(pkgCoin));
            }
        }
    }

    private void onLoadNotices() {
        // Removing pending polls first keeps overlapping calls, from showContent and the runnable,
        // from queuing two loops.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        HttpClient.getInstance().get("https://live.streamapp.example/drawreward/getnotices", new RequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                mRefreshNoticeInterval = response.optInt("notice_itv_ts", mRefreshNoticeInterval);
                mTextSwitcher.setTexts(response.optJSONArray("notices"));
            }

            @Override
            public void onFinished() {
                // This reschedules in onFinished while the content is visible, so polling
                // continues after a failed request.
                if (mActivity != null && isContentVisible()) {
                    // Seconds become milliseconds: the default 60 gives 60000ms between polls.
                    mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
                }
            }
        }, "notices", true);
    }

    public void showOpenBox() {
        // The overlay is faded in and disabled, so taps do nothing until showRewards enables it.
        mAnimContainer.setVisibility(View.VISIBLE);
        mAnimContainer.setEnabled(false);
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mAnimContainer, "alpha", 0f, 1f);
        mAnim.setDuration(200);
        mAnim.start();

        int gap = DisplayUtils.dp2Px(20);
        // The frame view is a square as wide as the screen, anchored bottom center with 20dp
        // margins.
        int size = DisplayUtils.getScreenWidth();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.leftMargin = gap;
        params.rightMargin = gap;
        params.bottomMargin = gap;

        FrameAnimationView frameAnimationView = new FrameAnimationView(getContext());
        mAnimContainer.addView(frameAnimationView, params);
        frameAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Frames come from an assets folder chosen by tier, for example game_lottery_open_box_2
        // for gold.
        frameAnimationView.setFramesInAssets("game_lottery_open_box_" + mBoxId);
        frameAnimationView.setFillAfter(true);
        frameAnimationView.setAnimationListener(new FrameAnimationView.AnimationListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // When opening ends, reward cards start at index 0 and the same view switches to
                // looping wait frames for the tier behind them.
                showRewards(0);
                frameAnimationView.setFramesInAssets("game_lottery_wait_box_" + mBoxId);
                frameAnimationView.setAnimationListener(null);
                frameAnimationView.loop(true);
                frameAnimationView.play();
            }
        });
        frameAnimationView.play();
    }

    private boolean mShowingTenRewardsAnim = false;
    private boolean mJumpTenRewardsAnim = false;
    /**
     * Forms a chain: each card's animation end calls this with index + 1, and the call whose index
     * equals the result count adds no card but may add the total text and the button.
     */
    private void showRewards(int index) {
        JSONArray rewards = mReward.optJSONArray("result");
        if (rewards != null && index < rewards.length()) {
            JSONObject reward = rewards.optJSONObject(index);
            int card = reward.optInt("rwd_tp");
            boolean rare = reward.optInt("rare") == 1;

            View cardView = View.inflate(getContext(), R.layout.live_game_lottery_item, null);
            ShadowContainer lotteryContainer = cardView.findViewById(R.id.lottery_container);
            // The tag holds the reward type; onCloseLottery finds cards by their Integer tag and
            // showCloseReward chooses the landing point from it.
            lotteryContainer.setTag(card);
            lotteryContainer.setSelected(rare);
            // Rare cards are marked selected and get their own shadow color, different from normal
            // cards.
            lotteryContainer.setShadowColor(Color.parseColor(rare ? "#F8E71C" : "#D600FF"));
            TextView cardNm = cardView.findViewById(R.id.tv_card_name);
            cardNm.setText(reward.optString("rwd_nm"));
            SimpleDraweeView lotteryBg = cardView.findViewById(R.id.lottery_bg);

            // fall back to the local card background when no valid UI config is loaded
            if (mUIConfig == null || !mUIConfig.isValid()) {
                lotteryBg.setImageResource(R.drawable.live_game_lottery_card);
            } else {
                if (rare) {
                    FrescoImageKt.load(lotteryBg, mUIConfig.getCard_jingyanzhi_gold_pic());
                } else {
                    FrescoImageKt.load(lotteryBg, mUIConfig.getCard_jingyanzhi_normal_pic());
                }
            }

            SimpleDraweeView kaImage = cardView.findViewById(R.id.iv_card_image);
            kaImage.setImageURI(reward.optString("rwd_ig"));

            TextView cardDesc = cardView.findViewById(R.id.tv_card_desc);
            String desc = reward.optString("rwd_desc");
            if (!TextUtils.isEmpty(desc)) {
                cardDesc.setText(desc);
            } else {
                String rwdCount = reward.optString("rwd_cnt");
                if (card == 7) {
                    // 天数
                    cardDesc.setText(getResources().getString(R.string.game_lottery_multiply_day, rwdCount));
                } else {
                    cardDesc.setText(String.format("x %s", rwdCount));
                }
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = DisplayUtils.dp2Px(150);

            mAnimContainer.addView(cardView, params);
            // A camera distance scaled by density keeps the rotationY flip from distorting the
            // card; at density 3 it is 45000.
            float cameraDistance = 15000f * cardView.getContext().getResources().getDisplayMetrics().density;
            lotteryContainer.setCameraDistance(cameraDistance);

            // A single reward keeps the overlay disabled until the total text appears; several
            // rewards enable it at once so a tap can skip the rest.
            if (rewards.length() <= 1) {
                mShowingTenRewardsAnim = false;
                mAnimContainer.setEnabled(false);
                showOneReward(lotteryContainer);
            }else {
                mShowingTenRewardsAnim = true;
                mAnimContainer.setEnabled(true);
                showTenRewards(lotteryContainer, index);
            }
        }

        // The total value appears when index reaches 10, or reaches 1 when there is exactly one
        // result.
        if (rewards != null && (index == 10 || (index == 1 && rewards.length() == 1))) {
            TextView price = new TextView(getContext());
            price.setText(getResources().getString(R.string.game_lottery_value, mReward.optInt("tot_eq_value")));
            price.setTextColor(Color.parseColor("#FFF464"));
            price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            price.setGravity(Gravity.CENTER);
            price.setTypeface(Typeface.DEFAULT_BOLD);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.topMargin = DisplayUtils.dp2Px(10);

            mAnimContainer.addView(price, params);

            ObjectAnimator showAnim = ObjectAnimator.ofFloat(price,"alpha",0f,1f);
            showAnim.setDuration(200);
            showAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the total is visible the overlay accepts taps to close, and both
                    // ten-draw flags are reset.
                    mAnimContainer.setEnabled(true);
                    mShowingTenRewardsAnim = false;
                    mJumpTenRewardsAnim = false;
                }
            });
            showAnim.start();
        }

        // The repeat button is added only when the chain reaches index 10.
        if (rewards != null && index == 10) {
            SimpleDraweeView btn = new SimpleDraweeView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiExtKt.getDp(140), UiExtKt.getDp(40));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = DisplayUtils.dp2Px(90);
            mAnimContainer.addView(btn, params);
            // Uses the configured button image when a valid UI config provides one, and the local
            // drawable otherwise.
            String liankai10 = mUIConfig == null || !mUIConfig.isValid() ? null : mUIConfig.getButton_liankai10_pic();
            if (liankai10 == null) {
                btn.setActualImageResource(R.drawable.live_game_lottery_btn_10);
            } else {
                btn.setImageURI(liankai10);
            }
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Starts the close, then marks a repeat; the close is asynchronous, so mRepost
                    // is set before onCloseAnim's end reads it.
                    if (AppHelper.isFastDoubleClick()) return;
                    onCloseLottery();
                    mRepost = true;
                }
            });

            ObjectAnimator showAnim = ObjectAnimator.ofFloat(btn, "alpha", 0f, 1f);
            showAnim.setDuration(200);
            showAnim.start();
        }
    }

    //开奖动画
    private void showOneReward(View cardView){
        // Flips the card in over 520ms, rising from 100dp below, growing from 0 to 1.2 and turning
        // 180 degrees around Y, then settles to 1.0 over 240ms; at the end showRewards(1) adds the
        // total text for a single result.
        ObjectAnimator animTrY = ObjectAnimator.ofFloat(cardView,
                "translationY",DisplayUtils.dp2Px(100), 0);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(cardView,
                "scaleX", 0, 1.2f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(cardView,
                "scaleY", 0, 1.2f);
        ObjectAnimator animRotY = ObjectAnimator.ofFloat(cardView,
                "rotationY", 180f, 0);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(cardView, "alpha", 0, 1f);
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.playTogether(animTrY, animScaleX, animScaleY, animRotY,
                animAlpha);
        setAnim.setDuration(520);

        animScaleX = ObjectAnimator.ofFloat(cardView, "scaleX", 1.2f, 1f);
        animScaleY = ObjectAnimator.ofFloat(cardView, "scaleY", 1.2f, 1f);
        AnimatorSet setScaleAnim = new AnimatorSet();
        setScaleAnim.playTogether(animScaleX, animScaleY);
        setScaleAnim.setDuration(240);

        AnimatorSet animAll = new AnimatorSet();
        animAll.playSequentially(setAnim, setScaleAnim);
        animAll.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                showRewards(1);
            }
        });

        animAll.start();
    }

    private void  showTenRewards(View cardView, int index){
        ObjectAnimator animTrY = ObjectAnimator.ofFloat(cardView,
                "translationY",DisplayUtils.dp2Px(100), 0);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(cardView,
                "scaleX", 0, 1.2f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(cardView,
                "scaleY", 0, 1.2f);
        ObjectAnimator animRotY = ObjectAnimator.ofFloat(cardView,
                "rotationY", 180f, 0);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(cardView, "alpha",
                0, 1f);
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.playTogether(animTrY, animScaleX, animScaleY, animRotY,
                animAlpha);
        setAnim.setDuration(520);

        animScaleX = ObjectAnimator.ofFloat(cardView, "scaleX", 1.2f, 1f);
        animScaleY = ObjectAnimator.ofFloat(cardView, "scaleY", 1.2f, 1f);
        AnimatorSet setScaleAnim = new AnimatorSet();
        setScaleAnim.playTogether(animScaleX, animScaleY);
        setScaleAnim.setDuration(240);

        // Grid slots use the card size at 0.6 scale, with five equal gaps across four columns.
        final int cardWidth = (int) (DisplayUtils.dp2Px(86) * 0.6);
        final int cardHeight = (int) (DisplayUtils.dp2Px(106) * 0.6);
        final int verticalGap = (DisplayUtils.getScreenWidth() - cardWidth * 4) / 5;
        // Indexes 0-3 fill row 0, 4-7 row 1, and 8-9 take columns 1 and 2 of row 2 because of the
        // shift below.
        int col = index % 4;
        // the last row is shifted one column to the right
        if (index >= 8) {
            col++;
        }
        int row = index / 4;

        // Offsets are measured from the card's starting spot, centered horizontally and 150dp from
        // the top. Example at 360dp wide and density 1: card 51x63, gap 31; index 5 gives x = 31 +
        // 51 - 122 = -40 and y = 31 + 63 - 150 = -56.
        int offsetX = col * verticalGap + col * cardWidth - ((DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(116)) / 2);
        int offsetY = row * verticalGap + row * cardHeight - DisplayUtils.dp2Px(150);

        ObjectAnimator animTrX = ObjectAnimator.ofFloat(cardView,
                "translationX", 0, offsetX);
        animTrY = ObjectAnimator.ofFloat(cardView, "translationY", 0, offsetY);
        animScaleX = ObjectAnimator.ofFloat(cardView, "scaleX",
                1f, 0.6f);
        animScaleY = ObjectAnimator.ofFloat(cardView, "scaleY", 1f,
                0.6f);
        AnimatorSet setSmallAnim = new AnimatorSet();
        setSmallAnim.playTogether(animTrX, animTrY, animScaleX, animScaleY);
        setSmallAnim.setDuration(200);
        // After growing in, the card waits 120ms and then takes 200ms to shrink to 0.6 and move
        // into its slot.
        setSmallAnim.setStartDelay(120);

        AnimatorSet animAll = new AnimatorSet();
        animAll.playSequentially(setAnim, setScaleAnim, setSmallAnim);
        animAll.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The chain goes on from this card's end, so cards appear one after another, not
                // all at once.
                showRewards(index + 1);
            }
        });
        if(mJumpTenRewardsAnim) {
            // When a skip was requested, child animations run with zero duration, so each
            // remaining card jumps to its slot almost at once and the chain finishes quickly.
            animAll.setDuration(0);
        }
        animAll.start();
    }

    private void showOthersBetAnimation(String avatarUrl, View targetView) {
        if (targetView == null) {
            return;
        }

        String itemId = (String) targetView.getTag();
        // Only all-digit tags are used, so the parse below never sees letters; a null tag ends the
        // animation here.
        if (itemId == null || !TextUtils.isDigitsOnly(itemId)) {
            return;
        }

        // The ten-item becomes role 7 and other tags keep their number, all shifted to start at 0:
        // item "2" gives 1 and the ten-item gives 6.
        int roleId = Integer.parseInt(isBoxItemTenSelected(targetView)?
                "7" : itemId) - 1;
        // Roles 0-2 get a 92dp vertical offset and all higher roles 162dp before the base overload
        // animates.
        int offsetY = roleId < 3 ? DisplayUtils.dp2Px(92) : DisplayUtils.dp2Px(162);
        showOthersBetAnimation(avatarUrl, targetView, roleId, offsetY   );
    }
}
