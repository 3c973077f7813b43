/*
 * Starts a payment flow for the page's "charge" action and answers the page only later, when the
 * payment screen returns through onActivityResult with CHARGE_CODE. The callback is held until
 * then.
 */
package qsbk.app.core.web.plugin.feature;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

/**
 * 充值插件
 */
public class ChargePlugin extends WebPlugin {
    private static final String[] ACTION = {"charge"};
    public static final String MODEL = "charge";
    public static final int CHARGE_CODE = 0x0c7;
    /**
     * Only one pending charge is kept. A second charge before the result replaces the earlier
     * callback, and that earlier one then never gets an answer.
     */
    private Callback mChargeCallback = null;

    @Override
    public void exec(String action, JSONObject args, Callback callback) {
        if (ACTION[0].equalsIgnoreCase(action)) {
                Activity context = mContext.getCurActivity();
                mChargeCallback = callback;
                AppHelper.getInstance().getUserInfoProvider().toPay(context, "充值活动", CHARGE_CODE);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with another request code, or with no pending charge, are ignored.
        if (requestCode == CHARGE_CODE && mChargeCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                mChargeCallback.sendResult(0, "", mContext.getCurActivity().getString(R.string.charge_success));
            } else {
                mChargeCallback.sendResult(1, mContext.getCurActivity().getString(R.string.charge_fail), "");
            }
            // Cleared so that a repeated result cannot answer the page a second time.
            mChargeCallback = null;
        }
    }
}
