/*
 * Receives three text messages from two senders, waits for the engine's unread counts, then hosts
 * the conversation list fragment in a bare activity and reads its rows back as contact-to-badge
 * maps. It taps mark-all-read and confirms the dialog, then long-presses a row and confirms the
 * delete, checking after each step both the rows and the manager's counts or contact. Every check
 * polls through the test environment's wait, since the engine's results reach the screen from
 * other threads.
 */
package qsbk.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.message.manager.IMManager;
import qsbk.app.message.widget.IMContactItemView;

/** The conversation list: newest first with unread badges; marking all read clears them; a long press deletes a conversation. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTabFragmentTest {

    @After
    public void tearDown() throws InterruptedException {
        // Closes the activity this test opened and signs the engine out, so neither carries into
        // the next test.
        IMTestEnv.signOut();
    }

    /**
     * Builds a single-chat text from the given sender to user 100 whose content is its own id, so
     * a row's description names the message it shows ("b1" below).
     */
    private static String text(String id, String from, long ts) {
        return "{\"type\":1,\"client_id\":\"" + id + "\",\"fid\":\"" + from + "\",\"tid\":\"100\",\"session_type\":\"single\","
                + "\"ts\":" + ts + ",\"data\":{\"content\":\"" + id + "\",\"theme\":0}}";
    }

    /** Contact id to its badge text ("" when the badge is hidden), in list order. */
    private static Map<String, String> rows(RecyclerView list) {
        // Lays the list out at a fixed 1080 by 1920 on every call, so its children exist and
        // reflect the adapter's latest data before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an IMContactItemView under R.id.item are skipped, so only contact
            // rows enter the map.
            View item = list.getChildAt(i).findViewById(R.id.item);
            if (item instanceof IMContactItemView) {
                IMContactItemView row = (IMContactItemView) item;
                rows.put(row.getNameView().getText().toString(),
                        row.getNotifyView().getVisibility() == View.VISIBLE ? row.getNotifyView().getText().toString() : "");
            }
        }
        return rows;
    }

    private static void confirm(FragmentActivity activity) {
        // A one-element array lets the lambda hand the found dialog out; when several
        // DialogFragments are present, the last one iterated wins.
        DialogFragment[] shown = new DialogFragment[1];
        IMTestEnv.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) {
                    shown[0] = (DialogFragment) f;
                }
            }
            return shown[0] != null;
        });
        // Clicks the dialog's positive button, confirming the action that opened it.
        shown[0].getDialog().findViewById(qsbk.app.core.R.id.positive).performClick();
    }

    @Test
    public void listsConversationsMarksAllReadAndDeletes() throws Exception {
        IMTestEnv.start(true);
        IMManager manager = IMTestEnv.signIn();
        IMTestEnv.receive(text("a1", "200", 1700000000000L));
        IMTestEnv.receive(text("a2", "200", 1700000001000L));
        IMTestEnv.receive(text("b1", "300", 1700000002000L));
        // All three messages must be stored (200 with 2 unread, 300 with 1) before the list opens.
        IMTestEnv.waitFor(() -> manager.getSessionUnreadNum("200") == 2 && manager.getSessionUnreadNum("300") == 1);

        FragmentActivity activity = IMTestEnv.open(FragmentActivity.class, new Intent());
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NewMessageTabFragment.newInstance()).commitNow();
        RecyclerView list = activity.findViewById(R.id.im_contact_view);
        Map<String, String> expected = new LinkedHashMap<>();
        // Map equality ignores order, so this compares each contact's badge; which row sits where
        // is checked only through child index 1 below.
        expected.put("300", "1");
        expected.put("200", "2");
        IMTestEnv.waitFor(() -> rows(list).equals(expected));
        assertEquals("b1", ((TextView) list.getChildAt(1).findViewById(R.id.desc)).getText().toString());

        // Mark-all-read asks for confirmation; afterwards both badges are hidden and the overall
        // unread count reaches 0.
        activity.findViewById(R.id.iv_message_have_read).performClick();
        confirm(activity);
        expected.put("300", "");
        expected.put("200", "");
        IMTestEnv.waitFor(() -> rows(list).equals(expected) && manager.getImUnreadNum().getValue() == 0);

        // Child index 1 is contact 300's row, as the b1 check showed; its long press asks to
        // delete, and afterwards the row is gone and the manager no longer has the contact.
        list.getChildAt(1).findViewById(R.id.item).performLongClick();
        confirm(activity);
        expected.remove("300");
        IMTestEnv.waitFor(() -> rows(list).equals(expected));
        assertNull(manager.getContact("300"));
    }
}
