package qsbk.app.live.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.live.R;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.WishGiftPresenter;
import qsbk.app.live.presenter.mic.MicPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.live.AdminListDialog;

public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener,
        View.OnTouchListener, UserCardDialog.UserCardListener, LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener2 {

    public LiveActivityPresenter mLiveActivityPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public GamePresenter mGamePresenter;
    public MicPresenter mMicPresenter;
    public WishGiftPresenter mWishGiftPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public DecorPresenter mDecorPresenter;
    public GiftSendPresenter mGiftSendPresenter;
    public PkPresenter mPkPresenter;
    public PayPresenter mPayPresenter;

    protected LiveWebSocketPresenter mWebSocketPresenter;

    public RelativeLayout dynamicAdjustContain;
    public TextureView mCameraView;
    public SimpleDraweeView ivBackground;
    public LinearLayout llLiving;
    public FrameLayout flLayoutContent;
    public View mChatContainer;
    protected TextView tvOnlineUserCount;
    protected ViewFlipper vfGiftCount;
    protected LoadingBar ivConnecting;
    public LinearLayout llComment;
    public LinearLayout mBottomBar;
    protected TextView tvHasNewMessage;
    protected TextView tvDebugInfo;

    /* 礼物相关控件 */
    public GiftBox mGiftBox;
    public FreeGiftView mFreeGiftView;
    protected GiftLayout mGiftAnimLayout;
    protected FavorLayout mFavorAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public GlobalGiftView mGlobalGiftView;

    protected UserCardDialog mUserCardDialog;
    private AdminListDialog mAdminListDialog;

    /**
     * data for build live
     */
    public boolean mLiving;
    public User mUser;
    public CommonVideo mLive;

    protected int mGuardCount;

    /**
     * live浮层相关
     */
    public UserEnterAnimView mUserEnterAnimView;

    protected LinearLayout llNickId;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;

    private WebPlugin mPlugin;

    protected void showLiveEndLayout() {
        // Once the activity is finishing, nothing here is touched.
        if (isFinishing()) {
            return;
        }

        if (isShowingUserCardDialog()) {
            mUserCardDialog.dismiss();
        }

        if (this.mAdminListDialog != null && this.mAdminListDialog.isShowing()) {
            this.mAdminListDialog.dismiss();
        }

        if (mRedEnvelopesPresenter.isShowingInputDialog()) {
            mRedEnvelopesPresenter.closeInputDialog();
        }

        if (mGamePresenter.isShowingInputDialog()) {
            mGamePresenter.closeInputDialog();
        }
        mWishGiftPresenter.hide();
        // Cancels any pending forward to login, so it cannot fire on the end screen.
        removeDelayed(mForwardLoginRunnable);
        mGamePresenter.hideGameView();
        mMicPresenter.hideMicConnectDialog();
        mDecorPresenter.setVisibility(View.GONE);
        mPayPresenter.dismissDialog();
        mLiveButtonPresenter.removeTaskMenuTips();
        // Presenters and the views used without a null check must already be set up. Only the
        // views checked for null may be missing from the layout.
        ivConnecting.releaseResource();
        hideInputCommentView();
        hidePopupListView();
        if (mCameraView != null) mCameraView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        llComment.setVisibility(View.INVISIBLE);
        mChatContainer.setVisibility(View.GONE);
        llLiving.setVisibility(View.GONE);
        flLayoutContent.setVisibility(View.GONE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.GONE);
        }
        mFavorAnimLayout.setVisibility(View.GONE);
        mGiftAnimLayout.setVisibility(View.GONE);
        mUserEnterAnimView.setVisibility(View.GONE);
        llNickId.setVisibility(View.GONE);
        mFreeGiftView.setVisibility(View.GONE);
        if (mGlobalBarrageAnimLayout != null) {
            mGlobalBarrageAnimLayout.setVisibility(View.GONE);
        }
        if (mBarrageAnimLayout != null) {
            mBarrageAnimLayout.setVisibility(View.GONE);
        }
        if (mGlobalGiftView != null) {
            mGlobalGiftView.setVisibility(View.GONE);
        }
        // Resources are released before hiding, so a running large-gift animation does not stay
        // loaded.
        mLargeGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.setVisibility(View.GONE);
        tvHasNewMessage.setVisibility(View.GONE);
        if (tvDebugInfo != null) {
            tvDebugInfo.setVisibility(View.GONE);
        }

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);
        // The PK punishment is ended only in PK mode. Outside it, only the PK surface is hidden.
        if (isInPkMode()) {
            mPkPresenter.doPkPunishEnd();
        }

        View view = findViewById(R.id.pk_surface_container);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        // Runs before the liveType reset below, so the background is chosen from the room's
        // current type.
        showLoadingBackground();
        if (isPCLive()) {
            mLive.liveType = 0;
        }

        if (mShadowView != null) {
            mShadowView.setVisibility(View.GONE);
        }
        //关闭屏幕常亮
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    protected void showLiveStartLayout() {
        llLiving.setVisibility(View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.VISIBLE);
        }
        refreshOnlineUserCount();
        // Reapplies the last stored guard count, since the views were hidden while not live.
        onUpdateGuardCount(mGuardCount);
        marqueeGiftCount();

        addGameView();

        showBtnActions();
        KeyBoardUtils.hideSoftInput(getActivity());
    }

    public void showLoadingBackground() {
        // Priority is PC background, then PK background, then the blurred room cover. With no
        // mLive and neither mode, the previous image stays but is still shown.
        if (isPCLive()) {
            ivBackground.setImageResource(R.drawable.live_pc_gradient_bg);
        } else if (isInPkMode()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_pk_bg));
        } else if (this.mLive != null) {
            AppHelper.getInstance().getImageProvider()
                    .loadBlurImage(ivBackground, this.mLive.getLiveBgUrl(), 5, 10);
        }
        ivBackground.setVisibility(View.VISIBLE);
        // Alpha is forced back to fully opaque, whatever it was before.
        ivBackground.setAlpha(1.0f);
    }

    public void showNobleList() {
        Dialog dialog = new NobleListDialog(this, getAnchor(), getRoomId());
        // The navigation bar is made opaque while the dialog is open and restored when it is
        // dismissed.
        dialog.setOnDismissListener(di -> restoreTransparentNavigationBar(di));
        dialog.show();
        DisplayUtils.setNonTransparentNavigationBar(this);
    }

    public void showPopupListView(RecyclerView.Adapter<?> adapter, View anchor) {
        if (mPopupListView == null) {
            mPopupListView = LayoutInflater.from(this).inflate(R.layout.live_barrage_list, flLayoutContent, false);
            int itemCount = adapter.getItemCount();
            // Each row gets 40dp plus one extra pixel, e.g. 3 items at density 3 give dp2Px(120) +
            // 3 = 363px. The list is built only while mPopupListView is null, so later calls with
            // another adapter or anchor change nothing.
            int height = DisplayUtils.dp2Px(itemCount * 40) + itemCount;
            RecyclerView recyclerView = mPopupListView.findViewById(R.id.barrage_list);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.getLayoutParams().height = height;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.leftMargin = location[0];
            // The popup is treated as 140dp wide and kept 16dp from the right edge. At 1080px and
            // density 3 (140dp = 420, 16dp = 48), an anchor at x = 800 gives 1220 > 1032, so
            // leftMargin becomes 612.
            if (params.leftMargin + DisplayUtils.dp2Px(140) > DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(16)) {
                params.leftMargin = DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(16) - DisplayUtils.dp2Px(140);
                View iv = mPopupListView.findViewById(R.id.iv_barrage_arrow);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                // Moves the arrow so it still points at the anchor after the shift. In the example
                // above, 800 - 612 + 48 = 236px.
                layoutParams.leftMargin = location[0] - params.leftMargin + DisplayUtils.dp2Px(16);
            }
            // Places the popup above the anchor, leaving a 10dp gap. An anchor near the top can
            // make this margin negative.
            params.topMargin = location[1] - height - DisplayUtils.dp2Px(10);
            mPopupListView.setLayoutParams(params);
            flLayoutContent.addView(mPopupListView);
        }
    }

    protected void showSendContinueBtn() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showSendContinueBtn();
        }
    }

    public void showSendRedEnvelopesDialog() {
        mRedEnvelopesPresenter.showSendRedEnvelopesDialog();
    }

    public void showToPayDialog() {
        mPayPresenter.showToPayDialog(provideFrom());
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // Only one plugin is held. A second call before the result arrives replaces it.
        this.mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    public void toPayActivity() {
        mPayPresenter.toPayActivity(provideFrom());
    }

    protected void tryConnectWebSocket() {
        // Reconnects only while live.
        if (mLiving) {
            mWebSocketPresenter.tryReconnectWebSocket(false);
        }
    }

    public void updateBalance(long qsb, long qsGold) {
        // The shared user balance is updated first, then the game view. The gift box is updated
        // only if it exists.
        UserInfoHelper.get().setBalance(qsb, qsGold);
        mGamePresenter.updateBalance(qsb, qsGold);
        if (mGiftBox != null) {
            mGiftBox.setBalanceView(qsb, qsGold);
        }
    }

    private boolean isBarrageOn(String state) {
        // Every state except exactly "off", including null, counts as on.
        return !"off".equals(state);
    }

    protected boolean addGameView(long gameId) {
        boolean isAdd = mGamePresenter.addGameView(gameId, false);
        if (isAdd) {
            // A shown game view hides the PK first-gift view.
            mPkPresenter.setPkFirstGiftVisible(false);
        }
        return isAdd;
    }

    public void doGameOption(long gameId, String operation) {
        mLiveButtonPresenter.mGameOptionsContainer.setVisibility(View.GONE);
        // A different game id, or no game live, replaces any existing game view. The same game
        // only re-shows its content.
        boolean isCurrentGame = isGameLive() && mGamePresenter.getGameId() == gameId;
        if (!isCurrentGame) {
            if (mGamePresenter.isGameLive()) {
                mGamePresenter.removeGameView();
            }
            addGameView(gameId);
        } else {
            if (!mGamePresenter.isGameContentVisible()) {
                //布局存在，游戏内容不存在
                showGameView();
            } else {
                //布局和游戏内容都存在
                DisplayUtils.setNonTransparentNavigationBar(this);
                // Only game id 1024 shows the already-opened toast.
                if (gameId == 1024) {
                    ToastUtils.Short(R.string.game_lottery_opened);
                }
            }
        }
        // Recorded on every path, including when nothing changes.
        GameStat.statGameIconClick(gameId, operation);
    }

    public boolean isAnchor(User user) {
        // A null user throws here.
        return isAnchor(user.getOriginId(), user.getOrigin());
    }

    public boolean isMe(LiveRoomUser user) {
        // A null user is never "me". Both origin id and origin must match, and mUser must be set.
        return user != null && user.getOriginId() == mUser.getOriginId() && user.getOrigin() == mUser.getOrigin();
    }

    /**
     * Created once per instance, so removeDelayed can cancel the same Runnable that was posted.
     */
    protected Runnable mForwardLoginRunnable = this::forwardIfNotLogin;


    private View mPopupListView;

    protected View mShadowView;
}
