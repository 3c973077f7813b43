/*
 * Simple centered success dialog with a half-dimmed background that closes when its content area
 * is tapped.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class MarketPaySuccessDialog extends BaseDialog {

    public MarketPaySuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_market_pay_success;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The whole ll_pay_success area acts as the close button; the tracker call records the
        // click before the dialog dismisses.
        findViewById(R.id.ll_pay_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                dismiss();
            }
        });
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
