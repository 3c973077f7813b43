/*
 * Shows the result of a crystal-ball round in a dialog with two horizontal lists: the gifts won
 * and the gifts the viewer can send back. initData builds both lists and starts a five-second
 * countdown on the send button that dismisses the dialog when it ends. show schedules the
 * double-card entrance animation. Sending resolves the selected gift, passes it to the hosting
 * LiveBaseActivity and closes the dialog. dismiss stops the countdown and the rotating light.
 */
package qsbk.app.live.widget.game.crystal.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalResultMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessageContent;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.utils.AbConfig;
import qsbk.app.live.widget.game.crystal.CrystalBaseDialog;

/**
 * 水晶球比赛结果
 */
public class CrystalResultDialog extends CrystalBaseDialog {
    private TextView btnSend;

    /**
     * Supplies the won gifts, both sendable gift lists and the double-card flag; initData and
     * showDoubleCardAnim use it without a null check.
     */
    private LiveGameCrystalResultMessage mMessage;
    /**
     * Set to null on dismiss so that a later dismiss skips cancelling it.
     */
    private ValueAnimator mCountDownAnimator;
    private CrystalGiftSendAdapter mGiftSendAdapter;
    /**
     * Assigned only after the double-card stub is inflated and null otherwise; the null checks in
     * show and dismiss rely on this.
     */
    private ObjectAnimator mLightAnimator;

    public CrystalResultDialog(Context context, LiveGameCrystalResultMessage message) {
        super(context);
        mMessage = message;
    }

    @Override
    protected void initView() {
        super.initView();
        showCloseBtn();

        btnSend = findViewById(R.id.btn_send);
        // sendSelectedGift reads mGiftSendAdapter, which exists only after initData has run.
        btnSend.setOnClickListener(this::sendSelectedGift);
    }

    private void updateCountDownText(ValueAnimator valueAnimator) {
        // The animated value is an Integer counting from 5 down to 0, so the label shows the
        // seconds left.
        btnSend.setText(String.format("赏(%ss)", valueAnimator.getAnimatedValue()));
    }

    private void sendSelectedGift(View view) {
        LiveGameCrystalResultMessageContent.LiveGameCrystalSend selectGift = mGiftSendAdapter.getSelectGift();
        if (selectGift != null) {
            // The selected entry holds only an id. The full GiftData comes from the template
            // cache, and a missing entry shows a toast instead of sending.
            GiftData giftData = TemplateUtils.instance().getGiftDataById(selectGift.giftId);
            if (giftData != null) {
                giftData.isSendInCrystal = 1;
                final Context context = getBaseContext();
                // Only a LiveBaseActivity host can send. With any other context the tap does
                // nothing and the dialog stays open.
                if (context instanceof LiveBaseActivity) {
                    ((LiveBaseActivity) context).sendGift(giftData, selectGift.count);
                    this.dismiss();
                }
            } else {
                ToastUtils.Short("未找到打赏礼物");
            }
        } else {
            ToastUtils.Short("未选中打赏礼物");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.live_game_crystal_result_title;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_game_crystal_result_dialog;
    }

    @Override
    protected void initData() {
        super.initData();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        List<LiveGameCrystalResultMessageContent.LiveGameCrystalGift> liveGameDiamond = mMessage.getGiftList();
        // The adapter receives the double-card flag, so the won counts animate to double their
        // value.
        CrystalResultAdapter adapter = new CrystalResultAdapter(getBaseContext(), liveGameDiamond, mMessage.hasDoubleCard());
        recyclerView.setAdapter(adapter);

        List<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> gifts;
        // AbConfig chooses which of the message's two sendable gift lists is shown.
        if (AbConfig.getCrystalConfig()) {
            gifts = mMessage.getGiftSendItemsOfA();
        } else {
            gifts = mMessage.getGiftSendItemsOfB();
        }
        mGiftSendAdapter = new CrystalGiftSendAdapter(getBaseContext(), gifts);
        RecyclerView privilegeRecycler = findViewById(R.id.gift_recycler);
        privilegeRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        privilegeRecycler.setAdapter(mGiftSendAdapter);

        // Runs from 5 to 0 over 5000 ms with a linear interpolator, so the integer value drops by
        // one about every second.
        mCountDownAnimator = ValueAnimator.ofInt(5, 0).setDuration(5000);
        mCountDownAnimator.setInterpolator(new LinearInterpolator());
        mCountDownAnimator.addUpdateListener(this::updateCountDownText);
        mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                final Context context = getBaseContext();
                // Dismisses only while the host Activity is neither finishing nor destroyed; a
                // context that is not an Activity leaves the dialog open.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dismiss();
                    }
                }
            }
        });
        mCountDownAnimator.start();
    }

    private void showDoubleCardAnim() {
        if (!mMessage.hasDoubleCard()) {
            return;
        }

        // After inflation the stub is removed from the hierarchy and this lookup returns null, so
        // the entrance animation runs at most once per dialog.
        ViewStub stub = findViewById(R.id.stub_content);
        View rootView;
        if (stub != null) {
            rootView = stub.inflate();

            // Phase one (280 ms) scales from 4x down to 0.9x while fading in. Phase two (80 ms)
            // settles from 0.9x to 1x. set3 plays them in sequence, 360 ms in total.
            ObjectAnimator animatorX
                    = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 4f, 0.9f);
            ObjectAnimator animatorY
                    = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 4f, 0.9f);
            ObjectAnimator alpha
                    = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY, alpha);
            set.setInterpolator(new LinearInterpolator());
            set.setDuration(280);

            ObjectAnimator animatorX2
                    = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 0.9f, 1f);
            ObjectAnimator animatorY2
                    = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 0.9f, 1f);
            AnimatorSet set2 = new AnimatorSet();
            set2.playTogether(animatorX2, animatorY2);
            set2.setInterpolator(new LinearInterpolator());
            set2.setDuration(80);

            AnimatorSet set3 = new AnimatorSet();
            set3.playSequentially(set, set2);
            set3.start();

            // The light image turns a full circle every 2 s and repeats without end until dismiss
            // cancels it.
            ObjectAnimator animatorR = ObjectAnimator.ofFloat(rootView.findViewById(R.id.iv_light), View.ROTATION, 0, 360f);
            animatorR.setInterpolator(new LinearInterpolator());
            animatorR.setDuration(2000);
            animatorR.setRepeatMode(ObjectAnimator.RESTART);
            animatorR.setRepeatCount(ObjectAnimator.INFINITE);
            animatorR.start();
            mLightAnimator = animatorR;
        }
    }

    @Override
    public void dismiss() {
        if (mCountDownAnimator != null) {
            mCountDownAnimator.cancel();
            mCountDownAnimator = null;
        }
        if (mLightAnimator != null) {
            // The field is not cleared here, so a later show can restart the rotation.
            mLightAnimator.cancel();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // On the first show this is still null, because the stub is inflated only afterwards by
        // showDoubleCardAnim.
        if (mLightAnimator != null) {
            mLightAnimator.start();
        }
        // Scheduled through the base class's postDelayed instead of being run inline after
        // super.show().
        postDelayed(this::showDoubleCardAnim);
    }
}
