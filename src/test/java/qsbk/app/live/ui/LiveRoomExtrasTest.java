/*
 * Robolectric tests for a room's extras. The first test drives a room built from given JSON:
 * banners come from the room's activities list, and socket messages feed the picture pop-up and
 * the anchor's text decoration, each followed by a check of the resulting view or started intent.
 * The other two tests open a room against served endpoints and wait for the same kinds of views to
 * appear as the replies arrive.
 */
package qsbk.app.live.ui;

import qsbk.app.core.Finger;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.core.utils.TemplateUtils;
import android.graphics.Color;
import android.widget.TextView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;
import qsbk.app.live.widget.LivePicDialog;

/** A room's extras: activity banners from the room's data, picture pop-ups and the anchor's decorations from its socket; a stand-in server's room shows them. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomExtrasTest {

    @Test
    public void bannersAndPopupsLeadToTheirPages() {
        ExtraScreens.start();
        // Of the two activities, only the first has a picture; the second carries just an id and
        // is expected to be dropped.
        LivePullActivity room = ExtraScreens.room("{\"err\":0,\"roomID\":123,\"srvIP\":\"wss://socket.live.example/ws\",\"activities\":["
                + "{\"id\":1,\"pic_url\":\"https://img.example/a.png\",\"redirect_url\":\"https://act.example/a\",\"transparent\":1,"
                + "\"position\":\"bottom-right\",\"width\":0.2,\"height\":0.1},{\"id\":2}]}");
        FrameLayout banners = room.findViewById(R.id.fl_activities);
        assertEquals(1, banners.getChildCount()); // the banner without a picture is left out
        // Tapping the picture starts a web page whose url extra is the activity's redirect_url.
        Finger.tap(banners.getChildAt(0).findViewById(R.id.image));
        Intent web = ExtraScreens.started();
        assertEquals("https://act.example/a", web.getStringExtra("url"));
        // The close button removes the banner from the container, leaving it empty.
        Finger.tap(banners.getChildAt(0).findViewById(R.id.close));
        assertEquals(0, banners.getChildCount());

        // The message carries a picture in b and a web redirect in ru; it opens a picture dialog.
        ExtraScreens.message(room, "{\"p\":221,\"m\":{\"b\":\"https://img.example/p.png\",\"rt\":\"web\",\"ru\":\"https://act.example/p\"}}");
        Dialog picture = ShadowDialog.getLatestDialog();
        // A tap on the dialog's background both starts the redirect page and dismisses the dialog.
        Finger.tap(picture.findViewById(R.id.bg_container));
        assertEquals("https://act.example/p", ExtraScreens.started().getStringExtra("url"));
        assertFalse(picture.isShowing());

        // the anchor's decoration: a text sticker placed on the picture, then taken off
        ExtraScreens.answer(DomainConfig.getLiveDomain() + "/v1/live/config", "{\"err\":0,\"config\":{\"config_version\":8,"
                + "\"live_pendant\":{\"text_dec\":[{\"id\":3,\"type\":1,\"url\":\"https://img.example/w.png\"}]}}}");
        // The config reply above defines a text decoration with id 3, and this message refers to
        // it by i; it puts an EditText holding the message's text into the widget container.
        ExtraScreens.message(room, "{\"p\":226,\"m\":{\"i\":3,\"k\":1,\"l\":0.5,\"t\":0.5,\"s\":\"欢迎来玩\"}}");
        FrameLayout widgets = room.findViewById(R.id.live_widget_container);
        assertEquals("欢迎来玩", ((EditText) widgets.findViewById(R.id.widget_edit_text)).getText().toString());
        // A message whose k is -1 takes the decoration off again, emptying the container.
        ExtraScreens.message(room, "{\"p\":226,\"m\":{\"k\":-1}}");
        assertEquals(0, widgets.getChildCount());
    }

    @Test
    public void theServersRoomShowsItsBannerDecorationAndWidgets() throws Exception {
        LiveTestSupport.signInAtServers("看客");
        TemplateUtils.instance().updateConfigInfo(); // as the main screen's feed loads it before a room opens
        // The decoration has to be in the config before the room opens, so the wait finishes
        // first.
        LiveTestSupport.await(() -> TemplateUtils.instance().getLiveDecoration("star") != null);
        LivePullActivity room = LiveTestSupport.openServedRoom();
        // Served replies arrive on their own, so each check waits instead of asserting at once.
        LiveTestSupport.await(() -> ((FrameLayout) room.findViewById(R.id.fl_activities)).getChildCount() == 1);
        LiveTestSupport.await(() -> ((TextView) room.findViewById(R.id.tv_name)).getCurrentTextColor() == Color.parseColor("#FFD700")); // the star decoration
        assertEquals(3, TemplateUtils.instance().getLiveWidgetList("text_dec").size()); // what the anchor can place
    }

    @Test
    public void theServersVideoRoomPopsItsPictureUpForAViewer() throws Exception {
        LiveTestSupport.signInAtServers("看客");
        LivePullActivity room = LiveTestSupport.openServedRoom();
        // Other dialogs may be open too, so the picture dialog is found by type among all shown
        // dialogs.
        LiveTestSupport.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LivePicDialog));
        Dialog picture = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LivePicDialog).findFirst().get();
        Finger.tap(LiveTestSupport.layout(picture.getWindow().getDecorView()).findViewById(R.id.bg_container));
        Intent web; // the first top-up page a new account is shown comes first
        // Intents are drained in order until the week-star page is found or none are left, which
        // makes web null.
        do web = LiveTestSupport.started(room); while (web != null && !web.getStringExtra("url").endsWith("week_star.html"));
        // Passes only if the dialog was dismissed and the page was found.
        assertFalse(picture.isShowing() || web == null);
    }
}
