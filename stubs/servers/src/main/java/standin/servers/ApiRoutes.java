package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.arr;
import static standin.servers.ApiServer.obj;

/**
 * The API's endpoints, by URL path (hosts differ at the call sites and do not matter here).
 */
final class ApiRoutes {
    private final ApiServer api;
    private final Store store;
    private final Settings settings;
    private final ShellRoutes shell;
    /** Set when chat runs, so a sign-in readies the device's chat session. */
    static volatile ChatRelay chat;
    /** The live socket, for what an HTTP call tells a room (set at start). */
    static volatile LiveSocket socket;

    ApiRoutes(ApiServer api, Store store, Settings settings) {
        this.api = api;
        this.store = store;
        this.settings = settings;
        this.shell = new ShellRoutes(api, store, settings, this);
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    void register() {
        shell.register();
        new LiveExtraRoutes(api, store, this).register();
        new FamilyRoutes(api, store).register();
        new GameRoutes(api, store).register();
        new OvoRoutes(api, store, settings, this).register();
        api.uploads.register(api);
        // Posts to "/": a file to storage (the upload SDK) or the settings screen's log zip.
        api.route(c -> c.files.containsKey("file") ? api.uploads.upload(c) : shell.logUpload(c), "/");
        // ------------------------------------------------------------ start
        api.route(c -> obj("count", store.launch(c.p("device_id"))), "/v1/launch");
        api.route(c -> obj("idx", 0, "audio_list_show", 1, "order", "", "tabBg", "", "et", 1, "sc", 1,
                "beauty_tips", "", "index_top", ""), "/v1/launch/stay/tab_v2");
        api.route(this::upgrade, "/v1/upgrade");
        api.route(this::startupWindow, "/v1/startup/popupWindow");
        // No login video is configured.
        api.route(c -> new JsonObject(), "/v1/config/loginpagevideo");
        // This server's app is not under a store's review: the full app, one-on-one calls included.
        api.route(c -> obj("review", 0, "show1v1", 1), "/v1/review/mask/info");

        // ------------------------------------------------------------ sign in
        api.route(this::getCode, "/v1/user/phone/getcode");
        api.route(this::codeSignIn, "/v1/user/phone/codesignin", "/v1/user/phone/retrieve");
        api.route(this::passwordSignIn, "/v1/user/phone/signin");
        // Partner sign-in: the partner's token can't be checked here (no partner service), so the
        // partner and openid name the account.
        api.route(c -> {
            if (c.p("sns").isEmpty() || c.p("openid").isEmpty() || c.p("token").isEmpty()) {
                throw fail("授权失败，请重试");
            }
            boolean[] isNew = new boolean[1];
            return signedIn(c, store.userBySns(c.p("sns"), c.p("openid"), isNew), isNew[0]);
        }, "/v1/user/signin");
        // The partner's open API (open.qiushibaike.com): the user behind the token the partner app
        // hands over, by openid: an account already signed in through it shows as it is here.
        api.route(c -> {
            if (c.p("access_token").isEmpty()) {
                throw new ApiServer.ApiError(ERR_FAIL, "access_token无效，请重新授权");
            }
            synchronized (store) {
                Long id = store.usersBySns.get("qb " + c.seg(0));
                Store.User u = id == null ? null : store.user(id);
                return obj("nick", u != null ? u.name : "糗友" + c.seg(0), "icon", u != null ? u.avatar : Uploads.DEFAULT_AVATAR);
            }
        }, "/api/user/*");
        // One-click sign-in needs the carrier's service to turn phone_token into a number.
        api.route(c -> {
            throw fail("一键登录暂不可用，请使用手机验证码登录");
        }, "/v1/user/phone/fast/signin");
        api.route(c -> {
            Store.User me = c.me();
            return obj("remix_id", me.id, "user_sig", ApiServer.md5(c.p("token") + me.id));
        }, "/v1/user/user_sig");
        api.route(this::switchAccount, "/v1/user/alteracc");
        api.route(c -> {
            store.endSession(c.p("token"));
            return null;
        }, "/v1/user/logout");

        // ------------------------------------------------------------ users
        api.route(this::userInfo, "/user/info", "/user/query");
        api.route(this::userDetail, "/v1/user/*");
        api.route(c -> userList(c, true), "/v1/user/*/followlist");
        api.route(c -> userList(c, false), "/v1/user/*/followedlist");
        api.route(c -> block(c, true), "/v1/user/*/block");
        api.route(c -> block(c, false), "/v1/user/*/unblock");
        api.route(c -> {
            Store.User me = c.me();
            return me.phone != null ? obj("code", 0, "phone", me.phone.substring(0, 3) + "****" + me.phone.substring(7))
                    : obj("code", 1, "phone", "");
        }, "/v1/userphonebind/isbound");
        api.route(c -> {
            Store.User me = c.me();
            String phone = phone(c);
            Store.User holder = store.userByPhone(phone);
            if (holder != null && holder.id != me.id) {
                throw fail("该手机号已绑定其他账号");
            }
            sendCode(phone);
            return null;
        }, "/v1/userphonebind/getcode");
        api.route(c -> {
            Store.User me = c.me();
            String phone = phone(c);
            if (!store.takeCode(phone, c.p("ident_code"))) {
                throw fail("验证码错误");
            }
            if (!store.bindPhone(me, phone)) {
                throw fail("该手机号已绑定其他账号");
            }
            return obj("phone", phone);
        }, "/v1/userphonebind/bind");
        api.route(c -> {
            String key = c.p("key").trim();
            if (key.isEmpty()) {
                throw fail("请输入搜索内容");
            }
            List<Store.User> found = store.search(key);
            if (c.user != null) {
                found.removeIf(u -> c.user.blocks.contains(u.id));
            }
            int page = (int) Math.max(1, c.l("page", 1));
            List<JsonObject> users = new ArrayList<>();
            for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) {
                users.add(store.userJson(found.get(i), c.user));
            }
            return obj("users", arr(users), "total", found.size());
        }, "/v1/user/search");
        api.route(c -> {
            Store.User me = c.me();
            String text = c.p("c_content").isEmpty() ? c.p("content") : c.p("c_content");
            store.report(me.id + " " + c.path + " " + c.p("s_uid") + " " + text + " " + c.p("contact"));
            Log.i("report", me.id + " " + c.path + ": " + text);
            // The feedback screen shows the "msg" in its closing dialog, a room's report in its toast.
            return c.path.equals("/v1/feedback/add") ? obj("msg", "感谢你的反馈，我们会尽快处理")
                    : c.path.equals("/user/report") ? obj("msg", "举报成功，我们会尽快核实处理") : null;
        }, "/user/report", "/v1/feedback/add", "/v1/pic/*/comment/*/report", "/v1/onematch/user/report");
        api.route(this::modify, "/v1/user/modify");
        api.route(c -> follow(c, true), "/user/follow");
        api.route(c -> follow(c, false), "/user/unfollow");
        api.route(this::batchFollow, "/user/batchfollow");
        api.route(this::recommend, "/v1/user/newrecommend");
        api.route(c -> {
            // Rooms of anchors the user does not follow yet.
            List<JsonObject> feeds = new ArrayList<>();
            for (Store.Room r : store.openRooms()) {
                if (c.user == null || !c.user.follows.contains(r.anchorId) && c.user.id != r.anchorId) {
                    feeds.add(store.roomJson(r, c.user));
                }
            }
            return obj("feeds", arr(feeds));
        }, "/v1/user/follow/recommend");
        api.route(this::blockList, "/v1/user/blocklist");
        api.route(c -> {
            Store.User me = c.me();
            return obj("coin", me.balance, "package_coin", me.packageCoin, "balance", me.balance);
        }, "/user/balance");
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                // The next level's experience: "a" for the user's level (one each 100 spent), "eb" for the anchor's (each 1000 received).
                int la = me.anchor ? 1 + (int) (me.diamondsReceived / 1000) : 0;
                return obj("l", me.level, "la", la, "e", me.spent, "a", (long) me.level * 100,
                        "ea", me.diamondsReceived, "eb", (long) Math.max(la, 1) * 1000);
            }
        }, "/user/expr");
        // Diamonds received since the servers started, at ten diamonds a yuan.
        api.route(c -> obj("today", c.me().diamondsReceived / 10.0), "/user/withdrawinfo/single");

        // ------------------------------------------------------------ uploads: a key and token for the file store
        api.route(c -> uploadToken(c, uploader(c)), "/v1/upload/head", "/v1/upload/gallery", "/v1/im/file/upload",
                "/v1/anchorcover/cover/upload", "/v1/onematch/anchor/cover/upload", "/v1/family/crest/create", "/v1/family/crest/update");
        // Posting to the feed needs a bound phone (-1717); a batch of pictures gets a token each.
        api.route(c -> uploadToken(c, poster(c)), "/v1/community/upload/video");
        api.route(c -> {
            Store.User me = poster(c);
            long n = c.l("c", 0);
            if (n < 1 || n > 9) {
                throw fail("请选择1到9张图片");
            }
            List<JsonObject> tokens = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                tokens.add(uploadToken(c, me));
            }
            return obj("feeds", arr(tokens));
        }, "/v1/community/batch/upload/pic");

        // ------------------------------------------------------------ settings
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                return obj("disturb_on", setting(me, "disturb_on", "0"), "say_hi_on", setting(me, "say_hi_on", "1"),
                        "chatActiveOn", setting(me, "chatActiveOn", "1"));
            }
        }, "/v1/onematch/user/trigger");
        api.route(c -> saveSettings(c, "disturb_on", "say_hi_on"), "/v1/onematch/user/trigger/op");
        api.route(c -> {
            Store.User me = c.me();
            String key = "1".equals(c.p("type")) ? "chatActiveOn" : "im_" + c.p("type");
            synchronized (store) {
                me.settings.put(key, c.p("val"));
            }
            return obj(key, Integer.parseInt(c.p("val").isEmpty() ? "0" : c.p("val")));
        }, "/im/trigger/op");
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                // Hiding from ranks and the mystery man are noble privileges, and no nobility is held
                // (it is bought only through the pay apps): only switching them off is taken.
                for (String k : new String[]{"invisible_st", "mysteryer_st", "mysteryer_id"}) {
                    if (c.params.containsKey(k) && !c.p(k).equals("0") && !c.p(k).isEmpty()) {
                        throw fail("开通贵族后才能使用此特权");
                    }
                    if (c.params.containsKey(k)) {
                        me.settings.put(k, c.p(k));
                    }
                }
                return obj("invisible_st", setting(me, "invisible_st", "0"), "mysteryer_st", setting(me, "mysteryer_st", "0"),
                        "mysteryer_id", "", "noble", 0, "hint_text", "设置已保存");
            }
        }, "/v1/usernoble/prop");
        api.route(c -> {
            if (c.user == null && "/v1/push/bind".equals(c.path)) {
                // A device binds its push channel before anyone signs in.
                synchronized (store) {
                    store.devicePush.put(c.p("device_id"), c.p("push_name") + " " + c.p("push_token"));
                }
                return null;
            }
            return saveSettings(c, "push_name", "push_token");
        }, "/v1/push/bind", "/v1/push/user/bind");
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                me.settings.remove("push_name");
                me.settings.remove("push_token");
            }
            return null;
        }, "/v1/push/unbind");

        // ------------------------------------------------------------ live
        api.route(this::liveList, "/v1/live/stream/list", "/v1/live/stream/newest_list", "/v1/live/stream/in/list");
        api.route(c -> {
            List<JsonObject> feeds = new ArrayList<>();
            for (Store.Room r : store.openRooms()) {
                if (r.roomType == AUDIO_ROOM) {
                    feeds.add(store.roomJson(r, c.user));
                }
            }
            return obj("feeds", arr(c.page(feeds)));
        }, "/v1/audio/stream/list");
        api.route(c -> {
            List<JsonObject> objects = new ArrayList<>();
            synchronized (store) {
                for (Store.User u : store.users.values()) {
                    if (u.anchor && (c.user == null || !c.user.blocks.contains(u.id))) {
                        objects.add(ovoJson(u, c.user));
                    }
                }
            }
            return obj("objects", arr(objects));
        }, "/v1/onematch/list_v2");
        api.route(c -> {
            Store.User u = c.target("user_id");
            return ovoJson(u, c.user);
        }, "/v1/onematch/anchor/info");
        api.route(this::followLives, "/v1/user/follow/feed/list");
        api.route(this::liveConfig, "/v1/live/config");
        api.route(this::select, "/select");
        // The room a creator is on air in, as a lobby item; -1500 when they are not on air.
        api.route(c -> {
            Store.Room r = store.roomOfAnchor(c.l("creator_id", -1));
            if (r == null) {
                throw new ApiServer.ApiError(ERR_NOT_LIVE, "主播已下播");
            }
            return store.roomJson(r, c.user);
        }, "/v1/live/detail");
        api.route(this::closeInfo, "/v1/live/close/info", "/v1/audio/close/info");
        api.route(c -> {
            Store.User me = c.me();
            Store.User anchor = c.target("t_id");
            List<JsonObject> items = new ArrayList<>();
            for (long[] p : GUARD_PRICES) {
                items.add(obj("pid", p[0], "m", p[1], "p", p[2], "rm", p[3], "pm", p[2] / p[1], "des", p[1] + "个月"));
            }
            synchronized (store) {
                List<java.util.Map.Entry<Store.User, Long>> guardians = store.guardians(anchor.id);
                JsonArray sponsors = new JsonArray();
                for (java.util.Map.Entry<Store.User, Long> e : guardians) {
                    if (sponsors.size() < 3) {
                        sponsors.add(store.userJson(e.getKey(), me));
                    }
                }
                long[] g = me.guarding.get(anchor.id);
                long intimacy = g == null ? 0 : g[1];
                boolean valid = g != null && g[0] > System.currentTimeMillis() / 1000;
                int level = guardLevel(intimacy);
                return obj("count", guardians.size(), "intimacy", intimacy, "ruleUrl", "",
                        "pack", obj("desc", anchor.name + "的守护团", "sponsors", sponsors),
                        "pay_info", obj("payItems", arr(items), "privileges", new JsonArray()),
                        "self", g == null ? null : obj("valid", valid, "expire", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(g[0] * 1000)),
                                "level", level, "progress", intimacy, "max", (long) level * GUARD_LEVEL_STEP, "desc", valid ? "守护中" : "未开通守护"),
                        "task_info", new JsonArray());
            }
        }, "/user/guardian");
        api.route(c -> {
            Store.User me = c.me();
            Store.User anchor = c.target("t_id");
            if (anchor.id == me.id) {
                throw fail("不能守护自己");
            }
            for (long[] p : GUARD_PRICES) {
                if (p[0] == c.l("pid", -1)) {
                    if (store.guard(me, anchor, p[2], (p[1] + p[3]) * 30) != null) {
                        throw new ApiServer.ApiError(ERR_GUARD_BALANCE, "余额不足，请先充值");
                    }
                    return obj("coin", me.balance);
                }
            }
            throw fail("守护套餐不存在");
        }, "/user/pay4guardian");
        api.route(c -> {
            Store.User anchor = c.target("t_id");
            List<JsonObject> list = new ArrayList<>();
            JsonObject mine = null;
            synchronized (store) {
                for (java.util.Map.Entry<Store.User, Long> e : store.guardians(anchor.id)) {
                    Store.User u = e.getKey();
                    JsonObject row = obj("a", u.avatar, "n", u.name, "p", u.id, "b", u.id, "s", Store.SOURCE, "l", u.level,
                            "il", guardLevel(e.getValue()), "iy", e.getValue(), "ig", u.guarding.size(), "r", list.size() + 1, "nj", 0);
                    list.add(row);
                    if (c.user != null && c.user.id == u.id) {
                        mine = row;
                    }
                }
            }
            return obj("t", "", "m", mine, "f", arr(c.page(list)));
        }, "/guardian/rank");
        api.route(c -> {
            Store.User me = c.me();
            List<JsonObject> newbie = new ArrayList<>();
            List<JsonObject> daily = new ArrayList<>();
            synchronized (store) {
                for (JsonObject t : tasks(me)) {
                    (t.get("cycleType").getAsInt() == 0 ? newbie : daily).add(t);
                }
                return obj("newbieTasks", arr(newbie), "dailyTasks", arr(daily), "pieceBalance", me.pieces,
                        "piece4draw", PIECES_FOR_DRAW, "neverreceiv", me.tasksDrawn.isEmpty());
            }
        }, "/usertask/list");
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                for (JsonObject t : tasks(me)) {
                    if (t.get("issueNo").getAsString().equals(c.p("issueno")) && t.get("type").getAsString().equals(c.p("taskTy"))) {
                        if (t.get("status").getAsInt() != TASK_DONE) {
                            throw fail(t.get("status").getAsInt() == TASK_FINISH ? "奖励已领取" : "任务还没有完成");
                        }
                        me.tasksDrawn.add(c.p("issueno") + " " + c.p("taskTy"));
                        me.pieces += t.get("rewardPiece").getAsLong();
                        return obj("pieceBalance", me.pieces);
                    }
                }
            }
            throw fail("任务不存在");
        }, "/usertask/draw");
        // The newcomer's gift for binding a phone, once.
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                if (me.phone == null) {
                    throw new ApiServer.ApiError(ERR_BIND_PHONE, "绑定手机号后才能领取");
                }
                if (me.freeGiftTaken) {
                    throw fail("已经领取过了");
                }
                me.freeGiftTaken = true;
                return obj("data", obj("g", FREE_GIFT_ID, "n", FREE_GIFT_COUNT));
            }
        }, "/user/getfreegift");
        api.route(c -> {
            Store.User me = c.me();
            List<Store.Wish> wishes = new ArrayList<>();
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(
                    c.p("wish").isEmpty() ? "[]" : c.p("wish")).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                wishes.add(new Store.Wish(w.has("gid") ? w.get("gid").getAsLong() : 0, w.has("cnt") ? w.get("cnt").getAsLong() : 0,
                        w.has("rwd") && !w.get("rwd").isJsonNull() ? w.get("rwd").getAsString() : ""));
            }
            String why = store.setWishes(me, wishes);
            if (why != null) {
                throw fail(why);
            }
            if (socket != null && store.roomOfAnchor(me.id) != null) {
                socket.wishUpdate(store.roomOfAnchor(me.id), me, false);
            }
            return null;
        }, "/user/wish/gift");
        api.route(c -> {
            Store.User anchor = c.target("t_id");
            List<JsonObject> helpers = new ArrayList<>();
            synchronized (store) {
                List<java.util.Map.Entry<Long, Long>> ranked = new ArrayList<>(anchor.wishHelpers.entrySet());
                ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                for (java.util.Map.Entry<Long, Long> e : ranked) {
                    helpers.add(rankJson(store.user(e.getKey()), e.getValue(), helpers.size() + 1));
                }
            }
            return obj("wish", store.wishesJson(anchor), "assistRank", arr(helpers));
        }, "/user/wished/gift");
        // Gift ranks of the day, the week (since Monday) or all time.
        api.route(c -> {
            String[] parts = c.path.split("/");
            java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
            java.time.ZonedDateTime day = now.toLocalDate().atStartOfDay(now.getZone());
            long since = "day".equals(parts[4]) ? day.toEpochSecond()
                    : "week".equals(parts[4]) ? day.minusDays(now.getDayOfWeek().getValue() - 1).toEpochSecond() : 0;
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (java.util.Map.Entry<Long, Long> e : store.giftRank("receive".equals(parts[2]), c.l("anchor_id", 0), since)) {
                    if (list.size() < 50) {
                        list.add(rankJson(store.user(e.getKey()), e.getValue(), list.size() + 1));
                    }
                }
            }
            return obj("list", arr(list));
        }, "/coupon/receive/rank/day", "/coupon/receive/rank/week", "/coupon/receive/rank/total",
                "/coupon/send/rank/day", "/coupon/send/rank/week", "/coupon/send/rank/total");
        // Other anchors on air a PK can be asked of ("follow" limits it to the ones the anchor
        // follows), each with their room, PK stage (busy in one) and win streak.
        api.route(c -> {
            Store.User me = c.me();
            boolean followOnly = "1".equals(me.settings.get("pk_follow"));
            List<JsonObject> anchors = new ArrayList<>();
            for (Store.Room r : store.openRooms()) {
                Store.User a = store.user(r.anchorId);
                if (a.id != me.id && r.roomType != AUDIO_ROOM && (!followOnly || me.follows.contains(a.id))) {
                    anchors.add(obj("AnchorId", a.id, "AnchorSource", Store.SOURCE, "Avatar", a.avatar, "Name", a.name,
                            "CoolDown", 0, "PKStatus", socket == null ? 0 : socket.pk.anchorStatus(a.id), "mic_id", (int) a.id,
                            "room_id", r.id, "win_time", LivePk.streak(a), "gift_rank", new JsonArray()));
                }
            }
            return obj("msg", arr(anchors), "matchers", arr(anchors), "followPeerTrigger", followOnly ? 1 : 0,
                    "randMatchWait", 120, "randMatchTimeout", 300, "maskRandMatch", 0);
        }, "/pk/getMatcher");
        api.route(c -> {
            Store.User me = c.me();
            if (!"2".equals(c.p("type")) || !c.p("val").matches("[01]")) {
                throw fail("参数错误");
            }
            synchronized (store) {
                me.settings.put("pk_follow", c.p("val"));
            }
            return null;
        }, "/pk/trigger/op");
        // The audio room's owner sets its title or notice.
        api.route(c -> {
            Store.User me = c.me();
            Store.Room r = store.room(c.l("room_id", -1));
            if (r == null || r.anchorId != me.id && !r.admins.contains(me.id)) {
                throw fail("只有房主和管理员可以修改");
            }
            String text = c.p("intro").trim();
            if ("title".equals(c.p("type")) && (text.isEmpty() || text.length() > 20)) {
                throw fail("标题长度应为1到20个字");
            }
            synchronized (store) {
                if ("title".equals(c.p("type"))) {
                    r.title = text;
                } else {
                    r.intro = text;
                }
            }
            return null;
        }, "/audio/room/intro/modify");
        api.route(c -> store.userJson(c.target("query_source_id"), c.user), "/v1/onematch/user/minicard");
        api.route(c -> admin(c, true), "/user/manager/add");
        api.route(c -> admin(c, false), "/user/manager/cancel");
        api.route(c -> {
            Store.Room r = store.room(c.l("room_id", -1));
            if (r == null) {
                throw fail("直播间不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (long id : r.admins) {
                    Store.User u = store.user(id);
                    list.add(obj("sourceId", u.id, "source", Store.SOURCE, "name", u.name, "avatar", u.avatar,
                            "userLevel", u.level, "anchorLevel", u.anchor ? u.level : 0));
                }
            }
            return obj("m", arr(list), "t", MAX_ADMINS);
        }, "/user/manager/list");
        api.route(c -> {
            JsonObject nobles = new JsonObject();
            JsonObject light = new JsonObject();
            JsonArray privileges = new JsonArray();
            for (int i = 0; i < NOBLE_PRIVILEGES.length; i++) {
                privileges.add(obj("id", i + 1, "label", NOBLE_PRIVILEGES[i], "icon", "", "light_icon", "", "dark_icon", ""));
            }
            for (int level = 1; level <= NOBLES.length; level++) {
                long price = NOBLE_BASE_PRICE * level * level;
                nobles.add(String.valueOf(level), obj("level", level, "name", NOBLES[level - 1], "logo", "", "medal", "",
                        "avatar_border", "", "hide", false,
                        "price", obj("first", price, "first_present", price / 2, "renew", price * 8 / 10, "renew_present", price * 4 / 10)));
                JsonArray lit = new JsonArray();
                for (int p = 1; p <= level; p++) {
                    lit.add(p);
                }
                light.add(String.valueOf(level), lit);
            }
            return obj("nobles", nobles, "light", light, "privileges", privileges);
        }, "/noble_config");
        // Nobility is bought only through the pay apps, and their orders stay unpaid: none is held.
        api.route(c -> {
            Store.User me = c.me();
            JsonObject status = new JsonObject();
            for (int level = 1; level <= NOBLES.length; level++) {
                status.add(String.valueOf(level), obj("has_buy", false, "active", false, "status", 0, "src", 0,
                        "expired_at", ""));
            }
            return ApiServer.raw(status);
        }, "/noble/loadstatus");
        api.route(this::create, "/create", "/v1/live/stream/new");
        api.route(this::select1v1, "/v1/onematch/select1v1");
        // The anchor opens (or keeps) their call room and takes calls through its socket.
        api.route(c -> {
            Store.User me = c.me();
            Store.Room r = store.roomOfAnchor(me.id);
            if (r == null || r.roomType != OVO_ROOM) {
                if (r != null) {
                    throw fail("正在直播中，不能同时接听通话");
                }
                r = store.openRoom(me.id, me.name + "的通话", OVO_ROOM);
            }
            synchronized (store) {
                me.anchor = true;
            }
            return roomReply(c, r);
        }, "/v1/onematch/create1v1");
        api.route(c -> {
            Store.User me = c.me();
            Store.Room r = store.roomOfAnchor(me.id);
            if (r != null && r.roomType == OVO_ROOM) {
                synchronized (store) {
                    r.open = false;
                    r.endedAt = System.currentTimeMillis() / 1000;
                }
            }
            return null;
        }, "/v1/onematch/close1v1");
        // May the user call this anchor now: -510 when the anchor takes no calls (leave a message).
        api.route(c -> {
            Store.User me = c.me();
            Store.User anchor = c.target("query_source_id");
            if (anchor.id == me.id) {
                throw fail("不能和自己通话");
            }
            synchronized (store) {
                if (anchor.blocks.contains(me.id)) {
                    throw fail("对方已将你拉黑");
                }
                Store.Room r = store.roomOfAnchor(anchor.id);
                if (r == null || r.roomType != OVO_ROOM) {
                    throw new ApiServer.ApiError(ERR_OVO_OFFLINE, "主播暂时不在线，给TA留言吧");
                }
                if (me.balance < store.ovoPrice(anchor)) {
                    throw new ApiServer.ApiError(ApiServer.ERR_BALANCE, "余额不足，请先充值");
                }
                return obj("price", store.ovoPrice(anchor), "balance", me.balance);
            }
        }, "/v1/onematch/call/valid");
        // A message for an anchor who takes no calls now: it reaches them as a chat message.
        api.route(c -> {
            Store.User me = c.me();
            Store.User anchor = c.target("anchor_source_id");
            JsonArray phrases = new JsonArray();
            for (String p : LEAVE_MESSAGES) {
                phrases.add(p);
            }
            synchronized (store) {
                return obj("anchor_avatar", anchor.avatar, "anchor_message", anchor.name + "暂时不在，给TA留言吧",
                        "is_follow", me.follows.contains(anchor.id), "user_message", phrases);
            }
        }, "/v1/onematch/leave_message/info");
        api.route(c -> {
            Store.User me = c.me();
            Store.User anchor = c.target("anchor_source_id");
            String text = c.p("message").trim();
            if (text.isEmpty() || text.length() > 100) {
                throw fail("留言应为1到100个字");
            }
            synchronized (store) {
                if (anchor.blocks.contains(me.id)) {
                    throw fail("对方已将你拉黑");
                }
            }
            if (chat == null) {
                throw fail("消息服务暂不可用");
            }
            chat.sendText(me.id, anchor.id, text);
            return null;
        }, "/v1/onematch/leave_message/send");
        api.route(c -> obj("gift_list", new JsonArray()), "/gift/list/spec");
        // Quick phrases: the room's most recent distinct comments, else the house ones.
        api.route(c -> {
            JsonArray words = new JsonArray();
            Store.Room r = store.room(c.l("room_id", -1));
            synchronized (store) {
                if (r != null) {
                    for (int i = r.comments.size() - 1; i >= 0 && words.size() < 5; i--) {
                        if (!words.contains(new com.google.gson.JsonPrimitive(r.comments.get(i)))) {
                            words.add(r.comments.get(i));
                        }
                    }
                }
            }
            if (words.size() == 0) {
                for (String w : new String[]{"主播好", "来了来了", "666"}) {
                    words.add(w);
                }
            }
            return obj("data", words);
        }, "/liveroom/utility/hotwords");
        api.route(c -> obj("play", new JsonArray(), "list", new JsonArray()), "/v1/live/stream/ad/list");
        // The room's menu: the task centre (a dot while a reward waits), and with itype=play the games.
        api.route(c -> {
            JsonArray list = new JsonArray();
            boolean unclaimed = false;
            if (c.user != null) {
                synchronized (store) {
                    for (JsonObject t : tasks(c.user)) {
                        unclaimed |= t.get("status").getAsInt() == TASK_DONE;
                    }
                }
                list.add(obj("type", 1, "name", "任务", "icon", "", "addr", "", "dot", unclaimed ? 1 : 0));
            }
            JsonArray play = new JsonArray();
            if ("play".equals(c.p("itype"))) {
                play.add(obj("type", 5, "name", "宝箱", "icon", "", "addr", "", "dot", 0));
                play.add(obj("type", 4, "name", "挖矿", "icon", "", "addr", "", "dot", 0));
                play.add(obj("type", 7, "name", "水晶盒", "icon", "", "addr", "", "dot", 0));
            }
            return obj("play", play, "list", list, "unclaimed", unclaimed);
        }, "/mission/guide/list");
        api.route(c -> {
            Store.User me = c.me();
            Store.Room r = store.roomOfAnchor(me.id);
            if (r == null || !("stream" + r.id).equals(c.p("stream_id"))) {
                throw fail("直播不存在或已结束");
            }
            synchronized (store) {
                r.open = false;
                r.endedAt = System.currentTimeMillis() / 1000;
            }
            return obj("room_id", r.id, "duration", System.currentTimeMillis() / 1000 - r.startedAt, "gift_total", r.giftTotal);
        }, "/v1/live/stream/delete");
        // Avatars for "uid_source,uid_source,...", each with the room's picture template ("t").
        api.route(c -> {
            JsonArray a = new JsonArray();
            for (String id : ApiServer.split(c.p("ids"))) {
                try {
                    Store.User u = store.user(Long.parseLong(id.split("_")[0]));
                    if (u != null) {
                        a.add(obj("i", u.id, "s", Store.SOURCE, "a", u.avatar, "t", "a"));
                    }
                } catch (NumberFormatException ignored) {
                    // not an id of this server
                }
            }
            return obj("a", a);
        }, "/user/avatar");

        // ------------------------------------------------------------ chat
        // "kefu": the customer-service account's id (a chat with it opens the feedback page).
        api.route(c -> obj("acc_addr", settings.host + ":" + settings.mqttPort,
                "kefu", new com.google.gson.Gson().toJsonTree(List.of(String.valueOf(store.service.id))),
                "chat_conf", obj("expire_seconds", ChatRelay.REPLY_SECONDS, "tips", "对方发来付费消息，" + ChatRelay.REPLY_SECONDS / 60
                        + "分钟内回复即可获得钻石收益")), "/im/router");
        api.route(this::checkMessage, "/im/checkmsg");
        api.route(c -> {
            Store.User other = store.user(c.seg(0));
            synchronized (store) {
                return obj("is_block", c.user != null && other != null && c.user.blocks.contains(other.id),
                        "is_follow", c.user != null && other != null && c.user.follows.contains(other.id));
            }
        }, "/v1/user/im/*/state");
        api.route(c -> block(c, true), "/v1/user/im/*/block");
        api.route(c -> block(c, false), "/v1/user/im/*/unblock");

        // ------------------------------------------------------------ feed
        api.route(this::feedIndex, "/v1/community/index");
        api.route(this::like, "/v1/community/like");
        api.route(this::comment, "/v1/community/comment");
        api.route(this::commentList, "/v1/community/comment/list");
        api.route(this::deliver, "/v1/community/deliver");
        api.route(this::userPosts, "/v1/community/user");
        api.route(this::feedRedDots, "/v1/community/notice");
        api.route(c -> obj("data", postJson(post(c), c.user)), "/v1/community/*/detail");
        api.route(c -> {
            Store.User me = c.me();
            if (!store.deletePost(me, c.seg(0))) {
                throw fail("动态不存在或无权删除");
            }
            return null;
        }, "/v1/community/*/op");
        // A tip on a feed video: like a short video's reward.
        api.route(c -> {
            Store.User me = c.me();
            Store.Post p = post(c);
            Store.Gift gift = store.gift(c.l("gift_id", -1));
            if (gift == null) {
                throw fail("礼物不存在");
            }
            String why = store.reward(me, p, gift);
            if (why != null) {
                throw new ApiServer.ApiError(ApiServer.ERR_BALANCE, why);
            }
            synchronized (store) {
                return obj("balance", me.balance, "package_coin", me.packageCoin, "coin_count", p.coins);
            }
        }, "/v1/community/*/pay");
        api.route(c -> {
            long last = c.l("last_id", 0);
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Topic t : store.topics.values()) {
                    if (t.id > last && list.size() < 20) {
                        list.add(topicJson(t));
                    }
                }
            }
            return obj("feeds", arr(list));
        }, "/v1/community/topic/list");
        api.route(c -> {
            Store.Post p = targetPost(c);
            synchronized (store) {
                return obj("views_count", ++p.views);
            }
        }, "/v1/community/views");

        // ------------------------------------------------------------ short videos
        api.route(c -> obj("feed", videoJson(video(c), c.user)), "/v1/pic/*");
        api.route(c -> vote(c, true), "/v1/pic/*/like");
        api.route(c -> vote(c, false), "/v1/pic/*/unlike");
        api.route(this::reward, "/v1/pic/*/pay");
        api.route(this::videoComment, "/v1/pic/*/comment/add");
        api.route(this::videoComments, "/v1/pic/*/comment/list");
        api.route(this::videoCommentDelete, "/v1/pic/*/comment/*/delete");
        api.route(this::videoFeed, "/v1/feed/index_alpha", "/v1/user/*/pic");

        // ------------------------------------------------------------ pay: orders are made, never paid
        api.route(this::order, "/v1/wxcharge/buygift", "/v1/alicharge/buygift", "/noble/weixin_charge", "/noble/ali_charge");
        api.route(c -> {
            Store.User me = c.me();
            List<JsonObject> tiers = new ArrayList<>();
            synchronized (store) {
                for (Store.Charge t : store.charges.values()) {
                    tiers.add(obj("pd", t.id, "pr", t.price, "cn", t.diamonds, "ce", t.bonus,
                            "mv", String.valueOf(t.bonus / 10.0), "ct", t.bonus > 0 ? "送$" + t.bonus + "$钻" : ""));
                }
                return obj("feed", arr(tiers), "balance", String.valueOf(me.balance), "banner", new JsonArray());
            }
        }, "/v1/charge/list");
        // A recharge order for a tier at its own price; it stays unpaid, so no diamonds follow.
        api.route(c -> {
            Store.User me = c.me();
            Store.Charge t = store.charges.get(c.l("charge_id", -1));
            if (t == null || t.price != c.l("price", -1)) {
                throw fail("充值档位不存在");
            }
            return orderReply(c, store.newOrder(me, String.valueOf(t.price), c.path + " charge " + t.id), String.valueOf(t.price),
                    t.diamonds + t.bonus + "钻");
        }, "/v1/wxcharge/create", "/v1/alicharge/create");
        api.route(c -> {
            Store.User me = c.me();
            String account = c.p("account").trim(), name = c.p("name").trim();
            if (account.isEmpty() || name.isEmpty()) {
                throw fail("请填写支付宝账号和姓名");
            }
            synchronized (store) {
                me.payoutAccount = account;
                me.payoutName = name;
            }
            return obj("account", account, "name", name);
        }, "/user/bind/account");
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                long pending = 0;
                for (long[] w : me.withdrawals) {
                    pending += w[0];
                }
                return obj("money", store.availableMoney(me), "fee_rate", 0, "exchange_rate", 10,
                        // today: the earnings since the servers started (as /user/withdrawinfo/single), whatever left them since
                        "today", String.valueOf(me.diamondsReceived / 10), "total", String.valueOf(me.diamondsReceived / 10),
                        "live", String.valueOf(me.diamondsReceived / 10), "chat", "0",
                        "notice", pending > 0 ? pending + "元提现审核中" : "");
            }
        }, "/user/withdrawinfo");
        api.route(c -> {
            String why = store.withdraw(c.me(), c.l("money", 0));
            if (why != null) {
                throw fail(why);
            }
            return null;
        }, "/user/withdraw");
        api.route(c -> {
            Store.User me = c.me();
            String why = store.exchange(me, c.l("money", 0));
            if (why != null) {
                throw fail(why);
            }
            return obj("balance", me.balance);
        }, "/user/withdraw/exchange");
        api.route(c -> {
            Store.User me = c.me();
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            List<JsonObject> records = new ArrayList<>();
            long total = 0;
            synchronized (store) {
                // type 1: the exchanges into diamonds (done at once); else the withdrawals (under review).
                boolean exchanges = c.l("type", 0) == 1;
                List<long[]> done = exchanges ? me.exchanges : me.withdrawals;
                for (int i = done.size() - 1; i >= 0; i--) {
                    long[] w = done.get(i);
                    total += w[0];
                    records.add(obj("money", String.valueOf(w[0]), "withdraw_time", f.format(new java.util.Date(w[1] * 1000)),
                            "result", exchanges ? "已兑换" + w[0] * 10 + "钻石" : "审核中", "status", exchanges ? 1 : 0));
                }
            }
            return obj("records", arr(records), "total", String.valueOf(total));
        }, "/user/withdraw/record");
        // Real-name verification needs a verification service this machine lacks: never verified.
        api.route(c -> {
            c.me();
            return obj("code", 1, "manual", 0); // 1: not verified
        }, "/v1/realnameverify/isverified_v2");
    }

    // ---------------------------------------------------------------- start

    private JsonObject upgrade(ApiServer.Call c) {
        String ver = c.p("ver");
        if (settings.latestVersion.isEmpty() || compareVersions(settings.latestVersion, ver) <= 0) {
            return obj("cur_version", ver);
        }
        // The offered package: a plain placeholder kept as a file and served at its url (/files/ answers 404 for what it doesn't hold).
        String apk = "app-" + settings.latestVersion + ".apk";
        java.nio.file.Path file = settings.runDir.resolve("files").resolve(apk);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.write(file, ("placeholder package " + settings.latestVersion).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e("api", "upgrade package", e);
        }
        return obj("cur_version", settings.latestVersion, "title", "发现新版本", "sub_title", settings.latestVersion,
                "content", "修复已知问题，提升使用体验", "button", "立即升级", "download_link", "https://" + Uploads.FILE_HOST + "/files/" + apk,
                "force_upgrade", false, "popup_count", 1);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- sign in

    private static String phone(ApiServer.Call c) throws ApiServer.ApiError {
        String phone = c.p("phone_number");
        if (!phone.matches("1\\d{10}")) {
            throw fail("请输入正确的手机号");
        }
        return phone;
    }

    private JsonObject getCode(ApiServer.Call c) throws ApiServer.ApiError {
        String phone = phone(c);
        if ("retrieve".equals(c.p("source")) && store.userByPhone(phone) == null) {
            throw fail("该手机号未注册");
        }
        sendCode(phone);
        return null;
    }

    /** A fresh code for the phone, "texted" to the sms file. */
    private void sendCode(String phone) {
        String code = store.newCode(phone);
        try {
            Files.createDirectories(settings.smsFile.toAbsolutePath().getParent());
            Files.write(settings.smsFile, (phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Log.e("sms", "cannot write " + settings.smsFile, e);
        }
        Log.i("sms", "code for " + phone + ": " + code);
    }

    private JsonObject codeSignIn(ApiServer.Call c) throws ApiServer.ApiError {
        String phone = phone(c);
        if (!store.takeCode(phone, c.p("ident_code"))) {
            throw fail("验证码错误");
        }
        Store.User u = store.userByPhone(phone);
        boolean isNew = u == null;
        if (c.path.endsWith("/retrieve")) {
            if (isNew) {
                throw fail("该手机号未注册");
            }
            u.passwordMd5 = c.p("password");
        } else if (isNew) {
            u = store.newUser(phone);
        }
        return signedIn(c, u, isNew);
    }

    private JsonObject passwordSignIn(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User u = store.userByPhone(phone(c));
        if (u == null || u.passwordMd5 == null || !u.passwordMd5.equalsIgnoreCase(c.p("password"))) {
            throw fail("手机号或密码错误");
        }
        return signedIn(c, u, false);
    }

    private JsonObject switchAccount(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User u = store.userByToken(c.p("ntoken"));
        if (u == null || u.id != c.l("nsource_id", -1)) {
            // A saved account whose session ended: -407 drops it from the device's list (-401 would sign out the current one).
            throw new ApiServer.ApiError(ERR_SAVED_LOGIN, "该账号登录已失效，请重新登录");
        }
        synchronized (store) {
            // The device's push channel moves to the account switched to.
            if (c.user != null) {
                c.user.settings.remove("push_name");
                c.user.settings.remove("push_token");
            }
            u.settings.put("push_name", c.p("npush_name"));
            u.settings.put("push_token", c.p("npush_token"));
        }
        return obj("token", c.p("ntoken"), "user", store.userJson(u, u), "usersig", ApiServer.md5(c.p("ntoken") + u.id));
    }

    static final int ERR_SAVED_LOGIN = -407;

    private JsonObject signedIn(ApiServer.Call c, Store.User u, boolean isNew) throws ApiServer.ApiError {
        synchronized (store) {
            long until = Long.parseLong(u.settings.getOrDefault("banned_until", "0"));
            if (until < 0 || until > System.currentTimeMillis() / 1000) {
                throw fail(until < 0 ? "账号已被永久封禁" : "账号已被封禁至" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new java.util.Date(until * 1000)));
            }
        }
        String token = store.newSession(u.id);
        if (chat != null && !c.p("device_id").isEmpty()) {
            // The device's chat session is subscribed (by the relay, off this thread) before its IM client
            // first connects, as a rule; one that connects first is subscribed then.
            chat.provision(c.p("device_id"), String.valueOf(u.id));
        }
        return obj("token", token, "user", store.userJson(u, u), "isnewid", isNew ? 1 : 0, "isnew", isNew,
                "isrcmdfollow", isNew, "user_sig", ApiServer.md5(token + u.id));
    }

    // ---------------------------------------------------------------- users

    private Store.User queried(ApiServer.Call c) throws ApiServer.ApiError {
        if (!c.p("query_source_id").isEmpty()) {
            return c.target("query_source_id");
        }
        if (!c.p("uid").isEmpty()) {
            return c.target("uid");
        }
        return c.me();
    }

    private JsonObject userInfo(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User u = queried(c);
        JsonObject o = store.userJson(u, c.user);
        if (c.user != null && c.user.id == u.id) {
            o.addProperty("coin", u.balance);
            o.addProperty("package_coin", u.packageCoin);
        }
        Store.Room r = store.room(c.l("room_id", -1));
        if (r != null) {
            // The user's standing in the room the card was opened in.
            synchronized (store) {
                o.addProperty("is_admin", r.admins.contains(u.id));
                o.addProperty("is_emcee", r.emcees.contains(u.id) ? 1 : 0);
            }
        }
        o.addProperty("is_inspector", isInspector(c.user));
        o.add("user", store.userJson(u, c.user));
        return o;
    }

    /** One of the one-on-one anchors, named by phone in the settings: they may go on air for calls. */
    boolean isOvoAnchor(Store.User u) {
        return u != null && u.phone != null && settings.ovoAnchors.contains(u.phone);
    }

    /** One of the platform's inspectors, named by phone in the settings. */
    boolean isInspector(Store.User u) {
        return u != null && u.phone != null && settings.inspectors.contains(u.phone);
    }

    private JsonObject modify(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        synchronized (store) {
            if (c.params.containsKey("name")) {
                String name = c.p("name").trim();
                if (name.isEmpty() || name.length() > 20) {
                    throw fail("昵称长度应为1到20个字");
                }
                me.name = name;
            }
            if (c.params.containsKey("gender")) {
                me.gender = c.p("gender");
            }
            if (c.params.containsKey("intro")) {
                me.intro = c.p("intro");
            }
            if (c.params.containsKey("birthday")) {
                me.birthday = c.p("birthday");
            }
            if (c.params.containsKey("location")) {
                me.location = c.p("location");
            }
            if (c.params.containsKey("avatar")) {
                me.avatar = c.p("avatar");
            }
        }
        if (c.params.containsKey("extra")) {
            shell.setExtra(me, c.p("extra"));
        }
        return obj("user", store.userJson(me, me));
    }

    private JsonObject follow(ApiServer.Call c, boolean follow) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.User target = c.target(follow ? "f_uid" : "unf_uid");
        if (follow && target.blocks.contains(me.id)) {
            throw fail("对方已将你拉黑");
        }
        if (!store.follow(me, target.id, follow)) {
            throw fail("不能关注自己");
        }
        return obj("is_follow", follow, "followed_count", store.followerCount(target.id));
    }

    private JsonObject batchFollow(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        int n = 0;
        // followlist: [[source_id, source], ...]
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(
                c.p("followlist").isEmpty() ? "[]" : c.p("followlist")).getAsJsonArray()) {
            if (e.isJsonArray() && e.getAsJsonArray().size() > 0 && store.follow(me, e.getAsJsonArray().get(0).getAsLong(), true)) {
                n++;
            }
        }
        return obj("count", n);
    }

    private JsonObject recommend(ApiServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (u.anchor && (c.user == null || !c.user.follows.contains(u.id) && c.user.id != u.id)) {
                    JsonObject o = store.userJson(u, c.user);
                    o.addProperty("headurl", u.avatar);
                    o.addProperty("fans_num", store.followerCount(u.id));
                    list.add(o);
                }
            }
        }
        return obj("recom", arr(list), "data", arr(list));
    }

    private JsonObject blockList(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        String op = c.p("op");
        if (!c.p("uid").isEmpty() || !c.p("block_uid").isEmpty()) {
            Store.User t = c.target(c.p("uid").isEmpty() ? "block_uid" : "uid");
            synchronized (store) {
                if ("del".equals(op) || "DELETE".equals(c.method)) {
                    me.blocks.remove(t.id);
                } else {
                    me.blocks.add(t.id);
                    me.follows.remove(t.id);
                }
            }
        }
        List<Store.User> blocked = new ArrayList<>();
        synchronized (store) {
            for (long id : me.blocks) {
                blocked.add(store.user(id));
            }
        }
        return page(c, blocked);
    }

    // ---------------------------------------------------------------- live

    /** The room type of an audio room (the client's Video.isAudioRoom). */
    static final int AUDIO_ROOM = 1;
    /** The room type of a one-on-one call room. */
    static final int OVO_ROOM = 3;
    static final int ERR_OVO_OFFLINE = -510;
    static final String[] LEAVE_MESSAGES = {"在吗？想和你视频聊聊", "上线了记得找我哦", "你好，交个朋友吧"};
    /** An anchor as a one-on-one entry: online while their room is open, `live` in a live room (the call button opens it). */
    JsonObject ovoJson(Store.User u, Store.User viewer) {
        Store.Room r = store.roomOfAnchor(u.id);
        return obj("room_id", r != null ? r.id : 0, "author", store.userJson(u, viewer), "status", r != null ? 1 : 0,
                "price", store.ovoPrice(u), "is1v1", 1, "live", r != null && r.roomType != OVO_ROOM ? 1 : 0, "extra", new JsonArray(),
                "privilege", isOvoAnchor(u) ? 1 : 0, "call_on_hold", setting(u, "call_on_hold", "0"));
    }

    private JsonObject liveList(ApiServer.Call c) {
        int page = (int) Math.max(1, c.l("page", 1));
        int count = (int) Math.max(1, c.l("count", 20));
        List<Store.Room> rooms = store.openRooms();
        rooms.removeIf(r -> r.roomType == OVO_ROOM); // a call room is no live room
        // Hotter rooms first (inspectors set the score); the newest list leaves out the rooms they took off it.
        rooms.sort((a, b) -> Long.compare(b.hot, a.hot));
        if (c.path.endsWith("/newest_list")) {
            rooms.removeIf(r -> r.hiddenFromNewest);
        }
        List<JsonObject> feeds = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(rooms.size(), page * count); i++) {
            Store.Room r = rooms.get(i);
            if (c.user != null && c.user.blocks.contains(r.anchorId)) {
                continue;
            }
            feeds.add(store.roomJson(r, c.user));
        }
        JsonObject list = obj("feeds", arr(feeds), "banners", lobbyBanners(), "has_more", page * count < rooms.size());
        if (page == 1 && c.path.equals("/v1/live/stream/list")) {
            list.add("ovo_enter", ovoEntry(c.user));
        }
        return list;
    }

    /** The lobby's one-on-one entry (first page, at the top): the call anchors' pictures and how many there are. */
    private JsonObject ovoEntry(Store.User viewer) {
        JsonArray covers = new JsonArray();
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (u.anchor && (viewer == null || !viewer.blocks.contains(u.id))) {
                    covers.add(u.avatar);
                }
            }
        }
        return obj("title", "1对1视频", "sub_title", covers.size() + "位主播等你视频", "covers", covers, "index", 0);
    }

    /** The lobby's one banner, held here: it opens the recharge page. */
    private static JsonArray lobbyBanners() {
        JsonArray a = new JsonArray();
        a.add(obj("id", 1, "url", Uploads.BANNER, "redirect_type", "charge", "ratio", 0.33));
        return a;
    }

    /**
     * The follow feed: rooms on air of followed anchors ("stream", on the first call, last = 0;
     * "last" then counts them) and short videos of followed users, newest first, a page at a time.
     */
    private JsonObject followLives(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        List<JsonObject> lives = new ArrayList<>();
        if (c.l("last", 0) == 0) {
            for (Store.Room r : store.openRooms()) {
                if (me.follows.contains(r.anchorId)) {
                    lives.add(store.roomJson(r, me));
                }
            }
        }
        int page = (int) Math.max(1, c.l("page", 1));
        List<JsonObject> videos = new ArrayList<>();
        int n = 0;
        for (Store.Post v : store.videosNewestFirst()) {
            if (me.follows.contains(v.authorId) && n++ >= (page - 1) * 20 && videos.size() < 20) {
                JsonObject o = videoJson(v, me);
                o.addProperty("score", v.id);
                videos.add(o);
            }
        }
        return obj("stream", arr(lives), "feeds", arr(videos), "last", c.l("last", 0) + lives.size());
    }

    private JsonObject liveConfig(ApiServer.Call c) {
        JsonObject all = new JsonObject();
        JsonArray ids = new JsonArray();
        synchronized (store) {
            for (Store.Gift g : store.gifts.values()) {
                JsonObject gift = store.giftJson(g);
                if (g.price >= LARGE_GIFT) {
                    // Its frame animation: a zip of a plain placeholder picture of its own colour, with its md5.
                    Uploads.placeholder(settings, "gift/" + g.id + ".png", 64, 64, 0xFF0000 + (int) g.id * 0x10);
                    String md5 = Uploads.placeholderZip(settings, "gift/" + g.id + ".zip");
                    JsonArray frames = new JsonArray();
                    frames.add(obj("zip", "https://" + Uploads.FILE_HOST + "/files/gift/" + g.id + ".zip", "md5", md5, "fps", 10, "width", 64, "height", 64));
                    gift.add("ga", frames);
                }
                all.add(String.valueOf(g.id), gift);
                ids.add(g.id);
            }
        }
        int version = store.gifts.size();
        if (c.l("config_version", -1) == version) {
            return new JsonObject();
        }
        JsonArray classify = new JsonArray();
        classify.add(obj("id", 1, "name", "礼物", "gift_ids", ids, "locked_gift_ids", new JsonArray()));
        JsonArray mass = new JsonArray();
        for (int n : new int[]{1, 10, 66, 188}) {
            mass.add(obj("type", 0, "count", String.valueOf(n), "desc", n + "个"));
        }
        // The red envelopes on offer (sent and robbed through the live socket).
        JsonArray envelopes = new JsonArray();
        for (long[] e : Store.ENVELOPES) {
            envelopes.add(obj("id", e[0], "coin", e[1], "size", e[2]));
        }
        JsonObject barrages = new JsonObject();
        for (String[] b : LiveSocket.BARRAGES) {
            barrages.add(b[0], obj("name", b[1], "icon", Store.PLACEHOLDER_ART, "color", "#FFFFFF", "hint", b[2] + "钻石/条", "price", Long.parseLong(b[2])));
        }
        JsonArray words = new JsonArray();
        words.add("恭喜发财");
        words.add("大吉大利");
        JsonObject[] extras = LiveExtraRoutes.configExtras(settings);
        return obj("config", obj("config_version", version, "live_pendant", extras[0], "decor", extras[1], "all_gift_data", all, "gift_data", ids,
                "video_gift_data", ids, "one_gift_data", ids, "gift_classify", classify, "audio_gift_classify", classify, "barrage_map", barrages,
                "gift_mass", mass, "graffito_min", DOODLE_MIN, "graffito_max", DOODLE_MAX, "redpkg_conf", obj("enable", true, "position", "top-right", "templates", words,
                        "min_percent", Store.ENVELOPE_MIN_PERCENT, "global_min_coin", Store.ENVELOPES[0][1], "items", envelopes)));
    }

    /** Gifts from this price on are large gifts, shown with a frame animation the app downloads. */
    static final long LARGE_GIFT = 100;

    /** How few and how many of a doodle gift one drawing may hold. */
    static final int DOODLE_MIN = 10, DOODLE_MAX = 100;

    /** A user's place in a gift rank (the client's GiftRankData). */
    private JsonObject rankJson(Store.User u, long diamonds, int rank) {
        return obj("b", u.id, "s", Store.SOURCE, "p", u.id, "a", u.avatar, "n", u.name, "c", diamonds, "l", u.level,
                "r", rank, "la", u.anchor ? u.level : 0);
    }

    /** Guard offers: id, months, diamonds, months given on top. */
    static final long[][] GUARD_PRICES = {{1, 1, 3000, 0}, {2, 3, 8000, 0}, {3, 12, 30000, 1}};
    static final long GUARD_LEVEL_STEP = 3000;
    /** Too few diamonds for a guard (the client offers a recharge). */
    static final int ERR_GUARD_BALANCE = -10000;

    private static int guardLevel(long intimacy) {
        return (int) Math.min(10, 1 + intimacy / GUARD_LEVEL_STEP);
    }

    static final int TASK_FINISH = -1, TASK_TODO = 1, TASK_DONE = 2;
    static final int PIECES_FOR_DRAW = 10;
    static final long FREE_GIFT_ID = 1, FREE_GIFT_COUNT = 5;

    /**
     * A user's tasks with their progress from what the user did: newcomer tasks once, daily tasks
     * since midnight (issue = the date). Call with the store locked.
     */
    private List<JsonObject> tasks(Store.User me) {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
        long today = now.toLocalDate().atStartOfDay(now.getZone()).toEpochSecond();
        String day = now.toLocalDate().toString().replace("-", "");
        List<JsonObject> list = new ArrayList<>();
        list.add(task(me, "newbie", 0, 1, "绑定手机号", me.phone != null ? 1 : 0, 1, 2, null));
        list.add(task(me, "newbie", 0, 2, "关注1位主播", me.follows.size(), 1, 2, obj("type", "livelist")));
        list.add(task(me, day, 1, 3, "送出1个礼物", store.giftsSent(me, today), 1, 1, obj("type", "livelist")));
        list.add(task(me, day, 1, 4, "发表1条评论", store.commentsSince(me, today), 1, 1, null));
        list.add(task(me, day, 1, 5, "发布1条动态", store.postsSince(me, today), 1, 1, null));
        return list;
    }

    private static JsonObject task(Store.User me, String issue, int cycle, int type, String desc, long count, long need,
            long pieces, JsonObject jump) {
        int status = me.tasksDrawn.contains(issue + " " + type) ? TASK_FINISH : count >= need ? TASK_DONE : TASK_TODO;
        return obj("issueNo", issue, "cycleType", cycle, "type", type, "desc", desc, "title", desc,
                "count", Math.min(count, need), "needCount", need, "status", status, "rewardPiece", pieces, "jump", jump);
    }

    static final int ERR_NOT_LIVE = -1500;
    static final int MAX_ADMINS = 5;
    static final String[] NOBLES = {"骑士", "男爵", "子爵", "伯爵", "侯爵", "公爵", "国王"};
    static final String[] NOBLE_PRIVILEGES = {"专属勋章", "进场特效", "专属头像框", "专属礼物", "防踢", "隐身", "专属客服"};
    static final long NOBLE_BASE_PRICE = 1000;

    /** The caller's own room: how long it was on air, who came, the likes and the diamonds it got. */
    private JsonObject closeInfo(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Room r = store.room(c.l("room_id", -1));
        if (r == null || r.anchorId != me.id) {
            throw fail("直播间不存在");
        }
        synchronized (store) {
            long end = r.open ? System.currentTimeMillis() / 1000 : Math.max(r.endedAt, r.startedAt);
            return obj("during", Math.max(1, end - r.startedAt), "user_count", r.visitors.size(), "like_count", r.likes,
                    "coupon_count", r.giftTotal);
        }
    }

    /** The anchor names or drops an admin of their room. */
    private JsonObject admin(ApiServer.Call c, boolean add) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Room r = store.room(c.l("rid", -1));
        if (r == null || r.anchorId != me.id) {
            throw fail("只有主播可以设置管理员");
        }
        Store.User u = c.target("cm_uid");
        synchronized (store) {
            if (!add) {
                r.admins.remove(u.id);
            } else if (u.id == me.id) {
                throw fail("不能设置自己为管理员");
            } else if (!r.admins.contains(u.id) && r.admins.size() >= MAX_ADMINS) {
                throw fail("管理员已满" + MAX_ADMINS + "人");
            } else {
                r.admins.add(u.id);
            }
            return obj("is_admin", add, "count", r.admins.size());
        }
    }

    /** The room's socket address for a viewer, with the room and the viewer's balance. */
    private JsonObject select(ApiServer.Call c) throws ApiServer.ApiError {
        Store.Room r = store.room(c.l("room_id", -1));
        if (r == null) {
            throw fail("直播间不存在");
        }
        return roomReply(c, r);
    }

    private JsonObject roomReply(ApiServer.Call c, Store.Room r) {
        JsonObject o = obj("roomID", r.id, "srvIP", settings.host + ":" + settings.socketPort, "title", r.title,
                "room_status", obj("status", r.open ? 1 : 0), "template", obj("a", "$"), // pictures come whole
                "pkStatus", socket == null ? 0 : socket.pk.roomStatus(r.id));
        o.add("author", store.userJson(store.user(r.anchorId), c.user));
        o.add("wish_info", wishInfo(store.user(r.anchorId)));
        // The room's first line: the client shows a sender's own comments and likes once its list holds one.
        o.addProperty("sys_msg", "欢迎来到直播间，请文明发言");
        if (r.roomType == AUDIO_ROOM) {
            o.add("audio_info", obj("audio_room_id", String.valueOf(r.id), "UserId", r.anchorId, "UserSource", Store.SOURCE,
                    "intro", r.intro, "can_open", 1));
        }
        LiveExtraRoutes.roomExtras(o, store.user(r.anchorId), c.user, r.roomType == AUDIO_ROOM, settings);
        if (c.user != null) {
            o.addProperty("balance", c.user.balance);
            o.addProperty("package_coin", c.user.packageCoin);
        }
        return o;
    }

    /**
     * An anchor's wishes as the room shows them: the current ones with their progress (also the
     * last ones set), and what a new wish may choose from: gifts, counts and award texts.
     */
    private JsonObject wishInfo(Store.User anchor) {
        JsonArray wishes = store.wishesJson(anchor);
        JsonArray gifts = new JsonArray();
        synchronized (store) {
            for (Store.Gift g : store.gifts.values()) {
                if (g.type == 0) {
                    gifts.add(g.id);
                }
            }
        }
        JsonArray counts = new JsonArray();
        for (long n : new long[]{10, 66, 99, 188}) {
            counts.add(n);
        }
        JsonArray awards = new JsonArray();
        for (String a : new String[]{"唱首歌", "跳支舞", "比心"}) {
            awards.add(a);
        }
        return obj("wish", wishes, "last_gifts", wishes, "gifts", gifts, "cnt_lst", counts, "rwd_text", awards);
    }

    /** The signed-in user goes on air: their room (new or still open) and its socket address. */
    private JsonObject create(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        String title = c.p("content").isEmpty() ? c.p("title") : c.p("content");
        Store.Room open = store.roomOfAnchor(me.id); // the room screen's follow-up names no title: the room keeps its own
        Store.Room r = store.openRoom(me.id, !title.isEmpty() ? title : open != null ? open.title : me.name + "的直播间",
                "1".equals(c.p("contact_type")) ? AUDIO_ROOM : 0);
        me.anchor = true;
        JsonObject o = store.roomJson(r, me);
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : roomReply(c, r).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("rtmp_publish_url", "rtmp://" + settings.host + "/live/stream" + r.id);
        return o;
    }

    /** A one-on-one call's socket address: the anchor's call room. */
    private JsonObject select1v1(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Room known = store.room(c.l("room_id", -1));
        if (known != null) {
            return roomReply(c, known);
        }
        long anchorId = c.l("anchor_id", c.l("anchorid", me.id));
        Store.User anchor = store.user(anchorId);
        if (anchor == null) {
            throw fail("主播不存在");
        }
        Store.Room r = store.roomOfAnchor(anchor.id);
        if (r == null) {
            r = store.openRoom(anchor.id, anchor.name + "的通话", OVO_ROOM);
        }
        return roomReply(c, r);
    }

    // ---------------------------------------------------------------- feed

    private JsonObject postJson(Store.Post p, Store.User viewer) {
        synchronized (store) {
            JsonArray pics = new JsonArray();
            for (String s : p.pics) {
                pics.add(s);
            }
            return obj("id", p.id, "content", p.content, "author", store.userJson(store.user(p.authorId), viewer),
                    "like_count", p.likes.size(), "comment_count", p.comments.size(),
                    "voted", viewer != null && p.likes.contains(viewer.id) ? 1 : 0,
                    "created_at", String.valueOf(p.createdAt * 1000), "community_type", "comm", "pic_urls", pics,
                    "views_count", p.views, "position", p.id, "city", p.city, "district", p.district, "video_url", p.videoUrl,
                    "video_urls", videoUrls(p), "topic", store.topics.containsKey(p.topicId) ? topicJson(store.topics.get(p.topicId)) : null);
        }
    }

    /** A video post's one rendition (the client takes a post as a video by it); none for pictures. */
    private static JsonArray videoUrls(Store.Post p) {
        JsonArray a = new JsonArray();
        if (p.videoUrl != null) {
            a.add(obj("source", p.videoUrl, "thumbnail", p.pics.isEmpty() ? "" : p.pics.get(0)));
        }
        return a;
    }

    private static JsonObject topicJson(Store.Topic t) {
        return obj("id", t.id, "title", t.title, "introduce", t.introduce, "pic", "");
    }

    /** The post a path's id names. */
    private Store.Post post(ApiServer.Call c) throws ApiServer.ApiError {
        Store.Post p = store.post(c.seg(0));
        if (p == null) {
            throw fail("动态不存在或已删除");
        }
        return p;
    }

    /** The user behind an upload request's token (uploads carry it themselves). */
    private Store.User uploader(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.user != null ? c.user : store.userByToken(c.p("token"));
        if (me == null) {
            throw new ApiServer.ApiError(ApiServer.ERR_LOGIN, "登录已失效，请重新登录");
        }
        return me;
    }

    /** Feed posts need a bound phone: -1717 sends the client to bind one. */
    private Store.User poster(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = uploader(c);
        if (me.phone == null) {
            throw new ApiServer.ApiError(ERR_BIND_PHONE, "发布动态需要先绑定手机号");
        }
        return me;
    }

    static final int ERR_BIND_PHONE = -1717;

    private JsonObject uploadToken(ApiServer.Call c, Store.User me) {
        return api.uploads.token(c, me);
    }

    /** A feed tab: newest, follow (authors the user follows) or jingxuan (liked posts, most liked first). */
    private JsonObject feedIndex(ApiServer.Call c) {
        String cate = c.p("cate");
        long before = c.l("comm_position", 0);
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post p : store.postsNewestFirst()) {
            if ("follow".equals(cate) && (c.user == null || !c.user.follows.contains(p.authorId))
                    || "jingxuan".equals(cate) && p.likes.isEmpty()
                    || c.user != null && c.user.blocks.contains(p.authorId)
                    || before > 0 && p.id >= before
                    || c.l("topic_id", 0) > 0 && p.topicId != c.l("topic_id", 0)
                    // The grid's filter: "M" or "F" authors only ("A": all).
                    || c.p("gender").matches("[MF]") && !c.p("gender").equals(store.user(p.authorId).gender)) {
                continue;
            }
            posts.add(p);
        }
        if ("jingxuan".equals(cate)) {
            posts.sort((a, b) -> Integer.compare(b.likes.size(), a.likes.size()));
        }
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < Math.min(20, posts.size()); i++) {
            list.add(postJson(posts.get(i), c.user));
        }
        return obj("data", arr(list));
    }

    /** How many posts are newer than the position each feed tab last showed (0: none yet seen). */
    private JsonObject feedRedDots(ApiServer.Call c) {
        long all = c.l("all_pos", 0), follow = c.l("follow_pos", 0);
        int allNew = 0, followNew = 0;
        for (Store.Post p : store.postsNewestFirst()) {
            if (all > 0 && p.id > all) {
                allNew++;
            }
            if (follow > 0 && p.id > follow && c.user != null && c.user.follows.contains(p.authorId)) {
                followNew++;
            }
        }
        return obj("all_new", allNew, "follow_new", followNew, "jx_new", 0, "duration", 60);
    }

    private Store.Post targetPost(ApiServer.Call c) throws ApiServer.ApiError {
        Store.Post p = store.post(c.l("target_id", -1));
        if (p == null) {
            throw fail("动态不存在或已删除");
        }
        return p;
    }

    private JsonObject like(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Post p = targetPost(c);
        synchronized (store) {
            if ("DELETE".equals(c.method)) {
                p.likes.remove(me.id);
            } else if (p.likes.add(me.id)) {
                store.notice(p.authorId, "community_vote", me.id, p.id, "赞了你的动态");
            }
            return obj("like_count", p.likes.size());
        }
    }

    private JsonObject commentJson(Store.Post p, Store.Comment k, Store.User viewer) {
        return obj("comment_id", k.id, "creator_id", k.userId, "creator_source", Store.SOURCE, "target_id", p.id,
                "content", k.content, "created_at", String.valueOf(k.createdAt * 1000),
                "author", store.userJson(store.user(k.userId), viewer));
    }

    private JsonObject comment(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Post p = targetPost(c);
        if ("DELETE".equals(c.method)) {
            synchronized (store) {
                long id = c.l("comment_id", -1);
                if (!p.comments.removeIf(k -> k.id == id && (k.userId == me.id || p.authorId == me.id))) {
                    throw fail("评论不存在");
                }
            }
            return null;
        }
        String content = c.p("content").trim();
        if (content.isEmpty()) {
            throw fail("评论内容不能为空");
        }
        Store.Comment k = store.comment(p, me.id, content);
        store.notice(p.authorId, "community_reply", me.id, p.id, content);
        return obj("comment", commentJson(p, k, me), "data", commentJson(p, k, me));
    }

    private JsonObject commentList(ApiServer.Call c) throws ApiServer.ApiError {
        Store.Post p = targetPost(c);
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Comment k : p.comments) {
                if (k.id > c.l("position", 0)) { // the client's cursor: the last comment it shows
                    list.add(commentJson(p, k, c.user));
                }
            }
        }
        return obj("data", arr(list));
    }

    private JsonObject deliver(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = poster(c);
        String content = c.p("content").trim();
        List<String> pics = new ArrayList<>();
        synchronized (store) {
            // The ids name uploaded files (an id this server never gave stays as it was sent).
            for (String id : ApiServer.split(c.p("ids"))) {
                pics.add(id.trim().matches("\\d+") ? store.uploads.getOrDefault(Long.parseLong(id.trim()), id.trim()) : id.trim());
            }
        }
        if (content.isEmpty() && pics.isEmpty()) {
            throw fail("内容不能为空");
        }
        boolean video = "1".equals(c.p("res_type")) && !pics.isEmpty();
        Store.Post p = store.newPost(me.id, content, video ? List.of() : pics);
        synchronized (store) {
            if (video) {
                p.videoUrl = pics.get(0);
            }
            p.topicId = store.topics.containsKey(c.l("topic_id", 0)) ? c.l("topic_id", 0) : 0;
            p.city = c.p("city");
            p.district = c.p("district");
            if (video && "1".equals(c.p("as_auth_video"))) {
                // The one-on-one anchor's show video: submitted, and no review service here passes it.
                me.settings.put("show_video", p.videoUrl);
            }
        }
        return obj("data", postJson(p, me));
    }

    private static int setting(Store.User u, String key, String def) {
        try {
            return Integer.parseInt(u.settings.getOrDefault(key, def));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject saveSettings(ApiServer.Call c, String... keys) throws ApiServer.ApiError {
        Store.User me = c.me();
        JsonObject o = new JsonObject();
        synchronized (store) {
            for (String k : keys) {
                if (c.params.containsKey(k)) {
                    me.settings.put(k, c.p(k));
                    o.addProperty(k, c.p(k));
                }
            }
        }
        return o;
    }

    /** An order for the pay app to pay; it stays unpaid, so no diamonds or gift ever follow. */
    private JsonObject order(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        String money = c.p("money");
        long id = store.newOrder(me, money, c.path + " gift " + c.p("gift_id") + " to " + c.p("toid"));
        return orderReply(c, id, money, c.p("gift_id"));
    }

    /** The order as the pay app takes it: an alipay order string, or a WeChat prepay request. */
    private static JsonObject orderReply(ApiServer.Call c, long id, String money, String subject) {
        if (c.path.contains("ali")) {
            return obj("order_id", id, "res", "out_trade_no=" + id + "&total_amount=" + money + "&subject=" + subject);
        }
        return obj("order_id", id, "res", obj("appid", "", "partnerid", "", "prepayid", String.valueOf(id),
                "noncestr", ApiServer.md5(String.valueOf(id)), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "package", "Sign=WXPay", "sign", ""));
    }

    /** A chat message the client is about to send: both users exist, and the recipient takes it. */
    private JsonObject checkMessage(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User from = store.user(c.l("fid", -1));
        Store.User to = store.user(c.l("tid", -1));
        if (from == null || to == null || (c.user != null && c.user.id != from.id)) {
            throw fail("用户不存在");
        }
        if (c.p("type").equals("1") && (c.p("data").trim().isEmpty() || c.p("data").length() > 500)) {
            throw fail("消息内容应为1到500个字");
        }
        synchronized (store) {
            if (to.blocks.contains(from.id)) {
                throw fail("对方已将你拉黑，消息发送失败");
            }
            if ("0".equals(to.settings.get("chatActiveOn")) && !to.follows.contains(from.id)) {
                throw fail("对方只接收关注的人的消息");
            }
            // What the relay will take for it: a message to an anchor costs the anchor's price.
            long consume = c.p("type").matches("[12]") && to.anchor && !from.anchor ? store.ovoPrice(to) : 0;
            return obj("consume", consume, "card_total", 0);
        }
    }

    // ---------------------------------------------------------------- more users

    private JsonObject userDetail(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User u = store.user(c.seg(0));
        if (u == null) {
            throw fail("用户不存在");
        }
        JsonObject user = store.userJson(u, c.user);
        if (c.user != null && c.user.id == u.id) {
            user.addProperty("coin", u.balance);
        }
        // The room the user is on air in, as the one-item "stream" the profile shows.
        JsonArray stream = new JsonArray();
        Store.Room r = store.roomOfAnchor(u.id);
        if (r != null && !"1".equals(c.p("without_stream"))) {
            stream.add(store.roomJson(r, c.user));
        }
        return obj("user", user, "extra", shell.extrasJson(u), "gallery", shell.galleryJson(u), "stream", stream);
    }

    private JsonObject userList(ApiServer.Call c, boolean follows) throws ApiServer.ApiError {
        Store.User u = store.user(c.seg(0));
        if (u == null) {
            throw fail("用户不存在");
        }
        List<Store.User> users = new ArrayList<>();
        synchronized (store) {
            if (follows) {
                for (long id : u.follows) {
                    users.add(store.user(id));
                }
            } else {
                users.addAll(store.followers(u.id));
            }
        }
        return page(c, users);
    }

    private JsonObject page(ApiServer.Call c, List<Store.User> users) {
        int page = (int) Math.max(1, c.l("page", 1));
        int count = (int) Math.max(1, c.l("count", 20));
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(users.size(), page * count); i++) {
            list.add(store.userJson(users.get(i), c.user));
        }
        return obj("data", arr(list), "total", users.size());
    }

    private JsonObject block(ApiServer.Call c, boolean block) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.User t = store.user(c.seg(0));
        if (t == null || t.id == me.id) {
            throw fail("用户不存在");
        }
        synchronized (store) {
            if (block) {
                me.blocks.add(t.id);
                me.follows.remove(t.id);
                t.follows.remove(me.id);
            } else {
                me.blocks.remove(t.id);
            }
        }
        return obj("is_block", block);
    }

    private JsonObject startupWindow(ApiServer.Call c) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // One open-screen banner, on from a day ago for thirty days, that opens the live lobby.
        JsonArray pics = new JsonArray();
        pics.add(obj("id", 1, "url", "https://static.liveapp.example/splash/1.jpg", "redirect_type", "live",
                "online_time", f.format(new java.util.Date(now - 86400000L)),
                "offline_time", f.format(new java.util.Date(now + 30 * 86400000L))));
        return obj("openScreenPics", pics.toString());
    }

    private JsonObject userPosts(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User u = c.target("uid");
        List<JsonObject> list = new ArrayList<>();
        for (Store.Post p : store.postsNewestFirst()) {
            if (p.authorId == u.id) {
                list.add(postJson(p, c.user));
            }
        }
        return obj("data", arr(c.page(list)), "page", c.l("page", 1) + 1);
    }

    // ---------------------------------------------------------------- short videos

    private Store.Post video(ApiServer.Call c) throws ApiServer.ApiError {
        Store.Post v = store.video(c.seg(0));
        if (v == null) {
            throw fail("视频不存在或已删除");
        }
        return v;
    }

    JsonObject videoJson(Store.Post v, Store.User viewer) {
        synchronized (store) {
            return obj("id", v.id, "content", v.content, "author", store.userJson(store.user(v.authorId), viewer),
                    "pic_url", v.pics.isEmpty() ? "" : v.pics.get(0), "video_url", v.videoUrl,
                    "vote_count", v.likes.size(), "voted", viewer != null && v.likes.contains(viewer.id),
                    "comment_count", v.comments.size(), "coin_count", v.coins, "created_at", v.createdAt,
                    "share", obj("url", "https://static.liveapp.example/share/video/" + v.id, "title", v.content, "caption", v.content,
                            "image_url", v.pics.isEmpty() ? "" : v.pics.get(0)));
        }
    }

    private JsonObject vote(ApiServer.Call c, boolean like) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Post v = video(c);
        synchronized (store) {
            if (!like) {
                v.likes.remove(me.id);
            } else if (v.likes.add(me.id)) {
                store.notice(v.authorId, "article_vote", me.id, v.id, "赞了你的作品");
            }
            // The player reads the new count as "count", the lists as "vote_count".
            return obj("vote_count", v.likes.size(), "count", v.likes.size(), "comment_count", v.comments.size(), "voted", like);
        }
    }

    private JsonObject reward(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Post v = video(c);
        Store.Gift gift = store.gift(c.l("gift_id", -1));
        if (gift == null) {
            throw fail("礼物不存在");
        }
        String why = store.reward(me, v, gift);
        if (why != null) {
            throw new ApiServer.ApiError(ApiServer.ERR_BALANCE, why);
        }
        synchronized (store) {
            return obj("coin_count", v.coins, "balance", me.balance, "package_coin", me.packageCoin,
                    "vote_count", v.likes.size(), "comment_count", v.comments.size());
        }
    }

    private JsonObject videoCommentJson(Store.Post v, Store.Comment k, Store.User viewer) {
        JsonObject u = store.userJson(store.user(k.userId), viewer);
        Store.User to = store.user(k.replyTo);
        return obj("id", k.id, "content", k.content, "created_at", k.createdAt, "user", u, "author", u,
                "pic_id", v.id, "reply_to", to == null ? null : store.userJson(to, viewer));
    }

    private JsonObject videoComment(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Post v = video(c);
        String content = c.p("content").trim();
        if (content.isEmpty()) {
            throw fail("评论内容不能为空");
        }
        Store.Comment k = store.comment(v, me.id, content);
        synchronized (store) {
            // A reply names the comment it answers (ref_id) and its writer (reply_to).
            long ref = c.l("ref_id", 0);
            for (Store.Comment r : v.comments) {
                if (r.id == ref && r.userId == c.l("reply_to", -1)) {
                    k.replyTo = r.userId;
                }
            }
            return obj("id", k.id, "comment", videoCommentJson(v, k, me), "vote_count", v.likes.size(),
                    "comment_count", v.comments.size());
        }
    }

    private JsonObject videoComments(ApiServer.Call c) throws ApiServer.ApiError {
        Store.Post v = video(c);
        long last = c.l("last_id", 0);
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            // Newest first; last_id pages on to the ones older than it.
            for (int i = v.comments.size() - 1; i >= 0 && list.size() < 20; i--) {
                Store.Comment k = v.comments.get(i);
                if (last <= 0 || k.id < last) {
                    list.add(videoCommentJson(v, k, c.user));
                }
            }
            return obj("comments", arr(list), "total", String.valueOf(v.comments.size()), "vote_count", v.likes.size());
        }
    }

    private JsonObject videoCommentDelete(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Post v = video(c);
        long id = c.seg(1);
        synchronized (store) {
            if (!v.comments.removeIf(k -> k.id == id && (k.userId == me.id || v.authorId == me.id))) {
                throw fail("评论不存在或无权删除");
            }
            return obj("comment_count", v.comments.size());
        }
    }

    /** Short videos, newest first; "desc" with a score pages on to the older ones (score = last id shown). */
    private JsonObject videoFeed(ApiServer.Call c) {
        long score = "desc".equals(c.p("order")) ? c.l("score", 0) : 0;
        long authorId = c.seg(0);
        List<JsonObject> list = new ArrayList<>();
        long last = score;
        // A user's videos page by "page" instead; the reply names the page to ask for next.
        int page = authorId > 0 ? (int) Math.max(1, c.l("page", 1)) : 1;
        int skip = (page - 1) * 20;
        for (Store.Post v : store.videosNewestFirst()) {
            if (c.user != null && c.user.blocks.contains(v.authorId) || score > 0 && v.id >= score
                    || authorId > 0 && v.authorId != authorId || list.size() >= 20 || skip-- > 0) {
                continue;
            }
            list.add(videoJson(v, c.user));
            last = v.id;
        }
        return obj("feeds", arr(list), "data", arr(list), "score", last, "page", page + 1);
    }
}
