package standin.servers;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.arr;
import static standin.servers.ApiServer.obj;

/**
 * The live part's endpoints beyond ApiRoutes: the store (mall) and the bag, the anchor's cover,
 * room emcees, red envelopes' records and the platform inspectors' tools.
 */
final class LiveExtraRoutes {
    private final ApiServer api;
    private final Store store;
    private final ApiRoutes routes;

    LiveExtraRoutes(ApiServer api, Store store, ApiRoutes routes) {
        this.api = api;
        this.store = store;
        this.routes = routes;
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    /** Goods on sale: id, page (kind), type, name, diamonds, days it lasts (0: a prop counted by pieces). */
    static final Object[][] GOODS = {
            {101L, "join_scene", "scene", "炫彩进场", 80L, 30L},
            {102L, "join_scene", "scene", "豪华座驾", 800L, 30L},
            {201L, "avatar_frame", "frame", "金色头像框", 60L, 30L},
            {202L, "avatar_frame", "frame", "花环头像框", 500L, 30L},
            {301L, "chat_effect", "bubble", "粉色气泡", 30L, 30L},
            {302L, "chat_effect", "bubble", "星空气泡", 300L, 30L},
            {401L, "props", "barrage", "弹幕卡", 50L, 0L},
    };
    /** Rooms of anchors from this level on wear the "star" decoration. */
    static final int DECOR_LEVEL = 10;

    /**
     * What a room shows besides its show (`/select`, `/create`): the banners of the server's
     * activities (the weekly star page), the decoration its anchor's level gives, and the room's
     * buttons for the one who asks. Art is plain placeholders (`Uploads.placeholder`).
     */
    static void roomExtras(JsonObject room, Store.User anchor, Store.User me, boolean audio, Settings settings) {
        room.add("activities", arr(List.of(obj("id", 1, "pic_url", art(settings, "activity/1.png"), "redirect_url",
                "https://static.liveapp.example/html/week_star.html", "transparent", 1, "position", "top-right", "width", 0.2, "height", 0.1, "margin", 0.25))));
        if (anchor.level >= DECOR_LEVEL) {
            room.addProperty("decor", "star");
        }
        // Its buttons: a viewer's gift box, the anchor's PK list and decorations (an audio room has
        // its own gift button and no PK), the game menu and the room menu.
        List<JsonObject> tabs = new ArrayList<>();
        for (String tab : audio ? new String[]{"play", "task"} : me != null && me.id == anchor.id
                ? new String[]{"PK", "decorate", "play", "task"} : new String[]{"gift", "play", "task"}) {
            tabs.add(obj("tabtype", tab));
        }
        room.add("livetab", arr(tabs));
    }

    /** The live config's widgets an anchor can place (texts and patterns, by id) and its decorations by name. */
    static JsonObject[] configExtras(Settings settings) {
        List<JsonObject> texts = new ArrayList<>(), patterns = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            texts.add(obj("id", i, "type", 1, "url", art(settings, "widget/text" + i + ".png")));
            patterns.add(obj("id", 10 + i, "type", 2, "url", art(settings, "widget/pattern" + i + ".png")));
        }
        return new JsonObject[]{obj("text_dec", arr(texts), "pattern_dec", arr(patterns)),
                obj("star", obj("image_template", "", "big_bg", art(settings, "decor/star_bg.png"), "avatar_bg", art(settings, "decor/star_avatar_bg.png"),
                        "avatar_fg", art(settings, "decor/star_avatar_fg.png"), "name_color", "#FFD700", "user_count_color", "#FFFFFF",
                        "follow_text_color", "#FFFFFF", "follow_btn_color", "#FF5A6E"))};
    }

    static String art(Settings settings, String key) {
        return "https://" + Uploads.FILE_HOST + "/files/" + Uploads.placeholder(settings, key);
    }

    /** The client's "buy with diamonds" jump type: only goods with it (and a price) can be bought. */
    static final int JUMP_BUY = 16;
    /** The client's jump type to the live lobby. */
    static final int JUMP_LOBBY = 9;

    void register() {
        // The anchor's live cover and the title of their last show, to start the next one with.
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                String caption = "";
                for (Store.Room r : store.rooms.values()) {
                    if (r.anchorId == me.id && r.roomType != ApiRoutes.OVO_ROOM) {
                        caption = r.title;
                    }
                }
                return obj("cover_url", me.settings.getOrDefault("live_cover", ""), "caption", caption);
            }
        }, "/v1/anchorcover/cover/data");
        // An audio room's emcees (named by its owner over the socket), its title and cover.
        api.route(c -> {
            Store.Room r = store.room(c.l("room_id", -1));
            if (r == null) {
                throw fail("房间不存在");
            }
            List<JsonObject> emcees = new ArrayList<>();
            synchronized (store) {
                for (long id : r.emcees) {
                    Store.User u = store.user(id);
                    emcees.add(obj("sourceId", u.id, "source", Store.SOURCE, "name", u.name, "avatar", u.avatar,
                            "userLevel", u.level, "anchorLevel", u.anchor ? u.level : 0));
                }
                Store.User owner = store.user(r.anchorId);
                return obj("e", arr(emcees), "t", ApiRoutes.MAX_ADMINS, "content", r.title,
                        "cover", owner.settings.getOrDefault("live_cover", owner.avatar));
            }
        }, "/user/emcee/list");
        // Who robbed a red envelope and how much, a page at a time; its shares and diamonds.
        api.route(c -> {
            Store.Envelope e = store.envelopes.get(c.l("id", -1));
            if (e == null) {
                throw fail("红包不存在");
            }
            int page = (int) Math.max(1, c.l("page", 1));
            int count = (int) Math.max(1, c.l("count", 20));
            List<JsonObject> items = new ArrayList<>();
            synchronized (store) {
                for (int i = (page - 1) * count; i < Math.min(e.robbed.size(), page * count); i++) {
                    long[] r = e.robbed.get(i);
                    Store.User u = store.user(r[0]);
                    items.add(obj("id", i + 1, "ui", u.id, "ct", r[2], "s", Store.SOURCE, "c", r[1],
                            "u", obj("i", u.id, "n", u.name, "a", u.avatar, "l", u.level, "or", Store.SOURCE)));
                }
            }
            return obj("items", arr(items), "info", obj("fold_count", e.size, "count", e.coin));
        }, "/redpackage/recv/list");
        inspectorTools();
        // Stickers and punishment effects need bundles for the effect engine, which has no licence
        // here (its stand-in refuses to start): none is offered.
        api.route(c -> obj("data", new com.google.gson.JsonArray(), "punish", new com.google.gson.JsonArray()),
                "/v1/anchorbeauty/beautyconf");
        // ------------------------------------------------------------ store
        api.route(c -> {
            String page = pageOf(c.path);
            List<JsonObject> items = new ArrayList<>();
            for (Object[] g : GOODS) {
                if (g[1].equals(page)) {
                    JsonObject o = goodsJson(g);
                    o.addProperty("rt", JUMP_BUY);
                    o.addProperty("valid", (long) g[5] > 0 ? (long) g[5] * 86400 : -1); // in seconds, as the store's rows read it
                    o.addProperty("intro", (long) g[5] > 0 ? g[4] + "钻石/" + g[5] + "天" : g[4] + "钻石/个");
                    items.add(o);
                }
            }
            return obj("feed", arr(items));
        }, "/v2/mall/props", "/v2/mall/join/scene", "/v2/mall/avatar/frame", "/v2/mall/chat/effect");
        api.route(c -> {
            Store.User me = c.me();
            Object[] g = goods(c.l("id", -1));
            if (g == null || !g[1].equals(c.p("type"))) {
                throw fail("商品不存在");
            }
            long now = System.currentTimeMillis() / 1000;
            synchronized (store) {
                long price = (long) g[4];
                if (me.balance < price) {
                    throw new ApiServer.ApiError(ApiServer.ERR_BALANCE, "余额不足，请先充值");
                }
                me.balance -= price;
                me.spent += price;
                long[] held = me.bag.computeIfAbsent((long) g[0], k -> new long[2]);
                held[0]++;
                if ((long) g[5] > 0) {
                    // A kind worn for days: buying again adds the days on.
                    held[1] = Math.max(held[1], now) + (long) g[5] * 86400;
                }
                return obj("coin", me.balance);
            }
        }, "/v2/mall/pay/goods");

        // ------------------------------------------------------------ bag
        api.route(c -> {
            Store.User me = c.me();
            String page = pageOf(c.path);
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> items = new ArrayList<>();
            synchronized (store) {
                for (java.util.Map.Entry<Long, long[]> e : me.bag.entrySet()) {
                    Object[] g = goods(e.getKey());
                    long[] held = e.getValue();
                    if (g == null || !g[1].equals(page) || held[1] > 0 && held[1] <= now || held[1] == 0 && held[0] <= 0) {
                        continue;
                    }
                    JsonObject o = goodsJson(g);
                    o.addProperty("count", held[1] > 0 ? 0 : held[0]);
                    o.addProperty("exprie_day", held[1] > 0 ? java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(),
                            java.time.Instant.ofEpochSecond(held[1]).atZone(java.time.ZoneId.systemDefault()).toLocalDate()) : -1); // days to its expiry date
                    o.addProperty("enable", e.getKey().equals(me.using.get(page)));
                    if (g[1].equals("props")) {
                        // A prop is used in a room: 使用 opens the lobby (the client's jump type 9, no parameter).
                        o.addProperty("rt", JUMP_LOBBY);
                        o.addProperty("ru", "");
                    }
                    items.add(o);
                }
            }
            return obj("feed", arr(items));
        }, "/v2/backpack/props", "/v2/backpack/join/scene", "/v2/backpack/avatar/frame", "/v2/backpack/chat/effect",
                "/v2/backpack/medal");
        // Wear or take off a frame or chat bubble; an entry effect is put on and off by its own paths.
        api.route(c -> use(c, pageOf(c.path), !"false".equals(c.p("enable"))),
                "/v2/backpack/enable/chat/effect", "/v2/backpack/enable/avatar/frame");
        api.route(c -> use(c, "join_scene", true), "/user/backpack/enable/effect");
        api.route(c -> use(c, "join_scene", false), "/v2/backpack/off/join/scene");
        // ------------------------------------------------------------ guard and nobility
        // An anchor's guardians by the intimacy they bought this month.
        api.route(c -> {
            Store.User anchor = c.target("t_id");
            java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
            long month = now.toLocalDate().withDayOfMonth(1).atStartOfDay(now.getZone()).toEpochSecond();
            java.util.Map<Long, Long> sums = new java.util.HashMap<>();
            synchronized (store) {
                for (Store.GiftSent g : store.guardLog) {
                    if (g.to == anchor.id && g.at >= month) {
                        sums.merge(g.from, g.cost, Long::sum);
                    }
                }
                List<java.util.Map.Entry<Long, Long>> ranked = new ArrayList<>(sums.entrySet());
                ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                List<JsonObject> list = new ArrayList<>();
                JsonObject mine = null;
                for (java.util.Map.Entry<Long, Long> e : ranked) {
                    Store.User u = store.user(e.getKey());
                    long[] g = u.guarding.get(anchor.id);
                    JsonObject row = obj("a", u.avatar, "n", u.name, "p", u.id, "b", u.id, "s", Store.SOURCE, "l", u.level,
                            "il", (int) Math.min(10, 1 + (g == null ? 0 : g[1]) / ApiRoutes.GUARD_LEVEL_STEP), "iy", e.getValue(),
                            "ig", u.guarding.size(), "r", list.size() + 1, "nj", 0);
                    list.add(row);
                    if (c.user != null && c.user.id == u.id) {
                        mine = row;
                    }
                }
                return obj("t", "", "m", mine, "f", arr(c.page(list)));
            }
        }, "/guardian/month/rank");
        // A guardian's daily share of the guard group's gift: diamonds, more for a higher guard level.
        api.route(c -> {
            Store.User me = c.me();
            Store.User anchor = c.target("t_id");
            synchronized (store) {
                long[] g = me.guarding.get(anchor.id);
                if (g == null || g[0] <= System.currentTimeMillis() / 1000) {
                    throw fail("开通守护后才能领取团礼");
                }
                String key = "guard_draw_" + anchor.id;
                String today = java.time.LocalDate.now().toString();
                if (today.equals(me.settings.get(key))) {
                    throw fail("今天已经领取过了，明天再来吧");
                }
                me.settings.put(key, today);
                long level = Math.min(10, 1 + g[1] / ApiRoutes.GUARD_LEVEL_STEP);
                me.balance += level * 2;
                return obj("data", obj("icon", "", "text", "获得" + level * 2 + "钻石",
                        "de", anchor.name + "的守护团礼：每日可领取" + level * 2 + "钻石"));
            }
        }, "/guardian/draw");
        // Nobles in the room: nobility is bought only through the pay apps, so none is held.
        api.route(c -> {
            if (store.room(c.l("room_id", -1)) == null) {
                throw fail("直播间不存在");
            }
            return obj("f", new com.google.gson.JsonArray());
        }, "/usernoble/roomnoble/list");

        // Medals are given for deeds, noble cards by events: none is ever held here.
        api.route(c -> {
            c.me();
            throw fail("背包中没有该勋章");
        }, "/v2/backpack/enable/medal");
        api.route(c -> {
            c.me();
            throw fail("背包中没有该贵族体验卡");
        }, "/user/backpack/enable/noble");
    }

    private static String pageOf(String path) {
        return path.endsWith("/frame") ? "avatar_frame" : path.endsWith("/chat/effect") ? "chat_effect"
                : path.endsWith("/join/scene") ? "join_scene" : path.endsWith("/medal") ? "medal" : "props";
    }

    private static Object[] goods(long id) {
        for (Object[] g : GOODS) {
            if ((long) g[0] == id) {
                return g;
            }
        }
        return null;
    }

    /** Ban lengths an inspector chooses from (days; levels 1 to 4, the last for good). */
    static final long[] BAN_DAYS = {1, 7, 30, -1};

    /**
     * The platform inspectors' tools (/admin/user/*, for the accounts the settings name): close a
     * room, warn its anchor (a pop-up or a system message), set the room's hot score, take it out
     * of the newest list or back, ban or mute a user everywhere, set an anchor's daily PKs.
     */
    private void inspectorTools() {
        api.route(c -> {
            inspector(c);
            Store.User anchor = c.target("s_uid");
            Store.Room r = store.roomOfAnchor(anchor.id);
            if (r == null) {
                throw fail("主播不在直播");
            }
            synchronized (store) {
                r.open = false;
                r.endedAt = System.currentTimeMillis() / 1000;
            }
            if (ApiRoutes.socket != null) {
                ApiRoutes.socket.broadcast(r.id, LiveSocket.message(12, anchor, 0, obj("u", ApiRoutes.socket.liveUser(anchor),
                        "m", "直播间因违规已被关闭")), null);
            }
            return obj("msg", "已关闭" + anchor.name + "的直播间");
        }, "/admin/user/close");
        api.route(c -> {
            Store.User me = inspector(c);
            Store.User anchor = c.target("creator_id");
            String content = c.p("content").trim();
            if (content.isEmpty() || !c.p("warnType").matches("[12]")) {
                throw fail("请输入警告内容");
            }
            // To the anchor: a pop-up (t 1) or a line among the room's messages (t 0).
            if (ApiRoutes.socket != null) {
                ApiRoutes.socket.sendTo(anchor.id, LiveSocket.message(LIVE_SYSTEM, me, 0,
                        obj("t", "1".equals(c.p("warnType")) ? 1 : 0, "m", content)));
            }
            return null;
        }, "/admin/user/systemmsg");
        api.route(c -> {
            inspector(c);
            Store.Room r = store.roomOfAnchor(c.target("r_uid").id);
            if (r == null || !c.p("hotrankscore").matches("\\d{1,9}")) {
                throw fail(r == null ? "主播不在直播" : "请输入数字");
            }
            synchronized (store) {
                r.hot = Long.parseLong(c.p("hotrankscore"));
            }
            return obj("msg", "热度已改为" + r.hot);
        }, "/admin/user/reset_hotrank");
        api.route(c -> {
            inspector(c);
            Store.Room r = store.roomOfAnchor(c.target("r_uid").id);
            if (r == null) {
                throw fail("主播不在直播");
            }
            synchronized (store) {
                r.hiddenFromNewest = !r.hiddenFromNewest;
                return obj("msg", r.hiddenFromNewest ? "已移出最新列表" : "已移入最新列表");
            }
        }, "/admin/user/newanchorchange", "/admin/user/newestanchor");
        api.route(c -> {
            Store.User me = inspector(c);
            Store.User u = c.target("r_uid");
            int level = (int) c.l("level", 0);
            if (level < 1 || level > BAN_DAYS.length || u.id == me.id) {
                throw fail("参数错误");
            }
            long days = BAN_DAYS[level - 1];
            synchronized (store) {
                u.settings.put("banned_until", String.valueOf(days < 0 ? -1 : System.currentTimeMillis() / 1000 + days * 86400));
                store.endSessionsOf(u.id);
            }
            return obj("msg", u.name + (days < 0 ? "已被永久封禁" : "已被封禁" + days + "天"));
        }, "/admin/user/block");
        api.route(c -> {
            inspector(c);
            Store.User u = c.target("r_uid");
            synchronized (store) {
                u.settings.put("muted_by_inspector", "1");
            }
            return obj("msg", u.name + "已被禁言");
        }, "/admin/user/mute");
        api.route(c -> {
            inspector(c);
            Store.User anchor = c.target("r_uid");
            if (!c.p("val").matches("\\d{1,4}")) {
                throw fail("请输入数字");
            }
            synchronized (store) {
                anchor.settings.put("pk_limit", c.p("val"));
            }
            return obj("msg", anchor.name + "每天可PK" + c.p("val") + "次");
        }, "/admin/user/pklimit");
    }

    /** The live socket's system message type (text t 0, pop-up t 1). */
    static final int LIVE_SYSTEM = 13;

    private Store.User inspector(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        if (!routes.isInspector(me)) {
            throw fail("没有审核权限");
        }
        return me;
    }

    private static JsonObject goodsJson(Object[] g) {
        String pic = "https://static.liveapp.example/goods/" + g[0] + ".png";
        return obj("id", g[0], "type", g[2], "title", g[3], "coin", g[4], "pic", pic, "popup", pic, "pt", "",
                "intro2", g[3] + "，" + ((long) g[5] > 0 ? "有效期" + g[5] + "天" : "按个使用"));
    }

    /** Puts a held goods of a kind in use (one of each kind at a time), or takes it off. */
    private JsonObject use(ApiServer.Call c, String page, boolean on) throws ApiServer.ApiError {
        Store.User me = c.me();
        long id = c.l("id", -1);
        Object[] g = goods(id);
        long now = System.currentTimeMillis() / 1000;
        synchronized (store) {
            long[] held = me.bag.get(id);
            if (g == null || !g[1].equals(page) || held == null || held[1] > 0 && held[1] <= now) {
                throw fail("背包中没有该物品或已过期");
            }
            if (on) {
                me.using.put(page, id);
            } else {
                me.using.remove(page, id);
            }
            return obj("coin", me.balance);
        }
    }
}
