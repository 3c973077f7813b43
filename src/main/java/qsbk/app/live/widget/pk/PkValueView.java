/*
 * Shows both sides' PK scores as numbers and as a bar split into two segments whose layout weights
 * match each side's share of the total. setPoint ignores any update in which either score would
 * fall, so stale or out-of-order values are dropped. reset() is the only way back to 0:0 and an
 * even 0.5/0.5 split.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import qsbk.app.live.R;

/**
 * 连麦的pk值
 */

public class PkValueView extends LinearLayout {

    private TextView mOwnerValueTv;
    private TextView mOtherValueTv;
    private View mOwnerPointView;
    private View mOtherPointView;

    //主播当前的pk值
    private long mOwnerPoint = 0;
    //对方主播当前的pk值
    private long mOtherPoint = 0;

    //主播的权重
    private float mOwnerWeight = 0.5F;
    //对方主播的权重
    private float mOtherWeight = 0.5F;

    public PkValueView(Context context) {
        this(context, null);
    }

    public PkValueView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(getContext(), R.layout.pk_value_view, this);

        mOwnerPointView = findViewById(R.id.view_point_owner);
        mOtherPointView = findViewById(R.id.view_point_other);
        mOwnerValueTv = findViewById(R.id.tv_pk_value_owner);
        mOtherValueTv = findViewById(R.id.tv_pk_value_other);
    }

    /**
     * The two weights always sum to 1; they are written into the existing layout params of the bar
     * segments.
     */
    private void refreshUI() {
        ((LinearLayout.LayoutParams) mOwnerPointView.getLayoutParams()).weight = mOwnerWeight;
        ((LinearLayout.LayoutParams) mOtherPointView.getLayoutParams()).weight = mOtherWeight;

        mOwnerValueTv.setText(String.valueOf(mOwnerPoint));
        mOtherValueTv.setText(String.valueOf(mOtherPoint));
    }

    public long getOwnerPoint() {
        return mOwnerPoint;
    }

    public long getOtherPoint() {
        return mOtherPoint;
    }

    public void reset() {
        mOwnerPoint = 0;
        mOtherPoint = 0;
        mOwnerWeight = 0.5F;
        mOtherWeight = 0.5F;
        refreshUI();
    }

    public void setPoint(long ownerPoint, long otherPoint) {
        // The whole update is rejected if either score drops: at 10:5, a call with 12:4 changes
        // nothing, not even the owner score.
        if (ownerPoint < mOwnerPoint || otherPoint < mOtherPoint) {
            return;
        }

        mOwnerPoint = ownerPoint;
        mOtherPoint = otherPoint;

        long totalPoint = mOwnerPoint + mOtherPoint;
        // With a total of 0 the stored scores change but the texts and bar are not refreshed.
        // Example: 30 and 10 give a total of 40, owner weight 0.75 and other 0.25.
        if (totalPoint > 0) {
            mOwnerWeight = ((float) mOwnerPoint) / totalPoint;
            mOtherWeight = 1 - mOwnerWeight;
            refreshUI();
        }
    }
}
