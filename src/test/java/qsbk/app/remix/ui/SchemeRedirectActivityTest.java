/*
 * Follows "remix" links the way the system would: the link is resolved through the manifest, the
 * test checks that it resolves to SchemeRedirectActivity, and then that screen is built from it.
 * The redirect must finish itself, and the test returns the screen it started. Links it can open
 * become a live room, an audio room, the video feed or a main-screen tab. Anything it cannot open,
 * including any link while signed out, ends on the main screen's live tab.
 */
package qsbk.app.remix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.util.AccountManager;

/** Links of the "remix" scheme open a live or audio room, a video, or a tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRedirectActivityTest {

    @Test
    public void linksOpenTheRoomTheVideoOrTheTabTheyName() {
        StartSetup.signIn(1001);
        // creator_id becomes the "userId" extra as a string, while source becomes the long
        // "liveUserSource".
        Intent live = follow("remix://live?creator_id=7&source=3");
        assertEquals(LivePullActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("7", live.getStringExtra("userId"));
        assertEquals(3L, live.getLongExtra("liveUserSource", 0));

        Intent audio = follow("remix://audio?creator_id=8&source=3");
        assertEquals(AudioRoomActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("8", audio.getStringExtra("userId"));

        Intent video = follow("remix://video?video_id=42");
        assertEquals(FeedActivity.class.getName(), video.getComponent().getClassName());
        // The video_id is parsed into the id of the Video passed as "article", so "42" becomes
        // 42L.
        assertEquals(42L, ((Video) video.getSerializableExtra("article")).id);

        Intent main = follow("remix://main?tab=follow");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("follow", main.getStringExtra("tab"));
    }

    @Test
    public void aLinkItCannotOpenFallsBackToTheHomeTab() {
        // An empty token means signed out. Every link then falls back, even the complete live link
        // that opens a room when signed in.
        AccountManager.getInstance().setToken("");
        for (String link : new String[]{"remix://live?creator_id=7&source=3", "remix://live?creator_id=7",
                "remix://video?video_id=4x", "remix://other"}) {
            Intent next = follow(link);
            assertEquals(link, MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(link, "live", next.getStringExtra("tab"));
        }
    }

    @Test
    public void aLiveLinkWhoseSourceIsNoNumberFallsBackToTheHomeTab() {
        StartSetup.signIn(1001);
        // Signed in, a source of "x" still falls back, so a bad number alone is enough.
        Intent next = follow("remix://live?creator_id=7&source=x");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("live", next.getStringExtra("tab"));
    }

    /** Opens the link as the system does (the manifest names the screen for the scheme) and returns the screen it leads to. */
    private static Intent follow(String link) {
        // The browsable category makes this the intent a browser would send for the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeRedirectActivity.class.getName(), handler.activityInfo.name);
        SchemeRedirectActivity redirect = Robolectric.buildActivity(SchemeRedirectActivity.class, view).setup().get();
        // The redirect must finish whichever way it goes, so no blank screen stays behind.
        assertTrue(link, redirect.isFinishing());
        return StartSetup.nextStarted();
    }
}
