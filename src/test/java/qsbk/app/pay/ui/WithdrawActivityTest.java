/*
 * Tests the withdraw screen by answering its network requests with canned JSON and then driving
 * its views. The screen is reached through the user-info provider's toWithdraw, so every test
 * starts from that entry point. The first test binds an account on a second screen that was
 * started for a result, agrees to the rules, and confirms a withdrawal. The other tests check
 * where the total-earnings label sits and exchange earnings for diamonds, then open the records
 * screen.
 */
package qsbk.app.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.ExtraScreens;
import qsbk.app.pay.R;

/** Withdrawing earnings: an account is bound first, the rules agreed to, then the amount confirmed; or the earnings become diamonds. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    /**
     * Each test answers this request first, and every figure the screen shows comes from that
     * reply.
     */
    private static final String INFO = "https://live.streamapp.example/user/withdrawinfo";

    private WithdrawActivity mActivity;

    @Before
    public void setUp() {
        // The screen is opened the way the app opens it, from a plain host activity through
        // toWithdraw, rather than by building WithdrawActivity directly.
        ExtraScreens.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.getInstance().getUserInfoProvider().toWithdraw(host);
        mActivity = ExtraScreens.open(ExtraScreens.started());
    }

    /**
     * Index 1 of getLocationInWindow is the y coordinate, so comparing two results orders views
     * from top to bottom.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountIsBoundThenEarningsWithdrawn() {
        // With money 50 and fee_rate 0.1, the confirm dialog later shows a fee of 50 × 0.1 = 5.0.
        ExtraScreens.answer(INFO, "{\"err\":0,\"money\":50,\"fee_rate\":0.1,\"exchange_rate\":10,\"today\":\"5\",\"total\":\"120\"}");
        assertEquals("50", text(R.id.tv_available_money));

        // With no account bound yet, the withdraw button starts the binding screen for a result
        // instead of withdrawing.
        mActivity.findViewById(R.id.pay_withdraw_view).performClick(); // no account yet
        Intent bindIntent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        BindingActivity bind = ExtraScreens.open(bindIntent);
        // the title bar at the top, then the fields, then 确认
        assertTrue(top(bind.findViewById(R.id.header)) < top(bind.findViewById(R.id.et_withdraw_account)));
        assertTrue(top(bind.findViewById(R.id.et_withdraw_name)) < top(bind.findViewById(R.id.confirm_tv)));
        // Both fields are still empty, so tapping only raises the fill-in-account toast.
        Finger.tap(bind.findViewById(R.id.confirm_tv));
        assertEquals(bind.getString(R.string.pay_withdraw_fill_in_account), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_withdraw_account)).setText("a@pay.example");
        ((EditText) bind.findViewById(R.id.et_withdraw_name)).setText("张三");
        Finger.tap(bind.findViewById(R.id.confirm_tv));
        // The bind request goes out only after the confirmation dialog's positive button is
        // clicked.
        ExtraScreens.actionDialog(bind, "DialogFragment").findViewById(qsbk.app.core.R.id.positive).performClick();
        assertEquals("a@pay.example", ExtraScreens.param(ExtraScreens.sent("https://live.example/user/bind/account"), "account"));
        ExtraScreens.answer("https://live.example/user/bind/account", "{\"err\":0}");
        assertTrue(bind.isFinishing());
        // The test hands RESULT_OK back by hand because the binding screen's finish does not reach
        // the caller on its own here; after that, the account field shows the bound address.
        shadowOf(mActivity).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertEquals("a@pay.example", text(R.id.et_withdraw_account));

        mActivity.findViewById(R.id.pay_withdraw_view).performClick();
        // Even with an account bound, withdrawing is refused until the rule checkbox row is
        // clicked.
        assertEquals("请先阅读并同意提现规则", ShadowToast.getTextOfLatestToast());
        mActivity.findViewById(R.id.ll_read_rule).performClick();
        mActivity.findViewById(R.id.pay_withdraw_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The fee string comes from the 50 and 0.1 in the first reply.
        assertEquals("手续费：5.0 元", ((TextView) confirm.findViewById(R.id.tv_fee)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        JsonRequest<?> withdraw = ExtraScreens.sent("https://live.streamapp.example/user/withdraw?");
        // The withdrawal request carries the whole available amount and the name entered on the
        // binding screen.
        assertEquals("50", ExtraScreens.param(withdraw, "money"));
        assertEquals("张三", ExtraScreens.param(withdraw, "name"));
        ExtraScreens.answer("https://live.streamapp.example/user/withdraw?", "{\"err\":0}");
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // After a successful request the screen asks for its info again, and the available money
        // drops to 0 while the request is under review.
        ExtraScreens.answer(INFO, "{\"err\":0,\"money\":0}"); // asked again: held for review
        assertEquals("0", text(R.id.tv_available_money));
    }

    @Test
    public void theTotalEarningsStandUnderTheirLabel() {
        ExtraScreens.answer(INFO, "{\"err\":0,\"today\":\"5\",\"total\":\"120\"}");
        View total = mActivity.findViewById(R.id.tv_money_total);
        android.view.ViewGroup column = (android.view.ViewGroup) total.getParent();
        // The label is found by position: it is the sibling right before the total in the same
        // parent.
        TextView label = (TextView) column.getChildAt(column.indexOfChild(total) - 1); // the view right above it
        assertEquals("累计收益（元）", label.getText().toString());
        // The label must be visible, end above the total and share its left edge.
        assertTrue(label.isShown() && label.getBottom() <= total.getTop() && label.getLeft() == total.getLeft());
    }

    @Test
    public void earningsBecomeDiamondsWithinWhatIsAvailable() {
        // Only 30 is available, so 31 is outside the allowed range.
        ExtraScreens.answer(INFO, "{\"err\":0,\"money\":30,\"exchange_rate\":10}");
        mActivity.findViewById(R.id.withdraw_diamond_view).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        ((EditText) exchange.findViewById(R.id.et_money)).setText("31");
        exchange.findViewById(R.id.tv_confirm).performClick();
        assertEquals(mActivity.getString(R.string.pay_exchange_invalid), ShadowToast.getTextOfLatestToast());
        // An invalid amount stops at the toast, and no exchange request is sent.
        assertNull(ExtraScreens.sent("https://live.streamapp.example/user/withdraw/exchange"));
        // Exchange-all fills in the whole 30, which the exchange request then carries.
        exchange.findViewById(R.id.tv_exchange_all).performClick();
        exchange.findViewById(R.id.tv_confirm).performClick();
        assertEquals("30", ExtraScreens.param(ExtraScreens.sent("https://live.streamapp.example/user/withdraw/exchange"), "money"));
        ExtraScreens.answer("https://live.streamapp.example/user/withdraw/exchange", "{\"err\":0}");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        mActivity.findViewById(R.id.tv_withdraw_record).performClick();
        WithdrawRecordActivity records = ExtraScreens.open(ExtraScreens.started());
        ExtraScreens.answer("https://live.streamapp.example/user/withdraw/record", "{\"err\":0,\"total\":\"30\",\"records\":"
                + "[{\"money\":\"30\",\"withdraw_time\":\"2024-05-01 10:20\",\"result\":\"已到账\"}]}");
        androidx.recyclerview.widget.RecyclerView list = records.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recyclerview);
        // The list is laid out before its children are read, because child 0 is the header with
        // the total and child 1 is the first record.
        ExtraScreens.layout(list);
        assertEquals("30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_total)).getText().toString());
        // the total under its label 累计提现, above the records' label; a record's figures side by side
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_total).getTop() < list.getChildAt(0).findViewById(R.id.tv_tips_record).getTop());
        assertTrue(list.getChildAt(1).findViewById(R.id.tv_result).getLeft() > list.getChildAt(1).findViewById(R.id.tv_day).getLeft());
        // The day column keeps only the date part of withdraw_time and drops the time.
        assertEquals("2024-05-01", ((TextView) list.getChildAt(1).findViewById(R.id.tv_day)).getText().toString());
        assertEquals("已到账", ((TextView) list.getChildAt(1).findViewById(R.id.tv_result)).getText().toString());
        // the exchange records' head counts what was exchanged
        androidx.recyclerview.widget.RecyclerView exchanged = records.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.requireArguments().getInt("type") == 1).findFirst().get().getView().findViewById(R.id.recyclerview);
        ExtraScreens.layout(exchanged);
        assertEquals("累计兑换", ((TextView) exchanged.getChildAt(0).findViewById(R.id.tv_tips_cumulative)).getText().toString());
    }
}
