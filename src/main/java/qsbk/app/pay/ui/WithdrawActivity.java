/*
 * Withdrawal screen. It loads earnings from the server, shows the payout account kept per user in
 * local settings, and sends either a withdrawal of the whole available amount or an exchange of
 * part of it into diamonds. mAvailableMoney, mFeeRate and mDiamondsPerYuan are filled by
 * loadWithdrawInfo and read later by the withdraw button, the confirm dialog and the exchange
 * dialog. Until the first load succeeds they hold 0, 0 and 10. Each successful withdrawal or
 * exchange reloads the info, and a successful return from the binding page re-reads the account.
 */
package qsbk.app.pay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.pay.R;
import qsbk.app.pay.auth.RealNameAuth;
import qsbk.app.pay.databinding.PayWithdrawActivityBinding;
import qsbk.app.pay.databinding.PayWithdrawDialogBinding;

/**
 * 提现页：收益概览、提现账号、提现（需已绑定账号并同意规则）与兑换钻石。
 */
@Route(path = "/pay/withdraw")
public class WithdrawActivity extends BaseActivity {

    private static final String INFO_URL = "https://live.streamapp.example/user/withdrawinfo";
    private static final String WITHDRAW_URL = "https://live.streamapp.example/user/withdraw";
    private static final String EXCHANGE_URL = "https://live.streamapp.example/user/withdraw/exchange";
    private static final String HELP_URL = "https://static.app.example/html/withdraw_help.html";
    private static final String NOTICE_URL = "https://static.app.example/html/withdraw_notice.html";
    /**
     * Request code for the binding page. onActivityResult refreshes the account only for this
     * code.
     */
    private static final int REQUEST_BIND = 1001;
    private static final int REQUEST_AUTH = 1011;

    private PayWithdrawActivityBinding mBinding;
    /**
     * 可提现金额，单位元
     */
    private long mAvailableMoney;
    /**
     * Fraction of the amount shown as the fee; it is 0 when the server sends none.
     */
    private double mFeeRate;
    /**
     * Diamonds per yuan shown in the exchange dialog. It keeps its previous value when
     * exchange_rate is missing.
     */
    private int mDiamondsPerYuan = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_activity;
    }

    @Override
    protected void initView() {
        mBinding = PayWithdrawActivityBinding.bind(findViewById(R.id.fl_withdraw));
        setUp();
        setTitle(getString(R.string.pay_withdraw_title));

        // Both the bind row and the account info row open the binding page and wait for its
        // result.
        mBinding.bindRel.setOnClickListener(v -> BindingActivity.launch(this, REQUEST_BIND));
        mBinding.rlWithdrawInfo.setOnClickListener(v -> BindingActivity.launch(this, REQUEST_BIND));
        // The icon's selected state is the only record that the user agreed to the rules, and
        // onWithdrawClick checks it.
        mBinding.llReadRule.setOnClickListener(v -> mBinding.ivReadRule.setSelected(!mBinding.ivReadRule.isSelected()));
        mBinding.withdrawCalculateRule.setOnClickListener(v -> openPage(WithdrawHelpActivity.class, HELP_URL));
        mBinding.withdrawHelp.setOnClickListener(v -> openPage(WithdrawHelpActivity.class, HELP_URL));
        mBinding.llNotice.setOnClickListener(v -> openPage(WithdrawNoticeActivity.class, NOTICE_URL));
        mBinding.tvWithdrawRecord.setOnClickListener(v -> ARouter.getInstance().build("/pay/withdraw/record").navigation(this));
        mBinding.authHelp.setOnClickListener(v -> RealNameAuth.toAuth(this, REQUEST_AUTH));
        mBinding.payWithdrawView.setOnClickListener(v -> onWithdrawClick());
        // The dialog receives the amount and rate as they are at click time. Before the info has
        // loaded the amount is 0, so every input is rejected.
        mBinding.withdrawDiamondView.setOnClickListener(v ->
                new WithdrawDiamondDialog(this, mAvailableMoney, mDiamondsPerYuan, this::exchange).show());
    }

    @Override
    protected void initData() {
        // The account comes from local settings and shows at once; the earnings arrive later from
        // the server.
        showAccount();
        loadWithdrawInfo();
    }

    private void openPage(Class<?> page, String url) {
        Intent intent = new Intent(this, page);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void showAccount() {
        long userId = UserInfoHelper.getUserId();
        // Account and name are stored per user id, so each user sees only their own binding.
        String account = AppSettings.INSTANCE.getAlipayCount(userId);
        String name = AppSettings.INSTANCE.getAlipayName(userId);
        // An empty account counts as not bound and shows the not-bound hint.
        boolean bound = !TextUtils.isEmpty(account);
        mBinding.etWithdrawAccount.setText(account);
        mBinding.etWithdrawName.setText(name);
        mBinding.payNotBindTv.setVisibility(bound ? View.GONE : View.VISIBLE);
    }

    private boolean isAccountBound() {
        // Reads the settings again instead of the text fields, so it reflects whatever binding is
        // stored now.
        return !TextUtils.isEmpty(AppSettings.INSTANCE.getAlipayCount(UserInfoHelper.getUserId()));
    }

    private void loadWithdrawInfo() {
        // Only success is handled. On failure the fields and the amount, fee and rate values keep
        // what they had.
        HttpClient.getInstance().get(INFO_URL, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // money defaults to 0 when absent, which makes the withdraw button refuse with the
                // minimum toast.
                mAvailableMoney = json.optLong("money");
                mFeeRate = json.optDouble("fee_rate", 0);
                mDiamondsPerYuan = json.optInt("exchange_rate", mDiamondsPerYuan);
                mBinding.tvAvailableMoney.setText(String.valueOf(mAvailableMoney));
                mBinding.tvMoneyToday.setText(json.optString("today", "0"));
                mBinding.tvMoneyTotal.setText(json.optString("total", "0"));
                mBinding.tvMoneyLiveTips.setText(getString(R.string.pay_money_live) + " " + json.optString("live", "0"));
                mBinding.tvMoneyChatTips.setText(getString(R.string.pay_money_chat) + " " + json.optString("chat", "0"));
                // optString returns an empty string for a missing notice, and an empty notice
                // hides the notice row.
                String notice = json.optString("notice");
                mBinding.llNotice.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
                mBinding.tvNotice.setText(notice);
            }
        }, "withdraw_info", true);
    }

    /**
     * The checks run in order. An unbound account goes to the binding page, then the rule checkbox
     * must be ticked, then the available amount must be above zero; only after all three is the
     * confirmation shown.
     */
    private void onWithdrawClick() {
        if (!isAccountBound()) {
            BindingActivity.launch(this, REQUEST_BIND);
            return;
        }
        if (!mBinding.ivReadRule.isSelected()) {
            ToastUtils.Short(R.string.pay_withdraw_read_rule_first);
            return;
        }
        if (mAvailableMoney <= 0) {
            ToastUtils.Short(R.string.pay_withdraw_min);
            return;
        }
        // Always asks to withdraw the whole available amount.
        showWithdrawConfirmDialog(mAvailableMoney);
    }

    private void showWithdrawConfirmDialog(final long money) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PayWithdrawDialogBinding binding = PayWithdrawDialogBinding.inflate(getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        // The fee is rounded to two decimals. Money 100 at rate 0.05 gives round(500)/100 = 5.0,
        // and the actual amount shown is round(95*100)/100 = 95.0. Only these displayed figures
        // use the rate; withdraw sends the full amount.
        double fee = Math.round(money * mFeeRate * 100) / 100.0;
        long userId = UserInfoHelper.getUserId();
        binding.title.setText(R.string.pay_withdraw_confirm_title);
        binding.tvMoney.setText(getString(R.string.pay_withdraw_amount, String.valueOf(money)));
        binding.tvFee.setText(getString(R.string.pay_withdraw_fee, String.valueOf(fee)));
        binding.tvAcutal.setText(getString(R.string.pay_withdraw_actual, String.valueOf(Math.round((money - fee) * 100) / 100.0)));
        binding.tvAlipay.setText(getString(R.string.pay_withdraw_to_alipay, AppSettings.INSTANCE.getAlipayCount(userId)));
        binding.tvName.setText(getString(R.string.pay_withdraw_to_name, AppSettings.INSTANCE.getAlipayName(userId)));
        binding.cancel.setOnClickListener(v -> dialog.dismiss());
        // Dismisses first, then posts the withdrawal for the amount captured when the dialog was
        // built.
        binding.confirm.setOnClickListener(v -> {
            dialog.dismiss();
            withdraw(money);
        });
        dialog.show();
    }

    /**
     * Posts the amount together with the account and name stored at send time.
     */
    private void withdraw(final long money) {
        HttpClient.getInstance().post(WITHDRAW_URL, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("money", Long.toString(money));
                params.put("account", AppSettings.INSTANCE.getAlipayCount(UserInfoHelper.getUserId()));
                params.put("name", AppSettings.INSTANCE.getAlipayName(UserInfoHelper.getUserId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                ToastUtils.Short(R.string.pay_withdraw_success);
                // Reloads so the reduced available amount and the totals show.
                loadWithdrawInfo();
            }

            @Override
            public void onFailed(int code, String msg) {
                if (!TextUtils.isEmpty(msg)) ToastUtils.Short(msg);
            }
        }, "withdraw", false);
    }

    /**
     * Posts only the amount chosen in the exchange dialog. On success the info is reloaded so the
     * reduced available amount shows.
     */
    private void exchange(final long money) {
        HttpClient.getInstance().post(EXCHANGE_URL, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("money", Long.toString(money));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                ToastUtils.Short(R.string.pay_exchange_success);
                loadWithdrawInfo();
            }

            @Override
            public void onFailed(int code, String msg) {
                if (!TextUtils.isEmpty(msg)) ToastUtils.Short(msg);
            }
        }, "withdraw_exchange", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind result refreshes the account; other results and request codes are
        // ignored here.
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            showAccount();
        }
    }
}
