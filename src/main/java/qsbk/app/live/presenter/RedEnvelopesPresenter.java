/*
 * Drives the red-envelope widgets of a live room from incoming live messages. filterMessage sends
 * each envelope message type to a handler: one shows the shared envelope badge with a countdown,
 * others show the single envelope that counts down, shakes and opens, or show the result dialog.
 * Clicks on the widgets build rob or unfold messages and send them back through the activity. Both
 * widgets are placed through mTopMarginSingleEnvelope and asyncUpdateRedEnvelopesLocation, which
 * stacks the single envelope under the shared one when both are visible. Keyboard hooks toggle
 * visible widgets to INVISIBLE and back, and detachActivity stops animators and the pending hide
 * before dropping activity references.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;

import java.text.DecimalFormat;

import qsbk.app.core.model.RedEnvelopeItem;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveRedEnvelopesMessage;
import qsbk.app.live.model.LiveRedEnvelopesPrepareMessage;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;
import qsbk.app.live.model.LiveUnfoldRedEnvelopesMessage;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesDialog;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesResultDialog;
import qsbk.app.live.widget.redenvelopes.SendRedEnvelopesDialog;

public class RedEnvelopesPresenter extends LivePresenter {
    /**
     * When false, this presenter changes neither the shared envelope's gravity nor either widget's
     * top margin.
     */
    private boolean mAutoUpdateLocation = true;
    /**
     * Countdown for the shared envelope; it is cancelled before each new showRedEnvelopes call and
     * on detach.
     */
    private ValueAnimator mCountDownAnimator = null;
    /**
     * Top margin in pixels for placing the widgets, starting at 185dp; the int overload of
     * asyncUpdateRedEnvelopesLocation only ever raises it.
     */
    public int mTopMarginSingleEnvelope = DisplayUtils.dp2Px(135 + 50);
    /**
     * Id from the latest prepare message; the single envelope's click sends an unfold message only
     * while this is above 0.
     */
    protected long mRedEnvelopesPrepareId;
    /**
     * Countdown over the single envelope's stay period, replaced by each prepare message.
     */
    private ValueAnimator mSingleAnimator;
    /**
     * Fades and shrinks the single envelope to nothing over 400 ms. It then restores alpha and
     * scale to 1 before setting GONE, so the next show starts at full size.
     */
    private Runnable mHideRedEnvelopesSingleRunnable = new Runnable() {
        @Override
        public void run() {
            View envelopeView = findViewById(R.id.fl_red_envelopes_single);
            if (envelopeView != null) {
                ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(envelopeView, View.ALPHA, 1.0f, 0f);
                ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(envelopeView, View.SCALE_X, 1.0f, 0f);
                ObjectAnimator scaleAnimator3 = ObjectAnimator.ofFloat(envelopeView, View.SCALE_Y, 1.0f, 0f);
                AnimatorSet scaleSet = new AnimatorSet();
                scaleSet.setDuration(400);
                scaleSet.playTogether(scaleAnimator1, scaleAnimator2, scaleAnimator3);
                scaleSet.start();

                // The listener is attached just after start, which still catches the end because
                // the 400 ms run finishes on later frames.
                scaleSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is looked up again at the end instead of reusing the one
                        // captured above.
                        View envelopeView = findViewById(R.id.fl_red_envelopes_single);
                        if (envelopeView != null) {
                            envelopeView.setAlpha(1.0f);
                            envelopeView.setScaleX(1.0f);
                            envelopeView.setScaleY(1.0f);
                            envelopeView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    };
    /**
     * Kept so closeInputDialog and isShowingInputDialog can reach the open send dialog; each
     * showSendRedEnvelopesDialog call replaces it.
     */
    private SendRedEnvelopesDialog mSendRedEnvelopesDialog;
    /**
     * Container that receives the floating reward label added in showUnfoldRedEnvelopesSingle.
     */
    public FrameLayout flActivities;

    public RedEnvelopesPresenter(FragmentActivity activity) {
        super(activity);
        flActivities = findViewById(R.id.layout_content);
    }

    /**
     * Handles a prepare message in two phases. During the stay countdown the envelope is disabled;
     * during the receivable phase it shakes and stays open for waitingSeconds before the hide
     * runnable fires.
     */
    private void showRedEnvelopesPrepareSingle(LiveRedEnvelopesPrepareMessage message) {
        mRedEnvelopesPrepareId = message.getRedEnvelopesId();
        //初始化控件
        if (mSingleAnimator != null)
            mSingleAnimator.cancel();
        // Drops a hide still pending from the previous envelope so it cannot remove the new one
        // during its countdown.
        removeDelayed(mHideRedEnvelopesSingleRunnable);
        View envelopeView = findViewById(R.id.fl_red_envelopes_single);
        // While the keyboard is up the envelope is kept INVISIBLE instead of VISIBLE, and
        // showOnHideInputContentView turns it back on later.
        envelopeView.setVisibility(mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE);
        envelopeView.setRotation(0f);
        asyncUpdateRedEnvelopesLocation();
        // The tag holds the shake animator stored by showRedEnvelopesReceivable; it is stopped
        // here, and the rotation was already reset to 0 above.
        if (envelopeView.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) envelopeView.getTag()).cancel();
        }

        final TextView tvCount = findViewById(R.id.tv_red_envelopes_count);
        final long staySeconds = message.getStaySeconds();
        final long waitingSeconds = message.getWaitingSeconds();
        // For example, staySeconds 30 counts 30 down to 0 linearly over 30000 ms, and the label is
        // formatted with TimeUtils.formatDuration at each step. A value of 0 or less skips
        // straight to the receivable phase.
        if (staySeconds > 0) {
            envelopeView.setEnabled(false);
            tvCount.setText(TimeUtils.formatDuration(staySeconds));
            // The long is cast to int for ofInt, and the duration is given in milliseconds.
            mSingleAnimator = ValueAnimator.ofInt((int) staySeconds, 0);
            mSingleAnimator.setDuration(staySeconds * 1000);
            mSingleAnimator.setInterpolator(new LinearInterpolator());
            mSingleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    tvCount.setText(TimeUtils.formatDuration(value));
                }
            });
            mSingleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showRedEnvelopesReceivable(envelopeView, tvCount, waitingSeconds);
                }
            });

            mSingleAnimator.start();
        } else {
            showRedEnvelopesReceivable(envelopeView, tvCount, waitingSeconds);
        }
        // The listener reads mRedEnvelopesPrepareId at click time, so a click always sends the id
        // from the most recent prepare message.
        envelopeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (mRedEnvelopesPrepareId > 0) {
                    LiveMessageBase unfoldMessage = LiveMessage.createUnfoldRedEnvelopesMessage(mActivity.mUser.getOriginId(), mRedEnvelopesPrepareId);
                    mActivity.sendLiveMessageAndRefreshUI(unfoldMessage);
                }
            }
        });
    }

    /**
     * Makes the single envelope clickable and sets the fold label. It rocks the envelope between 6
     * and -6 degrees, reversing every 200 ms without end, and stores the animator in the view's
     * tag so later handlers can stop it.
     */
    private void showRedEnvelopesReceivable(View envelopeView, TextView tvCount, long waitingSeconds) {
        tvCount.setText(R.string.live_red_envelopes_single_fold);
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(envelopeView, View.ROTATION,
                new float[]{6, -6});
        rotationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        rotationAnimator.setDuration(200);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.start();
        envelopeView.setEnabled(true);
        envelopeView.setVisibility(View.VISIBLE);
        envelopeView.setTag(rotationAnimator);
        // Schedules the hide after the waiting period, for example 10 seconds gives 10000 ms; with
        // 0 the hide is posted with no delay.
        postDelayed(mHideRedEnvelopesSingleRunnable, waitingSeconds * 1000);
    }

    /**
     * Handles an unfold result. It stops the countdown and the shake, disables the envelope,
     * floats a reward label up from the count text, removes the label, and then hides the
     * envelope.
     */
    private void showUnfoldRedEnvelopesSingle(LiveUnfoldRedEnvelopesMessage message) {
        float rewardMoney = message.getRewardMoney();
        // The reward is in hundredths and shown with two decimals, for example 150 becomes 1.5 and
        // prints as "1.50".
        String strMonney = new DecimalFormat("0.00").format(rewardMoney / 100f);
        //初始化控件
        if (mSingleAnimator != null)
            mSingleAnimator.cancel();
        final View envelopeView = findViewById(R.id.fl_red_envelopes_single);
        envelopeView.setVisibility(mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE);
        envelopeView.setEnabled(false);
        if (envelopeView.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) envelopeView.getTag()).cancel();
        }
        envelopeView.setRotation(0f);
        final TextView tvCount = findViewById(R.id.tv_red_envelopes_count);
        tvCount.setText(R.string.live_red_envelopes_single_unfold);
        //计算控件屏幕坐标
        int[] intPos = new int[2];
        // Window coordinates of the count text, used below as the floating label's margins so it
        // starts over that text.
        tvCount.getLocationInWindow(intPos);
        //展示动画
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dp2Px(64),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 64dp-wide label is placed 8dp left of the count text's left edge.
        params.leftMargin = intPos[0] - DisplayUtils.dp2Px(8);
        params.topMargin = intPos[1];
        final TextView animView = new TextView(mActivity);
        animView.setLayoutParams(params);
        animView.setText(AppHelper.getString(R.string.live_red_envelopes_add, strMonney));
        animView.setTextSize(16.0f);
        animView.setGravity(Gravity.CENTER);
        animView.setTextColor(Color.parseColor("#FFF681"));
        flActivities.addView(animView);
        // Alpha holds at 1 for the first half of the 960 ms run, then falls to 0.5, while the
        // label rises 60dp.
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(animView, View.ALPHA, 1.0f, 1.0f, 0.5f);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(animView, View.TRANSLATION_Y, 0f, -DisplayUtils.dp2Px(60));
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(960);
        scaleSet.playTogether(scaleAnimator1, scaleAnimator2);
        scaleSet.start();

        // After the rise, the label lingers for 1000 ms before it is removed and the envelope's
        // hide is posted.
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //暂停动画
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //销毁动画
                        if (flActivities != null && animView != null) {
                            flActivities.removeView(animView);
                        }
                        postDelayed(mHideRedEnvelopesSingleRunnable);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Takes a bottom position in pixels and repositions the widgets only if it lies below the
     * current margin. For example, 500 raises a margin of 485 and triggers a move, while 485 or
     * less is ignored.
     */
    public void asyncUpdateRedEnvelopesLocation(int bottomPos) {
        if (bottomPos > mTopMarginSingleEnvelope) {
            mTopMarginSingleEnvelope = bottomPos;
            asyncUpdateRedEnvelopesLocation();
        }
    }

    /**
     * Cancels the send dialog only when it exists and is showing.
     */
    public void closeInputDialog() {
        if (isShowingInputDialog()) mSendRedEnvelopesDialog.cancel();
    }

    @Override
    public void detachActivity() {
        if (mCountDownAnimator != null) mCountDownAnimator.cancel();
        if (mSingleAnimator != null) {
            mSingleAnimator.removeAllListeners();
            mSingleAnimator.cancel();
        }
        removeDelayed(mHideRedEnvelopesSingleRunnable);
        super.detachActivity();
        mActivity = null;
        mBaseActivity = null;
        mParentActivity = null;
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Under the special-app flag no message is handled here.
        if (AppHelper.getInstance().isSpecialApp()) return false;

        // Returning true marks the message as handled. Types 98 and 103 share one handler, and
        // each cast assumes the message object matches its type code.
        switch (message.getMessageType()) {
            case 98:
            case 103:
                showRedEnvelopes((LiveRedEnvelopesMessage) message);
                return true;
            case 102:
                showRedEnvelopesResultDialog((LiveRobRedEnvelopesResultMessage) message);
                return true;
            case 115:
                showRedEnvelopesPrepareSingle((LiveRedEnvelopesPrepareMessage) message);
                return true;
            case 116:
                showUnfoldRedEnvelopesSingle((LiveUnfoldRedEnvelopesMessage) message);
                return true;
            default:
                return false;
        }
    }

    /**
     * Only VISIBLE widgets become INVISIBLE and GONE ones stay GONE, so showOnHideInputContentView
     * brings back only widgets that were meant to be shown.
     */
    public void hideOnShowInputContentView() {
        // After detachActivity clears mParentActivity, this does nothing.
        if (mParentActivity == null) return;

        View flEnvelopes = findViewById(R.id.fl_red_envelopes_single);
        if (flEnvelopes.getVisibility() == View.VISIBLE) flEnvelopes.setVisibility(View.INVISIBLE);

        flEnvelopes = findViewById(R.id.fl_red_envelopes);
        if (flEnvelopes.getVisibility() == View.VISIBLE) flEnvelopes.setVisibility(View.INVISIBLE);
    }

    public boolean isShowingInputDialog() {
        return mSendRedEnvelopesDialog != null && mSendRedEnvelopesDialog.isShowing();
    }

    public void setAutoUpdateLocation(boolean autoUpdateLocation) {
        this.mAutoUpdateLocation = autoUpdateLocation;
    }

    /**
     * Reverses hideOnShowInputContentView and also reveals widgets that were shown as INVISIBLE
     * while the keyboard was up.
     */
    public void showOnHideInputContentView() {
        if (mParentActivity == null) return;

        View flEnvelopes = findViewById(R.id.fl_red_envelopes_single);
        if (flEnvelopes.getVisibility() == View.INVISIBLE) flEnvelopes.setVisibility(View.VISIBLE);

        flEnvelopes = findViewById(R.id.fl_red_envelopes);
        if (flEnvelopes.getVisibility() == View.INVISIBLE) flEnvelopes.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the shared envelope from the count and time left in the message, sets its
     * status text, and places it by the template's configured corner.
     */
    protected void showRedEnvelopes(final LiveRedEnvelopesMessage message) {
        View flEnvelopes = findViewById(R.id.fl_red_envelopes);
        if (mCountDownAnimator != null)
            mCountDownAnimator.cancel();
        final int num = message.getNum();
        // A count of 0 or less hides the widget with GONE, and only the position update below
        // still runs.
        if (num > 0) {
            flEnvelopes.setVisibility(mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE);
            final TextView tvNum = flEnvelopes.findViewById(R.id.tv_red_envelopes_num);
            final TextView tvStatus = flEnvelopes.findViewById(R.id.tv_red_envelopes_status);
            // The number badge appears only for more than one envelope; for example, 3 shows "3".
            tvNum.setVisibility(num > 1 ? View.VISIBLE : View.GONE);
            tvNum.setText(String.valueOf(num));
            long duration = message.getRedEnvelopes().leftSeconds;
            // For example, leftSeconds 5 shows 5, 4 and so on down to 0 over 5000 ms, then the rob
            // label. With no time left, the label depends on whether this id was already marked
            // robbed.
            if (duration > 0) {
                tvStatus.setText(String.valueOf(duration));
                mCountDownAnimator = ValueAnimator.ofInt((int) duration, 0);
                mCountDownAnimator.setDuration(duration * 1000);
                mCountDownAnimator.setInterpolator(new LinearInterpolator());
                mCountDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        tvStatus.setText(animation.getAnimatedValue().toString());
                    }
                });
                mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvStatus.setText(R.string.live_red_envelopes_rob);
                    }
                });
                mCountDownAnimator.start();
            } else if (LiveHelper.isRobedRedEnvelopes(message.getRedEnvelopes().id)) {
                tvStatus.setText(R.string.live_red_envelopes_robed);
            } else {
                tvStatus.setText(R.string.live_red_envelopes_rob);
            }

            //左右切换
            String position = "top-right";
            RedEnvelopesConfig redEnvelopesConfig = TemplateUtils.instance().getRedEnvelopesConfig();
            if (redEnvelopesConfig != null && !TextUtils.isEmpty(redEnvelopesConfig.position))
                position = redEnvelopesConfig.position;
            if (mAutoUpdateLocation) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) flEnvelopes.getLayoutParams();
                if ("top-right".equals(position)) {
                    lp.gravity = Gravity.TOP | Gravity.RIGHT;
                } else if ("bottom-right".equals(position)) {
                    lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                } else {
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                }
                flEnvelopes.setLayoutParams(lp);
            }

            // The click opens the dialog for the message passed to this call; a later message
            // installs a new listener.
            flEnvelopes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    showRedEnvelopesDialog(message);
                }
            });
        } else {
            flEnvelopes.setVisibility(View.GONE);
        }
        // Repositioning runs even when the widget was hidden, so the single envelope falls back to
        // mTopMarginSingleEnvelope.
        asyncUpdateRedEnvelopesLocation();
    }

    /**
     * Does nothing for an envelope already marked robbed, or after detach.
     */
    protected void showRedEnvelopesDialog(final LiveRedEnvelopesMessage message) {
        if (LiveHelper.isRobedRedEnvelopes(message.getRedEnvelopes().id)) return;
        if (mActivity == null) return;
        RedEnvelopesDialog dialog = new RedEnvelopesDialog(mActivity, message);
        dialog.setOnSendListener(new RedEnvelopesDialog.RedEnvelopesListener() {

            @Override
            public boolean onSend(String redEnvelopesId, long coins) {
                // The coin amount chosen in the dialog goes into the rob message together with the
                // envelope id.
                LiveMessageBase robMessage = LiveMessage.createRobRedEnvelopesMessage(mActivity.mUser.getOriginId(), redEnvelopesId, coins);
                mActivity.sendLiveMessageAndRefreshUI(robMessage);
                return true;
            }

            @Override
            public void onAvartarClick(User user) {
                mActivity.onUserNameClicked(user);
            }
        });
        dialog.show();
    }

    protected void showRedEnvelopesResultDialog(LiveRobRedEnvelopesResultMessage message) {
        // The envelope is marked robbed first, so later showRedEnvelopes and
        // showRedEnvelopesDialog calls treat it as taken.
        LiveHelper.setRobedRedEnvelopes(message.getRedEnvelopesId());
        TextView tvStatus = findViewById(R.id.tv_red_envelopes_status);
        tvStatus.setText(R.string.live_red_envelopes_robed);
        RedEnvelopesResultDialog dialog = new RedEnvelopesResultDialog(mActivity, message);
        dialog.show();
    }

    public void showSendRedEnvelopesDialog() {
        RedEnvelopesConfig redEnvelopesConfig = TemplateUtils.instance().getRedEnvelopesConfig();
        // Without a template config there is nothing to offer, so no dialog is built.
        if (redEnvelopesConfig == null) return;
        mSendRedEnvelopesDialog = new SendRedEnvelopesDialog(mActivity, redEnvelopesConfig);
        mSendRedEnvelopesDialog.setOnSendListener(new SendRedEnvelopesDialog.OnSendListener() {
            @Override
            public boolean onSend(String message, RedEnvelopeItem item) {
                // If the balance is too low, the pay dialog is shown and false is returned without
                // sending anything.
                if (mActivity.isInsufficientBalance(item.coin)) {
                    mActivity.showToPayDialog();
                    return false;
                }
                LiveMessageBase sendMsg = LiveMessage.createSendRedEnvelopesMessage(mActivity.mUser.getOriginId(), message, item);
                mActivity.sendLiveMessageAndRefreshUI(sendMsg);
                mActivity.onInterceptBackPressed();
                return true;
            }
        });
        mSendRedEnvelopesDialog.show();
    }

    public void asyncUpdateRedEnvelopesLocation() {
        if (mAutoUpdateLocation) {
            // The placement runs in a posted runnable, so the shared envelope's getBottom is read
            // later rather than during the caller's own changes.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View flEnvelopes = findViewById(R.id.fl_red_envelopes);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) flEnvelopes.getLayoutParams();
                    // The shared envelope moves only when the wanted margin exceeds the current
                    // one, so its margin only grows; the single envelope is placed every time.
                    if (mTopMarginSingleEnvelope > lp.topMargin) {
                        lp.topMargin = mTopMarginSingleEnvelope;
                        flEnvelopes.setLayoutParams(lp);
                    }
                    flEnvelopes = findViewById(R.id.fl_red_envelopes_single);
                    lp = (FrameLayout.LayoutParams) flEnvelopes.getLayoutParams();
                    // When both widgets are visible, the single one sits 10dp below the shared
                    // one's bottom. For example, a bottom of 600 px plus 30 px, which is 10dp at
                    // 3x density, gives 630.
                    if (flEnvelopes.getVisibility() == View.VISIBLE
                            && findViewById(R.id.fl_red_envelopes).getVisibility() == View.VISIBLE) {
                        lp.topMargin = findViewById(R.id.fl_red_envelopes).getBottom() + DisplayUtils.dp2Px(10);
                    } else {
                        // Otherwise it takes the shared margin, which may be higher than the
                        // shared widget's own margin if the config placed that widget at the
                        // bottom.
                        lp.topMargin = mTopMarginSingleEnvelope;
                    }
                    flEnvelopes.setLayoutParams(lp);
                }
            });
        }
    }
}
