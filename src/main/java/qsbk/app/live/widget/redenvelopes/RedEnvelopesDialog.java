/*
 * A centred dialog for one red envelope from a room message: it shows the sender's avatar and
 * name, and a rob button that stays disabled until the envelope's countdown ends. The remaining
 * time is measured from the message's creation time, so a late-opened dialog waits less or not at
 * all. A CountDownTimer updates the button each second and enables it at the end. Rob taps go to
 * RedEnvelopesListener.onSend, which decides whether the dialog closes. dismiss cancels the timer.
 */
package qsbk.app.live.widget.redenvelopes;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRedEnvelopes;
import qsbk.app.live.model.LiveRedEnvelopesMessage;
import qsbk.app.live.model.LiveRoomUser;

/**
 * A red envelope someone sent in the room: the sender, and the button to rob it, which opens once
 * the envelope's countdown has run out. Robbing and tapping the sender go to the listener.
 */
public class RedEnvelopesDialog extends BaseDialog {

    /**
     * Supplied by the host through setOnSendListener; without a listener, rob taps do nothing and
     * avatar taps only close the dialog.
     */
    public interface RedEnvelopesListener {
        /**
         * @return true to close the dialog
         */
        boolean onSend(String redEnvelopesId, long coins);

        void onAvartarClick(User user);
    }

    private final LiveRedEnvelopesMessage mMessage;
    private RedEnvelopesListener mListener;
    /**
     * Exists only while the rob button is waiting; dismiss cancels it and sets it back to null.
     */
    private CountDownTimer mCountDownTimer;

    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private TextView tvTips;
    private TextView btnRob;
    private View ivClose;

    public RedEnvelopesDialog(Context context, LiveRedEnvelopesMessage message) {
        super(context);
        mMessage = message;
    }

    public void setOnSendListener(RedEnvelopesListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_red_envelopes_dialog;
    }

    @Override
    protected int getGravity() {
        return android.view.Gravity.CENTER;
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvTips = findViewById(R.id.tv_tips);
        btnRob = findViewById(R.id.btn_rob);
        ivClose = findViewById(R.id.iv_close);
    }

    @Override
    protected void initData() {
        // The sender comes with the envelope, not with the message.
        LiveRedEnvelopes envelopes = mMessage.getRedEnvelopes();
        // A message without envelope data leaves the avatar and name empty and, through millis of
        // 0 below, enables robbing at once.
        LiveRoomUser sender = envelopes != null ? envelopes.user : null;
        ivAvatar.setImageURI(sender != null ? sender.getAvatar() : null);
        tvName.setText(sender != null ? sender.getName() : "");
        // The dialog closes on an avatar tap even when no listener or sender is set.
        ivAvatar.setOnClickListener(v -> {
            if (mListener != null && sender != null) {
                mListener.onAvartarClick(sender.convertToUser());
            }
            dismiss();
        });
        ivClose.setOnClickListener(v -> dismiss());
        btnRob.setOnClickListener(v -> onRobClick());

        // The seconds left count from when the message came, not from when the dialog opens.
        long millis = envelopes != null ? envelopes.leftSeconds * 1000 - (System.currentTimeMillis() - mMessage.getCreatedAt()) : 0;
        if (millis > 0) {
            btnRob.setEnabled(false);
            // The seconds are rounded up, so 6800 ms shows 7, and the button never reads 0 while
            // it is still disabled.
            btnRob.setText(String.valueOf((millis + 999) / 1000));
            tvTips.setText(R.string.live_red_envelopes_wait);
            mCountDownTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnRob.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                }

                @Override
                public void onFinish() {
                    // Enables the button once the remaining time has elapsed.
                    showRobEnabled();
                }
            }.start();
        } else {
            showRobEnabled();
        }
    }

    private void showRobEnabled() {
        btnRob.setEnabled(true);
        btnRob.setText(R.string.live_red_envelopes_rob);
        tvTips.setText(R.string.live_red_envelopes_tips);
    }

    private void onRobClick() {
        LiveRedEnvelopes envelopes = mMessage.getRedEnvelopes();
        if (envelopes == null || mListener == null) {
            return;
        }
        // When onSend returns false the dialog stays open, for example so the user can try again.
        if (mListener.onSend(String.valueOf(envelopes.id), envelopes.coin)) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Cancelling stops onTick and onFinish from writing to the button after the dialog has
        // gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.dismiss();
    }
}
