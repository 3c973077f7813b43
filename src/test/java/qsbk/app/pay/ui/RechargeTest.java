/*
 * Walks the recharge flow through ExtraScreens, starting from toPay on a host activity. The opened
 * PayActivity's charge-list request is answered with a balance of 80 and two tiers, and both the
 * screen and the signed-in user must show 80. Tapping the second tier opens the pay-way dialog,
 * and choosing pay_wechat sends a create-order request with that tier's id and the from label. Its
 * answer ends in the not-installed toast with the balance unchanged. Last, the back button, found
 * by content description, finishes the screen.
 */
package qsbk.app.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import qsbk.app.core.Finger;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.ExtraScreens;
import qsbk.app.pay.R;

/** Recharging from the task centre: the tiers and balance come from the server, a tier is ordered by finger, without WeChat nothing is paid, and the bar's back leaves. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void tierIsOrderedAndStaysUnpaid() {
        ExtraScreens.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The from label passed here comes back as the order request's from parameter.
        AppHelper.getInstance().getUserInfoProvider().toPay(host, "我的任务", 0);
        PayActivity pay = ExtraScreens.open(ExtraScreens.started());
        // The second tier has pd 3, pr 30 and a ct with 30 between dollar signs. pd becomes
        // charge_id, pr the money text with a currency sign in front, and ct the addition text
        // with the dollar signs removed.
        ExtraScreens.answer(DomainConfig.getPayDomain() + "/v1/charge/list", "{\"err\":0,\"balance\":\"80\",\"banner\":[],\"feed\":["
                + "{\"pd\":2,\"pr\":6,\"cn\":60,\"ce\":0,\"ct\":\"\"},{\"pd\":3,\"pr\":30,\"cn\":300,\"ce\":30,\"ct\":\"送$30$钻\"}]}");
        assertEquals("80", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(80, ExtraScreens.signedIn.balance);
        RecyclerView tiers = pay.findViewById(R.id.pay_aty_rv);
        // Lays out the whole window so views have positions; the centre check below reads them.
        ExtraScreens.layout(pay.getWindow().getDecorView());
        View title = pay.findViewById(R.id.tv_title);
        // (left + right) / 2 is the title's centre in pixels, compared with 540 within a tolerance
        // of 1.
        assertEquals(540, (title.getLeft() + title.getRight()) / 2, 1); // 充值 whole, in the middle of the bar
        // The second laid-out row is the 300-diamond tier.
        View second = tiers.getChildAt(1);
        assertEquals("¥30", ((TextView) second.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("送30钻", ((TextView) second.findViewById(R.id.tv_addition)).getText().toString());

        Finger.tap(second.findViewById(R.id.ll_pay));
        Dialog payWay = ShadowDialog.getLatestDialog();
        assertEquals("支付宝支付", ((TextView) payWay.findViewById(R.id.pay_ali)).getText().toString());
        Finger.tap(payWay.findViewById(R.id.pay_wechat));
        // sent returns the request made to that URL, so its parameters can be read before it is
        // answered.
        JsonRequest<?> order = ExtraScreens.sent(DomainConfig.getPayDomain() + "/v1/wxcharge/create");
        assertEquals("3", ExtraScreens.param(order, "charge_id"));
        assertEquals("我的任务", ExtraScreens.param(order, "from"));
        // The answer carries a prepay id and leads to the not-installed toast, and the balance
        // stays 80.
        ExtraScreens.answer(DomainConfig.getPayDomain() + "/v1/wxcharge/create", "{\"err\":0,\"res\":{\"appid\":\"wx1\",\"prepayid\":\"p1\"}}");
        assertEquals(pay.getString(R.string.pay_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(80, ExtraScreens.signedIn.balance);

        ArrayList<View> back = new ArrayList<>();
        // Collects views whose content description contains the given text; the first one found is
        // tapped.
        pay.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Finger.tap(back.get(0));
        assertTrue(pay.isFinishing());
    }
}
