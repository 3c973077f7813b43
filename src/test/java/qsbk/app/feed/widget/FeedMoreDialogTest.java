/*
 * Opens FeedDetailActivity for post 5, answers its detail request with a chosen author, and taps
 * the more icon to show the dialog whose one action button is checked. With author 1001 the action
 * deletes: the dialog stays up until the op request is answered, then a toast shows and the detail
 * finishes with a "deleted" result. With author 7 it reports: no op request is sent and the detail
 * stays open.
 */
package qsbk.app.feed.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.Finger;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.FeedItem;
import qsbk.app.feed.R;
import qsbk.app.feed.ui.FeedDetailActivity;

/** The "more" menu of a post: its author deletes it, anyone else reports it. */
@RunWith(RobolectricTestRunner.class)
public class FeedMoreDialogTest {
    @Rule
    public final TestSetup app = new TestSetup();

    private FeedDetailActivity openPostBy(String author) throws Exception {
        // The id is put as a long.
        Intent intent = new Intent().putExtra("id", 5L);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        // Which action the menu offers depends on the author in this answer.
        TestSetup.answer("https://api.community.example/v1/community/5/detail",
                "{\"err\":0,\"data\":{\"id\":5,\"content\":\"今天去爬山\",\"author\":" + author + "}}");
        Finger.tap(detail.findViewById(R.id.iv_more));
        return detail;
    }

    /**
     * Read from the latest dialog each time, so it reflects the dialog showing now.
     */
    private static TextView action() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_action);
    }

    @Test
    public void theAuthorDeletesThePostAndTheDetailClosesAsDeleted() throws Exception {
        FeedDetailActivity detail = openPostBy("{\"id\":1001,\"source\":1,\"source_id\":1001}");
        assertEquals("删除", action().getText().toString());
        action().performClick();
        // The dialog stays open while the delete waits for the server.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // until the server confirms
        TestSetup.answer("https://api.service.example/v1/community/5/op", "{\"err\":0}");

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(detail.isFinishing());
        // The result intent carries status "deleted" and the post as a FeedItem, so the opener can
        // drop it.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("deleted", result.getStringExtra("status"));
        assertEquals(5, ((FeedItem) result.getSerializableExtra("data")).id);
    }

    @Test
    public void anotherUsersPostIsReportedWithoutDeleting() throws Exception {
        FeedDetailActivity detail = openPostBy("{\"id\":7,\"source\":1,\"source_id\":7,\"name\":\"小红\"}");
        assertEquals("举报", action().getText().toString());
        action().performClick();

        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Null here means reporting sent no op request.
        assertNull(TestSetup.request("https://api.service.example/v1/community/5/op"));
        assertFalse(detail.isFinishing());
    }
}
