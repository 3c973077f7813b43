/*
 * Runs the router's own services against a local HTTP server: the full-screen web page opens only
 * when its address answers, a browser link leaves the app as a VIEW intent, and an old path
 * reaches its new screen. The server records each path it is asked for. TestSetup.started reports
 * the next activity started, or null after about two seconds of polling.
 */
package qsbk.app.core.arouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.TestSetup;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.live.ui.LivePullActivity;

/** The router's own services: the full-screen page's address check, browser links and old paths. */
@RunWith(RobolectricTestRunner.class)
public class RouterServicesTest {
    @Rule
    public final TestSetup app = new TestSetup();
    private HttpServer server;
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, on loopback only, so parallel runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // Answers 200 only for /ok.html and 404 for every other path; -1 sends no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok.html") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aFullScreenPageOpensOnlyWhenItsAddressAnswers() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        FullScreenWebActivity.launch(null, base + "/gone.html");
        // An address that answers 404 opens no activity and shows the unavailable-page toast.
        assertNull(TestSetup.started());
        assertEquals("网页地址不可用", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        FullScreenWebActivity.launch(null, "ftp://files.app.example/a.html");
        assertNull(TestSetup.started());
        assertEquals("网页地址不可用", ShadowToast.getTextOfLatestToast());
        // The server was asked only for the first address, so the ftp link was refused without any
        // request to it.
        assertEquals(List.of("/gone.html"), asked);

        FullScreenWebActivity.launch(null, base + "/ok.html");
        Intent page = TestSetup.started();
        FullScreenWebActivity activity = Robolectric.buildActivity(FullScreenWebActivity.class, page).setup().get();
        // The loaded URL has an appname query appended, taken from the app_name string.
        assertEquals(base + "/ok.html?appname=" + activity.getString(R.string.app_name),
                shadowOf(activity.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void browserLinksLeaveTheAppAndOldPathsReachTheirNewScreens() throws Exception {
        ARouter.getInstance().build(Uri.parse("/web/browser?url=https%3A%2F%2Fm.app.example%2Fa.html")).navigation();
        Intent browser = TestSetup.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.app.example/a.html", browser.getDataString());
        // A second started() returns null, so the link started exactly one activity.
        assertNull(TestSetup.started());

        // The old /live/web path is rewritten to /live/detail with next=web, as in
        // PathReplaceServiceImplTest, and opens LivePullActivity with the rewritten address in the
        // RAW_URI extra.
        ARouter.getInstance().build(Uri.parse("/live/web?url=https%3A%2F%2Fm.app.example%2Fb.html&id=9")).navigation();
        Intent room = TestSetup.started();
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
        Uri replaced = Uri.parse(room.getStringExtra(ARouter.RAW_URI));
        assertEquals("/live/detail", replaced.getPath());
        assertEquals("web", replaced.getQueryParameter("next"));
        assertEquals("https://m.app.example/b.html", replaced.getQueryParameter("url"));
    }
}
