/*
 * Exercises the weekly family ranking fragment inside a bare FragmentActivity, answering its
 * ranking and my-family requests with canned JSON and reading the rows, the footer for the user's
 * own family and the intents the fragment starts. family builds one ranked family's JSON, so each
 * row's rank, fame and up value come from a few numbers. The founding test follows a chain of
 * screens: the create button opens a blank check page, and its server check either refuses with a
 * dialog or hands on to the create page.
 */
package qsbk.app.live.ui.family;

import qsbk.app.core.Finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The weekly family ranking, the way into a family's page and into founding one's own. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRankFragmentTest {
    private FragmentActivity mHost;
    private FamilyRankFragment mFragment;

    @Before
    public void setUp() {
        ExtraScreens.start();
        // The fragment is added with commitNow and the main looper idled, so its views exist and
        // queued main-thread work has run before a test answers anything.
        mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragment = new FamilyRankFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /**
     * fame is rank times 100, so family 4 has fame 400; crestUrl is the id and fills the $ of the
     * c template, and up is passed through as given, -1 for the fourth family in the ranking test.
     */
    private static String family(long id, String name, int rank, int up) {
        return "{\"familyId\":" + id + ",\"nickname\":\"" + name + "\",\"badge\":\"徽章\",\"level\":2,\"crestUrl\":\"" + id
                + "\",\"avatarTemplate\":\"c\",\"rankIndex\":" + rank + ",\"fame\":" + rank * 100 + ",\"up\":" + up + "}";
    }

    @Test
    public void rankingListsFamiliesAndOpensOne() {
        ExtraScreens.answer("https://live.app.example/family/week/rank", "{\"err\":0,\"t\":{\"c\":\"https://img.example/$.png\"},\"f\":["
                + family(1, "一家", 1, 0) + "," + family(2, "二家", 2, 1) + "," + family(3, "三家", 3, 0) + "," + family(4, "四家", 4, -1) + "]}");
        RecyclerView list = mHost.findViewById(R.id.recyclerview);
        ShadowLooper.idleMainLooper(); // the window lays the list out
        assertEquals(5, list.getAdapter().getItemCount()); // four families and the closing row
        View first = list.getChildAt(0);
        // The top rank shows the head image in place of its number, while the fourth row shows its
        // number 4 as text together with its change icon.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_rank_head).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.rank_num).getVisibility());
        View fourth = list.getChildAt(3);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.rank_num)).getText().toString());
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.rank_change_icon).getVisibility());

        // Tapping the fourth row starts the detail page with family id 4 and a crest address built
        // from the c template with $ replaced by 4.
        Finger.tap(fourth);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(4, intent.getLongExtra("familyId", 0));
        assertEquals("https://img.example/4.png", intent.getStringExtra("familyAvatar"));

        // my family outside the first hundred
        ExtraScreens.answer("https://live.app.example/family/myfamily/rank", "{\"err\":0,\"t\":{\"c\":\"$\"},\"m\":" + family(9, "我家", 0, 0) + "}");
        // The my-family reply has rankIndex 0, shown as 999+, and fame 0, shown as 声望0, in the row
        // for the user's own family below the list.
        View mine = mHost.findViewById(R.id.live_gift_rank_me);
        assertEquals("999+", ((TextView) mine.findViewById(R.id.rank_num)).getText().toString());
        assertEquals("声望0", ((TextView) mine.findViewById(R.id.gift_num)).getText().toString());
    }

    @Test
    public void anEmptyRankingShowsItsWords() {
        // An empty f array leaves the list with no families, and the window shows the empty text
        // instead.
        ExtraScreens.answer("https://live.app.example/family/week/rank", "{\"err\":0,\"t\":{},\"f\":[]}");
        assertTrue(qsbk.app.core.TestSetup.texts(mHost.getWindow().getDecorView()).contains("暂无内容"));
    }

    @Test
    public void foundingAFamilyIsCheckedByTheServerFirst() {
        // The blank page asks the create check before anything else; an err -1 reply shows its
        // err_msg in a dialog, and confirming that dialog finishes the page.
        Finger.tap(mHost.findViewById(R.id.iv_create));
        Intent blank = shadowOf(mHost).getNextStartedActivity();
        FamilyBlankActivity check = ExtraScreens.open(blank);
        ExtraScreens.answer("https://live.streaming.example/family/create/check", "{\"err\":-1,\"err_msg\":\"等级不足\"}");
        Dialog refused = ExtraScreens.actionDialog(check, "DialogFragment");
        assertEquals("等级不足", ExtraScreens.message(refused));
        Finger.tap(refused.findViewById(qsbk.app.core.R.id.positive));
        assertTrue(check.isFinishing());

        // The same intent opens a fresh check page; this time err 0 finishes it and starts the
        // create page.
        check = ExtraScreens.open(blank);
        ExtraScreens.answer("https://live.streaming.example/family/create/check", "{\"err\":0,\"create_cost\":500}");
        assertTrue(check.isFinishing());
        FamilyCreateActivity create = ExtraScreens.open(shadowOf(check).getNextStartedActivity());
        // The create page sends its own create check, to a different host from the blank page's,
        // and puts create_cost 500 into its button text.
        ExtraScreens.answer("https://live.service.example/family/create/check", "{\"err\":0,\"create_cost\":500}");
        assertEquals("创建家族（500钻石）", ((TextView) create.findViewById(R.id.tv_create)).getText().toString());
        assertEquals("创建家族", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
    }
}
