package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat through Debian's mosquitto. The app's MQTT client never subscribes: it publishes everything
 * on "useless" and expects the server to push to it. So this relay (1) runs mosquitto with its log
 * on stdout and reads who connects (client id, user name = IM user id) and who publishes; (2)
 * gives each client's persistent session (clean session off) a subscription to "im/{uid}" by
 * connecting once under its client id; (3) reads "useless": a chat message gets, for each of its
 * two users, that user's next seq id (pre_seqid/this_seqid, sync_type "s") and goes to both; a
 * sync request (-2) or sync error (-3) is answered with the time message (-4) and the list (-1) of
 * what the client lacks after its local seq id. What a message costs (gifts; a user's messages to
 * an anchor, held until the anchor answers) is taken on the way: the sender gets its balance
 * (1013), a refusal (-8 short of diamonds, -6 otherwise), and the state of a paid message (204).
 */
final class ChatRelay implements MqttCallback {
    private static final String SYNC_TYPE = "s";
    private static final String RELAY_USER = "servers-relay";
    private static final Pattern CONNECTED = Pattern.compile("New client connected from \\S+ as (\\S+) \\(.*?(?:u'([^']*)')?\\)\\.?$");
    private static final Pattern PUBLISHED = Pattern.compile("Received PUBLISH from (\\S+) \\(.*?'useless'.*\\((\\d+) bytes\\)\\)");

    private final Store store;
    private final Settings settings;
    private final String broker;
    private MqttClient relay;
    private Process mosquitto;

    /** client id -> the IM user whose topic its session is subscribed to */
    private final Map<String, String> provisioned = new ConcurrentHashMap<>();
    /** client id -> user name it connected with */
    private final Map<String, String> clientUsers = new ConcurrentHashMap<>();
    /** publishes on "useless" seen in the log, oldest first: client id and size */
    private final Deque<String[]> published = new ArrayDeque<>();
    /** uid -> that user's messages in seq order (seq = index + 1) */
    private final Map<String, List<JsonObject>> logs = new HashMap<>();

    ChatRelay(Store store, Settings settings) {
        this.store = store;
        this.settings = settings;
        this.broker = "tcp://127.0.0.1:" + settings.mqttPort;
    }

    void start() throws IOException, MqttException, InterruptedException {
        if (!settings.mosquitto.isEmpty()) {
            Files.createDirectories(settings.runDir);
            java.nio.file.Path conf = settings.runDir.resolve("mosquitto.conf");
            Files.writeString(conf, "listener " + settings.mqttPort + "\nallow_anonymous true\npersistence false\n"
                    + "log_dest stdout\nlog_type all\nconnection_messages true\n");
            // stdbuf keeps mosquitto's log line-buffered on the pipe, so each line comes at once.
            mosquitto = new ProcessBuilder("stdbuf", "-oL", settings.mosquitto, "-c", conf.toAbsolutePath().toString())
                    .redirectErrorStream(true).start();
            Thread reader = new Thread(this::readBrokerLog, "mosquitto-log");
            reader.setDaemon(true);
            reader.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> mosquitto.destroy()));
        }
        MqttConnectOptions o = new MqttConnectOptions();
        // Its session keeps the subscription when the connection drops (a keep-alive missed on a
        // busy machine): the automatic reconnect comes back into it.
        o.setCleanSession(false);
        o.setAutomaticReconnect(true);
        o.setUserName(RELAY_USER);
        // Paho frees a publish's in-flight slot on its callback thread only after the publish has
        // returned: with a few clients chatting, its default of 10 refused publishes (32202).
        o.setMaxInflight(1000);
        for (int i = 0; ; i++) {
            try {
                relay = new MqttClient(broker, RELAY_USER + "-" + ProcessHandle.current().pid(), new MemoryPersistence());
                relay.setCallback(this);
                relay.setTimeToWait(BROKER_WAIT_MS);
                relay.connect(o);
                break;
            } catch (MqttException e) {
                if (i > 20) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
        relay.subscribe("useless", 1);
        Log.i("chat", "relay on " + broker + ", clients get " + settings.host + ":" + settings.mqttPort);
    }

    private void readBrokerLog() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(mosquitto.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = PUBLISHED.matcher(line);
                if (m.find()) {
                    synchronized (published) {
                        published.add(new String[]{m.group(1), m.group(2)});
                        published.notifyAll();
                    }
                    continue;
                }
                m = CONNECTED.matcher(line);
                if (m.find()) {
                    onClientConnected(m.group(1), m.group(2));
                }
                if (Boolean.getBoolean("servers.mqtt.log") || line.contains("Error") || line.contains("error")) {
                    Log.i("mosquitto", line);
                }
            }
        } catch (IOException e) {
            Log.e("chat", "broker log", e);
        }
    }

    private void onClientConnected(String clientId, String user) {
        if (user == null || user.isEmpty() || user.startsWith(RELAY_USER)) {
            return;
        }
        clientUsers.put(clientId, user);
        if (!user.equals(provisioned.get(clientId))) {
            // The client came without a subscription for this user: its session gets one now.
            // Taking over the session drops its connection once; it reconnects into the session.
            provision(clientId, user);
        }
    }

    /** How long the relay waits for the broker at most, in each call. */
    private static final int BROKER_WAIT_MS = 5000;
    /** Sessions are subscribed one at a time here, so no caller (an API request) waits for the broker. */
    private final java.util.concurrent.ExecutorService provisioner = java.util.concurrent.Executors.newSingleThreadExecutor();

    /** Subscribes the persistent session of clientId to uid's topic (and off any earlier user's), soon. */
    void provision(String clientId, String uid) {
        if (clientId != null && !clientId.isEmpty()) {
            provisioner.execute(() -> subscribe(clientId, uid));
        }
    }

    private void subscribe(String clientId, String uid) {
        if (uid.equals(provisioned.get(clientId))) {
            return;
        }
        MqttClient c = null;
        try {
            c = new MqttClient(broker, clientId, new MemoryPersistence());
            c.setTimeToWait(BROKER_WAIT_MS);
            MqttConnectOptions o = new MqttConnectOptions();
            o.setCleanSession(false);
            o.setUserName(RELAY_USER);
            o.setConnectionTimeout(BROKER_WAIT_MS / 1000);
            c.connect(o);
            String old = provisioned.get(clientId);
            if (old != null) {
                c.unsubscribe("im/" + old);
            }
            c.subscribe("im/" + uid, 1);
            provisioned.put(clientId, uid);
            Log.i("chat", "session " + clientId + " receives im/" + uid);
            c.disconnect();
        } catch (MqttException e) {
            Log.e("chat", "provision " + clientId, e);
        } finally {
            try {
                if (c != null) {
                    // ends the connection however far it came (a takeover the broker never completes)
                    c.disconnectForcibly(0, 0, false);
                    c.close(true);
                }
            } catch (MqttException e) {
                Log.e("chat", "provision " + clientId + " closing", e);
            }
        }
    }

    /** The IM user who published a message of this size on "useless", from the broker's log. */
    private String publisher(int size) throws InterruptedException {
        long until = System.currentTimeMillis() + 2000;
        synchronized (published) {
            while (true) {
                for (String[] p : published) {
                    if (Integer.parseInt(p[1]) == size) {
                        published.remove(p);
                        return clientUsers.get(p[0]);
                    }
                }
                long wait = until - System.currentTimeMillis();
                if (wait <= 0) {
                    return null;
                }
                published.wait(wait);
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Handled off the client's callback thread, which must stay free for acknowledgements.
        worker.execute(() -> handle(topic, message));
    }

    private final java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();

    private void handle(String topic, MqttMessage message) {
        try {
            byte[] payload = message.getPayload();
            String from = mosquitto != null ? publisher(payload.length) : null;
            JsonObject in = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            int type = in.has("type") ? in.get("type").getAsInt() : 0;
            if (type == -2 || type == -3) {
                if (from != null) {
                    sync(from, in, type);
                }
                return;
            }
            String fid = str(in, "fid");
            String tid = str(in, "tid");
            if (fid.isEmpty() || tid.isEmpty() || (from != null && !from.equals(fid))) {
                Log.i("chat", "dropped a message of type " + type + " from " + from);
                return;
            }
            if (in.get("ts") == null || in.get("ts").getAsLong() == 0) {
                in.addProperty("ts", System.currentTimeMillis());
            }
            in.remove("is_new");
            if (!tid.equals(fid) && !charge(fid, tid, type, in)) {
                return;
            }
            deliver(fid, in);
            if (!tid.equals(fid) && !blocked(tid, fid)) {
                deliver(tid, in);
            }
        } catch (RuntimeException | InterruptedException e) {
            Log.e("chat", "bad message on " + topic, e);
        }
    }

    /** Seconds an anchor has to answer a paid message (the chat_conf /im/router hands out). */
    static final int REPLY_SECONDS = 300;
    private static final int TEXT = 1, IMAGE = 2, GIFT = 6;
    /** Paid messages waiting for the anchor's answer: "anchor user" -> {client id, diamonds}. Guarded by the store. */
    private final Map<String, List<Object[]>> awaiting = new HashMap<>();
    private final java.util.concurrent.ScheduledExecutorService timer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

    /**
     * Takes what a message between two users costs its sender: a gift its price (the recipient
     * gets it, the message carries the gift), a text or picture from a user to an anchor the
     * anchor's price, held until the anchor answers within REPLY_SECONDS (then it is the anchor's)
     * or given back. The sender gets its new balance (1013); false when refused: -8 when the
     * diamonds fall short, -6 otherwise, naming the message.
     */
    private boolean charge(String fid, String tid, int type, JsonObject in) {
        Store.User from = user(fid), to = user(tid);
        if (from == null || to == null) {
            return true;
        }
        String clientId = str(in, "client_id");
        JsonObject data = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
        int refusal = 0;
        String why = null;
        List<String> answered = new ArrayList<>();
        synchronized (store) {
            // An anchor's answer takes what the user's waiting messages hold.
            for (Object[] held : awaiting.getOrDefault(from.id + " " + to.id, new ArrayList<>())) {
                answered.add((String) held[0]);
            }
            if (type == GIFT) {
                Store.Gift gift = store.gift(data.has("gift_id") ? data.get("gift_id").getAsLong() : -1);
                why = gift == null ? "礼物不存在" : store.sendGift(from, to, gift, 1, null);
                if (why != null) {
                    refusal = "余额不足".equals(why) ? -8 : -6;
                } else {
                    JsonObject g = new JsonObject();
                    g.addProperty("gift_id", gift.id);
                    g.addProperty("giftname", gift.name);
                    g.addProperty("picurl", "https://static.liveapp.example/gift/" + gift.id + ".png");
                    data.add("gift", g);
                    JsonObject sent = new JsonObject();
                    sent.addProperty("gift_count", 1);
                    data.add("send_info", sent);
                }
            } else if ((type == TEXT || type == IMAGE) && to.anchor && !from.anchor) {
                long price = store.ovoPrice(to);
                if (from.balance < price) {
                    refusal = -8;
                    why = "钻石不足，请先充值";
                } else {
                    from.balance -= price;
                    from.spent += price;
                    data.addProperty("label", price + "钻");
                    data.addProperty("status", 0);
                    awaiting.computeIfAbsent(to.id + " " + from.id, k -> new ArrayList<>()).add(new Object[]{clientId, price});
                    timer.schedule(() -> settle(to.id, from.id, clientId, false), REPLY_SECONDS, java.util.concurrent.TimeUnit.SECONDS);
                }
            }
        }
        if (refusal != 0) {
            JsonObject reason = new JsonObject();
            reason.addProperty("client_id", clientId);
            reason.addProperty("reason", why);
            JsonObject m = new JsonObject();
            m.addProperty("type", refusal);
            m.add("data", reason);
            publish(fid, m);
            return false;
        }
        for (String id : answered) {
            settle(from.id, to.id, id, true);
        }
        if (type == GIFT || data.has("label")) {
            in.add("data", data);
            balance(from);
        }
        return true;
    }

    /** A paid message's end: answered (the anchor gets its diamonds) or timed out (the user gets them back). */
    private void settle(long anchorId, long userId, String clientId, boolean answered) {
        Store.User anchor = store.user(anchorId), user = store.user(userId);
        synchronized (store) {
            List<Object[]> list = awaiting.getOrDefault(anchorId + " " + userId, new ArrayList<>());
            Object[] held = null;
            for (Object[] h : list) {
                if (h[0].equals(clientId)) {
                    held = h;
                }
            }
            if (held == null || !list.remove(held)) {
                return;
            }
            long price = (long) held[1];
            if (answered) {
                anchor.diamondsReceived += price;
            } else {
                user.balance += price;
                user.spent -= price;
            }
        }
        String label = answered ? "已回复" : "未回复，已退还";
        int status = answered ? 1 : 2;
        // Both sides hold the message under its client id: each gets the new state (204).
        JsonObject item = new JsonObject();
        item.addProperty("client_id", clientId);
        item.addProperty("label", label);
        item.addProperty("desc", "");
        item.addProperty("status", status);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject data = new JsonObject();
        data.add("msg_list", items);
        JsonObject update = new JsonObject();
        update.addProperty("type", 204);
        update.addProperty("client_id", "u" + System.nanoTime());
        update.addProperty("fid", String.valueOf(userId));
        update.addProperty("tid", String.valueOf(anchorId));
        update.addProperty("ts", System.currentTimeMillis());
        update.add("data", data);
        for (long uid : new long[]{userId, anchorId}) {
            synchronized (logs) {
                for (JsonObject m : logs.getOrDefault(String.valueOf(uid), new ArrayList<>())) {
                    if (clientId.equals(str(m, "client_id")) && m.get("data").isJsonObject()) {
                        m.getAsJsonObject("data").addProperty("label", label);
                        m.getAsJsonObject("data").addProperty("status", status);
                    }
                }
            }
            publish(String.valueOf(uid), update);
        }
        if (!answered) {
            balance(user);
        }
    }

    /** The user's diamonds now (1013). */
    private void balance(Store.User u) {
        JsonObject coin = new JsonObject();
        synchronized (store) {
            coin.addProperty("coin", u.balance);
        }
        JsonObject m = new JsonObject();
        m.addProperty("type", 1013);
        m.add("data", coin);
        publish(String.valueOf(u.id), m);
    }

    private Store.User user(String uid) {
        try {
            return store.user(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A text message from one user to another, sent on the user's behalf (a call's left message). */
    void sendText(long from, long to, String text) {
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("content", text);
        data.addProperty("theme", 0);
        JsonObject m = new JsonObject();
        m.addProperty("type", 1);
        m.addProperty("client_id", "s" + now);
        m.addProperty("fid", String.valueOf(from));
        m.addProperty("tid", String.valueOf(to));
        m.addProperty("ts", now);
        m.add("data", data);
        deliver(String.valueOf(from), m);
        if (!blocked(String.valueOf(to), String.valueOf(from))) {
            deliver(String.valueOf(to), m);
        }
    }

    /** Whether uid keeps messages from "by" out: blocked, or a stranger while strangers are off. */
    private boolean blocked(String uid, String by) {
        try {
            Store.User u = store.user(Long.parseLong(uid));
            long from = Long.parseLong(by);
            synchronized (store) {
                return u != null && (u.blocks.contains(from)
                        || "0".equals(u.settings.get("chatActiveOn")) && !u.follows.contains(from));
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Gives the message uid's next seq id, keeps it in uid's log and sends it to uid. */
    private void deliver(String uid, JsonObject message) {
        JsonObject copy = message.deepCopy();
        synchronized (logs) {
            List<JsonObject> log = logs.computeIfAbsent(uid, k -> new ArrayList<>());
            copy.addProperty("pre_seqid", log.size());
            copy.addProperty("this_seqid", log.size() + 1);
            copy.addProperty("sync_type", SYNC_TYPE);
            copy.addProperty("need_sync", true);
            log.add(copy);
        }
        publish(uid, copy);
    }

    private void sync(String uid, JsonObject in, int type) {
        long local = 0;
        JsonElement data = in.get("data");
        if (data != null && data.isJsonObject()) {
            JsonObject d = data.getAsJsonObject();
            if (type == -3) {
                local = d.has("local_seqid") ? d.get("local_seqid").getAsLong() : 0;
            } else if (d.has("syncs") && d.get("syncs").isJsonArray()) {
                for (JsonElement s : d.getAsJsonArray("syncs")) {
                    JsonObject so = s.getAsJsonObject();
                    if (SYNC_TYPE.equals(str(so, "sync_type"))) {
                        local = so.get("local_seqid").getAsLong();
                    }
                }
            }
        }
        JsonObject time = new JsonObject();
        time.addProperty("type", -4);
        JsonObject info = new JsonObject();
        info.addProperty("sync_interval", 30);
        info.addProperty("now", System.currentTimeMillis());
        time.add("data", info);
        publish(uid, time);

        JsonArray missing = new JsonArray();
        synchronized (logs) {
            List<JsonObject> log = logs.getOrDefault(uid, new ArrayList<>());
            for (int i = (int) Math.max(0, Math.min(local, log.size())); i < log.size(); i++) {
                missing.add(log.get(i));
            }
        }
        if (missing.size() > 0) {
            JsonObject list = new JsonObject();
            list.addProperty("type", -1);
            JsonObject d = new JsonObject();
            d.addProperty("is_last_offline", true);
            d.add("messages", missing);
            list.add("data", d);
            publish(uid, list);
        }
    }

    private void publish(String uid, JsonObject message) {
        try {
            relay.publish("im/" + uid, message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            Log.e("chat", "publish to " + uid, e);
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e("chat", "relay lost the broker", cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
