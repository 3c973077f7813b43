package qsbk.app.message.chat;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.message.IMTestEnv;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.ContactConversation;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMOvoInvite;
import qsbk.app.message.model.IMText;
import qsbk.app.remix.StartSetup;

/**
 * An anchor calling a user (the call's route) invites the user through chat: an anchor not yet
 * online first opens a room and puts calls on hold, then sends the invite card; once online the
 * invite goes at once, as plain text when the server asks for the downgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class OvoInviteServiceProviderTest {
    private static final String VALID = "https://live.app.example/v1/onematch/invite_call/valid";
    private static final String CHECK = "https://live.app.example/im/checkmsg";

    @After
    public void tearDown() throws InterruptedException {
        IMTestEnv.signOut();
    }

    /** The anchor calls the user: the call's route hands the anchor the invite dialog, which shows its buttons; the given one is tapped. */
    private static void invite(FragmentActivity activity, Ovo ovo, int button, String... shown) {
        ARouter.getInstance().build("/ovo/detail").withSerializable("data", ovo).withString("from", "主页").navigation(activity);
        IMTestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(shown), StartSetup.texts(dialog.getWindow().getDecorView()));
        qsbk.app.core.Finger.tap(dialog.findViewById(button));
    }

    /** The conversation's last message once it is of the type and, sent with no connection, failed. */
    private static IMChatMessage lastMessageTo(IMManager manager, String contactId, int type) {
        IMChatMessage[] last = new IMChatMessage[1];
        IMTestEnv.waitFor(() -> {
            for (ContactConversation c : manager.getAllContactData().getValue()) {
                if (c.getContact().getContactId().equals(contactId) && c.getMessage() != null && c.getMessage().getType() == type
                        && c.getMessage().getState() == IMChatMessage.STATE_ERROR) {
                    last[0] = c.getMessage();
                }
            }
            return last[0] != null;
        });
        return last[0];
    }

    @Test
    public void invitesWithARoomThenAtOnce() throws Exception {
        IMTestEnv.start(true);
        IMManager manager = IMTestEnv.signIn();
        AppSettings.INSTANCE.setOvoRoomId(0);
        AppSettings.INSTANCE.setOvoPrivilege(1);
        FragmentActivity activity = IMTestEnv.open(ChatDetailActivity.class, new Intent().putExtra("sessionId", "500"));
        Ovo ovo = new Ovo();
        ovo.author = new User();
        ovo.author.id = ovo.author.originId = ovo.author.platformId = 500;

        invite(activity, ovo, qsbk.app.live.R.id.ovo_invite_dialog_tv_open_and_invite, "开启视频通话并邀请", "取消");
        IMTestEnv.answer("https://live.videochat.example/v1/onematch/create1v1", "{\"err\":0,\"roomID\":55}");
        IMTestEnv.answer("https://live.app.example/v1/onematch/call_on_hold/switch", "{\"err\":0}");
        IMTestEnv.answer(VALID, "{\"err\":0,\"data\":{\"msg_downgrade\":0,\"price\":30,\"price_desc\":\"30钻石/分钟\"}}");
        IMTestEnv.answer(CHECK, "{\"err\":0}");
        IMOvoInvite card = (IMOvoInvite) lastMessageTo(manager, "500", 9).getData();
        assertEquals(30, card.getPrice());
        assertEquals("30钻石/分钟", card.getPriceDesc());
        assertEquals(55, AppSettings.INSTANCE.getOvoRoomId());

        invite(activity, ovo, qsbk.app.live.R.id.ovo_invite_dialog_tv_invite, "邀请视频通话", "视频通话设置", "取消");
        IMTestEnv.answer(VALID, "{\"err\":0,\"data\":{\"msg_downgrade\":1}}");
        IMTestEnv.answer(CHECK, "{\"err\":0}");
        assertEquals(new IMText("邀请你视频通话", 0), lastMessageTo(manager, "500", 1).getData());
    }
}
