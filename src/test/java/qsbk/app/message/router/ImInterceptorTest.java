/*
 * Opens "/im/session" through ARouter from a FragmentActivity and checks which page the router
 * starts. A contact with sort weight 1 is sent to WebActivity with the feedback URL, while a plain
 * session id opens ChatDetailActivity. The second test repeats the contact case against configured
 * servers and is skipped unless a system property is set. It signs in with an account from
 * LiveTestSupport, waits for connect state 4, and sends a text to the first customers() id so a
 * contact exists. It then routes with that contact.
 */
package qsbk.app.message.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.message.IMLoginHelper;
import qsbk.app.message.IMTestEnv;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMText;
import qsbk.app.message.model.IMContact;
import qsbk.app.message.user.ImRouterConfigProvider;

/** Opening a chat through the router: a customer-service contact goes to the feedback page instead; a plain chat opens. */
@RunWith(RobolectricTestRunner.class)
public class ImInterceptorTest {

    @After
    public void tearDown() throws InterruptedException {
        IMTestEnv.signOut();
    }

    /**
     * Polls until Robolectric records a started activity and returns its intent. Each call
     * consumes one intent, so the calls must follow the navigations in order.
     */
    private static Intent next(Application app) {
        Intent[] started = new Intent[1];
        IMTestEnv.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void customerServiceGoesToFeedback() throws Exception {
        Application app = IMTestEnv.start(true);
        FragmentActivity activity = IMTestEnv.open(FragmentActivity.class, new Intent());
        IMContact service = new IMContact("300");
        // Besides the id, the sort weight is the only property set, and with it the router sends
        // this contact to the feedback page.
        service.setSortWeight(1);
        ARouter.getInstance().build("/im/session").withParcelable("contact", service).navigation(activity);
        Intent feedback = next(app);
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        // The expected url extra is the API domain followed by /v1/feedback/main.
        assertEquals(DomainConfig.getApiDomain() + "/v1/feedback/main", feedback.getStringExtra("url"));

        // With no contact given, the sessionId and from extras are passed along, and
        // ChatDetailActivity gets sessionId "200".
        ARouter.getInstance().build("/im/session").withString("sessionId", "200").withString("from", "主页").navigation(activity);
        Intent chat = next(app);
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("200", chat.getStringExtra("sessionId"));
    }

    @Test
    public void theServersCustomerServiceChatGoesToFeedback() throws Exception {
        Application app = IMTestEnv.start(false);
        // Skipped rather than failed when the property is absent.
        org.junit.Assume.assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        AppHelper.getInstance().getUserInfoProvider().setToken(""); // signed out at the servers till signed in there
        org.json.JSONObject account = qsbk.app.live.LiveTestSupport.account();
        qsbk.app.core.model.User me = AppHelper.getInstance().getUserInfoProvider().getUser();
        // The id, origin id and platform id all take the account's id, so the user has one id
        // throughout.
        me.id = me.originId = me.platformId = account.getJSONObject("user").getLong("id");
        AppHelper.getInstance().getUserInfoProvider().setToken(account.getString("token"));
        AppSettings.INSTANCE.setImDatabaseDebug(true);
        // setIMHostFetcher returns the manager, so a single chain installs the fetcher and keeps
        // the manager for the waits below.
        IMManager manager = IMManager.getInstance().setIMHostFetcher(new ImRouterConfigProvider()); // as the app's first sign-in sets it
        IMLoginHelper.login();
        // Nothing is sent until the connect state's value reads 4.
        IMTestEnv.waitFor(() -> manager.getConnectState().getValue() == 4);
        // customers()[0] throws ArrayIndexOutOfBoundsException if the fetcher lists no customers.
        // myId is the signed-in id as a string.
        String service = manager.getIMHostFetcher().customers()[0], myId = String.valueOf(me.id);
        manager.sendMessage(IMChatMessage.newTextMessage(myId, myId, service, "single", new IMText("你好", 0)));
        // Waits until the manager holds a contact for the service id, since the route below takes
        // that contact object.
        IMTestEnv.waitFor(() -> manager.getContact(service) != null);
        FragmentActivity activity = IMTestEnv.open(FragmentActivity.class, new Intent());
        ARouter.getInstance().build("/im/session").withParcelable("contact", manager.getContact(service)).navigation(activity);
        // Only the url extra is checked here; the first test also checks the target class.
        assertEquals(DomainConfig.getApiDomain() + "/v1/feedback/main", next(app).getStringExtra("url"));
    }
}
