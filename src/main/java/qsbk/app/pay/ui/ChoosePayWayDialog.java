/*
 * Shows a bottom-anchored, dimmed dialog that states the price of a Diamond and offers two payment
 * buttons. A click maps the button to a pay type and requires login. It then hands the type and
 * the Diamond to the host activity, if that activity implements PayWayListener, and closes the
 * dialog. The wechat button is hidden when the price is above a configured maximum.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.model.Diamond;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.pay.R;

public class ChoosePayWayDialog extends BaseDialog implements View.OnClickListener {

    private final Diamond diamond;
    /**
     * Set only when the constructing activity implements PayWayListener; otherwise a click just
     * closes the dialog without paying.
     */
    private PayWayListener mListener;
    private TextView tv_price;

    public ChoosePayWayDialog(Activity context, Diamond diamond) {
        super(context);
        this.diamond = diamond;
        if (context instanceof PayWayListener) {
            mListener = (PayWayListener) context;
        }
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_pay_way;
    }

    @Override
    protected void initData() {
        // A non-empty payDesc from the Diamond wins; otherwise the text is formatted from the
        // price.
        String payDesc = TextUtils.isEmpty(diamond.payDesc) ? AppHelper.getString(R.string.pay_bill, diamond.getPrice()) : diamond.payDesc;
        tv_price.setText(payDesc);

        // The comparison is strict, so a price equal to the configured maximum keeps the wechat
        // option visible.
        if (diamond.getPrice() > TemplateUtils.instance().getWechatPayMax()) {
            findViewById(R.id.pay_wechat).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.pay_wechat).setOnClickListener(this);
        findViewById(R.id.pay_ali).setOnClickListener(this);
        // initData writes to tv_price, which is assigned only here.
        tv_price = findViewById(R.id.tv_price);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The pay_wechat button gives type 0 and pay_ali gives type 1; other views are ignored.
        if (v.getId() == R.id.pay_wechat) {
            doPay(0);
        } else if (v.getId() == R.id.pay_ali) {
            doPay(1);
        }
    }

    protected void doPay(int type) {
        // If the user is not logged in, login opens with request code 1001. The dialog stays open
        // and no payment is forwarded.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            AppHelper.getInstance().getUserInfoProvider().toLogin((Activity) getBaseContext(), 1001);
            return;
        }

        if (diamond != null && mListener != null) {
            mListener.doPay(type, diamond);
        }

        // The dialog closes after a logged-in click even when there is no listener.
        dismiss();
    }

    public interface PayWayListener {
        void doPay(int payType, Diamond diamond);
    }

}
