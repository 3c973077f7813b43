/*
 * Payment screen for one discounted gift. It reads the recipient, gift and price from the
 * launching Intent and shows the price. A button tap asks the server for a payment order through
 * Alipay or WeChat Pay, and the response is handed to the PayActivity methods that start that
 * payment. Either payment callback simply closes the screen.
 */
package qsbk.app.live.ui.pay;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.live.R;
import qsbk.app.pay.ui.PayActivity;

public class NewerSpecialGiftPayActivity extends PayActivity implements View.OnClickListener {

    /**
     * Recipient id, sent as toid; 0 when the Intent lacks it.
     */
    private long toId;

    /**
     * Gift id, sent as gift_id; 0 when the Intent lacks it.
     */
    private long giftId;

    /**
     * Amount sent as money and shown in the price text. It defaults to 1 both here and when the
     * Intent omits money.
     */
    private float price = 1;


    /**
     * Both payment callbacks end here, closing the screen without inspecting the result.
     */
    private void doPayCallback() {
        finish();
    }

    /**
     * payChannel 0 selects Alipay and any other value selects WeChat Pay. The same ids and price
     * go to payUrl as parameters.
     */
    private void payGift(int payChannel, String payUrl) {
        HttpClient.getInstance().get(payUrl, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("toid", Long.toString(toId));
                params.put("gift_id", Long.toString(giftId));
                params.put("money", Float.toString(price));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Without a res field nothing happens. Alipay takes res as a string, WeChat Pay as
                // a JSON object.
                if (response.has("res")) {
                    if (payChannel == 0) {
                        callAliPay(0, response.optString("res"), url);
                    } else {
                        callWechatPay(0, response.optJSONObject("res"), url);
                    }
                }
            }
        });
    }

    @Override
    protected void doAliPayCallback(Message msg) {
        doPayCallback();
    }

    @Override
    protected void doWechatCallback(String order) {
        doPayCallback();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-down animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newer_special_gift_pay;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            toId = intent.getLongExtra("toId", 0L);
            giftId = intent.getLongExtra("giftId", 0L);
            // Read before the price text below is set, so the shown price equals the money
            // parameter later sent.
            price = intent.getFloatExtra("money", 1);
        }

        TextView priceView = findViewById(R.id.tv_price);
        priceView.setText(getString(R.string.live_newer_special_gift_price, price));
    }

    @Override
    protected void initView() {
        setUp();
        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_wechat).setOnClickListener(this);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the analytics tracker before handling it.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.pay_ali) {
            payGift(0, "https://api.videochat.example/v1/alicharge/buygift");
        } else if (id == R.id.pay_wechat) {
            payGift(1, "https://api.videochat.example/v1/wxcharge/buygift");
        }
    }
}
