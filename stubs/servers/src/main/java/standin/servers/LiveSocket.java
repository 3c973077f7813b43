package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * The live room socket (wss://host:port/access, and /access1v1 for one-on-one calls). A client
 * joins with its signed query (room_id, token, ...); its JSON messages ({"p":type,"i":uid,"d":
 * client id,"t":time,"m":{...}}) go to the room's other clients in the server's own form: enter
 * (4), comment (1) and like (3) (to the sender too), follow (2), share (5), gift (6) with the sender's balance (10) or a
 * send error (9; code -2, the client's "balance short", opens its recharge dialog), online users (22), room data (19, with
 * the anchor's gift diamonds g and w; their week rank as 57) and close (12); the anchor's pause and continue (17, 18) and
 * widgets (226); barrages (24, paid); free gift rounds (71, taken with 73); wishes (160, 161);
 * the anchor or an admin mutes a viewer (7) or lifts it (8), an audio room's owner names its
 * emcees (205) and its seats are taken, left, muted and invited to (203, 204, 206, 212; the seat
 * list goes out as 211), with emojis over them (208); red envelopes are sent (98, shown to the room, and to who comes in as 103) and
 * robbed (101, the share as 102). The anchor asks a viewer onto the mic (52, operation 1), who
 * takes it with voice (2) or video (3) or refuses (4); either ends it (5); the room sees it (53).
 * PKs between anchors (111, 112) are {@link LivePk}'s. Dial commands (121) are answered with dial
 * statuses (122).
 */
final class LiveSocket extends WebSocketServer {
    private static final int DIAL_SECONDS = 30;

    private static final class Peer {
        final Store.User user;
        final long roomId;
        final boolean oneOnOne;
        final boolean guest;

        Peer(Store.User user, long roomId, boolean oneOnOne, boolean guest) {
            this.user = user;
            this.roomId = roomId;
            this.oneOnOne = oneOnOne;
            this.guest = guest;
        }
    }

    /** A one-on-one call between a user and an anchor, by round id. */
    private static final class Round {
        final long id;
        final long userId;
        final long anchorId;
        final int callType;
        int status;
        /** When it was answered (ms; 0 not yet) and what the user paid so far. */
        long answeredAt, paid;

        Round(long id, long userId, long anchorId, int callType) {
            this.id = id;
            this.userId = userId;
            this.anchorId = anchorId;
            this.callType = callType;
        }
    }

    private final Store store;
    private final Settings settings;
    private final Map<WebSocket, Peer> peers = new ConcurrentHashMap<>();
    private final Map<Long, Round> rounds = new ConcurrentHashMap<>();
    /** The viewer on each room's mic, by room id. */
    private final Map<Long, Mic> mics = new ConcurrentHashMap<>();
    final LivePk pk;

    /** A viewer on the anchor's mic: who, the channel the two talk on, 1 asked, 2 voice, 3 video. */
    private static final class Mic {
        final long userId;
        final String channel;
        volatile int op = 1;

        Mic(long userId, String channel) {
            this.userId = userId;
            this.channel = channel;
        }
    }

    LiveSocket(Store store, Settings settings, SSLContext ssl) {
        super(new InetSocketAddress(settings.socketPort));
        this.store = store;
        this.settings = settings;
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
        pk = new LivePk(store, settings, this);
    }

    @Override
    public void onStart() {
        Log.i("socket", "wss on port " + settings.socketPort);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Map<String, String> q = new TreeMap<>();
        ApiServer.parseQuery(uri.getRawQuery(), q);
        String sign = q.remove("sign");
        if (sign != null && !sign.equalsIgnoreCase(ApiServer.sign(q, settings.appSecret))) {
            conn.close(4003, "sign");
            return;
        }
        String token = q.get("token");
        Store.User user = store.userByToken(token);
        long roomId = parseLong(q.get("room_id"));
        Store.Room room = store.room(roomId);
        boolean oneOnOne = uri.getPath().endsWith("1v1");
        if (room == null || token != null && user == null || oneOnOne && user == null) {
            conn.close(4001, room == null ? "room" : "login");
            return;
        }
        boolean guest = user == null;
        if (guest) {
            // Someone not signed in watches: a guest who is shown but can't send.
            user = new Store.User(-store.nextId());
            user.name = "游客";
        }
        peers.put(conn, new Peer(user, roomId, oneOnOne, guest));
        synchronized (store) {
            room.viewers.add(user.id);
            room.visitors.add(user.id);
        }
        Log.i("socket", "user " + user.id + " joined room " + roomId);
        if (!oneOnOne) {
            broadcast(roomId, message(4, user, 0, obj("u", liveUser(user))), null);
            roomUpdate(room);
            if (room.roomType == ApiRoutes.AUDIO_ROOM) {
                ownerSeat(room, user.id);
                send(conn, seats(room));
            }
            if (!guest && user.id != room.anchorId) {
                freeGiftRound(conn, user);
            }
            // Envelopes still to rob show to who comes in.
            JsonObject waiting = envelopes(103, roomId);
            if (waiting.getAsJsonObject("m").getAsJsonArray("ei").size() > 0) {
                send(conn, waiting);
            }
            Mic mic = mics.get(roomId);
            if (mic != null && mic.op != 1) {
                send(conn, micMessage(53, store.user(room.anchorId), 0, mic, mic.op, false));
            }
            pk.onEnter(conn, roomId);
            offers(conn, user, room);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer peer = peers.remove(conn);
        if (peer == null) {
            return;
        }
        Store.Room room = store.room(peer.roomId);
        boolean stillHere = false;
        for (Peer p : peers.values()) {
            stillHere |= p.roomId == peer.roomId && p.user.id == peer.user.id;
        }
        if (!stillHere) {
            // A side that leaves ends its calls.
            for (Round r : rounds.values()) {
                if (r.userId == peer.user.id || r.anchorId == peer.user.id) {
                    rounds.remove(r.id);
                    int status = r.status == 3 || r.status == 7 ? 5 : 4;
                    r.status = status;
                    sendTo(r.userId == peer.user.id ? r.anchorId : r.userId, dialStatus(r, status, "对方已离开"));
                }
            }
        }
        Mic mic = room == null ? null : mics.get(room.id);
        if (mic != null && !stillHere && (mic.userId == peer.user.id || room.anchorId == peer.user.id)) {
            endMic(room, mic, peer.user.id, 0);
        }
        if (room != null && !stillHere) {
            int seat;
            synchronized (store) {
                room.viewers.remove(peer.user.id);
                room.invited.remove(peer.user.id);
                seat = seatOf(room, peer.user.id);
                if (seat >= 0) {
                    room.seats[seat] = 0;
                    room.seatMuted[seat] = false;
                }
            }
            if (seat >= 0) {
                broadcast(room.id, seats(room), null);
            }
            if (!peer.oneOnOne && room.anchorId == peer.user.id) {
                // An anchor who stays away a minute has ended the show.
                billing.schedule(() -> {
                    if (room.open && !online(room.anchorId)) {
                        synchronized (store) {
                            room.open = false;
                            room.endedAt = System.currentTimeMillis() / 1000;
                        }
                        pk.leave(peer.user.id);
                        broadcast(room.id, message(12, peer.user, 0, obj("u", liveUser(peer.user))), null);
                    }
                }, 60, java.util.concurrent.TimeUnit.SECONDS);
            }
            if (!peer.oneOnOne) {
                roomUpdate(room);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Peer peer = peers.get(conn);
        if (peer == null || peer.guest) {
            return;
        }
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int type = in.has("p") ? in.get("p").getAsInt() : 0;
        long clientId = in.has("d") ? in.get("d").getAsLong() : 0;
        JsonObject m = in.has("m") && in.get("m").isJsonObject() ? in.getAsJsonObject("m") : new JsonObject();
        Store.Room room = store.room(peer.roomId);
        switch (type) {
            case 1: { // comment
                String c = str(m, "c");
                if (c.trim().isEmpty()) {
                    send(conn, error(peer.user, clientId, -1, "评论内容不能为空"));
                    return;
                }
                if (muted(peer.user, room)) {
                    send(conn, error(peer.user, clientId, -1, "你已被禁言"));
                    return;
                }
                if (room != null) {
                    synchronized (store) {
                        room.comments.add(c);
                        if (room.comments.size() > 100) {
                            room.comments.remove(0);
                        }
                    }
                }
                broadcast(peer.roomId, message(1, peer.user, clientId, obj("c", c, "e", num(m, "e"), "u", liveUser(peer.user))), null);
                break;
            }
            case 2: { // follow: m.t is the one followed (the anchor when absent)
                long to = num(m, "t") != 0 ? num(m, "t") : room != null ? room.anchorId : 0;
                if (store.follow(peer.user, to, true)) {
                    broadcast(peer.roomId, message(2, peer.user, clientId, obj("u", liveUser(peer.user), "t", to)), conn);
                }
                break;
            }
            case 5: // share
                broadcast(peer.roomId, message(5, peer.user, clientId, obj("u", liveUser(peer.user))), conn);
                break;
            case 3: { // like: m.l taps, m.t the colour
                long taps = Math.max(1, num(m, "l"));
                if (room != null) {
                    synchronized (store) {
                        room.likes += taps;
                    }
                }
                broadcast(peer.roomId, message(3, peer.user, clientId, obj("u", liveUser(peer.user), "l", taps, "t", num(m, "t"))), null);
                break;
            }
            case 6:
                gift(conn, peer, room, clientId, m);
                break;
            case 12: // the anchor ends the show
                if (room != null && room.anchorId == peer.user.id) {
                    synchronized (store) {
                        room.open = false;
                        room.endedAt = System.currentTimeMillis() / 1000;
                    }
                    pk.leave(peer.user.id);
                    broadcast(peer.roomId, message(12, peer.user, clientId, obj("u", liveUser(peer.user))), null);
                }
                break;
            case 7: // the anchor or an admin mutes a viewer (m.t), or lets them speak again (8)
            case 8: {
                Store.User target = store.user(num(m, "t"));
                if (room == null || target == null || target.id == room.anchorId
                        || room.anchorId != peer.user.id && !room.admins.contains(peer.user.id)) {
                    send(conn, error(peer.user, clientId, -1, "没有权限"));
                    return;
                }
                synchronized (store) {
                    if (type == 7) {
                        room.muted.add(target.id);
                    } else {
                        room.muted.remove(target.id);
                    }
                }
                broadcast(peer.roomId, message(type, peer.user, clientId, obj("t", target.id, "s", Store.SOURCE,
                        "u", liveUser(peer.user), "m", target.name + (type == 7 ? "被禁言" : "被解除禁言"))), null);
                break;
            }
            case 205: { // an audio room's owner puts a user on the emcee seat (m.set 1) or takes them off
                Store.User target = store.user(num(m, "t"));
                if (room == null || target == null || room.anchorId != peer.user.id) {
                    send(conn, error(peer.user, clientId, -1, "只有房主可以设置主持"));
                    return;
                }
                synchronized (store) {
                    if (num(m, "set") == 1 && room.emcees.size() < ApiRoutes.MAX_ADMINS) {
                        room.emcees.add(target.id);
                    } else {
                        room.emcees.remove(target.id);
                    }
                }
                break;
            }
            case 98: { // a red envelope: one of the offered ones (m.ii), with its words (m.p)
                String words = str(m, "p");
                Store.Envelope e = room == null || words.length() > 20 ? null : store.sendEnvelope(peer.user, room.id, num(m, "ii"), words);
                if (e == null) {
                    send(conn, error(peer.user, clientId, words.length() > 20 ? -1 : -2, words.length() > 20 ? "口令最多20个字" : "余额不足"));
                    return;
                }
                send(conn, message(10, peer.user, 0, obj("c", peer.user.balance, "p", peer.user.packageCoin)));
                broadcast(peer.roomId, envelopes(98, room.id), null);
                break;
            }
            case 101: // robs a red envelope (m.p: its id), a share each, once it opens
                rob(conn, peer, clientId, m);
                break;
            case 203: // audio room seats: ask for one, or (the emcee) let someone up (m.u)
            case 204: // leave one, or (the emcee, the owner) take someone off
            case 206: // mute a seat or open it (m.f)
            case 212: // (the emcee) invite someone up (m.ivt 1) or call it off; the invited one takes it
                seat(conn, peer, room, type, clientId, m);
                break;
            case 208: // an emoji over one's seat
                broadcast(peer.roomId, message(208, peer.user, clientId, obj("i", num(m, "i"), "p", "", "u", liveUser(peer.user))), null);
                break;
            case 52:
                mic(conn, peer, room, clientId, m);
                break;
            case 111:
                pk.onMessage(conn, peer.user, room, clientId, m);
                break;
            case 121:
                dial(peer, m);
                break;
            case 17: // the anchor pauses the show, goes on with it (18), places a widget (226)
            case 18:
            case 226:
                if (room != null && room.anchorId == peer.user.id) {
                    m.add("u", liveUser(peer.user));
                    broadcast(peer.roomId, message(type, peer.user, clientId, m), conn);
                }
                break;
            case 24:
                barrage(conn, peer, clientId, m);
                break;
            case 73:
                freeGift(conn, peer);
                break;
            default:
                // heart beats and kinds this stand-in does not serve are dropped
                break;
        }
    }

    /**
     * An audio room's seats. Seat 0 is the emcee's: the owner or one they named takes it at once.
     * Anyone else asks for a seat and the emcee lets them up (or invites them); who is seated may
     * move to a free seat, leave, or mute their seat; the emcee and the owner may take anyone off
     * or mute any seat. Each change goes to the room as the whole seat list (211).
     */
    private void seat(WebSocket conn, Peer peer, Store.Room room, int type, long clientId, JsonObject m) {
        if (room == null || room.roomType != ApiRoutes.AUDIO_ROOM) {
            return;
        }
        long me = peer.user.id;
        int pos = (int) num(m, "i");
        JsonObject toEmcee = null;
        Store.User invitee = null;
        synchronized (store) {
            if (type == 203 && pos == -1) {
                pos = freeSeat(room); // the listener's 连麦 names no seat: any free one
            }
            boolean host = room.anchorId == me || room.seats[0] == me;
            boolean badSeat = (type == 203 || type == 204 || type == 206) && (pos < 0 || pos >= room.seats.length);
            String why = badSeat ? type == 203 && pos == -1 ? "麦位已满" : "麦位不存在" : null;
            if (why == null && type == 203) {
                long who = num(m, "u") != 0 ? num(m, "u") : me;
                if (who != me && !host) {
                    why = "只有主持可以同意上麦";
                } else if (room.seats[pos] != 0 && room.seats[pos] != who) {
                    why = "该麦位已有人";
                } else if (pos == 0 && who != room.anchorId && !room.emcees.contains(who)) {
                    why = "只有房主和主持可以上主持麦";
                } else if (who == me && !host && pos != 0 && seatOf(room, me) < 0) {
                    // Up on the emcee's word: the request goes to whoever holds seat 0.
                    if (room.seats[0] == 0) {
                        why = "主持不在麦上，暂时不能申请";
                    } else {
                        toEmcee = message(203, peer.user, clientId, obj("r", true, "i", pos, "t", 20, "us", liveUser(peer.user),
                                "u", me, "s", Store.SOURCE));
                    }
                } else {
                    takeSeat(room, who, pos);
                }
            } else if (why == null && type == 204) {
                if (room.seats[pos] != me && !host) {
                    why = "不能让别人下麦";
                } else {
                    room.seats[pos] = 0;
                    room.seatMuted[pos] = false;
                }
            } else if (why == null && type == 206) {
                if (room.seats[pos] != me && !host) {
                    why = "不能关闭别人的麦";
                } else {
                    room.seatMuted[pos] = num(m, "f") == 1;
                }
            } else if (why == null) {
                long who = num(m, "u");
                if (who != me) {
                    // The emcee invites (ivt 1) or calls the invitation off.
                    invitee = store.user(who);
                    if (!host || invitee == null) {
                        why = "只有主持可以邀请上麦";
                    } else if (num(m, "ivt") == 1) {
                        room.invited.add(who);
                    } else {
                        room.invited.remove(who);
                        invitee = null;
                    }
                } else if (!room.invited.remove(me)) {
                    why = "邀请已失效";
                } else {
                    int free = freeSeat(room);
                    if (free < 0) {
                        why = "麦位已满";
                    } else {
                        takeSeat(room, me, free);
                    }
                }
            }
            if (why != null) {
                send(conn, error(peer.user, clientId, -1, why));
                return;
            }
        }
        if (toEmcee != null) {
            sendTo(room.seats[0], toEmcee);
        } else if (invitee != null) {
            sendTo(invitee.id, message(212, peer.user, clientId, obj("ivt", 1, "u", invitee.id, "s", Store.SOURCE)));
        } else {
            broadcast(room.id, seats(room), null);
        }
    }

    /** The first free seat after the emcee's, or -1 (call with the store locked). */
    private static int freeSeat(Store.Room room) {
        for (int i = 1; i < room.seats.length; i++) {
            if (room.seats[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /** The audio room's owner holds the emcee seat when they come in and it is free; the room sees it. */
    private void ownerSeat(Store.Room room, long userId) {
        synchronized (store) {
            if (userId != room.anchorId || room.seats[0] != 0) {
                return;
            }
            takeSeat(room, userId, 0);
        }
        broadcast(room.id, seats(room), null);
    }

    private static int seatOf(Store.Room room, long userId) {
        for (int i = 0; i < room.seats.length; i++) {
            if (room.seats[i] == userId) {
                return i;
            }
        }
        return -1;
    }

    /** Seats a user, off any seat they held. Call with the store locked. */
    private static void takeSeat(Store.Room room, long userId, int pos) {
        int held = seatOf(room, userId);
        if (held >= 0) {
            room.seats[held] = 0;
            room.seatMuted[pos] = room.seatMuted[held];
            room.seatMuted[held] = false;
        }
        room.seats[pos] = userId;
    }

    /** The whole seat list (211): who sits where, their seat's mute and what they got in gifts here. */
    private JsonObject seats(Store.Room room) {
        JsonArray mics = new JsonArray();
        synchronized (store) {
            for (int i = 0; i < room.seats.length; i++) {
                Store.User u = room.seats[i] == 0 ? null : store.user(room.seats[i]);
                long got = 0;
                for (Store.GiftSent g : u == null ? List.<Store.GiftSent>of() : store.giftLog) {
                    got += g.to == u.id && g.at >= room.startedAt ? g.cost : 0;
                }
                mics.add(u == null ? null : obj("d", u.id, "s", Store.SOURCE, "c", got, "m", room.seatMuted[i] ? 1 : 0,
                        "u", liveUser(u)));
            }
        }
        return message(211, store.user(room.anchorId), 0, obj("ms", mics));
    }

    /** The room's red envelopes with shares left, oldest first, each with the seconds until it opens. */
    private JsonObject envelopes(int type, long roomId) {
        JsonArray items = new JsonArray();
        Store.User room;
        synchronized (store) {
            room = store.user(store.room(roomId).anchorId);
            for (Store.Envelope e : store.envelopes.values()) {
                if (e.roomId == roomId && !e.shares.isEmpty()) {
                    items.add(obj("i", e.id, "p", e.words, "c", e.coin, "l", Math.max(0, (e.opensAt - System.currentTimeMillis() + 999) / 1000),
                            "u", liveUser(store.user(e.senderId))));
                }
            }
        }
        return message(type, room, 0, obj("ei", items));
    }

    private void rob(WebSocket conn, Peer peer, long clientId, JsonObject m) {
        Store.Envelope e;
        long got;
        synchronized (store) {
            e = store.envelopes.get(parseLong(str(m, "p")));
            if (e == null || e.roomId != peer.roomId) {
                send(conn, error(peer.user, clientId, -1, "红包不存在"));
                return;
            }
            if (System.currentTimeMillis() < e.opensAt) {
                send(conn, error(peer.user, clientId, -1, "红包倒计时中，请稍候"));
                return;
            }
            got = 0;
            for (long[] r : e.robbed) {
                got = r[0] == peer.user.id ? -1 : got;
            }
            if (got < 0) {
                send(conn, error(peer.user, clientId, -1, "已经抢过这个红包了"));
                return;
            }
            // Nothing left: the client shows "too late" for 0.
            if (!e.shares.isEmpty()) {
                got = e.shares.remove(0);
                e.robbed.add(new long[]{peer.user.id, got, System.currentTimeMillis() / 1000});
                peer.user.balance += got;
            }
        }
        send(conn, message(102, peer.user, clientId, obj("i", e.id, "c", got)));
        if (got > 0) {
            send(conn, message(10, peer.user, 0, obj("c", peer.user.balance, "p", peer.user.packageCoin)));
            if (e.shares.isEmpty()) {
                broadcast(peer.roomId, envelopes(103, peer.roomId), null);
            }
        }
    }

    /** Muted in the room by its anchor or an admin, or everywhere by the platform's inspectors. */
    private boolean muted(Store.User u, Store.Room room) {
        synchronized (store) {
            return room != null && room.muted.contains(u.id) || u.settings.containsKey("muted_by_inspector");
        }
    }

    private void gift(WebSocket conn, Peer peer, Store.Room room, long clientId, JsonObject m) {
        JsonObject g = m.has("g") && m.get("g").isJsonObject() ? m.getAsJsonObject("g") : new JsonObject();
        Store.Gift gift = store.gift(num(g, "i"));
        long toId = num(m, "t");
        if (toId == 0 && room != null) {
            toId = room.anchorId;
        }
        Store.User to = store.user(toId);
        if (gift == null || to == null) {
            send(conn, error(peer.user, clientId, -101, "礼物不存在"));
            return;
        }
        // A doodle's count is its drawn gifts (n, with a 0).
        long count = Math.max(1, num(m, m.has("gf") && m.get("gf").isJsonObject() ? "n" : "a"));
        long wished = wishProgress(to, gift.id);
        String why = store.sendGift(peer.user, to, gift, count, room);
        if (why != null) {
            send(conn, error(peer.user, clientId, "余额不足".equals(why) ? -2 : -1, why));
            return;
        }
        JsonObject lg = obj("i", gift.id, "n", gift.name);
        broadcast(peer.roomId, message(6, peer.user, clientId, obj("u", liveUser(peer.user), "t", to.id, "s", Store.SOURCE,
                "c", Math.max(1, num(m, "n")), "a", 0, "g", lg, "gf", m.get("gf"))), null);
        // The free gift's count left goes with the balance.
        send(conn, message(10, peer.user, 0, gift.id == Store.FREE_GIFT ? obj("c", peer.user.balance, "p", peer.user.packageCoin,
                "g", gift.id, "n", peer.user.freeGifts) : obj("c", peer.user.balance, "p", peer.user.packageCoin)));
        if (room != null && wishProgress(to, gift.id) != wished) {
            wishUpdate(room, peer.user, wishProgress(to, gift.id) == -1);
        }
        if (room != null) {
            roomUpdate(room);
        }
        pk.gift(peer.user, to, gift.price * count);
    }

    // ---------------------------------------------------------------- a viewer on the mic

    /**
     * The anchor asks a viewer in the room (m.i) up (1), once at a time and not in a PK; both get
     * the ask with the channel. The viewer answers (2 voice, 3 video, 4 no): the anchor hears it,
     * a yes goes to both and to the room (53). Either side ends it (5).
     */
    private void mic(WebSocket conn, Peer peer, Store.Room room, long clientId, JsonObject m) {
        if (room == null) {
            return;
        }
        int op = (int) num(m, "o");
        long me = peer.user.id;
        Mic mic = mics.get(room.id);
        String why = null;
        if (op == 1) {
            long to = num(m, "i");
            why = room.anchorId != me ? "只有主播可以邀请连麦" : mic != null ? "正在连麦中" : pk.anchorStatus(me) != 0 ? "PK中不能连麦"
                    : to == me || !inRoom(to, room.id) ? "对方已离开直播间" : null;
            if (why == null) {
                mic = new Mic(to, "mic" + room.id + "_" + store.nextId());
                if (mics.putIfAbsent(room.id, mic) == null) {
                    JsonObject ask = micMessage(52, peer.user, clientId, mic, 1, false);
                    sendTo(to, room.id, ask);
                    sendTo(me, room.id, ask);
                    return;
                }
                why = "正在连麦中";
            }
        } else if (op >= 2 && op <= 4) {
            if (mic == null || mic.userId != me || mic.op != 1) {
                why = "连麦邀请已失效";
            } else if (op == 4) {
                mics.remove(room.id, mic);
                sendTo(room.anchorId, room.id, micMessage(52, peer.user, clientId, mic, 4, false));
                return;
            } else {
                mic.op = op;
                JsonObject on = micMessage(52, peer.user, clientId, mic, op, false);
                sendTo(room.anchorId, room.id, on);
                sendTo(me, room.id, on);
                JsonObject shown = micMessage(53, peer.user, clientId, mic, op, false);
                broadcastBut(room.id, shown, room.anchorId, me);
                return;
            }
        } else if (op == 5 && mic != null && (room.anchorId == me || mic.userId == me)) {
            endMic(room, mic, me, clientId);
            return;
        }
        if (why != null) {
            send(conn, error(peer.user, clientId, -1, why));
        }
    }

    /** The mic ends by one side: each side hears it (f: whether it was theirs), the room sees it gone. */
    private void endMic(Store.Room room, Mic mic, long by, long clientId) {
        if (!mics.remove(room.id, mic)) {
            return;
        }
        Store.User from = store.user(by);
        sendTo(room.anchorId, room.id, micMessage(52, from, clientId, mic, 5, room.anchorId == by));
        sendTo(mic.userId, room.id, micMessage(52, from, clientId, mic, 5, mic.userId == by));
        if (mic.op != 1) {
            broadcastBut(room.id, micMessage(53, from, clientId, mic, 5, false), room.anchorId, mic.userId);
        }
    }

    /** A mic message: the operation, the channel and the viewer on (or asked to) the mic. */
    private JsonObject micMessage(int type, Store.User from, long clientId, Mic mic, int op, boolean fromMe) {
        Store.User u = store.user(mic.userId);
        return message(type, from, clientId, obj("o", op, "c", mic.channel, "i", u.id, "s", Store.SOURCE, "n", u.name,
                "a", u.avatar, "l", u.level, "f", fromMe, "u", liveUser(from)));
    }

    boolean micOn(long roomId) {
        return mics.containsKey(roomId);
    }

    // ---------------------------------------------------------------- one-on-one calls

    private void dial(Peer peer, JsonObject m) {
        int command = (int) num(m, "p");
        long roundId = num(m, "i");
        Round round = rounds.get(roundId);
        switch (command) {
            case 1: // the user calls the anchor
            case 5: { // the anchor calls the user
                long userId = command == 1 ? peer.user.id : num(m, "a");
                long anchorId = command == 1 ? num(m, "c") : peer.user.id;
                long calleeId = command == 1 ? anchorId : userId;
                round = new Round(store.nextId(), userId, anchorId, (int) num(m, "t"));
                if (userId == anchorId || !online(calleeId)) {
                    sendTo(peer.user.id, dialStatus(round, 4, "对方不在线"));
                    return;
                }
                round.status = command == 1 ? 1 : 9;
                rounds.put(round.id, round);
                sendTo(peer.user.id, dialStatus(round, command == 1 ? 1 : 9, ""));
                sendTo(calleeId, dialStatus(round, command == 1 ? 2 : 10, ""));
                break;
            }
            case 2: // the caller hangs up before an answer, or either side ends the call
                if (round != null) {
                    rounds.remove(round.id);
                    int status = round.status == 3 || round.status == 7 ? 5 : 4;
                    round.status = status;
                    sendTo(round.userId, dialStatus(round, status, "通话已结束"));
                    sendTo(round.anchorId, dialStatus(round, status, "通话已结束"));
                }
                break;
            case 3: // the anchor answers
            case 6: // the user answers
                if (round != null && (round.status == 1 || round.status == 9)) {
                    round.status = command == 3 ? 3 : 7;
                    round.answeredAt = System.currentTimeMillis();
                    synchronized (store) {
                        store.calls.put(round.id, new long[]{round.userId, round.anchorId});
                    }
                    sendTo(round.userId, dialStatus(round, round.status, ""));
                    sendTo(round.anchorId, dialStatus(round, round.status, ""));
                    charge(round);
                }
                break;
            case 7: // recharged during the call
                if (round != null) {
                    sendTo(peer.user.id, dialStatus(round, 11, ""));
                }
                break;
            case 4: // reconnect: report where the call stands
            case 999: { // heart beat
                Round mine = null;
                for (Round r : rounds.values()) {
                    if (r.userId == peer.user.id || r.anchorId == peer.user.id) {
                        mine = r;
                    }
                }
                Round shown = mine != null ? mine : new Round(roundId, peer.user.id, num(m, "c"), 0);
                JsonObject reply = dialStatus(shown, 999, "");
                // where the call stands as the client keeps it: 2 ringing, 3 answered, 0 none
                reply.getAsJsonObject("m").addProperty("j", mine == null ? 0 : mine.status == 3 || mine.status == 7 ? 3 : 2);
                sendTo(peer.user.id, reply);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Bills a call by the minute, the first minute at once: the user pays the anchor's price; when
     * the diamonds run short the call ends (status 5) for both.
     */
    private void charge(Round round) {
        if (rounds.get(round.id) != round) {
            return;
        }
        Store.User user = store.user(round.userId);
        Store.User anchor = store.user(round.anchorId);
        String why;
        synchronized (store) {
            long price = anchor == null ? 0 : store.ovoPrice(anchor);
            why = user == null || anchor == null ? "通话已结束" : user.balance < price ? "余额不足，通话已结束" : null;
            if (why == null) {
                user.balance -= price;
                user.spent += price;
                anchor.diamondsReceived += price;
                round.paid += price;
            }
        }
        if (why != null) {
            rounds.remove(round.id);
            round.status = 5;
            sendTo(round.userId, dialStatus(round, 5, why));
            sendTo(round.anchorId, dialStatus(round, 5, why));
            return;
        }
        sendTo(round.userId, message(14, user, 0, obj("c", user.balance, "p", user.packageCoin)));
        billing.schedule(() -> charge(round), 60, java.util.concurrent.TimeUnit.SECONDS);
    }

    private final java.util.concurrent.ScheduledExecutorService billing =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

    /** A dial status: `t` is the ring's time-out, once answered the call's length; `f` what it has cost so far. */
    private JsonObject dialStatus(Round r, int status, String alert) {
        Store.User user = store.user(r.userId);
        Store.User anchor = store.user(r.anchorId);
        JsonObject c = obj("p", status, "i", r.id, "a", r.userId, "o", Store.SOURCE, "c", r.anchorId, "s", Store.SOURCE,
                "d", r.callType, "t", r.answeredAt > 0 ? (System.currentTimeMillis() - r.answeredAt) / 1000 : DIAL_SECONDS, "f", r.paid, "l", "call" + r.id, "w", r.userId, "m", r.anchorId, "z", alert,
                "cd", alert);
        if (user != null) {
            c.addProperty("n", user.name);
            c.addProperty("v", user.avatar);
        }
        if (anchor != null) {
            c.addProperty("e", anchor.name);
            c.addProperty("r", anchor.avatar);
        }
        return obj("p", 122, "i", 0, "o", Store.SOURCE, "t", System.currentTimeMillis(), "m", c);
    }

    private boolean online(long userId) {
        for (Peer p : peers.values()) {
            if (p.user.id == userId) {
                return true;
            }
        }
        return false;
    }

    /** To a user's connections in one room. */
    void sendTo(long userId, long roomId, JsonObject msg) {
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            if (e.getValue().user.id == userId && e.getValue().roomId == roomId) {
                send(e.getKey(), msg);
            }
        }
    }

    boolean inRoom(long userId, long roomId) {
        for (Peer p : peers.values()) {
            if (p.user.id == userId && p.roomId == roomId) {
                return true;
            }
        }
        return false;
    }

    /** To a room, but not to the connections of the users named. */
    void broadcastBut(long roomId, JsonObject msg, long... userIds) {
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            if (e.getValue().roomId == roomId && java.util.Arrays.stream(userIds).noneMatch(id -> id == e.getValue().user.id)) {
                send(e.getKey(), msg);
            }
        }
    }

    /** To every live room's connections (not calls'), but not to one user's. */
    void broadcastRooms(JsonObject msg, long exceptUserId) {
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            if (!e.getValue().oneOnOne && e.getValue().user.id != exceptUserId) {
                send(e.getKey(), msg);
            }
        }
    }

    void sendTo(long userId, JsonObject msg) {
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            if (e.getValue().user.id == userId) {
                send(e.getKey(), msg);
            }
        }
    }

    // ---------------------------------------------------------------- rooms

    private void roomUpdate(Store.Room room) {
        List<Long> ids;
        synchronized (store) {
            ids = new ArrayList<>(room.viewers);
        }
        JsonArray online = new JsonArray();
        for (long id : ids) {
            Store.User u = store.user(id);
            if (u != null && id != room.anchorId) {
                online.add(obj("i", u.id, "s", Store.SOURCE, "av", u.avatar, "l", u.level, "c", u.diamondsReceived));
            }
        }
        broadcast(room.id, obj("p", 22, "t", System.currentTimeMillis(), "m", obj("r", online)), null);
        broadcast(room.id, giftCounts(room, obj("p", 19, "t", System.currentTimeMillis(), "m", obj("i", online.size(), "v", room.likes,
                "c", room.giftCount, "p", room.giftTotal, "d", System.currentTimeMillis() / 1000 - room.startedAt))), null);
    }

    /**
     * Adds the anchor's gift diamonds of all time (g) and of this week (w, since Monday) to a
     * message, and tells the room the anchor's place in the week's receive rank (57).
     */
    private JsonObject giftCounts(Store.Room room, JsonObject msg) {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
        long monday = now.toLocalDate().minusDays(now.getDayOfWeek().getValue() - 1).atStartOfDay(now.getZone()).toEpochSecond();
        long total = 0, week = 0;
        int rank = 0;
        synchronized (store) {
            for (Map.Entry<Long, Long> e : store.giftRank(true, 0, 0)) {
                total = e.getKey() == room.anchorId ? e.getValue() : total;
            }
            List<Map.Entry<Long, Long>> ranked = store.giftRank(true, 0, monday);
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i).getKey() == room.anchorId) {
                    week = ranked.get(i).getValue();
                    rank = i + 1;
                }
            }
        }
        msg.addProperty("g", total);
        msg.addProperty("w", week);
        broadcast(room.id, message(57, store.user(room.anchorId), 0, obj("r", rank)), null);
        return msg;
    }

    /** How far an anchor's wishes for a gift have come (-1: all of the anchor's wishes done). */
    private long wishProgress(Store.User anchor, long giftId) {
        long n = 0;
        boolean done = !anchor.wishes.isEmpty();
        synchronized (store) {
            for (Store.Wish w : anchor.wishes) {
                n += w.giftId == giftId ? w.progress : 0;
                done &= w.progress >= w.goal;
            }
        }
        return done ? -1 : n;
    }

    /** The anchor's wishes and how far they came (160) to their room; done (161, by the user who finished them). */
    void wishUpdate(Store.Room room, Store.User by, boolean done) {
        Store.User anchor = store.user(room.anchorId);
        broadcast(room.id, message(160, anchor, 0, obj("wd", store.wishesJson(anchor), "u", liveUser(anchor))), null);
        if (done) {
            broadcast(room.id, message(161, by, 0, obj("u", liveUser(by))), null);
        }
    }

    /** Barrage styles on offer (the live config's barrage_map): type, name, diamonds each. */
    static final String[][] BARRAGES = {{"b1", "弹幕", "1"}};

    /** A barrage (m.c, style m.t) costs its style's price and shows to the whole room (24). */
    private void barrage(WebSocket conn, Peer peer, long clientId, JsonObject m) {
        String c = str(m, "c");
        long price = -1;
        for (String[] b : BARRAGES) {
            price = b[0].equals(str(m, "t")) ? Long.parseLong(b[2]) : price;
        }
        String why = c.trim().isEmpty() ? "弹幕内容不能为空" : price < 0 ? "弹幕类型不存在" : muted(peer.user, store.room(peer.roomId)) ? "你已被禁言" : null;
        synchronized (store) {
            if (why == null && peer.user.balance < price) {
                why = "余额不足";
            } else if (why == null) {
                peer.user.balance -= price;
                peer.user.spent += price;
            }
        }
        if (why != null) {
            send(conn, error(peer.user, clientId, "余额不足".equals(why) ? -2 : -1, why));
            return;
        }
        broadcast(peer.roomId, message(24, peer.user, clientId, obj("c", c, "t", str(m, "t"), "u", liveUser(peer.user))), null);
        send(conn, message(10, peer.user, 0, obj("c", peer.user.balance, "p", peer.user.packageCoin)));
    }

    /** Free gift rounds a viewer has a day, and the seconds each waits before its gift can be taken. */
    static final int FREE_GIFT_ROUNDS = 3, FREE_GIFT_WAIT = 10;

    /** Starts the viewer's free gift round, unless today's are used up: its gift can be taken after the wait (71). */
    private void freeGiftRound(WebSocket conn, Store.User u) {
        long now = System.currentTimeMillis(), wait;
        synchronized (store) {
            if (u.freeGiftDay != now / 86400000) {
                u.freeGiftDay = now / 86400000;
                u.freeGiftRounds = 0;
            }
            if (u.freeGiftRounds >= FREE_GIFT_ROUNDS) {
                return;
            }
            u.freeGiftAt = u.freeGiftAt > 0 ? u.freeGiftAt : now + FREE_GIFT_WAIT * 1000L;
            wait = Math.max(0, (u.freeGiftAt - now + 999) / 1000);
        }
        send(conn, message(71, u, 0, obj("g", Store.FREE_GIFT, "d", wait, "s", FREE_GIFT_WAIT, "c", u.freeGifts)));
    }

    /** The viewer takes the free gift once its round's wait is over (73), and the next round starts. */
    private void freeGift(WebSocket conn, Peer peer) {
        Store.User u = peer.user;
        boolean next;
        synchronized (store) {
            if (u.freeGiftAt == 0 || System.currentTimeMillis() < u.freeGiftAt) {
                send(conn, error(u, 0, -1, "还没到领取时间"));
                return;
            }
            u.freeGifts++;
            u.freeGiftRounds++;
            u.freeGiftAt = 0;
            next = u.freeGiftRounds < FREE_GIFT_ROUNDS;
        }
        send(conn, message(73, u, 0, obj("r", next, "g", Store.FREE_GIFT, "n", u.freeGifts)));
        if (next) {
            freeGiftRound(conn, u);
        }
    }

    void broadcast(long roomId, JsonObject msg, WebSocket except) {
        for (Map.Entry<WebSocket, Peer> e : peers.entrySet()) {
            if (e.getValue().roomId == roomId && e.getKey() != except) {
                send(e.getKey(), msg);
            }
        }
    }

    static void send(WebSocket conn, JsonObject msg) {
        if (conn.isOpen()) {
            conn.send(msg.toString());
        }
    }

    JsonObject liveUser(Store.User u) {
        Store.Room r = store.roomOfAnchor(u.id);
        return obj("i", u.id, "n", u.name, "a", u.avatar, "l", u.level, "or", Store.SOURCE, "m", 0,
                "la", r != null ? u.level : 0);
    }

    static JsonObject message(int type, Store.User from, long clientId, JsonObject content) {
        return obj("p", type, "i", from.id, "o", Store.SOURCE, "d", clientId, "t", System.currentTimeMillis(), "m", content);
    }

    static JsonObject error(Store.User to, long clientId, int code, String msg) {
        return message(9, to, clientId, obj("e", code, "m", msg, "c", msg));
    }

    /** Users offered the newcomer's gift (136) and the first top-up (61, 74) this run: each is offered once. */
    private final java.util.Set<String> offered = ConcurrentHashMap.newKeySet();
    /** The first top-up lasts a new account's first day. */
    static final long FIRST_TOP_UP_SECONDS = 86400;
    /** The newcomer's special gift (220): 跑车 for 6 yuan (in hundredths), its frames a zip. */
    static final long SPECIAL_GIFT = 3;
    static final int SPECIAL_GIFT_MONEY = 600;

    /**
     * Offers to a viewer who comes in: the newcomer's gift for binding a phone (136) until it is
     * taken; to who has never recharged (no order is ever paid here), in their first day, the first
     * top-up page and button with what is left of that day (61) and the discount (74, its picture a
     * plain placeholder), and in a video room the special gift's pay offer (220: its frames, their
     * md5, the gift and its price), and to every viewer of a video room the picture pop-up (221,
     * opening the room's weekly star page). Each once a run.
     */
    private void offers(WebSocket conn, Store.User user, Store.Room room) {
        if (user.id == room.anchorId) {
            return;
        }
        Store.User platform = store.user(room.anchorId);
        if (!user.freeGiftTaken && offered.add("136 " + user.id)) {
            send(conn, message(136, platform, 0, obj("g", ApiRoutes.FREE_GIFT_ID, "n", ApiRoutes.FREE_GIFT_COUNT)));
        }
        long left = (user.registeredAt + FIRST_TOP_UP_SECONDS) * 1000 - System.currentTimeMillis();
        if (left > 0 && offered.add("61 " + user.id)) {
            send(conn, message(61, platform, 0, obj("e", "https://static.liveapp.example/html/first_charge.html?countdown=" + left, "t", 0)));
            send(conn, message(74, platform, 0, obj("d", LiveExtraRoutes.art(settings, "offer/discount.png"))));
        }
        if (left > 0 && room.roomType == 0 && offered.add("220 " + user.id)) {
            String md5 = Uploads.placeholderZip(settings, "offer/special_gift.zip");
            send(conn, message(220, platform, 0, obj("r", "https://" + Uploads.FILE_HOST + "/files/offer/special_gift.zip", "m", md5,
                    "gd", SPECIAL_GIFT, "mn", SPECIAL_GIFT_MONEY)));
        }
        if (room.roomType == 0 && offered.add("221 " + user.id)) {
            // The picture pop-up: the room's weekly star activity (its first banner), opened as a web page.
            JsonObject extras = new JsonObject();
            LiveExtraRoutes.roomExtras(extras, platform, user, false, settings);
            JsonObject activity = extras.getAsJsonArray("activities").get(0).getAsJsonObject();
            send(conn, message(221, platform, 0, obj("b", LiveExtraRoutes.art(settings, "offer/popup.png"), "rt", "web",
                    "ru", str(activity, "redirect_url"))));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.e("socket", "connection error", ex);
    }

    private static JsonObject obj(Object... kv) {
        return ApiServer.obj(kv);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
