/*
 * Both tests sign in a new account over HTTP with a fresh openid and store its user and token in
 * the user info provider. They then log out of chat, set the router-based host fetcher, log in,
 * and wait until the connect state reads 4. The first test sends a text note to itself, waits
 * until it is stored as sent with one sync cursor, checks that cursor, then logs out and waits for
 * the connection to close. The second test opens another MQTT client with the device id and waits
 * for the app's link to drop, the state to read 7, and the link to return. tearDown signs out
 * after each test.
 */
package qsbk.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoProvider;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DeviceIdUtils;
import qsbk.app.message.connect.ImConnectionManager;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMSyncData;
import qsbk.app.message.model.IMText;
import qsbk.app.message.user.ImRouterConfigProvider;
import qsbk.app.remix.StartSetup;

/**
 * Chat sign-in and out against the stand-in servers (build-tools/test.sh starts them and passes
 * their JVM options; without them this test is skipped): the chat connects to the node the router
 * names, a message passes the server's check and comes back through the relay with its seq id, and
 * signing out closes the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class IMLoginHelperTest {

    @Before
    public void setUp() {
        // The test is skipped unless the servers.sms.file system property is set.
        assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
    }

    @After
    public void tearDown() throws InterruptedException {
        // JUnit runs this after every test, pass or fail, so the next test does not inherit this
        // one's chat session.
        IMTestEnv.signOut();
    }

    @Test
    public void signsInSendsThroughTheRelayAndSignsOut() throws Exception {
        IMTestEnv.start(false);
        JSONObject[] signedIn = new JSONObject[1];
        HttpClient.getInstance().post("https://api.videoapp.example/v1/user/signin", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sns", "wx");
                // nanoTime keeps the openid from repeating across runs.
                params.put("openid", "im-" + System.nanoTime());
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                signedIn[0] = response;
            }
        }, null, true);
        // post returns before the answer arrives, so the test polls until onSuccess fills the
        // array.
        IMTestEnv.waitFor(() -> signedIn[0] != null);
        UserInfoProvider account = AppHelper.getInstance().getUserInfoProvider();
        User me = new User();
        // One id fills id, originId and platformId; platformId then becomes myId, which is used
        // for all three ids of the note.
        me.id = me.originId = me.platformId = signedIn[0].getJSONObject("user").getLong("id");
        account.setUser(me);
        account.setToken(signedIn[0].getString("token"));
        String myId = String.valueOf(me.platformId);

        // Logging out first clears any chat session left by an earlier test before the host
        // fetcher is replaced and login runs.
        IMLoginHelper.logout();
        AppSettings.INSTANCE.setImDatabaseDebug(true);
        // the router's node, as IMLoginHelper sets it on the app's first sign-in (another test may
        // have signed in before with no chat server)
        IMManager.getInstance().setIMHostFetcher(new ImRouterConfigProvider());
        IMLoginHelper.login();
        IMManager manager = IMManager.getInstance();
        IMTestEnv.waitFor(() -> manager.getConnectState().getValue() == 4);
        IMChatMessage note = IMChatMessage.newTextMessage(myId, myId, myId, "single", new IMText("备忘", 0));
        manager.sendMessage(note);
        IMTestEnv.waitFor(() -> {
            IMChatMessage stored = manager.getLocalRepo().getMessageSync(note.getLocalId());
            // Waits for both conditions: the stored copy marked sent and exactly one sync entry.
            // Reading the cursor on the stored state alone could find no entry yet.
            return stored != null && stored.getState() == IMChatMessage.STATE_SENT && manager.getSyncData().size() == 1;
        });
        IMSyncData cursor = manager.getSyncData().get(0);
        assertEquals("s", cursor.getSyncType());
        // The account's first message must produce a cursor with sync type s and seq id 1.
        assertEquals(1L, cursor.getThisSeqId());

        IMLoginHelper.logout();
        // logout clears the chat user id immediately, while the connection closes later, hence the
        // wait after this check.
        assertNull(manager.getImUserId());
        IMTestEnv.waitFor(() -> !ImConnectionManager.Companion.getInstance().isConnect());
    }

    @Test
    public void aDroppedChatLinkShowsAsDisconnected() throws Exception {
        IMTestEnv.start(false);
        // Signs in synchronously through StartSetup.callServers, unlike the callback used in the
        // first test.
        JSONObject signedIn = StartSetup.callServers("https://api.videoapp.example/v1/user/signin",
                Map.of("sns", "wx", "openid", "im-" + System.nanoTime()));
        User me = new User();
        me.id = me.originId = me.platformId = signedIn.getJSONObject("user").getLong("id");
        AppHelper.getInstance().getUserInfoProvider().setUser(me);
        AppHelper.getInstance().getUserInfoProvider().setToken(signedIn.getString("token"));
        IMLoginHelper.logout();
        AppSettings.INSTANCE.setImDatabaseDebug(true);
        IMManager.getInstance().setIMHostFetcher(new ImRouterConfigProvider());
        IMLoginHelper.login();
        IMManager manager = IMManager.getInstance();
        IMTestEnv.waitFor(() -> manager.getConnectState().getValue() == 4);

        // this device connects to the chat server again (where the router sends it): the server
        // drops the app's link
        String node = StartSetup.callServers("https://live.service.example/im/router", Map.of()).getString("acc_addr");
        // Connects with the device id as the client id; under MQTT, a new connection with a client
        // id already in use makes the broker close the older one.
        MqttClient again = new MqttClient("tcp://" + node, DeviceIdUtils.getDeviceId(), new MemoryPersistence());
        MqttConnectOptions keepSession = new MqttConnectOptions();
        keepSession.setCleanSession(false);
        again.connect(keepSession);
        again.disconnect();
        again.close();
        IMTestEnv.waitFor(() -> !ImConnectionManager.Companion.getInstance().isConnect());
        TestSetup.waitFor(() -> manager.getConnectState().getValue() == 7);
        assertEquals("shown while the link is down", Integer.valueOf(7), manager.getConnectState().getValue());
        // the link comes back by itself, so signing out ends it
        IMTestEnv.waitFor(() -> ImConnectionManager.Companion.getInstance().isConnect());
    }
}
