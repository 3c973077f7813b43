/*
 * Tests the family detail page of family 5 as a visitor, a member and the head. The open helper
 * routes to the page, checks that the detail request carries family_id 5 and answers it. In the
 * answer, identity 0, 2 and 1 give the visitor, member and head views these tests expect. Later
 * answers (week rank, check-in, gather record, exit, modify) drive the page. The tests then read
 * back texts, visibility, whether the activity finishes and the signed-in user's familyInfo. The
 * member and head tests give that user a FamilyInfo first, so that leaving can be seen to clear
 * it.
 */
package qsbk.app.live.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.toolbox.JsonRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.model.FamilyInfo;
import qsbk.app.live.ExtraScreens;
import qsbk.app.core.Finger;
import qsbk.app.live.R;

/** A family's page: what a visitor, a member and the head see and do there. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDetailActivityTest {
    /**
     * Used by open for every test, and again for the error answer that closes the page in the last
     * test.
     */
    private static final String DETAIL = "https://api.example/v1/family/detail";

    @Before
    public void setUp() {
        ExtraScreens.start();
    }

    /**
     * The request's family_id is checked before it is answered, so every test also checks that the
     * id in the route reached the request.
     */
    private static FamilyDetailActivity open(String detail) {
        FamilyDetailActivity activity = ExtraScreens.open(ARouter.getInstance().build("/live/family/detail").withLong("familyId", 5));
        assertEquals("5", ExtraScreens.param(ExtraScreens.sent(DETAIL), "family_id"));
        ExtraScreens.answer(DETAIL, detail);
        return activity;
    }

    private static String text(FamilyDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorSeesTheFamilyAndAppliesToJoin() {
        // A visitor's answer: identity 0 with button_type 2 and no check-in fields.
        FamilyDetailActivity activity = open("{\"err\":0,\"family_name\":\"星光\",\"family_badge\":\"星光\",\"identity\":0,"
                + "\"button_type\":2,\"member_count\":7,\"rank\":3,\"bugle_count\":-1,\"creator\":{\"name\":\"族长大人\"}}");
        ExtraScreens.answer("https://api.example/family/member/week/rank", "{\"err\":0,\"t\":{\"a\":\"https://img.example/$.jpg\"},"
                + "\"m\":[{\"sourceId\":8,\"source\":1,\"name\":\"小红\",\"avatar\":\"8\",\"template\":\"a\",\"fame\":30}]}");

        assertEquals("星光", text(activity, R.id.tv_family_name));
        assertEquals("族长大人", text(activity, R.id.tv_head_name));
        // member_count 7 is shown against a limit of 20, which appears in none of the answers.
        assertEquals("7/20", text(activity, R.id.tv_member_num));
        assertEquals("第3名", text(activity, R.id.tv_rank));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_card).getVisibility());
        RecyclerView members = activity.findViewById(R.id.rv_members);
        // The list must be laid out before getChildAt returns rows.
        ExtraScreens.layout(members);
        assertEquals(4, members.getAdapter().getItemCount()); // one member, three empty places
        assertEquals("小红", ((TextView) members.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_apply).getVisibility());
        assertEquals("申请加入", text(activity, R.id.tv_apply));
        activity.findViewById(R.id.tv_apply).performClick();
        // The apply request carries family_id 5 and source_id 10; 10 appears in none of this
        // test's answers.
        JsonRequest<?> apply = ExtraScreens.sent("https://api.example/v1/family/enter/request");
        assertEquals("5", ExtraScreens.param(apply, "family_id"));
        assertEquals("10", ExtraScreens.param(apply, "source_id"));
        ExtraScreens.answer("https://api.example/v1/family/enter/request", "{\"err\":0}");
        // Once the answer succeeds, the button reads "申请中" and is disabled, so a second apply
        // cannot be sent from it.
        assertEquals("申请中", text(activity, R.id.tv_apply));
        assertFalse(activity.findViewById(R.id.tv_apply).isEnabled());
    }

    @Test
    public void memberChecksInAndLeaves() {
        // Set to non-null so the exit below can be seen to clear it.
        ExtraScreens.signedIn.me.familyInfo = new FamilyInfo();
        // identity 2 is a member. checked_in 0 leaves check-in open, and checkedin_count 3 of
        // member_count 7 shows as "3/7".
        FamilyDetailActivity activity = open("{\"err\":0,\"family_name\":\"星光\",\"identity\":2,\"button_type\":0,"
                + "\"member_count\":7,\"bugle_count\":-1,\"checked_in\":0,\"checkedin_count\":3}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_apply).getVisibility());
        assertEquals("3/7", text(activity, R.id.tv_card_num));

        activity.findViewById(R.id.tv_card_hist).performClick();
        // The check-in answer changes the page: expr 20 fills the dialog's text, checkin_count 4
        // gives "4/7", and stay_checkin_count 6 gives "还剩6天". The check-in button then stops being
        // clickable.
        ExtraScreens.answer("https://api.example/family/member/checkin",
                "{\"err\":0,\"expr\":20,\"checkin_count\":4,\"stay_checkin_count\":6,\"member_count\":7}");
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("签到获得20经验", ((TextView) card.findViewById(R.id.tv_exp)).getText().toString());
        assertEquals("4/7", text(activity, R.id.tv_card_num));
        assertEquals("还剩6天", text(activity, R.id.tv_card_hist));
        assertFalse(activity.findViewById(R.id.tv_card_hist).isClickable());
        card.dismiss();

        activity.findViewById(R.id.iv_setting).performClick();
        // The settings button opens a popup, and ExtraScreens.popup returns its view.
        View menu = ExtraScreens.popup();
        assertNull(menu.findViewById(R.id.tv_edit)); // only the head edits
        menu.findViewById(R.id.tv_quit).performClick();
        // The leave confirmation is a dialog fragment tagged "DialogFragment".
        Dialog confirm = ExtraScreens.actionDialog(activity, "DialogFragment");
        assertEquals("确定退出家族吗？", ExtraScreens.message(confirm));
        confirm.findViewById(qsbk.app.core.R.id.positive).performClick();
        ExtraScreens.answer("https://api.example/v1/family/exit", "{\"err\":0}");
        // A successful exit answer clears the signed-in user's familyInfo and finishes the page.
        assertNull(ExtraScreens.signedIn.me.familyInfo);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGatheringTheHeadPublishesIsCountedAndShown() {
        ExtraScreens.signedIn.me.familyInfo = new FamilyInfo();
        // identity 1 is the head. bugle_count 3 of bugle_total 3 turns the apply button into the
        // publish-gathering button.
        FamilyDetailActivity activity = open("{\"err\":0,\"family_name\":\"星光\",\"identity\":1,\"member_count\":1,\"bugle_count\":3,\"bugle_total\":3}");
        ExtraScreens.answer("https://api.example/family/gather/record", "{\"err\":0,\"g\":[]}");
        // The window is laid out before Finger taps it, and the dialog is laid out the same way
        // further down.
        ExtraScreens.layout(activity.getWindow().getDecorView());
        Finger.tap(activity.findViewById(R.id.tv_apply));
        Dialog gather = ShadowDialog.getLatestDialog();
        ((TextView) gather.findViewById(R.id.et_content)).setText("今晚八点集合");
        ExtraScreens.layout(gather.getWindow().getDecorView());
        Finger.tap(gather.findViewById(R.id.btn_confirm));
        ExtraScreens.answer("https://api.example/v1/family/gather/publish", "{\"err\":0}");
        // After a successful publish the count drops from 3 to 2, which shows as "2/3".
        assertEquals("发布集结（2/3）", text(activity, R.id.tv_apply));
        // The page asks for the gather record again after publishing, and its one entry makes the
        // list's item count 1.
        ExtraScreens.answer("https://api.example/family/gather/record", "{\"err\":0,\"g\":[{\"sourceId\":10,\"source\":1,"
                + "\"name\":\"族长\",\"content\":\"今晚八点集合\",\"time\":1700000000}]}");
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_gather_record)).getAdapter().getItemCount());
    }

    @Test
    public void headEditsTheFamilyAndADissolvedFamilyClosesThePage() {
        ExtraScreens.signedIn.me.familyInfo = new FamilyInfo();
        // family_notice is empty, so the page shows its placeholder notice. bugle_count 2 shows
        // "2/3" before anything is published.
        FamilyDetailActivity activity = open("{\"err\":0,\"family_name\":\"星光\",\"family_badge\":\"星光\",\"family_notice\":\"\","
                + "\"family_crest_url\":\"https://img.example/c.jpg\",\"identity\":1,\"member_count\":1,\"bugle_count\":2,\"bugle_total\":3}");
        assertEquals("族长很懒，还没有写公告", text(activity, R.id.tv_notice));
        assertEquals("发布集结（2/3）", text(activity, R.id.tv_apply));

        activity.findViewById(R.id.iv_setting).performClick();
        ExtraScreens.popup().findViewById(R.id.tv_edit).performClick();
        // Editing starts FamilyCreateActivity for a result, and its intent carries the current
        // name, which prefills the form.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        FamilyCreateActivity create = ExtraScreens.open(edit);
        assertEquals("星光", ((TextView) create.findViewById(R.id.et_family_name)).getText().toString());
        ((TextView) create.findViewById(R.id.et_family_name)).setText("星光闪闪");
        create.findViewById(R.id.ll_create).performClick();
        JsonRequest<?> modify = ExtraScreens.sent("https://live.service.example/v1/family/modify");
        assertEquals("星光闪闪", ExtraScreens.param(modify, "name"));
        assertNull(ExtraScreens.param(modify, "badge")); // only what changed is sent
        ExtraScreens.answer("https://live.service.example/v1/family/modify", "{\"err\":0}");
        // A successful modify finishes the edit screen with RESULT_OK.
        assertTrue(create.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).getResultCode());

        // the head alone is warned that leaving dissolves the family
        activity.findViewById(R.id.iv_setting).performClick();
        ExtraScreens.popup().findViewById(R.id.tv_quit).performClick();
        Dialog confirm = ExtraScreens.actionDialog(activity, "DialogFragment");
        // Because this user is the head, the leave message warns that the family will be
        // dissolved. The negative button closes the dialog and sends no exit.
        assertEquals("退出后家族将解散，确定吗？", ExtraScreens.message(confirm));
        confirm.findViewById(qsbk.app.core.R.id.negative).performClick();

        // Delivering the edit result makes the page send the detail request again. An error answer
        // naming the family as dissolved then finishes the page.
        shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_OK, null);
        ExtraScreens.answer(DETAIL, "{\"err\":-1913,\"err_msg\":\"家族已解散\"}");
        assertTrue(activity.isFinishing());
    }
}
