/*
 * Manages at most one game view inside a live room. It inflates a layout picked by game id into
 * either the outer content frame or the inner living container, and makes room for it. It feeds
 * game-related live messages to it and slides it in and out with animations. mGameView is the
 * shared state: non-null means a game is live, and almost every public method checks it first. For
 * inner games, mGameViewHeight (content height plus top margin) is reused as the scroll view's
 * bottom margin, the slide distance, and the send-continue frame's bottom offset. Two crystal
 * dialogs are owned here as well, and closeInputDialog dismisses them together with the game's own
 * input dialog.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameCrystalBestBetMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.crystal.CrystalBestBetDialog;
import qsbk.app.live.widget.game.crystal.result.CrystalResultDialog;

public class GamePresenter extends LivePresenter {
    /**
     * Fallback height until the delayed layout pass in addGameView measures the real one; any show
     * or hide animation run before that slides by this default.
     */
    private int mGameViewHeight = DisplayUtils.dp2Px(193);
    private ViewGroup mGameViewInnerContainer;
    private ViewGroup mGameViewOutsideContainer;
    private FrameLayout mSendContinueFL;
    private FrameLayout mScrollView;

    protected GameView mGameView;

    private CrystalBestBetDialog mBestBetDialog;
    private CrystalResultDialog mResultDialog;

    private long mMeBetTotal;//自己本局的 总下注

    public GamePresenter(FragmentActivity activity) {
        super(activity);
        mGameViewInnerContainer = mActivity.llLiving;
        mGameViewOutsideContainer = mActivity.flLayoutContent;
        mScrollView = findViewById(R.id.fl_scroll);
        // The send-continue frame is only looked up in the pull activity; elsewhere it stays null
        // and onUpdateSendContinueBottom does nothing.
        if (activity instanceof LivePullActivity) {
            mSendContinueFL = findViewById(R.id.fl_send_continue);
        }
    }


    /**
     * Inflates a view only when no game is live and the id is supported; supported ids outside the
     * three listed leave layoutId at 0 and inflate nothing. An existing game view is kept and only
     * gets the new id. Returns whether a game view exists afterwards.
     */
    public boolean addGameView(long gameId, boolean isShow) {
        if (!isGameLive() && GameView.isSupportedGame(gameId)) {
            int layoutId = 0;
            if (gameId == 1024L) {
                layoutId = R.layout.inflate_lottery_game_view;
            } else if (gameId == 1026L) {
                layoutId = R.layout.inflate_mining_game_view;
            } else if (gameId == 1027L) {
                layoutId = R.layout.inflate_crystal_game_view;
            }
            ViewGroup viewGroup = GameView.isOutsideGame(gameId) ?  mGameViewOutsideContainer : mGameViewInnerContainer;

            if (mActivity != null && viewGroup != null && layoutId != 0 && mGameView == null) {
                if (viewGroup == mGameViewInnerContainer) {
                    // The inner container is switched to WRAP_CONTENT so it grows to fit the
                    // inflated game view.
                    viewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                LayoutInflater.from(mActivity).inflate(layoutId, viewGroup, true);
                mGameView = viewGroup.findViewById(R.id.game_view);
            }
        }
        if (mGameView != null) {
            mGameView.setGameId(gameId);
            if (!mGameView.isOutsideGame()) {
                mActivity.mBarrageAnimLayout.removeBarrageLine(0);
            }
            DisplayUtils.setNonTransparentNavigationBar(mActivity);

            // Sizes are not known until layout has run, so the inner-game setup is posted rather
            // than done inline.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The game view may have been removed between posting and running.
                    if (mGameView == null) {
                        return;
                    }
                    if (mGameView.isOutsideGame()) {
                        mGameView.showContent();//外面的 大转盘等游戏。由于开始view 已经占满exact 高度，不用移动 不用更新位置
                    } else {
                        // Example: content height 180 and top margin 13 give mGameViewHeight 193,
                        // which becomes the scroll view's bottom margin.
                        if (mGameView.getHeight() > 0 && mGameView.getContentHeight() > 0) {
                            mGameViewHeight = mGameView.getContentHeight();
                            if (mGameView.getHeight() != mGameViewHeight) {
                                mGameView.getLayoutParams().height = mGameViewHeight;
                            }
                            int margin = ((ViewGroup.MarginLayoutParams) mGameView.getLayoutParams()).topMargin;
                            mGameViewHeight += margin;

                            //通过设置scrollView的bottomMargin为游戏区域留出空间
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                            layoutParams.bottomMargin = mGameViewHeight;
                            mScrollView.setLayoutParams(layoutParams);

                            // The scroll view has just shrunk, so entry animations are
                            // repositioned against the new bottom.
                            mActivity.dynamicUpdateEnterAnimLocation();
                            mGameView.showContent();
                        } else if (mGameView.isVisible()) {
                            // Retries every 200 ms while the view is visible but not yet measured;
                            // once it is hidden the retries stop and the margins stay untouched.
                            postDelayed(this, 200);
                        }
                    }
                }
            });
        }
        return mGameView != null;
    }

    /**
     * Also called before each crystal dialog is shown, so a new one never stacks on an old one.
     */
    public void closeInputDialog() {
        if (isGameLive()) {
            mGameView.closeInputDialog();
        }
        if (mBestBetDialog != null && mBestBetDialog.isShowing()) {
            mBestBetDialog.dismiss();
        }
        if (mResultDialog != null && mResultDialog.isShowing()) {
            mResultDialog.dismiss();
        }
    }

    public long getGameId() {
        // Returns 0 when no game is live.
        return isGameLive() ? mGameView.getGameId() : 0;
    }

    public int getGameViewHeight() {
        return mGameViewHeight;
    }

    public void hideGameContent() {
        if (isGameLive()) {
            mGameView.hideContent();
        }
    }

    /**
     * Instant hide with no animation; restores the transparent navigation bar that addGameView
     * made opaque.
     */
    public void hideGameView() {
        if (isGameLive()) {
            mGameView.hide();
            DisplayUtils.setTransparentNavigationBar(mActivity);
        }
    }


    public boolean isGameContentVisible() {
        return isGameVisible() && mGameView.isContentVisible();
    }

    public boolean isGameLive() {
        return mGameView != null;
    }

    public boolean isGameVisible() {
        return isGameLive() && mGameView.isVisible();
    }

    /**
     * True if the game's own input dialog or either crystal dialog is showing.
     */
    public boolean isShowingInputDialog() {
        if (!isGameLive() || !mGameView.isShowingInputDialog()) {
            return (mBestBetDialog != null && mBestBetDialog.isShowing()) || (mResultDialog != null && mResultDialog.isShowing());
        }
        return true;
    }

    /**
     * The translation and margin reset below run even with no game view, so this also restores the
     * layout after hideGameView(true), which leaves both containers shifted by mGameViewHeight.
     */
    public void removeGameView() {
        if (mGameView != null) {
            if (mGameView.isOutsideGame()) {
                mGameViewOutsideContainer.removeView(mGameView);
            } else {
                mGameViewInnerContainer.removeView(mGameView);
            }
            mGameView.release();
            mGameView = null;
        }
        //scrollView和inner是偶尔分开的，所以需要分开复原
        mGameViewInnerContainer.setTranslationY(0);
        mScrollView.setTranslationY(0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        mScrollView.setLayoutParams(layoutParams);

        mActivity.dynamicUpdateEnterAnimLocation();
    }

    public void showGameContent() {
        if (isGameLive()) {
            mGameView.showContent();
            // The send-continue frame is lifted by the game height only if content actually became
            // visible; otherwise it is dropped back to 0.
            onUpdateSendContinueBottom(isGameContentVisible() ? mGameViewHeight : 0);
        }
    }


    @Override
    public void detachActivity() {
        super.detachActivity();
        removeGameView();
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean filtered = true;
        int type = message.getMessageType();
        switch (type) {
            case 43:
            case 45:
            case 46:
            case 153:
            case 159:
            case 222:
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;
            // Crystal dialogs are shown whether or not a game view exists.
            case 156:
                showResultDialog((LiveGameCrystalResultMessage) message);
                break;
            case 157:
                showBestBetDialog((LiveGameCrystalBestBetMessage) message);
                break;

            case 44:
                mMeBetTotal = 0;
                // fall through
            case 49://必须优先更新动态房间状态gameid，然后才能load数据loadData。
                if (!isGameLive()) {
                    LiveGameMessage gameMessage = (LiveGameMessage) message;
                    // Without room data no view is created and the message is dropped, yet it is
                    // still reported as filtered.
                    if (mActivity.mLive != null) {
                        mActivity.mLive.gameId = gameMessage.getGameId();
                        addGameView(mActivity.mLive.gameId, true);
                    }
                }
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;

            case 47:
                if (isGameLive()) {
                    LiveGameBetMessage betMessage = (LiveGameBetMessage) message;
                    mMeBetTotal = 0;
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;
            case 42:
                if (isGameLive()) {
                    List<GameRole> roleList = ((LiveGameDataMessage) message).getGameRoleBetData();
                    for (int i = 0; roleList != null && i < roleList.size(); i++) {
                        mMeBetTotal += roleList.get(i).getMeBet();
                    }
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;

            //公用部分
            default:
                // Unlisted types go to the game view's own filter and are only consumed if it
                // accepts them.
                if (!isGameLive() || !mGameView.filterMessage(message)) {
                    filtered = false;
                }
                break;
        }
        return filtered;
    }

    /**
     * Outer games slide the game view up from its own height. Inner games slide the inner
     * container and the scroll view together from mGameViewHeight to 0 so they move as one.
     */
    public void showGameView() {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                ObjectAnimator.ofFloat(mGameView, View.TRANSLATION_Y, mGameView.getHeight(), 0f)
                        .setDuration(300).start();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mGameViewInnerContainer, View.TRANSLATION_Y, mGameViewHeight, 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mScrollView, View.TRANSLATION_Y, mGameViewHeight, 0);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator, animator2);
                set.setDuration(300);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mActivity.dynamicUpdateEnterAnimLocation();
                        onUpdateSendContinueBottom(mGameViewHeight);
                    }
                });
                set.start();
                // Runs at animation start, not at the end like the enter-animation update.
                mActivity.onAutoAdjustChatRoomHeight();
            }
            mGameView.setVisibility(View.VISIBLE);
            mGameView.showContent();
        }
    }

    public void updateBalance(long coin, long gold) {
        if (isGameLive()) {
            mGameView.updateBalance(coin, gold);
        }
    }


    /**
     * Reverse of showGameView. Both end listeners recheck isGameLive because removeGameView may
     * run during the 300 ms animation. For inner games, fullExit also removes and releases the
     * view once the slide ends. The containers are left translated until showGameView or
     * removeGameView resets them.
     */
    public void hideGameView(boolean fullExit) {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mGameView, View.TRANSLATION_Y, 0, mGameView.getHeight()).setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            mGameView.hideContent();
                        }
                    }
                });
                animator.start();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mGameViewInnerContainer, View.TRANSLATION_Y, 0, mGameViewHeight);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mScrollView, View.TRANSLATION_Y, 0, mGameViewHeight);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator, animator2);
                set.setDuration(300);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            mGameView.hideContent();
                            mActivity.dynamicUpdateEnterAnimLocation();
                            if (fullExit) {
                                mGameViewInnerContainer.removeView(mGameView);
                                mGameView.release();
                                mGameView = null;
                            }

                            onUpdateSendContinueBottom(0);
                        }
                    }
                });
                mActivity.onAutoAdjustChatRoomHeight();
            }
        }
    }

    /**
     * Only touches the frame when it exists and is visible, and skips setLayoutParams when the
     * margin is unchanged to avoid a needless layout pass.
     */
    private void onUpdateSendContinueBottom(int bottom) {
        if (mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams();
            if (lp.bottomMargin != bottom) {
                lp.bottomMargin = bottom;
                mSendContinueFL.setLayoutParams(lp);
            }
        }
    }

    /**
     * Open dialogs are always closed first; the new one is shown only while the activity is
     * resumed and not finishing, otherwise the message is dropped.
     */
    private void showBestBetDialog(LiveGameCrystalBestBetMessage message) {
        closeInputDialog();
        if (mActivity != null && mActivity.isOnResume && !mActivity.isFinishing()) {
            mBestBetDialog = new CrystalBestBetDialog(mActivity, message.getResult());
            mBestBetDialog.show();
        }
    }

    private void showResultDialog(LiveGameCrystalResultMessage message) {
        closeInputDialog();
        if (mActivity != null && mActivity.isOnResume && !mActivity.isFinishing()) {
            mResultDialog = new CrystalResultDialog(mActivity, message);
            mResultDialog.show();
        }
    }
}
