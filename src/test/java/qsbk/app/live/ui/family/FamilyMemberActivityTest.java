/*
 * Drives the family member, anchor and join-request screens under Robolectric, feeding each
 * request a canned JSON reply and reading the rows that result. The helper detail opens a family's
 * page with a chosen identity, and the member and anchor lists are reached through that page's
 * links, so each test checks the intent a link carries before opening it. list and name turn a
 * screen into laid-out rows, so assertions can read row views by position. Each test answers a
 * request only after the screen that sends it is open, and lays the list out again when a reply
 * changes its rows.
 */
package qsbk.app.live.ui.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The whole member and anchor lists of a family, opened from its page, and the head's join requests. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberActivityTest {

    /**
     * Runs before every test, so each test starts right after the same ExtraScreens.start call.
     */
    @Before
    public void setUp() {
        ExtraScreens.start();
    }

    /**
     * Opens the detail page for family 5 and answers its detail request. Only identity varies: 1
     * in the head's test and 2 in the member's, and those two tests show the member list's row
     * menus present for 1 and hidden for 2.
     */
    private static FamilyDetailActivity detail(int identity) {
        FamilyDetailActivity activity = ExtraScreens.open(ARouter.getInstance().build("/live/family/detail").withLong("familyId", 5));
        ExtraScreens.answer("https://api.example/v1/family/detail", "{\"err\":0,\"identity\":" + identity + ",\"bugle_count\":-1}");
        return activity;
    }

    private static RecyclerView list(android.app.Activity activity) {
        // The rows live in the RecyclerView inside the RefreshRecyclerView, and it is laid out
        // here because getChildAt returns only rows already laid out as child views.
        RecyclerView list = ((qsbk.app.core.widget.RefreshRecyclerView<?>) activity.findViewById(R.id.refresh_recycler_view)).getRecyclerView();
        ExtraScreens.layout(list);
        return list;
    }

    /**
     * Reads the user name of the row at a child position, which matches the adapter position
     * because the lists in these tests are read from their top.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_username)).getText().toString();
    }

    @Test
    public void headSeesHimselfFirstOnceAndExpelsAMember() {
        FamilyDetailActivity page = detail(1);
        page.findViewById(R.id.tv_all_members).performClick();
        // The member list is started for a result, and its intent must carry the family id 5 that
        // detail opened.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(5, intent.getLongExtra("familyId", 0));
        FamilyMemberActivity members = ExtraScreens.open(intent);

        // The signed-in head, sourceId 10, appears both in the m array after the member with fame
        // 30 and again as l; the assertions expect the head once and first, so the list holds 2
        // rows, not 3.
        String me = "{\"sourceId\":10,\"source\":1,\"name\":\"我\",\"avatar\":\"10\",\"template\":\"a\",\"fame\":5}";
        ExtraScreens.answer("https://live.service.example/family/member/week/rank", "{\"err\":0,\"t\":{\"a\":\"https://img.example/$.jpg\"},"
                + "\"m\":[{\"sourceId\":8,\"source\":1,\"name\":\"小红\",\"avatar\":\"8\",\"template\":\"a\",\"fame\":30}," + me + "],\"l\":" + me + "}");
        RecyclerView list = list(members);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("我", name(list, 0));
        assertEquals("小红", name(list, 1));
        // The contribution column shows the member's fame field, 30.
        assertEquals("30", ((TextView) list.getChildAt(1).findViewById(R.id.tv_contribute)).getText().toString());

        // Row 1's more button opens a popup, and its quit item opens a confirm dialog; the expel
        // request is read only after that dialog's positive button is tapped.
        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        ExtraScreens.popup().findViewById(R.id.tv_quit).performClick();
        Dialog confirm = ExtraScreens.actionDialog(members, "DialogFragment");
        assertEquals("确定将TA移出家族吗？", ExtraScreens.message(confirm));
        confirm.findViewById(qsbk.app.core.R.id.positive).performClick();
        // The expel request names row 1's sourceId 8 as user_id, and the row count, 2 before, is
        // checked as 1 after the err 0 reply.
        assertEquals("8", ExtraScreens.param(ExtraScreens.sent("https://api.example/v1/family/expel"), "user_id"));
        ExtraScreens.answer("https://api.example/v1/family/expel", "{\"err\":0}");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void memberSeesNoMenuAndAnchorsListTheirContribution() {
        // Identity 2 opens the list as a plain member.
        FamilyDetailActivity page = detail(2);
        page.findViewById(R.id.tv_all_members).performClick();
        FamilyMemberActivity members = ExtraScreens.open(shadowOf(page).getNextStartedActivityForResult().intent);
        // This reply has no fame and an empty avatar, and its only row still lays out with the
        // more button gone.
        ExtraScreens.answer("https://live.service.example/family/member/week/rank", "{\"err\":0,\"t\":{},"
                + "\"m\":[{\"sourceId\":8,\"source\":1,\"name\":\"小红\",\"avatar\":\"\",\"template\":\"a\"}]}");
        assertEquals(View.GONE, list(members).getChildAt(0).findViewById(R.id.iv_more).getVisibility());

        // Unlike the member list, the anchor list is started without a result, so it is read with
        // getNextStartedActivity.
        page.findViewById(R.id.tv_all_anchors).performClick();
        FamilyAnchorActivity anchors = ExtraScreens.open(shadowOf(page).getNextStartedActivity());
        assertEquals("支持的主播", ((TextView) anchors.findViewById(R.id.tv_title)).getText().toString());
        // Anchors come from the msg array, and the column shows their contribution field, 1200,
        // rather than fame.
        ExtraScreens.answer("https://live.streaming.example/family/support/list", "{\"err\":0,\"t\":{\"a\":\"https://img.example/$.jpg\"},"
                + "\"msg\":[{\"sourceId\":9,\"source\":1,\"name\":\"主播甲\",\"avatar\":\"9\",\"template\":\"a\",\"contribution\":1200}]}");
        RecyclerView list = list(anchors);
        assertEquals("主播甲", name(list, 0));
        assertEquals("1200", ((TextView) list.getChildAt(0).findViewById(R.id.tv_contribute)).getText().toString());
        list.getChildAt(0).findViewById(R.id.avatar).performClick();
        // Tapping the avatar records a user-page call naming that anchor as the signed-in user's
        // first call.
        assertEquals("toUserPage 主播甲", ExtraScreens.signedIn.calls.get(0));
    }

    @Test
    public void headAcceptsAJoinRequest() {
        // The family message list opens by its route alone, without going through a detail page.
        FamilyMessageActivity messages = ExtraScreens.open(ARouter.getInstance().build(android.net.Uri.parse("/live/message/family")));
        // With status 0 the row hides its status text and shows the accept button.
        ExtraScreens.answer("https://api.example/v1/family/message/list", "{\"err\":0,\"list\":[{\"id\":3,\"source\":1,\"source_id\":9,"
                + "\"name\":\"小明\",\"content\":\"申请加入家族\",\"type\":1,\"status\":0,\"time\":1700000000}]}");
        RecyclerView list = list(messages);
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
        row.findViewById(R.id.btn_accept).performClick();
        // Accepting sends the audit request with op set to 1.
        assertEquals("1", ExtraScreens.param(ExtraScreens.sent("https://api.example/v1/family/enter/audit"), "op"));
        ExtraScreens.answer("https://api.example/v1/family/enter/audit", "{\"err\":0}");
        // The list is laid out again and the row fetched afresh, so the assertions read the row as
        // bound after the err 0 reply: 已同意 shown and the accept button gone.
        ExtraScreens.layout(list);
        row = list.getChildAt(0);
        assertEquals("已同意", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_accept).getVisibility());
    }
}
