package qsbk.app.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.message.IMTestEnv;
import qsbk.app.message.R;
import qsbk.app.message.cache.IMUserCache;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMGiftDetail;
import qsbk.app.message.model.IMText;
import qsbk.app.message.model.IMUser;
import qsbk.app.remix.ui.content.Screens;

/** The chat with a user (/im/session): a received message shows read; a sent one passes the server's check, is stored and, with no connection, shows failed; a gift is picked from its gift box and sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        IMTestEnv.signOut();
    }

    @Test
    public void receivesAndSendsTextMessages() throws Exception {
        IMTestEnv.start(true);
        IMManager manager = IMTestEnv.signIn();
        Intent intent = new Intent().putExtra("sessionId", "200").putExtra("from", "消息列表");
        ChatDetailActivity activity = IMTestEnv.open(ChatDetailActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<IMChatMessage> shown = ((IMMessageAdapter) list.getAdapter()).getData();

        IMTestEnv.receive("{\"type\":1,\"client_id\":\"r1\",\"fid\":\"200\",\"tid\":\"100\",\"session_type\":\"single\","
                + "\"ts\":1700000000000,\"data\":{\"content\":\"你好\",\"theme\":0}}");
        IMTestEnv.waitFor(() -> shown.size() == 1);
        assertEquals(new IMText("你好", 0), shown.get(0).getData());
        // the chat is open, so the message is stored read and counts as no unread
        assertEquals(IMChatMessage.STATE_READ, manager.getLocalRepo().getMessageSync("r1").getState());
        assertEquals(0, manager.getSessionUnreadNum("200"));

        EditText input = activity.findViewById(R.id.bottom_origin_edit_id);
        input.setText("  在吗 ");
        Screens.layOut(activity.getWindow().getDecorView());
        Finger.tap(activity.findViewById(R.id.bottom_input_send)); // 发送 shows once there is text
        IMTestEnv.answer("https://live.app.example/im/checkmsg", "{\"err\":0,\"consume\":0}");
        IMTestEnv.waitFor(() -> shown.size() == 2 && failShown(list, 0));
        IMChatMessage sent = shown.get(0);
        assertEquals(new IMText("在吗", 0), sent.getData());
        assertEquals("200", sent.getToId());
        assertEquals(IMChatMessage.STATE_ERROR, manager.getLocalRepo().getMessageSync(sent.getLocalId()).getState());
        assertEquals("", input.getText().toString());
        // the rows show what changed in their messages: each its own text, a failed one its fail icon
        input.setText("好的");
        activity.findViewById(R.id.bottom_input_send).performClick();
        IMTestEnv.answer("https://live.app.example/im/checkmsg", "{\"err\":0,\"consume\":0}");
        // the IM thread sets a message's state before the main thread rebinds its row
        IMTestEnv.waitFor(() -> shown.size() == 3 && failShown(list, 0) && failShown(list, 1));
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 0 ? "好的" : "在吗", ((TextView) row.findViewById(R.id.chat_text_right)).getText().toString());
        }
    }

    @Test
    public void theCallButtonShowsWhenTheServersTurnOneOnOneOnAndCallsFromATap() throws Exception {
        IMTestEnv.start(true);
        IMTestEnv.signIn();
        IMUserCache.put("200", new IMUser("200", "", "小美"));
        Intent intent = new Intent().putExtra("sessionId", "200");
        // the app's review check (the splash's) hears the servers' one-on-one switch
        AppCheckUtils.checkReviewStateIfNeed(IMTestEnv.open(ChatDetailActivity.class, intent), null, true);
        IMTestEnv.answer("https://api.service.example/v1/review/mask/info", "{\"err\":0,\"review\":0,\"show1v1\":1}");
        ChatDetailActivity activity = IMTestEnv.open(ChatDetailActivity.class, intent);
        Screens.layOut(activity.getWindow().getDecorView());
        Finger.tap(activity.findViewById(R.id.chat_take_call));
        IMTestEnv.answer("https://api.videochat.example/v1/onematch/anchor/info", "{\"err\":0,\"room_id\":0,\"price\":30}");
    }

    /** The list taken off the screen and put back: its row still follows its message. */
    @Test
    public void aRowFollowsItsMessageAfterTheListIsPutBack() throws Exception {
        IMTestEnv.start(true);
        IMTestEnv.signIn();
        ChatDetailActivity activity = IMTestEnv.open(ChatDetailActivity.class, new Intent().putExtra("sessionId", "200"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<IMChatMessage> shown = ((IMMessageAdapter) list.getAdapter()).getData();
        IMTestEnv.receive("{\"type\":1,\"client_id\":\"r1\",\"fid\":\"200\",\"tid\":\"100\",\"session_type\":\"single\","
                + "\"ts\":1700000000000,\"data\":{\"content\":\"你好\",\"theme\":0}}");
        IMTestEnv.waitFor(() -> shown.size() == 1);
        Screens.layOut(list);
        ViewGroup parent = (ViewGroup) list.getParent();
        parent.removeView(list);
        parent.addView(list);
        Screens.layOut(list);
        assertTrue(shown.get(0).getLiveData().hasActiveObservers());
    }

    /** The chat made from a user id, session type and input flag (not a contact) shows that chat. */
    @Test
    public void theChatMadeFromAUserIdShows() throws Exception {
        IMTestEnv.start(true);
        IMTestEnv.signIn();
        ChatDetailActivity activity = IMTestEnv.open(ChatDetailActivity.class, new Intent().putExtra("sessionId", "200"));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content_id,
                ChatToPersonFragment.Companion.newInstance("300", "single", false)).commitNow();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.chat_view).getVisibility());
    }

    /** Whether the row at the position, laid out, shows its fail icon. */
    private static boolean failShown(RecyclerView list, int position) {
        Screens.layOut(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row != null && row.itemView.findViewById(R.id.content_send_states_right).findViewById(R.id.chat_content_send_fail).isShown();
    }

    @Test
    public void aGiftIsPickedAndSentFromTheChatsGiftBox() throws Exception {
        IMTestEnv.start(true);
        IMTestEnv.signIn();
        TemplateUtils.instance().updateConfigInfo();
        IMTestEnv.answer("https://live.liveapp.example/v1/live/config", Screens.GIFT_CONFIG);
        ChatDetailActivity activity = IMTestEnv.open(ChatDetailActivity.class, new Intent().putExtra("sessionId", "200"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<IMChatMessage> shown = ((IMMessageAdapter) list.getAdapter()).getData();
        activity.findViewById(R.id.chat_send_gift).performClick();
        GiftBox box = activity.findViewById(R.id.gift_container);
        RecyclerView gifts = box.findViewById(R.id.gift_recycler_view);
        Screens.layOut(gifts);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        box.getGiftSendBtn().performClick();
        IMTestEnv.answer("https://live.app.example/im/checkmsg", "{\"err\":0,\"consume\":10}");
        IMTestEnv.waitFor(() -> shown.size() == 1);
        assertEquals(5, ((IMGiftDetail) shown.get(0).getData()).getGiftId());
    }

    /** Against the stand-in servers: the chat fetches its contact, and the user cache keeps their origin id (a call invite names it). */
    @Test
    public void theContactsOriginIdComesFromTheServers() throws Exception {
        org.junit.Assume.assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        IMTestEnv.start(false);
        IMTestEnv.signIn();
        qsbk.app.core.utils.AppHelper.getInstance().getUserInfoProvider().setToken(""); // user 100 has no session there
        org.json.JSONObject user = qsbk.app.live.LiveTestSupport.account().getJSONObject("user");
        String id = user.getString("id");
        IMTestEnv.open(ChatDetailActivity.class, new Intent().putExtra("sessionId", id));
        IMTestEnv.waitFor(() -> IMUserCache.get(id) != null
                && user.getString("name").equals(IMUserCache.get(id).getName()));
        assertEquals(user.getLong("id"), IMUserCache.get(id).getOriginId());
    }
}
