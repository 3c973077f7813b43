/*
 * Checks how AppWebViewClient.shouldOverrideUrlLoading sorts links inside a plain activity. A link
 * to an APK file and a link with a non-http scheme both return true and start an ACTION_VIEW
 * activity that carries the exact link. An ordinary https page returns false and starts nothing.
 * Each check reads the next started intent from the activity's shadow, so the three calls must
 * stay in this order.
 */
package qsbk.app.core.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which links leave the page: APK files and non-http links go to other apps, web pages stay. */
@RunWith(RobolectricTestRunner.class)
public class AppWebViewClientTest {

    @Test
    public void apkAndNonHttpLinksOpenOutsideAndPagesLoadInPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);
        AppWebViewClient client = new AppWebViewClient();

        // The link ends in a query string, yet it still counts as an APK download, and the full
        // link, query included, is handed over.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://d.app.example/app.apk?v=2"));
        Intent apk = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("https://d.app.example/app.apk?v=2", apk.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business/?t=1"));
        Intent scheme = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://dl/business/?t=1", scheme.getDataString());
        assertTrue((scheme.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.app.example/page.html"));
        // getNextStartedActivity returns null once no started intent is left, so this shows that
        // the page link started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
