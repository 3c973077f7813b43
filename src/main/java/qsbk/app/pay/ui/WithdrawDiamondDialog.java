/*
 * Dialog that asks for a whole-yuan amount to turn into diamonds. It checks the amount against the
 * available amount given at construction and passes a valid one to the listener before closing.
 * The tips show the rate per yuan, and the exchange-all button fills in the full available amount.
 */
package qsbk.app.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;

import androidx.annotation.NonNull;

import qsbk.app.core.utils.ToastUtils;
import qsbk.app.pay.R;
import qsbk.app.pay.databinding.PayWithdrawDiamondDialogBinding;

/**
 * 用可提现金额兑换钻石：输入金额（元，不超过可提现金额），确认后交给监听者。
 */
public class WithdrawDiamondDialog extends Dialog {

    /**
     * Receives only amounts that passed the range check.
     */
    public interface OnExchangeListener {
        void onExchange(long money);
    }

    private final long mAvailableMoney;
    private final int mDiamondsPerYuan;
    private final OnExchangeListener mListener;

    public WithdrawDiamondDialog(@NonNull Context context, long availableMoney, int diamondsPerYuan, OnExchangeListener listener) {
        super(context);
        mAvailableMoney = availableMoney;
        mDiamondsPerYuan = diamondsPerYuan;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PayWithdrawDiamondDialogBinding binding = PayWithdrawDiamondDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getWindow() != null) getWindow().setGravity(Gravity.CENTER);

        binding.title.setText(R.string.pay_exchange_diamond);
        binding.tvTips.setText(getContext().getString(R.string.pay_exchange_tips, mDiamondsPerYuan));
        // Fills the field; the value is still checked on confirm.
        binding.tvExchangeAll.setOnClickListener(v -> binding.etMoney.setText(String.valueOf(mAvailableMoney)));
        binding.tvCancel.setOnClickListener(v -> dismiss());
        binding.tvConfirm.setOnClickListener(v -> {
            long money = parseMoney(binding.etMoney.getText().toString());
            // Rejects zero, negatives and anything above the available amount. With 50 available,
            // 50 passes and 51 shows the invalid toast, and the dialog stays open.
            if (money <= 0 || money > mAvailableMoney) {
                ToastUtils.Short(R.string.pay_exchange_invalid);
                return;
            }
            if (mListener != null) mListener.onExchange(money);
            dismiss();
        });
    }

    /**
     * Returns -1 for empty or non-digit input. Anything parseLong rejects also gives -1, such as a
     * number too large for a long, so the caller's check catches it.
     */
    static long parseMoney(String text) {
        if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text.trim())) return -1;
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
