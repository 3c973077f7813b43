/*
 * Shows the anchor who rejected a PK invitation, by avatar and name, and offers close, invite
 * another anchor, or start random matching. The random-match entry is shown only when enabled at
 * construction. Each choice is forwarded to the listener, when there is one, and the dialog is
 * then dismissed. The anchor is read directly in initData, so it must not be null.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * PK 拒绝弹框
 */

public class PkRejectDialog extends BaseDialog implements View.OnClickListener {

    private SimpleDraweeView mAvatar;
    private TextView mNameView;
    private PkAnchor mAnchor;
    private final PkEventListener mListener;
    /**
     * Fixed at construction; only decides whether the random-match entry is visible.
     */
    private boolean showPkRandomMatch;
    private View mRandomPkView;

    public PkRejectDialog(Context context, PkAnchor anchor, PkEventListener listener, boolean showPkRandomMatch) {
        super(context);
        this.mAnchor = anchor;
        this.mListener = listener;
        this.showPkRandomMatch = showPkRandomMatch;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_reject;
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
        mNameView = findViewById(R.id.name);
        mRandomPkView = findViewById(R.id.pk_match);
        // A GONE entry cannot be tapped, though its click listener is still set below.
        mRandomPkView.setVisibility(showPkRandomMatch ? View.VISIBLE : View.GONE);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.invite_other).setOnClickListener(this);
        findViewById(R.id.pk_match).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAvatar.setImageURI(mAnchor.avatar);
        mNameView.setText(mAnchor.name);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.invite_other) {
            // The listener may be null; the dialog is dismissed either way.
            PkEventListener listener = mListener;
            if (listener != null) {
                // Opens the PK list with pkId 0.
                listener.showPkListDialog(0);
            }
            dismiss();
        } else if (v.getId() == R.id.pk_match) {
            PkEventListener listener = mListener;
            if (listener != null) {
                // Passes true to ask for a random match.
                listener.onPKRandomMatchRequest(true);
            }
            dismiss();
        }
    }
}
