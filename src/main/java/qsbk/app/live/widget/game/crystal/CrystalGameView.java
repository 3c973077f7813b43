/*
 * Runs a crystal-box betting game inside a live room. It loads the round config from the server
 * into mCrystalConfig and drives a looping three-phase countdown (0 waiting, 1 betting, 2 opening)
 * with one ValueAnimator, whose end advances the phase and, back at phase 0, reloads the config.
 * mCrystalConfig is replaced on each successful load and also changed in place by phase ticks,
 * draw responses and pushed live messages, and each of these redraws the box row from it. Tapping
 * a box posts a draw using the selected bet option. Pushed messages update box totals or reveal
 * gifts. When betting starts with is_double set, a double-card overlay is inflated into the parent
 * and ends with a card flying onto ivDoubleCard.
 */
package qsbk.app.live.widget.game.crystal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import qsbk.app.core.ext.StringExtKt;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalBetUpdateMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.GameWebHelpDialog;
import qsbk.app.live.widget.game.crystal.history.CrystalHistoryDialog;
import qsbk.app.live.widget.vap.SimpleVapAnimView;

/**
 * Helpers used below without a local definition, such as updateBalance, showTipsAnim,
 * showOthersBetAnimation, isContentVisible and mActivity, come from GameView.
 */
public class CrystalGameView extends GameView {
    private static final String TAG = "CrystalGameView";

    private ProgressBar mProgressBar;
    private LinearLayout mBoxItems;
    private CrystalBetOptionAdapter mBetOptionsAdapter;
    private EmptyPlaceholderView mEmptyView;
    private SwitchButton mSwitchButton;
    /**
     * Created lazily in onUpdateUI and reused across phases. Its values are tenths of a second, so
     * the progress bar moves in 0.1 s steps. The bar's max is the phase length times 10.
     */
    private ValueAnimator mCountDownAnimator;
    /**
     * Inflated into this view's parent the first time the double card is shown, then reused. It
     * stays VISIBLE while the overlay plays, which stops a second overlay from starting.
     */
    private ViewGroup mDoubleCardContainer;
    /**
     * Starts as an empty config so that field reads before the first load do not hit null. A null
     * boxs means no round has been loaded yet.
     */
    private CrystalConfig mCrystalConfig = new CrystalConfig();
    private ImageView ivDoubleCard;
    private View ivStoreEntrance;

    public CrystalGameView(Context context) {
        super(context);
    }

    public CrystalGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case 158:
                onBetResultUpdate((LiveGameCrystalResultMessage) message);
                return true;
            case 155:
                onBetUpdate((LiveGameCrystalBetUpdateMessage) message);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        clearBalanceSwitchBg();
        // Turns off the inherited heart animation for other users' bets. Bets are shown instead by
        // the avatar animation in onBetUpdate.
        mShowOthersBetHeartAnim = false;
        // Only the push activity shows the result-notice label and switch. Elsewhere they are
        // INVISIBLE rather than GONE, so the row keeps its layout.
        final boolean hasSweepNoticeButton = mActivity instanceof LivePushActivity;
        findViewById(R.id.tv_result).setVisibility(hasSweepNoticeButton ? VISIBLE : INVISIBLE);
        mSwitchButton = findViewById(R.id.sb_result_notification);
        mSwitchButton.setVisibility(hasSweepNoticeButton ? VISIBLE : INVISIBLE);
        // Turning the switch on sends the request only after the confirm dialog's button is
        // pressed. Turning it off sends it at once. Either way, the request reads the switch's
        // current state, not the callback.
        mSwitchButton.setTriggerListener(new SwitchButton.ToggleListener() {

            @Override
            public void on() {
                new CrystalConfirmDialog(mActivity)
                        .setOnConfirmBtnClickListener(v -> onConfirmClick(v))
                        .show();
            }

            @Override
            public void off() {
                postResultNotificationSwitchRequest();
            }

            private void onConfirmClick(View view) {
                postResultNotificationSwitchRequest();
            }
        });
        mProgressBar = findViewById(R.id.progress_view);
        mBoxItems = findViewById(R.id.ll_box_items);
        final LinearLayoutManager lm = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        // Lays out the bet options from the end of the horizontal row rather than the start.
        lm.setStackFromEnd(true);
        mBetOptionsAdapter = new CrystalBetOptionAdapter(mActivity);
        RecyclerView rvBetOptions = findViewById(R.id.bet_options);
        rvBetOptions.setLayoutManager(lm);
        rvBetOptions.setHasFixedSize(true);
        rvBetOptions.setAdapter(mBetOptionsAdapter);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_mvp).setOnClickListener(this);
        ivDoubleCard = findViewById(R.id.iv_double_card);
        ivDoubleCard.setOnClickListener(this);
        ivStoreEntrance = findViewById(R.id.iv_store_entrance);
        ivStoreEntrance.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_crystal;
    }

    @Override
    protected int getBetOthersOffsetX(View view) {
        // Fixed 55 dp shift to the left for the others-bet animation, whatever view is passed.
        return -DisplayUtils.dp2Px(55);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_help) {
            new GameWebHelpDialog(mActivity, "https://static.app.example/appWebPage/crystal/rule.html").show();
        } else if (view.getId() == R.id.btn_mvp) {
            new CrystalHistoryDialog(mActivity).show();
        } else if (view.getId() == R.id.iv_double_card) {
            ToastUtils.Short("本次获得双倍奖励");
        } else if (view.getId() == R.id.iv_store_entrance) {
            // Adds from=game to the configured store link. A URL that DomainConfig accepts opens
            // in the full-screen web activity; anything else is handed to ARouter as a route URI.
            // An empty link makes the tap do nothing.
            if (mCrystalConfig != null && !TextUtils.isEmpty(mCrystalConfig.giftscomposemain)) {
                String url = StringExtKt.uri(mCrystalConfig.giftscomposemain)
                        .buildUpon()
                        .appendQueryParameter("from", "game")
                        .build()
                        .toString();
                if (DomainConfig.isValidUrl(url)) {
                    FullScreenWebActivity.launch(getContext(), url);
                } else {
                    ARouter.getInstance()
                            .build(StringExtKt.uri(url))
                            .navigation(getContext());
                }
            }
        } else if (mBoxItems.findViewById(view.getId()) != null && mCrystalConfig != null) {
            if (mActivity == null) {
                return;
            }

            final Integer selectedBetOption = mBetOptionsAdapter.getSelectedBetOption();
            // A selected option of 0 means no bet options have been loaded, so the tap shows a
            // toast and no request is sent.
            if (selectedBetOption == 0) {
                ToastUtils.Short("配置未成功加载，不能参与游戏");
                return;
            }
            // Posts the draw for the current round and room. Success updates the balance and the
            // tapped box. Failure is passed to onDrawFailed.
            RequestBuilder.url("https://live.app.example/crystal/draw")
                    .method(Request.Method.POST)
                    .param("round_id", String.valueOf(mCrystalConfig.round_id))
                    .param("room_id", String.valueOf(mActivity.getRoomId()))
                    .param("idx", view.getTag().toString())
                    .param("count", selectedBetOption.toString())
                    .onSuccess((JSONObject res) -> onDrawResponse(res))
                    .onFailed((code, msg) -> onDrawFailed(code, msg))
                    .request();
        }
    }

    @Override
    public void hideContent() {
        super.hideContent();
        closeInputDialog();
        // Cancelling sets the listener's mCanceled flag, so the end callback does not advance the
        // phase while hidden.
        if (mCountDownAnimator != null) {
            mCountDownAnimator.cancel();
        }
        // Fire-and-forget notice that the game page was left. No success or failure handling is
        // attached.
        RequestBuilder.url("https://live.app.example/crystal/page/exit")
                .method(Request.Method.POST)
                .request();
    }

    @Override
    public void showContent() {
        super.showContent();
        // Every show reloads the config, so the countdown resyncs with the server's phase and
        // remaining time after being hidden.
        loadConfig();
    }

    private void showLoadingPlaceholder() {
        // The spinner appears only before the first round is loaded. Later reloads keep the
        // current boxes on screen.
        if (mCrystalConfig.boxs == null) {
            mEmptyView.showProgressBar();
        }
    }

    private void handleConfigResponse(BaseResponse baseResponse) {
        // If parsing yields null, the current config and placeholder are left as they are.
        CrystalConfig ccc = BaseResponseExKt.getResponse(baseResponse, new TypeToken<CrystalConfig>() {
        });
        if (ccc != null) {
            // Forces a restart only when the phase changed. For example, local status 1 and server
            // status 1 give no force, so a running countdown continues and onUpdateUI returns
            // early. The new box counts and options then wait until a later non-running update.
            final boolean needForceRefresh = mCrystalConfig == null || mCrystalConfig.status != ccc.status;
            mCrystalConfig = ccc;
            onUpdateUI(needForceRefresh);
            mEmptyView.hide();
        }
    }

    private void onLoadConfigFailed(int code, String msg) {
        // Replaces the placeholder with a load-failed text whose action retries the same request.
        mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, view -> retryLoadConfig(view));
    }

    private void retryLoadConfig(View v) {
        loadConfig();
    }

    // Config loading and handling part
    private void loadConfig() {
        // Skips the request once the activity is gone or finishing, since the callbacks would
        // touch a dead UI.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        RequestBuilder.url("https://live.app.example/crystal/page/info")
                .method(Request.Method.GET)
                .param("room_id", String.valueOf(mActivity.getRoomId()))
                .tag("game_crystal_config")
                .onPreExecute(() -> showLoadingPlaceholder())
                .onSuccess((BaseResponse res) -> handleConfigResponse(res))
                .onFailed((code, msg) -> onLoadConfigFailed(code, msg))
                .request();
    }

    /**
     * Returns the full length in seconds of the current phase, from process_conf indexed by
     * status. For example, process_conf [5, 20, 8] with status 1 gives 20. A missing list or
     * out-of-range status falls back to 4.
     */
    private int getShowSeconds() {
        if (mCrystalConfig.process_conf != null && mCrystalConfig.status >= 0 && mCrystalConfig.status < mCrystalConfig.process_conf.size()) {
            return mCrystalConfig.process_conf.get(mCrystalConfig.status);
        }

        return 4;
    }

    private void statusHandle() {
        // Cycles 0 → 1 → 2 → 0. The new phase starts from the beginning, so process (seconds left)
        // is set to its full length before the forced redraw.
        mCrystalConfig.status = (mCrystalConfig.status + 1) % 3;
        mCrystalConfig.process = getShowSeconds();
        onUpdateUI(true);
        // Back at waiting, the next round is fetched from the server. At the start of betting,
        // local counts are cleared so the previous round's numbers are not shown.
        if (mCrystalConfig.status == 0) {
            loadConfig();
        } else if (mCrystalConfig.status == 1 && mCrystalConfig.boxs != null) {
            for (int i = 0; i < mCrystalConfig.boxs.size(); i++) {
                CrystalConfig.Box box = mCrystalConfig.boxs.get(i);
                box.self_cnt = 0;
                box.total_cnt = 0;
            }
        }
    }

    private void onUpdateUI(boolean force) {
        final int showSeconds = getShowSeconds();
        RemixLogger.debug(TAG, "onUpdateUI force[" + force + "] refresh status " + mCrystalConfig.status + " will show seconds " + mCrystalConfig.process + "/" + showSeconds);
        // ValueAnimator.cancel also calls onAnimationEnd. mCanceled tells the two apart, so only a
        // countdown that ran out advances the phase, and only while the content is visible.
        if (mCountDownAnimator == null) {
            mCountDownAnimator = new ValueAnimator();
            mCountDownAnimator.setInterpolator(new LinearInterpolator());
            mCountDownAnimator.addUpdateListener(valueAnimator -> onCountDownUpdate(valueAnimator));
            mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean mCanceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                    RemixLogger.debug(TAG, "on count down animation cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    RemixLogger.debug(TAG, "on count down animation end");
                    if (isContentVisible() && !mCanceled) {
                        statusHandle();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mCanceled = false;
                    RemixLogger.debug(TAG, "on count down animation start");
                }
            });
        } else if (force) {
            // A forced update stops the current countdown so a new one starts below with fresh
            // values.
            mCountDownAnimator.cancel();
        }
        // A non-forced call during a running countdown changes nothing on screen. The notice
        // switch, boxes and options below are skipped too.
        if (mCountDownAnimator.isRunning()) {
            RemixLogger.debug(TAG, "onUpdateUI return when count down animation running");
            return;
        }

        final boolean turnNoticeOn = mCrystalConfig.notice == 1;
        // Syncs the switch with the server's notice flag (1 is on), triggering it only when the
        // states differ.
        if (turnNoticeOn != mSwitchButton.isOn()) {
            mSwitchButton.trigger(turnNoticeOn);
        }
        // process is the seconds left, so the countdown starts partway. For example, showSeconds
        // 20 and process 15 give min 50, max 200 and a 15000 ms duration, so progress runs
        // linearly from 50 to 200.
        final int min = (showSeconds - mCrystalConfig.process) * 10;
        final int max = showSeconds * 10;
        mCountDownAnimator.setIntValues(min, max);
        mCountDownAnimator.setDuration(mCrystalConfig.process * 1000);
        mCountDownAnimator.start();
        // Only betting uses the progress bar. Waiting and opening show a tip for the whole phase
        // length and keep the bar at 0, while the animator still acts as the phase timer.
        switch (mCrystalConfig.status) {
            case 1: /* count down progress with double card */
                mProgressBar.setMax(max);
                mProgressBar.setProgress(min);
                // Called after setProgress(min), so showDoubleCardAnim can tell a fresh round
                // (progress 0) from a late join.
                showDoubleCardAnim();
                break;
            case 0: /* on waiting to open status */
                showTipsAnim("即将开始，请稍后", showSeconds * 1000);
                mProgressBar.setProgress(0);
                break;
            case 2: /* gift box is opening */
                showTipsAnim("水晶盒开启中", showSeconds * 1000);
                mProgressBar.setProgress(0);
                break;
            default:
                break;
        }

        if (mCrystalConfig.boxs != null) {
            // Boxes are bound to child views by position. Children beyond the box list are left
            // untouched, and boxes beyond the child count are ignored.
            for (int i = 0; i < mBoxItems.getChildCount(); i++) {
                View childView = mBoxItems.getChildAt(i);
                if (i < mCrystalConfig.boxs.size()) {
                    final CrystalConfig.Box box = mCrystalConfig.boxs.get(i);
                    // The tag and click listener are set only once per child, using the first idx
                    // seen for that position.
                    if (childView.getTag() == null) {
                        childView.setTag(box.idx);
                        childView.setOnClickListener(this);
                    }
                    onUpdateBoxItem(childView, box);
                }
            }
        }
        if (mCrystalConfig.buttons != null && !mCrystalConfig.buttons.isEmpty()) {
            // Options are applied once, then cleared, so later phase ticks on the same config do
            // not reset the adapter. The next config load brings them again.
            mBetOptionsAdapter.replaceData(mCrystalConfig.buttons);
            mCrystalConfig.buttons = null;
        }
    }

    private void onUpdateBoxItem(int index, CrystalConfig.Box box) {
        // Used by the draw response, which locates the box by idx and passes its position here.
        onUpdateBoxItem(mBoxItems.getChildAt(index), box);
    }

    private void onUpdateBoxItem(View child, CrystalConfig.Box box) {
        // status 1: show the closed box image
        if (mCrystalConfig.status == 1) {
            SimpleDraweeView ivGift = child.findViewById(R.id.iv_gift);
            ivGift.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_game_crystal_box_item));
        }
        // Both counts are redrawn on every call. The user's own count text is hidden at 0, so an
        // empty box shows only the total.
        onUpdateBetTotalCount(child, box.total_cnt);
        TextView tvMyBet = child.findViewById(R.id.tv_my_bet);
        tvMyBet.setVisibility(box.self_cnt > 0 ? View.VISIBLE : View.INVISIBLE);
        tvMyBet.setText(String.format("赠送:%s", box.self_cnt));
    }

    private void onUpdateBetTotalCount(View child, int count) {
        TextView tvBet = child.findViewById(R.id.tv_bet);
        tvBet.setText(String.valueOf(count));
    }

    private void onBetUpdate(LiveGameCrystalBetUpdateMessage message) {
        // The box is addressed by its child position. A position with no child view drops the
        // message.
        final int boxItemIndex = message.getBoxItemIndex();
        ViewGroup ll = (ViewGroup) mBoxItems.getChildAt(boxItemIndex);
        if (ll == null) {
            return;
        }

        final View ivGift = ll.findViewById(R.id.iv_gift);
        if (ivGift != null) {
            // Flies the bettor's avatar toward the box's gift image, passing a 196 dp value to the
            // inherited animation.
            showOthersBetAnimation(message.getAvatar(), ivGift, boxItemIndex, DisplayUtils.dp2Px(196));
        }
        if (mCrystalConfig.boxs != null && boxItemIndex < mCrystalConfig.boxs.size()) {
            // Stores the pushed total in the config as well, so the next full redraw keeps it
            // instead of showing an older value.
            mCrystalConfig.boxs.get(boxItemIndex).total_cnt = message.getCount();
        }
        onUpdateBetTotalCount(ll, message.getCount());
    }

    /**
     * Child i shows gift i's image, plays the box-open video from assets and then pops the gift
     * in. If the list has fewer gifts than children, the extra boxes keep their look. A null list
     * does nothing.
     */
    private void onBetResultUpdate(LiveGameCrystalResultMessage message) {
        final List<LiveGameCrystalResultMessageContent.LiveGameCrystalGift> lgcgis = message.getGiftList();
        if (lgcgis != null) {
            for (int i = 0; i < mBoxItems.getChildCount(); i++) {
                ViewGroup child = (ViewGroup) mBoxItems.getChildAt(i);
                if (i < lgcgis.size()) {
                    SimpleDraweeView iv = child.findViewById(R.id.iv_gift);
                    iv.setImageURI(lgcgis.get(i).getGiftImageUrl());
                    SimpleVapAnimView vapView = child.findViewById(R.id.anim_view);
                    vapView.startPlayInnerAnim("game/live_game_crystal_box_open.mp4");
                    showGiftAnim(iv);
                }
            }
        }
    }

    private void onDrawFailed(int code, String msg) {
        // Only code -501 is handled, by reloading the config. Any other failure is ignored without
        // feedback.
        switch (code) {
            case -501: // reload config
                loadConfig();
                break;
        }
    }

    private void onDrawResponse(JSONObject jd) {
        // The response carries the new coin balance, the box idx, and that box's own and total
        // counts. The package coin is read locally from the user info provider.
        final long coin = jd.optLong("coin");
        updateBalance(coin, AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
        final int idx = jd.optInt("idx");
        if (mCrystalConfig.boxs != null) {
            for (int i = 0; i < mCrystalConfig.boxs.size(); i++) {
                final CrystalConfig.Box box = mCrystalConfig.boxs.get(i);
                // Matches on idx, not position, and stops at the first match. An unknown idx
                // leaves every box unchanged.
                if (box.idx == idx) {
                    box.self_cnt = jd.optInt("self_cnt");
                    box.total_cnt = jd.optInt("total_cnt");
                    onUpdateBoxItem(i, box);
                    break;
                }
            }
        }
    }

    private void onCountDownUpdate(ValueAnimator animation) {
        // The animator runs in every phase as a timer, but only betting moves the bar.
        if (mCrystalConfig.status == 1) {
            mProgressBar.setProgress((Integer) animation.getAnimatedValue());
        }
    }

    private void onNoticeSwitchFailed(int code, String msg) {
        // Puts the switch back to its earlier state when the server rejects the change, so the UI
        // matches the server.
        mSwitchButton.trigger(!mSwitchButton.isOn());
    }

    private void postResultNotificationSwitchRequest() {
        RequestBuilder.url("https://live.app.example/crystal/notice/switch")
                .method(Request.Method.POST)
                .param("status", mSwitchButton.isOn() ? "1" : "0")
                .onFailed((code, msg) -> onNoticeSwitchFailed(code, msg))
                .request();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCountDownAnimator != null) {
            // Listeners are removed before cancel, so cancel's end callback cannot run
            // statusHandle or loadConfig on a detached view. Clearing the field makes the next
            // onUpdateUI build a fresh animator.
            mCountDownAnimator.removeAllListeners();
            mCountDownAnimator.cancel();
            mCountDownAnimator = null;
        }
    }

    /**
     * startTop and startLeft carry the clone's width and height, desTop and desLeft the target's
     * width and height. Scaling works around the view's center, so subtracting half the size
     * difference lines up the centers. For example, a clone at x 100 and 300 wide going to x 600
     * and 60 wide gives tx 380, which moves its center from 250 to 630.
     */
    private void runCardFlyAnim(ImageView ivCardFly, int startTop, int startLeft, View parent, ViewGroup grandParent) {
        int[] startCoordinate = new int[2];
        ivCardFly.getLocationOnScreen(startCoordinate);
        int[] desCoordinate = new int[2];
        ivDoubleCard.getLocationOnScreen(desCoordinate);
        int desTop = ivDoubleCard.getWidth();
        int desLeft = ivDoubleCard.getHeight();
        int tx = desCoordinate[0] - startCoordinate[0] - (startTop - desTop) / 2;
        int ty = desCoordinate[1] - startCoordinate[1] - (startLeft - desLeft) / 2;

        RemixLogger.debug(TAG, "showCardMoveAnim translation [" + startCoordinate[0] + "," + startCoordinate[1] + "] to [" + desCoordinate[0] + "," + desCoordinate[1] + "]");

        ObjectAnimator oaX = ObjectAnimator.ofFloat(ivCardFly, TRANSLATION_X, 0.0F, tx);
        ObjectAnimator oaY = ObjectAnimator.ofFloat(ivCardFly, TRANSLATION_Y, 0.0F, ty);
        // Shrinks the clone to the target's size while it travels, and spins it once around Y
        // during the 640 ms flight.
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(ivCardFly, SCALE_X, 1.0F, desTop / (float) startTop);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(ivCardFly, SCALE_Y, 1.0F, desLeft / (float) startLeft);
        ObjectAnimator oaRy = ObjectAnimator.ofFloat(ivCardFly, ROTATION_Y, 0.0F, 360.0F);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oaX, oaY, oaScaleX, oaScaleY, oaRy);
        as.setInterpolator(new LinearInterpolator());
        as.setDuration(640);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay's card is hidden as the clone takes over, so only one card is seen
                // moving.
                parent.setVisibility(INVISIBLE);
                parent.setScaleX(0.0F);
                parent.setScaleX(0.0F);
                parent.setRotationY(0.0F);
                ivCardFly.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the flight ends, the clone is removed, the overlay hidden and the static
                // double card shown in its final place.
                grandParent.removeView(ivCardFly);
                mDoubleCardContainer.setVisibility(INVISIBLE);
                ivDoubleCard.setVisibility(VISIBLE);
            }
        });
        as.start();
    }

    /**
     * The card flips in from -180° while scaling up over 240 ms after a 120 ms delay. Its end
     * hands over to the move step.
     */
    private void showCardAnim(ViewGroup grandParent, View parent) {
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(parent, SCALE_X, 0.0F, 1.0F);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(parent, SCALE_Y, 0.0F, 1.0F);
        ObjectAnimator oaRotationY = ObjectAnimator.ofFloat(parent, ROTATION_Y, -180.0F, 0.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oaScaleX, oaScaleY, oaRotationY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(240);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCardMoveAnim(grandParent, parent);
            }
        });
        animatorSet.setStartDelay(120);
        animatorSet.start();

    }

    private void showCardMoveAnim(ViewGroup v, View parent) {
        int w = parent.getWidth();
        int h = parent.getHeight();
        // The clone has the card's size and is centered in the grandparent with FrameLayout
        // params. It stays invisible until the flight starts.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.gravity = Gravity.CENTER;

        ImageView ivCardMove = new ImageView(mActivity);
        ivCardMove.setImageResource(R.drawable.live_game_crystal_double_card);
        ivCardMove.setLayoutParams(layoutParams);
        ivCardMove.setVisibility(INVISIBLE);
        v.addView(ivCardMove);
        // The flight starts about 2480 ms after the overlay appears (120 + 240 + 2120). By then
        // the shrink-out started at 2120 ms in showCommonAnim (280 ms long) has finished.
        postDelayed(() -> runCardFlyAnim(ivCardMove, w, h, parent, v), 2120);
    }

    /**
     * Runs two independent sets at once. The first is a pop-in overshooting to 1.1 and settling at
     * 1 over 600 ms after startDelay. The second is a 280 ms shrink-out that always begins 2120 ms
     * after this call, whatever startDelay is, and then hides the view.
     */
    private void showCommonAnim(View parent, long startDelay) {
        float[] scales = new float[]{0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F, 1.1F, 1.0F, 0.9F, 1.0F};
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(parent, SCALE_X, scales);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(parent, SCALE_Y, scales);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oaScaleX, oaScaleY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setVisibility(VISIBLE);
            }
        });
        animatorSet.setDuration(600);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();

        ObjectAnimator oaScaleX1 = ObjectAnimator.ofFloat(parent, SCALE_X, 1.0F, 0.0F);
        ObjectAnimator oaScaleY1 = ObjectAnimator.ofFloat(parent, SCALE_Y, 1.0F, 0.0F);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(oaScaleX1, oaScaleY1);
        animatorSet1.setInterpolator(new LinearInterpolator());
        animatorSet1.setDuration(280);
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.setVisibility(INVISIBLE);
            }
        });
        animatorSet1.setStartDelay(2120);
        animatorSet1.start();
    }

    private void showDoubleCardAnim() {
        ivDoubleCard.setVisibility(GONE);

        // When the round has no double reward, ivDoubleCard stays GONE.
        if (mCrystalConfig.is_double == 0)
            return;

        // A progress above 1 means the user joined after betting began, for example with min 50.
        // The static card is shown without the overlay.
        if (mProgressBar.getProgress() > 1) {
            ivDoubleCard.setVisibility(VISIBLE);
            return;
        }

        Activity activity = mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ViewGroup parent = (ViewGroup) getParent();
        if (mDoubleCardContainer == null) {
            // With attachToRoot true, inflate returns the parent, so the container is looked up
            // inside it. This happens only once per view.
            View fragContainer = LayoutInflater.from(mActivity).inflate(R.layout.live_game_crystal_double_card, parent, true);
            mDoubleCardContainer = fragContainer.findViewById(R.id.container_double_card);
        }
        ViewGroup container = mDoubleCardContainer;
        // A still-visible container means the overlay is playing, so a second call does nothing.
        if (container.getVisibility() == VISIBLE) {
            return;
        }

        container.setVisibility(VISIBLE);
        // background image animation
        showCommonAnim(container.findViewById(R.id.iv_bg), 0);
        // title image animation
        showCommonAnim(container.findViewById(R.id.iv_title), 400);
        // card image animation and flying to target
        showCardAnim(parent, container.findViewById(R.id.iv_card));
        // tips animation
        showCommonAnim(container.findViewById(R.id.tv_tips), 200);
        // stars animation
        final Random rand = new Random();
        String pkgName = mActivity.getPackageName();
        // Star 1 starts at 800 ms. Each later star gets 800 ms plus a random 0–199 ms, because the
        // loop increment draws a new random value and the call adds 800. Star views are found by
        // the ids iv_star_1 to iv_star_5.
        for (int i = 1, startDelay = 0; i <= 5; i++, startDelay = rand.nextInt(200)) {
            View star = container.findViewById(getResources().getIdentifier("iv_star_" + i, "id", pkgName));
            showStarAnim(star, startDelay += 800);
        }
    }

    /**
     * Waits 1480 ms, then over 320 ms scales the gift from 0 up to 1.2 and back to 1 while fading
     * it in.
     */
    private void showGiftAnim(View parent) {
        float[] scales = new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F, 1.2F, 1.15F, 1.1F, 1.0F};
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(parent, SCALE_X, scales);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(parent, SCALE_Y, scales);
        ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(parent, ALPHA, 0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F, 1.0F, 1.0F, 1.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oaScaleX, oaScaleY, oaAlpha);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is forced to 0 at the start so the fade begins from invisible, even if an
                // earlier reveal left the image opaque.
                parent.setAlpha(0.0F);
            }
        });
        animatorSet.setDuration(320);
        animatorSet.setStartDelay(1480);
        animatorSet.start();

    }

    private void showStarAnim(View parent, long startDelay) {
        // Grows over 280 ms. The 0.5 keyframe on X keeps it linear, the same as Y.
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(parent, SCALE_X, 0.0F, 0.5F, 1.0F);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(parent, SCALE_Y, 0.0F, 1.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oaScaleX, oaScaleY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(280);

        ObjectAnimator oaScaleX1 = ObjectAnimator.ofFloat(parent, SCALE_X, 1.0F, 0.0F);
        ObjectAnimator oaScaleY1 = ObjectAnimator.ofFloat(parent, SCALE_Y, 1.0F, 0.0F);
        ObjectAnimator oaRotation  = ObjectAnimator.ofFloat(parent, ROTATION, 0.0F, -360.0F);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(oaScaleX1, oaScaleY1, oaRotation);
        animatorSet1.setInterpolator(new LinearInterpolator());
        animatorSet1.setDuration(320);

        AnimatorSet animatorSet2 = new AnimatorSet();
        // The grow and the shrink-with-spin run back to back, about 600 ms in all after
        // startDelay.
        animatorSet2.playSequentially(animatorSet, animatorSet1);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rotation is reset and the star hidden, so the next overlay starts from a clean
                // state.
                parent.setRotation(0.0F);
                parent.setVisibility(INVISIBLE);
            }
        });
        animatorSet2.setStartDelay(startDelay);
        animatorSet2.start();
    }
}
