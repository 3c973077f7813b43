package qsbk.app.live.ui;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveCommentMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.mic.MicPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.ProTopRankView;

public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, View
		.OnTouchListener, UserCardDialog.UserCardListener, LiveMessageListener, WebHost,
		PhoneStateReceiver.OnPhoneStateListener {

	public LiveRoom mLiveRoom; //直播间信息
	public User mUser;
	public CommonVideo mLive;
	public MicPresenter mMicPresenter;
	public LiveMessagePresenter mLiveMessagePresenter;
	public GiftSendPresenter mGiftSendPresenter;
	public LiveTouchPresenter mLiveTouchPresenter;
	public LiveRoomUser mLoginUser;
	protected View mChatRoomBg;
	public UserEnterAnimView mUserEnterAnimView;
	public LinearLayout llLiving;
	public View mChatContainer;
	public LinearLayout llComment;
	public RelativeLayout dynamicAdjustContain;
	public GamePresenter mGamePresenter;
	public DecorPresenter mDecorPresenter;
	public PkPresenter mPkPresenter;
	public boolean mShowBottomFollowTipsDialog = false; //底部关注引导弹窗状态
	protected View mChatPlaceHolder;
	protected ProTopRankView mTopThreeView;
	protected List<LiveMessage> mLiveMessages = new LinkedList<>(); //消息list对象
	protected UserCardDialog mUserCardDialog;

	protected String mScheduleNextWebUrl;
	protected LoadingBar ivConnecting;//加载提示
	//region 直播间信息
	private String mLiveChatRoomConnectSuccess;
	//endregion

	protected boolean isAlreadyShowHistoryMessage;
	protected boolean isAlreadyShowSystemMessage;
	protected int mLiveRetryCountOnError = 0;
	protected int mLoveColorIndex = 0;//红心颜色索引
	protected String mScheduleNextRenderTarget;
	/**
	 * 聊天发送时候要艾特的用户名
	 */
	protected String mAtUserName;
	protected boolean mSendGiftCountCustom;
	protected LiveWebSocketPresenter mWebSocketPresenter;

	private AdminListDialog mAdminListDialog;
	private WebPlugin mPlugin;
	protected TextView tvBarrageSwitch;
	private long mChatEffectId;

	public void onSoftKeyboardChanged(int height, final boolean visible) {
		if (visible) {
			hideInputCommentView();
		} else {
			DisplayUtils.setNonTransparentNavigationBar(this);

			ScrollView scrollView = findViewById(R.id.container_chat_labels);
			if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
				scrollView.setVisibility(View.GONE);
			}
		}

		//隐藏底部动画view
		dynamicAdjustContain.clearAnimation();
		// Animate only on a real visibility change. Fading in happens only while the container is
		// not yet visible and not in PK mode. Fading out happens only while it is visible.
		if ((!isInPkMode() && dynamicAdjustContain.getVisibility() != View.VISIBLE && visible) ||
				(dynamicAdjustContain.getVisibility() == View.VISIBLE && !visible)) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), visible ? R.anim.trans_fade_in :
					R.anim.trans_fade_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// On fade-out, the decor hides as the animation starts. On fade-in, it
					// reappears only after the container is shown in onAnimationEnd.
					if (!visible) {
						mDecorPresenter.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE rather than GONE, so the container keeps its space in the layout.
					dynamicAdjustContain.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					if (visible) {
						mDecorPresenter.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			dynamicAdjustContain.startAnimation(animation);
		}

		// Everything below is skipped until the comment bar has been measured. On the first
		// callbacks before layout its height is 0, and the margins would be computed from it.
		if (llComment.getHeight() > 0) {
			// The keyboard height minus the hidden navigation bar height becomes the common bottom
			// offset. For example, height 800 and navigation 120 give a margin of 680.
			int commentMarginBottom = height - getNavigationHideHeight();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llComment
					.getLayoutParams();
			params.bottomMargin = commentMarginBottom;
			llComment.setLayoutParams(params);

			// posY is taken before the game adjustment below. So on hide, the game height is
			// subtracted from the margins of the placeholder, chat container and background, but
			// not from posY.
			int posY = commentMarginBottom + llComment.getHeight() + mChatContainer.getHeight();
			if (isGameVisible()) {
				if (visible) {
					posY += mGamePresenter.getGameViewHeight();
				} else {
					commentMarginBottom -= mGamePresenter.getGameViewHeight();
				}
			}
			mUserEnterAnimView.updateSmallAnimBottomMargin(posY);

			LinearLayout.LayoutParams paramsChatHolder = (LinearLayout.LayoutParams)
					mChatPlaceHolder.getLayoutParams();
			paramsChatHolder.bottomMargin = commentMarginBottom;
			mChatPlaceHolder.setLayoutParams(paramsChatHolder);

			FrameLayout.LayoutParams paramsChatContainer = (FrameLayout.LayoutParams)
					mChatContainer.getLayoutParams();
			paramsChatContainer.bottomMargin = commentMarginBottom + llComment.getHeight();
			mChatContainer.setLayoutParams(paramsChatContainer);
			// Deferred by 200 ms so the decor animation is adjusted after the new chat container
			// margin is set.
			postDelayed(this::adjustDecorAnimation, 200);

			FrameLayout.LayoutParams paramsBg = (FrameLayout.LayoutParams)
					mChatRoomBg.getLayoutParams();
			paramsBg.bottomMargin = commentMarginBottom;
			mChatRoomBg.setLayoutParams(paramsBg);
			// The selected state is true while the keyboard is hidden.
			mChatRoomBg.setSelected(!visible);

			if (llLiving.getHeight() > 0) {
				FrameLayout.LayoutParams livingParams = (FrameLayout.LayoutParams) llLiving
						.getLayoutParams();
				if (visible) {
					// On show, the living area shrinks by the previous keyboard height less the
					// navigation height. For example, previous 800 and navigation 120 give 680
					// removed. With no previous keyboard height, its size is kept.
					livingParams.height = (getPreviousKeyboardHeight() > 0) ? llLiving
							.getHeight() - (getPreviousKeyboardHeight() -
							getNavigationHideHeight())
							: llLiving.getHeight();
				} else {
					// On hide, the living area grows by the difference between this height and the
					// previous keyboard height. For example, 1000 and 800 give 200 added.
					livingParams.height = (height - getPreviousKeyboardHeight()) + llLiving
							.getHeight();
				}
				llLiving.setLayoutParams(livingParams);
			}

			if (AppHelper.isSupportForTransparentStatusBar()) {
				if (!visible) {
					AppHelper.addSupportForTransparentStatusBarMargin(mTopThreeView);
				} else {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
							mTopThreeView.getLayoutParams();
					layoutParams.topMargin = DisplayUtils.dp2Px(8);
					mTopThreeView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// The mic close confirmation runs before super.onStop.
		mMicPresenter.doMicCloseConfirm();
		super.onStop();
		RemixLogger.d("LiveBaseActivity", "live onStop ");
	}

	/**
	 * 处理触摸事件，交由触摸presenter处理
	 *
	 * @param view  触摸的View对象
	 * @param event 触摸事件
	 * @return 是否处理触摸事件
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return mLiveTouchPresenter.onTouch(view, event);
	}

	public boolean onUpdateCameraViewLayoutParams(int width, int height, int gravity, int topMargin) {
		View cameraView = getCameraView();
		RemixLogger.d("LiveBaseActivity", "onUpdateCameraViewLayoutParams " + cameraView.getWidth() + "/" + cameraView.getHeight
				() + " -> " + width + "/" + height + ", gravity:" + gravity + ", topMargin:" + topMargin);
		cameraView.setAlpha(1f);
		cameraView.setRotation(0);
		// Alpha and rotation are always reset. Size, gravity and top margin are applied only when
		// width or height differ, and only that case returns true.
		if ((cameraView.getWidth() != width) || (cameraView.getHeight() != height)) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.gravity = gravity;
			layoutParams.topMargin = topMargin;
			cameraView.setLayoutParams(layoutParams);
			return true;
		}

		return false;
	}

	public void onUserNameClicked(User user) {
		if (forwardIfNotLogin()) {
			return;
		}
		if (user == null || user.getOriginId() <= 0) {
			return;
		}
		if (isShowingInputCommentView()) {
			// An @ mention is inserted only when no mention is pending, or when the input holds
			// nothing but the previous mention. A comment already being typed makes the tap do
			// nothing.
			if (mAtUserName == null || getTrimInputComment().equals(mAtUserName.trim())) {
				onAtTa(user);
			}
		} else {
			// If a back-press handler consumes the tap, no user card opens.
			if (onInterceptBackPressed()) {
				return;
			}

			// The last argument is true only when the tapped user's position is 0.
			mUserCardDialog = new UserCardDialog(this, getAnchor(), mUser, user, getRoomId(), getUserPosition(user.getOriginId()) == 0);
			mUserCardDialog.setOnUserCardBtnClickListener(this);
			mUserCardDialog.setCanceledOnTouchOutside(true);
			// The dialog is built and its listeners are set even when it is not shown because the
			// activity is finishing or paused.
			if (!isFinishing() && isOnResume) {
				mUserCardDialog.show();
			}
			DisplayUtils.setNonTransparentNavigationBar(this);
			mUserCardDialog.setOnDismissListener(this::onDialogDismissRestoreNavBar);
		}
	}

	public void onWebSocketConnected() {
		onAutoAdjustChatRoomHeight();
		// The connect-success line is added only when the last message is a connecting message, so
		// reconnects replace that state once.
		if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()) {
			receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess));
		}
		// The preset system message is shown at most once per activity, and only to users who are
		// not logged in. It also marks history as shown.
		if (!isAlreadyShowSystemMessage && !UserInfoHelper.get().isLogin() && mLiveRoom != null
				&& !TextUtils.isEmpty(mLiveRoom.sysMsg)) {
			isAlreadyShowSystemMessage = true;
			isAlreadyShowHistoryMessage = true;
			//只有未登陆展示网站预置信息
			receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom));
		}
		// Unlike the system message, the suspend notice is added on every connect while the room
		// is suspended.
		if (mLiveRoom != null && mLiveRoom.roomStatus != null && mLiveRoom.roomStatus.isSuspend()) {
			receiveMessageAndRefreshUI(LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(),
					mLiveRoom.roomStatus.message));
		}
		postDelayed(mShowLiveMessageRunnable);
		anchorSendExitMsgWhenPull();
		requestBalance();
		mLiveMessagePresenter.showChatHotWordsLabel(false);
		scheduleNextRenderTarget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The bottom follow-tips state follows window focus.
		mShowBottomFollowTipsDialog = hasFocus;
	}

	/**
	 * 服务器来的直播室信息，socket或http
	 *
	 * @param message 消息
	 */
	public void receiveMessageAndRefreshUI(LiveMessage message) {
		receiveMessageAndRefreshUI(message, true);
	}

	/**
	 * 控制消息容器大小
	 */
	public void removeOldMessages() {
		// Drops up to 200 of the oldest messages from the head. A shorter list is emptied, and an
		// empty list is left unchanged.
		int removeSize = 0;
		int removeCounts = 200;//最多移除最早的200条
		Iterator<LiveMessage> iterator = mLiveMessages.iterator();
		while (iterator.hasNext() && removeSize < removeCounts) {
			iterator.next();
			iterator.remove();
			removeSize++;
		}
	}

	protected void requestBalance() {
		if (!UserInfoHelper.get().isLogin()) {
			return;
		}
		HttpClient.getInstance().get("https://live.api.example/user/balance", new ApiRequestCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// optLong yields 0 for a missing field, so an incomplete response sets the balance
				// to 0.
				updateBalance(jsonObject.optLong("coin"), jsonObject.optLong("package_coin"));
			}
		}, "request_balance", true);
	}

	public void scheduleNextRenderTarget(String next, String url) {
		mScheduleNextRenderTarget = next;
		mScheduleNextWebUrl = url;

		scheduleNextRenderTarget();
	}

	/**
	 * 发送评论至服务器
	 *
	 * @param comment 评论内容
	 */
	public void sendComment(String comment, boolean useGoldenVIP) {
		LiveMessage message = LiveMessage.createCommentMessage(mUser.getOriginId(), comment, getAtUser(comment),
				mChatEffectId);
		sendCommentAndRefreshUI(message, comment, useGoldenVIP);
	}

	public void sendCommentAndRefreshUI(LiveMessageBase message, String comment, boolean useGoldenVIP) {
		sendLiveMessageAndRefreshUI(message);
		LiveStat.statLiveRoomSendMessage(getAnchor(), getRoomId(), getRoomType(), getGameId(), comment,
				getCommentShowTypeForStat(), useGoldenVIP);
	}

	/**
	 * 发送礼物接口
	 *
	 * @param gift 礼物信息
	 */
	public void sendGift(GiftData gift) {
		//判断赠送人与被赠送人
		if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
			mGiftSendPresenter.sendGift(gift, mLive.author);
		}
	}

	public void sendGiftOutOfBox(GiftData gift) {
		if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
			// This flag is set on the caller's GiftData object itself.
			gift.isOutOfBox = true;
			mGiftSendPresenter.sendGiftOutOfBox(gift, mLive.author);
		}
	}

	public void sendLiveMessageAndRefreshUI(LiveMessageBase message) {
		if (message == null) {
			return;
		}

		mWebSocketPresenter.sendMessage(message);
		// The message always goes out over the socket. The local echo is added only when the list
		// already holds messages.
		if (mLiveMessages.size() > 0) {
			LiveMessage liveMessage = null;
			// Type 3 echoes as a love message with the current colour index. Type 1 must be a
			// LiveCommentMsg for the casts below. Other types are not echoed.
			if (message.getMessageType() == 3) {
				liveMessage = LiveMessage.createLoveLiveMessage(mUser.getOriginId(), 1, mLoveColorIndex);
			} else if (message.getMessageType() == 1) {
				liveMessage = LiveMessage.createCommentLiveMessage(mUser.getOriginId(),
						((LiveCommentMsg) message).content.content, ((LiveCommentMsg) message).content.effectId);
			}
			if (liveMessage != null) {
				// A missing or invalid login user is rebuilt from mUser. If mUser is null, the
				// echo carries whatever mLoginUser was.
				if (mLoginUser == null || !mLoginUser.isValid()) {
					if (mUser != null) {
						mLoginUser = new LiveRoomUser();
						mLoginUser.name = mUser.name;
						mLoginUser.avatar = mUser.headUrl;
						mLoginUser.level = mUser.level;
						mLoginUser.familyLevel = mUser.familyLevel;
					}
				}
				liveMessage.setUser(mLoginUser);
				receiveMessageAndRefreshUI(liveMessage, false);
			}
		}
	}

	/**
	 * 设置直播间聊天显示高度
	 */
	public void setChatRoomHeight(int height) {
		ViewGroup.LayoutParams layoutParams = mChatContainer.getLayoutParams();
		// Layout is touched only when the height actually changes, which avoids extra layout
		// passes on repeated calls.
		if (height != layoutParams.height) {
			layoutParams.height = height;
			mChatContainer.setLayoutParams(layoutParams);

			llLiving.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			LinearLayout.LayoutParams mChatPlaceHolderParams = (LinearLayout.LayoutParams) mChatPlaceHolder
					.getLayoutParams();
			mChatPlaceHolderParams.height = height;
			mChatPlaceHolder.setLayoutParams(mChatPlaceHolderParams);

			postDelayed(this::dynamicUpdateEnterAnimLocation);
		}
	}

	@Override
	public void setFocusPlugin(WebPlugin webPlugin) {
		mPlugin = webPlugin;
	}

	public void setSendGiftCountCustom(boolean sendGiftCountCustom) {
		mSendGiftCountCustom = sendGiftCountCustom;
	}

	public void setStopLive() {
		// The retry count is raised to at least 1 before closing. Larger values are kept.
		if (mLiveRetryCountOnError == 0) {
			mLiveRetryCountOnError = 1;
		}
		mMicPresenter.doMicCloseConfirm();
		forceCloseLive();
		doDisconnectLiveChatRoom();
		doClose(null);
	}

	public void setTransparentNavigationBarIfNeed() {
		// The navigation bar is made transparent only when no gift box, game view or doodle
		// drawing needs it opaque.
		if (!isGiftBoxShowing() && !isGameVisible() && !mGiftSendPresenter.isDoodleGiftDrawing()) {
			DisplayUtils.setTransparentNavigationBar(this);
		}
	}

	protected void showAddTenButton() {
		if (mGiftSendPresenter != null) {
			mGiftSendPresenter.showAddTenButton();
		}
	}

	public void showAdminList() {
		if (isFinishing() || !isOnResume) {
			return;
		}
		// The dialog is created once per activity. Later calls reuse it and reload its data.
		if (mAdminListDialog == null) {
			mAdminListDialog = new AdminListDialog(getActivity(), getRoomId());
			mAdminListDialog.setCanceledOnTouchOutside(true);
		} else {
			mAdminListDialog.loadData();
		}
		DisplayUtils.setNonTransparentNavigationBar(this);
		mAdminListDialog.setOnDismissListener(this::onDialogDismissed);
		mAdminListDialog.show();
	}

	protected void showBarrageSwitch() {
		if (isBarrageSwitchOpen()) {
			showBarrageSwitch(getBarrageType());
		} else {
			tvBarrageSwitch.setVisibility(View.GONE);
		}
	}

	public void showConnecting() {
		ivConnecting.show(0);
	}

	protected void showConnectingDelayed() {
		// Passes 1000 where showConnecting passes 0.
		ivConnecting.show(1000);
	}

	public void showGameView() {
		mGamePresenter.showGameView();
		mPkPresenter.setPkFirstGiftVisible(false);
		DisplayUtils.setNonTransparentNavigationBar(this);
	}

	public void showGiftCategory(long giftCategoryId) {
		// -1 is passed for the second argument, which takes no specific value here.
		showGiftWall(giftCategoryId, -1, false);
	}

	public void showGiftId(String giftId, boolean comboGift) {
		showGiftId(convertGiftId(giftId), comboGift);
	}

	/**
	 * 调出礼物盒
	 */
	public void showGiftWall() {
		showGiftWall(-1, -1, false);
	}

	public void showInputCommentView() {
		showInputCommentView(1);
	}

}
