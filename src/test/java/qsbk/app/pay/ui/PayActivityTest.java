/*
 * Drives PayActivity through a subclass that records doPay's arguments instead of paying, skips
 * the wallet request and notes whether either pay callback ran. The test picks pay_wechat in
 * ChoosePayWayDialog, then calls callWechatPay and callAliPay directly with neither pay app
 * present. It then checks the toasts, that no callback ran, that the balance of 100 set in setUp
 * is unchanged and that no pay_success fragment was added.
 */
package qsbk.app.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import qsbk.app.core.model.Diamond;
import qsbk.app.core.TestUser;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.pay.R;

/** The recharge screen: a chosen pay way reaches the screen, and a pay that does not go through stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Lets the test see what the screen chose without paying. payType stays -1 until doPay is
     * called.
     */
    static class ChoiceRecordingPayActivity extends PayActivity {
        int payType = -1;
        Diamond diamond;
        boolean wechatCallback;
        boolean aliPayCallback;

        /**
         * Records the arguments without calling super, so the parent's pay step never runs.
         */
        @Override
        public void doPay(int payType, Diamond diamond) {
            this.payType = payType;
            this.diamond = diamond;
        }

        @Override
        protected void requestWalletInfo() {
            // no server in this test: the items are given below
        }

        /**
         * Sets the flag and then calls super, so the parent's handling still runs if this path is
         * reached.
         */
        @Override
        protected void doWechatCallback(String order) {
            wechatCallback = true;
            super.doWechatCallback(order);
        }

        @Override
        protected void doAliPayCallback(Message msg) {
            aliPayCallback = true;
            super.doAliPayCallback(msg);
        }
    }

    /**
     * The balance set to 100 in setUp must still be 100 at the end, which shows nothing was paid.
     */
    private final TestUser mUser = new TestUser(new User());

    @Before
    public void setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication(), 0, "", "test");
        mUser.balance = 100;
        AppHelper.getInstance().setUserInfoProvider(mUser);
    }

    @Test
    public void chosenPayWayWithoutWechatOrAlipayEndsUnpaid() throws Exception {
        ActivityController<ChoiceRecordingPayActivity> controller =
                Robolectric.buildActivity(ChoiceRecordingPayActivity.class).setup();
        ChoiceRecordingPayActivity activity = controller.get();

        // A tier of 60 diamonds at price 6, with countTemplate set to an empty string rather than
        // left null.
        Diamond diamond = new Diamond();
        diamond.count = 60;
        diamond.price = 6;
        diamond.countTemplate = "";
        ChoosePayWayDialog dialog = new ChoosePayWayDialog(activity, diamond);
        dialog.show();
        dialog.findViewById(R.id.pay_wechat).performClick();
        // Tapping pay_wechat calls doPay with pay type 0 and the very Diamond object the dialog
        // was given.
        assertEquals(0, activity.payType);
        assertSame(diamond, activity.diamond);

        // WeChat is not installed: the order is never sent and nothing waits for WeChat's return
        activity.callWechatPay(1, new JSONObject(Collections.singletonMap("prepayid", "wx1")), "test");
        assertEquals(activity.getString(R.string.pay_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        // Pause and resume then follow, and doWechatCallback must still not have run.
        controller.pause().resume();
        assertFalse(activity.wechatCallback);

        // Alipay is not on the phone either: the order is not paid, which the screen says, and the paid hook is not called
        activity.callAliPay(1, "out_trade_no=1&total_amount=6&subject=60", "test");
        // Polls up to 500 times, 20 ms apart (about 10 s in all), draining the main looper each
        // time, until the unpaid toast shows, since the pay result does not come back within
        // callAliPay.
        for (int i = 0; i < 500 && !activity.getString(R.string.pay_unpaid).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.pay_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.aliPayCallback);
        // The balance is still 100 and there is no pay_success fragment, so nothing was credited.
        assertEquals(100, mUser.balance);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pay_success"));
    }
}
