/*
 * Shows a centred dialog, with the background dimmed at 0.5, telling the user how much experience
 * a family card gave. initData fills views that initView looks up, so it only works once initView
 * has run; the close button reports the click to Tracker before dismissing.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class FamilyCardDialog extends BaseDialog {
    private int expr;
    private TextView tvCardExpr;
    private ImageView ivClose;

    public FamilyCardDialog(Context context, int expr) {
        super(context);
        this.expr = expr;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_card_exp;
    }

    @Override
    protected void initData() {
        // expr is turned into text before formatting, so 25 is passed as "25".
        tvCardExpr.setText(getContext().getString(R.string.family_card_get_exp, expr + ""));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.bytedance.applog.tracker.Tracker.onClick(view);
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        tvCardExpr = findViewById(R.id.tv_exp);
        ivClose = findViewById(R.id.iv_close);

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
