/*
 * Tests the checks FamilyCreateActivity makes when it edits family 5. submit fills the name and
 * badge, clicks create and returns the latest toast; that toast is null when the click showed
 * none. Each of five bad name or badge combinations gives its own message and sends no request. A
 * valid pair shows no toast and sends the modify request with the new badge.
 */
package qsbk.app.live.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The rules a family's name and badge must meet before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreateActivityTest {
    /**
     * The request is looked up by this URL, so it must match the endpoint the page posts to.
     */
    private static final String MODIFY = "https://live.service.example/v1/family/modify";

    private FamilyCreateActivity mActivity;

    private String submit(String name, String badge) {
        ((TextView) mActivity.findViewById(R.id.et_family_name)).setText(name);
        ((TextView) mActivity.findViewById(R.id.et_family_badge)).setText(badge);
        // Without the reset, a toast from an earlier submit would be returned when this click
        // shows none.
        ShadowToast.reset();
        mActivity.findViewById(R.id.ll_create).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void nameAndBadgeRules() {
        ExtraScreens.start();
        mActivity = ExtraScreens.open(new Intent(RuntimeEnvironment.getApplication(), FamilyCreateActivity.class)
                .putExtra("familyId", 5L).putExtra("familyAvatar", "https://img.example/c.jpg")
                .putExtra("familyName", "星光").putExtra("familyBadge", "星光"));
        assertEquals("家族名称至少2个字", submit("ab", "星光")); // two letters weigh one
        assertEquals("家族名称只能包含中文和英文", submit("星光1", "星光"));
        assertEquals("家族名称最多8个字", submit("星光星光星光星光a", "星光"));
        assertEquals("徽章只能包含中文", submit("星光", "A光"));
        assertEquals("家族徽章须为2个汉字", submit("星光", "星光闪"));
        // None of the five failing submits above reached the network.
        assertNull(ExtraScreens.sent(MODIFY));

        // The name "abc" passes where "ab" failed, and the badge is two Chinese characters that
        // differ from the page's starting badge.
        assertNull(submit("abc", "闪闪"));
        assertNotNull(ExtraScreens.sent(MODIFY));
        assertEquals("闪闪", ExtraScreens.param(ExtraScreens.sent(MODIFY), "badge"));
    }
}
