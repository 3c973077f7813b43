/*
 * Centered dialog that offers to close, to pick an anchor from the PK list, or to retry random
 * matching through the PkEventListener. The tips text can be set before or after the views exist.
 * setTips stores it and applies it once the view is bound, and initData applies a stored non-empty
 * value.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class PkMatchMissDialog extends BaseDialog implements View.OnClickListener {
    private String mTips;
    private TextView mTipsView;
    private PkEventListener mListener;

    public PkMatchMissDialog(@NonNull Context context, PkEventListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_match_miss;
    }

    @Override
    protected void initData() {
        // Null or empty tips keep the layout's default text.
        if (!TextUtils.isEmpty(mTips) && mTipsView != null) {
            mTipsView.setText(mTips);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.invite_other).setOnClickListener(this);
        findViewById(R.id.pk_match).setOnClickListener(this);
        mTipsView = findViewById(R.id.tv_tips);
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.invite_other) {
            // Opens the list with 0 seconds remaining, so it does not start in the matching state.
            mListener.showPkListDialog(0);
            dismiss();
        } else if (v.getId() == R.id.pk_match){
            // Retries random matching with true, where the list dialog's start button passes
            // false.
            mListener.onPKRandomMatchRequest(true);
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    public void setTips(String tips) {
        mTips = tips;
        if (mTipsView != null) {
            mTipsView.setText(mTips);
        }
    }
}
