package qsbk.app.live.oneonone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * The live socket against a local server: a frame in becomes the LiveMessage of its type, a
 * message out arrives as its JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWebSocketHandlerTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    private WebSocketServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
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
        Thread.sleep(200);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(1000);
    }

    /** Runs the main looper until the condition holds (at most about 5 s). */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void framesInAreMessagesAndMessagesOutArrive() throws Exception {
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
        assertNotNull(opened.poll(5, TimeUnit.SECONDS));
        await(() -> !events.isEmpty());
        assertEquals("connect", events.get(0));

        server.broadcast("not json");
        server.broadcast("{\"p\":1,\"i\":42,\"d\":7,\"m\":{\"c\":\"hello\"}}");
        await(() -> events.size() > 1);
        assertEquals(2, events.size());
        LiveMessage in = (LiveMessage) events.get(1);
        assertTrue(in instanceof LiveCommentMessage);
        assertEquals(42, in.getUserId());
        assertEquals("hello", in.getContent());

        LiveMessage out = LiveMessage.createCommentLiveMessage(9, "hi", 0);
        assertTrue(handler.sendMessage(out));
        JSONObject json = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals(1, json.getInt("p"));
        assertEquals(9, json.getLong("i"));
        assertEquals(out.getClientMessageId(), json.getLong("d"));
        assertEquals("hi", json.getJSONObject("m").getString("c"));
        handler.disconnect();
    }
}
