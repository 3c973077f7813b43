package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.arr;
import static standin.servers.ApiServer.obj;

/**
 * The room games paid in diamonds or bag diamonds: the treasure box (lottery), mining and the
 * crystal boxes (rounds a room shares, opened through the live socket). Prizes are the room's
 * gifts, credited at their diamond value to the bag diamonds ("package_coin"), which pay for
 * later draws. Outcomes are random; their expected value is below the price. The room sees a box
 * opened (socket 47), every room a mine's spot dug (222: the mines are the same everywhere), and
 * the room a big prize in its chat (225).
 */
final class GameRoutes {
    private final ApiServer api;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    GameRoutes(ApiServer api, Store store) {
        this.api = api;
        this.store = store;
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    /** Too little to pay with (the client offers a recharge, or says the bag is short). */
    static final int ERR_GAME_BALANCE = -275;
    /** A mining round that has moved on, and a spot already dug (the client reloads). */
    static final int ERR_ROUND_GONE = -295;
    static final int ERR_DUG = -294;
    static final String TEN = "10001";
    /** Box prices: the common box (1) and the gold box (2); ten at once cost nine. */
    static final Map<String, Long> BOX_PRICE = Map.of("1", 10L, "2", 50L);
    static final int LUCK_LEN = 200;
    /** Mining: silver (1) and gold (2) costs, areas of each, spots of an area, free silver digs a day. */
    static final Map<Integer, Long> MINE_COST = Map.of(1, 20L, 2, 100L);
    static final int AREAS = 3;
    static final int SPOTS = 9;
    static final int FREE_SILVER = 1;

    /** A mining area's current round: its prizes (gift id, count, big) and which were dug. */
    private static final class MineRound {
        final long id;
        final int tp;
        final int area;
        final long[][] prizes = new long[SPOTS][];
        final boolean[] dug = new boolean[SPOTS];

        MineRound(long id, int tp, int area) {
            this.id = id;
            this.tp = tp;
            this.area = area;
        }
    }

    private final Map<String, MineRound> rounds = new HashMap<>();
    /** Big prizes won, newest last: {game ("box", "mine1", "mine2"), user, gift, count, area, when}. */
    private final List<long[]> bigWins = new ArrayList<>();

    void register() {
        // ------------------------------------------------------------ treasure box
        api.route(c -> {
            Store.User me = c.me();
            JsonObject conf = new JsonObject();
            for (Map.Entry<String, Long> b : BOX_PRICE.entrySet()) {
                JsonObject items = new JsonObject();
                for (int i = 1; i <= 6; i++) {
                    items.add(String.valueOf(i), obj("box_price", b.getValue()));
                }
                items.add(TEN, obj("box_price", b.getValue() * 9));
                conf.add("boxconf" + b.getKey(), items);
            }
            synchronized (store) {
                return obj("boxconf", conf, "show", 3, "coin", me.balance, "package_coin", me.packageCoin,
                        "luck1", luck(me, "1"), "luck2", luck(me, "2"), "luck1_len", LUCK_LEN, "luck2_len", LUCK_LEN,
                        "ui_conf", "", "exchange_desc", "", "exchange_url", "", "banners", "");
            }
        }, "/drawreward/boxconf");
        api.route(this::drawBox, "/drawreward/draw");
        api.route(c -> {
            JsonArray notices = new JsonArray();
            synchronized (store) {
                for (int i = bigWins.size() - 1; i >= 0 && notices.size() < 10; i--) {
                    long[] w = bigWins.get(i);
                    Store.Gift g = store.gift(w[2]);
                    notices.add(store.user(w[1]).name + (w[0] == 0 ? "在宝箱中开出了" : "挖到了") + g.name + "x" + w[3]);
                }
            }
            return obj("notices", notices, "notice_itv_ts", 30);
        }, "/drawreward/getnotices");

        // ------------------------------------------------------------ mining
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                JsonArray silver = new JsonArray(), gold = new JsonArray();
                for (int area = 1; area <= AREAS; area++) {
                    silver.add(roundJson(round(1, area)));
                    gold.add(roundJson(round(2, area)));
                }
                return obj("s_select_area", 1, "g_select_area", 1, "s_cost", MINE_COST.get(1), "g_cost", MINE_COST.get(2),
                        "coin", me.balance, "package_coin", me.packageCoin, "s_mine_info_all", silver, "g_mine_info_all", gold,
                        "s_free_cnt", freeDigs(me), "g_free_cnt", 0, "s_free_toast", "每天可免费挖银矿" + FREE_SILVER + "次",
                        "g_free_toast", "", "s_cost_tips", "挖一次银矿消耗" + MINE_COST.get(1) + "钻石",
                        "g_cost_tips", "挖一次金矿消耗" + MINE_COST.get(2) + "钻石", "big_url", "", "my_url", "", "show_g", 3,
                        "banners", new JsonArray());
            }
        }, "/mine/page/info");
        api.route(this::dig, "/mine/draw");
        api.route(c -> {
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
            List<JsonObject> silver = new ArrayList<>(), gold = new ArrayList<>();
            synchronized (store) {
                for (int i = bigWins.size() - 1; i >= 0; i--) {
                    long[] w = bigWins.get(i);
                    if (w[0] == 0) {
                        continue;
                    }
                    Store.User u = store.user(w[1]);
                    Store.Gift g = store.gift(w[2]);
                    (w[0] == 2 ? gold : silver).add(obj("gid", g.id, "gn", g.name, "img", giftPic(g.id), "gc", w[3],
                            "un", u.name, "ua", u.avatar, "area", w[4], "dt", f.format(new Date(w[5] * 1000))));
                }
            }
            return obj("itv_ts", 30, "s_records", arr(silver), "g_records", arr(gold));
        }, "/mine/draw/bigrecord");
        // Leaving a game's page keeps nothing open here.
        api.route(c -> null, "/mine/page/exit", "/crystal/page/exit");

        // ------------------------------------------------------------ crystal boxes
        api.route(c -> {
            Store.User me = c.me();
            Store.Room room = store.room(c.l("room_id", -1));
            if (room == null) {
                throw fail("直播间不存在");
            }
            synchronized (store) {
                Crystal r = crystal(room.id);
                long elapsed = (System.currentTimeMillis() - r.start) / 1000;
                int status = 0;
                long end = CRYSTAL_PHASES[0];
                while (status < 2 && elapsed >= end) {
                    end += CRYSTAL_PHASES[++status];
                }
                JsonArray boxes = new JsonArray();
                long[] mine = r.bets.getOrDefault(me.id, new long[CRYSTAL_BOXES]);
                for (int i = 0; i < CRYSTAL_BOXES; i++) {
                    boxes.add(obj("idx", i, "total_cnt", r.total(i), "self_cnt", mine[i]));
                }
                JsonArray phases = new JsonArray(), buttons = new JsonArray();
                for (long p : CRYSTAL_PHASES) {
                    phases.add(p);
                }
                for (long b : CRYSTAL_BETS) {
                    buttons.add(b);
                }
                return obj("round_id", r.id, "status", status, "process", Math.max(0, end - elapsed), "process_conf", phases,
                        "boxs", boxes, "buttons", buttons, "is_double", 0, "notice", "1".equals(me.settings.get("crystal_notice")) ? 1 : 0,
                        "coin", me.balance, "giftscomposemain", "");
            }
        }, "/crystal/page/info");
        api.route(this::crystalBet, "/crystal/draw");
        api.route(c -> {
            Store.User me = c.me();
            if (!c.p("status").matches("[01]")) {
                throw fail("参数错误");
            }
            synchronized (store) {
                me.settings.put("crystal_notice", c.p("status"));
            }
            return null;
        }, "/crystal/notice/switch");
        // The last rounds opened in any room: each box's prize.
        api.route(c -> {
            JsonArray feed = new JsonArray();
            synchronized (store) {
                for (int i = crystalOpened.size() - 1; i >= 0 && feed.size() < 20; i--) {
                    Crystal r = crystalOpened.get(i);
                    JsonArray boxes = new JsonArray();
                    for (int b = 0; b < CRYSTAL_BOXES; b++) {
                        boxes.add(obj("gc", r.times[b], "gp", giftPic(r.gifts[b]), "gt", ""));
                    }
                    feed.add(boxes);
                }
            }
            return obj("feed", feed);
        }, "/crystal/draw/history");
        // The rounds the user put diamonds in, and what each gave.
        api.route(c -> {
            Store.User me = c.me();
            JsonArray feed = new JsonArray();
            synchronized (store) {
                for (int i = crystalOpened.size() - 1; i >= 0 && feed.size() < 20; i--) {
                    Crystal r = crystalOpened.get(i);
                    if (r.bets.containsKey(me.id)) {
                        JsonArray won = new JsonArray();
                        for (long[] w : r.won(me.id)) {
                            won.add(obj("gc", w[1], "gp", giftPic(w[0]), "gt", ""));
                        }
                        feed.add(obj("is_double", 0, "game_time", r.start / 1000, "list", won));
                    }
                }
            }
            return obj("feed", feed);
        }, "/crystal/draw/myhistory");
    }

    /** Crystal boxes in a round, its phases (waiting, betting, opening; seconds) and the diamonds a bet puts in. */
    static final int CRYSTAL_BOXES = 3;
    static final long[] CRYSTAL_PHASES = {5, 20, 5};
    static final long[] CRYSTAL_BETS = {10, 50, 100};
    /** What the boxes give back, in tenths of the diamonds put in: shuffled over the boxes each round. */
    static final long[] CRYSTAL_TIMES = {3, 6, 15};

    /**
     * A room's crystal round: diamonds put in each box by user; when it opens, each box's gift and
     * how many tenths of the diamonds put in it come back in that gift.
     */
    private final class Crystal {
        final long id = store.nextId();
        final long roomId;
        final long start = System.currentTimeMillis();
        final Map<Long, long[]> bets = new java.util.LinkedHashMap<>();
        final long[] gifts = new long[CRYSTAL_BOXES];
        final long[] times = new long[CRYSTAL_BOXES];
        boolean open;

        Crystal(long roomId) {
            this.roomId = roomId;
        }

        long total(int box) {
            long n = 0;
            for (long[] b : bets.values()) {
                n += b[box];
            }
            return n;
        }

        /** What a user's diamonds in the boxes gave: {gift, count} each; a gift dearer than the share comes as roses. */
        List<long[]> won(long userId) {
            List<long[]> list = new ArrayList<>();
            long[] mine = bets.get(userId);
            for (int i = 0; mine != null && i < CRYSTAL_BOXES; i++) {
                long value = mine[i] * times[i] / 10;
                Store.Gift g = store.gift(gifts[i]);
                if (value > 0) {
                    list.add(value >= g.price ? new long[]{g.id, value / g.price} : new long[]{1, value});
                }
            }
            return list;
        }
    }

    private final Map<Long, Crystal> crystals = new HashMap<>();
    private final List<Crystal> crystalOpened = new ArrayList<>();
    private final java.util.concurrent.ScheduledExecutorService crystalTimer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

    /** The room's current round; one past its phases gives way to a new one, opened when its betting ends. Call with the store locked. */
    private Crystal crystal(long roomId) {
        Crystal r = crystals.get(roomId);
        long length = (CRYSTAL_PHASES[0] + CRYSTAL_PHASES[1] + CRYSTAL_PHASES[2]) * 1000;
        if (r == null || System.currentTimeMillis() - r.start >= length) {
            Crystal next = new Crystal(roomId);
            crystals.put(roomId, next);
            crystalTimer.schedule(() -> openCrystal(next), (CRYSTAL_PHASES[0] + CRYSTAL_PHASES[1]) * 1000,
                    java.util.concurrent.TimeUnit.MILLISECONDS);
            r = next;
        }
        return r;
    }

    private JsonObject crystalBet(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        int box = (int) c.l("idx", -1);
        long count = c.l("count", -1);
        Store.Room room = store.room(c.l("room_id", -1));
        JsonObject update, reply;
        synchronized (store) {
            Crystal r = room == null ? null : crystals.get(room.id);
            long elapsed = r == null ? -1 : (System.currentTimeMillis() - r.start) / 1000;
            // Bets are taken while the round's betting runs; else the client reloads (-501).
            if (r == null || r.id != c.l("round_id", -1) || r.open || elapsed < CRYSTAL_PHASES[0]
                    || box < 0 || box >= CRYSTAL_BOXES || java.util.Arrays.stream(CRYSTAL_BETS).noneMatch(b -> b == count)) {
                throw new ApiServer.ApiError(ERR_CRYSTAL_RELOAD, "本轮已结束，请稍后再试");
            }
            if (!pay(me, count, true)) {
                throw new ApiServer.ApiError(ApiServer.ERR_BALANCE, "余额不足，请先充值");
            }
            r.bets.computeIfAbsent(me.id, k -> new long[CRYSTAL_BOXES])[box] += count;
            long total = r.total(box);
            // The room sees the box's new total.
            update = LiveSocket.message(155, me, 0, obj("i", box, "c", total, "a", me.avatar, "t", "", "r", r.id));
            reply = obj("coin", me.balance, "idx", box, "self_cnt", r.bets.get(me.id)[box], "total_cnt", total);
        }
        if (ApiRoutes.socket != null) {
            ApiRoutes.socket.broadcast(room.id, update, null);
        }
        return reply;
    }

    static final int ERR_CRYSTAL_RELOAD = -501;

    /**
     * Betting is over: each box gets its gift and return, the winnings go to the bag diamonds; the
     * room sees the boxes open (158) and the best bettors (157), each bettor what they won (156).
     */
    private void openCrystal(Crystal r) {
        List<JsonObject> toRoom = new ArrayList<>();
        Map<Long, JsonObject> toUsers = new java.util.LinkedHashMap<>();
        synchronized (store) {
            r.open = true;
            List<Long> times = new ArrayList<>();
            for (long t : CRYSTAL_TIMES) {
                times.add(t);
            }
            java.util.Collections.shuffle(times, random);
            List<Store.Gift> gifts = new ArrayList<>(store.gifts.values());
            gifts.removeIf(g -> g.price == 0); // the free gift is no prize
            JsonArray boxes = new JsonArray();
            for (int i = 0; i < CRYSTAL_BOXES; i++) {
                r.times[i] = times.get(i);
                r.gifts[i] = gifts.get(random.nextInt(gifts.size())).id;
                boxes.add(obj("gc", r.times[i], "gi", i, "gp", giftPic(r.gifts[i]), "gt", ""));
            }
            crystalOpened.add(r);
            Store.User anchor = store.user(store.room(r.roomId).anchorId);
            toRoom.add(LiveSocket.message(158, anchor, 0, obj("g", boxes, "d", 0, "r", r.id)));
            List<Map.Entry<Long, long[]>> ranked = new ArrayList<>(r.bets.entrySet());
            ranked.sort((a, b) -> Long.compare(sum(b.getValue()), sum(a.getValue())));
            JsonArray best = new JsonArray();
            for (Map.Entry<Long, long[]> e : ranked) {
                Store.User u = store.user(e.getKey());
                JsonArray won = new JsonArray(), sendsA = new JsonArray(), sendsB = new JsonArray();
                long top = 0;
                for (long[] w : r.won(u.id)) {
                    Store.Gift g = store.gift(w[0]);
                    u.packageCoin += g.price * w[1];
                    won.add(obj("gc", w[1], "gi", g.id, "gp", giftPic(g.id), "gt", ""));
                    // What the result offers to give the anchor: the gifts won, by count (A) or diamonds (B).
                    sendsA.add(obj("cnt", w[1], "gi", giftPic(g.id), "gt", "", "sc", 0, "gid", g.id, "coin", g.price * w[1]));
                    sendsB.add(obj("cnt", w[1], "gi", giftPic(g.id), "gt", "", "sc", 1, "gid", g.id, "coin", g.price * w[1]));
                    if (top == 0 || g.price > store.gift(top).price) {
                        top = g.id;
                    }
                }
                toUsers.put(u.id, LiveSocket.message(156, u, 0, obj("g", won, "t", sendsA, "t2", sendsB, "d", 0, "r", r.id)));
                if (best.size() < 3) {
                    best.add(obj("u", ApiRoutes.socket == null ? null : ApiRoutes.socket.liveUser(u), "r", best.size() + 1, "c", sum(e.getValue()), "d", 0,
                            "p", top == 0 ? "" : giftPic(top), "pt", ""));
                }
            }
            if (best.size() > 0) {
                toRoom.add(LiveSocket.message(157, anchor, 0, obj("r", r.id, "l", best)));
            }
        }
        if (ApiRoutes.socket != null) {
            for (JsonObject m : toRoom) {
                ApiRoutes.socket.broadcast(r.roomId, m, null);
            }
            for (Map.Entry<Long, JsonObject> e : toUsers.entrySet()) {
                ApiRoutes.socket.sendTo(e.getKey(), e.getValue());
            }
        }
    }

    private static long sum(long[] a) {
        long n = 0;
        for (long x : a) {
            n += x;
        }
        return n;
    }

    private static String giftPic(long giftId) {
        return "https://static.liveapp.example/gift/" + giftId + ".png";
    }

    private static long luck(Store.User me, String box) {
        try {
            return Long.parseLong(me.settings.getOrDefault("luck" + box, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A random prize for a price: mostly roses, sometimes lollipops, rarely a sports car (big). */
    private long[] prize(long price) {
        int roll = random.nextInt(1000);
        if (roll < 2 * price / 10) {
            return new long[]{3, 1, 1};
        }
        if (roll < 300) {
            return new long[]{2, Math.max(1, price / 20), 0};
        }
        return new long[]{1, 1 + random.nextInt((int) Math.max(1, price / 2)), 0};
    }

    /** Takes a price from diamonds (coin_type 0) or bag diamonds; false when too little. */
    private boolean pay(Store.User me, long price, boolean diamonds) {
        if ((diamonds ? me.balance : me.packageCoin) < price) {
            return false;
        }
        if (diamonds) {
            me.balance -= price;
            me.spent += price;
        } else {
            me.packageCoin -= price;
        }
        return true;
    }

    private JsonObject prizeJson(long[] p, String idx) {
        Store.Gift g = store.gift(p[0]);
        return obj("idx", idx, "rwd_gid", g.id, "rwd_nm", g.name, "rwd_cnt", p[1], "rwd_tp", 1, "rwd_ig", giftPic(g.id),
                "eq_value", g.price * p[1], "rare", p[2], "rwd_desc", "");
    }

    private JsonObject drawBox(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        String box = c.p("box_tp"), idx = c.p("box_idx");
        Long unit = BOX_PRICE.get(box);
        boolean ten = TEN.equals(idx);
        if (unit == null || !(ten || idx.matches("[1-6]"))) {
            throw new ApiServer.ApiError(-271, "宝箱配置已更新");
        }
        long price = ten ? unit * 9 : unit;
        if (c.l("box_price", -1) != price) {
            throw new ApiServer.ApiError(-271, "宝箱配置已更新");
        }
        JsonObject reply;
        String big = null;
        synchronized (store) {
            if (!pay(me, price, !"1".equals(c.p("coin_type")))) {
                throw new ApiServer.ApiError(ERR_GAME_BALANCE, "余额不足");
            }
            JsonArray result = new JsonArray();
            JsonArray boxes = new JsonArray();
            long total = 0;
            for (int i = 0; i < (ten ? 10 : 1); i++) {
                long[] p = prize(unit);
                result.add(prizeJson(p, idx));
                total += store.gift(p[0]).price * p[1];
                if (p[2] == 1) {
                    bigWins.add(new long[]{0, me.id, p[0], p[1], 0, System.currentTimeMillis() / 1000});
                    big = me.name + "在宝箱中开出了" + store.gift(p[0]).name + "x" + p[1];
                }
            }
            if (!ten) {
                // The other boxes show what they held.
                for (int i = 1; i <= 6; i++) {
                    boxes.add(String.valueOf(i).equals(idx) ? result.get(0) : prizeJson(prize(unit), String.valueOf(i)));
                }
            }
            me.packageCoin += total;
            me.settings.put("luck" + box, String.valueOf(Math.min(LUCK_LEN, luck(me, box) + price / 10)));
            reply = obj("result", result, "box_result", boxes, "tot_eq_value", total, "luck1", luck(me, "1"),
                    "luck2", luck(me, "2"), "coin", me.balance, "package_coin", me.packageCoin);
        }
        // The room sees the box opened (47: the box, the item) and a big prize in its chat (225; opens the game).
        long roomId = c.l("room_id", -1);
        if (ApiRoutes.socket != null) {
            ApiRoutes.socket.broadcastBut(roomId, LiveSocket.message(47, me, 0, obj("g", Long.parseLong(box), "i", me.id,
                    "o", Store.SOURCE, "p", Long.parseLong(idx), "u", ApiRoutes.socket.liveUser(me))), me.id);
            if (big != null) {
                ApiRoutes.socket.broadcast(roomId, bigWin(me, big, 1), null);
            }
        }
        return reply;
    }

    /** A big prize told in a room's chat (225), opening the game it came from (rt: 1 the box, 15 mining). */
    private static JsonObject bigWin(Store.User me, String text, int game) {
        return LiveSocket.message(225, me, 0, obj("m", text, "rt", game, "u", ApiRoutes.socket.liveUser(me)));
    }

    /** The current round of a mine's area; a fully dug area starts a new one. Call with the store locked. */
    private MineRound round(int tp, int area) {
        MineRound r = rounds.get(tp + "/" + area);
        boolean done = r != null;
        for (int i = 0; r != null && i < SPOTS; i++) {
            done &= r.dug[i];
        }
        if (r == null || done) {
            r = new MineRound(store.nextId(), tp, area);
            int big = random.nextInt(SPOTS);
            for (int i = 0; i < SPOTS; i++) {
                // One big prize in each area: a sports car in gold, lollipops in silver.
                r.prizes[i] = i == big ? (tp == 2 ? new long[]{3, 1, 1} : new long[]{2, 3, 1})
                        : new long[]{1, 1 + random.nextInt(tp == 2 ? 60 : 12), 0};
            }
            rounds.put(tp + "/" + area, r);
        }
        return r;
    }

    private JsonObject roundJson(MineRound r) {
        JsonArray items = new JsonArray();
        int dug = 0;
        for (int i = 0; i < SPOTS; i++) {
            Store.Gift g = store.gift(r.prizes[i][0]);
            items.add(obj("i", i, "a", r.area, "g", r.dug[i] ? g.id : 0, "gi", r.dug[i] ? giftPic(g.id) : "",
                    "n", g.name, "c", r.prizes[i][1], "big", r.prizes[i][2]));
            dug += r.dug[i] ? 1 : 0;
        }
        return obj("mine_tp", r.tp, "area", r.area, "round_id", r.id, "process_bar", dug * 100 / SPOTS, "items", items);
    }

    private int freeDigs(Store.User me) {
        String today = java.time.LocalDate.now().toString();
        return today.equals(me.settings.get("free_dig_day")) ? 0 : FREE_SILVER;
    }

    private JsonObject dig(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        int tp = (int) c.l("mine_tp", -1), area = (int) c.l("area", -1), spot = (int) c.l("mine_idx", -1);
        if (!MINE_COST.containsKey(tp) || area < 1 || area > AREAS || spot < 0 || spot >= SPOTS) {
            throw fail("参数错误");
        }
        synchronized (store) {
            MineRound r = round(tp, area);
            if (r.id != c.l("round_id", -1)) {
                throw new ApiServer.ApiError(ERR_ROUND_GONE, "矿区已刷新");
            }
            if (r.dug[spot]) {
                throw new ApiServer.ApiError(ERR_DUG, "这里已经被挖过了");
            }
            long cost = MINE_COST.get(tp);
            JsonObject reply;
            if (tp == 1 && freeDigs(me) > 0) {
                me.settings.put("free_dig_day", java.time.LocalDate.now().toString());
                cost = 0;
            } else if (!pay(me, cost, !"1".equals(c.p("coin_type")))) {
                throw new ApiServer.ApiError(ERR_GAME_BALANCE, "余额不足");
            }
            r.dug[spot] = true;
            long[] p = r.prizes[spot];
            Store.Gift g = store.gift(p[0]);
            me.packageCoin += g.price * p[1];
            if (p[2] == 1) {
                bigWins.add(new long[]{tp, me.id, p[0], p[1], area, System.currentTimeMillis() / 1000});
            }
            reply = obj("coin", me.balance, "package_coin", me.packageCoin, "s_free_cnt", freeDigs(me), "g_free_cnt", 0,
                    "cost", cost, "draw_item", obj("i", spot, "a", area, "g", g.id, "gi", giftPic(g.id), "n", g.name,
                            "c", p[1], "big", p[2]));
            // The mines are the same in every room: all rooms see the spot dug (222); a big prize
            // also goes to the digger's room's chat (225).
            if (ApiRoutes.socket != null) {
                int dug = 0;
                for (boolean d : r.dug) {
                    dug += d ? 1 : 0;
                }
                ApiRoutes.socket.broadcastRooms(LiveSocket.message(222, me, 0, obj("g", g.id, "r", r.id, "i", spot, "t", tp,
                        "a", area, "c", p[1], "n", g.name, "p", giftPic(g.id), "b", p[2], "pb", dug * 100 / SPOTS,
                        "u", ApiRoutes.socket.liveUser(me))), me.id);
                if (p[2] == 1) {
                    ApiRoutes.socket.broadcast(c.l("room_id", -1), bigWin(me, me.name + "挖到了" + g.name + "x" + p[1], 15), null);
                }
            }
            return reply;
        }
    }
}
