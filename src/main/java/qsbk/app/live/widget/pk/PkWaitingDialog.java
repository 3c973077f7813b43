/*
 * Shows a waiting dialog while a PK invitation is pending, with the invited anchor's avatar and
 * name, a looping loading animation and a cancel button that shows the seconds left. A
 * CountDownTimer updates that label and the stored remaining time, and dismisses the dialog when
 * it runs out. Close hands the remaining seconds and the anchor back through showPkWaiting; cancel
 * reports onPkMatchCancelPost. The overridden dismiss() stops the timer and releases the
 * animation.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * PK 等待 弹框
 */

public class PkWaitingDialog extends BaseDialog implements View.OnClickListener {

    private SimpleDraweeView mAvatar;
    private TextView mCancel;
    private TextView mName;
    private FrameAnimationView mLoading;
    private CountDownTimer mCountDownTimer;


    private final PkAnchor mAnchor;
    /**
     * Seconds left, updated on every tick, so close passes the current value rather than the
     * starting one.
     */
    private long mSecondUntilFinished;//等待时长
    private final PkEventListener mListener;

    public PkWaitingDialog(Context context, PkAnchor anchor, long timer, PkEventListener listener) {
        super(context);
        mAnchor = anchor;
        mSecondUntilFinished = timer;
        this.mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_waiting;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        mAvatar = findViewById(R.id.avatar);
        mCancel = findViewById(R.id.cancel);
        mName = findViewById(R.id.name);
        mLoading = findViewById(R.id.loading);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);


        // With no positive time, no countdown runs until setLeftTime is called.
        if (mSecondUntilFinished > 0) {
            setLeftTime(mSecondUntilFinished);
        }
    }

    @Override
    protected void initData() {
        mAvatar.setImageURI(mAnchor.avatar);
        mName.setText(mAnchor.name);
        mLoading.setFramesInAssets("pk_loading");
        mLoading.loop(true);
        mLoading.play();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.close) {
            PkEventListener listener = mListener;
            if (listener != null) {
                listener.showPkWaiting(mSecondUntilFinished, mAnchor);
            }
            dismiss();
        } else if (v.getId() == R.id.cancel) {
            PkEventListener listener = mListener;
            if (listener != null) {
                listener.onPkMatchCancelPost(mAnchor);
            }
            dismiss();
        }
    }

    public void setLeftTime(long leftTime) {
        if (leftTime <= 0) {
            // A non-positive time falls back to 30 seconds.
            leftTime = 30;
        }
        // Cancels an earlier timer so that repeated calls do not run two countdowns.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(leftTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stored value is rounded down but the label adds one: at 29400 ms it stores 29
                // and shows "(30s)".
                mSecondUntilFinished = millisUntilFinished / 1000;
                // The button can be null if the timer ticks before initView has run.
                if (mCancel != null) {
                    mCancel.setText(String.format(Locale.getDefault(), getContext().getString(R.string.setting_cancel) + "(%ds)", (millisUntilFinished / 1000 + 1)));
                }
            }

            @Override
            public void onFinish() {
                // Running out only dismisses; the listener is not told.
                dismiss();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void dismiss() {
        // Cleanup follows super.dismiss(), so the timer and animation are stopped however the
        // dialog closes.
        super.dismiss();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mLoading != null) {
            mLoading.release();
        }
    }

    public void setAnchorRoomId(long roomId) {
        if (mAnchor != null) {
            // Changes the anchor object passed at construction, which the close and cancel
            // callbacks later pass on.
            mAnchor.roomId = roomId;
        }
    }
}
