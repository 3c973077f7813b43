/*
 * Drives the login, code sign-in and password sign-in screens under Robolectric while StartSetup
 * holds every network request, so each test can read a request's URL or JSON body and then feed it
 * a fixed reply. Each test starts signed out, so any isLogin() that turns true proves the reply
 * signed the user in. The flows chain screens by catching the Intent a click started, building the
 * next activity from that Intent and later passing a result back with receiveResult. This shows
 * how the earlier screen closes.
 */
package qsbk.app.remix.ui.login;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.util.AccountManager;

/** Signing in from the sign-in screen, and the checks and outcomes the sign-in screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared prefix of the getcode, codesignin and retrieve endpoints; the tests build each held
     * request's URL by appending the endpoint name.
     */
    private static final String API = "https://api.liveapp.example/v1/user/phone/";
    /**
     * User fragment spliced into sign-in and refresh replies; its source_id 7 is why the account
     * refresh is answered at user/7 and why the saved last-login uid becomes "7".
     */
    private static final String USER = "\"user\":{\"source\":1,\"source_id\":7,\"platform_id\":7,\"name\":\"小明\",\"head_url\":\"https://img.example/7.jpg\"}";

    @Before
    public void setUp() {
        // Clears any account left by an earlier test so the isLogin() checks start from false.
        StartSetup.signOut();
        // Requests are queued rather than sent, so take, body and answer can act on them in order.
        StartSetup.holdRequests();
    }

    @After
    public void tearDown() {
        // Releases whatever this test left held so it cannot reach the next test.
        StartSetup.releaseRequests();
    }

    @Test
    public void phoneAndCodeSignInSignsTheUserInAndClosesSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_user_protocol)).setChecked(true);
        // The agreement box is ticked first; with it unticked the same click only shows a toast
        // and starts nothing, as the next test shows.
        login.findViewById(R.id.btn_phone).performClick(); // one-click is refused: code sign-in opens
        // This Intent is used twice: to build RegisterActivity and, at the end, to hand its result
        // back to the login screen.
        Intent next = StartSetup.nextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13800001111");
        register.findViewById(R.id.btn_get_code).performClick();
        // The code request for sign-in carries source=codesign in its URL, which tells it apart
        // from the reset flow's request.
        assertTrue(StartSetup.take(API + "getcode").getUrl().contains("source=codesign"));
        // Only after a reply with err 0 does the button turn disabled and show a countdown: digits
        // followed by "s", as the regex checks.
        StartSetup.answer(API + "getcode", "{\"err\":0}");
        TextView getCode = register.findViewById(R.id.btn_get_code);
        assertTrue(!getCode.isEnabled() && getCode.getText().toString().matches("\\d+s")); // counting down

        ((EditText) register.findViewById(R.id.et_code)).setText("123456");
        register.findViewById(R.id.btn_register).performClick();
        // body parses the held request's JSON body, where the typed phone and code must appear
        // unchanged.
        JSONObject body = StartSetup.body(API + "codesignin");
        assertEquals("13800001111", body.getString("phone_number"));
        assertEquals("123456", body.getString("ident_code"));
        // isnewid 1 makes the success toast the registration one, and the token signs the user in
        // right away.
        StartSetup.answer(API + "codesignin", "{\"err\":0,\"token\":\"tk\",\"isnewid\":1," + USER + "}");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance().isLogin());
        // the account is refreshed and the tab config read before the screen closes
        StartSetup.answer("https://api.videoapp.example/v1/user/7", "{\"err\":0," + USER + "}");
        StartSetup.answer("https://api.app.example/v1/launch/stay/tab_v2", "{\"err\":0}");
        // The screen finishes only once both the account refresh and the tab config replies have
        // arrived.
        assertTrue(register.isFinishing());
        assertEquals(RESULT_OK, shadowOf(register).getResultCode());

        // Feeding RESULT_OK back under the original Intent is what makes the login screen close as
        // well.
        shadowOf(login).receiveResult(next, RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInWaitsForTheAgreementAndPartnerAppsThatAreMissingAreNamed() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox agreed = login.findViewById(R.id.cb_user_protocol);
        // With the agreement unticked, every sign-in button should stop at the toast.
        agreed.setChecked(false);
        login.findViewById(R.id.btn_phone).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the refused click left the user on the login screen.
        assertNull(StartSetup.nextStarted());

        agreed.setChecked(true);
        login.findViewById(R.id.btn_wechat).performClick();
        // Runs the main looper so the posted message is in the window; texts then collects every
        // visible string under the decor view.
        StartSetup.idle();
        assertTrue(StartSetup.texts(login.getWindow().getDecorView()).contains("未安装微信"));
        login.findViewById(R.id.btn_qq).performClick(); // QQ's SDK reports an error: the "preparing" dialog goes
        StartSetup.idle();
        assertTrue(StartSetup.texts(login.getWindow().getDecorView()).contains("QQ授权失败"));
        // The latest dialog is the preparing one, which must be dismissed once the error arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login.findViewById(R.id.btn_qiubai).performClick();
        assertEquals("未安装关联应用或版本不支持", ShadowToast.getTextOfLatestToast());
        // None of the three partner routes got as far as the server sign-in request.
        assertNull(StartSetup.take("https://api.videoapp.example/v1/user/signin"));
    }

    @Test
    public void codeSignInChecksPhoneAndCodeBeforeAsking() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = register.findViewById(R.id.et_phone);
        EditText code = register.findViewById(R.id.et_code);
        // Each row is phone, code, expected message. An empty code means the get-code button is
        // pressed, so only the phone is checked; otherwise the register button checks the code
        // too. For example, "12345" passes the space check and is then rejected as wrong.
        String[][] cases = {
                {"1380000 111", "", "手机号不能包含空格"},
                {"1380000111", "", "手机号应为11位"},
                {"1380000111a", "", "手机号格式不正确"},
                {"13800001111", "12 456", "验证码不能包含空格"},
                {"13800001111", "12345", "验证码错误"},
        };
        for (String[] c : cases) {
            phone.setText(c[0]);
            code.setText(c[1]);
            register.findViewById(c[1].isEmpty() ? R.id.btn_get_code : R.id.btn_register).performClick();
            StartSetup.idle();
            assertTrue(c[2], StartSetup.texts(register.getWindow().getDecorView()).contains(c[2]));
            // Waiting three seconds lets the message go, so the next case cannot pass on the
            // previous case's text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the message goes
        }
        // Every case was refused before any request to the phone endpoints was made.
        assertNull(StartSetup.take(API));
    }

    @Test
    public void resetPasswordSendsTheNewPasswordHashedAndKeepsTheSignInChoices() throws Exception {
        // from=forgetPwd puts the screen in reset mode, which shows the password row; content
        // fills in the phone number.
        Intent forget = new Intent().putExtra("from", "forgetPwd").putExtra("content", "13800001111");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, forget).setup().get();
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_password).getVisibility());
        ((EditText) register.findViewById(R.id.et_code)).setText("123456");
        ((EditText) register.findViewById(R.id.et_pwd)).setText("12345");
        register.findViewById(R.id.btn_register).performClick();
        StartSetup.idle();
        // A 5-character password is refused locally; the rule is 6 to 20 characters.
        assertTrue(StartSetup.texts(register.getWindow().getDecorView()).contains("密码为6到20位"));

        // The flag is set to true beforehand so its value after the reset shows whether the reset
        // touched it.
        AppSettings.INSTANCE.setRcmdFollow(true);
        ((EditText) register.findViewById(R.id.et_pwd)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        // The password goes out as the MD5 of what was typed, never as plain text.
        assertEquals(Md5Utils.encryptMD5("secret1"), StartSetup.body(API + "retrieve").getString("password"));
        StartSetup.answer(API + "retrieve", "{\"err\":0,\"token\":\"tk\"," + USER + "}");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance().isLogin());
        // a reset is no new sign-in: the recommended-follows flag stays as it was
        assertTrue(AppSettings.INSTANCE.getRcmdFollow());
    }

    @Test
    public void passwordSignInSendsTheHashAndTheLastAccountAndSavesTheAccount() throws Exception {
        // A stored last uid of "5" must reach the server as the "pre" field.
        AppSettings.INSTANCE.setLastLoginUid("5");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_pwd_login).performClick();
        Intent pwd = shadowOf(register).getNextStartedActivity();
        // Opening password sign-in leaves the code screen open beneath it, so the result can come
        // back through it.
        assertFalse(register.isFinishing()); // it hands the sign-in on
        MobileLoginActivity mobile = Robolectric.buildActivity(MobileLoginActivity.class, pwd).setup().get();
        ((EditText) mobile.findViewById(R.id.et_phone)).setText("13800001111");
        ((EditText) mobile.findViewById(R.id.et_pwd)).setText("secret1");
        mobile.findViewById(R.id.btn_login).performClick();
        String url = "https://api.service.example/v1/user/phone/signin";
        JSONObject body = StartSetup.body(url);
        assertEquals(Md5Utils.encryptMD5("secret1"), body.getString("password"));
        assertEquals("5", body.getString("pre"));
        // An error reply leaves the user signed out, and the same button can be pressed again.
        StartSetup.answer(url, "{\"err\":-1,\"err_msg\":\"密码错误\"}");
        assertFalse(AccountManager.getInstance().isLogin());

        mobile.findViewById(R.id.btn_login).performClick();
        StartSetup.answer(url, "{\"err\":0,\"token\":\"tk\"," + USER + "}");
        // The saved last uid moves from "5" to the new user's 7.
        assertEquals("7", AppSettings.INSTANCE.getLastLoginUid());
        // Exactly one saved login entry exists after the single successful sign-in.
        assertEquals(1, LoginDataManager.getInstance().getLoginDataList().feeds.size());
        // the sign-in goes back through the code screen to the sign-in screen that asked for it
        StartSetup.answer("https://api.videoapp.example/v1/user/7", "{\"err\":0," + USER + "}");
        StartSetup.answer("https://api.app.example/v1/launch/stay/tab_v2", "{\"err\":0}");
        // The password screen's own result code is passed to the code screen, which then finishes
        // with RESULT_OK.
        shadowOf(register).receiveResult(pwd, shadowOf(mobile).getResultCode(), null);
        assertTrue(register.isFinishing());
        assertEquals(RESULT_OK, shadowOf(register).getResultCode());
    }
}
