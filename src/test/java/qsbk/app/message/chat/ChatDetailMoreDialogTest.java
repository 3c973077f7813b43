/*
 * Opens the chat with user 200, answers its user fetch with a followed user and receives one
 * message, then opens the more menu twice, answering the block-state request each time. The first
 * round, reported not blocked, checks the blacklist and follow labels and clears the chat record
 * through a confirmation dialog, waiting until both the shown list and the stored message are
 * gone. The second, reported blocked, checks the label and taps it, which must queue the unblock
 * request, since answering fails when none is queued.
 */
package qsbk.app.message.chat;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.message.IMTestEnv;
import qsbk.app.message.R;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMChatMessage;

/** The chat's more menu opens on the block state the server reports and offers to unfollow a followed user: clearing the record empties the chat, and a blocked user is unblocked. */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailMoreDialogTest {
    /**
     * Answered each time the menu opens, with is_block false the first time and true the second.
     */
    private static final String STATE = "https://api.live-app.example/v1/user/im/200/state";

    @After
    public void tearDown() throws InterruptedException {
        IMTestEnv.signOut();
    }

    /**
     * Polls until a fragment of the given type holds a dialog that is showing and returns it; it
     * serves both the more menu and the core library's confirmation dialog.
     */
    private static Dialog shown(FragmentActivity activity, Class<? extends DialogFragment> type) {
        Dialog[] dialog = new Dialog[1];
        IMTestEnv.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    dialog[0] = ((DialogFragment) f).getDialog();
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    @Test
    public void clearsTheChatAndUnblocks() throws Exception {
        IMTestEnv.start(true);
        IMManager manager = IMTestEnv.signIn();
        ChatDetailActivity activity = IMTestEnv.open(ChatDetailActivity.class, new Intent().putExtra("sessionId", "200"));
        // is_follow true is what the follow entry's unfollow label is checked against below.
        IMTestEnv.answer("https://api.service.example/v1/user/200", "{\"err\":0,\"user\":{\"name\":\"小红\",\"is_follow\":true}}");
        List<IMChatMessage> shown = ((IMMessageAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getData();
        IMTestEnv.receive("{\"type\":1,\"client_id\":\"r1\",\"fid\":\"200\",\"tid\":\"100\",\"ts\":1700000000000,"
                + "\"data\":{\"content\":\"你好\",\"theme\":0}}");
        IMTestEnv.waitFor(() -> shown.size() == 1);

        activity.findViewById(R.id.iv_action).performClick();
        // The block state is answered before the menu is looked for, and the blacklist label
        // checked next reflects this is_block value.
        IMTestEnv.answer(STATE, "{\"err\":0,\"is_block\":false}");
        Dialog more = shown(activity, ChatDetailMoreDialog.class);
        assertEquals("加入黑名单", ((TextView) more.findViewById(R.id.tv_blacklist)).getText().toString());
        assertEquals("取消关注", ((TextView) more.findViewById(R.id.tv_follow)).getText().toString());
        more.findViewById(R.id.tv_clear_chat_record).performClick();
        shown(activity, qsbk.app.core.widget.dialog.DialogFragment.class).findViewById(qsbk.app.core.R.id.positive).performClick();
        // Both the adapter's list and the local store must lose the message, so the clear reached
        // the database and not just the screen.
        IMTestEnv.waitFor(() -> shown.isEmpty() && manager.getLocalRepo().getMessageSync("r1") == null);

        activity.findViewById(R.id.iv_action).performClick();
        IMTestEnv.answer(STATE, "{\"err\":0,\"is_block\":true}");
        more = shown(activity, ChatDetailMoreDialog.class);
        assertEquals("移出黑名单", ((TextView) more.findViewById(R.id.tv_blacklist)).getText().toString());
        more.findViewById(R.id.tv_blacklist).performClick();
        // This answer fails when no unblock request was queued, so it is the check that the tap
        // sent one.
        IMTestEnv.answer("https://api.live-app.example/v1/user/im/200/unblock", "{\"err\":0}");
    }
}
