package qsbk.app.live.ui.mic;

import android.content.Context;
import android.view.Gravity;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

/**
 * The anchor invites the viewer onto the mic: the viewer joins with video
 * ({@link #TYPE_VIDEO}), with voice only ({@link #TYPE_AUDIO}), or declines ({@link #TYPE_REFUSE},
 * also when the dialog is closed without a choice). The choice goes to the listener once.
 */
public class MicConnectDialog extends BaseDialog {

    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_REFUSE = 4;

    public interface MicConnectListener {
        void micConnectClick(int type);
    }

    private final MicConnectListener mListener;
    private boolean mAnswered;

    public MicConnectDialog(Context context, MicConnectListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_mic_connect_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_mic_video).setOnClickListener(v -> answer(TYPE_VIDEO));
        findViewById(R.id.btn_mic_audio).setOnClickListener(v -> answer(TYPE_AUDIO));
        findViewById(R.id.btn_mic_refuse).setOnClickListener(v -> answer(TYPE_REFUSE));
        setOnCancelListener(dialog -> answer(TYPE_REFUSE));
    }

    @Override
    protected void initData() {
    }

    private void answer(int type) {
        if (!mAnswered) {
            mAnswered = true;
            if (mListener != null) {
                mListener.micConnectClick(type);
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
