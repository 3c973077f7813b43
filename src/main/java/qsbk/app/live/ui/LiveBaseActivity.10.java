package qsbk.app.live.ui;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Map;
import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;

/**
 * 直播基类
 * <ul>
 * <li>礼物</li>
 * <li>活动</li>
 * <li>消息</li>
 * <li>游戏</li>
 * <li>红包</li>
 * <li>礼物墙</li>
 * <li>输入框</li>
 * </ul>
 */
public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.UserCardListener, LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener2 {
    public CommonVideo mLive;

    public User mUser;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;

    public GiftSendPresenter mGiftSendPresenter;
    public GamePresenter mGamePresenter;
    public LiveActivityPresenter mLiveActivityPresenter;

    //bottom bar
    public GiftBox mGiftBox;

    protected String mScheduleNextRenderTarget;
    protected String mScheduleNextWebUrl;

    /**
     * ********** bottom bar ***********
     */
    public LinearLayout mBottomBar;

    /***************** input comment *****************/
    public LinearLayout llComment;//聊天LinearLayout
    protected CommonEditText etComment;
    protected Button btnSendComment;
    protected TextView tvBarrageSwitch;

    //@紧跟的名字
    protected String mAtUserName;

    @Override
    public Activity getCurActivity() {
        return this;
    }

    public void showGiftWall(long targetId, long type, boolean force) {
        // Only the gift box is checked for null; both presenters are used unchecked.
        if (mGiftBox != null) {
            mGiftSendPresenter.showChooseGift(targetId, type, force);
            mGamePresenter.hideGameContent();
        } else {
            RemixLogger.warn("LiveBaseActivity", "showGiftWall: mGiftBox is null");
        }
    }

    /***************** 评论输入框 *****************/
    public void showInputCommentView(int inputType) {
        DisplayUtils.setNonTransparentNavigationBar(this); // 输入时需要设置非透明导航栏
        mBottomBar.setVisibility(View.INVISIBLE);
        llComment.setVisibility(View.VISIBLE);
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            showBarrageSwitch();
            // The @name is only put in when the text does not already start with it, so reopening
            // the box does not prefix it twice.
            if (!TextUtils.isEmpty(mAtUserName) && !getInputComment().startsWith(mAtUserName)) {
                etComment.setText(mAtUserName);
            }
            // Chat text is capped at 60 characters by the same filter type, with the same too-long
            // message.
            InputFilter[] filters = new InputFilter[]{
                    new CommentLengthFilter(60, R.string.comment_too_long)
            };
            etComment.setFilters(filters);
            etComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            btnSendComment.setText(R.string.comment_send);
        } else {
            tvBarrageSwitch.setVisibility(View.GONE);
            etComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etComment.setHint(R.string.live_gift_send_count_hint);
            // The cast requires mGiftBox to be a LiveGiftBox; the field starts with the current
            // send count so the user edits that value.
            etComment.setText(String.valueOf(((LiveGiftBox) mGiftBox).getSendCount()));
            // A count is capped at 4 characters, so at most 9999 can be entered.
            InputFilter[] filters = new InputFilter[]{
                    new CommentLengthFilter(4, R.string.comment_too_long)
            };
            etComment.setFilters(filters);
            btnSendComment.setText(R.string.setting_confirm);
        }
        etComment.setInputType(inputType);
        // The cursor goes to the end of whatever text is now set: after the @name, the count or
        // the previous draft.
        etComment.setSelection(getInputComment().length());
        etComment.requestFocus();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mGamePresenter.hideGameContent();
        mRedEnvelopesPresenter.hideOnShowInputContentView();
        mLiveMessagePresenter.showChatHotWordsLabel(true);
        KeyBoardUtils.showSoftInput(this);
    }

    protected class LiveReceiver extends BroadcastReceiver {
        /**
         * The starting state is read when the receiver is built, so the first broadcast only fires
         * a callback if availability changed since then.
         */
        private boolean mLastNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();

        public LiveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            RemixLogger.error("LiveBaseActivity", "live receiver " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean available = NetworkMonitor.getInstance().isNetworkAvailable();
                // Callbacks fire only on a change of availability; repeated broadcasts with the
                // same state do nothing.
                if (available != mLastNetworkAvailable) {
                    // A reconnect while the activity is not resumed takes the else branch, so
                    // onNetworkDisconnected is called for it too.
                    if (available && isOnResume) {
                        onNetworkConnected();
                    } else {
                        onNetworkDisconnected();
                    }
                }
                mLastNetworkAvailable = available;
            }
        }
    }

    protected void refreshLiveData() {
    }

    public boolean isMe(User user) {
        // A user is matched by the pair of origin id and origin, not by origin id alone; mUser
        // must be set.
        return mUser.getOriginId() == user.getOriginId() && mUser.getOrigin() == user.getOrigin();
    }

    public boolean isAnchor(long userId, long origin) {
        User anchor = getAnchor();
        // With no anchor yet, nobody counts as the anchor.
        return anchor != null && anchor.getOriginId() == userId && anchor.getOrigin() == origin;
    }

    public boolean isAnchor(LiveMessage msg) {
        return isAnchor(msg.getUserId(), msg.getOrigin());
    }

    public abstract User getAnchor();

    /**
     * 关闭直播间
     */
    public abstract void doClose(Boolean isActiveClose);

    public abstract void passiveCloseLive();

    public void doConfirm(boolean isConfirm) {
    }

    public abstract void toStartLive();

    //邀请连麦，客户端不做处理
    @Override
    public void doMicConnect(User target) {
    }

    /**
     * 刷新直播间按钮
     */
    protected void showBtnActions() {

    }

    public void sendGift(GiftData data, int count) {
        // Gifts always go to the live author; without a presenter, live or author the call does
        // nothing.
        if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
            mGiftSendPresenter.sendGift(data, mLive.author, count);
        }
    }

    @Override
    public abstract void onCallOffHook();

    @Override
    public abstract void onCallIdle();

    protected int getUserPosition(long userId) {
        return -1;
    }

    protected String provideFrom() {
        return "";
    }

    private void scheduleNextRenderTarget() {
        if (!TextUtils.isEmpty(mScheduleNextRenderTarget)) {
            if (TextUtils.equals(mScheduleNextRenderTarget, "giftlist")) {
                // For gift list targets, mScheduleNextWebUrl is passed as the gift id; the second
                // argument is true only for "giftlist_only_checked".
                showGiftId(mScheduleNextWebUrl, false);
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "giftlist_only_checked")) {
                showGiftId(mScheduleNextWebUrl, true);
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "share")) {
                doShare();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "follow")) {
                doFollowAnchor();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "noble")) {
                showNobleList();
            } else if(TextUtils.equals(mScheduleNextRenderTarget, "guard")){
                showGuardUI();
            }else if (TextUtils.equals(mScheduleNextRenderTarget, "web")) {
                // Both web targets build the final address through the gift presenter, so
                // mGiftSendPresenter must be set.
                WebActivity.launch(getActivity(), mGiftSendPresenter.getWebUrl(mScheduleNextWebUrl));
            }else if (TextUtils.equals(mScheduleNextRenderTarget, "trans_web")) {
                FullScreenWebActivity.launch(getActivity(), mGiftSendPresenter.getWebUrl(mScheduleNextWebUrl));
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "drawBox")) {
                doGameOptionAfterCheck(1024L, "礼品飘屏");
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "mining")) {
                doGameOptionAfterCheck(1026L, "聊天室");
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "crystal")) {
                doGameOptionAfterCheck(1027L, "聊天室");
            }
            // The target is one-shot: it is cleared after dispatch, even when it matched none of
            // the names above.
            mScheduleNextRenderTarget = null;
        }
    }

    private void showBarrageSwitch(String originString) {
        boolean showChat = isBarrageOn(originString);
        tvBarrageSwitch.setVisibility(View.VISIBLE);
        tvBarrageSwitch.setTag("barrage");
        // The switch's selected state and its gravity (END when on, START when off) both mirror
        // the barrage setting.
        tvBarrageSwitch.setSelected(showChat);
        if (showChat) {
            tvBarrageSwitch.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            Map<String, BarrageData> barrageDataMap = TemplateUtils.instance().getBarrageMap();
            // The hint comes from the template map keyed by originString; the default barrage hint
            // is used when the map or the key is missing. If the key maps to null, the hint stays
            // as it was.
            if (barrageDataMap != null && barrageDataMap.containsKey(originString)) {
                BarrageData barrageData = barrageDataMap.get(originString);
                if (barrageData != null) {
                    etComment.setHint(barrageData.hint);
                }
            } else {
                etComment.setHint(R.string.live_barrage_hint);
            }
        } else {
            tvBarrageSwitch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            etComment.setHint(R.string.comment_hint);
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    protected void anchorSendExitMsgWhenPull() {
    }
}
