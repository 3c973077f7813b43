/*
 * Provides the shared base for live-stream game panels. The constructor inflates a subclass layout
 * into this FrameLayout and wires a balance readout that can toggle between diamond and "like"
 * package coins. Incoming game messages pass through checkGameData, which tracks the current game
 * and round ids. The panel then runs a round countdown (zoom in, tick, zoom out, result tip),
 * shows pop-in tip messages, and flies other users' avatars and hearts over bet targets. Every
 * timed step runs on one Handler and on animator listeners, so release() must be called to cancel
 * the timer and drop pending posts.
 */
package qsbk.app.live.widget.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * Subclasses supply only getLayoutId; all three constructors end in init, so the layout is built
 * during construction.
 */
public abstract class GameView extends FrameLayout implements View.OnClickListener {
    /**
     * isSupportedGame accepts exactly these three ids; GAME_UNKNOWN and any other id make
     * checkGameData hide the view.
     */
    public static final int GAME_LOTTERY = 1024;
    public static final int GAME_MINING = 1026;
    public static final int GAME_CRYSTAL = 1027;
    public static final int GAME_UNKNOWN = 0;

    protected View mContainer;
    protected View view;
    private View divider;
    protected View btnHelp;
    protected View btnMVP;

    protected TextView tvCountDown;
    protected TextView tvTips;
    protected TextView tvBalance;

    private ImageView mBalanceIcon;
    protected FrameLayout mBalanceSwitch;
    private ImageView mBalanceSwitchDiamond;
    private ImageView mBalanceSwitchLike;
    /**
     * Read once in init from app settings. It decides whether the currency switch is shown, and
     * whether showContent re-syncs it with the gift box choice.
     */
    protected boolean mBalanceSwitchOn = false;
    private View mBalanceSwitchTips;
    private TextView mBalanceSwitchTipsTv;

    /**
     * Holds the host context cast to LiveBaseActivity. release() sets it to null, after which
     * checkGameData and onClick return early.
     */
    public LiveBaseActivity mActivity;
    protected Handler mHandler;

    /**
     * Countdown length in seconds; zoomInCountDownTimer shows it and hands it to doCountDown,
     * which converts to milliseconds.
     */
    protected long duration;
    protected CountDownTimer mCountDownTimer;
    protected long mGameId;
    /**
     * Zero means no round seen yet; checkGameData rejects most message types until this becomes
     * positive.
     */
    protected long mGameRoundId;

    protected boolean mShowOthersBetHeartAnim = true;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    protected abstract int getLayoutId();

    /**
     * Runs from the superclass constructor, before subclass field initializers. getLayoutId must
     * therefore not depend on subclass instance fields.
     */
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // Must be set before initBaseView, which uses it to choose the starting currency and the
        // switch visibility.
        mBalanceSwitchOn = AppSettings.INSTANCE.getConfigGamePackageOn() == 1;
        initBaseView();
        divider = view.findViewById(R.id.divider);
        // Both labels start hidden; zoomInCountDownTimer and showTipsAnim make them visible when
        // needed.
        if (tvCountDown != null) {
            tvCountDown.setVisibility(INVISIBLE);
        }
        if (tvTips != null) {
            tvTips.setVisibility(INVISIBLE);
        }
    }

    protected void initBaseView() {
        // Assumes the host context is a LiveBaseActivity; any other Context fails the cast with
        // ClassCastException.
        mActivity = ((LiveBaseActivity) getContext());
        mHandler = new Handler();
        // Inflating with this as root attaches the layout here and returns this FrameLayout, so
        // view refers to the panel itself.
        view = inflate(getContext(), getLayoutId(), this);
        mContainer = view.findViewById(R.id.game_container);
        View balance = view.findViewById(R.id.ll_game_balance);
        if (balance != null)
            balance.setOnClickListener(this);
        tvBalance = view.findViewById(R.id.tv_game_balance);
        // The balance label gates the whole balance block; the icon, switch and its two halves are
        // then used without null checks, so layouts with the label must contain them.
        if (tvBalance != null) {
            long packageCoin = AppHelper.getInstance().getUserInfoProvider().getPackageCoin();
            mBalanceIcon = findViewById(R.id.live_balance_icon);
            mBalanceSwitch = findViewById(R.id.live_balance_switch);
            mBalanceSwitchDiamond = findViewById(R.id.live_balance_switch_diamond);
            mBalanceSwitchLike = findViewById(R.id.live_balance_switch_like);
            mBalanceSwitch.setOnClickListener(this);
            // Starts in "like" mode only when the switch is enabled and package coin is positive.
            // For example, switch on with packageCoin 0 selects diamond and hides the switch.
            if (mBalanceSwitchOn && packageCoin > 0) {
                mBalanceSwitchDiamond.setSelected(false);
                mBalanceSwitchLike.setSelected(true);
                mBalanceIcon.setImageResource(R.drawable.live_balance_like);
                mBalanceSwitch.setVisibility(VISIBLE);
            } else {
                mBalanceSwitchDiamond.setSelected(true);
                mBalanceSwitchLike.setSelected(false);
                mBalanceIcon.setImageResource(R.drawable.live_balance_diamond);
                mBalanceSwitch.setVisibility(GONE);
            }
            // Must follow the selection above, because updateBalance picks which number to show
            // from the diamond half's selected state.
            updateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(), packageCoin);
        }
        btnHelp = view.findViewById(R.id.btn_help);
        btnMVP = view.findViewById(R.id.btn_mvp);
        if (btnHelp != null) {
            btnHelp.setOnClickListener(this);
        }
        if (btnMVP != null) {
            btnMVP.setOnClickListener(this);
        }
        tvCountDown = view.findViewById(R.id.tv_count_down);
        tvTips = view.findViewById(R.id.tv_tips);
    }

    /**
     * Validates a game message and adopts its ids. Unsupported games hide the whole panel and
     * return false. Message types 44 and 49 pass with no round yet; for example, type 50 while
     * mGameRoundId is 0 is rejected.
     */
    protected boolean checkGameData(LiveGameMessage data) {
        long gameId = data.getGameId();
        if (!isSupportedGame(gameId)) {
            setVisibility(INVISIBLE);
            return false;
        }
        if (mActivity == null || mActivity.isFinishing()) return false;
        int messageType = data.getMessageType();
        // message types 44 and 49 are accepted before a round id is known
        if (messageType != 44 && messageType != 49 &&
                mGameRoundId == 0) {
            return false;
        }

        if (mGameId != gameId) {
            mGameId = gameId;
        }

        // A message carrying round id 0 or less keeps the current round rather than clearing it.
        long newGameRoundId = data.getGameRoundId();
        if (newGameRoundId > 0 && mGameRoundId != newGameRoundId) {
            mGameRoundId = newGameRoundId;
        }
        return true;
    }

    /**
     * Grows the countdown label from nothing over 200 ms and then starts ticking from the duration
     * field; tvCountDown is not null-checked here.
     */
    protected void zoomInCountDownTimer() {
        tvCountDown.setVisibility(VISIBLE);
        tvCountDown.setText("" + duration);

        ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_X, 0f, 1f);
        ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_Y, 0f, 1f);
        AnimatorSet animatorSetBig = new AnimatorSet();
        animatorSetBig.playTogether(scaleXBig, scaleYBig);
        animatorSetBig.setDuration(200);

        animatorSetBig.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                doCountDown(duration);
            }
        });
        animatorSetBig.start();
    }

    protected void doCountDown(long duration) {
        if (tvCountDown == null) return;
        // The extra 500 ms keeps the first second's value on screen for a full second. For
        // duration 10, the timer runs 10500 ms; ticks near 10500 and 10000 both show 10 through
        // integer division, and 9500 shows 9.
        mCountDownTimer = new CountDownTimer(duration * 1000 + 500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setVisibility(VISIBLE);
                tvCountDown.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                doCountDownFinish();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Shrinks the countdown and shows the result tip with hideAnim false, so the tip stays up
     * until replaced or hidden.
     */
    protected void doCountDownFinish() {
        zoomOutCountDownTimer();
        showTipsAnim(R.string.live_game_result, false);
    }

    protected void zoomOutCountDownTimer() {
        // The enabled flag guards the animation: it is off while shrinking and restored at the
        // end, so repeat calls within the 200 ms do not stack animations.
        if (tvCountDown.isEnabled()) {
            tvCountDown.setEnabled(false);
            ObjectAnimator scaleXSmall = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_X, 1f, 0f);
            ObjectAnimator scaleYSmall = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_Y, 1f, 0f);
            AnimatorSet animatorSetSmall = new AnimatorSet();
            animatorSetSmall.playTogether(scaleXSmall, scaleYSmall);
            animatorSetSmall.setDuration(200);
            animatorSetSmall.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvCountDown.setEnabled(true);
                    tvCountDown.setVisibility(INVISIBLE);
                }
            });
            animatorSetSmall.start();
        }
    }

    protected void hideTipsAnim() {
        hideTipsAnim(null);
    }

    /**
     * Shrinks the tip over 200 ms, then clears its text and re-enables it. The empty text lets a
     * later showTipsAnim with the same message pass its equality check; the callback is posted
     * rather than run inside the listener.
     */
    protected void hideTipsAnim(final Runnable callback) {
        ObjectAnimator scaleXSmall = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 1f, 0f);
        ObjectAnimator scaleYSmall = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 1f, 0f);
        AnimatorSet animatorSetSmall = new AnimatorSet();
        animatorSetSmall.playTogether(scaleXSmall, scaleYSmall);
        animatorSetSmall.setDuration(200);
        animatorSetSmall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvTips.setEnabled(true);
                tvTips.setText("");
                if (callback != null) {
                    mHandler.post(callback);
                }
            }
        });
        animatorSetSmall.start();
    }

    /**
     * The overloads below fill in defaults: no callback, hideAnim true, and a total time of
     * TIPS_SHOW_MILLIS. The long argument is tip milliseconds, not the countdown field.
     */
    protected void showTipsAnim(int res) {
        showTipsAnim(res, null);
    }

    protected void showTipsAnim(int res, boolean hideAnim) {
        showTipsAnim(res, null, hideAnim);
    }

    protected void showTipsAnim(int res, Runnable callback) {
        showTipsAnim(res, callback, true);
    }

    protected void showTipsAnim(int res, Runnable callback, long duration) {
        showTipsAnim(res, callback, true, duration);
    }

    protected void showTipsAnim(int res, Runnable callback, boolean hideAnim) {
        showTipsAnim(res, callback, hideAnim, TIPS_SHOW_MILLIS);
    }

    protected void showTipsAnim(int res, Runnable callback, boolean hideAnim, long duration) {
        showTipsAnim(getResources().getString(res), callback, hideAnim, duration);
    }

    protected void showTipsAnim(String msg) {
        showTipsAnim(msg, null);
    }

    protected void showTipsAnim(String msg, boolean hideAnim) {
        showTipsAnim(msg, null, hideAnim);
    }

    protected void showTipsAnim(String msg, Runnable callback) {
        showTipsAnim(msg, callback, true);
    }

    protected void showTipsAnim(String msg, long duration) {
        showTipsAnim(msg, null, true, duration);
    }

    protected void showTipsAnim(String msg, Runnable callback, long duration) {
        showTipsAnim(msg, callback, true, duration);
    }

    protected void showTipsAnim(String msg, Runnable callback, boolean hideAnim) {
        showTipsAnim(msg, callback, hideAnim, TIPS_SHOW_MILLIS);
    }

    protected void showTipsAnim(String msg, final Runnable callback, final boolean hideAnim, long duration) {
        // A message equal to the text now showing is ignored, so a tip is not restarted while it
        // is on screen.
        if (TextUtils.equals(msg, tvTips.getText().toString())) return;
        // The pop runs in three 200 ms steps, 0 to 1.1, 1.1 to 0.9, and 0.9 to 1, followed by a
        // hold.
        ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 0f, 1.1f);
        ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 0f, 1.1f);
        AnimatorSet animatorSetBig = new AnimatorSet();
        animatorSetBig.playTogether(scaleXBig, scaleYBig);
        animatorSetBig.setDuration(200);

        ObjectAnimator scaleXBig2 = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 1.1f, 0.9f);
        ObjectAnimator scaleYBig2 = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 1.1f, 0.9f);
        AnimatorSet animatorSetBig2 = new AnimatorSet();
        animatorSetBig2.playTogether(scaleXBig2, scaleYBig2);
        animatorSetBig2.setDuration(200);

        ObjectAnimator scaleXSmall = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 0.9f, 1f);
        ObjectAnimator scaleYSmall = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 0.9f, 1f);
        AnimatorSet animatorSetSmall = new AnimatorSet();
        animatorSetSmall.playTogether(scaleXSmall, scaleYSmall);
        animatorSetSmall.setDuration(200);

        // The hold is sized so pop, hold and optional hide add up to duration. For 2000 ms with
        // hide, the hold is 1200 (600 + 1200 + 200); without hide it is 1400. Animator.setDuration
        // rejects negative values, so duration must be at least 600, or 800 with hide.
        duration = duration - 600;
        if (hideAnim) {
            duration = duration - 200;
        }

        // Animates scale from 1 to 1, which changes nothing on screen and serves as a timed wait
        // inside the sequence.
        ObjectAnimator scaleXStay = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 1f, 1f);
        scaleXStay.setDuration(duration);

        AnimatorSet animatorTotal = new AnimatorSet();
        animatorTotal.playSequentially(animatorSetBig, animatorSetBig2, animatorSetSmall, scaleXStay);
        animatorTotal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // hideTipsAnim is started without the callback, and the callback is posted at
                // once, so with hideAnim it runs while the tip is still shrinking.
                if (hideAnim) hideTipsAnim();
                if (callback != null) mHandler.post(callback);
            }
        });
        animatorTotal.start();
        // Text and visibility are set right after start(); the first frame scales from 0, so the
        // text does not flash at full size.
        tvTips.setText(msg);
        tvTips.setVisibility(VISIBLE);
        tvTips.setEnabled(false);
    }

    // last time an avatar animation was shown, one entry per bet slot
    protected ArrayList<Long> lastShowTimes = new ArrayList<Long>() {
        {
            // Seven zeros make indexes 0 to 6 valid and let the first animation on each slot pass
            // the 125 ms throttle; more slots need more entries.
            add(0L);
            add(0L);
            add(0L);
            add(0L);
            add(0L);
            add(0L);
            add(0L);
        }
    };

    /**
     * Shows another user's bet as an avatar rising from startY near target, optionally followed by
     * a heart. Calls on one slot closer than 125 ms after the last shown one are dropped. For
     * example, shown at 1000, calls at 1100 are skipped and 1130 passes.
     */
    protected void showOthersBetAnimation(String url, View target, int index, int startY) {
        if (index < 0 || index >= lastShowTimes.size()) return;
        if (System.currentTimeMillis() - lastShowTimes.get(index) < 125) return;
        lastShowTimes.set(index, System.currentTimeMillis());

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        final SimpleDraweeView ivAvatar = new SimpleDraweeView(getContext());
        LayoutParams lps = new LayoutParams(getBetAvatarSize(), getBetAvatarSize());
        // The left margin is the target's on-screen x shifted left by the subclass offset. For
        // example, x 300 px with a 35 dp offset at density 2 gives 230.
        final int startX = lps.leftMargin = location[0] - getBetOthersOffsetX(target);
        lps.topMargin = startY;
        ivAvatar.setLayoutParams(lps);
        ivAvatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        ivAvatar.setImageURI(url);
        addView(ivAvatar);

        // The avatar rises 60 dp over 500 ms, decelerating, then fades for 500 ms. It is removed
        // at the end so repeated bets do not leave views behind.
        int distance = -DisplayUtils.dp2Px(60);
        ObjectAnimator translationY1 = ObjectAnimator.ofFloat(ivAvatar,
                View.TRANSLATION_Y,
                0,
                distance);
        translationY1.setDuration(500);
        translationY1.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator translationY3 = ObjectAnimator.ofFloat(ivAvatar,
                View.ALPHA,
                1.0f,
                0);
        translationY3.setDuration(500);
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(translationY1, translationY3);
        //动画监听器
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(ivAvatar);
            }
        });
        set.start();

        // Subclasses can turn off the heart while keeping the avatar.
        if (!mShowOthersBetHeartAnim) return;
        final ImageView ivHeart = new ImageView(getContext());
        LayoutParams lps2 = new LayoutParams(DisplayUtils.dp2Px(11), DisplayUtils.dp2Px(9));
        // The heart starts 7 dp right of the avatar's left edge and 50 dp above startY.
        lps2.leftMargin = startX + DisplayUtils.dp2Px(7);
        lps2.topMargin = startY - DisplayUtils.dp2Px(50);
        ivHeart.setLayoutParams(lps2);
        ivHeart.setImageResource(R.drawable.live_game_bet_love);
        ivHeart.setScaleType(ImageView.ScaleType.FIT_XY);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(ivHeart,
                View.TRANSLATION_X,
                0,
                getBetOthersHeartEndX(target));
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ivHeart,
                View.TRANSLATION_Y,
                0,
                getBetOthersOffsetY(target));
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(250);
        animatorSet.playTogether(translationX, translationY);
        //动画监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(ivHeart);
            }
        });
        //开启动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addView(ivHeart);
                animatorSet.start();
            }
        }, 500);
    }

    /**
     * Subclass hooks for bet animation geometry; these are the defaults in dp.
     */
    protected int getBetAvatarSize() {
        return DisplayUtils.dp2Px(25);
    }

    protected int getBetOthersOffsetX(View target) {
        return DisplayUtils.dp2Px(35);
    }

    protected int getBetOthersOffsetY(View target) {
        return DisplayUtils.dp2Px(11);
    }

    /**
     * The heart travels right by the same amount the avatar was shifted left. With the default 35
     * dp, it starts at x - 28 dp and ends at x + 7 dp relative to the target's x.
     */
    protected int getBetOthersHeartEndX(View target) {
        return getBetOthersOffsetX(target);
    }

    /**
     * Shows the panel and, when the switch is enabled, aligns its selection with the gift box's
     * currency choice, then refreshes the balance. The diamond null check covers layouts without
     * balance views.
     */
    public void showContent() {
        mContainer.setVisibility(VISIBLE);
        mContainer.setClickable(true);
        if (mBalanceSwitchOn && mBalanceSwitchDiamond != null && mBalanceSwitchDiamond.isSelected() != GiftBoxAdapter.sUsingDiamond) {
            mBalanceSwitchDiamond.setSelected(GiftBoxAdapter.sUsingDiamond);
            mBalanceSwitchLike.setSelected(!GiftBoxAdapter.sUsingDiamond);
            mBalanceIcon.setImageResource(GiftBoxAdapter.sUsingDiamond ? R.drawable.live_balance_diamond : R.drawable.live_balance_like);
            updateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(),
                    AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
        }
    }

    public void hideContent() {
        mContainer.setVisibility(INVISIBLE);
    }

    /**
     * Nulls the timer after cancelling, so a second call only hides the label again.
     */
    public void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (tvCountDown != null) tvCountDown.setVisibility(INVISIBLE);
    }

    /**
     * Shows the diamond balance or the free coin count according to the switch. It requires
     * tvBalance, which exists in every path that calls it here.
     */
    public void updateBalance(long balance, long freeCoin) {
        if (isUsingDiamond()) {
            tvBalance.setText(NumberFormatUtils.formatBalance(balance));
        } else {
            tvBalance.setText(NumberFormatUtils.formatBalance(freeCoin));
        }
    }

    /**
     * The base panel consumes no messages; returning true would mean the message is filtered.
     */
    public boolean filterMessage(LiveMessage msg) {
        return false;
    }

    /**
     * Tests the current game id against the same three games that isSupportedGame accepts.
     */
    public boolean isOutsideGame() {
        return isOutsideGame(mGameId);
    }

    /**
     * The base version only runs checkGameData for its effects on ids and visibility.
     */
    public void loadGameData(LiveGameMessage data) {
        if (!checkGameData(data)) return;
    }

    public boolean isContentVisible() {
        return mContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Layouts without the switch are treated as diamond mode.
     */
    public boolean isUsingDiamond() {
        return mBalanceSwitchDiamond == null || mBalanceSwitchDiamond.isSelected();
    }

    public void setGameId(long gameId) {
        mGameId = gameId;
    }

    public boolean isShowingInputDialog() {
        return false;
    }

    public void closeInputDialog() {

    }

    public int getContentHeight() {
        return mContainer.getHeight();
    }

    /**
     * The activity is nulled first so later clicks and messages are ignored. Cancelling the timer
     * and clearing the handler drops pending hearts, tip callbacks and the tip-hiding runnable
     * before the views are removed.
     */
    public void release() {
        mActivity = null;
        cancelCountDownTimer();
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public long getGameId() {
        return mGameId;
    }

    public long getGameRoundId() {
        return mGameRoundId;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // When the activity's login check returns true, the click is not handled further.
        if (mActivity == null || mActivity.forwardIfNotLogin()) return;
        if (v.getId() == R.id.ll_game_balance) {
            mActivity.toPayActivity();
        } else if (v.getId() == R.id.live_balance_switch) {
            onBalanceSwitchClick();
        }
    }

    /**
     * Flips the currency, refreshes the balance and shows a bubble naming the current currency.
     * The bubble is inflated once and reused on later clicks.
     */
    protected void onBalanceSwitchClick() {
        if (mBalanceSwitchDiamond.isSelected()) {
            mBalanceSwitchDiamond.setSelected(false);
            mBalanceSwitchLike.setSelected(true);
            mBalanceIcon.setImageResource(R.drawable.live_balance_like);
        } else {
            mBalanceSwitchDiamond.setSelected(true);
            mBalanceSwitchLike.setSelected(false);
            mBalanceIcon.setImageResource(R.drawable.live_balance_diamond);
        }
        updateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(),
                AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
        final FrameLayout.LayoutParams finalLps;
        if (mBalanceSwitchTips == null) {
            mBalanceSwitchTips = LayoutInflater.from(getContext()).inflate(R.layout.live_balance_switch_tips, null);
            mBalanceSwitchTipsTv = mBalanceSwitchTips.findViewById(R.id.tv_balance_switch_tips);
            addView(mBalanceSwitchTips);
            // These params are applied only inside the posted runnable; until then the new bubble
            // keeps addView's default params.
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lps.gravity = Gravity.BOTTOM;
            lps.bottomMargin = DisplayUtils.dp2Px(40);
            finalLps = lps;
        } else {
            finalLps = (FrameLayout.LayoutParams) mBalanceSwitchTips.getLayoutParams();
        }
        // Posted so the position is read after the current click handling, once the bubble has
        // been added.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mBalanceSwitch.getLocationOnScreen(location);
                if (mBalanceSwitchDiamond.isSelected()) {
                    mBalanceSwitchTipsTv.setText(R.string.game_current_spend_diamond);
                    // The bubble's horizontal offset differs by text: 19 dp left of the switch for
                    // diamond and 14 dp for like.
                    finalLps.leftMargin = location[0] - DisplayUtils.dp2Px(19);
                } else {
                    mBalanceSwitchTipsTv.setText(R.string.game_current_spend_like);
                    finalLps.leftMargin = location[0] - DisplayUtils.dp2Px(14);
                }
                mBalanceSwitchTips.setLayoutParams(finalLps);
                mBalanceSwitchTips.setVisibility(VISIBLE);
                // Removing before re-posting restarts the 3 s hide on each click; clicks at 0 s
                // and 2 s hide the bubble at 5 s.
                mHandler.removeCallbacks(mHideBalanceSwitchTipsRunnable);
                mHandler.postDelayed(mHideBalanceSwitchTipsRunnable, 3000);
            }
        });
    }

    /**
     * Makes the balance area's background transparent and sets its left margin to 5 dp; the margin
     * takes effect on its next layout.
     */
    protected void clearBalanceSwitchBg() {
        View v = findViewById(R.id.ll_game_balance);
        if (v != null) {
            v.setBackgroundColor(Color.TRANSPARENT);
            ((MarginLayoutParams) v.getLayoutParams()).leftMargin = DisplayUtils.dp2Px(5);
        }
    }

    /**
     * Posted only from onBalanceSwitchClick after the bubble is inflated, so mBalanceSwitchTips is
     * set when it runs.
     */
    private final Runnable mHideBalanceSwitchTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mBalanceSwitchTips.setVisibility(GONE);
        }
    };

    /**
     * Total tip time in milliseconds, covering the pop, the hold and, when enabled, the hide.
     */
    public static final int TIPS_SHOW_MILLIS = 2000;

    public static boolean isSupportedGame(long gameId) {
        return gameId == GAME_LOTTERY ||
                gameId == GAME_MINING ||
                gameId == GAME_CRYSTAL;
    }

    /**
     * Accepts the same three ids as isSupportedGame.
     */
    public static boolean isOutsideGame(long gameId) {
        return gameId == GAME_LOTTERY ||
                gameId == GAME_MINING ||
                gameId == GAME_CRYSTAL;
    }
}
