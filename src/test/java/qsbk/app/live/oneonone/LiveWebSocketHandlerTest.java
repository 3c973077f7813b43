/*
 * Drives the live socket client against a real WebSocket server started on a free loopback port
 * for each test. The server's callbacks run on its own threads and push each opened connection and
 * each received text into blocking queues. The test thread polls those queues, while await pumps
 * Robolectric's main looper so that listener callbacks posted there get to run. The first test
 * checks parsing frames in and serialising messages out. The second closes the connection from the
 * server side and steps the looper clock until the presenter's retry opens a new connection;
 * tearDown stops the server after every test.
 */
package qsbk.app.live.oneonone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.websocket.WebSocketPresenter;
import qsbk.app.pay.ui.auth.AuthRemindActivity;

/**
 * The live socket against a local server: a frame in becomes the LiveMessage of its type, a
 * message out arrives as its JSON, and after the server drops the connection the room's presenter
 * connects again.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWebSocketHandlerTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    /**
     * Written on the server's threads and read on the test thread, so a blocking queue lets poll
     * wait with a timeout instead of racing the server.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Each onOpen adds its connection; the second test relies on a further entry appearing after
     * the drop.
     */
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    private WebSocketServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Signs in as user 9, the sender id the outgoing comment in the first test is built with
        // and the server later reads back as "i".
        LiveTestSupport.signIn(9, "小明");
        // Binding port 0 lets the OS choose a free port; the probe socket is closed at once so the
        // server can bind the same port, and setReuseAddr below eases rebinding a port just
        // released.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                opened.add(conn);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        server.setReuseAddr(true);
        server.start();
        // start runs the server on its own thread and returns before it listens, so the pause
        // keeps the client's connect from racing the bind.
        Thread.sleep(200);
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to one second for open connections to close, so the next test's server does not
        // meet leftover sessions.
        server.stop(1000);
    }

    /** Runs the main looper until the condition holds (at most about 5 s). */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms cap the wait near 5 s, and the loop returns silently on timeout, so
        // every caller asserts its condition again afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling the main looper delivers the callbacks the client posted there; without it
            // the condition would never change.
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void framesInAreMessagesAndMessagesOutArrive() throws Exception {
        // Records callbacks in order: the strings "connect", "disconnect" and "error", and each
        // received message object as it is.
        List<Object> events = new ArrayList<>();
        LiveWebSocketHandler handler = LiveWebSocketHandler.create();
        handler.setOnMessageListener(new WebSocketClient.WebSocketListener() {
            @Override
            public void onConnect() {
                events.add("connect");
            }

            @Override
            public void onDisconnect(int code, String reason) {
                events.add("disconnect");
            }

            @Override
            public void onError(Throwable error) {
                events.add("error");
            }

            @Override
            public void onReceiveMessage(Object message) {
                events.add(message);
            }
        });
        handler.connect("ws://127.0.0.1:" + port + "/access?room_id=1");
        // The server seeing the connection proves the handshake, but onConnect reaches the list
        // only once the looper runs, hence the await.
        assertNotNull(opened.poll(5, TimeUnit.SECONDS));
        await(() -> !events.isEmpty());
        assertEquals("connect", events.get(0));

        // A frame that is not JSON must yield no event at all; the size check of 2 below shows it
        // reached neither onError nor onReceiveMessage.
        server.broadcast("not json");
        // p 1 is decoded as a comment: i becomes the user id 42 and m.c the content "hello".
        server.broadcast("{\"p\":1,\"i\":42,\"d\":7,\"m\":{\"c\":\"hello\"}}");
        await(() -> events.size() > 1);
        assertEquals(2, events.size());
        LiveMessage in = (LiveMessage) events.get(1);
        assertTrue(in instanceof LiveCommentMessage);
        assertEquals(42, in.getUserId());
        assertEquals("hello", in.getContent());

        LiveMessage out = LiveMessage.createCommentLiveMessage(9, "hi", 0);
        assertTrue(handler.sendMessage(out));
        // The sent JSON mirrors the parse above: p 1 for a comment, i the sender 9, d the
        // message's client id and m.c the text.
        JSONObject json = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals(1, json.getInt("p"));
        assertEquals(9, json.getLong("i"));
        assertEquals(out.getClientMessageId(), json.getLong("d"));
        assertEquals("hi", json.getJSONObject("m").getString("c"));
        handler.disconnect();
    }

    @Test
    public void aDroppedConnectionIsConnectedAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthRemindActivity.class).putExtra("msg", "room");
        // The activity is built through its full setup so the presenter has a live host to attach
        // to.
        AuthRemindActivity host = Robolectric.buildActivity(AuthRemindActivity.class, intent).setup().get();
        RoomPresenter presenter = new RoomPresenter(host);
        LiveRoom room = new LiveRoom(1);
        room.serverIp = "127.0.0.1:" + port;
        presenter.initWebSocket(room);

        // Lets any work initWebSocket posted to the main looper run before the test waits on the
        // server.
        ShadowLooper.shadowMainLooper().idle();
        assertNotNull(opened.poll(5, TimeUnit.SECONDS));
        await(presenter::isConnected);
        assertTrue(presenter.isConnected());

        // Closing from the server side with 1001 makes the client see a remote drop rather than a
        // disconnect it asked for.
        for (WebSocket conn : server.getConnections()) {
            conn.close(1001, "going away");
        }
        await(() -> !presenter.isConnected());
        // the first retry after a drop waits a second (the drop may reach the room after a first second has run)
        Object reopened = null;
        // Each of ten rounds advances the looper clock by a second and then waits half a second of
        // real time, so a retry scheduled up to about ten looper seconds after the drop is still
        // caught.
        for (int i = 0; i < 10 && reopened == null; i++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
            reopened = opened.poll(500, TimeUnit.MILLISECONDS);
        }
        assertNotNull(reopened);
        await(presenter::isConnected);
        assertTrue(presenter.isConnected());
        presenter.disconnect();
    }

    /** A room presenter whose server address is known, so it connects to it without a lookup. */
    private static class RoomPresenter extends WebSocketPresenter {
        RoomPresenter(AuthRemindActivity activity) {
            super(activity);
        }

        @Override
        protected void showLiveMessage(LiveMessage msg) {
        }

        @Override
        protected void showToPayDialog() {
        }

        /**
         * A fixed address the presenter requires; the connectWebSocket override below does not use
         * it.
         */
        @Override
        protected String getWebSocketServerIpUrl() {
            return "https://live.app.example/select";
        }

        @Override
        protected LiveWebSocketHandler createWebSocketHandler() {
            return LiveWebSocketHandler.create();
        }

        @Override
        protected void connectWebSocket() {
            mWebSocketHandler.connect("ws://" + mLiveRoom.serverIp + "/access?room_id=" + mLiveRoom.roomId);
        }
    }
}
