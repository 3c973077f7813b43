package qsbk.app.live.ui;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TypefaceCache;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BarrageListAdapter;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.model.LiveSystemColorMessage;
import qsbk.app.live.presenter.WishGiftPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomTypefaceSpan;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.live.BigGiftBoxView;
import qsbk.app.live.widget.live.ProTopRankView;

/**
 * Base screen for a live room: owns the chat list, display queues, per-user count maps and
 * gift/barrage animation layers, and frees them all in releaseResource().
 */
public abstract class LiveBaseActivity extends StreamMediaActivity implements
        View.OnClickListener, View.OnTouchListener, UserCardDialog.UserCardListener,
        LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener2 {
    /**
     * Blocking deques, so producers and consumers on different threads can share these queues
     * without extra locking.
     */
    protected final LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    protected final LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    protected final LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();
    public boolean mLiving;
    /**
     * Read once when the activity is built; ensureNormalChatHeightInit() uses this value.
     */
    public int mScreenHeight = DisplayUtils.getScreenExactHeight();
    /**
     * 0 means "not computed yet"; see ensureNormalChatHeightInit().
     */
    public int mNormalChatHeight;
    public User mUser;
    public WishGiftPresenter mWishGiftPresenter;
    public GiftBox mGiftBox;
    public PkPresenter mPkPresenter;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public BarrageLayout mBarrageAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public UserEnterAnimView mUserEnterAnimView;
    public GlobalGiftView mGlobalGiftView;
    /**
     * Starts at 1, and refreshOnlineUserCount() never shows less than 1.
     */
    protected long mOnlineUserCount = 1;
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();
    protected List<LiveMessage> mLiveMessages = new LinkedList<>();
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    protected Map<String, Pair<String, String>> mAvatarFrameCacheMap = new HashMap<>();
    protected LiveMessageAdapter mAdapter;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected FavorLayout mFavorAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    protected ProTopRankView mTopThreeView;
    protected SVGAImageView frameViewGuard;
    protected TextView btnFollowAnchor;
    protected TextView tvOnlineUserCount;
    protected TextView tvGiftCountWeek;
    protected TextView tvGiftCountTotal;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;
    protected TextView tvBarrageSwitch;
    protected TextView tvDebugInfo;
    protected CommonEditText etComment;
    protected User mAtUser;
    protected String mAtUserName;
    protected long mGiftCount;
    protected long mGiftWeekCount;
    protected int mGuardCount;
    protected int mGiftWeekRank;
    private BigGiftBoxView mBigGiftBoxView;
    private PhoneStateReceiver mPhoneStateReceiver;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    private String mLiveChatRoomConnectSuccess;

    private void showFollowButton(int type, String avatarUrl) {
        btnFollowAnchor.setVisibility(View.VISIBLE);
        if (frameViewGuard != null) {
            frameViewGuard.setVisibility(View.GONE);
        }
    }


    /**
     * True when replaceMessage can be dropped in favour of message. Enter messages qualify only if
     * the level is at or below the marquee minimum and there is no enter animation; message's type
     * is not checked in that case. Type 48 messages qualify only when both sides are type 48, have
     * the same game user, origin and role, and message's bet total is at least the old one. Any
     * other type never qualifies.
     */
    private boolean canBeReplaced(LiveMessage message, LiveMessage replaceMessage) {
        if (replaceMessage == null) {
            return false;
        }
        if (replaceMessage.isEnterMessage()) {
            if (replaceMessage.getUserLevel() > TemplateUtils.instance().getEnterMarqueeMinLevel()
                    || ((LiveEnterMessage) replaceMessage).getEnterAnimId() != 0) {
                return false;
            }
        } else if (message.getMessageType() != 48
                || replaceMessage.getMessageType() != 48) {
            return false;
        } else {
            // Both casts rely on type 48 being carried only by LiveGameBetMessage.
            LiveGameBetMessage betMessage = (LiveGameBetMessage) message;
            LiveGameBetMessage replaceBetMessage = (LiveGameBetMessage) replaceMessage;
            if (betMessage.getGameUserId() != replaceBetMessage.getGameUserId()
                    || betMessage.getGameUserOrigin() != replaceBetMessage.getGameUserOrigin()
                    || betMessage.getRoleId() != replaceBetMessage.getRoleId()
                    || betMessage.getGameRoleBetTotal() < replaceBetMessage.getGameRoleBetTotal()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computed once; mPkPresenter must be set before the first call. Example with 2000 px screen,
     * density 3, PK height 600, status bar 75, no hidden nav: 2000 - 600 - 504 - 75 - 0 = 821 px,
     * above the 360 px floor, so it is kept.
     */
    private void ensureNormalChatHeightInit() {
        if (mNormalChatHeight == 0) {
            mNormalChatHeight = mScreenHeight - mPkPresenter.getPkHeight() - DisplayUtils.dp2Px(168)
                    - DisplayUtils.getStatusBarHeight() - getNavigationHideHeight();
            // A negative result falls back to 144 dp. A small positive result is raised to 120 dp,
            // so these two cases get different heights.
            if (mNormalChatHeight < 0) {
                mNormalChatHeight = DisplayUtils.dp2Px(144); //144
            } else if (mNormalChatHeight < DisplayUtils.dp2Px(120)) {
                mNormalChatHeight = DisplayUtils.dp2Px(120);
            }
        }
    }


    /**
     * 处理直播结束
     */
    private void onLiveClosed() {
        RemixLogger.d("LiveBaseActivity", "live close message");
        doLiveClose();
    }

    private void doUserLevelUp(LiveRoomUser liveRoomUser) {
        if (liveRoomUser != null) {
            showLevelDialog(liveRoomUser);
        }
    }

    /**
     * With several barrage styles the stored type stays at its current value, and the popup list
     * picks the real one later. One style switches straight to it; none switches to plain "on".
     */
    private void doTriggerBarrageSwitch() {
        String type = getBarrageType();
        if (isBarrageOn(type)) {
            type = "off";
        } else {
            List<BarrageData> barrageList = TemplateUtils.instance().getBarrageList();
            if (barrageList.size() == 1) {
                type = barrageList.get(0).type;
            } else if (barrageList.size() > 1) {
                showBarrageOptionList(barrageList);
            } else {
                type = "on";
            }
        }
        // The UI is updated before the choice is saved to settings.
        showBarrageSwitch(type);
        AppSettings.INSTANCE.setLiveBarrageSwitch(type);
    }

    /**
     * Keeps the @-mention only while the trimmed name still appears in the text. An empty name
     * always gives null. editText must not be null.
     */
    private User getAtUser(String editText) {
        boolean force = TextUtils.isEmpty(mAtUserName) || !editText.trim().contains(mAtUserName.trim());
        return force ? null : mAtUser;
    }

    private boolean isBarrageOn() {
        String type = getBarrageType();
        return isBarrageOn(type) && isBarrageSwitchOpen();
    }

    private String getBarrageType() {
        return AppSettings.INSTANCE.getLiveBarrageSwitch();
    }

    /**
     * Stat code: 0 when barrage is off, 3 for "b3", 1 for "b1" or any other type.
     */
    private int getCommentShowTypeForStat() {
        if (isBarrageOn()) {
            String type = getBarrageType();
            switch (type) {
                case "b3":
                    return 3;
                case "b1":
                default:
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Returns "" unless the newest chat entry is a connect message, so the isLast*Message checks
     * below are false when there is no such tip.
     */
    private String getLastConnectMessageContent() {
        if (mLiveMessages != null && mLiveMessages.size() > 0) {
            LiveMessage lastMessage = mLiveMessages.get(mLiveMessages.size() - 1);
            if (lastMessage != null && lastMessage.isConnectMessage()) {
                return lastMessage.getContent();
            }
        }
        return "";
    }

    private void onOnlineUserItemClick(View view, int position) {
        // Bounds check, since the list may have been cleared while a click was pending.
        if (position < mOnlineUsers.size()) {
            onUserNameClicked(mOnlineUsers.get(position).convertToUser());
        }
    }

    private void initBigGiftBox() {
        if (mBigGiftBoxView == null) {
            // The stub is gone after its first inflate and this lookup then returns null. The view
            // itself is found by its own id either way.
            ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_big_gift_box);
            if (viewStub != null) {
                viewStub.inflate();
            }
            mBigGiftBoxView = (BigGiftBoxView) findViewById(R.id.big_gift_box);
        }
    }

    /**
     * 判断最后一条消息是否为连接断开时的tips
     *
     * @return true 是，false 不是
     */
    private boolean isLastConnectFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectFailed)
                || content.equals(mLiveChatRoomConnectionLost);
    }

    /**
     * 判断是否为获取ip地址失败时的tips
     *
     * @return true 是，false 不是
     */
    private boolean isLastFetchIpAddressFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomFetchIpAddressFailedAndRetrying);
    }

    /**
     * 判断最后一条是否是正在连接中
     *
     * @return true 是， false 不是
     */
    private boolean isLastConnectingMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnecting);
    }

    private boolean isLastConnectSuccessMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectSuccess);
    }

    /**
     * Any editor action, including a null event, sends the comment and consumes the action.
     */
    private boolean onCommentEditorAction(TextView v, int actionId, KeyEvent event) {
        doSendComment();
        return true;
    }

    /**
     * When the input holds only the mention, a single delete clears the whole mention. Returning
     * false lets the edit text handle the key as usual.
     */
    private boolean onCommentKeyDown(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (mAtUserName != null) {
                if (getInputComment().equals(mAtUserName.trim())) {
                    mAtUserName = "";
                    etComment.setText("");
                }
            }
        }
        return false;
    }

    /**
     * Negative counts are shown as 0. Week rank shows as-is up to 100 and as "100+" beyond.
     */
    private void marqueeGiftCount() {
        if (tvGiftCountTotal == null || tvGiftCountWeek == null) return;
        if (mGiftCount < 0) {
            mGiftCount = 0;
        }
        if (mGiftWeekCount < 0) {
            mGiftWeekCount = 0;
        }
        //周星
        int start = getString(R.string.live_week_gift).indexOf("%");
        String content = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount));
        if (mGiftWeekRank > 0) {
            String rankStr = mGiftWeekRank <= 100 ? mGiftWeekRank + "" : "100+";
            content += "  |  " + getString(R.string.live_gift_week_rank, rankStr);
        }
        int color = getResources().getColor(R.color.remix_color_yellow);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        stringBuilder.setSpan(colorSpan, start, getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount)).length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        //本场
        int start2 = getString(R.string.live_gift_count).indexOf("%");
        String content2 = getString(R.string.live_gift_count, mGiftCount + " ");
        SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder(content2);
        // The same colour span object is also set on the week text above.
        stringBuilder1.setSpan(colorSpan, start2, content2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder1.setSpan(new CustomTypefaceSpan(TypefaceCache.getBloggerSansFontBoldItalic()), start2, content2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvGiftCountTotal.setText(stringBuilder1);
        tvGiftCountWeek.setText(stringBuilder);
    }

    /**
     * Returns true so the long click is consumed after copying.
     */
    private boolean onDebugInfoLongClick(View v) {
        AppHelper.copyToClipboard(getActivity(), tvDebugInfo.getText().toString());
        return true;
    }

    /**
     * 点击聊天室消息
     */
    private void onChatMessageClick(LiveMessage liveMessage, int messageBusinessType, String data, String url) {
        // A non-empty route URL takes priority over the business type. Unlisted types do nothing.
        if (!TextUtils.isEmpty(url)) {
            ARouter.getInstance().build(Uri.parse(url)).navigation();
            return;
        }
        switch (messageBusinessType) {
            case 1:
                doGameOption(1024, "聊天室");
                break;
            case 2:
                WebActivity.launch(getActivity(), data);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), data);
                break;
            case 4:
                NobleActivity.launch(getActivity(), getAnchor());
                break;
            case 5:
                UserTaskActivity.launch(getActivity(), 1, 1111);
                break;
            case 6:
                UserInfoHelper.get().toLive(getActivity(), data, 2);
                break;
            case 7:
                MarketActivity.launch(getActivity());
                break;
            case 8:
                toPayActivity();
                break;
            case 9:
                UserInfoHelper.get().toMain(getActivity(), data);
                break;
            case 10:
                BagActivity.launch(getActivity());
                break;
            case 11:
                showGiftId(data, false);
                break;
            case 12:
                doFollowAnchor();
                break;
            case 13:
                doShare();
                break;
            case 14:
                GuardActivity.launch(this, getAnchor(), 20001);
                break;
            case 15:
                doGameOption(1026, "聊天室");
                break;
            case 18:
                doGameOption(1027, "聊天室");
                break;
            case 19:
                // Only colour system messages can open the wish gift dialog; other messages with
                // type 19 are ignored.
                if (liveMessage instanceof LiveSystemColorMessage) {
                    LiveSystemColorMessage colorMsg = (LiveSystemColorMessage) liveMessage;
                    boolean isExpire = colorMsg.isExpire();
                    mWishGiftPresenter.doShowWishGiftDialog(isExpire, 2);
                }
                break;
        }
    }

    /**
     * 更新免费礼物数量
     */
    private void onUpdateFreeGiftCount(long giftId, int num) {
        if (mGiftBox != null) {
            int currentNum = TemplateUtils.instance().getGiftCountById(giftId);
            if (currentNum == num) {
                return;
            }
            TemplateUtils.instance().setGiftCountById(giftId, num);
            if (currentNum == 0) {
                mGiftBox.initGiftView();
            } else {
                boolean notifyAll = false; // 是否全局刷新
                if (num == 0) {
                    GiftData giftData = TemplateUtils.instance().getGiftDataById(giftId);
                    notifyAll = giftData != null && giftData.isFreeGift();
                    if (!notifyAll) {
                        List<GiftCategory> giftCategories = TemplateUtils.instance().getGiftCategories();
                        if (giftCategories != null) {
                            // 6 is the bag category
                            for (GiftCategory category : giftCategories) {
                                if (category.id == 6L && category.giftIds.contains(giftId)) {
                                    // Assumes mGiftBox is a LiveGiftBox; any other GiftBox would
                                    // throw here.
                                    if (((LiveGiftBox) mGiftBox).getCurrentCategoryId() != 6L) {
                                        ((LiveGiftBox) mGiftBox).setRefreshWhenSelectBag();
                                    } else {
                                        notifyAll = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                mGiftBox.notifyDataSetChanged(notifyAll);
            }
        }
    }

    /**
     * 更新守护数量.
     */
    private void onUpdateGuardCount(int count) {
        this.mGuardCount = count;
        // Only tvGuardCount1 is null-checked; tvGuardCount2 must be set whenever it is.
        if (tvGuardCount1 != null) {
            if (mGuardCount <= 0) {
                tvGuardCount1.setText(getString(R.string.live_guard_count_zero));
                tvGuardCount2.setText(getString(R.string.live_guard_count_zero));
            } else {
                tvGuardCount1.setText(getString(R.string.live_guard_count, mGuardCount));
                tvGuardCount2.setText(getString(R.string.live_guard_count, mGuardCount));
            }
        }
    }

    /**
     * 打开大宝箱
     */
    private void openBigGiftBox(LiveMessage message) {
        // Skipped in the special app build, so the stub is never inflated there.
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        // The message must be a LiveBigGiftBoxGotMessage, or the cast throws.
        mBigGiftBoxView.openBigGiftBox((LiveBigGiftBoxGotMessage) message);
    }

    /**
     * 主播继续直播
     */
    private void onLiveAuthorContinue() {
        RemixLogger.d("LiveBaseActivity", "live author continue");
        toStartLive();
    }

    /**
     * 刷新在线人数
     */
    private void refreshOnlineUserCount() {
        if (mOnlineUserCount < 1) {
            mOnlineUserCount = 1;
        }
        tvOnlineUserCount.setText(String.valueOf(mOnlineUserCount));
    }

    /**
     * 释放资源
     */
    private void releaseResource() {
        // The living flag and the registered activity are cleared first. Lists are cleared before
        // notifying adapters, so they redraw empty.
        mLiving = false;
        LiveHelper.setLivingActivity(null);
        hideConnecting();
        AppHelper.getInstance().getImageProvider().clearMemoryCaches();
        mLiveMessages.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.release();
        }
        if (mOnlineUserAdapter != null) {
            mOnlineUsers.clear();
            mOnlineUserAdapter.notifyDataSetChanged();
        }
        mShowQueue.clear();
        mShowLoveQueue.clear();
        mShowGiftQueue.clear();
        mEnterCountMap.clear();
        mFollowCountMap.clear();
        mLoveCountMap.clear();
        mShareCountMap.clear();
        mAvatarCacheMap.clear();
        mAvatarFrameCacheMap.clear();
        // These layers are used without null checks, so they must all be set before release runs.
        mFavorAnimLayout.releaseResource();
        mGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.releaseResource();
        mUserEnterAnimView.releaseResource();
        mGlobalGiftView.releaseResource();
        mBarrageAnimLayout.releaseResource();
        mGlobalBarrageAnimLayout.releaseResource();
        mTopThreeView.releaseResource();

        if (mBigGiftBoxView != null) {
            mBigGiftBoxView.release();
        }
        if (mPhoneStateReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered. Because the field
                // is nulled only after success, a failed attempt leaves it set and a later call
                // tries again.
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (frameViewGuard != null) {
            frameViewGuard.stopAnimation(true);
        }
    }

    private void relocationFreeGitView() {
        View view = findViewById(R.id.live_gift_entry_btn);
        if (view == null) {
            return;
        }
        // Posted so the entry button is laid out before its position is used.
        view.post(() -> showFreeGiftFromView(view));
    }

    /**
     * 滚动到底部
     */

    private void scrollToBottom() {
        postDelayed(mScrollToBottomRunnable);
    }

    private void sendFreeGift() {
        // mUser must be set before a free gift is sent.
        sendLiveMessageAndRefreshUI(LiveMessage.createFreeGiftMessage(mUser.getOriginId()));
    }

    /**
     * 显示弹幕选择列表
     */
    private void showBarrageOptionList(final List<BarrageData> barrageList) {
        BarrageListAdapter adapter = new BarrageListAdapter(this, barrageList);
        adapter.setOnItemClickListener((parent, view, position, id) -> onBarrageSwitchItemClick(barrageList, parent, view, position, id));
        showPopupListView(adapter, tvBarrageSwitch);
    }

    /**
     * 显示大宝箱
     */
    private void showBigGiftBox(LiveMessage message) {
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        // The message must be a LiveBigGiftBoxMessage, or the cast throws.
        mBigGiftBoxView.showBigGiftBox((LiveBigGiftBoxMessage) message);
    }

    private void showConfirmDialog(LiveMessage message, int confirmRes) {
        qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder builder = new qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog);
        builder.message(message.getContent())
                .positiveAction(getString(confirmRes));
        // The tag includes the confirm text resource, so dialogs with different confirm labels get
        // separate tags.
        AppHelper.showDialogFragment(this, builder, "live_confirm_" + confirmRes);
    }

}
