/*
 * Recharge screen. It loads diamond packages and the balance, creates a server order for the
 * chosen package, hands the order to the Alipay or WeChat SDK, then confirms the payment by
 * reading the balance again. mBalanceBeforePay is captured just before a payment is launched and
 * compared with the balance fetched afterwards, so a payment counts only when the balance has
 * grown. Alipay results reach the main thread through mAliPayHandler. WeChat results do not come
 * back to this page, so mPendingWechatOrder marks a payment to verify on the next onResume.
 * Subclasses can replace the list layout, the adapter, the wallet address and the two success
 * callbacks.
 */
package qsbk.app.pay.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.Diamond;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.pay.R;
import qsbk.app.pay.adapter.DiamondAdapter;
import qsbk.app.pay.databinding.PayActivityBinding;
import qsbk.app.pay.model.WalletInfo;

/**
 * 充值页：列出钻石档位，选择支付方式后向服务端下单，再交给支付宝或微信支付。
 * 支付结束后重新查询余额，余额增加才算充值成功。
 */
@Route(path = "/pay/recharge")
public class PayActivity extends BaseActivity implements ChoosePayWayDialog.PayWayListener {

    /**
     * 支付宝返回的支付成功状态码
     */
    public static final String ALIPAY_SUCCESS = "9000";

    /**
     * Backing list shared with the adapter built in createAdapter. It is refilled in place and the
     * adapter is then notified, so this list object must never be replaced.
     */
    protected final ArrayList<Diamond> mItems = new ArrayList<>();
    /**
     * Stays null when the layout has no pay_aty_rv; the packages are then loaded but never shown.
     */
    protected RecyclerView.Adapter<BaseViewHolder> mAdapter;
    /**
     * Optional intent extra "from", forwarded as the from parameter when an order is created.
     */
    protected String mFrom;

    private PayActivityBinding mBinding;
    private ProgressBar mProgressBar;
    /**
     * Balance read just before a payment is launched. It stays -1 until then, so a check run
     * without a baseline accepts any balance of zero or more.
     */
    private long mBalanceBeforePay = -1;
    /**
     * Prepay id of a WeChat request that was sent. While it is non-null, the next onResume
     * verifies that payment.
     */
    private String mPendingWechatOrder;

    /**
     * Receives the result map posted by the Alipay thread. Status 9000 goes on to the balance
     * check; any other status shows the unpaid toast, and so does the empty map produced when the
     * SDK call threw.
     */
    private final Handler mAliPayHandler = new Handler(Looper.getMainLooper(), msg -> {
        Object status = msg.obj instanceof Map ? ((Map<?, ?>) msg.obj).get("resultStatus") : null;
        if (status != null && ALIPAY_SUCCESS.equals(status.toString())) {
            doAliPayCallback(msg);
        } else {
            ToastUtils.Short(R.string.pay_unpaid);
        }
        return true;
    });

    @Override
    protected int getLayoutId() {
        return R.layout.pay_activity;
    }

    @Override
    protected void initView() {
        mBinding = PayActivityBinding.bind(findViewById(R.id.container));
        mBinding.toolbar.setNavigationOnClickListener(v -> finish());
        mBinding.tvTitle.setText(R.string.pay_recharge_title);
    }

    @Override
    protected void initData() {
        mFrom = getIntent() != null ? getIntent().getStringExtra("from") : null;
        RecyclerView recyclerView = findViewById(R.id.pay_aty_rv);
        mProgressBar = findViewById(R.id.pay_aty_pb);
        // Without the list view no adapter is created and mAdapter stays null; the null checks
        // elsewhere rely on this.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(getLayoutManager());
            mAdapter = createAdapter();
            recyclerView.setAdapter(mAdapter);
        }
        // Shows the locally cached balance at once; the wallet response replaces it later.
        showBalance(AppHelper.getInstance().getUserInfoProvider().getBalance());
        requestWalletInfo();
    }

    protected RecyclerView.Adapter<BaseViewHolder> createAdapter() {
        return new DiamondAdapter(this, mItems);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        // Two packages per row.
        return new GridLayoutManager(this, 2);
    }

    protected String getWalletUrl() {
        return DomainConfig.getPayDomain() + "/v1/charge/list";
    }

    protected void requestWalletInfo() {
        setProgressVisible(true);
        // Progress is shown before the request and hidden in onFinished, so the bar goes away on
        // both success and failure.
        HttpClient.getInstance().get(getWalletUrl(), new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                WalletInfo info = BaseResponseExKt.getResponse(response, new TypeToken<WalletInfo>() {
                });
                onWalletInfoLoaded(info);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (!TextUtils.isEmpty(msg)) ToastUtils.Short(msg);
            }

            @Override
            public void onFinished() {
                setProgressVisible(false);
            }
        }, "pay_wallet_info", true);
    }

    protected void onWalletInfoLoaded(WalletInfo info) {
        // A null payload leaves the current list and balance untouched.
        if (info == null) return;
        mItems.clear();
        if (info.diamonds != null) {
            mItems.addAll(info.diamonds);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Only a non-empty, all-digit balance is stored: "120" becomes 120, while "" or "-5" is
        // ignored and the cached balance stays. The stored package coin is passed back unchanged,
        // so only the balance changes.
        if (!TextUtils.isEmpty(info.balance) && TextUtils.isDigitsOnly(info.balance)) {
            long balance = Long.parseLong(info.balance);
            AppHelper.getInstance().getUserInfoProvider().setBalance(balance,
                    AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
            showBalance(balance);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showBalance(long balance) {
        TextView tvBalance = findViewById(R.id.tv_balance);
        if (tvBalance != null) {
            tvBalance.setText(String.valueOf(balance));
        }
    }

    /**
     * 选择了支付方式：0 微信，1 支付宝。先向服务端下单，拿到订单再调起对应的支付。
     */
    @Override
    public void doPay(final int payType, final Diamond diamond) {
        // payType 0 creates a WeChat order; any other value creates an Alipay order.
        final String url = DomainConfig.getPayDomain() + (payType == 0 ? "/v1/wxcharge/create" : "/v1/alicharge/create");
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The order is keyed by the package's charge id and price. from is added only when
                // the page was opened with one.
                params.put("charge_id", Long.toString(diamond.chargeId));
                params.put("price", Integer.toString(diamond.getPrice()));
                if (!TextUtils.isEmpty(mFrom)) params.put("from", mFrom);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response without res means no order was created. For WeChat, res is read as a
                // JSON object; for Alipay, as an order string.
                if (!response.has("res")) {
                    ToastUtils.Short(R.string.pay_order_failed);
                    return;
                }
                if (payType == 0) {
                    callWechatPay(1, response.optJSONObject("res"), url);
                } else {
                    callAliPay(1, response.optString("res"), url);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.Short(TextUtils.isEmpty(msg) ? getString(R.string.pay_order_failed) : msg);
            }
        }, "pay_create_order", true);
    }

    /**
     * 用服务端签好的订单串调起支付宝。支付在后台线程进行，结果（what 为 type，obj 为结果表）回到主线程：
     * 状态码为 9000 时交给 {@link #doAliPayCallback(Message)}，其余都告诉用户未支付。
     */
    protected void callAliPay(final int type, final String orderInfo, String url) {
        // optString gives an empty string when res is missing or empty, and that case stops here.
        if (TextUtils.isEmpty(orderInfo)) {
            ToastUtils.Short(R.string.pay_order_failed);
            return;
        }
        // Captured before launching, so the later balance check has a baseline to compare against.
        mBalanceBeforePay = AppHelper.getInstance().getUserInfoProvider().getBalance();
        // payV2 blocks until the Alipay flow ends, so it runs off the main thread. Any throwable
        // becomes an empty map, so the handler still gets a message and reports unpaid.
        new Thread(() -> {
            Map<String, String> result;
            try {
                result = new PayTask(PayActivity.this).payV2(orderInfo, true);
            } catch (Throwable e) {
                result = new HashMap<>();
            }
            mAliPayHandler.sendMessage(mAliPayHandler.obtainMessage(type, result));
        }, "alipay").start();
    }

    /**
     * 用服务端返回的微信预支付单调起微信。未安装微信时无法支付，订单保持未支付。
     */
    protected void callWechatPay(int type, JSONObject order, String url) {
        if (order == null) {
            ToastUtils.Short(R.string.pay_order_failed);
            return;
        }
        PayReq req = new PayReq();
        req.appId = order.optString("appid");
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        // Falls back to the fixed package value when the order omits it.
        req.packageValue = order.optString("package", "Sign=WXPay");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.sign = order.optString("sign");
        // The SDK client is created and registered with the app id taken from the order itself.
        IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
        api.registerApp(req.appId);
        // If WeChat is missing or the request cannot be sent, nothing is recorded, so onResume
        // will not run a balance check.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtils.Short(R.string.pay_wechat_not_installed);
            return;
        }
        // Set only after a successful send. The baseline and the pending id together make the next
        // onResume verify this order.
        mBalanceBeforePay = AppHelper.getInstance().getUserInfoProvider().getBalance();
        mPendingWechatOrder = req.prepayId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从微信返回时核对这笔订单
        if (mPendingWechatOrder != null) {
            // Cleared before the asynchronous check, so a later resume does not verify the same
            // order twice.
            String order = mPendingWechatOrder;
            mPendingWechatOrder = null;
            checkBalanceAfterPay(() -> doWechatCallback(order));
        }
    }

    /**
     * 支付宝支付成功（状态码 9000）后调用，子类在此处理已支付的订单。充值页再向服务端核对余额。
     */
    protected void doAliPayCallback(Message msg) {
        // Status 9000 alone is not treated as proof of payment; the server balance must have grown
        // before success is shown.
        checkBalanceAfterPay(this::showPaySuccess);
    }

    /**
     * 微信支付成功后调用：微信不把结果交回本页，回到本页后服务端余额增加才算支付成功。子类在此处理已支付的订单。
     */
    protected void doWechatCallback(String order) {
        showPaySuccess();
    }

    private void showPaySuccess() {
        // RESULT_OK tells the caller a recharge succeeded before the dialog appears.
        setResult(RESULT_OK);
        PaySuccessDialog.newInstance(getString(R.string.pay_success), "")
                .show(getSupportFragmentManager(), "pay_success");
    }

    /** 向服务端查询余额：余额增加时执行 paid，否则告诉用户未支付。 */
    private void checkBalanceAfterPay(Runnable paid) {
        // Stores coin and package_coin locally and shows the new balance whatever the outcome,
        // then compares coin with the baseline. With 100 before and 160 after, paid runs; with 100
        // after, the unpaid toast shows.
        HttpClient.getInstance().get("https://live.streamapp.example/user/balance", new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                long balance = response.getSimpleDataLong("coin");
                long packageCoin = response.getSimpleDataLong("package_coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                showBalance(balance);
                if (balance > mBalanceBeforePay) {
                    paid.run();
                } else {
                    ToastUtils.Short(R.string.pay_unpaid);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed lookup shows the unpaid toast and leaves the cached balance as it was.
                ToastUtils.Short(R.string.pay_unpaid);
            }
        }, "pay_balance", true);
    }
}
