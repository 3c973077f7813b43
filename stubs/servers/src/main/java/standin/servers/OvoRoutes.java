package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.obj;

/**
 * The one-on-one calls' endpoints beyond ApiRoutes: the anchor's set-up page (price, cover, show
 * video, going on air for calls with the day's figures), a match for a user who asks for any
 * anchor, and grading a call.
 */
final class OvoRoutes {
    private final ApiServer api;
    private final Store store;
    private final Settings settings;
    private final ApiRoutes routes;
    private final SecureRandom random = new SecureRandom();

    OvoRoutes(ApiServer api, Store store, Settings settings, ApiRoutes routes) {
        this.api = api;
        this.store = store;
        this.settings = settings;
        this.routes = routes;
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    /** Seconds between two offers of other anchors after unanswered calls. */
    static final int RECOMMEND_SECONDS = 1800;
    /** The call prices (diamonds a minute) an anchor may choose from. */
    static final String[] PRICES = {"10", "20", "30", "50", "80", "100"};
    /** What a grade of one to five stars may say about the anchor. */
    static final String[][] MARK_LABELS = {
            {"画面不清晰", "态度冷淡", "不愿聊天"},
            {"话题太少", "回复太慢", "画面不清晰"},
            {"聊得还行", "声音好听", "比较耐心"},
            {"聊得开心", "颜值高", "声音好听"},
            {"超级有趣", "颜值高", "温柔体贴", "下次还找TA"},
    };

    void register() {
        // The anchor's set-up page: price, cover, show video and the day's figures.
        api.route(c -> {
            Store.User me = c.me();
            JsonArray prices = new JsonArray();
            for (String p : PRICES) {
                prices.add(p);
            }
            synchronized (store) {
                String video = me.settings.get("show_video");
                JsonObject show = obj("st", video == null ? 1 : 2, "vurl", video == null ? "" : video,
                        "preview", video == null ? "" : video);
                return obj("data1v1", obj("tips", "开启后，用户可以向你发起视频通话", "income", me.diamondsReceived,
                        "callOnHoldIntro", "开启后，离开时用户仍可以向你发起通话邀请", "my_price", store.ovoPrice(me),
                        "price_intro", "用户与你视频通话时每分钟支付的钻石", "price_range", prices,
                        "cover", me.settings.getOrDefault("ovo_cover", me.avatar), "activities", new JsonArray(),
                        "free_card_intro", "", "allow_free_card", false, "date_tips", "",
                        "show_video", show, "videoShowIntro", "上传一段展示视频，让用户更了解你",
                        // Without the privilege: how to apply for it (the link opens the feedback page).
                        "permission_req", routes.isOvoAnchor(me) ? null : obj("txt", "你还没有视频聊天权限，请通过$意见反馈$申请开通", "rdt_url", "/me/feedback")));
            }
        }, "/v1/onematch/anchor/prepare4date");
        api.route(c -> {
            Store.User me = c.me();
            if (!"0".equals(c.p("type")) || !java.util.Arrays.asList(PRICES).contains(c.p("val"))) {
                throw fail("价格不在可选范围内");
            }
            synchronized (store) {
                me.settings.put("ovo_price", c.p("val"));
            }
            return obj("my_price", store.ovoPrice(me));
        }, "/v1/onematch/modify/price");
        api.route(c -> {
            Store.User me = c.me();
            if (!"del".equals(c.p("action"))) {
                throw fail("参数错误");
            }
            synchronized (store) {
                if (me.settings.remove("show_video") == null) {
                    throw fail("还没有展示视频");
                }
            }
            return null;
        }, "/v1/onematch/scattered/video");
        // The anchor goes on air for calls: where to push the stream, and the figures so far.
        api.route(c -> {
            Store.User me = c.me();
            Store.Room r = store.roomOfAnchor(me.id);
            if (r != null && r.roomType != ApiRoutes.OVO_ROOM) {
                throw fail("正在直播中，不能同时接听通话");
            }
            synchronized (store) {
                me.anchor = true;
                long dates = 0;
                for (long[] call : store.calls.values()) {
                    dates += call[1] == me.id ? 1 : 0;
                }
                long views = r == null ? 0 : r.visitors.stream().filter(id -> id != me.id).count();
                return obj("publish_url", "rtmp://" + settings.host + "/live/ovo" + me.id, "stream_id", "ovo" + me.id,
                        "profit", me.diamondsReceived, "view", views, "date", dates);
            }
        }, "/v1/onematch/stream/new");
        // The stream stops; the call room stays until close1v1.
        api.route(c -> {
            c.me();
            return null;
        }, "/v1/onematch/stream/close");
        // Any anchor who takes calls now, for a user who asks for a match.
        api.route(c -> {
            Store.User me = c.me();
            List<Store.User> online = new ArrayList<>();
            synchronized (store) {
                for (Store.Room r : store.openRooms()) {
                    Store.User a = store.user(r.anchorId);
                    if (r.roomType == ApiRoutes.OVO_ROOM && a.id != me.id && !me.blocks.contains(a.id) && !a.blocks.contains(me.id)) {
                        online.add(a);
                    }
                }
            }
            if (online.isEmpty()) {
                throw fail("暂时没有在线的主播，稍后再试");
            }
            return obj("recommend_list", routes.ovoJson(online.get(random.nextInt(online.size())), me), "stream_type", 0,
                    "popup_ts", 15);
        }, "/v1/onematch/recommend");
        // Anchors to call instead, for a user whose call went unanswered (up to ten taking calls
        // now), and how long the client waits before it offers them again.
        api.route(c -> {
            Store.User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Room r : store.openRooms()) {
                    Store.User a = store.user(r.anchorId);
                    if (r.roomType == ApiRoutes.OVO_ROOM && a.id != me.id && !me.blocks.contains(a.id) && !a.blocks.contains(me.id) && list.size() < 10) {
                        list.add(routes.ovoJson(a, me));
                    }
                }
            }
            return obj("recommend_list", ApiServer.arr(list), "popup_ts", RECOMMEND_SECONDS);
        }, "/v1/onematch/anchor/recommend");
        // No start-up pop-up is configured for the call list.
        api.route(c -> new JsonObject(), "/v1/onematch/popup_window");
        // What each number of stars may say.
        api.route(c -> {
            JsonObject labels = new JsonObject();
            for (int i = 0; i < MARK_LABELS.length; i++) {
                JsonArray a = new JsonArray();
                for (String l : MARK_LABELS[i]) {
                    a.add(l);
                }
                labels.add(String.valueOf(i + 1), a);
            }
            return obj("data", labels);
        }, "/v1/onematch/marklabel");
        // A side of an answered call grades the other once: stars, and the chosen labels as bits.
        api.route(c -> {
            Store.User me = c.me();
            long score = c.l("score", 0);
            if (score < 1 || score > 5) {
                throw fail("请选择评分");
            }
            synchronized (store) {
                long[] call = store.calls.get(c.l("round_id", -1));
                long other = call == null ? -1 : call[0] == me.id ? call[1] : call[1] == me.id ? call[0] : -1;
                if (other < 0 || other != c.l("to_id", -1)) {
                    throw fail("通话不存在");
                }
                if (store.grades.putIfAbsent(c.p("round_id") + " " + me.id, (int) score) != null) {
                    throw fail("已经评价过了");
                }
            }
            Log.i("grade", me.id + " gave " + c.p("to_id") + " " + score + " stars, labels " + c.p("comment"));
            return null;
        }, "/v1/onematch/user/mark");
    }
}
