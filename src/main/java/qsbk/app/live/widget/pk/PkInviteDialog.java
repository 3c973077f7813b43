/*
 * Full-screen dialog for an incoming PK invitation, either from a named anchor or from random
 * matching. A countdown on the reject button closes the dialog when time runs out. initView binds
 * the views and picks the avatar or logo header, and initData fills in the text and starts the
 * timer. Clicks forward accept or reject to the PkEventListener before dismissing. dismiss cancels
 * the timer so it neither ticks nor fires after the dialog closes.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.PkAnchor;

public class PkInviteDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mReject;
    private PkAnchor mAnchor;
    @Nullable
    private CountDownTimer mCountDownTimer;
    /**
     * Seconds before the dialog closes itself. A non-positive constructor value falls back to 30.
     */
    private int mCountTime;
    private final PkEventListener mListener;
    private TextView mTips;
    private final boolean mIsRandom;
    private View mLogoView;


    public PkInviteDialog(@NonNull Context context, PkAnchor anchor, int countDownSecond, PkEventListener listener, boolean isRandom) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mContext = context;
        mAnchor = anchor;
        mCountTime = countDownSecond > 0 ? countDownSecond:30;
        mListener = listener;
        mIsRandom = isRandom;
    }

    @Override
    public void dismiss() {
        // The timer is null until initData has run.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_invite;
    }

    @Override
    protected void initData() {
        // Random invitations show a fixed icon, the random-match tip and an empty name instead of
        // the anchor's avatar and name.
        if (mIsRandom) {
            mAvatar.setImageResource(R.drawable.ic_pk_dialog);
            mTips.setText(R.string.live_pk_random_match_invite);
            mName.setText("");
        } else {
            mAvatar.setImageURI(mAnchor.avatar);//邀请
            mName.setText(mAnchor.name);
            mTips.setText(R.string.live_pk_invite);
        }

        // Ticks every 500 ms so the label keeps up. It shows remaining whole seconds rounded up:
        // with 29400 ms left, 29400 / 1000 + 1 = 30.
        mCountDownTimer = new CountDownTimer(mCountTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mReject != null) {
                    mReject.setText(mContext.getString(R.string.live_pk_deny, millisUntilFinished / 1000 + 1));
                }
            }

            @Override
            public void onFinish() {
                // A timeout just closes the dialog. Unlike a reject click, it does not call the
                // listener.
                dismiss();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void initView() {
        setUp();
        mAvatar = findViewById(R.id.avatar);
        mName = findViewById(R.id.name);
        mTips = findViewById(R.id.tv_tips);
        mLogoView = findViewById(R.id.iv_pk_logo);
        mReject = findViewById(R.id.reject);
        mReject.setOnClickListener(this);
        findViewById(R.id.accept).setOnClickListener(this);
        // Random mode shows the logo instead of the avatar and hides the iv_up view if the layout
        // has one.
        if (mIsRandom) {
            mLogoView.setVisibility(View.VISIBLE);
            mAvatar.setVisibility(View.INVISIBLE);
            View view = findViewById(R.id.iv_up);
            if (view != null){
                view.setVisibility(View.GONE);
            }
        } else {
            mAvatar.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the analytics tracker before handling it.
        com.bytedance.applog.tracker.Tracker.onClick(v);
        if (v.getId() == R.id.reject) {
            if (mListener != null) {
                //拒绝PK
                mListener.onPKReject(mAnchor);
            }
            dismiss();
        } else if (v.getId() == R.id.accept) {
            //接受PK
            if (AppInfo.getSystemSDKInt() < 16) {
                ToastUtils.Long(R.string.live_pk_system_low_tips);
            } else {
                if (mListener != null) {
                    mListener.onPKAccept(mAnchor);
                }
            }
            LiveStat.PkStat.statPkAcceptClick();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // The exposure stat is recorded only after the dialog is actually shown.
        LiveStat.PkStat.statPkInviteExpose();
    }
}
