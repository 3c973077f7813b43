/*
 * Tests CommentActivity as reached from a video page. Each test signs in through Screens, opens
 * video 7, clicks its comment bar and builds the activity from the Intent the page started, then
 * answers the held list request by URL with a JSON body. Adding, replying, deleting and reporting
 * are driven through the input, the row sheet, the long-press dialog and the confirm dialogs. They
 * are checked through the request bodies taken from Screens, the count in the title and the
 * RecyclerView's items. Screens.holdRequests runs before each test and Screens.reset after it.
 */
package qsbk.app.remix.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.Finger;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.content.Screens;

/** The comments of a short video, opened from its page: the list, adding, replying, deleting, reporting. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * One comment, id 31 by author 300, on video 7; total is a string that the title shows as 1条评论
     * (one comment). The two-comment list is derived from this by text replacement, so its quoted
     * "1" and its closing "}]}" must each occur only once.
     */
    private static final String ONE_COMMENT = "{\"err\":0,\"total\":\"1\",\"vote_count\":3,\"comments\":[{\"id\":31,"
            + "\"pic_id\":7,\"content\":\"好看\",\"created_at\":1700000000000,"
            + "\"author\":{\"id\":300,\"source\":1,\"source_id\":300,\"name\":\"路人\"}}]}";

    @Before
    public void setUp() {
        Screens.holdRequests();
    }

    @After
    public void tearDown() {
        Screens.reset();
    }

    private CommentActivity openComments(long viewer) throws Exception {
        return openComments(viewer, ONE_COMMENT);
    }

    /**
     * Viewer 100 is not the video's author; 200 is, as the creator_id 200 in the report body
     * shows.
     */
    private CommentActivity openComments(long viewer, String list) throws Exception {
        Screens.signIn(viewer, "看客");
        Activity video = Screens.openVideo7(1);
        Screens.later();
        video.findViewById(R.id.ll_comment).performClick();
        // Built from the Intent the video page started, so it carries whatever the page put on it.
        CommentActivity comments = Screens.open(Screens.nextStarted(video));
        Screens.answer("https://api.app.example/v1/pic/7/comment/list", list);
        // Laid out after the answer so the rows have view holders before they are looked up.
        Screens.layOut(comments.findViewById(R.id.recyclerview));
        return comments;
    }

    @Test
    public void commentsOfAVideoAreListedAndANewOneIsAdded() throws Exception {
        CommentActivity activity = openComments(100);
        assertEquals("1条评论", title(activity));
        assertEquals("好看", rowText(activity, 0));

        input(activity).setText("不错");
        activity.findViewById(R.id.send).performClick();
        Request<?> add = Screens.take("https://api.app.example/v1/pic/7/comment/add");
        assertEquals("不错", Screens.body(add).getString("content"));
        // comment_count 2 sets the title, the new comment takes row 0, and the input is emptied.
        Screens.answer(add, "{\"err\":0,\"id\":32,\"vote_count\":3,\"comment_count\":2}");
        assertEquals("2条评论", title(activity));
        assertEquals("不错", rowText(activity, 0));
        assertEquals("", input(activity).getText().toString());
    }

    @Test
    public void theVideosAuthorDeletesAComment() throws Exception {
        CommentActivity activity = openComments(200);
        // When the author clicks a row, a sheet opens with a delete button, and delete asks for
        // confirmation first.
        row(activity, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheet_bt_deleteComment).performClick();
        Dialog confirm = Screens.actionDialog(activity);
        assertEquals("确定删除这条评论吗？", ((TextView) confirm.findViewById(qsbk.app.core.R.id.message)).getText().toString());
        confirm.findViewById(qsbk.app.core.R.id.positive).performClick();

        // The row is gone and the count is 0 before the server answers; the 删除成功 (deleted) toast
        // appears only after the answer.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("0条评论", title(activity));
        Screens.answer("https://api.app.example/v1/pic/7/comment/31/delete", "{\"err\":0,\"comment_count\":0}");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aViewerRepliesToACommentAndReportsIt() throws Exception {
        CommentActivity activity = openComments(100);
        // For a viewer who is not the author, a click makes the input a reply to that comment:
        // ref_id is the comment id 31 and reply_to its author 300.
        row(activity, 0).performClick();
        assertEquals("回复 路人: ", input(activity).getHint().toString());
        input(activity).setText("同感");
        activity.findViewById(R.id.send).performClick();
        JSONObject reply = Screens.body(Screens.take("https://api.app.example/v1/pic/7/comment/add"));
        assertEquals("31", reply.getString("ref_id"));
        assertEquals("300", reply.getString("reply_to"));

        // A long press offers a report. The body carries type 1, the viewer 100 as informer and
        // the author 200 as creator, and err 0 removes the comment from the list.
        row(activity, 0).performLongClick();
        Screens.actionDialog(activity).findViewById(qsbk.app.core.R.id.positive).performClick();
        Request<?> report = Screens.take("https://api.app.example/v1/pic/7/comment/31/report");
        JSONObject sent = Screens.body(report);
        assertEquals("1", sent.getString("type"));
        assertEquals("100", sent.getString("informer_id"));
        assertEquals("200", sent.getString("creator_id"));
        Screens.answer(report, "{\"err\":0}");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void twoReportsAnsweredInTurnRemoveBothComments() throws Exception {
        CommentActivity activity = openComments(100, ONE_COMMENT.replace("\"1\"", "\"2\"").replace("}]}", "},"
                + "{\"id\":33,\"pic_id\":7,\"content\":\"一般\",\"created_at\":1700000000000,"
                + "\"author\":{\"id\":301,\"source\":1,\"source_id\":301,\"name\":\"路人乙\"}}]}"));
        assertEquals("2条评论", title(activity));
        // Both reports are sent before either is answered, so the list changes between the first
        // answer and the second.
        for (int row = 0; row < 2; row++) {
            row(activity, row).performLongClick();
            Finger.tap(Screens.actionDialog(activity).findViewById(qsbk.app.core.R.id.positive));
        }
        Request<?> first = Screens.take("https://api.app.example/v1/pic/7/comment/31/report");
        Request<?> second = Screens.take("https://api.app.example/v1/pic/7/comment/33/report");
        Screens.answer(first, "{\"err\":0}");
        Screens.answer(second, "{\"err\":0}"); // the second comment now stands first
        // Both rows are gone, so each answer found its comment by id and not by the row it held
        // when reported.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("0条评论", title(activity));
    }

    @Test
    public void aListThatFailsShowsTheErrorAndACommentRefusedForNoPhoneAsksToBindOne() throws Exception {
        Screens.signIn(100, "看客");
        Activity video = Screens.openVideo7(3);
        Screens.later();
        video.findViewById(R.id.ll_comment).performClick();
        CommentActivity activity = Screens.open(Screens.nextStarted(video));
        // three blank rows stand in until the list arrives
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // err -1 with a message: the three placeholders are removed and the empty view is shown.
        Screens.answer("https://api.app.example/v1/pic/7/comment/list", "{\"err\":-1,\"err_msg\":\"服务繁忙\"}");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        input(activity).setText("第一");
        activity.findViewById(R.id.send).performClick();
        // err -1511 shows its err_msg in a dialog whose positive button starts MobileBindActivity,
        // checked here by class name.
        Screens.answer("https://api.app.example/v1/pic/7/comment/add", "{\"err\":-1511,\"err_msg\":\"请先绑定手机\"}");
        Dialog bind = Screens.actionDialog(activity);
        assertEquals("请先绑定手机", ((TextView) bind.findViewById(qsbk.app.core.R.id.message)).getText().toString());
        bind.findViewById(qsbk.app.core.R.id.positive).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals("qsbk.app.remix.ui.mobilebind.MobileBindActivity", next.getComponent().getClassName());
    }

    private static EditText input(Activity activity) {
        // Looked up inside the comment bar, because each row's text view also has the id
        // R.id.comment.
        return activity.findViewById(R.id.ll_comment).findViewById(R.id.comment);
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Laid out before each lookup: a list changed since its last layout has no view holders
        // for its new positions, and the lookup would return null.
        Screens.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    static String rowText(Activity activity, int row) {
        return ((TextView) row(activity, row).findViewById(R.id.comment)).getText().toString();
    }
}
