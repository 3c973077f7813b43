package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** Newcomer offers in a room: a free gift for binding a phone, and the first top-up button with its countdown. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomNewcomerTest {
    private LivePullActivity mRoom;

    @Before
    public void setUp() {
        ExtraScreens.start();
        mRoom = ExtraScreens.room(null);
        ExtraScreens.answer(DomainConfig.getLiveDomain() + "/v1/live/config", "{\"err\":0,\"config\":{\"config_version\":7,"
                + "\"all_gift_data\":{\"5\":{\"gd\":5,\"gn\":\"小心心\",\"ig\":\"https://img.example/5.png\"}}}}");
    }

    @Test
    public void freeGiftForABoundPhoneIsCollected() {
        ExtraScreens.message(mRoom, "{\"p\":136,\"m\":{\"g\":5,\"n\":3}}");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("小心心x3", ((TextView) offer.findViewById(R.id.tv_gift)).getText().toString());
        offer.findViewById(R.id.btn_get).performClick();
        ExtraScreens.answer("https://live.example/user/getfreegift", "{\"err\":0,\"data\":{\"g\":5,\"n\":3}}");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, TemplateUtils.instance().getGiftCountById(5));
        assertFalse(offer.isShowing());
    }

    @Test
    public void firstTopUpButtonCountsDownAndShowsOnReturn() {
        View button = mRoom.findViewById(R.id.ll_promote_first_charge);
        assertEquals(View.GONE, button.getVisibility());
        ExtraScreens.message(mRoom, "{\"p\":61,\"m\":{\"e\":\"https://act.example/first?countdown=90000\",\"t\":0}}");
        TextView countDown = mRoom.findViewById(R.id.tv_first_charge_count_down);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertTrue(countDown.getText().toString().startsWith("01:")); // 90 s in minutes and seconds

        ExtraScreens.controller.pause().resume(); // back from the activity page
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
    }
}
