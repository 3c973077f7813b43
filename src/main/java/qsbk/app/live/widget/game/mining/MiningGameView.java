/*
 * A live-room mining game panel: it shows a silver and a gold mine switch, a row of area tabs for
 * the chosen mine and a five-column grid of dig spots, and tapping a spot posts a draw request.
 * Showing the content loads the page config and starts a notice poll on mHandler. Hiding it stops
 * the poll and posts an exit call. mBoxId holds the chosen mine_tp, and mGoldAreaIndex or
 * mSilverAreaIndex picks the round inside it; most lookups pass through isGoldMine and
 * getMineInfo. Pushed update messages patch rounds in place and reload the config when a round is
 * unknown. The flags isInRequest and mDrawingMine keep config loads and draws from overlapping.
 */
package qsbk.app.live.widget.game.mining;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.core.stat.StatLogger;
import qsbk.app.core.ext.RecyclerViewExtKt;
import qsbk.app.core.ext.ViewExt;
import qsbk.app.core.ext.UiExtKt;
import qsbk.app.core.ext.FrescoImageKt;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.ui.ninepatch.FrescoNinePatchView;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.BannerJumpHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.core.widget.imagepicker.recyclerview.ItemClickSupport;
import qsbk.app.core.widget.recyclerview.SimpleItemDecoration;
import qsbk.app.live.R;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessageContent;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.widget.game.GameView;

/**
 * Implements EmptyClickListener so that tapping retry on the failure placeholder calls
 * onEmptyClick, which reloads the config and resets the area indices.
 */
public class MiningGameView extends GameView implements EmptyPlaceholderView.EmptyClickListener {
    private final static String TAG = "MiningGameView";
    /**
     * CLICK_GOLD and CLICK_SILVER are the values that outside code may store in the static
     * mChangeBoxId.
     */
    public static int CLICK_GOLD = 1;
    public static int CLICK_SILVER = 2;
    /**
     * Static, so every instance shares it. While it is not -1, the next config load that has both
     * mine types switches mBoxId to gold for CLICK_GOLD, or to silver for any other value, then
     * sets it back to -1.
     */
    public static int mChangeBoxId = -1;
    private EmptyPlaceholderView mEmptyView;
    /**
     * Starts as an empty MiningInfo so that the isEmpty checks work before the first load. Each
     * successful load replaces the whole object.
     */
    private MiningInfo mConfig = new MiningInfo();
    private MiningTextSwitcher mTextSwitcher;

    private RecyclerView mTabLayout;
    private MultiTypeAdapter mTabAdapter;

    private View containerTab;
    private SimpleDraweeView ivTab;
    private FrescoNinePatchView ivTabBg;
    private TextView mItemBox1;
    private TextView mItemBox2;

    private SimpleDraweeView ivBigPic;
    private SimpleDraweeView ivRecordPic;
    private SimpleDraweeView ivBalancePic;
    private SimpleDraweeView ivDescIcon;
    private SimpleDraweeView ivRankIcon;
    private SimpleDraweeView ivRecordIcon;

    private BannerView bannerView;

    private MiningSelectionList mGoldDataSet;
    private MiningSelectionList mSilverDataSet;

    private TextView tvFreeCount;

    /**
     * Builds both selection lists if either one is still null. It returns the gold list when
     * mBoxId matches the first gold round's type and the silver list otherwise, which includes the
     * case where no config has loaded yet.
     */
    private MiningSelectionList getDataSet() {
        boolean isGold = isGoldMine(mBoxId);
        if (mGoldDataSet == null || mSilverDataSet == null) {
            updateTabDataSet();
        }
        if (isGold) {
            return mGoldDataSet;
        }
        return mSilverDataSet;
    }

    /**
     * Holds a server mine_tp value, not a box position. The start value 1 matches the first tag on
     * item_box_1 until the config replaces both tags.
     */
    private int mBoxId = 1;//当前是黄金还是白银

    private FrescoNinePatchView mMineBg;
    private RecyclerView mRecyclerView;
    private MiningGameAdapter mAdapter;
    private List<MiningInfo.MiningItem> mItems;

    private MiningDrawTipsDialog mTipsDialog;
    private BaseDialog mResultDialog;

    /**
     * The area index is kept per mine type, so switching between gold and silver returns to the
     * area last used for that type. A negative or too-large index makes getMineInfo return null.
     */
    private int mGoldAreaIndex = 0;
    private int mSilverAreaIndex = 0;

    private MiningRecords mMiningNotice;
    /**
     * Set when a config request starts. Only onSuccess and onFailed clear it, so later calls made
     * during a request are dropped, not queued.
     */
    private boolean isInRequest;

    /**
     * Stays at 60 seconds until the first notice response supplies itv_ts.
     */
    private int mRefreshNoticeInterval = 60;
    /**
     * Posted only from the onFinished of onLoadNotices. hideContent and release remove it, which
     * ends the polling loop.
     */
    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    public MiningGameView(Context context) {
        super(context);
    }

    public MiningGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiningGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mining;
    }

    /**
     * Every time the panel opens it reloads the config with loadBalance true, so the area tabs go
     * back to the server's starting indices.
     */
    @Override
    public void showContent() {
        super.showContent();
        onLoad(true);
    }

    /**
     * The dialogs are dismissed and their references dropped, so the next draw or big reward
     * builds fresh ones.
     */
    @Override
    public void hide() {
        super.hide();
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }
        if (mResultDialog != null && mResultDialog.isShowing()) {
            mResultDialog.dismiss();
            mResultDialog = null;
        }
    }

    /**
     * Clearing the stat game id here means the next session's draws are logged under a new UUID.
     */
    @Override
    public void hideContent() {
        super.hideContent();
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        HttpClient.getInstance().post("https://live.host.example/mine/page/exit", new ApiRequestCallback(), "game_mining_close", true);
        resetStatGameId();
    }

    public void resetStatGameId() {
        StatLogger.debug(TAG, "resetStatGameId() called");
        mStatGameId = null;
    }

    @NonNull
    private ColorStateList createColorStateList(int selected, int pressed) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[0]
        };
        int[] colors = new int[]{
                selected,
                pressed
        };

        return new ColorStateList(states, colors);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();

        // Shows the cached balance from the shared provider before the config request returns its
        // own figures.
        onUpdateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(), AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
        mTextSwitcher = findViewById(R.id.text_switcher);
        mTextSwitcher.setCallback(this::onTextSwitcherClick);

        containerTab = findViewById(R.id.container_tab);
        ivTab = findViewById(R.id.iv_tab);
        ivTabBg = findViewById(R.id.iv_tab_bg);
        mItemBox1 = findViewById(R.id.item_box_1);
        // The tags 1 and 2 are placeholders. onSuccess of onLoadConfig overwrites them with the
        // silver and gold mine_tp values, and onClick copies the tag into mBoxId.
        mItemBox1.setTag(1);
        mItemBox1.setOnClickListener(this);
        mItemBox1.setSelected(true);
        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag(2);
        mItemBox2.setOnClickListener(this);


        // mItems is the same list object the adapter holds, so onUpdateGameItems must refill it in
        // place and never assign a new list.
        mItems = new ArrayList<>();
        mAdapter = new MiningGameAdapter(getContext(), mItems);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is passed on as the mine_idx string of the draw request.
                com.bytedance.applog.tracker.Tracker.onItemClick(parent, view, position, id);
                toDrawMine(String.valueOf(id), position);
            }
        });

        mMineBg = findViewById(R.id.mine_bg);
        mRecyclerView = findViewById(R.id.mine_items);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        clearBalanceSwitchBg();

        tvFreeCount = findViewById(R.id.tv_free_count);
        tvFreeCount.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty);

        //add tab
        mTabLayout = findViewById(R.id.tl_mining_area);
        findViewById(R.id.tv_history).setOnClickListener(this);

        mTabAdapter = new MultiTypeAdapter();
        mTabAdapter.register(MiningItem.class, new MiningGameTabItemDelegate());

        // Padding and item gap scale with screen width. On a 1080 px screen, 1080 × 0.0436 gives
        // 47 px of padding and 1080 × 0.0244 gives a 26 px gap.
        mTabLayout.setPadding((int) (DisplayUtils.getScreenWidth() * 0.043589745F), 0, 0, 0);
        mTabLayout.addItemDecoration(new SimpleItemDecoration(getContext(), 0, (int) (DisplayUtils.getScreenWidth() * 0.024358975F), 0));
        mTabLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTabLayout.setAdapter(mTabAdapter);
        ItemClickSupport.addTo(mTabLayout).setOnItemClickListener((view, position, item) -> onAreaTabSelected(view, position, item));

        ivBigPic = findViewById(R.id.bg);
        ivRecordPic = findViewById(R.id.text_switcher_bg);
        ivBalancePic = findViewById(R.id.balance_bg);
        ivDescIcon = findViewById(R.id.btn_help);
        ivRankIcon = findViewById(R.id.tv_history);
        ivRecordIcon = findViewById(R.id.btn_mvp);

        bannerView = findViewById(R.id.banner);
        bannerView.setOnBannerViewItemClickListener((view, item) -> onBannerItemClick(view, item));
    }

    private void onBannerItemClick(View v, Banner item) {
        FragmentActivity activity = ViewExt.extGetActivity(this);
        if (activity != null) {
            BannerJumpHelper.handleBannerClickJump(activity, item);
        }
    }

    private void onTextSwitcherClick(int pos) {
        launchHistory();
    }

    /**
     * Returns the server's area number for the selected round of that mine. When no round is
     * found, because the config is not loaded or the index is out of range, it falls back to index
     * + 1, so index 0 reports area 1.
     */
    private int boxArea(int boxId) {
        MiningInfo.MiningRound mineInfo = getMineInfo(boxId);
        if (mineInfo != null) {
            return mineInfo.area;
        }
        return boxAreaIndex(boxId) + 1;
    }

    private int boxAreaIndex(int boxId) {
        if (isGoldMine(boxId)) {
            return mGoldAreaIndex;
        } else {
            return mSilverAreaIndex;
        }
    }

    /**
     * Only the current mine type's index changes, and only for a new, non-negative position. The
     * data set still marks the tapped tab even when nothing changed. isChanged decides whether a
     * page-exposure stat is sent. The countdown is hidden because it belonged to the area that was
     * shown before.
     */
    private void onAreaTabSelected(RecyclerView parent, int position, View itemView) {
        boolean isChanged = false;
        boolean isGold = isGoldMine(mBoxId);
        if (isGold) {
            if (mGoldAreaIndex != position && position >= 0) {
                mGoldAreaIndex = position;
                isChanged = true;
            }
        } else {
            if (mSilverAreaIndex != position && position >= 0) {
                mSilverAreaIndex = position;
                isChanged = true;
            }
        }
        MiningSelectionList dataSet = getDataSet();
        dataSet.select(position);

        RecyclerViewExtKt.extNotify(mTabLayout);
        onUpdateGameItems(false, isChanged);
        hideCountDown();
    }

    /**
     * Gold is decided only by the first gold round's mine_tp. With no gold rounds in the config,
     * every box id counts as silver.
     */
    private boolean isGoldMine(int boxId) {
        MiningInfo.MiningRound goldInfo = mConfig.firstGoldInfo();
        return goldInfo != null && goldInfo.mine_tp == boxId;
    }

    private void onLoad(boolean loadBalance) {
        onLoadConfig(loadBalance);
        onLoadNotices();
    }

    /**
     * The separator depends on whether big_url already has a query. For example, "h?a=1" with mine
     * 2 in area 3 becomes "h?a=1&mine_tp=2&area_idx=3". area_idx carries the area number from
     * currentArea, not the list index.
     */
    private void launchHistory() {
        String urlLink = mConfig.big_url;
        if (!TextUtils.isEmpty(urlLink)) {
            String query = urlLink.contains("?") ? "&" : "?";
            urlLink = urlLink + query + "mine_tp=" + mBoxId + "&area_idx=" + currentArea();
            FullScreenWebActivity.launch(mActivity, urlLink);
        }
    }

    private void onUpdateFreeCount() {
        boolean isGold = isGoldMine(mBoxId);
        int freeCount = isGold ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        // The shovel icon and the count follow the current mine type. INVISIBLE, rather than GONE,
        // keeps the row's space when the count is zero.
        tvFreeCount.setCompoundDrawablesWithIntrinsicBounds(isGold ? R.drawable.live_game_mining_shovel_gold : R.drawable.live_game_mining_shovel_silver, 0, 0, 0);
        tvFreeCount.setText(String.format("免费挖矿次数: %d", freeCount));
        tvFreeCount.setVisibility(freeCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clears the grid and refills it from the selected round's items, leaving it empty when there
     * is no round. The notice texts switch to the records of the same type. The exposure stat
     * fires only for a tab click or a changed area index.
     */
    private void onUpdateGameItems(boolean clickTab, boolean indexChanged) {
        boolean isGold = isGoldMine(mBoxId);
        mItems.clear();
        MiningInfo.MiningRound area = getMineInfo();
        if (area != null) {
            if (area.items != null) {
                mItems.addAll(area.items);
            }
        }
        mAdapter.setMineType(isGold);
        RecyclerViewExtKt.extNotify(mRecyclerView);
        if (mMiningNotice != null) {
            mTextSwitcher.setTexts(isGold ? mMiningNotice.g_records : mMiningNotice.s_records);
        }
        onUpdateFreeCount();
        if (clickTab || indexChanged) {
            GameStat.statMiningPageExpose(areaStat(mBoxId));
        }
    }

    /**
     * Builds the stat label from the area number, e.g. gold area 3 gives "金矿3号".
     */
    public String areaStat(int boxId) {
        boolean isGold = isGoldMine(boxId);
        String areaDesc = "";
        if (isGold) {
            areaDesc = String.format("金矿%s号", "" + boxArea(boxId));
        } else {
            areaDesc = String.format("银矿%s号", "" + boxArea(boxId));
        }
        return areaDesc;
    }

    /**
     * Creates a UUID the first time it is needed and reuses it for every draw until
     * resetStatGameId clears it. That happens on a box switch, a config reload with silver info, a
     * big-reward dialog and hideContent.
     */
    @NonNull
    private String getStatGameId() {
        if (mStatGameId == null) {
            mStatGameId = UUID.randomUUID();
        }
        return mStatGameId.toString();
    }

    private UUID mStatGameId;


    /**
     * 获取公告
     */
    private void onLoadNotices() {
        // Any pending refresh is removed first so only one is ever queued. onFinished reposts it
        // whatever the outcome while the content is visible, so polling goes on after failures.
        // The interval is in seconds: an
        // itv_ts of 30 polls every 30000 ms.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        HttpClient.getInstance().get("https://live.host.example/mine/draw/bigrecord", new RequestCallback() {
            @Override
            public void onFinished() {
                if (mActivity != null && isContentVisible()) {
                    mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
                }
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                mMiningNotice = BaseResponseExKt.getResponse(baseResponse, new TypeToken<MiningRecords>() {
                });
                if (mMiningNotice != null) {
                    mRefreshNoticeInterval = mMiningNotice.itv_ts;
                    mTextSwitcher.setTexts(isGoldMine(mBoxId) ? mMiningNotice.g_records : mMiningNotice.s_records);
                }
            }
        }, "notices", true);
    }


    /**
     * 获取配置
     */
    private void onLoadConfig(boolean loadBalance) {
        // Only one config request runs at a time. A retry with loadBalance true is dropped if a
        // refresh is already pending.
        if (isInRequest) {
            return;
        }
        isInRequest = true;
        HttpClient.getInstance().get("https://live.host.example/mine/page/info", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mActivity.getRoomId()));
                return params;
            }

            @Override
            public void onPreExecute() {
                // The progress spinner appears only on the first load. Later reloads keep the
                // current content on screen.
                if (mConfig.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                isInRequest = false;
                // Captured before mConfig is replaced, so that the code below can tell the first
                // successful load from a refresh.
                boolean isConfigEmpty = mConfig.isEmpty();
                MiningInfo result = BaseResponseExKt.getResponse(baseResponse, new TypeToken<MiningInfo>() {
                });
                if (result != null) {
                    mConfig = result;
                    mAdapter.config = mConfig.ui_conf;
                    // Rebuilds the tab data sets with the old indices and reapplies the skin and
                    // banners. When loadBalance is true, the indices are reset further down.
                    updateTabDataSet();
                    int showG = mConfig.show_g;
                    // show_g is a bit mask: value 2 shows the first box and value 1 shows the
                    // second. 3 shows both, 2 only the first and 1 only the second.
                    mItemBox1.setVisibility((showG & 2) == 2 ? VISIBLE : GONE);
                    mItemBox2.setVisibility((showG & 1) == 1 ? VISIBLE : GONE);
                    // Half width applies when the second box is hidden. resetTabWidth then makes
                    // the tab background the tab image width plus 3dp.
                    boolean isHalf = (showG & 1) != 1;
                    remeasureTab(isHalf);
                    MiningInfo.MiningRound silverInfo = mConfig.firstSilverInfo();
                    if (silverInfo != null) {
                        // The first box is bound to the silver type and the second to the gold
                        // type, so onClick reads the real mine_tp from the tag.
                        mItemBox1.setTag(silverInfo.mine_tp);
                        resetStatGameId();
                    }
                    MiningInfo.MiningRound goldInfo = mConfig.firstGoldInfo();
                    if (goldInfo != null) {
                        mItemBox2.setTag(goldInfo.mine_tp);
                    }
                    // On the first load the view starts on silver. If the silver box is hidden,
                    // the gold box loses its left margin and is clicked through onClick, which
                    // switches mBoxId to the gold type.
                    if (isConfigEmpty) {
                        if (silverInfo != null) {
                            mBoxId = silverInfo.mine_tp;
                        }
                        if (mItemBox1.getVisibility() == GONE) {
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mItemBox2.getLayoutParams();
                            layoutParams.leftMargin = 0;
                            mItemBox2.performClick();
                        }
                    }
                    mItemBox1.setSelected(false);
                    mItemBox2.setSelected(false);
                    if (silverInfo != null && goldInfo != null) {
                        boolean isChanged = false;
                        // A pending mChangeBoxId request overrides the current box, and the
                        // indicator animates only in that case.
                        if (mChangeBoxId != -1) {
                            isChanged = true;
                            if (mChangeBoxId == CLICK_GOLD) {
                                mBoxId = goldInfo.mine_tp;
                            } else {
                                mBoxId = silverInfo.mine_tp;
                            }
                            mChangeBoxId = -1;
                        }
                        if (isChanged) {
                            updateBoxIndicator();
                        }
                        if (mBoxId == silverInfo.mine_tp) {
                            mItemBox1.setSelected(true);
                        } else {
                            mItemBox2.setSelected(true);
                        }
                    }

                    // A full load resets both area indices to the server's starting rounds. A
                    // refresh with loadBalance false keeps the areas the user picked.
                    if (loadBalance) {
                        mGoldAreaIndex = result.initIndexOfGold();
                        mSilverAreaIndex = result.initIndexOfSilver();
                        mGoldDataSet.setData(getGoldAreas(), mGoldAreaIndex, mConfig);
                        mSilverDataSet.setData(getSilverAreas(), mSilverAreaIndex, mConfig);
                    }
                    onUpdateGameItems(loadBalance || isConfigEmpty, loadBalance);
                    updateTabData();
                    // The server balance is written to the shared provider so that other views
                    // read the same figures.
                    long diamond = mConfig.coin;
                    long coin = mConfig.package_coin;
                    AppHelper.getInstance().getUserInfoProvider().setBalance(diamond, coin);
                    onUpdateBalance(diamond, coin);
                }
                // The placeholder is hidden after any success, even when the response could not be
                // parsed.
                mEmptyView.hide();
            }

            @Override
            public void onFailed(int code, String message) {
                isInRequest = false;
                if (mConfig.isEmpty()) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, MiningGameView.this);
                }
            }
        });
    }

    /**
     * The diamond balance shows a negative value as 0. The package coin is shown only when it is
     * not negative; otherwise the old text stays.
     */
    private void onUpdateBalance(long balance, long packageCoin) {
        if (isUsingDiamond()) {
            tvBalance.setText(String.valueOf(balance > 0 ? balance : 0));
        } else {
            if (packageCoin >= 0) {
                tvBalance.setText(String.valueOf(packageCoin));
            }
        }
    }

    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        onUpdateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(), AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
    }

    @Override
    public void updateBalance(long diamond, long coin) {

    }

    /**
     * When the countdown ends it is hidden and the config reloads without resetting the areas, so
     * the next round shows in the same tab.
     */
    @Override
    protected void doCountDownFinish() {
        View container = findViewById(R.id.container_count_down);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (mActivity != null) {
            onLoadConfig(false);
        }
    }

    /**
     * Dropped when the countdown is already visible, so a second big reward during a countdown
     * shows nothing. After one second it shows the countdown, whatever the activity state. The
     * result dialog appears only while the activity is resumed and not finishing, and it replaces
     * any dialog still shown.
     */
    public void showDrawBigReward(LiveRoomUser owner, MiningInfo.MiningItem mineItem) {
        View container = findViewById(R.id.container_count_down);
        if (mActivity == null || mineItem == null || container.getVisibility() == VISIBLE
        ) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                duration = 4L;
                zoomInCountDownTimer();
                if (mActivity == null || mActivity.isFinishing() || !mActivity.isOnResume) {
                    return;
                }
                if (mResultDialog != null && mResultDialog.isShowing()) {
                    mResultDialog.dismiss();
                }
                mResultDialog = new MiningDrawResultDialog(mActivity, owner, mineItem);
                mResultDialog.setCanceledOnTouchOutside(false);
                mResultDialog.show();
                resetStatGameId();
            }
        }, 1000);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_box_1 || v.getId() == R.id.item_box_2) {
            // Box tags hold mine_tp values. Tapping the box that is already selected does nothing.
            int boxId = (int) v.getTag();
            if (mBoxId != boxId) {
                // mBoxId must change before onUpdateGameItems and updateTabData, because both read
                // it to choose the gold or silver data.
                mBoxId = boxId;
                mItemBox1.setSelected(false);
                mItemBox2.setSelected(false);
                v.setSelected(true);
                resetStatGameId();
                onUpdateGameItems(true, false);
                updateTabData();
                updateBoxIndicator();
                hideCountDown();
            }
        } else if (v.getId() == R.id.tv_history) {
            launchHistory();
        } else if (v.getId() == R.id.btn_help) {
            // The help page depends on the current mine type.
            FullScreenWebActivity.launch(mActivity, isGoldMine(mBoxId) ? "https://static.host.example/appWebPage/mining/gold.html" : "https://static.host.example/appWebPage/mining/silver.html");
        } else if (v.getId() == R.id.btn_mvp) {
            // Unlike launchHistory, only mine_tp is appended to my_url; the area is left out.
            String urlLink = mConfig.my_url;
            if (!TextUtils.isEmpty(urlLink)) {
                String query = urlLink.contains("?") ? "&" : "?";
                urlLink = urlLink + query + "mine_tp=" + mBoxId;
                FullScreenWebActivity.launch(mActivity, urlLink);
            }
        } else if (v.getId() == R.id.tv_free_count) {
            boolean isGold = isGoldMine(mBoxId);
            // Uses the server's free-dig text for the current type when one is present, and the
            // built-in string otherwise.
            String freeTips = isGold ? mConfig.g_free_toast : mConfig.s_free_toast;
            if (TextUtils.isEmpty(freeTips)) {
                ToastUtils.Short(R.string.live_game_mining_use_shovel_tips);
            } else {
                ToastUtils.Short(freeTips);
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void release() {
        super.release();
        // Stops the notice poll so the runnable does not run after the view is released.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    @Override
    public void onEmptyClick(View view) {
        // A retry counts as a full load, so the area indices reset as they do when the panel
        // opens.
        onLoadConfig(true);
    }

    /**
     * Does nothing if the view is not attached, so the width stays as it was. If the view is
     * already laid out, it resizes now. Otherwise a one-shot layout listener resizes it once
     * measured widths are available, because before layout they read 0.
     */
    public void remeasureTab(boolean isHalf) {
        View view = ivTabBg;
        if (view == null) {
            return;
        }

        if (!view.isAttachedToWindow()) {
            return;
        }
        if (ViewCompat.isLaidOut(view)) {
            resetTabWidth(isHalf, view);
            return;
        }

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                resetTabWidth(isHalf, view);
            }
        });

    }

    /**
     * 获取当前界面正在展示的页卡
     */
    private int currentArea() {
        return boxArea(mBoxId);
    }

    private int currentAreaIndex() {
        return boxAreaIndex(mBoxId);
    }

    /**
     * Half width is the tab image width plus 3dp. Full width is the parent's measured width. The
     * new width is applied only when layout params exist.
     */
    private void resetTabWidth(boolean isHalf, View view) {
        int width;
        if (isHalf) {
            width = ivTab.getMeasuredWidth() + UiExtKt.getDp(3);
        } else {
            width = ((View) view.getParent()).getMeasuredWidth();
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        }
    }

    private List<MiningInfo.MiningRound> getSilverAreas() {
        return mConfig.s_mine_info_all;
    }

    private List<MiningInfo.MiningRound> getGoldAreas() {
        return mConfig.g_mine_info_all;
    }

    /**
     * A valid ui_conf loads remote images, with built-in drawables as placeholders where given.
     * The backgrounds of the nine-patch views are cleared first so the built-in art does not show
     * behind the remote one. Without a valid ui_conf the built-in backgrounds are set. The banner
     * row is hidden when the list is null or empty.
     */
    private void updateUIConfig() {
        MiningUIConfig config = mConfig.ui_conf;
        if (config != null && config.isValid()) {
            FrescoImageKt.load(ivBigPic, config.getBg_pic(), R.drawable.live_game_mining_bg);
            FrescoImageKt.load(ivTab, config.getTab_button_pic(), R.drawable.live_game_mining_tab);
            FrescoImageKt.load(ivRecordPic, config.getRecord_bg_pic());
            FrescoImageKt.load(ivBalancePic, config.getBalance_bg_pic());
            FrescoImageKt.load(ivDescIcon, config.getDesc_icon(), R.drawable.live_game_mining_help);
            FrescoImageKt.load(ivRankIcon, config.getRank_icon(), R.drawable.live_game_mining_history);
            FrescoImageKt.load(ivRecordIcon, config.getMy_record_icon(), R.drawable.live_game_mining_mvp);
            ivTabBg.setBackground(null);
            ivTabBg.load(config.getTab_bg_pic());

            mMineBg.setBackground(null);
            mMineBg.load(config.getArea_bg_pic());

            mItemBox1.setTextColor(createColorStateList(config.titleSelectColor(), config.titleUnselectColor()));
            mItemBox2.setTextColor(createColorStateList(config.titleSelectColor(), config.titleUnselectColor()));
        } else {
            ivTabBg.setBackgroundResource(R.drawable.live_game_mining_tab_bg);
            mMineBg.setBackgroundResource(R.drawable.live_game_mining_content);
        }

        // banner
        List<Banner> banners = mConfig.banners;
        if (banners != null && banners.size() > 0) {
            bannerView.setVisibility(VISIBLE);
        } else {
            bannerView.setVisibility(GONE);
        }
        bannerView.handleBanner(mConfig.banners);
    }

    /**
     * Creates the two selection lists on first use and refills both from the current config, using
     * the current area indices.
     */
    private void updateTabDataSet() {
        if (mGoldDataSet == null) {
            mGoldDataSet = new MiningSelectionList();
        }
        mGoldDataSet.setData(getGoldAreas(), mGoldAreaIndex, mConfig);
        if (mSilverDataSet == null) {
            mSilverDataSet = new MiningSelectionList();
        }
        mSilverDataSet.setData(getSilverAreas(), mSilverAreaIndex, mConfig);
        updateUIConfig();
    }

    private void updateTabData() {
        // The tab row always shows the data set of the current mine type.
        mTabAdapter.setItems(getDataSet().getDataList());
        RecyclerViewExtKt.extNotify(mTabLayout);
    }

    @Override
    public void loadGameData(LiveGameMessage gameMessage) {
        // Only mining update messages are handled; any other game message is ignored.
        if (!(gameMessage instanceof LiveGameMiningUpdateMessage)) {
            return;
        }

        LiveGameMiningUpdateMessageContent liveGameMessage = (LiveGameMiningUpdateMessageContent) gameMessage.getLiveMessageContent();
        MiningInfo.MiningRound roundInfo = mConfig.getInfoById(liveGameMessage.type, liveGameMessage.area, liveGameMessage.roundId);
        // A round missing from the local config means the config is out of date, so it is reloaded
        // instead of patched.
        if (roundInfo == null) {
            onLoadConfig(false);
            return;
        }
        // The round's progress and dig-spot fields are updated even while the content is hidden,
        // so the data is current when the panel is next shown.
        roundInfo.process_bar = liveGameMessage.progress;
        RecyclerViewExtKt.extNotify(mTabLayout);
        List<MiningInfo.MiningItem> items = roundInfo.items;
        int index = liveGameMessage.index;
        if (items == null || index >= items.size()) {
            return;
        }
        MiningInfo.MiningItem miningItem = items.get(index);
        if (miningItem == null) {
            return;
        }
        miningItem.g = liveGameMessage.gameId;
        miningItem.gi = liveGameMessage.giftPic;
        miningItem.n = liveGameMessage.giftName;
        miningItem.c = liveGameMessage.giftCount;
        miningItem.big = liveGameMessage.bigGift;

        if (!isContentVisible()) {
            return;
        }

        // Only the current mine type's grid is redrawn. The big-reward dialog opens only when the
        // message's area number matches the area on screen. A big reward in the other type reloads
        // the config.
        if (liveGameMessage.type == mBoxId) {
            // 应该展示奖励面板
            mAdapter.notifyDataSetChanged();
            if (liveGameMessage.area == currentArea() && miningItem.big == 1) {
                showDrawBigReward(liveGameMessage.liveUser, miningItem);
            }
        } else if (miningItem.big == 1) {
            onLoadConfig(false);
        }

    }

    private void hideCountDown() {
        View container = findViewById(R.id.container_count_down);
        if (container != null) {
            container.setVisibility(GONE);
        }
    }

    private void toDrawMine(String pos, int position) {

        // A confirmation dialog appears only when no free digs are left and the saved tips setting
        // for that type is on. Otherwise the draw starts at once with price 0. The confirmed price
        // is passed on to the stat.
        boolean isGold = isGoldMine(mBoxId);
        int free = isGold ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        boolean tipsFree = isGold ? AppSettings.INSTANCE.getMiningGoldTips() : AppSettings.INSTANCE.getMiningSilverTips();
        if (free <= 0 && tipsFree) {
            String tips = isGold ? mConfig.g_cost_tips : mConfig.s_cost_tips;
            int finalPrice = isGold ? mConfig.g_cost : mConfig.s_cost;
            mTipsDialog = new MiningDrawTipsDialog(mActivity, isGold, tips, finalPrice);
            mTipsDialog.setOnConfirmBtnClickListener(view -> onDrawConfirmed(pos, finalPrice, view));
            mTipsDialog.show();
        } else {
            onDrawMine(pos, 0);
        }

    }

    private void onDrawConfirmed(String pos, int price, View view) {
        onDrawMine(pos, price);
    }

    private boolean mDrawingMine = false;

    private MiningInfo.MiningRound getMineInfo() {
        return getMineInfo(mBoxId);
    }

    /**
     * Returns the round at the stored area index for the given type, or null when the list is
     * missing or the index is out of range.
     */
    private MiningInfo.MiningRound getMineInfo(int boxId) {
        if (isGoldMine(boxId)) {
            List<MiningInfo.MiningRound> goldAreas = getGoldAreas();
            if (goldAreas != null && goldAreas.size() > this.mGoldAreaIndex && this.mGoldAreaIndex >= 0) {
                return goldAreas.get(this.mGoldAreaIndex);
            }
        } else {
            List<MiningInfo.MiningRound> silverAreas = getSilverAreas();
            if (silverAreas != null && silverAreas.size() > this.mSilverAreaIndex && this.mSilverAreaIndex >= 0) {
                return silverAreas.get(this.mSilverAreaIndex);
            }
        }
        return null;
    }

    private void onDrawMine(String pos, int price) {
        if (mActivity == null) {
            return;
        }
        // Only one draw request runs at a time. A second tap shows a "committing" toast instead.
        if (mDrawingMine) {
            ToastUtils.Short(R.string.request_committing);
            return;
        }
        mDrawingMine = true;
        MiningInfo.MiningRound mineInfo = getMineInfo();
        // A missing round gives round id 0, and no request is sent for it.
        long roundId = mineInfo != null ? mineInfo.round_id : 0;
        if (roundId == 0) {
            mDrawingMine = false;
            return;
        }
        // The area is captured when the request starts, so the result is tagged with the area
        // where the dig began.
        int area = getMineInfo().area;
        HttpClient.getInstance().post("https://live.host.example/mine/draw", new RequestCallback() {

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                MiningDrawCost result = BaseResponseExKt.getResponse(baseResponse, new TypeToken<MiningDrawCost>() {
                });
                if (result != null) {
                    // Free counts come from the server after each draw, so the label and the next
                    // confirm check use the new numbers.
                    mConfig.s_free_cnt = result.s_free_cnt;
                    mConfig.g_free_cnt = result.g_free_cnt;
                    onUpdateFreeCount();
                    MiningInfo.MiningItem miningItem = result.draw_item;
                    if (miningItem != null) {
                        miningItem.a = area;
                        MiningInfo.MiningRound currentInfo = getMineInfo();
                        if (currentInfo != null && currentInfo.items != null) {
                            for (int i = 0; i < currentInfo.items.size(); i++) {
                                MiningInfo.MiningItem item = currentInfo.items.get(i);
                                // Finds the dig spot by its index field i in the round shown when
                                // the response arrives, and copies in the gift id and picture. The
                                // toast reads name x count, e.g. name "A" with count 2 gives
                                // "Ax2".
                                if (item.i == miningItem.i) {
                                    item.g = miningItem.g;
                                    item.gi = miningItem.gi;
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.Short(String.format("%sx%d", miningItem.n, miningItem.c));
                    }
                    mConfig.coin = result.coin;
                    mConfig.package_coin = result.package_coin;
                    AppHelper.getInstance().getUserInfoProvider().setBalance(mConfig.coin, mConfig.package_coin);
                    onUpdateBalance(mConfig.coin, mConfig.package_coin);
                    statMine(result, price);
                }

            }

            @Override
            public void onFailed(int code, String message) {
                // Codes -295 and -294 reload the config. Code -275 opens the pay dialog for
                // diamonds, shows a toast for the other currency, and shows the server message
                // when there is no activity.
                if (code == -295 || code == -294) {
                    onLoadConfig(false);
                }
                if (code == -275) {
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
                mDrawingMine = false;
            }

            @Override
            public void onFinished() {
                // onFinished clears the flag as well, so a draw that ends either way lets the next
                // tap through.
                mDrawingMine = false;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mine_tp", mBoxId + "");
                params.put("mine_idx", pos);
                LiveBaseActivity activity = mActivity;
                if (activity != null) {
                    params.put("room_id", String.valueOf(activity.getRoomId()));
                }
                params.put("round_id", String.valueOf(roundId));
                // coin_type is "0" for diamonds and "1" for the other currency.
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                params.put("area", getMineInfo().area + "");
                return params;
            }
        }, "lottery_draw", true);
    }

    private void statMine(MiningDrawCost result, int price) {
        if (result == null) {
            StatLogger.debug(TAG, "statMine: result is null, return");
            return;
        }
        MiningInfo.MiningItem mineItem = result.draw_item;
        if (mActivity == null || mineItem == null) {
            StatLogger.debug(TAG, "statMine: mActivity or mineItem is null, return");
            return;
        }
        int cost = result.cost;
        // When the server reports a cost of 0, the configured price of the current type is logged
        // instead.
        if (cost == 0) {
            cost = isGoldMine(mBoxId) ? mConfig.g_cost : mConfig.s_cost;
        }
        User anchor = mActivity.getAnchor();
        String reason = isGoldMine(mBoxId) ? "金矿" : "银矿";
        // The dig position is logged one-based (i = 0 is logged as 1). The last value is the area
        // label, e.g. gold area 2 gives "金矿2号".
        GameStat.statStone(anchor, reason, mineItem.i + 1, cost, mineItem.g, mineItem.n, getStatGameId(), mineItem.c, reason + mineItem.a + "号");
    }

    private void updateBoxIndicator() {
        // The indicator moves only when both boxes are visible; with a single box it stays where
        // it is.
        boolean hasTwoBox = mItemBox1.getVisibility() == View.VISIBLE && mItemBox2.getVisibility() == View.VISIBLE;
        if (!hasTwoBox) {
            return;
        }
        boolean isGold = isGoldMine(mBoxId);
        int parentWidth = containerTab.getWidth();
        int width = ivTab.getWidth();
        // Silver sits at x = 0 and gold at the parent width minus the tab width minus 4dp. For
        // example, a 600 px parent with a 290 px tab and 4dp = 12 px places gold at 298. The
        // animation always starts from the opposite end and takes 400 ms.
        float endValue = parentWidth - width - DisplayUtils.dp2Px(4);
        float silver = 0;
        float gold = endValue;
        float fromX = isGold ? silver : gold;
        float toX = isGold ? gold : silver;
        ObjectAnimator.ofFloat(ivTab, View.TRANSLATION_X, fromX, toX).setDuration(400).start();
    }
}
