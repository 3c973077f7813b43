package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.arr;
import static standin.servers.ApiServer.obj;

/**
 * The app shell's endpoints beyond ApiRoutes: the notice centre, profile fields and album, the
 * anchor's call invitation through chat, and the settings screen's log upload.
 */
final class ShellRoutes {
    private final ApiServer api;
    private final Store store;
    private final Settings settings;
    private final ApiRoutes routes;

    ShellRoutes(ApiServer api, Store store, Settings settings, ApiRoutes routes) {
        this.api = api;
        this.store = store;
        this.settings = settings;
        this.routes = routes;
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    /** The notice kinds each drawer lists; the notice centre shows one row per kind. */
    static final Map<String, List<String>> DRAWERS = Map.of(
            "/v1/notice/votes", List.of("article_vote"),
            "/v1/notice/follows", List.of("user_follow"),
            "/v1/notice/article_rewards", List.of("article_reward"),
            "/v1/notice/community", List.of("community_reply", "community_vote"),
            "/v1/family/notice", List.of("family_notice"));
    static final List<String> KINDS = List.of("article_vote", "user_follow", "article_reward", "community_reply",
            "community_vote", "family_notice");
    static final int PAGE = 20;

    /**
     * Profile fields users pick from (the edit screen's config): category, title, and fields of
     * pid, name, type (1: one choice, 2: several) and choices.
     */
    static final Object[][] EXTRA_FIELDS = {
            {1, "个人信息", "1", "职业", 1, new String[]{"学生", "上班族", "自由职业", "其他"}},
            {1, "个人信息", "2", "情感状态", 1, new String[]{"单身", "恋爱中", "已婚", "保密"}},
            {2, "兴趣爱好", "3", "兴趣", 2, new String[]{"音乐", "电影", "旅行", "美食", "运动", "游戏"}},
    };
    static final int EXTRA_CONF_VER = 1;
    /** Diamonds a greeting costs once the day's free card is used, and the client's code for too few. */
    static final long SAY_HI_PRICE = 5;
    static final int ERR_HI_BALANCE = -8;
    static final int MAX_GALLERY = 8;

    void register() {
        // ------------------------------------------------------------ notice centre
        api.route(this::noticeCentre, "/v1/notice/get_list_v1");
        api.route(this::drawer, DRAWERS.keySet().toArray(new String[0]));

        // ------------------------------------------------------------ profile fields and album
        api.route(c -> {
            JsonArray ls = new JsonArray();
            for (Object[] f : EXTRA_FIELDS) {
                JsonArray options = new JsonArray();
                String[] choices = (String[]) f[5];
                if ((int) f[4] == 1) {
                    for (int i = 0; i < choices.length; i++) {
                        options.add(obj("id", String.valueOf(i + 1), "name", choices[i]));
                    }
                } else {
                    // Several choices are listed under one group, as the multi-select screen shows them.
                    options.add(obj("id", f[2] + "0", "name", f[3], "selects", stringArray(choices)));
                }
                extraGroup(ls, (int) f[0], (String) f[1]).getAsJsonArray("items")
                        .add(obj("pid", f[2], "name", f[3], "type", f[4], "items", options));
            }
            return obj("conf_ver", EXTRA_CONF_VER, "ls", ls);
        }, "/v1/user/base/conf");
        api.route(c -> {
            Store.User me = c.me();
            long id = c.l("id", -1);
            synchronized (store) {
                if (!me.galleries.removeIf(g -> g.id == id)) {
                    throw fail("照片不存在");
                }
                return obj("gallery", galleryJson(me));
            }
        }, "/v1/user/delete/gallery");
        api.route(c -> {
            Store.User me = c.me();
            List<String> ids = ApiServer.split(c.p("ids"));
            synchronized (store) {
                List<Store.Gallery> sorted = new ArrayList<>();
                for (String id : ids) {
                    for (Store.Gallery g : me.galleries) {
                        if (String.valueOf(g.id).equals(id.trim()) && !sorted.contains(g)) {
                            sorted.add(g);
                        }
                    }
                }
                if (sorted.size() != me.galleries.size()) {
                    throw fail("相册已变化，请刷新后重试");
                }
                me.galleries.clear();
                me.galleries.addAll(sorted);
                return obj("gallery", galleryJson(me));
            }
        }, "/v1/user/sort/gallery");

        // ------------------------------------------------------------ say hi to a user from the lists and profiles
        // A greeting chat message: one free card a day, then it costs diamonds (-8 when short).
        api.route(c -> {
            Store.User me = c.me();
            Store.User u = c.target("to_source_id");
            String today = java.time.LocalDate.now().toString();
            boolean free;
            synchronized (store) {
                if (u.id == me.id || u.blocks.contains(me.id) || "0".equals(u.settings.get("say_hi_on"))) {
                    throw fail("对方暂时不接受打招呼");
                }
                if (today.equals(me.settings.get("hi_" + u.id))) {
                    throw fail("今天已经和TA打过招呼了");
                }
                free = !today.equals(me.settings.get("hi_free_day"));
                if (!free && me.balance < SAY_HI_PRICE) {
                    throw new ApiServer.ApiError(ERR_HI_BALANCE, "余额不足，请先充值");
                }
                if (ApiRoutes.chat == null) {
                    throw fail("消息服务暂不可用");
                }
                if (free) {
                    me.settings.put("hi_free_day", today);
                } else {
                    me.balance -= SAY_HI_PRICE;
                    me.spent += SAY_HI_PRICE;
                }
                me.settings.put("hi_" + u.id, today);
            }
            ApiRoutes.chat.sendText(me.id, u.id, "你好，很高兴认识你～");
            return obj("cost_type", free ? 0 : 1, "card_total", 0, "coin", me.balance);
        }, "/im/hit_on");

        // ------------------------------------------------------------ an anchor invites a user to a call through chat
        api.route(c -> {
            Store.User me = c.me();
            Store.User u = c.target("query_source_id");
            synchronized (store) {
                if (!me.anchor) {
                    throw fail("只有主播可以发起视频邀请");
                }
                if (u.id == me.id || u.blocks.contains(me.id)) {
                    throw fail("对方暂时无法接受邀请");
                }
                // Who takes no call invitations gets a plain chat message instead of the card.
                boolean downgrade = "1".equals(u.settings.get("disturb_on"));
                return obj("data", obj("msg_downgrade", downgrade ? 1 : 0, "price", store.ovoPrice(me),
                        "price_desc", store.ovoPrice(me) + "钻石/分钟"));
            }
        }, "/v1/onematch/invite_call/valid");
        // The anchor keeps their call room open while away, so invited users can still call.
        api.route(c -> {
            Store.User me = c.me();
            String on = c.p("call_on_hold");
            if (!on.matches("[01]")) {
                throw fail("参数错误");
            }
            synchronized (store) {
                Store.Room r = store.roomOfAnchor(me.id);
                if ("1".equals(on) && (r == null || r.roomType != ApiRoutes.OVO_ROOM)) {
                    throw fail("请先开启视频聊天");
                }
                me.settings.put("call_on_hold", on);
            }
            return obj("call_on_hold", Integer.parseInt(on));
        }, "/v1/onematch/call_on_hold/switch");
    }

    /** The settings screen's log upload: a zip of the app's logs (multipart: userId, appId, data). */
    JsonObject logUpload(ApiServer.Call c) throws ApiServer.ApiError {
        byte[] zip = c.files.get("data");
        if (zip == null || zip.length == 0 || c.p("userId").isEmpty()) {
            throw fail("日志文件为空");
        }
        Path dir = settings.runDir.resolve("logs");
        try {
            Files.createDirectories(dir);
            Files.write(dir.resolve(c.p("appId").replaceAll("\\W", "") + "-" + c.p("userId").replaceAll("\\D", "")
                    + "-" + System.currentTimeMillis() + ".zip"), zip);
        } catch (IOException e) {
            throw fail("日志保存失败");
        }
        return null;
    }

    // ---------------------------------------------------------------- notices

    /** One row per kind of notice the user has: the newest one, with how many came since the drawer was last opened. */
    private JsonObject noticeCentre(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        List<JsonObject> rows = new ArrayList<>();
        synchronized (store) {
            for (String kind : KINDS) {
                List<Store.Notice> list = store.notices(me, List.of(kind));
                if (list.isEmpty()) {
                    continue;
                }
                long read = me.noticesRead.getOrDefault(kind, 0L);
                int unread = 0;
                for (Store.Notice n : list) {
                    if (n.id > read) {
                        unread++;
                    }
                }
                JsonObject row = noticeJson(list.get(0), me);
                row.addProperty("unread", unread);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return obj("data", arr(c.page(rows)), "anchor", 0);
    }

    /** A drawer's notices, newest first, a page at a time; opening it marks its kinds read. */
    private JsonObject drawer(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        List<String> kinds = DRAWERS.get(c.path);
        int page = (int) Math.max(1, c.l("page", 1));
        List<JsonObject> rows = new ArrayList<>();
        synchronized (store) {
            List<Store.Notice> list = store.notices(me, kinds);
            for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
                rows.add(noticeJson(list.get(i), me));
            }
            for (Store.Notice n : list) {
                me.noticesRead.merge(n.type, n.id, Math::max);
            }
        }
        return obj("data", arr(rows));
    }

    /** A notice as the client's Message: who, what kind, the work it concerns and its cover. */
    private JsonObject noticeJson(Store.Notice n, Store.User viewer) {
        Store.User from = store.user(n.fromId);
        JsonObject o = obj("id", n.id, "type", n.type, "user", store.userJson(from, viewer), "time", n.at,
                "cont", n.text, "reply", n.text, "unread", n.id > viewer.noticesRead.getOrDefault(n.type, 0L) ? 1 : 0);
        Store.Post video = store.video(n.targetId);
        Store.Post post = store.post(n.targetId);
        if (video != null) {
            o.add("article", routes.videoJson(video, viewer));
            o.addProperty("icon", video.pics.isEmpty() ? "" : video.pics.get(0));
        } else if (post != null) {
            o.addProperty("video_id", post.id);
            o.addProperty("icon", post.pics.isEmpty() ? from.avatar : post.pics.get(0));
        }
        return o;
    }

    // ---------------------------------------------------------------- profile

    private static JsonObject extraGroup(JsonArray groups, int category, String title) {
        for (JsonElement e : groups) {
            if (e.getAsJsonObject().get("category").getAsInt() == category) {
                return e.getAsJsonObject();
            }
        }
        JsonObject g = obj("category", category, "field", title, "items", new JsonArray());
        groups.add(g);
        return g;
    }

    private static JsonArray stringArray(String[] values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** A user's profile fields with the values chosen (the "extra" of a user's detail). */
    JsonArray extrasJson(Store.User u) {
        JsonArray groups = new JsonArray();
        synchronized (store) {
            for (Object[] f : EXTRA_FIELDS) {
                JsonArray values = new JsonArray();
                for (String[] v : u.extras.getOrDefault((String) f[2], List.of())) {
                    values.add(obj("id", v[0], "value", v[1]));
                }
                extraGroup(groups, (int) f[0], (String) f[1]).getAsJsonArray("items")
                        .add(obj("pid", f[2], "name", f[3], "type", f[4], "values", values));
            }
        }
        return groups;
    }

    JsonArray galleryJson(Store.User u) {
        JsonArray a = new JsonArray();
        synchronized (store) {
            for (Store.Gallery g : u.galleries) {
                a.add(obj("id", g.id, "gallery_url", g.url));
            }
        }
        return a;
    }

    /**
     * Sets a profile field from the edit screen's "extra": {"pid":..., "select":[{"id","v"}]}.
     * One choice for a field of type 1; each choice must be one the field offers.
     */
    void setExtra(Store.User me, String extra) throws ApiServer.ApiError {
        JsonObject o = JsonParser.parseString(extra).getAsJsonObject();
        String pid = o.has("pid") ? o.get("pid").getAsString() : "";
        for (Object[] f : EXTRA_FIELDS) {
            if (!f[2].equals(pid)) {
                continue;
            }
            List<String> choices = List.of((String[]) f[5]);
            List<String[]> values = new ArrayList<>();
            for (JsonElement e : o.has("select") ? o.getAsJsonArray("select") : new JsonArray()) {
                JsonObject v = e.getAsJsonObject();
                String text = v.has("v") ? v.get("v").getAsString() : "";
                if (!choices.contains(text)) {
                    throw fail("选项不存在");
                }
                values.add(new String[]{v.has("id") ? v.get("id").getAsString() : "", text});
            }
            if ((int) f[4] == 1 && values.size() > 1) {
                throw fail(f[3] + "只能选一项");
            }
            synchronized (store) {
                me.extras.put(pid, values);
            }
            return;
        }
        throw fail("资料项不存在");
    }
}
