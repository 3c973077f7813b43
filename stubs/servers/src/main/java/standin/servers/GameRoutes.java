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
 * The room games paid in diamonds or bag diamonds: the treasure box (lottery) and mining. Prizes
 * are the room's gifts, credited at their diamond value to the bag diamonds ("package_coin"),
 * which pay for later draws. Outcomes are random; their expected value is below the price.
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
        api.route(c -> null, "/mine/page/exit");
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
            return obj("result", result, "box_result", boxes, "tot_eq_value", total, "luck1", luck(me, "1"),
                    "luck2", luck(me, "2"), "coin", me.balance, "package_coin", me.packageCoin);
        }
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
            return obj("coin", me.balance, "package_coin", me.packageCoin, "s_free_cnt", freeDigs(me), "g_free_cnt", 0,
                    "cost", cost, "draw_item", obj("i", spot, "a", area, "g", g.id, "gi", giftPic(g.id), "n", g.name,
                            "c", p[1], "big", p[2]));
        }
    }
}
