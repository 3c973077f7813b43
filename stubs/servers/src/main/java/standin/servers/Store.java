package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in servers know, in memory: users, sign-in codes, sessions, balances,
 * follows, blocks, rooms, gifts, feed posts, comments and likes. All access goes through the one
 * lock of this object, so the HTTP API, the live socket and the chat relay see one state.
 */
public final class Store {
    /** The "source" every user of this app carries (the app id the client sends). */
    public static final long SOURCE = 2;
    /** Diamonds a new account starts with, so gifts can be tried before a recharge. */
    public static final long START_BALANCE = 100;
    /** The free gift viewers get in rounds in a room (the live socket's 71/73). */
    public static final long FREE_GIFT = 4;
    /** The plain placeholder picture the API server holds (served at /art/), for gifts and barrages. */
    public static final String PLACEHOLDER_ART = "https://" + Uploads.FILE_HOST + "/art/placeholder.png";

    public static final class User {
        public final long id;
        public String phone;
        public String passwordMd5;
        public String name;
        public String avatar = Uploads.DEFAULT_AVATAR;
        /** None ("") until the user sets it. */
        public String gender = "";
        public String intro = "";
        public String birthday = "";
        public String location = "";
        public int level = 1;
        public long balance = START_BALANCE;
        public long packageCoin;
        public long diamondsReceived;
        /** Diamonds spent: the experience levels grow on, one level each 100. */
        public long spent;
        /** Free gifts held, and today's free gift rounds: the day (epoch days), rounds taken, when the current one can be taken (ms; 0: none). */
        public long freeGifts, freeGiftDay, freeGiftRounds, freeGiftAt;
        public boolean anchor;
        /** Yuan taken out of the earnings: withdrawals (pending) and exchanges into diamonds. */
        public long moneyOut;
        /** The payout (alipay) account and its holder's name, as bound by the user. */
        public String payoutAccount;
        public String payoutName;
        /** The wishes an anchor has set (gift, goal, award text, how many came), and who helped. */
        public final List<Wish> wishes = new ArrayList<>();
        public final Map<Long, Long> wishHelpers = new LinkedHashMap<>();
        /** Anchors this user guards: until when (seconds), and the diamonds it cost (intimacy). */
        public final Map<Long, long[]> guarding = new LinkedHashMap<>();
        /** Task rewards taken ("issue type") and the pieces they gave; the newcomer's free gift. */
        public final Set<String> tasksDrawn = new LinkedHashSet<>();
        public long pieces;
        public boolean freeGiftTaken;
        /** Withdrawal requests, oldest first: "yuan seconds". None is ever paid out. */
        public final List<long[]> withdrawals = new ArrayList<>();
        /** Exchanges of earnings into diamonds, oldest first: "yuan seconds". */
        public final List<long[]> exchanges = new ArrayList<>();
        public final Set<Long> follows = new LinkedHashSet<>();
        public final Set<Long> blocks = new LinkedHashSet<>();
        public final Map<String, String> settings = new HashMap<>();
        public final long registeredAt = System.currentTimeMillis() / 1000;
        /** Album pictures in the user's order: id and url. */
        public final List<Gallery> galleries = new ArrayList<>();
        /** Chosen profile options by field id (pid): option id and text each. */
        public final Map<String, List<String[]>> extras = new LinkedHashMap<>();
        /** Goods in the bag: goods id -> {count, expires at (seconds; 0: never)}. */
        public final Map<Long, long[]> bag = new LinkedHashMap<>();
        /** The goods in use, one per kind of goods (join_scene, avatar_frame, chat_effect). */
        public final Map<String, Long> using = new HashMap<>();
        /** The newest notice of each kind the user has opened the drawer of (kind -> notice id). */
        public final Map<String, Long> noticesRead = new HashMap<>();

        User(long id) {
            this.id = id;
            this.name = "用户" + id;
        }
    }

    public static final class Room {
        public final long id;
        public final long anchorId;
        public String title;
        /** An audio room's notice. */
        public String intro = "";
        public int roomType;
        public boolean open = true;
        /** When it went off air (seconds; 0 while on air). */
        public long endedAt;
        public long likes;
        public long giftCount;
        public long giftTotal;
        public final long startedAt = System.currentTimeMillis() / 1000;
        public final Set<Long> viewers = new LinkedHashSet<>();
        /** Everyone who entered while it was on air, and its admins (set by the anchor). */
        public final Set<Long> visitors = new LinkedHashSet<>();
        public final Set<Long> admins = new LinkedHashSet<>();
        /** Who may not comment here (muted by the anchor or an admin), and an audio room's emcees. */
        public final Set<Long> muted = new LinkedHashSet<>();
        public final Set<Long> emcees = new LinkedHashSet<>();
        /** An audio room's nine seats (user id, 0: free; seat 0 is the emcee's), which are muted, and who is invited up. */
        public final long[] seats = new long[9];
        public final boolean[] seatMuted = new boolean[9];
        public final Set<Long> invited = new LinkedHashSet<>();
        /** Set by the platform's inspectors: the lobby's hot score, and whether it shows among the newest. */
        public long hot;
        public boolean hiddenFromNewest;
        /** The room's comments, oldest first. */
        public final List<String> comments = new ArrayList<>();

        Room(long id, long anchorId, String title) {
            this.id = id;
            this.anchorId = anchorId;
            this.title = title;
        }
    }

    public static final class Gift {
        public final long id;
        public final String name;
        public final long price;
        /** 0 a gift bought with diamonds, 2 the free gift (the client's GiftData "s"); drawn as a doodle. */
        public int type;
        public boolean doodle;

        Gift(long id, String name, long price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }
    }

    public static final class Post {
        public final long id;
        public final long authorId;
        public final String content;
        public final List<String> pics;
        /** Set for a short video; its cover is the first pic. */
        public String videoUrl;
        /** Diamonds the post was rewarded with. */
        public long coins;
        public final long createdAt = System.currentTimeMillis() / 1000;
        public final Set<Long> likes = new LinkedHashSet<>();
        public int views;
        /** The topic the post was published under (0: none), and where. */
        public long topicId;
        public String city = "";
        public String district = "";
        public final List<Comment> comments = new ArrayList<>();

        Post(long id, long authorId, String content, List<String> pics) {
            this.id = id;
            this.authorId = authorId;
            this.content = content;
            this.pics = pics;
        }
    }

    public static final class Wish {
        public final long giftId;
        public final long goal;
        public final String award;
        public long progress;

        Wish(long giftId, long goal, String award) {
            this.giftId = giftId;
            this.goal = goal;
            this.award = award;
        }
    }

    /** One gift sent: who to whom, its diamonds, when (seconds). */
    public static final class GiftSent {
        public final long from;
        public final long to;
        public final long cost;
        public final long at = System.currentTimeMillis() / 1000;

        GiftSent(long from, long to, long cost) {
            this.from = from;
            this.to = to;
            this.cost = cost;
        }
    }

    public static final class Topic {
        public final long id;
        public final String title;
        public final String introduce;

        Topic(long id, String title, String introduce) {
            this.id = id;
            this.title = title;
            this.introduce = introduce;
        }
    }

    /**
     * A red envelope sent in a room: its diamonds split in shares, robbed one each by the room's
     * viewers once it opens ({user, diamonds, when (seconds)} each).
     */
    public static final class Envelope {
        public final long id;
        public final long roomId;
        public final long senderId;
        public final String words;
        public final long coin;
        public final int size;
        public final long opensAt;
        public final List<Long> shares = new ArrayList<>();
        public final List<long[]> robbed = new ArrayList<>();

        Envelope(long id, long roomId, long senderId, String words, long coin, int size, long opensAt) {
            this.id = id;
            this.roomId = roomId;
            this.senderId = senderId;
            this.words = words;
            this.coin = coin;
            this.size = size;
            this.opensAt = opensAt;
        }
    }

    /** A recharge tier: yuan paid, diamonds got (ten a yuan) and a bonus. */
    public static final class Charge {
        public final long id;
        public final int price;
        public final long diamonds;
        public final long bonus;

        Charge(long id, int price, long bonus) {
            this.id = id;
            this.price = price;
            this.diamonds = price * 10L;
            this.bonus = bonus;
        }
    }

    /**
     * A family: its head and members (oldest first), check-ins ({user, when (seconds), experience,
     * day}), each member's check-in run (user -> {last day, days in a row}; days as epoch days),
     * and the gathering calls its head sent.
     */
    public static final class Family {
        public final long id;
        public long headId;
        public String name;
        public String badge;
        public String notice = "";
        public String crest = "";
        public final Set<Long> members = new LinkedHashSet<>();
        public final List<long[]> checkins = new ArrayList<>();
        public final Map<Long, long[]> streaks = new HashMap<>();
        /** Gathering calls: who, text, when (seconds). */
        public final List<Object[]> gathers = new ArrayList<>();

        Family(long id, long headId, String name, String badge) {
            this.id = id;
            this.headId = headId;
            this.name = name;
            this.badge = badge;
            members.add(headId);
        }
    }

    /** A family message: a join request to the head (type 1, status 0/1/2), or news (type 0). */
    public static final class FamilyMessage {
        public final long id;
        public final long toId;
        public final long fromId;
        public final long familyId;
        public final int type;
        public final String content;
        public int status;
        public final long at = System.currentTimeMillis() / 1000;

        FamilyMessage(long id, long toId, long fromId, long familyId, int type, String content) {
            this.id = id;
            this.toId = toId;
            this.fromId = fromId;
            this.familyId = familyId;
            this.type = type;
            this.content = content;
        }
    }

    public static final class Gallery {
        public final long id;
        public final String url;

        Gallery(long id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /**
     * Something that happened to a user's account or works, for the notice centre: its kind
     * (user_follow, article_vote, article_reward, community_vote, community_reply, family_notice),
     * who did it, the short video or post it concerns (0: none) and a text.
     */
    public static final class Notice {
        public final long id;
        public final long toId;
        public final String type;
        public final long fromId;
        public final long targetId;
        public final String text;
        public final long at = System.currentTimeMillis() / 1000;

        Notice(long id, long toId, String type, long fromId, long targetId, String text) {
            this.id = id;
            this.toId = toId;
            this.type = type;
            this.fromId = fromId;
            this.targetId = targetId;
            this.text = text;
        }
    }

    public static final class Comment {
        public final long id;
        public final long userId;
        public final String content;
        public final long createdAt = System.currentTimeMillis() / 1000;
        /** The user this comment answers (0: none). */
        public long replyTo;

        Comment(long id, long userId, String content) {
            this.id = id;
            this.userId = userId;
            this.content = content;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(10000);
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> usersByPhone = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    /** Accounts made through a partner sign-in, by "sns openid". */
    final Map<String, Long> usersBySns = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Post> videos = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final List<GiftSent> giftLog = new ArrayList<>();
    final Map<Long, Charge> charges = new LinkedHashMap<>();
    /** Payment orders by id: "uid amount what". None is ever paid (no payment service here). */
    final Map<Long, String> unpaidOrders = new LinkedHashMap<>();
    /** Reports and feedback as sent: who, about what, the text. */
    final List<String> reports = new ArrayList<>();
    /** One-on-one calls that were answered, by round id: {user, anchor}; and their grades ("round grader" -> stars). */
    final Map<Long, long[]> calls = new LinkedHashMap<>();
    final Map<String, Integer> grades = new HashMap<>();
    final Map<Long, Envelope> envelopes = new LinkedHashMap<>();

    /** Red envelopes on offer (id, diamonds, shares); each share is at least this percent of an even one. */
    static final long[][] ENVELOPES = {{1, 100, 5}, {2, 500, 10}, {3, 1000, 20}};
    static final int ENVELOPE_MIN_PERCENT = 50;
    /** Seconds an envelope waits before it can be robbed. */
    static final int ENVELOPE_WAIT = 10;

    /** Sends one of the offered envelopes in a room, paid from the balance; null when short of diamonds or not offered. */
    public synchronized Envelope sendEnvelope(User from, long roomId, long itemId, String words) {
        for (long[] item : ENVELOPES) {
            if (item[0] == itemId && from.balance >= item[1]) {
                from.balance -= item[1];
                from.spent += item[1];
                Envelope e = new Envelope(nextId(), roomId, from.id, words, item[1], (int) item[2],
                        System.currentTimeMillis() + ENVELOPE_WAIT * 1000L);
                // Each share gets its least, the rest goes out at random.
                long least = item[1] * ENVELOPE_MIN_PERCENT / 100 / item[2];
                long rest = item[1] - least * item[2];
                for (int i = 0; i < item[2]; i++) {
                    long extra = i == item[2] - 1 ? rest : rest == 0 ? 0 : random.nextInt((int) Math.min(rest, 2 * rest / (item[2] - i)) + 1);
                    rest -= extra;
                    e.shares.add(least + extra);
                }
                envelopes.put(e.id, e);
                return e;
            }
        }
        return null;
    }
    /** How many times each device reported a launch. */
    final Map<String, Integer> launches = new HashMap<>();
    /** The customer-service account (`kefu` of /im/router): chats with it open the feedback page. */
    final User service;
    final Map<Long, Family> families = new LinkedHashMap<>();
    /** Guard purchases: who guarded whom, for how many diamonds, when. */
    final List<GiftSent> guardLog = new ArrayList<>();
    final List<FamilyMessage> familyMessages = new ArrayList<>();
    /** Uploaded files a later request names by id (chat pictures, covers, feed media): id -> url. */
    final Map<Long, String> uploads = new HashMap<>();
    /** Notices, oldest first. */
    final List<Notice> notices = new ArrayList<>();
    /** Push channels of devices bound while nobody is signed in: device id -> "name token". */
    final Map<String, String> devicePush = new HashMap<>();

    Store() {
        gifts.put(1L, new Gift(1, "玫瑰", 1));
        gifts.put(2L, new Gift(2, "棒棒糖", 10));
        gifts.put(3L, new Gift(3, "跑车", 500));
        gifts.put(FREE_GIFT, new Gift(FREE_GIFT, "小心心", 0));
        gifts.get(FREE_GIFT).type = 2;
        gifts.get(2L).doodle = true;
        topics.put(1L, new Topic(1, "今日心情", "说说今天的心情"));
        topics.put(2L, new Topic(2, "晒晒美食", "分享你吃到的好东西"));
        topics.put(3L, new Topic(3, "旅行日记", "路上的风景"));
        int[][] tiers = {{1, 6, 0}, {2, 30, 10}, {3, 98, 50}, {4, 298, 200}};
        for (int[] t : tiers) {
            charges.put((long) t[0], new Charge(t[0], t[1], t[2]));
        }
        // Three anchors are on air from the start, so the lobby has rooms to enter.
        String[] names = {"小雨", "阿星", "木子"};
        for (String n : names) {
            User a = newUser(null);
            a.name = n;
            a.anchor = true;
            a.level = 10;
            openRoom(a.id, n + "的直播间", 0);
            Post v = new Post(nextId(), a.id, n + "的短视频", List.of("https://static.liveapp.example/video/" + a.id + ".jpg"));
            v.videoUrl = "https://static.liveapp.example/video/" + a.id + ".mp4";
            videos.put(v.id, v);
        }
        service = newUser(null);
        service.name = "官方客服";
    }

    public synchronized long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User newUser(String phone) {
        User u = new User(nextId());
        if (phone != null) {
            u.phone = phone;
            usersByPhone.put(phone, u.id);
        }
        users.put(u.id, u);
        return u;
    }

    /** The account a partner sign-in (WeChat, QQ, Weibo, ...) stands for, made on first use; it has no phone. */
    public synchronized User userBySns(String sns, String openid, boolean[] isNew) {
        Long id = usersBySns.get(sns + " " + openid);
        isNew[0] = id == null;
        if (id == null) {
            id = newUser(null).id;
            usersBySns.put(sns + " " + openid, id);
        }
        return users.get(id);
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        Long id = usersByPhone.get(phone);
        return id == null ? null : users.get(id);
    }

    /** A fresh six-digit code for the phone; it replaces any earlier one. */
    public synchronized String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** True once for the right code: a used code is gone. */
    public synchronized boolean takeCode(String phone, String code) {
        String expected = codes.get(phone);
        if (expected != null && expected.equals(code)) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    public synchronized String newSession(long userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        String token = sb.toString();
        sessions.put(token, userId);
        return token;
    }

    /** Ends every session of a user (banned by an inspector). */
    public synchronized void endSessionsOf(long userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    /** The user a token belongs to, or null for an unknown or ended session. */
    public synchronized User userByToken(String token) {
        if (token == null) {
            return null;
        }
        Long id = sessions.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    public synchronized Room openRoom(long anchorId, String title, int roomType) {
        for (Room r : rooms.values()) {
            if (r.anchorId == anchorId && r.open) {
                r.title = title;
                return r;
            }
        }
        Room r = new Room(nextId(), anchorId, title);
        r.roomType = roomType;
        rooms.put(r.id, r);
        return r;
    }

    public synchronized Room room(long id) {
        return rooms.get(id);
    }

    public synchronized Room roomOfAnchor(long anchorId) {
        for (Room r : rooms.values()) {
            if (r.anchorId == anchorId && r.open) {
                return r;
            }
        }
        return null;
    }

    public synchronized List<Room> openRooms() {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.open) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized Gift gift(long id) {
        return gifts.get(id);
    }

    /**
     * Sends count of a gift from one user to another: the price comes off the sender's diamonds
     * and the receiver earns them. Returns null when done, else why not.
     */
    public synchronized String sendGift(User from, User to, Gift gift, long count, Room room) {
        if (count <= 0) {
            return "礼物数量不正确";
        }
        long cost = gift.price * count;
        if (from.balance < cost) {
            return "余额不足";
        }
        if (gift.type == 2 && from.freeGifts < count) {
            return "免费礼物不足";
        }
        from.freeGifts -= gift.type == 2 ? count : 0;
        from.balance -= cost;
        from.spent += cost;
        from.level = Math.max(from.level, 1 + (int) (from.spent / 100));
        to.diamondsReceived += cost;
        giftLog.add(new GiftSent(from.id, to.id, cost));
        for (Wish w : to.wishes) {
            if (w.giftId == gift.id && w.progress < w.goal) {
                w.progress = Math.min(w.goal, w.progress + count);
                to.wishHelpers.merge(from.id, cost, Long::sum);
            }
        }
        if (room != null) {
            room.giftCount += count;
            room.giftTotal += cost;
        }
        return null;
    }

    /** Diamonds an anchor asks for a minute of a call, and for a private message (the anchor sets it). */
    public static final long OVO_PRICE = 10;

    public synchronized long ovoPrice(User anchor) {
        try {
            return Long.parseLong(anchor.settings.getOrDefault("ovo_price", String.valueOf(OVO_PRICE)));
        } catch (NumberFormatException e) {
            return OVO_PRICE;
        }
    }

    public synchronized boolean follow(User u, long targetId, boolean follow) {
        if (!users.containsKey(targetId) || targetId == u.id) {
            return false;
        }
        if (follow) {
            if (u.follows.add(targetId)) {
                notice(targetId, "user_follow", u.id, 0, "关注了你");
            }
        } else {
            u.follows.remove(targetId);
        }
        return true;
    }

    public synchronized int followerCount(long id) {
        int n = 0;
        for (User u : users.values()) {
            if (u.follows.contains(id)) {
                n++;
            }
        }
        return n;
    }

    public synchronized List<User> followers(long id) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.follows.contains(id)) {
                list.add(u);
            }
        }
        return list;
    }

    public synchronized Post newPost(long authorId, String content, List<String> pics) {
        Post p = new Post(nextId(), authorId, content, pics);
        posts.put(p.id, p);
        return p;
    }

    public synchronized Post post(long id) {
        return posts.get(id);
    }

    public synchronized Post video(long id) {
        return videos.get(id);
    }

    public synchronized List<Post> videosNewestFirst() {
        List<Post> list = new ArrayList<>(videos.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** Rewards a post's author with a gift: like sendGift, and the post keeps the tally. */
    public synchronized String reward(User from, Post post, Gift gift) {
        String why = sendGift(from, users.get(post.authorId), gift, 1, null);
        if (why == null) {
            post.coins += gift.price;
            if (videos.containsKey(post.id)) {
                notice(post.authorId, "article_reward", from.id, post.id, "打赏了你" + gift.name + "（" + gift.price + "钻）");
            }
        }
        return why;
    }

    /** Records a notice for a user, unless they did it themselves. */
    public synchronized void notice(long toId, String type, long fromId, long targetId, String text) {
        if (toId != fromId && users.containsKey(toId)) {
            notices.add(new Notice(nextId(), toId, type, fromId, targetId, text));
        }
    }

    /** A user's notices of the given kinds, newest first. */
    public synchronized List<Notice> notices(User u, List<String> types) {
        List<Notice> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.toId == u.id && types.contains(n.type)) {
                list.add(n);
            }
        }
        return list;
    }

    public synchronized long newOrder(User u, String amount, String what) {
        long id = nextId();
        unpaidOrders.put(id, u.id + " " + amount + " " + what);
        return id;
    }

    public synchronized void report(String what) {
        reports.add(what);
    }

    public synchronized List<Post> postsNewestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        java.util.Collections.reverse(list);
        return list;
    }

    public synchronized Comment comment(Post p, long userId, String content) {
        Comment c = new Comment(nextId(), userId, content);
        p.comments.add(c);
        return c;
    }

    /** Users whose name holds the key, or whose id is the key. */
    public synchronized List<User> search(String key) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.name.contains(key) || String.valueOf(u.id).equals(key)) {
                list.add(u);
            }
        }
        return list;
    }

    /** Binds a phone to a user who has none; false when another account holds it. */
    public synchronized boolean bindPhone(User u, String phone) {
        Long holder = usersByPhone.get(phone);
        if (holder != null && holder != u.id) {
            return false;
        }
        if (u.phone != null) {
            usersByPhone.remove(u.phone);
        }
        u.phone = phone;
        usersByPhone.put(phone, u.id);
        return true;
    }

    public synchronized boolean deletePost(User u, long id) {
        Post p = posts.get(id);
        if (p == null || p.authorId != u.id) {
            return false;
        }
        posts.remove(id);
        return true;
    }

    /** Yuan a user's received diamonds are worth (ten a yuan), less what was taken out. */
    public synchronized long availableMoney(User u) {
        return u.diamondsReceived / 10 - u.moneyOut;
    }

    /** A withdrawal request: held from the earnings and recorded; no payout service exists here. */
    public synchronized String withdraw(User u, long money) {
        if (u.payoutAccount == null) {
            return "请先绑定提现账号";
        }
        if (money <= 0 || money > availableMoney(u)) {
            return "可提现金额不足";
        }
        u.moneyOut += money;
        u.withdrawals.add(new long[]{money, System.currentTimeMillis() / 1000});
        return null;
    }

    /** Earnings turned into diamonds at ten a yuan. */
    public synchronized String exchange(User u, long money) {
        if (money <= 0 || money > availableMoney(u)) {
            return "可兑换金额不足";
        }
        u.moneyOut += money;
        u.balance += money * 10;
        u.exchanges.add(new long[]{money, System.currentTimeMillis() / 1000});
        return null;
    }

    /** An anchor's new wishes replace the old ones, progress and helpers too. */
    public synchronized String setWishes(User anchor, List<Wish> wishes) {
        if (wishes.isEmpty() || wishes.size() > 3) {
            return "请添加1到3个心愿礼物";
        }
        for (Wish w : wishes) {
            if (!gifts.containsKey(w.giftId) || w.goal <= 0) {
                return "心愿礼物数量非法";
            }
        }
        anchor.wishes.clear();
        anchor.wishes.addAll(wishes);
        anchor.wishHelpers.clear();
        return null;
    }

    /**
     * Diamonds by user since a time: what each received (receive), or sent (send); with an
     * anchor, what each giver sent to that anchor. Largest first.
     */
    public synchronized List<Map.Entry<Long, Long>> giftRank(boolean receive, long anchorId, long since) {
        Map<Long, Long> sums = new HashMap<>();
        for (GiftSent g : giftLog) {
            if (g.at < since || anchorId > 0 && g.to != anchorId) {
                continue;
            }
            sums.merge(receive && anchorId <= 0 ? g.to : g.from, g.cost, Long::sum);
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    /** Gifts a user sent since a time (seconds). */
    public synchronized int giftsSent(User u, long since) {
        int n = 0;
        for (GiftSent g : giftLog) {
            if (g.from == u.id && g.at >= since) {
                n++;
            }
        }
        return n;
    }

    /** Comments a user wrote on posts and short videos since a time, and posts they published. */
    public synchronized int commentsSince(User u, long since) {
        int n = 0;
        for (Map<Long, Post> m : List.of(posts, videos)) {
            for (Post p : m.values()) {
                for (Comment k : p.comments) {
                    if (k.userId == u.id && k.createdAt >= since) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    public synchronized int postsSince(User u, long since) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.authorId == u.id && p.createdAt >= since) {
                n++;
            }
        }
        return n;
    }

    /** Buys days of guarding an anchor with diamonds; null when done, else why not. */
    public synchronized String guard(User u, User anchor, long price, long days) {
        if (u.balance < price) {
            return "余额不足";
        }
        u.balance -= price;
        u.spent += price;
        anchor.diamondsReceived += price;
        long now = System.currentTimeMillis() / 1000;
        long[] g = u.guarding.computeIfAbsent(anchor.id, k -> new long[2]);
        g[0] = Math.max(g[0], now) + days * 86400;
        g[1] += price;
        guardLog.add(new GiftSent(u.id, anchor.id, price));
        return null;
    }

    /** Who guards an anchor now, with their intimacy, most intimate first. */
    public synchronized List<Map.Entry<User, Long>> guardians(long anchorId) {
        long now = System.currentTimeMillis() / 1000;
        List<Map.Entry<User, Long>> list = new ArrayList<>();
        for (User u : users.values()) {
            long[] g = u.guarding.get(anchorId);
            if (g != null && g[0] > now) {
                list.add(Map.entry(u, g[1]));
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    /** The family a user is in, or null. */
    public synchronized Family familyOf(long userId) {
        for (Family f : families.values()) {
            if (f.members.contains(userId)) {
                return f;
            }
        }
        return null;
    }

    /**
     * A family's fame since a time (seconds): the diamonds its members sent in gifts and the
     * experience of their check-ins; of one member only when memberId > 0.
     */
    public synchronized long familyFame(Family f, long since, long memberId) {
        long fame = 0;
        for (GiftSent g : giftLog) {
            if (g.at >= since && f.members.contains(g.from) && (memberId <= 0 || g.from == memberId)) {
                fame += g.cost;
            }
        }
        for (long[] c : f.checkins) {
            if (c[1] >= since && f.members.contains(c[0]) && (memberId <= 0 || c[0] == memberId)) {
                fame += c[2];
            }
        }
        return fame;
    }

    /** A family's level: one more for each 5000 of all-time fame, up to 10. */
    public synchronized int familyLevel(Family f) {
        return (int) Math.min(10, 1 + familyFame(f, 0, 0) / 5000);
    }

    public synchronized int launch(String deviceId) {
        return launches.merge(deviceId == null ? "" : deviceId, 1, Integer::sum);
    }

    // ---------------------------------------------------------------- JSON views

    /** A user as the client's User model reads it, seen by viewer (null: nobody signed in). */
    public synchronized JsonObject userJson(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("source", SOURCE);
        o.addProperty("source_id", u.id);
        o.addProperty("origin_id", u.id);
        o.addProperty("platform_id", u.id);
        o.addProperty("remix_id", u.id);
        o.addProperty("nick_id", String.valueOf(u.id));
        o.addProperty("name", u.name);
        o.addProperty("avatar", u.avatar);
        o.addProperty("head_url", u.avatar);
        o.addProperty("headurl", u.avatar);
        o.addProperty("origin", SOURCE);
        Family family = familyOf(u.id);
        if (family != null) {
            o.addProperty("family_id", family.id);
            o.addProperty("badge", family.badge);
            o.addProperty("family_level", familyLevel(family));
            JsonObject f = new JsonObject();
            f.addProperty("family_id", family.id);
            f.addProperty("badge", family.badge);
            f.addProperty("level", familyLevel(family));
            o.add("family", f);
        }
        // The avatar frame the user wears from the bag, while it lasts.
        Long frame = u.using.get("avatar_frame");
        long[] held = frame == null ? null : u.bag.get(frame);
        o.addProperty("avatar_border", held != null && held[1] > System.currentTimeMillis() / 1000
                ? "https://static.liveapp.example/goods/" + frame + ".png" : "");
        o.addProperty("gender", u.gender);
        o.addProperty("kefu", u == service);
        o.addProperty("intro", u.intro);
        o.addProperty("birthday", u.birthday);
        o.addProperty("location", u.location);
        o.addProperty("level", u.level);
        o.addProperty("level_anchor", u.anchor ? u.level : 0);
        o.addProperty("follow_count", u.follows.size());
        o.addProperty("followed_count", followerCount(u.id));
        o.addProperty("is_follow", viewer != null && viewer.follows.contains(u.id));
        o.addProperty("is_followed", viewer != null && u.follows.contains(viewer.id));
        o.addProperty("is_block", viewer != null && viewer.blocks.contains(u.id));
        Room r = roomOfAnchor(u.id);
        o.addProperty("is_living", r != null);
        o.addProperty("is_live", r != null ? 1 : 0);
        o.addProperty("register_time", String.valueOf(u.registeredAt));
        o.addProperty("bound_ph", u.phone != null ? 1 : 0);
        int posts = 0;
        for (Post p : this.posts.values()) {
            if (p.authorId == u.id) {
                posts++;
            }
        }
        o.addProperty("community_count", posts);
        return o;
    }

    /** A live room as a lobby item (the client's Video model). */
    public synchronized JsonObject roomJson(Room r, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("room_id", r.id);
        o.addProperty("room_type", r.roomType);
        o.addProperty("content", r.title);
        o.addProperty("status", r.open ? 1 : 0);
        o.addProperty("visitors_count", r.viewers.size());
        o.addProperty("actual_visitors_count", r.viewers.size());
        o.addProperty("vote_count", r.likes);
        o.addProperty("stream_id", "stream" + r.id);
        o.addProperty("created_at", r.startedAt);
        o.add("author", userJson(users.get(r.anchorId), viewer));
        return o;
    }

    public synchronized JsonObject giftJson(Gift g) {
        JsonObject o = new JsonObject();
        o.addProperty("gd", g.id);
        o.addProperty("classify_id", 1);
        o.addProperty("gn", g.name);
        o.addProperty("pr", g.price);
        o.addProperty("pp", g.price);
        o.addProperty("e", g.price);
        o.addProperty("cb", true);
        o.addProperty("s", g.type);
        o.addProperty("gr", g.doodle ? 1 : 0);
        // Missing art: every gift shows the stand-in's plain placeholder picture.
        o.addProperty("ig", PLACEHOLDER_ART);
        return o;
    }

    /** An anchor's wishes and how far each came (the client's WishGiftItem). */
    public synchronized JsonArray wishesJson(User anchor) {
        JsonArray a = new JsonArray();
        for (Wish w : anchor.wishes) {
            a.add(ApiServer.obj("gid", w.giftId, "cnt", w.goal, "rwd", w.award, "progress_cnt", w.progress));
        }
        return a;
    }

    public synchronized JsonArray giftsJson() {
        JsonArray a = new JsonArray();
        for (Gift g : gifts.values()) {
            a.add(giftJson(g));
        }
        return a;
    }
}
