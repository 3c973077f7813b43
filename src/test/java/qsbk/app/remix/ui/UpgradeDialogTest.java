/*
 * Follows the update check from the main screen's held upgrade request to the UpgradeDialog
 * fragment. Its button starts UpdateService, which the test then runs itself to download from a
 * local HTTP server and hand the file to the installer. Setup makes the check possible: the user
 * is signed in, the app is not in review, and storage is mounted with permission to write, which
 * the download needs. The AppSettings update flag is set when a newer version is shown and cleared
 * by an upgrade tap or by an answer without a link. tearDown releases held requests and stops the
 * server if one was started.
 */
package qsbk.app.remix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.live.utils.RemixStorage;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.net.update.UpdateService;

/**
 * The update check the main screen makes: a newer version is shown in the upgrade dialog, whose
 * button downloads the package (UpdateService, FileDownloader) and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    private static final String UPGRADE = "https://api.videoapp.example/v1/upgrade";
    /**
     * The bytes served as the package, compared with the downloaded file byte for byte.
     */
    private static final byte[] APK = "a new version".getBytes(StandardCharsets.UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by serve, so tearDown checks for null before stopping it.
     */
    private HttpServer files;

    @Before
    public void setUp() {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        AppCheckUtils.isInReview = false; // the review check answered: not in review
        // Granted because the download writes its package to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
        if (files != null) files.stop(0);
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        String link = serve(APK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // force_upgrade is false, so the dialog can be closed.
        StartSetup.answer(UPGRADE, "{\"err\":0,\"title\":\"发现新版本\",\"sub_title\":\"2.0.0\",\"content\":\"修复了一些问题\","
                + "\"button\":\"立即升级\",\"download_link\":\"" + link + "\",\"force_upgrade\":false}");
        View dialog = dialog(main).getView();
        List<String> texts = StartSetup.texts(dialog);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("发现新版本", "2.0.0", "修复了一些问题", "立即升级")));
        // The close button is shown only when the upgrade is not forced.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close).getVisibility());
        assertTrue(AppSettings.INSTANCE.getUpdate());

        dialog.findViewById(R.id.dialog_upgrade).performClick();
        // The tap starts UpdateService with the link as APK_URL and clears the update flag.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(link, download.getStringExtra(UpdateService.APK_URL));
        assertFalse(AppSettings.INSTANCE.getUpdate());
        StartSetup.idle();
        // The dialog is removed after the looper runs, so the fragment search finds nothing.
        assertNull("the dialog closes", dialog(main));

        // Robolectric records but does not run started services, so the recorded intent is run
        // here.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Intent install = StartSetup.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The package is saved as Remix.apk under RemixStorage's root, and the installer gets it
        // through a content URI.
        assertArrayEquals(APK, Files.readAllBytes(new File(RemixStorage.getRoot(), "Remix.apk").toPath()));
    }

    @Test
    public void aDownloadThatIsNotWrittenIsAFailureAndNothingIsInstalled() throws Exception {
        String link = serve(APK);
        // With storage unmounted, the file cannot be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildService(UpdateService.class, new Intent().putExtra(UpdateService.APK_URL, link)).create().startCommand(0, 1);
        // A package that was not written is never handed to the installer, and a download-failure
        // toast is shown instead.
        assertNull(StartSetup.nextStarted());
        assertEquals(app.getString(R.string.net_download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpgradeCannotBeClosedAndAnAnswerWithoutLinksShowsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartSetup.answer(UPGRADE, "{\"err\":0,\"title\":\"发现新版本\",\"download_link\":\"https://static.liveapp.example/app.apk\",\"force_upgrade\":true}");
        UpgradeDialog forced = dialog(main);
        // force_upgrade true hides the close button and makes the dialog not cancelable.
        assertEquals(View.GONE, forced.getView().findViewById(R.id.close).getVisibility());
        assertFalse(forced.isCancelable());
        // Dismissed from code, since no tap can close it.
        forced.dismiss();
        StartSetup.idle();

        AppSettings.INSTANCE.setUpdate(true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An answer with no download_link shows no dialog and clears a flag left on from before.
        StartSetup.answer(UPGRADE, "{\"err\":0,\"cur_version\":\"1.0.0\"}");
        assertNull(dialog(again));
        assertFalse(AppSettings.INSTANCE.getUpdate());

        AppCheckUtils.isInReview = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // While the app is in review, the main screen sends no upgrade request at all.
        assertNull("no check while the app is in review", StartSetup.take(UPGRADE));
    }

    private static UpgradeDialog dialog(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The dialog is a fragment, so it is found among the main screen's fragments, or null
            // when there is none.
            if (fragment instanceof UpgradeDialog) return (UpgradeDialog) fragment;
        }
        return null;
    }

    /** Serves the bytes over HTTP on this machine; returns their address. */
    private String serve(byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the returned address.
        files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        files.createContext("/remix.apk", exchange -> {
            // Content-length is the body's exact length, so the download knows its size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        return "http://localhost:" + files.getAddress().getPort() + "/remix.apk";
    }
}
