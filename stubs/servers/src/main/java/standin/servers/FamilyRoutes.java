/*
 * Registers on the ApiServer the handlers for a player group held in the Store: creation for a
 * fixed diamond cost, edits by its head, join requests that the head accepts or refuses through
 * stored messages, leaving and expelling, daily check-ins that extend a run of days, a limited
 * number of gathering calls per day, and ranks of members, anchors and groups by this week's fame.
 * Most handlers read or change shared Store state inside synchronized(store). They find the group
 * through family(c), which throws ERR_NO_FAMILY for an unknown id. The list handlers slice their
 * sorted results with page(), using the "page" and "count" parameters.
 */
package standin.servers;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.arr;
import static standin.servers.ApiServer.obj;

/**
 * Families: creating one (for diamonds), its page, joining by request and the head's answer,
 * leaving and expelling, daily check-in, the head's gathering calls, member and anchor ranks,
 * and the weekly family rank. Fame is what members sent in gifts plus their check-ins.
 */
final class FamilyRoutes {
    private final ApiServer api;
    private final Store store;

    FamilyRoutes(ApiServer api, Store store) {
        this.api = api;
        this.store = store;
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    static final int MAX_MEMBERS = 20;
    static final long CREATE_COST = 50;
    static final int CHECKIN_EXPR = 10;
    static final int GATHERS_A_DAY = 3;
    /** The client's code for a family that no longer exists (it closes the page). */
    static final int ERR_NO_FAMILY = -1913;

    void register() {
        api.route(c -> {
            Store.User me = c.me();
            if (store.familyOf(me.id) != null) {
                throw fail("你已经加入了家族，不能再创建家族");
            }
            return obj("create_cost", CREATE_COST);
        }, "/family/create/check");
        api.route(this::create, "/v1/family/create");
        api.route(this::modify, "/v1/family/modify");
        api.route(this::detail, "/v1/family/detail");
        api.route(c -> {
            Store.User me = c.me();
            Store.Family f = family(c);
            synchronized (store) {
                if (store.familyOf(me.id) != null) {
                    throw fail("你已经加入了家族");
                }
                if (f.members.size() >= MAX_MEMBERS) {
                    throw fail("家族成员已满");
                }
                if (pendingRequest(f, me.id) == null) {
                    store.familyMessages.add(new Store.FamilyMessage(store.nextId(), f.headId, me.id, f.id, 1,
                            me.name + "申请加入家族"));
                    store.notice(f.headId, "family_notice", me.id, 0, me.name + "申请加入家族");
                }
            }
            return null;
        }, "/v1/family/enter/request");
        api.route(c -> {
            Store.User me = c.me();
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (int i = store.familyMessages.size() - 1; i >= 0; i--) {
                    Store.FamilyMessage m = store.familyMessages.get(i);
                    if (m.toId == me.id) {
                        Store.User from = store.user(m.fromId);
                        list.add(obj("id", m.id, "source", Store.SOURCE, "source_id", from.id, "name", from.name,
                                "avatar", from.avatar, "content", m.content, "type", m.type, "status", m.status, "time", m.at));
                    }
                }
            }
            return page(c, list, "list");
        }, "/v1/family/message/list");
        api.route(c -> {
            Store.User me = c.me();
            synchronized (store) {
                Store.FamilyMessage m = null;
                for (Store.FamilyMessage x : store.familyMessages) {
                    if (x.id == c.l("id", -1) && x.toId == me.id && x.type == 1) {
                        m = x;
                    }
                }
                Store.Family f = m == null ? null : store.families.get(m.familyId);
                if (m == null || m.status != 0 || f == null || f.headId != me.id) {
                    throw fail("申请不存在或已处理");
                }
                boolean accept = "1".equals(c.p("op"));
                if (accept && store.familyOf(m.fromId) != null) {
                    throw fail("对方已加入其他家族");
                }
                if (accept && f.members.size() >= MAX_MEMBERS) {
                    throw fail("家族成员已满");
                }
                m.status = accept ? 1 : 2;
                if (accept) {
                    f.members.add(m.fromId);
                }
                String answer = accept ? "你已加入家族「" + f.name + "」" : "家族「" + f.name + "」拒绝了你的申请";
                store.notice(m.fromId, "family_notice", me.id, 0, answer);
                // Also in the applicant's family messages (type 2: an answer, no buttons).
                store.familyMessages.add(new Store.FamilyMessage(store.nextId(), m.fromId, me.id, f.id, 2, answer));
            }
            return null;
        }, "/v1/family/enter/audit");
        api.route(c -> {
            Store.User me = c.me();
            Store.Family f = family(c);
            synchronized (store) {
                if (!f.members.contains(me.id)) {
                    throw fail("你不是该家族成员");
                }
                if (f.headId == me.id && f.members.size() > 1) {
                    throw fail("请先转让族长再退出");
                }
                f.members.remove(me.id);
                if (f.members.isEmpty()) {
                    // The head leaving alone dissolves the family.
                    store.families.remove(f.id);
                }
            }
            return null;
        }, "/v1/family/exit");
        api.route(c -> {
            Store.User me = c.me();
            Store.Family f = family(c);
            Store.User u = c.target("user_id");
            synchronized (store) {
                if (f.headId != me.id) {
                    throw fail("只有族长可以移出成员");
                }
                if (u.id == me.id || !f.members.remove(u.id)) {
                    throw fail("该用户不是家族成员");
                }
                store.notice(u.id, "family_notice", me.id, 0, "你已被移出家族「" + f.name + "」");
            }
            return null;
        }, "/v1/family/expel");
        api.route(this::checkin, "/family/member/checkin");
        api.route(c -> {
            Store.User me = c.me();
            Store.Family f = family(c);
            String content = c.p("content").trim();
            if (content.isEmpty() || content.length() > 50) {
                throw fail("召集内容应为1到50个字");
            }
            synchronized (store) {
                if (f.headId != me.id) {
                    throw fail("只有族长可以发布召集令");
                }
                if (gathersLeft(f) <= 0) {
                    throw fail("今天的召集令已用完");
                }
                f.gathers.add(new Object[]{me.id, content, System.currentTimeMillis() / 1000});
                for (long id : f.members) {
                    store.notice(id, "family_notice", me.id, 0, "家族召集：" + content);
                }
            }
            return null;
        }, "/v1/family/gather/publish");
        api.route(c -> {
            Store.Family f = family(c);
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (int i = f.gathers.size() - 1; i >= 0; i--) {
                    Object[] g = f.gathers.get(i);
                    Store.User u = store.user((long) g[0]);
                    list.add(obj("sourceId", u.id, "source", Store.SOURCE, "name", u.name, "content", g[1], "time", g[2]));
                }
            }
            return obj("g", arr(list));
        }, "/family/gather/record");
        // Members by this week's fame, the head apart ("l").
        api.route(c -> {
            Store.Family f = family(c);
            long week = weekStart();
            List<JsonObject> list = new ArrayList<>();
            JsonObject head;
            synchronized (store) {
                for (long id : f.members) {
                    list.add(memberJson(f, store.user(id), week));
                }
                head = memberJson(f, store.user(f.headId), week);
            }
            list.sort((a, b) -> Long.compare(b.get("fame").getAsLong(), a.get("fame").getAsLong()));
            JsonObject o = page(c, list, "m");
            o.add("l", head);
            o.add("t", templates());
            return o;
        }, "/family/member/week/rank");
        // The family's anchors by the diamonds they received this week.
        api.route(c -> {
            Store.Family f = family(c);
            long week = weekStart();
            List<JsonObject> list = new ArrayList<>();
            synchronized (store) {
                for (long id : f.members) {
                    Store.User u = store.user(id);
                    if (!u.anchor) {
                        continue;
                    }
                    long received = 0;
                    for (Store.GiftSent g : store.giftLog) {
                        if (g.to == id && g.at >= week) {
                            received += g.cost;
                        }
                    }
                    list.add(obj("platformId", u.id, "sourceId", u.id, "source", Store.SOURCE, "name", u.name,
                            "avatar", u.avatar, "template", "a", "level", u.level, "contribution", received,
                            "isLiving", store.roomOfAnchor(u.id) != null));
                }
            }
            list.sort((a, b) -> Long.compare(b.get("contribution").getAsLong(), a.get("contribution").getAsLong()));
            JsonObject o = page(c, list, "msg");
            o.add("t", templates());
            return o;
        }, "/family/support/list");
        api.route(c -> {
            List<JsonObject> ranked = weekRank();
            JsonObject o = page(c, ranked, "f");
            o.add("t", templates());
            return o;
        }, "/family/week/rank");
        api.route(c -> {
            Store.User me = c.me();
            Store.Family f = store.familyOf(me.id);
            JsonObject o = obj("t", templates());
            if (f != null) {
                for (JsonObject r : weekRank()) {
                    if (r.get("familyId").getAsLong() == f.id) {
                        o.add("m", r);
                    }
                }
            }
            return o;
        }, "/family/myfamily/rank");
    }

    // ---------------------------------------------------------------- helpers

    private Store.Family family(ApiServer.Call c) throws ApiServer.ApiError {
        long id = c.l("family_id", c.l("familyid", -1));
        Store.Family f;
        synchronized (store) {
            f = store.families.get(id);
        }
        if (f == null) {
            throw new ApiServer.ApiError(ERR_NO_FAMILY, "家族不存在或已解散");
        }
        return f;
    }

    private Store.FamilyMessage pendingRequest(Store.Family f, long userId) {
        for (Store.FamilyMessage m : store.familyMessages) {
            if (m.familyId == f.id && m.fromId == userId && m.type == 1 && m.status == 0) {
                return m;
            }
        }
        return null;
    }

    /** Pictures come whole: every template is just the picture ("$"). */
    private static JsonObject templates() {
        return obj("a", "$");
    }

    private static long weekStart() {
        ZonedDateTime now = ZonedDateTime.now();
        return now.toLocalDate().minusDays(now.getDayOfWeek().getValue() - 1).atStartOfDay(now.getZone()).toEpochSecond();
    }

    private static long today() {
        return LocalDate.now().toEpochDay();
    }

    private static JsonObject page(ApiServer.Call c, List<JsonObject> all, String key) {
        int page = (int) Math.max(1, c.l("page", 1));
        int count = (int) Math.max(1, c.l("count", 20));
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            list.add(all.get(i));
        }
        return obj(key, arr(list));
    }

    private JsonObject memberJson(Store.Family f, Store.User u, long week) {
        return obj("platformId", u.id, "sourceId", u.id, "source", Store.SOURCE, "name", u.name, "avatar", u.avatar,
                "template", "a", "level", u.level, "fame", store.familyFame(f, week, u.id));
    }

    private int gathersLeft(Store.Family f) {
        long start = LocalDate.now().atStartOfDay(ZonedDateTime.now().getZone()).toEpochSecond();
        int used = 0;
        for (Object[] g : f.gathers) {
            if ((long) g[2] >= start) {
                used++;
            }
        }
        return GATHERS_A_DAY - used;
    }

    /** Families by this week's fame, with their place and how many places they rose since last week. */
    private List<JsonObject> weekRank() {
        long week = weekStart();
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            List<Store.Family> all = new ArrayList<>(store.families.values());
            all.sort((a, b) -> Long.compare(store.familyFame(b, week, 0), store.familyFame(a, week, 0)));
            List<Store.Family> last = new ArrayList<>(all);
            last.sort((a, b) -> Long.compare(store.familyFame(b, week - 7 * 86400, 0) - store.familyFame(b, week, 0),
                    store.familyFame(a, week - 7 * 86400, 0) - store.familyFame(a, week, 0)));
            for (Store.Family f : all) {
                list.add(obj("familyId", f.id, "nickname", f.name, "badge", f.badge, "crestUrl", f.crest,
                        "avatarTemplate", "a", "level", store.familyLevel(f), "rankIndex", list.size() + 1,
                        "fame", store.familyFame(f, week, 0), "up", last.indexOf(f) - list.size()));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- create, change, page, check-in

    private JsonObject create(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        String name = c.p("familyname").trim(), badge = c.p("familybadge").trim();
        if (!name.matches("[A-Za-z\\p{IsHan}]{2,16}") || !badge.matches("\\p{IsHan}{2}")) {
            throw fail("家族名称或徽章不符合要求");
        }
        synchronized (store) {
            if (store.familyOf(me.id) != null) {
                throw fail("你已经加入了家族，不能再创建家族");
            }
            checkUnique(0, name, badge);
            if (me.balance < CREATE_COST) {
                throw new ApiServer.ApiError(ApiServer.ERR_BALANCE, "余额不足，请先充值");
            }
            me.balance -= CREATE_COST;
            me.spent += CREATE_COST;
            Store.Family f = new Store.Family(store.nextId(), me.id, name, badge);
            f.notice = c.p("familynotice").trim();
            // The crest was uploaded first; its key names the file.
            if (c.p("familycrest").startsWith("v1_family_crest_create/" + me.id + "/")) {
                f.crest = "https://" + Uploads.FILE_HOST + "/files/" + c.p("familycrest");
            }
            store.families.put(f.id, f);
            return obj("family_id", f.id, "coin", me.balance);
        }
    }

    private void checkUnique(long self, String name, String badge) throws ApiServer.ApiError {
        for (Store.Family f : store.families.values()) {
            if (f.id != self && name != null && f.name.equals(name)) {
                throw fail("家族名称已被使用");
            }
            if (f.id != self && badge != null && f.badge.equals(badge)) {
                throw fail("徽章不能与已有家族重复");
            }
        }
    }

    private JsonObject modify(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Family f = family(c);
        String name = c.params.containsKey("name") ? c.p("name").trim() : null;
        String badge = c.params.containsKey("badge") ? c.p("badge").trim() : null;
        if (name != null && !name.matches("[A-Za-z\\p{IsHan}]{2,16}") || badge != null && !badge.matches("\\p{IsHan}{2}")) {
            throw fail("家族名称或徽章不符合要求");
        }
        synchronized (store) {
            if (f.headId != me.id) {
                throw fail("只有族长可以修改家族资料");
            }
            checkUnique(f.id, name, badge);
            if (name != null) {
                f.name = name;
            }
            if (badge != null) {
                f.badge = badge;
            }
            if (c.params.containsKey("notice")) {
                f.notice = c.p("notice").trim();
            }
        }
        return null;
    }

    private JsonObject detail(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        Store.Family f = family(c);
        synchronized (store) {
            boolean member = f.members.contains(me.id);
            int buttonType = member || store.familyOf(me.id) != null ? 0 : pendingRequest(f, me.id) != null ? 1
                    : f.members.size() >= MAX_MEMBERS ? 3 : 2;
            int rank = 0;
            for (JsonObject r : weekRank()) {
                if (r.get("familyId").getAsLong() == f.id) {
                    rank = r.get("rankIndex").getAsInt();
                }
            }
            long[] streak = f.streaks.get(me.id);
            return obj("family_name", f.name, "family_badge", f.badge, "family_notice", f.notice, "family_crest_url", f.crest,
                    "creator", store.userJson(store.user(f.headId), me),
                    "identity", f.headId == me.id ? 1 : member ? 2 : 0, "button_type", buttonType,
                    "member_count", f.members.size(), "rank", rank,
                    "bugle_count", f.headId == me.id ? gathersLeft(f) : -1, "bugle_total", GATHERS_A_DAY,
                    "checked_in", streak != null && streak[0] == today() ? 1 : 0, "checkedin_count", checkedInToday(f),
                    "stay_checkedin_count", streak != null && streak[0] >= today() - 1 ? streak[1] : 0,
                    "fl", store.familyLevel(f));
        }
    }

    private int checkedInToday(Store.Family f) {
        int n = 0;
        for (long id : f.members) {
            long[] s = f.streaks.get(id);
            if (s != null && s[0] == today()) {
                n++;
            }
        }
        return n;
    }

    /** A member's check-in of the day: experience for the family, and the run of days goes on. */
    private JsonObject checkin(ApiServer.Call c) throws ApiServer.ApiError {
        Store.User me = c.me();
        synchronized (store) {
            Store.Family f = store.familyOf(me.id);
            if (f == null) {
                throw fail("你还没有加入家族");
            }
            long day = today();
            long[] s = f.streaks.computeIfAbsent(me.id, k -> new long[2]);
            if (s[0] == day) {
                throw fail("今天已经签到过了");
            }
            s[1] = s[0] == day - 1 ? s[1] + 1 : 1;
            s[0] = day;
            f.checkins.add(new long[]{me.id, System.currentTimeMillis() / 1000, CHECKIN_EXPR, day});
            return obj("expr", CHECKIN_EXPR, "checkin_count", checkedInToday(f), "stay_checkin_count", s[1],
                    "member_count", f.members.size());
        }
    }
}
