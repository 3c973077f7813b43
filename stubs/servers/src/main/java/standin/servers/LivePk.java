package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * PKs between two anchors on air, over the live socket. The anchors talk in 111: one invites
 * another (1; the invite stands 30 s and the inviter may call it off, 2), who accepts (4) or
 * refuses (5); or one asks for a random match (17): the other anchors on air are asked in turn,
 * 30 s each (17 to the one asked, 21 to the asker with how many so far; 0 none on air, -1 none
 * took it), until one accepts (19), or the asker calls it off (18). Both get the PK's channel for
 * their pictures, and both rooms follow it in 112: it runs (6) for servers.pk.seconds, the last
 * ten counted down (7); gifts to either anchor score for that side (11, with each side's best
 * givers); then the result (8), the punishment time (9, servers.pk.punish.seconds, the winner's
 * best giver its MVP) and the end (10). An anchor who ends it early (12) loses it and the other
 * is told (12). Inspectors' daily PK limits hold, and an anchor's "followed anchors only" setting
 * (/pk/trigger/op) keeps their PKs to anchors they follow.
 * The client's PK props (gifts 213, 214, 300) are not among the gifts here, so no fog or healing.
 */
final class LivePk {
    static final int INVITE_SECONDS = 30;
    /** A random match asks anchors until the client's own match timeout (randMatchTimeout 300 s). */
    static final int RANDOM_TRIES = 300 / INVITE_SECONDS;
    private static final int COUNT_DOWN = 10;

    private static final class Pk {
        final long id;
        final long initiator;
        final long receiver;
        final long iRoom;
        final long rRoom;
        final boolean random;
        /** 1 invited, 6 running, 9 punishment. */
        volatile int status = 1;
        long phaseEnds = System.currentTimeMillis() + INVITE_SECONDS * 1000L;
        /** Diamonds given to each side's anchor during the PK, by giver. */
        final Map<Long, Long> iFans = new LinkedHashMap<>();
        final Map<Long, Long> rFans = new LinkedHashMap<>();
        /** 1: the initiator won, 2: the receiver, 0: a draw. */
        int result;

        Pk(long id, long initiator, long iRoom, long receiver, long rRoom, boolean random) {
            this.id = id;
            this.initiator = initiator;
            this.iRoom = iRoom;
            this.receiver = receiver;
            this.rRoom = rRoom;
            this.random = random;
        }
    }

    /** An anchor's random match: the anchors to ask, in turn, and the invite out now. */
    private static final class Match {
        final Store.User anchor;
        final Store.Room room;
        final List<Long> candidates;
        int asked;
        Pk invite;

        Match(Store.User anchor, Store.Room room, List<Long> candidates) {
            this.anchor = anchor;
            this.room = room;
            this.candidates = candidates;
        }
    }

    private final Store store;
    private final Settings settings;
    private final LiveSocket socket;
    private final Map<Long, Pk> pks = new ConcurrentHashMap<>();
    private final Map<Long, Match> matches = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    LivePk(Store store, Settings settings, LiveSocket socket) {
        this.store = store;
        this.settings = settings;
        this.socket = socket;
    }

    /** A 111 from an anchor in their own room. */
    synchronized void onMessage(WebSocket conn, Store.User me, Store.Room room, long clientId, JsonObject m) {
        if (room == null || room.anchorId != me.id || !room.open) {
            LiveSocket.send(conn, LiveSocket.error(me, clientId, -1, "只有主播可以PK"));
            return;
        }
        int ps = (int) LiveSocket.num(m, "ps");
        Pk pk = pkOf(me.id);
        switch (ps) {
            case 1:
                invite(conn, me, room, clientId, LiveSocket.num(m, "ri"));
                break;
            case 2: // the inviter calls it off
                if (pk != null && pk.status == 1 && pk.initiator == me.id && !pk.random) {
                    pks.remove(pk.id);
                    toAnchors(pk, 2, me, clientId, true);
                }
                break;
            case 4: // accepted
            case 19: // a random match accepted
                if (pk != null && pk.status == 1 && pk.receiver == me.id) {
                    start(pk, ps, me, clientId);
                }
                break;
            case 5: // refused
            case 20:
                if (pk != null && pk.status == 1 && pk.receiver == me.id) {
                    pks.remove(pk.id);
                    if (pk.random) {
                        askNext(matches.get(pk.initiator), pk);
                    } else {
                        toAnchors(pk, 5, me, clientId, true);
                    }
                }
                break;
            case 12:
                if (pk != null && pk.status != 1) {
                    close(pk, me.id, clientId);
                }
                break;
            case 17:
                random(conn, me, room, clientId);
                break;
            case 18:
                if (cancelMatch(me.id)) {
                    socket.sendTo(me.id, room.id, matchMessage(me, room, 18, 0));
                }
                break;
            default:
                break;
        }
    }

    private void invite(WebSocket conn, Store.User me, Store.Room room, long clientId, long toId) {
        Store.User to = store.user(toId);
        Store.Room toRoom = to == null ? null : store.roomOfAnchor(to.id);
        String why = busy(me.id, room.id) ? "正在PK或连麦中" : usedUp(me) ? "今天的PK次数已用完" : refusal(me, to, toRoom);
        if (why != null) {
            LiveSocket.send(conn, LiveSocket.error(me, clientId, -1, why));
            return;
        }
        Pk pk = new Pk(store.nextId(), me.id, room.id, to.id, toRoom.id, false);
        pks.put(pk.id, pk);
        toAnchors(pk, 1, me, clientId, true);
        timer.schedule(() -> expire(pk), INVITE_SECONDS, TimeUnit.SECONDS);
    }

    /** Why an anchor can't be asked for a PK by me now; null when they can. */
    private String refusal(Store.User me, Store.User to, Store.Room toRoom) {
        if (to == null || toRoom == null || to.id == me.id || toRoom.roomType == ApiRoutes.AUDIO_ROOM
                || toRoom.roomType == ApiRoutes.OVO_ROOM || !socket.inRoom(to.id, toRoom.id)) {
            return "对方不在直播中";
        }
        if (busy(to.id, toRoom.id)) {
            return "对方正在PK中";
        }
        if (usedUp(to)) {
            return "对方今天的PK次数已用完";
        }
        synchronized (store) {
            return "1".equals(to.settings.get("pk_follow")) && !to.follows.contains(me.id) ? "对方只接受关注的主播的PK邀请" : null;
        }
    }

    private boolean busy(long anchorId, long roomId) {
        return pkOf(anchorId) != null || matches.containsKey(anchorId) || socket.micOn(roomId);
    }

    /** Over the daily PKs the inspectors set for the anchor (none set: no limit). */
    private boolean usedUp(Store.User u) {
        synchronized (store) {
            String limit = u.settings.get("pk_limit");
            return limit != null && pkCountToday(u) >= Long.parseLong(limit);
        }
    }

    private static long pkCountToday(Store.User u) {
        return java.time.LocalDate.now().toString().equals(u.settings.get("pk_day"))
                ? Long.parseLong(u.settings.getOrDefault("pk_count", "0")) : 0;
    }

    private synchronized void expire(Pk pk) {
        if (pk.status != 1 || !pks.remove(pk.id, pk)) {
            return;
        }
        if (pk.random) {
            // The one asked is told it's over; the asker's match asks the next.
            socket.sendTo(pk.receiver, pk.rRoom, anchorMessage(pk, 2, store.user(pk.initiator), 0));
            askNext(matches.get(pk.initiator), pk);
        } else {
            socket.sendTo(pk.initiator, pk.iRoom, anchorMessage(pk, 2, store.user(pk.receiver), 0));
        }
    }

    private void random(WebSocket conn, Store.User me, Store.Room room, long clientId) {
        String why = busy(me.id, room.id) ? "正在PK或连麦中" : usedUp(me) ? "今天的PK次数已用完" : null;
        if (why != null) {
            LiveSocket.send(conn, LiveSocket.error(me, clientId, -1, why));
            return;
        }
        List<Long> candidates = new ArrayList<>();
        boolean followOnly;
        synchronized (store) {
            followOnly = "1".equals(me.settings.get("pk_follow"));
        }
        for (Store.Room r : store.openRooms()) {
            Store.User a = store.user(r.anchorId);
            if (refusal(me, a, r) == null && (!followOnly || me.follows.contains(a.id))) {
                candidates.add(a.id);
            }
        }
        if (candidates.isEmpty()) {
            socket.sendTo(me.id, room.id, matchMessage(me, room, 21, 0));
            return;
        }
        Collections.shuffle(candidates);
        Match match = new Match(me, room, candidates.subList(0, Math.min(RANDOM_TRIES, candidates.size())));
        matches.put(me.id, match);
        socket.sendTo(me.id, room.id, matchMessage(me, room, 17, 1));
        askNext(match, null);
    }

    /** Asks a match's next anchor (still free) after the one whose invite ended; none left: no match (-1). */
    private void askNext(Match match, Pk ended) {
        if (match == null || match.invite != ended || matches.get(match.anchor.id) != match) {
            return;
        }
        while (match.asked < match.candidates.size()) {
            Store.User to = store.user(match.candidates.get(match.asked++));
            Store.Room toRoom = store.roomOfAnchor(to.id);
            if (refusal(match.anchor, to, toRoom) != null) {
                continue;
            }
            Pk pk = new Pk(store.nextId(), match.anchor.id, match.room.id, to.id, toRoom.id, true);
            pks.put(pk.id, pk);
            match.invite = pk;
            if (match.asked > 1) {
                socket.sendTo(match.anchor.id, match.room.id, matchMessage(match.anchor, match.room, 21, match.asked));
            }
            socket.sendTo(to.id, toRoom.id, anchorMessage(pk, 17, match.anchor, 0));
            timer.schedule(() -> expire(pk), INVITE_SECONDS, TimeUnit.SECONDS);
            return;
        }
        matches.remove(match.anchor.id);
        socket.sendTo(match.anchor.id, match.room.id, matchMessage(match.anchor, match.room, 21, -1));
    }

    /** Ends an anchor's random match, and the invite it has out; false when there was none. */
    private boolean cancelMatch(long anchorId) {
        Match match = matches.remove(anchorId);
        if (match != null && match.invite != null && pks.remove(match.invite.id, match.invite)) {
            socket.sendTo(match.invite.receiver, match.invite.rRoom, anchorMessage(match.invite, 2, match.anchor, 0));
        }
        return match != null;
    }

    private void start(Pk pk, int ps, Store.User me, long clientId) {
        Store.Room iRoom = store.room(pk.iRoom);
        if (!iRoom.open || !socket.inRoom(pk.initiator, pk.iRoom)) {
            pks.remove(pk.id);
            socket.sendTo(me.id, pk.rRoom, LiveSocket.error(me, clientId, -1, "对方不在直播中"));
            return;
        }
        matches.remove(pk.initiator);
        pk.status = 6;
        pk.phaseEnds = System.currentTimeMillis() + settings.pkSeconds * 1000L;
        synchronized (store) {
            for (long id : new long[]{pk.initiator, pk.receiver}) {
                Store.User u = store.user(id);
                u.settings.put("pk_count", String.valueOf(pkCountToday(u) + 1));
                u.settings.put("pk_day", java.time.LocalDate.now().toString());
            }
        }
        toAnchors(pk, ps, me, clientId, true);
        toRooms(pk, 6, 0);
        timer.schedule(() -> countDown(pk), Math.max(0, settings.pkSeconds - COUNT_DOWN), TimeUnit.SECONDS);
        timer.schedule(() -> result(pk), settings.pkSeconds, TimeUnit.SECONDS);
    }

    private synchronized void countDown(Pk pk) {
        if (pk.status == 6 && pks.get(pk.id) == pk) {
            toRooms(pk, 7, 0);
        }
    }

    /** The PK's time is up: the side given more wins; then the punishment time. */
    private synchronized void result(Pk pk) {
        if (pk.status != 6 || pks.get(pk.id) != pk) {
            return;
        }
        long i = sum(pk.iFans), r = sum(pk.rFans);
        pk.result = i > r ? 1 : r > i ? 2 : 0;
        streaks(pk);
        pk.status = 9;
        pk.phaseEnds = System.currentTimeMillis() + settings.pkPunishSeconds * 1000L;
        toRooms(pk, 8, 0);
        toRooms(pk, 9, 0);
        timer.schedule(() -> {
            synchronized (this) {
                if (pks.remove(pk.id, pk)) {
                    toRooms(pk, 10, 0);
                }
            }
        }, settings.pkPunishSeconds, TimeUnit.SECONDS);
    }

    /** An anchor ends the PK: one still running is theirs lost; the other anchor is told, both rooms see it end. */
    private void close(Pk pk, long by, long clientId) {
        if (!pks.remove(pk.id, pk)) {
            return;
        }
        if (pk.status == 6) {
            pk.result = by == pk.initiator ? 2 : 1;
            streaks(pk);
        }
        socket.sendTo(by, by == pk.initiator ? pk.iRoom : pk.rRoom, anchorMessage(pk, 12, store.user(by), clientId));
        toRooms(pk, 12, by);
        toRooms(pk, 10, 0);
    }

    /** The anchor's show ended: their invites and match end, a PK is ended by them. */
    synchronized void leave(long anchorId) {
        cancelMatch(anchorId);
        Pk pk = pkOf(anchorId);
        if (pk == null) {
            return;
        }
        if (pk.status != 1) {
            close(pk, anchorId, 0);
        } else if (pks.remove(pk.id, pk)) {
            boolean initiator = pk.initiator == anchorId;
            Store.User other = store.user(initiator ? pk.receiver : pk.initiator);
            socket.sendTo(other.id, initiator ? pk.rRoom : pk.iRoom, anchorMessage(pk, 2, store.user(anchorId), 0));
            if (pk.random && !initiator) {
                askNext(matches.get(pk.initiator), pk);
            }
        }
    }

    /** Gifts to an anchor in a running PK score for their side; both rooms see the new points. */
    synchronized void gift(Store.User from, Store.User to, long cost) {
        Pk pk = pkOf(to.id);
        if (pk == null || pk.status != 6) {
            return;
        }
        (to.id == pk.initiator ? pk.iFans : pk.rFans).merge(from.id, cost, Long::sum);
        toRooms(pk, 11, 0);
    }

    /** Who comes into a room in a PK sees where it stands. */
    synchronized void onEnter(WebSocket conn, long roomId) {
        for (Pk pk : pks.values()) {
            if (pk.status != 1 && (pk.iRoom == roomId || pk.rRoom == roomId)) {
                LiveSocket.send(conn, roomMessage(pk, pk.status));
            }
        }
    }

    /** A room's PK stage (6 running, 9 punishment; 0 none). */
    int roomStatus(long roomId) {
        for (Pk pk : pks.values()) {
            if (pk.status != 1 && (pk.iRoom == roomId || pk.rRoom == roomId)) {
                return pk.status;
            }
        }
        return 0;
    }

    /** An anchor's PK stage as the PK list shows it: 6 or 9 in one, 4 with an invite or match out, 0 free. */
    int anchorStatus(long anchorId) {
        Pk pk = pkOf(anchorId);
        return pk != null && pk.status != 1 ? pk.status : pk != null || matches.containsKey(anchorId) ? 4 : 0;
    }

    private Pk pkOf(long anchorId) {
        for (Pk pk : pks.values()) {
            if (pk.initiator == anchorId || pk.receiver == anchorId) {
                return pk;
            }
        }
        return null;
    }

    /** The winner's streak grows, the loser's ends (kept as the anchor's "pk_streak"). */
    private void streaks(Pk pk) {
        if (pk.result == 0) {
            return;
        }
        synchronized (store) {
            Store.User winner = store.user(pk.result == 1 ? pk.initiator : pk.receiver);
            Store.User loser = store.user(pk.result == 1 ? pk.receiver : pk.initiator);
            winner.settings.put("pk_streak", String.valueOf(streak(winner) + 1));
            loser.settings.put("pk_streak", "0");
        }
    }

    static long streak(Store.User u) {
        return Long.parseLong(u.settings.getOrDefault("pk_streak", "0"));
    }

    private static long sum(Map<Long, Long> fans) {
        long n = 0;
        for (long v : fans.values()) {
            n += v;
        }
        return n;
    }

    private long secondsLeft(Pk pk) {
        return Math.max(0, (pk.phaseEnds - System.currentTimeMillis() + 999) / 1000);
    }

    private void toAnchors(Pk pk, int ps, Store.User from, long clientId, boolean both) {
        JsonObject msg = anchorMessage(pk, ps, from, clientId);
        socket.sendTo(pk.initiator, pk.iRoom, msg);
        if (both) {
            socket.sendTo(pk.receiver, pk.rRoom, msg);
        }
    }

    private void toRooms(Pk pk, int ps, long exceptUserId) {
        JsonObject msg = roomMessage(pk, ps);
        socket.broadcastBut(pk.iRoom, msg, exceptUserId);
        socket.broadcastBut(pk.rRoom, msg, exceptUserId);
    }

    /** A 111 between the anchors: both anchors, their rooms and picture ids, the channel once it runs. */
    private JsonObject anchorMessage(Pk pk, int ps, Store.User from, long clientId) {
        Store.User i = store.user(pk.initiator), r = store.user(pk.receiver);
        return LiveSocket.message(111, from, clientId, ApiServer.obj("ps", ps, "r", pk.id, "c", pk.status == 1 ? "" : "pk" + pk.id,
                "ii", i.id, "is", Store.SOURCE, "ir", pk.iRoom, "im", (int) i.id, "in", i.name, "ia", i.avatar,
                "ri", r.id, "rs", Store.SOURCE, "rr", pk.rRoom, "rm", (int) r.id, "pl", secondsLeft(pk), "cnt", 0));
    }

    /** A 111 to an anchor in a random match: started (17), or how many were asked (21; 0 none on air, -1 none took it). */
    private JsonObject matchMessage(Store.User me, Store.Room room, int ps, int count) {
        return LiveSocket.message(111, me, 0, ApiServer.obj("ps", ps, "ii", me.id, "is", Store.SOURCE, "ir", room.id,
                "in", me.name, "ia", me.avatar, "cnt", count, "pl", INVITE_SECONDS));
    }

    /** A 112 to the rooms: the stage, its seconds left, each side's anchor, points, viewers and best givers. */
    private JsonObject roomMessage(Pk pk, int ps) {
        synchronized (store) {
            Store.User i = store.user(pk.initiator), r = store.user(pk.receiver);
            Map<Long, Long> winners = pk.result == 1 ? pk.iFans : pk.rFans;
            long mvp = 0;
            for (Map.Entry<Long, Long> e : (pk.result == 0 ? new LinkedHashMap<Long, Long>() : winners).entrySet()) {
                mvp = mvp == 0 || e.getValue() > winners.get(mvp) ? e.getKey() : mvp;
            }
            return LiveSocket.message(112, i, 0, ApiServer.obj("ps", ps, "c", "pk" + pk.id, "r", pk.id, "pl", secondsLeft(pk),
                    "pr", pk.result, "ty", 3, "vs", Store.SOURCE, "vu", mvp,
                    "ii", i.id, "is", Store.SOURCE, "ir", pk.iRoom, "im", (int) i.id, "in", i.name, "ia", i.avatar,
                    "iw", streak(i), "ip", sum(pk.iFans), "icp", 0, "iv", store.room(pk.iRoom).viewers.size(), "il", ranks(pk.iFans),
                    "ri", r.id, "rs", Store.SOURCE, "rr", pk.rRoom, "rm", (int) r.id, "rn", r.name, "ra", r.avatar,
                    "rw", streak(r), "rp", sum(pk.rFans), "rcp", 0, "rv", store.room(pk.rRoom).viewers.size(), "rl", ranks(pk.rFans)));
        }
    }

    /** A side's givers, most first (the online-user form). Call with the store locked. */
    private JsonArray ranks(Map<Long, Long> fans) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(fans.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, Long> e : list.subList(0, Math.min(10, list.size()))) {
            Store.User u = store.user(e.getKey());
            a.add(ApiServer.obj("i", u.id, "s", Store.SOURCE, "av", u.avatar, "l", u.level, "c", e.getValue()));
        }
        return a;
    }
}
