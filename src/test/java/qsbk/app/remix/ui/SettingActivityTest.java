/*
 * Drives SettingActivity and the phone-binding screen with requests held, so each server reply
 * comes from the test. Rows are reached with the tap helper, which scrolls them into view and
 * waits out the switch animation. Work measured or written in the background is polled: cache size
 * and deletion for up to two seconds, the log upload for up to ten. The log test runs only when a
 * system property names a file, since uploaded logs are counted in a "logs" folder beside that
 * file.
 */
package qsbk.app.remix.ui;

import qsbk.app.core.Finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import qsbk.app.core.TestSetup;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import qsbk.app.remix.util.AccountManager;

/**
 * Settings: signing out, switches kept here or on the server, clearing the cache, binding a phone,
 * uploading the logs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
    }

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void signingOutEndsTheSessionAndOpensSignIn() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The logout row's word lies over the row, and tapping it opens the same confirmation.
        tap(settings.findViewById(R.id.tv_logout)); // its word lies over the row and does the same
        StartSetup.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartSetup.texts(dialog).contains("确定退出登录吗？"));
        Finger.tap(StartSetup.find(dialog, "确定"));
        // Sign-out waits for the logout reply, then opens sign-in.
        StartSetup.answer("https://main-server.example/v1/user/logout", "{\"err\":0}");
        assertFalse(AccountManager.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
    }

    @Test
    public void switchesAreKeptOrAskedForAndTheCacheIsCleared() throws Exception {
        // Both switches start from known values, because AppSettings persists between tests.
        AppSettings.INSTANCE.setSaveTrafficMode(false);
        AppSettings.INSTANCE.setImActiveOn(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        // A file of 2 MiB in the cache dir, so the cache label reads exactly "2 M".
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        tap(settings.findViewById(R.id.iv_save_traffic_mode));
        // Save-traffic mode is kept only on the device, so the tap changes the setting with no
        // request.
        assertTrue(AppSettings.INSTANCE.getSaveTrafficMode());

        SwitchButton strangers = settings.findViewById(R.id.iv_chat_accept_stranger_message);
        tap(strangers);
        String url = "https://media-server.example/im/trigger/op";
        // Turning strangers' messages off is asked of the server with val "0".
        assertEquals("0", StartSetup.body(url).getString("val"));
        StartSetup.answer(url, "{\"err\":-1,\"err_msg\":\"稍后再试\"}");
        // When the server refuses, the switch turns back on and the stored setting keeps its old
        // value.
        assertTrue("refused: back on", strangers.isOn());
        assertTrue(AppSettings.INSTANCE.getImActiveOn());

        TextView size = settings.findViewById(R.id.tv_cache); // measured in the background
        // Polls for up to 100 × 20 ms, two seconds, running the main looper each time so the
        // background result can reach the label.
        for (int t = 0; t < 100 && !size.getText().toString().endsWith(" M"); t++) {
            Thread.sleep(20);
            StartSetup.idle();
        }
        assertEquals("2 M", size.getText().toString());
        tap(settings.findViewById(R.id.rl_clear_cache));
        // The label drops to "0 M" at once, while the deletion itself runs in the background and
        // is polled below.
        assertEquals("0 M", size.getText().toString());
        for (int t = 0; t < 100 && cached.exists(); t++) Thread.sleep(20);
        assertFalse(cached.exists());
    }

    @Test
    public void aPhoneIsBoundFromSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String api = "https://main-server.example/v1/userphonebind/";
        StartSetup.answer(api + "isbound", "{\"err\":0,\"code\":1,\"phone\":\"\"}");
        TextView mobile = settings.findViewById(R.id.tv_mobile);
        // With this isbound reply the row reads 未绑定 and stays tappable.
        assertEquals("未绑定", mobile.getText().toString());
        tap(settings.findViewById(R.id.rl_mobile_bind));
        Intent bind = StartSetup.nextStarted();
        MobileBindActivity binding = Robolectric.buildActivity(MobileBindActivity.class, bind).setup().get();
        ((EditText) binding.findViewById(R.id.et_phone)).setText("13800001111");
        Finger.tap(binding.findViewById(R.id.btn_get_code));
        // The entered number is sent as phone_number with the code request.
        assertEquals("13800001111", StartSetup.body(api + "getcode").getString("phone_number"));
        StartSetup.answer(api + "getcode", "{\"err\":0}");
        ((EditText) binding.findViewById(R.id.et_code)).setText("123456");
        Finger.tap(binding.findViewById(R.id.btn_bind));
        // The typed code is sent as ident_code with the bind request.
        assertEquals("123456", StartSetup.body(api + "bind").getString("ident_code"));
        StartSetup.answer(api + "bind", "{\"err\":0,\"phone\":\"13800001111\"}");
        assertTrue(binding.isFinishing());

        // The binding screen's result is delivered to settings by hand, because Robolectric does
        // not return results between built activities.
        shadowOf(settings).receiveResult(bind, Activity.RESULT_OK, shadowOf(binding).getResultIntent());
        assertEquals("已绑定 13800001111", mobile.getText().toString());
        // Once bound, the row shows the number and no longer opens the binding screen.
        assertFalse(settings.findViewById(R.id.rl_mobile_bind).isClickable());
    }

    @Test
    public void theLogsAreUploaded() throws Exception {
        // Skipped unless the property names a file, because received logs are counted in the
        // "logs" folder beside it.
        assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        File logs = new File(PathUtils.getLogPath());
        logs.mkdirs();
        Files.write(new File(logs, "app.log").toPath(), "日志".getBytes(StandardCharsets.UTF_8));
        File received = new File(new File(System.getProperty("servers.sms.file")).getParentFile(), "logs");
        // Counted before, so only the file this upload adds is checked.
        int before = count(received);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.tv_log_upload)); // its word lies over the row and does the same
        // Polls for up to 500 × 20 ms, ten seconds, for the success toast while the upload runs.
        for (int t = 0; t < 500 && !"日志上传成功".equals(ShadowToast.getTextOfLatestToast()); t++) {
            Thread.sleep(20);
            StartSetup.idle();
        }
        assertEquals("日志上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count(received));
    }

    @Test
    public void aNeverVerifiedAccountReadsNotVerified() throws Exception {
        StartSetup.signInOnServers();
        TextView auth = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_auth);
        // The status arrives from the server after the screen opens, so the test waits for the
        // text.
        TestSetup.waitFor(() -> "未认证".contentEquals(auth.getText()));
        assertEquals("未认证", auth.getText().toString());
    }

    private static int count(File dir) {
        // Counts received files whose names start with the app name and user 1001. A missing
        // folder lists as null and counts as 0.
        String[] names = dir.list((d, name) -> name.startsWith("remix_android-1001-"));
        return names == null ? 0 : names.length;
    }

    /** Scrolls the row into sight, as a finger would, and taps it. */
    private static void tap(View view) {
        // Asks the row's parents to scroll so the whole row is on screen. The idle then applies
        // that scroll before the tap.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(view);
        // Gives the 300 ms a switch's knob takes to slide, so the state read afterwards is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the knob slides over
    }
}
