/*
 * Drives gift sending in a live room: it reacts to gift box selections, builds gift messages, and
 * runs the continuous-send button, the gift box banner, the send-count popup and a two-step
 * newcomer guide. The gift picked in the box is kept in mCurrentGift. The send button, the
 * continue button and each repeat of its wave all lead into the four-argument sendGift, which
 * builds a LiveGiftMsg and hands it to the activity. The continue and add-ten buttons share one
 * touch listener, whose press sets mSendCount; each wave repeat sends that count until the wave
 * ends and hideSendContinueBtn hides both buttons. The guide shows the choose-gift step first,
 * then the send-gift step when that step is clicked; GuideManager's guiding-gift flag stops a
 * second gift guide from starting while one is up.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import qsbk.app.core.ext.UiExtKt;
import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftCountOption;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftReceiver;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftSendCountAdapter;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.utils.GuideHighlightUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.doodle.GiftDoodleDrawView;
import qsbk.app.live.widget.game.mining.MiningGameView;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.gift.SendContinueButton;

/**
 * Gets gift box callbacks through GiftBoxListener and handles clicks on the continue and add-ten
 * buttons through OnClickListener.
 */
public class GiftSendPresenter extends LivePresenter implements GiftBox.GiftBoxListener, View.OnClickListener {

    private final static String TAG = "GiftSendPresenter";

    /**
     * The gift box found in the layout; the constructor also stores it on the activity, so other
     * code reaches the same instance.
     */
    private final GiftBox mGiftBox;
    private final GiftDoodleDrawView mGiftDoodleDrawView;
    private final ImageView mLongPressTips;
    private final ImageView mAddTenGift;
    private final FrameLayout mSendContinueFL;
    private final FrameLayout mSendContinueContainer;
    private final SendContinueButton mSendContinueBtn;
    private final SimpleDraweeView mSendContinueGift;

    /**
     * Gift sent by the continue button and its wave repeats. It is set by a gift item click, by
     * sendGift(GiftData, GiftReceiver) and by showSendContinueBtn(GiftData), and cleared when a
     * click-jump gift is tapped.
     */
    private GiftData mCurrentGift;//点连击送的礼物
    /**
     * Receiver reused by sendGift(long). Only the sendGift overloads that pass sendAfterRefresh as
     * true overwrite it, and they do so even with a null receiver.
     */
    private GiftReceiver mUser;//点连击送的接收者
    /**
     * Wall-clock time in milliseconds of the last ripple shown, used to throttle ripples.
     */
    private long mLastShowRippleTime = 0;
    /**
     * Count sent on each wave repeat: 10 after pressing the add-ten button, otherwise 1.
     */
    private int mSendCount = 1;//通过按下的按钮设置连击发送数目
    /**
     * True from a continue or add-ten click until the hide animation in hideSendContinueBtn ends.
     */
    private boolean mSendContinue;

    @SuppressLint("ClickableViewAccessibility")
    public GiftSendPresenter(FragmentActivity activity) {
        super(activity);
        // The gift box must be registered with the activity and given this listener before any
        // gift item click can reach onGiftItemClick.
        mGiftBox = findViewById(R.id.gift_box);
        mActivity.mGiftBox = mGiftBox;
        mGiftBox.setGiftBoxListener(this);
        mGiftDoodleDrawView = findViewById(R.id.gift_doodle_draw);
        mLongPressTips = findViewById(R.id.iv_long_press_tips);

        // Both buttons share this listener. It returns false, so the view still gets the touch and
        // fires its click listener, and onClick does the first send.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records which button was pressed so the wave repeats sent while it is
                        // held send the matching count, for example 10 per repeat while add-ten is
                        // held.
                        mSendCount = view == mAddTenGift ? 10 : 1;
                        mSendContinueBtn.onPressDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSendContinueBtn.onPressUp();
                        break;
                }
                return false;
            }
        };

        mAddTenGift = findViewById(R.id.btn_add_ten);
        mAddTenGift.setOnTouchListener(touchListener);
        mAddTenGift.setOnClickListener(this);

        mSendContinueFL = findViewById(R.id.fl_send_continue);
        mSendContinueContainer = findViewById(R.id.send_continue_container);
        mSendContinueBtn = findViewById(R.id.btn_send_continue);
        mSendContinueBtn.setOnTouchListener(touchListener);
        mSendContinueBtn.setOnClickListener(this);
        // Each wave repeat sends mSendCount to mCurrentGift and mUser through sendGift(long); when
        // the wave ends, both buttons animate out.
        mSendContinueBtn.setOnWaveAnimListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideSendContinueBtn();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                sendGift(mSendCount);
            }
        });

        mSendContinueGift = findViewById(R.id.iv_send_continue_gift);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        return false;
    }


    @Override
    public void onGiftItemClick(GiftData gift) {
        // Any new pick hides the continue button, so it never shows a stale gift.
        mSendContinueFL.setVisibility(View.GONE);
        mActivity.hidePopupListView();
        User anchor = mActivity.getAnchor();
        long anchorOriginId = anchor != null ? anchor.getOriginId() : 0;
        // Click-jump gifts open a page or a game instead of being sent, so they never become
        // mCurrentGift.
        if (gift.isClickJumpGift()) {
            mCurrentGift = null;
            // isOnlyChecked marks a gift selected by scrolling rather than tapped. It only gets a
            // debug toast, and the flag is reset below so the next real tap runs the jump.
            if (gift.isOnlyChecked) {
                UiExtKt.toastShortDebug("滚动选中 " + gift.giftId + ":" + gift.giftName);
            } else {
                handleClickJumpGift(gift);
                TemplateUtils.instance().removeUnlockedIdAfterAnim(anchorOriginId, gift.giftId);
            }
            gift.isOnlyChecked = false;
            return;
        }

        if (gift.selected && gift.isUnlocked && !TextUtils.isEmpty(gift.toast)) {
            ToastUtils.Short(gift.toast);
        }

        // Compares by reference, so tapping the gift already held keeps the chosen count, while
        // moving to a different selected gift sets it back to "1".
        if (mCurrentGift != gift && gift.selected) {
            // 切换到另一个已选中的礼物时，发送数量重置为1个
            ((LiveGiftBox) mGiftBox).onUpdateSendCount("1");
        }
        mCurrentGift = gift;


        showGiftBoxBanner();

        // The doodle panel opens only for a selected doodle gift when TemplateUtils reports a
        // count of zero for its id. Otherwise any open doodle is cleared with its gift emptied,
        // and the continue button image is set to this gift.
        if (gift.isDoodleGift() && gift.selected && mGiftDoodleDrawView != null && TemplateUtils.instance().getGiftCountById(gift.giftId) == 0) {
            mGiftDoodleDrawView.setGift(gift);
            setGiftDoodleDrawViewVisible(true);
        } else {
            clearGiftDoodle(true);
            mSendContinueGift.setImageURI(mCurrentGift.imageUrl);
        }

        TemplateUtils.instance().removeUnlockedIdAfterAnim(anchorOriginId, gift.giftId);
    }


    @Override
    public void toPayActivity() {

        mActivity.toPayActivity();
    }

    @Override
    public void doSendGift() {
        if (mCurrentGift != null && mCurrentGift.selected) {
            mActivity.sendGift(mCurrentGift);//发送礼物
            if (mCurrentGift.isMagicBox()) {
                hideChooseGift();//魔法箱子发送之后关闭
            }
        } else {
            return;
        }
        clearGiftDoodle(false);
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the tracker before the handling below.
        com.bytedance.applog.tracker.Tracker.onClick(view);
        if (view.getId() == R.id.btn_send_continue || view.getId() == R.id.btn_add_ten) {
            // Runs before sending so the button shows for the gift held. It does nothing if it is
            // already visible or if no gift is held.
            showSendContinueBtn();
            //添加10个按钮
            boolean addTen = view.getId() == R.id.btn_add_ten;
            if (addTen) {
                // Only the add-ten click starts the wave here, so its repeats keep sending 10
                // after the first send of 10.
                mSendContinueBtn.startWave();
                sendGift(10);
            } else {
                sendGift(1);
            }
            // Ripples are skipped when the activity reports a message overload or a low-end
            // device.
            if (!mActivity.isMessageOverloadOrLowDevice()) {
                showRippleAnimation(addTen);
            }
            mSendContinue = true;
        }
    }

    public void showSendContinueBtn() {
        // In an audio room with every seat selected, gifts go out as one send-all message, so the
        // continue button is not shown.
        if (mGiftBox instanceof AudioRoomGiftBox) {
            if (((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) return;
        }
        if (mCurrentGift == null) return;
        // Clears the activity's follow-tips flag while the continue button is in use.
        if (mActivity != null && mActivity.mShowBottomFollowTipsDialog) {
            mActivity.mShowBottomFollowTipsDialog = false;
        }
        // Returning when already visible stops repeated clicks from restarting the pop-in
        // animation.
        if (mSendContinueFL.getVisibility() == View.VISIBLE) return;
        mSendContinueFL.setVisibility(View.VISIBLE);
        mSendContinueContainer.setVisibility(View.VISIBLE);
        //显示操作提示
        mLongPressTips.setVisibility(View.VISIBLE);

        // The scale overshoots: 0 to 1, up to 1.1, down to 0.9, and settles at 1, all within the
        // 200 ms duration set below.
        ObjectAnimator scaleViewX = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_X, 0.f, 1.f, 1.1f, 0.9f, 1.f);
        ObjectAnimator scaleViewY = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_Y, 0.f, 1.f, 1.1f, 0.9f, 1.f);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleViewX, scaleViewY);
        scaleAnimatorSet.setDuration(200);

        scaleAnimatorSet.start();
    }

    /**
     * Pops the add-ten button in. It does nothing if the button is already visible, or in an audio
     * room with every seat selected.
     */
    public void showAddTenButton() {
        if (mAddTenGift.getVisibility() == View.VISIBLE) return;
        if (mGiftBox instanceof AudioRoomGiftBox) {
            if (((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) return;
        }

        // Grows the button from scale 0 to 1 over 300 ms, at the same time as the bounce defined
        // below.
        ObjectAnimator scaleViewX = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_X, 0, 1.f);
        ObjectAnimator scaleViewY = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_Y, 0, 1.f);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(300);
        scaleAnimatorSet.playTogether(scaleViewX, scaleViewY);

        // The bounce rises from 64dp below to 5dp above its place in 300 ms, dips to 5dp below in
        // 30 ms and settles at 0 in 20 ms, 350 ms in all.
        ObjectAnimator translationInViewBottom = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, DisplayUtils.dp2Px(64), -DisplayUtils.dp2Px(5));
        ObjectAnimator translationInViewTop = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, -DisplayUtils.dp2Px(5), DisplayUtils.dp2Px(5));
        ObjectAnimator translationInViewNormal = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, DisplayUtils.dp2Px(5), 0);
        translationInViewBottom.setDuration(300);
        translationInViewTop.setDuration(30);
        translationInViewNormal.setDuration(20);

        AnimatorSet translateSetIn = new AnimatorSet();
        translateSetIn.playSequentially(translationInViewBottom, translationInViewTop, translationInViewNormal);

        mAddTenGift.setVisibility(View.VISIBLE);
        // The long-press hint is hidden once add-ten is offered.
        mLongPressTips.setVisibility(View.GONE);
        AnimatorSet translateScaleSet = new AnimatorSet();
        translateScaleSet.playTogether(scaleAnimatorSet, translateSetIn);
        translateScaleSet.start();
    }

    /**
     * Changes the existing layout params in place without calling setLayoutParams, so the new
     * bottom margin shows on the next layout pass.
     */
    public void setSendContinueBottom(int bottom) {
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams());
        lp.bottomMargin = bottom;
    }

    /**
     * Animates in two stages of 160 ms each: first the add-ten button shrinks and drops 64dp, then
     * the continue container shrinks to nothing.
     */
    private void hideSendContinueBtn() {
        ObjectAnimator scaleViewX = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_X, 1.f, 0.f);
        ObjectAnimator scaleViewY = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_Y, 1.f, 0.f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, 0, DisplayUtils.dp2Px(64));
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleViewX, scaleViewY, translationY);
        scaleAnimatorSet.setDuration(160);

        ObjectAnimator scaleContainerX = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_X, 1.f, 0.f);
        ObjectAnimator scaleContainerY = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_Y, 1.f, 0.f);

        AnimatorSet scaleContainerSet = new AnimatorSet();
        scaleContainerSet.playTogether(scaleContainerX, scaleContainerY);
        scaleContainerSet.setDuration(160);

        AnimatorSet finalScaleSet = new AnimatorSet();
        finalScaleSet.playSequentially(scaleAnimatorSet, scaleContainerSet);
        // Visibility and mSendContinue are reset only when the whole sequence ends, so
        // isContinueSend stays true during the animation.
        finalScaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSendContinueFL.setVisibility(View.GONE);
                mLongPressTips.setVisibility(View.GONE);
                mAddTenGift.setVisibility(View.GONE);
                mSendContinue = false;
            }
        });

        finalScaleSet.start();
    }


    /**
     * 显示水波
     */
    private void showRippleAnimation(boolean addTen) {
        // Throttles ripples to one per 100 ms or more. For example, clicks at 1000 ms and 1080 ms
        // give one ripple, and a third click at 1150 ms gives another.
        long showRippleIntervalTime = System.currentTimeMillis() - mLastShowRippleTime;
        if (showRippleIntervalTime <= 100) {
            return;
        }
        mLastShowRippleTime = System.currentTimeMillis();
        // Each ripple is a new ImageView added to the continue layout and removed after its
        // animation.
        ImageView ivCircle = new ImageView(getActivity());
        ivCircle.setImageResource(R.drawable.live_ripple_circle);

        FrameLayout.LayoutParams layoutParams;
        // The add-ten ripple is 50dp, set 45dp from the right and 125dp from the bottom. The
        // continue ripple is 100dp, set 20dp from the right and bottom, both anchored at END and
        // BOTTOM.
        if (addTen) {
            layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2Px(50), DisplayUtils.dp2Px(50));
            layoutParams.rightMargin = DisplayUtils.dp2Px(45);
            layoutParams.bottomMargin = DisplayUtils.dp2Px(125);
        } else {
            layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2Px(100), DisplayUtils.dp2Px(100));
            layoutParams.rightMargin = DisplayUtils.dp2Px(20);
            layoutParams.bottomMargin = DisplayUtils.dp2Px(20);
        }

        layoutParams.gravity = (Gravity.END | Gravity.BOTTOM);
        ivCircle.setLayoutParams(layoutParams);
        mSendContinueFL.addView(ivCircle);

        // Over 800 ms the ring grows to 1.4 times its size while fading from opaque to clear.
        ObjectAnimator scaleViewX = ObjectAnimator.ofFloat(ivCircle, View.SCALE_X, 1f, 1.4f);
        ObjectAnimator scaleViewY = ObjectAnimator.ofFloat(ivCircle, View.SCALE_Y, 1f, 1.4f);
        ObjectAnimator alphaView = ObjectAnimator.ofFloat(ivCircle, View.ALPHA, 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleViewX, scaleViewY, alphaView);
        animatorSet.setDuration(800);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is posted rather than done inside the animation callback.
                postDelayed(() -> removeRipple(ivCircle));
            }

            private void removeRipple(ImageView ivCircle) {
                mSendContinueFL.removeView(ivCircle);
            }
        });

        animatorSet.start();
    }

    /**
     * Sends this gift from the box's send path and makes it the gift for the continue button.
     * Passing -1 tells the core method to take the count from the gift box.
     */
    public void sendGift(GiftData giftData, GiftReceiver user) {
        mCurrentGift = giftData;
        mSendContinueGift.setImageURI(mCurrentGift.imageUrl);
        sendGift(giftData, user, -1);
    }

    /**
     * 赠送礼物，不更新连击的接收者
     */
    public void sendGiftOutOfBox(GiftData giftData, GiftReceiver user) {
        // Passes false for sendAfterRefresh, so mUser keeps the continue button's receiver.
        sendGift(giftData, user, -1, false);
    }

    /**
     * Used by the continue button and its wave repeats with the stored gift and receiver; it
     * returns silently if either is null.
     */
    public void sendGift(long sendCount) {
        sendGift(mCurrentGift, mUser, sendCount);
    }

    public void sendGift(GiftData giftData, GiftReceiver user, long sendCount) {
        sendGift(giftData, user, sendCount, true);
    }

    /**
     * Core send path: it resolves the count and receiver, builds either a send-all or a
     * single-receiver gift message, and has the activity send it and refresh the UI.
     */
    public void sendGift(GiftData giftData, GiftReceiver receiver, long sendCount, boolean sendAfterRefresh) {
        // mUser is updated before the null check, so a call with a null receiver also clears the
        // continue button's receiver.
        if (sendAfterRefresh) {
            mUser = receiver;
        }
        if (null == receiver || giftData == null) {
            return;
        }
        // -1 is the sentinel for a press of the box's send button; the count then comes from the
        // gift box.
        boolean isClickSend = sendCount == -1;//是否是点击发送按钮
        if (isClickSend) {
            sendCount = ((LiveGiftBox) mGiftBox).getSendCount();
        }
        long userId = UserInfoHelper.getUserId();
        LiveGiftMsg msg = null;
        // In an audio room the receiver passed in is ignored: either every seat gets the gift
        // through one send-all message, which also hides the box, or the box's attached user is
        // used, and nothing is sent when there is none.
        if (mGiftBox instanceof AudioRoomGiftBox) {
            AudioRoomGiftBox audioGiftBox = (AudioRoomGiftBox) mGiftBox;
            if (audioGiftBox.isGiftAllSelected()) {
                msg = LiveMessage.createGiftSendAllMessage(userId, giftData.getId(), giftData.isSendInCrystal);
                hideChooseGift();
            } else {
                receiver = audioGiftBox.getAttachUser();
                if (receiver == null) return;
            }
        }
        if (msg == null) {
            msg = LiveMessage.createGiftMessage(userId, giftData.getId(), receiver.getOrigin(), receiver.getOriginId(), sendCount, getUsingDiamond(), giftData.isSendInCrystal);
        }
        // lot is 1 only for a send-button press with a count above 1. A box count of 5 gives lot
        // 1, while a wave repeat of 10 passes an explicit count and gives lot 0.
        msg.content.lot = (isClickSend && sendCount > 1) ? 1 : 0;
        mActivity.sendLiveMessageAndRefreshUI(msg);

        if (isClickSend && sendCount > 1) {
            // 点击发送按钮送出多个后，将当前选中礼物的发送数量重置为1
            ((LiveGiftBox) mGiftBox).onUpdateSendCount("1");
        }
    }

    /**
     * Returns null, after logging, when the box is not a LiveGiftBox, so callers must check for
     * null.
     */
    public LiveGiftBox getLiveGiftBox() {
        if (!(mGiftBox instanceof LiveGiftBox)) {
            RemixLogger.d(TAG, "postGuideChooseGift: mGiftBox (!)instanceof LiveGiftBox, and return");
            return null;
        }
        return (LiveGiftBox) mGiftBox;
    }

    public void showChooseGiftId(long giftId) {
        // Passes -1 as the category and the gift id as the select index, with force set to true.
        showChooseGift(-1, giftId, true);
    }

    public void showChooseGift(long categoryId, long selectIndex, boolean force) {
        // A plain show is used when both category and index are negative, or when the box is not a
        // LiveGiftBox and cannot take them.
        if ((categoryId < 0 && selectIndex < 0) || !(mGiftBox instanceof LiveGiftBox)) {
            mGiftBox.show();
        } else {
            ((LiveGiftBox) mGiftBox).show(categoryId, selectIndex, force);
        }
        DisplayUtils.setNonTransparentNavigationBar(mActivity);
        // A bottom margin of 0 resets the continue button's position while the box is open.
        setSendContinueBottom(0);
        mActivity.mShowBottomFollowTipsDialog = false;
        // The banner is posted rather than built at once, because showGiftBoxBanner reads the
        // box's position on screen to place itself.
        postDelayed(this::showGiftBoxBanner);
        postGuideChooseGift(categoryId);
    }

    /**
     * Closes the gift box and undoes what showChooseGift set: navigation bar, follow-tips flag and
     * banner.
     */
    public void hideChooseGift() {
        mGiftBox.hide();
        mActivity.setTransparentNavigationBarIfNeed();
        mActivity.mShowBottomFollowTipsDialog = true;

        if (mGiftBoxBanner != null) {
            // The banner is removed and nulled, so the next showGiftBoxBanner builds it again from
            // the box's position at that time.
            mActivity.flLayoutContent.removeView(mGiftBoxBanner);
            mGiftBoxBanner = null;
        }

        if (mGiftDoodleDrawView != null) {
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_empty);
        }
        // Game content comes back unless the doodle panel is still on screen.
        if (mGiftDoodleDrawView == null || mGiftDoodleDrawView.getVisibility() != View.VISIBLE) {
            mActivity.mGamePresenter.showGameContent();
        }
    }

    /**
     * 处理点击跳转类礼物
     */
    public void handleClickJumpGift(GiftData giftData) {
        if (!giftData.isUnlocked) {
            if (!TextUtils.isEmpty(giftData.lockToast)) {
                ToastUtils.Short(giftData.lockToast);
            }
            return;
        }
        if (giftData.isRedEnvelope()) {//发红包
            mActivity.showSendRedEnvelopesDialog();
        } else if (giftData.isWebTransparent()) {//透明webView
            FullScreenWebActivity.launch(getActivity(), getWebUrl(giftData.getWebUrl()));
        } else if (giftData.isWebNormal()) {
            WebActivity.launch(getActivity(), getWebUrl(giftData.getWebUrl()));
        } else if (giftData.isLottery()) { //抽奖
            mActivity.doGameOption(1024L, "礼品触发");
        } else if (giftData.isMiningGold() || giftData.isMiningSilver()) {    //挖矿
            // The static box choice on MiningGameView must be set before doGameOption, so the game
            // opens on the gold or silver box.
            MiningGameView.mChangeBoxId = giftData.isMiningGold() ? MiningGameView.CLICK_GOLD : MiningGameView.CLICK_SILVER;
            mActivity.doGameOption(1026L, "礼品触发");
        } else if (giftData.isCrystal()) { //抽水晶
            mActivity.doGameOption(1027L, "礼品触发");
        }
        // Reached for any unlocked gift, even one that matches no branch above: the selection is
        // cleared and the box closes.
        mGiftBox.clearGiftCheck();
        hideChooseGift();
    }

    /**
     * Adds source parameters for the current anchor. A URL without "?" gets
     * "?f=live&mc_source=<origin>&mc_uid=<originId>" appended, one that already has "?" gets the
     * same with "&". An empty URL or a missing anchor returns the input unchanged.
     */
    public String getWebUrl(String webUrl) {
        User anchor = mActivity.getAnchor();
        if (!TextUtils.isEmpty(webUrl) && anchor != null) {
            String url;
            if (webUrl.contains("?")) {
                url = webUrl + "&";
            } else {
                url = webUrl + "?";
            }
            url = url + "f=live&mc_source=" + anchor.getOrigin() + "&mc_uid=" + anchor.getOriginId();
            return url;
        }
        return webUrl;
    }


    /**
     * 获取是否选中钻石支付
     *
     * @return {@code 0} 是钻石支付，否则 {@code 1}
     */
    public int getUsingDiamond() {
        return mGiftBox.isUsingDiamond() ? 0 : 1;
    }

    @Override
    public void detachActivity() {
        // Releases the gift box's resources when the presenter leaves the activity.
        mGiftBox.releaseResource();
    }

    /**
     * Whatever the visibility, the hint is set to the doodle hint, so it differs from the empty
     * hint set by hideChooseGift.
     */
    public void setGiftDoodleDrawViewVisible(boolean visible) {
        if (mGiftDoodleDrawView != null) {
            mGiftDoodleDrawView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_hint);
        }
    }

    public void clearGiftDoodle(boolean emptyGift) {
        // The drawing is cleared only when the panel is visible. emptyGift is passed through to
        // the view's clear, and the panel is always hidden afterwards.
        if (mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE) {
            mGiftDoodleDrawView.clear(emptyGift);
        }

        setGiftDoodleDrawViewVisible(false);
    }

    /**
     * Controllers of the guides on screen. Each onRemoved callback compares against these so a
     * stale removal does not reset the state of a newer guide.
     */
    private Controller mGuideChooseGiftController;
    private Controller mGuideSendGiftController;

    public void hideGiftBoxIfNeed(LiveGiftMessage msg) {
        // Closes the box only when all of these hold: the combo count is at least 10, the box is
        // showing, no game is visible, and both user id and origin match the signed-in user.
        if (msg.getComboCount() >= 10 && mGiftBox.isShowing() && !mActivity.isGameVisible() &&
                msg.getUserId() == UserInfoHelper.getUserId() && msg.getOrigin() == UserInfoHelper.getUserOrigin()) {
            hideChooseGift();
        }
    }

    private void guideChooseGiftStrong(Context context, View anchorView) {
        guideChooseGift(context, anchorView, true);
    }

    private void guideChooseGiftWeak(Context context, View anchorView) {
        guideChooseGift(context, anchorView, false);
    }

    /**
     * Picks a strong or weak choose-gift guide for this item. It does nothing while a quick-chat
     * or gift guide is already running.
     */
    private void guideChooseGift(@NonNull View firstGiftItemView) {
        Context context = firstGiftItemView.getContext();
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {// 引导选择礼物和快捷聊天，只有一个被弹出。
            RemixLogger.d(TAG, "guideChooseGift: guiding quick chat, and return");
            return;
        }

        if (GuideManager.getDefault(context).isGuidingGift()) {// 如果正在引导选择礼物，则放弃此轮引导
            RemixLogger.d(TAG, "guideChooseGift: guiding gift, and return");
            return;
        }

        // Strong-mode flags are checked first; only if they do not call for a guide are the
        // weak-mode flags tried.
        boolean gotGiftGuided = GuideManager.isGetGiftGuided(context, true);
        boolean chooseGiftGuided = GuideManager.isChooseGiftGuided(context, true);
        boolean sentGiftGuided = GuideManager.isSendGiftGuided(context, true);

        // A guide is due when gift-getting is guided but choosing is not, or choosing is guided
        // but sending is not. The show is posted to the item's queue so it runs after the item is
        // laid out.
        if ((gotGiftGuided && !chooseGiftGuided) || (chooseGiftGuided && !sentGiftGuided)) {
            firstGiftItemView.post(() -> guideChooseGiftStrong(context, firstGiftItemView));
        } else {
            gotGiftGuided = GuideManager.isGetGiftGuided(context, false);
            chooseGiftGuided = GuideManager.isChooseGiftGuided(context, false);
            sentGiftGuided = GuideManager.isSendGiftGuided(context, false);
            if ((gotGiftGuided && !chooseGiftGuided) || (chooseGiftGuided && !sentGiftGuided)) {
                firstGiftItemView.post(() -> guideChooseGiftWeak(context, firstGiftItemView));
            } else {
                RemixLogger.d(TAG, "guideChooseGift: actions have be all done, and return");
            }
        }
    }

    /**
     * Builds a NewbieGuide page that highlights the gift item, with a guide layout below it. In
     * mandatory mode the page has a white background, draws the highlight and cannot be cancelled
     * by tapping elsewhere.
     */
    private void guideChooseGift(Context context, View anchorView, boolean mandatory) {
        int giftItemVWOrHG = anchorView.getWidth();
        int giftItemVHOrHG = anchorView.getHeight();
        int guideItemLayoutIdOrTU = mandatory ? R.layout.guide_choose_gift : R.layout.guide_choose_gift_weak;

        // Guide layout sizes in dp, written as differences of design values: 222-71 gives 151dp
        // wide for the strong layout, and 222-95 gives 127dp for the weak one.
        int strongGuideVWidth = DisplayUtils.dp2Px(222 - 71);
        int strongHwVTopDiff = DisplayUtils.dp2Px(44 + 13);

        int strongGuideVBottomDiff = DisplayUtils.dp2Px(210);
        int weakHwOrGuideVHeight = DisplayUtils.dp2Px(222 - 95);
        int weakHwOrGuideVWidth = DisplayUtils.dp2Px(222 - 95);

        int mGuideItemOffsetXOrY;
        int mGuideItemViewHOrW = mandatory ? strongGuideVWidth : weakHwOrGuideVHeight;
        if (!mandatory) {
            // Weak offset: move up by the layout's 127dp, then down by half of how much taller it
            // is than the item. For an item 87dp high this is -127 + (127-87)/2 = -107dp, with
            // integer division on pixels.
            mGuideItemOffsetXOrY = -weakHwOrGuideVWidth + (weakHwOrGuideVHeight - giftItemVHOrHG) / 2;
        } else {
            // Strong offset: -210dp + 57dp - 4dp = -157dp from the bottom gravity position.
            mGuideItemOffsetXOrY = -strongGuideVBottomDiff + strongHwVTopDiff - DisplayUtils.dp2Px(4);
        }


        HighlightOptions.Builder builder = new HighlightOptions.Builder();

        HighlightOptions chooseGiftItemHighLight = builder
                .setRelativeGuide(new RelativeGuide(guideItemLayoutIdOrTU, Gravity.BOTTOM, mGuideItemOffsetXOrY) {// 修改垂直方向上的距离
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo margin, ViewGroup viewParent, View guideItemView) {
                        // In weak mode the hand animation is moved so it is centred on the item:
                        // leftMargin = (itemWidth - 127dp) / 2, which is negative when the item is
                        // narrower.
                        if (!mandatory) {// 是否是强制引导
                            LottieAnimationView lavHand = guideItemView.findViewById(R.id.choose_gift_guide_lav_hand);
                            FrameLayout.LayoutParams handLayoutParams = (FrameLayout.LayoutParams) lavHand.getLayoutParams();
                            handLayoutParams.leftMargin = (giftItemVWOrHG - mGuideItemViewHOrW) / 2;
                            lavHand.setLayoutParams(handLayoutParams);
                        }
                    }
                })
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    if (mandatory) {// 是否是强制引导
                        GuideHighlightUtils.drawHighlight(canvas, rectF);
                    }
                })
                .setOnClickListener(guideItemView -> {
                    onChooseGiftGuideClick(context, mandatory, anchorView, guideItemView);
                })
                .build();

        GuidePage buildPage = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, chooseGiftItemHighLight)
                .setEverywhereCancelable(!mandatory)// 是否是强制引导
                .setBackgroundColor(mandatory ? 0xFFFFFFFF : 0x00000000);// 是否是强制引导

        mGuideChooseGiftController = NewbieGuide.with(getActivity())
                .setLabel("guide_choose_gift")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(buildPage)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        // A removal of an older guide is ignored; only the current guide's removal
                        // clears the controller and the guiding flag.
                        if (controller != mGuideChooseGiftController) {
                            return;
                        }
                        mGuideChooseGiftController = null;
                        GuideManager.getDefault(context).setGuidingGift(false);
                    }
                })
                .show();

        // Stays true until the guide is clicked or removed. Meanwhile it blocks both a new
        // choose-gift guide and the send guide.
        GuideManager.getDefault(context).setGuidingGift(true);
        GuideHighlightUtils.statGiftGuideOfChoose(context, mandatory, "show");
    }

    /**
     * Handles a tap on the choose-gift guide: it records the step, closes this guide, selects the
     * item and goes on to the send-gift step.
     */
    private void onChooseGiftGuideClick(Context context, boolean mandatory, View anchorView, View guideItemView) {
        // 无论弹框是否强制引导，在点击之后都设置为选中状态
        GuideManager.setChooseGiftGuided(context, mandatory);

        // 结束本次选择礼物引导
        GuideManager.getDefault(context).setGuidingGift(false);
        // Removes the guide and nulls the controller, so a later onRemoved for it fails the
        // identity check.
        if (mGuideChooseGiftController != null) {
            mGuideChooseGiftController.remove();
            mGuideChooseGiftController = null;
        }

        // The item is clicked only when not already selected, so it reaches onGiftItemClick
        // selected.
        if (!anchorView.isSelected()) {
            // 礼物未选中时点击选中
            anchorView.performClick();
        }

        // The flag was cleared above on purpose: guideSendGift returns early while the
        // guiding-gift flag is set.
        GuideHighlightUtils.statGiftGuideOfChoose(context, mandatory, "click");

        // 继续引导“赠送”
        guideSendGift();
    }

    /**
     * The guide starts only for category id 6 on a LiveGiftBox.
     */
    private void postGuideChooseGift(long categoryId) {
        if (categoryId != 6L) {
            RemixLogger.d(TAG, "postGuideChooseGift: categoryId is not CATEGORY_ID_BAG, and return");
            return;
        }
        if (!(mGiftBox instanceof LiveGiftBox)) {
            RemixLogger.d(TAG, "postGuideChooseGift: mGiftBox (!)instanceof LiveGiftBox, and return");
            return;
        }
        // The 400 ms delay gives the current page's RecyclerView time to lay out its children
        // before they are read.
        mGiftBox.postDelayed(this::guideFirstGiftItem, 400);// 等待 RecyclerView 布局完成后再引导
    }

    /**
     * Finds the gift item view to guide on the ViewPager's current page. Each missing step logs
     * and gives up.
     */
    private void guideFirstGiftItem() {
        ViewPager viewPager = ((LiveGiftBox) mGiftBox).getViewPager();
        if (viewPager == null) {
            RemixLogger.e(TAG, "postGuideChooseGift: giftViewPager is null, and return");
            return;
        }

        // 取出当前页的视图
        View giftContainer = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (giftContainer == null) {
            RemixLogger.e(TAG, "postGuideChooseGift: giftContainer is null, and return");
            return;
        }

        // 取出 RecyclerView
        RecyclerView giftRecyclerView = giftContainer.findViewById(R.id.recycler_view);
        if (giftRecyclerView == null) {
            RemixLogger.e(TAG, "postGuideChooseGift: giftRecyclerView is null, and return");
            return;
        }

        int rvChildCount = giftRecyclerView.getChildCount();
        if (rvChildCount <= 0) {
            RemixLogger.e(TAG, "postGuideChooseGift: rvChildCount <= 0, and return");
            return;
        }

        // The second visible item is guided, or the first when only one is laid out; with 8
        // children the index is 1.
        int index = rvChildCount == 1 ? 0 : 1;
        RemixLogger.d(TAG, "postGuideChooseGift: index = %d", index);

        View itemView = giftRecyclerView.getChildAt(index);// 取出第二个 item 视图，只有一个时取第一个
        if (itemView == null) {
            RemixLogger.e(TAG, "postGuideChooseGift: itemView is null, and return");
            return;
        }

        guideChooseGift(itemView);
    }

    /**
     * Starts the send-gift step on the box's send button. It needs gift-getting and choosing to be
     * guided and sending not yet guided, checking strong mode before weak mode.
     */
    private void guideSendGift() {
        View anchorView = mGiftBox.getGiftSendBtn();
        if (anchorView == null) {
            RemixLogger.d(TAG, "guideSendGift: anchorView is null, and return");
            return;
        }
        Context context = anchorView.getContext();

        // Same exclusion as the choose step: no send guide while a quick-chat or gift guide is up.
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {// 引导选择礼物和快捷聊天，只有一个被弹出。
            RemixLogger.d(TAG, "guideSendGift: guiding quick chat, and return");
            return;
        }

        if (GuideManager.getDefault(context).isGuidingGift()) {// 如果正在引导送礼
            RemixLogger.d(TAG, "guideSendGift: guiding gift, and return");
            return;
        }

        boolean gotGiftGuided = GuideManager.isGetGiftGuided(context, true);
        boolean chooseGiftGuided = GuideManager.isChooseGiftGuided(context, true);
        boolean sentGiftGuided = GuideManager.isSendGiftGuided(context, true);

        if (gotGiftGuided && chooseGiftGuided && !sentGiftGuided) {
            guideSendGift(context, anchorView, true);
        } else {
            gotGiftGuided = GuideManager.isGetGiftGuided(context, false);
            chooseGiftGuided = GuideManager.isChooseGiftGuided(context, false);
            sentGiftGuided = GuideManager.isSendGiftGuided(context, false);
            if (gotGiftGuided && chooseGiftGuided && !sentGiftGuided) {
                guideSendGift(context, anchorView, false);
            } else {
                RemixLogger.d(TAG, "guideSendGift: actions have be all done, and return");
            }
        }
    }

    /**
     * Builds the send-gift guide page around the send button: white background, highlight drawn
     * with a 5dp gap and no tap-away cancel when strong; transparent and cancellable when weak.
     */
    private void guideSendGift(Context context, View anchorView, boolean strong) {

        int hightLightGap = DisplayUtils.dp2Px(5);     // 转换内间距

        int guideItemLayoutId = R.layout.guide_send_gift;

        HighlightOptions chooseGiftItemHighLight = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(guideItemLayoutId, Gravity.END, 0 /*offsetTop*/) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo margin, ViewGroup viewParent, View guideItemView) {
                        // 将引导布局上移、左移到赠送按钮附近
                        int offsetY = DisplayUtils.dp2Px(133) - DisplayUtils.dp2Px(28) - DisplayUtils.dp2Px(38);
                        margin.topMargin -= offsetY;
                        int offsetX = DisplayUtils.dp2Px(190) - DisplayUtils.dp2Px(17);
                        margin.leftMargin -= offsetX;
                    }
                })
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    if (strong) {
                        GuideHighlightUtils.drawHighlight(canvas, rectF, hightLightGap);
                    }
                })
                .setOnClickListener(clickedView -> {
                    onSendGiftGuideClick(context, strong, anchorView, clickedView);
                })
                .build();

        // The highlight target is fetched from the box again here, not taken from anchorView.
        GuidePage buildPage = GuidePage.newInstance()
                .addHighLightWithOptions(mGiftBox.getGiftSendBtn(), chooseGiftItemHighLight)
                .setEverywhereCancelable(!strong)// 是否是强制引导
                .setBackgroundColor(strong ? 0xFFFFFFFF : 0x00000000);// 是否是强制引导

        mGuideSendGiftController = NewbieGuide.with(getActivity())
                .setLabel("guide_send_gift")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(buildPage)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        // A removal of an older guide is ignored, as in the choose step.
                        if (controller != mGuideSendGiftController) {
                            return;
                        }
                        mGuideSendGiftController = null;
                        GuideManager.getDefault(context).setGuidingGift(false);
                    }
                })
                .show();

        // Set after show(); it blocks both guide steps until this guide is clicked or removed.
        GuideManager.getDefault(context).setGuidingGift(true);
        GuideHighlightUtils.statGiftGuideOfSend(context, strong, "show");
    }

    /**
     * Ends the guide flow: it closes the guide, records sending as guided in the matching mode,
     * clears the flag and clicks the real send button.
     */
    private void onSendGiftGuideClick(Context context, boolean strong, View anchorView, View clickedView) {
        // 移除当前一次赠送的控制器
        if (mGuideSendGiftController != null) {
            mGuideSendGiftController.remove();
            mGuideSendGiftController = null;
        }

        // 无论弹框是否强制引导，在点击之后都设置为选中状态
        GuideManager.setSendGiftGuided(context, strong);

        // 引导已经进入最后一步，则下次可以触发新一轮引导
        GuideManager.getDefault(context).setGuidingGift(false);

        // The click goes to the send button's own listener, so the tap on the guide sends the
        // gift.
        anchorView.performClick();

        GuideHighlightUtils.statGiftGuideOfSend(context, strong, "click");
    }

    private SimpleDraweeView mGiftBoxBanner;

    /**
     * Chooses and shows one banner above the gift box, or hides it when none has a URL.
     */
    private void showGiftBoxBanner() {
        //特殊版本不显示礼物框 banner
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }

        // Priority order: the selected gift's own banner, then a first-charge banner made here
        // with redirect type 4, then the general gift box banner.
        GiftBanner banner = null;
        if (mCurrentGift != null && mCurrentGift.selected) {
            banner = TemplateUtils.instance().getGiftBanner(mCurrentGift.getId());
        }

        if (banner == null || TextUtils.isEmpty(banner.url)) {
            String specUrl = TemplateUtils.instance().getFirstChargeBanner();
            if (!TextUtils.isEmpty(specUrl)) {
                banner = new GiftBanner();
                banner.redirectType = 4;
                banner.url = specUrl;
            }
        }

        if (banner == null || TextUtils.isEmpty(banner.url)) {
            banner = TemplateUtils.instance().getGiftBoxBanner();
        }

        if (banner != null && !TextUtils.isEmpty(banner.url)) {
            // Built once and reused until hideChooseGift removes it. It is 100dp high with its top
            // 90dp above the box's top on screen, so its lower 10dp overlaps the box.
            if (mGiftBoxBanner == null) {
                int location[] = new int[2];
                mGiftBox.getLocationOnScreen(location);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2Px(100));
                flp.topMargin = location[1] - DisplayUtils.dp2Px(90);
                mGiftBoxBanner = new SimpleDraweeView(mActivity);
                mGiftBoxBanner.setLayoutParams(flp);
                // Inserted at the box's child index, so the banner sits just below the box and the
                // box draws over the overlap.
                mActivity.flLayoutContent.addView(mGiftBoxBanner, mActivity.flLayoutContent.indexOfChild(mGiftBox));
            }
            mGiftBoxBanner.setVisibility(View.VISIBLE);
            mGiftBoxBanner.setImageURI(banner.url);
            GiftBanner finalBanner = banner;
            // The click listener is replaced each time so it always acts on the banner now shown.
            mGiftBoxBanner.setOnClickListener(v -> onGiftBannerClick(finalBanner, v));
        } else {
            if (mGiftBoxBanner != null) {
                mGiftBoxBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redirect types: 1 opens a normal web page, 2 a full-screen web page, 3 the noble page for
     * the anchor, 4 the pay page; any other type does nothing.
     */
    private void onGiftBannerClick(GiftBanner banner, View view) {
        switch (banner.redirectType) {
            case 1:
                WebActivity.launch(mActivity, getWebUrl(banner.redirectUrl));
                break;
            case 2:
                FullScreenWebActivity.launch(mActivity, getWebUrl(banner.redirectUrl));
                break;
            case 3:
                NobleActivity.launch(getActivity(), mActivity.getAnchor());
                break;
            case 4:
                toPayActivity();
                break;
        }
    }


    /**
     * Builds the send-count popup: a custom-count entry first with type 1, then the template's
     * preset counts, then an "all" entry of type 2 when TemplateUtils reports a positive count for
     * the held gift.
     */
    public void showSendCountOptionList(View anchor) {
        List<GiftCountOption> sendGiftOptionList = new ArrayList<>();
        sendGiftOptionList.add(new GiftCountOption(1, "", AppHelper.getString(R.string.live_gift_send_count_custom)));

        List<GiftCountOption> giftCountOptionList = TemplateUtils.instance().getSendGiftCount();

        if (giftCountOptionList != null) sendGiftOptionList.addAll(giftCountOptionList);
        if (mCurrentGift != null) {
            int count = TemplateUtils.instance().getGiftCountById(mCurrentGift.getId());
            if (count > 0) {
                // The "all" entry's count is that count as a string, so choosing it sets the box's
                // send count to that number.
                sendGiftOptionList.add(new GiftCountOption(2, String.valueOf(count), AppHelper.getString(R.string.live_gift_send_count_all)));
            }
        }
        GiftSendCountAdapter adapter = new GiftSendCountAdapter(mActivity, sendGiftOptionList);
        adapter.setOnItemClickListener((parent, itemView, position, id) -> {
            onSendCountItemSelected(sendGiftOptionList, parent, itemView, position, id);
        });
        mActivity.showPopupListView(adapter, anchor);
    }

    /**
     * 选择发送礼物数量
     */
    private void onSendCountItemSelected(List<GiftCountOption> sendGiftOptionList, AdapterView<?> parent, View itemView, int position, long id) {
        // Type 1 closes the box and doodle panel and opens the text input in mode 2 to enter a
        // count. Every other type sets the box's count to the option's count and turns custom
        // count off. The popup closes either way.
        GiftCountOption option = sendGiftOptionList.get(position);
        if (option.type == 1) {
            hideChooseGift();
            setGiftDoodleDrawViewVisible(false);
            mActivity.showInputCommentView(2);
        } else {
            //更新为选中的发送数量
            ((LiveGiftBox) mGiftBox).onUpdateSendCount(option.count);
            mActivity.setSendGiftCountCustom(false);
        }
        mActivity.hidePopupListView();
    }


    public void loadSpecialGift() {
        // Fetches the room's special gifts with the room id as "roomid"; on success the gift box
        // is given the list and rebuilds its gift view.
        HttpClient.getInstance().get("https://api.example/gift/list/spec", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                long roomId = mActivity.getRoomId();
                params.put("roomid", Long.toString(roomId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject data) {
                List<GiftData> specialGiftList = AppHelper.fromJson(data.optString("gift_list"), new TypeToken<List<GiftData>>() {
                });
                // A missing or empty list leaves the box unchanged.
                if (specialGiftList == null || specialGiftList.isEmpty()) {
                    return;
                }
                mGiftBox.setSpecialGift(specialGiftList);
                mGiftBox.initGiftView();
            }

            @Override
            public void onFailed(int code, String message) {
                // 10 秒后重试
                GiftSendPresenter.this.postDelayed(this::retry, 10 * 1000);
            }

            private void retry() {
                loadSpecialGift();
            }
        }, "live_spec_gift", true);
    }

    /**
     * Makes the given gift the continue button's gift and shows the button outside the box flow.
     * It then brings game content back and clears the box's selection.
     */
    public void showSendContinueBtn(GiftData giftData) {
        mCurrentGift = giftData;
        mSendContinueGift.setImageURI(mCurrentGift.imageUrl);
        showSendContinueBtn();
        mActivity.mGamePresenter.showGameContent();
        mGiftBox.clearGiftCheck();
    }

    public void hideSendContinue() {
        // Hides the continue layout at once, without the animation or the mSendContinue reset that
        // hideSendContinueBtn does.
        mSendContinueFL.setVisibility(View.GONE);
    }

    public boolean isSendContinueVisible() {
        return mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE;
    }

    public boolean isContinueSend() {
        return mSendContinue;
    }

    /**
     * True while the doodle panel is visible, the same test hideChooseGift uses before bringing
     * back game content.
     */
    public boolean isDoodleGiftDrawing(){
        return mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE;
    }
}
