/*
 * Lets the signed-in user open or renew a noble level, paying by Alipay or WeChat. initData reads
 * the NobleData and the optional anchor from the intent, and closes the screen if the noble data
 * or the current user is missing. It fills the labels with open or renew wording and prices,
 * depending on whether NobleStatus says this level was bought. The action button calls doPayNoble,
 * which requests a charge for the selected method and hands the "res" payload to the PayActivity
 * pay call. Either payment callback then runs doPayCallback, which marks the button done,
 * refreshes noble status and logs a stat event.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.NoblePrice;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.pay.ui.PayActivity;

@Route(path = "/live/noble/pay")
public class NoblePayActivity extends PayActivity implements View.OnClickListener {
    private static final String TAG = "NoblePayActivity";

    private User mAnchor;

    private NobleData mNobleData;
    private TextView btnAction;


    private void doPayCallback() {
        // Removes the "immediately" prefix from the button text to recover the action word set in
        // initData, then shows the status text built from it. Disabling the button blocks further
        // taps.
        String action = btnAction.getText().toString().replace(getString(R.string.noble_immediately), "");
        btnAction.setText(getString(R.string.noble_open_status, action));
        btnAction.setEnabled(false);
        // Asks NobleManager to refresh noble status once payment has called back.
        NobleManager.instance().updateNobleStatus();
        statePay();
    }

    @Override
    protected void doAliPayCallback(Message result) {
        doPayCallback();
    }

    @Override
    protected void doWechatCallback(String payLoad) {
        doPayCallback();
    }

    private void doPayNoble() {
        final String url;
        // The selected state of the Alipay view picks the endpoint. Anything else, including no
        // selection, uses WeChat.
        if (findViewById(R.id.pay_ali).isSelected()) {
            url = "https://live.example/noble/ali_charge";
        } else {
            url = "https://live.example/noble/weixin_charge";
        }

        HttpClient.getInstance().get(url, new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Without an anchor, toid and tosrc are both sent as 0.
                params.put("toid", String.valueOf(mAnchor != null ? mAnchor.getOriginId() : 0L));
                params.put("tosrc", String.valueOf(mAnchor != null ? mAnchor.getOrigin() : 0L));
                // nid carries the noble level being bought.
                params.put("nid", String.valueOf(mNobleData.level));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A response without "res" is ignored, so no payment is started.
                if (json.has("res")) {
                    // Alipay takes "res" as a string and WeChat takes it as a JSON object. The
                    // charge url is passed along in both cases.
                    if (findViewById(R.id.pay_ali).isSelected()) {
                        callAliPay(0, json.optString("res"), url);
                    } else {
                        callWechatPay(0, json.optJSONObject("res"), url);
                    }
                }
            }
        });
    }


    /**
     * Overload without an anchor, so the pay request sends 0 for toid and tosrc.
     */
    public static void launch(Activity context, NobleData nobleData, int requestCode) {
        launch(context, nobleData, null, requestCode);
    }

    public static void launch(Activity context, NobleData nobleData, User anchor, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, NoblePayActivity.class);
        // Both extras are read back with getSerializableExtra in initData.
        intent.putExtra("noble", nobleData);
        intent.putExtra("anchor", anchor);
        // Started with startActivityForResult under the caller's requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Type 0 selects WeChat and 1 selects Alipay. Exactly one of the two pay views ends up
     * selected, and doPayNoble reads that state.
     */
    private void onPayTypeSelected(int type) {
        findViewById(R.id.pay_wechat).setSelected(type == 0);
        findViewById(R.id.pay_ali).setSelected(type == 1);
    }

    private void statePay() {
        NoblePrice price = mNobleData.price;
        // Without a price, no stat event is logged. The payment itself is not affected.
        if (price == null) {
            StatLogger.w(TAG, "statePay: price is null, return");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("noble_level", "" + mNobleData.level);
        params.put("noble_name", "" + mNobleData.name);
        params.put("diamonds", "" + price.firstPresent);
        params.put("money_amount", "" + price.first);

        // room_id is added only while a live room activity exists.
        if (LiveHelper.hasLivingActivity()) {
            params.put("room_id", "" + LiveHelper.getLivingActivity().getRoomId());
        }
        StatLogger.onEvent("mobile_noble_open_click", new JSONObject(params));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.live_noble_pay_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_pay_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNobleData = (NobleData) intent.getSerializableExtra("noble");
            mAnchor = (User) intent.getSerializableExtra("anchor");
        }
        final User from = AppHelper.getInstance().getUserInfoProvider().getUser();
        // Leaves at once if there is no noble data to sell or no signed-in user to show.
        if (mNobleData == null || from == null) {
            finish();
            return;
        }
        NobleStatus nobleStatus = NobleManager.instance().getNobleStatus(mNobleData.level);
        // A null status counts as not bought, so the screen offers to open rather than renew. The
        // price and present shown switch with it.
        boolean isBuy = nobleStatus == null || !nobleStatus.hasBuy;
        String action = getString(isBuy ? R.string.noble_open : R.string.renew);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.noble_role, action));
        tvTitle.setTextColor(Color.WHITE);
        ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(from.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(from.getName());
        ((TextView) findViewById(R.id.tv_nick_id)).setText(String.format("ID %s", from.nickId));
        ((SimpleDraweeView) findViewById(R.id.iv_noble)).setImageURI(mNobleData.logo);
        ((TextView) findViewById(R.id.tv_noble)).setText(getString(R.string.noble_role, action));
        ((TextView) findViewById(R.id.tv_noble_price)).setText(getString(R.string.noble_open_price_unit, mNobleData.name, isBuy ? mNobleData.getFirstPrice() : mNobleData.getRenewPrice()));
        ((TextView) findViewById(R.id.tv_location)).setText(getString(R.string.noble_open_location, action));
        if (mAnchor != null) {
            ((TextView) findViewById(R.id.tv_anchor_info)).setText(getString(R.string.noble_open_live_room, mAnchor.name));
        }
        btnAction = findViewById(R.id.btn_action);
        // The text is the "immediately" prefix plus the action word, which doPayCallback depends
        // on when it strips the prefix.
        btnAction.setText(getString(R.string.noble_immediately) + action);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                doPayNoble();
            }
        });
        ((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.noble_open_desc, action, isBuy ? mNobleData.getFirstPresent() : mNobleData.getRenewPresent(), nobleStatus != null ? nobleStatus.getNextExpiredAt() : ""));
        // WeChat is preselected, so doPayNoble uses the WeChat endpoint unless the user taps
        // Alipay.
        onPayTypeSelected(0);
    }

    @Override
    protected void initView() {
        setUp(R.drawable.back_gray);
        setHeaderBackgroundColor(Color.TRANSPARENT);
        hideHeaderDivider();

        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_wechat).setOnClickListener(this);
    }

    /**
     * Handles only the two pay method views registered in initView.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.pay_ali) {
            onPayTypeSelected(1);
        } else if (v.getId() == R.id.pay_wechat) {
            onPayTypeSelected(0);
        }
    }
}
