package qsbk.app.live.ui;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveBarrageMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftWeekRankHintMessage;
import qsbk.app.live.model.LiveGiftWeekRankMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveNoblePrivilegeDataMessage;
import qsbk.app.live.model.LiveNobleUpdateMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveOnlineUserMessage;
import qsbk.app.live.model.LivePicDialogMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.WishGiftPresenter;
import qsbk.app.live.presenter.mic.MicPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.widget.LivePicDialog;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * 直播/连麦 基类中对于直播行为的抽象与实现
 */

public abstract class LiveBaseActivity extends StreamMediaActivity implements
        View.OnClickListener
        , View.OnTouchListener
        , UserCardDialog.UserCardListener
        , LiveMessageListener
        , WebHost
        , PhoneStateReceiver.PhoneStateListener2 {

    /**
     * Delegates with -1 as the first argument. skipGiftBox is passed through unchanged.
     */
    public void showGiftId(long giftId, boolean skipGiftBox) {
        showGiftWall(-1L, giftId, skipGiftBox);
    }

    public ImageView btnCloseScroll;

    protected boolean isAlreadyShowSystemMessage;

    public User mUser;
    public CommonVideo mLive;
    public LiveRoom mLiveRoom;
    public LiveRoomUser mLoginUser;
    public MicPresenter mMicPresenter;
    public WishGiftPresenter mWishGiftPresenter;
    protected LiveWebSocketPresenter mWebSocketPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    public DecorPresenter mDecorPresenter;

    public GiftSendPresenter mGiftSendPresenter;

    public LiveWidgetPresenter mLiveWidgetPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;

    public PayPresenter mPayPresenter;

    public GamePresenter mGamePresenter;
    public PkPresenter mPkPresenter;

    public String mUserOnlineName;
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();

    protected GiftLayout mGiftAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public GiftBox mGiftBox;
    public GlobalGiftView mGlobalGiftView;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;

    protected RelativeLayout rlGiftCount;
    protected TextView tvNobleCount;

    protected final LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    protected final LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    protected final LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();
    protected long mOnlineUserCount = 1;
    protected long mGiftCount = 0;
    protected long mGiftWeekCount = 0;
    protected int mGiftWeekRank = 0;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected boolean mSendGiftCountCustom;

    protected WeekStarView mWeekStarView;

    protected boolean isAlreadyShowHistoryMessage;

    protected long mShowSystemMessageDelay = 0;

    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();

    protected Map<String, String> mAvatarCacheMap = new HashMap<>();

    /**
     * Entry point for every live message. Shared counters are updated first, then some bookkeeping
     * runs, then the message is dispatched by type. Each branch either hands the message to a
     * widget or presenter, or appends it to mShowQueue.
     */
    protected void receiveMessageAndRefreshUI(LiveMessage liveMessage, boolean showInList) {
        // A positive seq id marks an ack. It returns before any counter, user or cache update, so
        // an ack never changes visible state.
        if (liveMessage.getSeqId() > 0) {
            RemixLogger.d("LiveBaseActivity", "receiveMessageAndRefreshUI: ack message and ignore");
            return;
        }

        // Only a positive count that differs from the stored one replaces it. A zero or negative
        // value keeps the previous count instead of blanking the display.
        if (liveMessage.getOnlineUserCount() > 0 && liveMessage.getOnlineUserCount() != mOnlineUserCount) {
            mOnlineUserCount = liveMessage.getOnlineUserCount();
            refreshOnlineUserCount();
        }

        boolean refreshGiftCount = false;
        if (liveMessage.getReceivedGiftCount() > 0 && liveMessage.getReceivedGiftCount() != mGiftCount) {
            mGiftCount = liveMessage.getReceivedGiftCount();
            refreshGiftCount = true;
        }

        if (liveMessage.getReceivedGiftWeekCount() > 0 && liveMessage.getReceivedGiftWeekCount() != mGiftWeekCount) {
            mGiftWeekCount = liveMessage.getReceivedGiftWeekCount();
            refreshGiftCount = true;
        }
        // Both gift totals share a single marquee refresh, even when both changed in the same
        // message.
        if (refreshGiftCount) marqueeGiftCount();

        // The system message is scheduled once per activity. Only the first message that reaches
        // here picks the delay. If it is a history comment, the delay is 3000 ms, otherwise 0.
        // Later history messages cannot change it because the flag is already set.
        if (!isAlreadyShowSystemMessage && mLiveRoom != null) {
            if(liveMessage.isHistoryCommentMessage()){
                // 收到历史消息时，系统消息延迟3秒显示
                mShowSystemMessageDelay = 3000;
            }
            isAlreadyShowSystemMessage = true;
            postDelayed(mShowSystemMessageRunnable, mShowSystemMessageDelay);
        }

        LiveRoomUser liveRoomUser = liveMessage.getUser();
        /// 刷新自己的用户数据
        if (isMe(liveMessage)) {
            // isAdmin is copied even when the message's user is missing or invalid.
            mUser.isAdmin = liveMessage.getUserAdmin();
            if (liveRoomUser != null && liveRoomUser.isValid()) {
                // The stored family level never drops. For example, stored 5 and incoming 3 keep
                // 5. Because mLoginUser becomes the message's own user object, the message's
                // familyLevel is overwritten too.
                int maxFamilyLevel ;
                if (mLoginUser != null && mLoginUser.familyLevel > liveRoomUser.familyLevel) {
                    maxFamilyLevel = mLoginUser.familyLevel;
                } else {
                    maxFamilyLevel = liveRoomUser.familyLevel;
                }
                mLoginUser = liveRoomUser;
                mLoginUser.familyLevel = maxFamilyLevel;
                mUserOnlineName = liveRoomUser.getName();
            }
        }

        /// liveMessage.getUser()可能为空
        if (liveRoomUser != null) {
            liveRoomUser.pos = getUserPosition(liveMessage.getUserId());
        }

        /// 用户头像缓存
        if (liveMessage.getUserId() > 0 && liveMessage.getOrigin() > 0
                && !TextUtils.isEmpty(liveMessage.getUserAvatar())) {
            // The key joins user id and origin, so id 123 with origin 2 gives "123_2". Only
            // positive ids with a non-empty avatar are cached, and the newest avatar wins.
            String key = liveMessage.getUserId() + "_" + liveMessage.getOrigin();
            if (!TextUtils.equals(mAvatarCacheMap.get(key), liveMessage.getUserAvatar())) {
                mAvatarCacheMap.put(key, liveMessage.getUserAvatar());
            }
        }

        long userId = liveMessage.getUserId();

        if (showInList) {
            /// 以下类型不做飞心和已发送消息的处理
            if (liveMessage.getMessageType() != -1
                    && liveMessage.getMessageType() != 4
                    && liveMessage.getMessageType() != 8
                    && liveMessage.getMessageType() != 9
                    && liveMessage.getMessageType() != 11
                    && liveMessage.getMessageType() != 25
                    && liveMessage.getMessageType() != 13
                    && liveMessage.getMessageType() != 55
                    && liveMessage.getMessageType() != 14
                    && liveMessage.getMessageType() != 17
                    && liveMessage.getMessageType() != 18
                    && liveMessage.getMessageType() != 41
            ) {
                if (liveMessage.getMessageType() == 3 && userId > 0) {
                    LiveLoveMessage liveLoveMessage = (LiveLoveMessage) liveMessage;
                    /// add default love color
                    if (liveLoveMessage.getLoveColor() == 0) {
                        // The default colour falls in 1..10 from the user id. For example, 1234 %
                        // 10 + 1 = 5. The userId > 0 check keeps the remainder non-negative.
                        liveLoveMessage.setLoveColor((int) (liveMessage.getUserId() % 10) + 1);
                    }
                    // Only the first love from each user id is added to the list queue. Later ones
                    // still reach the love animation below.
                    if (!mLoveCountMap.containsKey(userId)) {
                        mLoveCountMap.put(userId, true);
                        mShowQueue.add(liveMessage);
                    }
                }

                /// 清除已经发送的评论消息
                LinkedBlockingDeque<Object> sentQueue = mWebSocketPresenter.getSentQueue();
                if (sentQueue != null && sentQueue.size() > 0) {
                    for (Object o : sentQueue) {
                        if (liveMessage.getClientMessageId() == ((LiveMessageBase) o).getClientMessageId()) {
                            // LinkedBlockingDeque iterators are weakly consistent, so removing
                            // while iterating does not throw. The loop keeps going and removes
                            // every matching entry unless the return below fires.
                            sentQueue.remove(o);
                            // 有可能评论消息和飞心消息是同一个, 这里评论在前, 就不显示飞心
                            if (liveMessage.isLoveMessage() || liveMessage.isCommentMessage()) {
                                // Returns before the level check and dispatch, so one's own echoed
                                // comment or love is not shown a second time.
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Messages whose showLevel is above the viewer's level are dropped for every type below.
        // mUser must be non-null.
        if (liveMessage.getLiveMessageContent() != null &&
                mUser.level < liveMessage.getLiveMessageContent().showLevel) {
            return;
        }

        int messageType = liveMessage.getMessageType();
        switch (messageType) {
            case 3: {
                if (!isOnStop) {
                    // The runnable is posted before the add. An empty queue shows at once,
                    // otherwise it waits getShowLiveMessageDelay(). While stopped, love messages
                    // are discarded, not queued.
                    postDelayed(mShowLoveLiveMessageRunnable,
                            mShowLoveQueue.isEmpty() ? 0 : getShowLiveMessageDelay());
                    mShowLoveQueue.add((LiveLoveMessage) liveMessage);
                }
                return;
            }
            case 400:
                checkGiftResUpdate();
                return;
            case 10:
            case 14:
            case 202: {
                LiveBalanceMessage balanceMessage = (LiveBalanceMessage) liveMessage;
                if (balanceMessage.getLiveMessageContent() != null) {
                    long diamond = balanceMessage.getBalance();
                    long coin = balanceMessage.getPackageCoin();
                    updateBalance(diamond, coin);
                    onUpdateFreeGiftCount(balanceMessage.getFreeGiftId(), balanceMessage.getFreeGiftCount());
                    // The switch to diamonds happens only once package coin reaches 0 while
                    // diamonds remain, and only if the continue-send button is visible.
                    // sUsingDiamond is static, so every instance sees the change.
                    if (!GiftBoxAdapter.sUsingDiamond && coin == 0 && diamond > 0) {
                        if (mGiftSendPresenter.isSendContinueVisible()) {
                            GiftBoxAdapter.sUsingDiamond = true;
                            if (isGiftBoxShowing()) {
                                mGiftBox.show();
                            }
                            if (mGamePresenter.isGameContentVisible()) {
                                mGamePresenter.showGameContent();
                            }
                        }
                    }
                }
                return;
            }
            case 22: {
                List<LiveOnlineUser> onlineUsers = ((LiveOnlineUserMessage) liveMessage).getOnlineUsers();
                // The list is replaced as a whole. A null or empty list in the message clears it.
                mOnlineUsers.clear();
                if (onlineUsers != null && onlineUsers.size() > 0) {
                    mOnlineUsers.addAll(onlineUsers);
                }
                getOnlineUserAvatarCache(mOnlineUsers, mOnlineUserAdapter);
                return;
            }
            case 29: {
                if (isOnStop) {
                    return;
                }
                LiveGlobalGiftMessage globalGiftMessage = (LiveGlobalGiftMessage) liveMessage;
                // In PK mode a global gift goes only to the PK presenter, never to
                // mGlobalGiftView.
                if (isInPkMode()) {
                    mPkPresenter.addGlobalGift(globalGiftMessage);
                    return;
                }
                mGlobalGiftView.addGlobalGift(globalGiftMessage);
                return;
            }
            case 7:
            case 8:
                return;
            case 6:
            case 56: {
                // While stopped or while btnCloseScroll is visible, no gift animation runs. The
                // gift is appended to mShowQueue instead.
                if (!isOnStop && (btnCloseScroll == null || btnCloseScroll.getVisibility() != View.VISIBLE)) {
                    LiveGiftMessage liveGiftMessage = (LiveGiftMessage) liveMessage;
                    if (liveRoomUser != null && isMe(liveGiftMessage) && mGiftBox instanceof LiveGiftBox) {
                        ((LiveGiftBox) mGiftBox).onUpdateLevel( liveRoomUser.getLevelExpProgress(), liveRoomUser.getLevelExpMax());
                    }
                    if (mLargeGiftAnimLayout.isSupportLargeAnim(liveGiftMessage)) {
                        mLargeGiftAnimLayout.addGift(liveGiftMessage);
                    } else if (liveMessage.isGiftMessage()) {
                        mGiftAnimLayout.addGift(liveGiftMessage);
                        hideGiftBoxIfNeed(liveGiftMessage);
                    }

                    boolean hasGift = false;
                    GiftData giftData = TemplateUtils.instance().getGiftDataById(liveGiftMessage.getGiftId());
                    if (isMe(liveGiftMessage) && giftData != null) {
                        long pkAnchorId = mPkPresenter.getPkAnchorOtherId();
                        giftData.sendGiftRoundId = liveGiftMessage.getRoundId();
                        giftData.sendGiftNumber = liveGiftMessage.getGiftCount();
                        giftData.sendGiftIsContinue = mGiftSendPresenter.isContinueSend();
                        giftData.sendGiftIsManual = mSendGiftCountCustom;
                        giftData.sendGiftLuckyReward = liveGiftMessage.getLuckyReward();
                        LiveGiftBox giftBox = mGiftSendPresenter.getLiveGiftBox();
                        if (giftBox != null) {
                            // The position is stored 1-based.
                            giftData.sendGiftPosition = giftBox.getCurrentGiftPosition() + 1;
                            giftData.sendGiftCategory = giftBox.tryToGetCurrentCategoryId();
                        }
                        giftData.isSendInCrystal = liveGiftMessage.getSlabel();
                        giftData.isSendInWish = mLiveRoom != null && mLiveRoom.isWishGift(giftData.getId());
                        LiveStat.statLiveRoomGiftSend(mLive.author, pkAnchorId, getRoomId(), getRoomType(), getGameId(), giftData);
                        // Returns before the queue merge and the PK filter, so no animation-queue
                        // entry is created for this gift.
                        if (giftData.isOutOfBox) {
                            return;
                        }
                        /// 快速赠送显示
                        if (liveMessage.isGiftMessage() &&
                                !liveGiftMessage.isGroupSend() &&
                                !giftData.isWebNormal() &&
                                !giftData.isWebTransparent() &&
                                !giftData.isCrystal() &&
                                (giftData.continueAble || giftData.isMagicBox()) &&
                                (!giftData.isDoodleGift() || liveGiftMessage.getGiftDoodlePoints() == null || liveGiftMessage.getGiftDoodlePoints().isEmpty())) {
                            // A count of at least 99 on a continuable gift whose luckyGift is not
                            // 1 shows the add-ten button. Any other quick-send gift shows the
                            // continue button.
                            if ((liveGiftMessage.getGiftCount() >= 99 && giftData.continueAble && giftData.luckyGift != 1)) {
                                showAddTenButton();
                            } else {
                                showSendContinueBtn();
                            }
                        }
                    }
                    // Merges with a queued entry that has the same sender, gift and target. The
                    // larger count wins, so an older, smaller count never overwrites a newer one.
                    // The show time is refreshed to keep the entry alive. Group sends are never
                    // merged, and an unknown gift (null giftData) is merged.
                    for (LiveGiftMessage item : mShowGiftQueue) {
                        if (item == null || item.isGroupSend()) {
                            continue;
                        }
                        /// 相同用户、相同礼物、相同目标时，计数累积并显示
                        if (item.getUserId() == liveGiftMessage.getUserId() &&
                                item.getGiftId() == liveGiftMessage.getGiftId() &&
                                item.getToId() == liveGiftMessage.getToId() &&
                                (giftData == null || giftData.continueAble)) {
                            item.setShowTime(System.currentTimeMillis());
                            if (item.getUser() != null && liveGiftMessage.getUser() != null) {
                                item.setUserLevel(liveGiftMessage.getUserLevel());
                            }
                            if (liveGiftMessage.getGiftCount() > item.getGiftCount()) {
                                item.setGiftCount(liveGiftMessage.getGiftCount());
                                item.setGiftShowContent(liveGiftMessage.getGiftShowContent());
                                item.setGiftContent(liveGiftMessage.getGiftContent());
                            }
                            hasGift = true;
                            break;
                        }
                    }
                    if (!hasGift) {
                        liveGiftMessage.setShowTime(System.currentTimeMillis());
                        mShowGiftQueue.add(liveGiftMessage);
                    }
                    // Every gift reposts the runnable with a fixed 1100 ms delay, merged or not.
                    postDelayed(mShowGiftLiveMessageRunnable, 1100);
                    // The PK filter's result is ignored here, and the gift is never added to
                    // mShowQueue.
                    mPkPresenter.filterMessage(liveGiftMessage);
                    return;
                }
                mShowQueue.add(liveMessage);
                return;
            }
            case 221: {//图片dialog
                LivePicDialogMessage dialogMessage = (LivePicDialogMessage) liveMessage;
                LivePicDialog dialog = new LivePicDialog(getActivity(), dialogMessage);
                dialog.setClickListener(view -> onLivePicDialogClick(dialogMessage, dialog, view));
                dialog.show();
                return;
            }
            case 57://礼物周榜排名
                mGiftWeekRank = ((LiveGiftWeekRankMessage) liveMessage).getRank();
                marqueeGiftCount();
                return;
            case 58: {//礼物周榜排名提示
                if (mWeekStarView != null) {
                    LiveGiftWeekRankHintMessage message = (LiveGiftWeekRankHintMessage) liveMessage;
                    mWeekStarView.showGiftWeekStarRank(rlGiftCount, message.getHint(), message.getShowTime());
                }
                return;
            }
            case 59:
                if (mWeekStarView != null) {
                    mWeekStarView.animateGiftCount(isAnchor(), liveMessage);
                }
                return;
            case 140: {//贵族通知，开通数量
                LiveNobleUpdateMessage nobleUpdateMessage = (LiveNobleUpdateMessage) liveMessage;
                if (tvNobleCount != null) {
                    long number = nobleUpdateMessage.getNobleCount();
                    // A negative count leaves the old text but still makes the view visible.
                    if(number > 0){
                        tvNobleCount.setText(String.valueOf(number));
                        mPkPresenter.updateNobleCount(String.valueOf(number));
                    }else if(number == 0){
                        tvNobleCount.setText("");
                        mPkPresenter.updateNobleCount("");
                    }
                    tvNobleCount.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 142: {//通知barrage消息
                LiveNoblePrivilegeDataMessage dataMessage = (LiveNoblePrivilegeDataMessage) liveMessage;
                String type = dataMessage.getType();
                TemplateUtils.instance().updateBarrageMap(type, dataMessage.getHint());
                // The template map is always updated, but the switch is refreshed only when the
                // type matches the current barrage type.
                if(TextUtils.equals(type, getBarrageType())){
                    showBarrageSwitch(type);
                }
                return;
            }
            default: {
                /// 避免用户重复出现
                Map<Long, Boolean> countMap = null;
                // The anchor never sees type 4 messages in the list.
                boolean anchor = false;
                if (messageType == 4) {
                    countMap = mEnterCountMap;
                    anchor = isAnchor();
                } else if (messageType == 5) {
                    countMap = mShareCountMap;
                } else if (messageType == 2) {
                    countMap = mFollowCountMap;
                } else if (messageType == 144) {
                    // Types 144 and 4 share one map, so a user appears at most once across both.
                    countMap = mEnterCountMap;
                }

                boolean ignore = false;
                if (countMap != null) {
                    // The dedupe is per user id for as long as the map holds the id. Repeated
                    // messages from the same user are dropped.
                    ignore = anchor || countMap.containsKey(userId);
                    if (!ignore) {
                        countMap.put(userId, true);
                    }
                } else if (messageType == 24) {
                    // Barrages are dropped unless the page is resumed.
                    if (!isOnResume) {
                        return;
                    }
                    final LiveBarrageMessage barrageMessage = (LiveBarrageMessage) liveMessage;
                    postDelayed(() -> addBarrageMessage(barrageMessage));
                } else if (messageType == 97 || messageType == 117) {
                    /// 页面停止后不再处理全局弹幕
                    if (isOnStop || AppHelper.getInstance().isSpecialApp()) {
                        return;
                    }
                    mGlobalBarrageAnimLayout.addBarrage(liveMessage);
                } else if (messageType == 1) {
                    // A type 1 message with client id -1 is skipped once history has been shown.
                    ignore = liveMessage.getClientMessageId() == -1 && isAlreadyShowHistoryMessage;
                } else {
                    /// 交由各个presenter处理，处理过的消息不再显示
                    ignore = mGamePresenter.filterMessage(liveMessage)
                            || mPkPresenter.filterMessage(liveMessage)
                            || mMicPresenter.filterMessage(liveMessage)
                            || mDecorPresenter.filterMessage(liveMessage)
                            || mRedEnvelopesPresenter.filterMessage(liveMessage)
                            || mPayPresenter.filterMessage(liveMessage, provideFrom())
                            || mLiveButtonPresenter.filterMessage(liveMessage)
                            || mLiveWidgetPresenter.filterMessage(liveMessage)
                            || mLiveActivityPresenter.filterMessage(liveMessage)
                            || mWishGiftPresenter.filterMessage(liveMessage);
                }
                if (!ignore) {
                    mShowQueue.add(liveMessage);
                }
                return;
            }
        }
    }
}
