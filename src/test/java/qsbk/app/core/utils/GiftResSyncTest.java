package qsbk.app.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import qsbk.app.core.TestSetup;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.okhttp.OkHttpHelper;

/**
 * A new gift config brings its gifts' animations: each zip is downloaded, checked against its md5,
 * unpacked under the gift's id (frames scrambled) and recorded; a zip that fails its md5 is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftResSyncTest {
    @Rule
    public final TestSetup app = new TestSetup();
    private HttpServer server;
    private final List<String> synced = new CopyOnWriteArrayList<>();
    /** Held here: the sync keeps its listener only softly. */
    private final GiftResSync.GiftResSyncListener listener = synced::add;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void theServersLargeGiftBringsItsAnimation() throws Exception {
        qsbk.app.live.LiveTestSupport.signInAtServers("看客");
        freshStart();
        GiftResSync.setGiftResSyncListener(listener);
        AppHelper.getInstance().loadGiftConfig();
        TestSetup.waitFor(() -> synced.contains("3")); // 跑车
        assertTrue(GiftResDownloadStore.instance().isGiftResDownloaded("giftId_", 3L));
        assertTrue(new File(PathUtils.getGiftPath() + "3").list().length > 0);
    }

    /** A fresh start of the app as far as the sync goes: its files' root and an empty download folder. */
    public static void freshStart() throws Exception {
        PathUtils.setRootPath(AppHelper.getInstance().getAppContext().getFilesDir() + "/Remix");
        // the sync and its downloader keep their state for the life of the process; here each
        // test is a fresh start of the app
        for (String name : new String[]{"mLastUpdateTime", "mDownloadPathFile", "hasNewTask", "buildingTask"}) {
            Field field = GiftResSync.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("hasNewTask") ? (Object) true : name.equals("buildingTask") ? (Object) false
                    : field.getType() == long.class ? (Object) 0L : null);
        }
        // the download folder, as an app that has run before has it (parallel downloads that both
        // make it fail one of them, to be tried again a minute later)
        assertTrue(new File(PathUtils.getDownloadTempPath()).mkdirs());
        Field downloader = OkDownload.class.getDeclaredField("singleton");
        downloader.setAccessible(true);
        downloader.set(null, null);
        OkDownload.setSingletonInstance(new OkDownload.Builder(AppHelper.getInstance().getAppContext())
                .connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(OkHttpHelper.getDownloadOkHttpClientBuilder()))
                .build());
    }

    @Test
    public void animationsAreDownloadedCheckedAndUnpacked() throws Exception {
        freshStart();
        byte[] frame = new byte[150];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("frame.png"));
            out.write(frame);
        }
        byte[] bytes = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger served = new AtomicInteger();
        server.createContext("/gift/", exchange -> {
            // a file host as the downloader expects one: ranges answered with 206
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = bytes.length - 1;
            if (range != null) {
                String[] ends = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            exchange.getResponseBody().write(bytes, from, to - from + 1);
            exchange.close();
            if (to - from + 1 == bytes.length) {
                served.incrementAndGet();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/gift/";
        String md5 = hex(MessageDigest.getInstance("MD5").digest(bytes));
        GiftResSync.setGiftResSyncListener(listener);

        AppHelper.getInstance().loadGiftConfig();
        TestSetup.answer(DomainConfig.getLiveDomain() + "/v1/live/config", "{\"err\":0,\"config\":{\"config_version\":7,\"all_gift_data\":{"
                + "\"1\":{\"gd\":1,\"gn\":\"玫瑰\",\"ga\":[{\"zip\":\"" + base + "1.zip\",\"md5\":\"" + md5 + "\"}]},"
                + "\"2\":{\"gd\":2,\"gn\":\"跑车\",\"ga\":[{\"zip\":\"" + base + "2.zip\",\"md5\":\"0123456789abcdef0123456789abcdef\"}]}}}}");
        File bad = new File(PathUtils.getDownloadTempPath(), "0123456789abcdef0123456789abcdef");
        // the zip that fails its md5 is deleted once handled
        TestSetup.waitFor(() -> synced.contains("1") && served.get() == 2 && !bad.exists());

        assertEquals(List.of("1"), synced);
        assertTrue(GiftResDownloadStore.instance().isGiftResDownloaded(md5, "giftId_", 1L));
        byte[] kept = Files.readAllBytes(new File(PathUtils.getGiftPath() + "1/frame.ecp").toPath());
        for (int i = 0; i < 100; i++) {
            kept[i] = (byte) (kept[i] ^ i);
        }
        assertArrayEquals(frame, kept);
        assertFalse(GiftResDownloadStore.instance().isGiftResDownloaded("giftId_", 2L));
        assertFalse(new File(PathUtils.getGiftPath() + "2").exists());
    }

    private static String hex(byte[] digest) {
        StringBuilder text = new StringBuilder();
        for (byte b : digest) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
