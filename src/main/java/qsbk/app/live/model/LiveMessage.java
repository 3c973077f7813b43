/*
 * Parses live-connection JSON into typed messages and builds the messages the client shows locally
 * or sends. A static table maps each type code to a subclass, and parse reads "p" to choose the
 * class. Unknown codes fall back to LiveCommonMessage, and parse then fills in the sender's avatar
 * from image templates. Each sender accessor goes through getLiveMessageContent, which subclasses
 * override to return their own "m" field. The is...Message checks compare msgType against the same
 * codes the table uses, so a code added in one place must be added in the other.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.RedEnvelopeItem;
import qsbk.app.core.model.User;

/**
 * 直播间消息：所有收到的消息的基类，也是直播长连接 JSON 到各消息类的解析入口。
 * "p" 是消息类型，"i" 发送者，"d" 客户端消息 id，"o" 用户渠道，"t" 时间，"m" 消息内容。
 */
public class LiveMessage extends LiveMessageBase implements ContentBackgroundProvider, Serializable {

    /**
     * Codes that other code uses by name. The other registered codes appear only as bare numbers
     * in the static block.
     */
    public static final int TYPE_CONNECT = -1;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_LOVE = 3;
    public static final int TYPE_ENTER = 4;
    public static final int TYPE_SHARE = 5;
    public static final int TYPE_GIFT = 6;
    public static final int TYPE_SILENT = 7;
    public static final int TYPE_SILENT_CANCEL = 8;
    public static final int TYPE_CLOSE = 12;
    public static final int TYPE_SYSTEM = 13;
    public static final int TYPE_ANCHOR_SUSPEND = 17;
    public static final int TYPE_ANCHOR_CONTINUE = 18;
    public static final int TYPE_BARRAGE = 24;
    public static final int TYPE_ADMIN_ADD = 27;
    public static final int TYPE_ADMIN_CANCEL = 28;
    public static final int TYPE_MIC = 52;
    public static final int TYPE_GIFT_SEND_ALL = 56;
    public static final int TYPE_FREE_GIFT_GET = 73;
    public static final int TYPE_RED_ENVELOPES_SEND = 98;
    public static final int TYPE_RED_ENVELOPES_ROB = 101;
    public static final int TYPE_REMIND = 105;
    public static final int TYPE_FOLLOW_HINT = 106;
    public static final int TYPE_PK = 111;
    public static final int TYPE_RED_ENVELOPES_UNFOLD = 116;
    public static final int TYPE_BIG_GIFT_BOX_OPEN = 130;
    public static final int TYPE_COLOR_TEXT = 133;
    public static final int TYPE_GUIDE = 138;
    public static final int TYPE_LIVE_WIDGET = 226;

    /**
     * Unknown keys are ignored because each subclass maps only some of a frame's keys. Otherwise
     * treeToValue would throw on the rest, and parse would return null for valid frames.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Filled once by the static block and only read after that, by parse.
     */
    private static final Map<Integer, Class<? extends LiveMessage>> TYPES = new HashMap<>();

    /**
     * One class can take several codes. If a code is registered again, the later call replaces the
     * earlier class.
     */
    private static void register(Class<? extends LiveMessage> clazz, int... types) {
        for (int type : types) {
            TYPES.put(type, clazz);
        }
    }

    static {
        // Code -1 goes to the same class that parse uses for any code not in the table.
        register(LiveCommonMessage.class, TYPE_CONNECT);
        register(LiveCommentMessage.class, TYPE_COMMENT);
        register(LiveFollowMessage.class, TYPE_FOLLOW);
        register(LiveLoveMessage.class, TYPE_LOVE);
        // Code 144 is also an enter message; isEnterMessage checks the same pair.
        register(LiveEnterMessage.class, TYPE_ENTER, 144);
        register(LiveShareMessage.class, TYPE_SHARE);
        register(LiveGiftMessage.class, TYPE_GIFT, TYPE_GIFT_SEND_ALL);
        register(LiveSilentMessage.class, TYPE_SILENT, TYPE_SILENT_CANCEL);
        register(LiveSendErrorMessage.class, 9);
        register(LiveBalanceMessage.class, 10, 14, 202);
        register(LiveReconnectMessage.class, 11);
        // Code 55 shares the system class; isSystemMessage checks 13 and 55 together.
        register(LiveSystemMessage.class, TYPE_SYSTEM, 55);
        register(LiveDataMessage.class, 19);
        register(LiveOnlineUserMessage.class, 22);
        register(LiveBarrageMessage.class, TYPE_BARRAGE);
        register(LiveGlobalGiftMessage.class, 29);
        register(LiveProTopMessage.class, 41);
        register(LiveGameDataMessage.class, 42, 44, 49);
        register(LiveGameStepMessage.class, 43, 45, 46, 153, 159);
        register(LiveGameBetMessage.class, 47, 48);
        register(LiveMicMessage.class, TYPE_MIC, 53);
        register(LiveGiftWeekRankMessage.class, 57);
        register(LiveGiftWeekRankHintMessage.class, 58);
        register(LiveGiftZhouxingMessage.class, 59);
        register(LiveActivityMessage.class, 61);
        register(LiveFreeGiftStartMessage.class, 71);
        register(LiveFreeGiftAvailableMessage.class, 72);
        register(LiveFreeGiftGetMessage.class, TYPE_FREE_GIFT_GET);
        register(LiveNewerDiscountMessage.class, 74);
        register(LiveGlobalRedEnvelopesMessage.class, 97);
        register(LiveRedEnvelopesMessage.class, TYPE_RED_ENVELOPES_SEND, 103);
        register(LiveRobRedEnvelopesResultMessage.class, 102);
        // Codes 105 and 138 share one class, but isRemindMessage matches only 105 and
        // isGuideMessage matches only 138.
        register(LiveRemindMessage.class, TYPE_REMIND, TYPE_GUIDE);
        register(LivePkMessage.class, TYPE_PK);
        register(LivePkRoomMessage.class, 112);
        register(LiveFacePictureMessage.class, 114);
        register(LiveRedEnvelopesPrepareMessage.class, 115);
        register(LiveUnfoldRedEnvelopesMessage.class, TYPE_RED_ENVELOPES_UNFOLD);
        register(LiveBigGiftBoxWalkInMessage.class, 117);
        register(LiveBigGiftBoxMessage.class, 118, 119);
        register(LiveDialResponseMessage.class, 122);
        register(LiveOvoGameResponseMessage.class, 124);
        register(LiveBigGiftBoxGotMessage.class, 131);
        register(LiveSystemColorMessage.class, TYPE_COLOR_TEXT);
        register(LivePkEffectMessage.class, 134);
        register(LiveNewerBindPhoneGiftMessage.class, 136);
        register(LiveTaskMenuMessage.class, 139);
        register(LiveNobleUpdateMessage.class, 140);
        register(LiveNoblePrivilegeDataMessage.class, 142);
        register(LiveGuardCountMessage.class, 150);
        register(LiveGameCrystalBetUpdateMessage.class, 155);
        register(LiveGameCrystalResultMessage.class, 156, 158);
        register(LiveGameCrystalBestBetMessage.class, 157);
        register(LiveWishUpdateMessage.class, 160);
        register(LiveWishAnimMessage.class, 161);
        register(LiveAudioRoomMicMessage.class, 203);
        register(LiveAudioRoomMicExpressMessage.class, 208);
        register(LiveAudioRoomMicQueueMessage.class, 211);
        register(LiveAudioRoomInviteMicMessage.class, 212);
        register(LiveCommentEffectMessage.class, 215);
        register(LiveNewerSpecialGiftMessage.class, 220);
        register(LivePicDialogMessage.class, 221);
        register(LiveGameMiningUpdateMessage.class, 222);
        register(LiveGameLotteryNoticeMessage.class, 225);
        register(LiveWidgetMessage.class, TYPE_LIVE_WIDGET);
    }

    /**
     * 消息的服务端序号，大于 0 的是发送回执
     */
    @JsonProperty("q")
    @SerializedName("q")
    public long seqId;

    @JsonProperty("r")
    @SerializedName("r")
    public LiveRedirect redirect;

    /**
     * Declared on the base class, so the keys "n", "g" and "w" are read from frames of every type;
     * each stays 0 when its key is absent.
     */
    @JsonProperty("n")
    @SerializedName("n")
    public long onlineUserCount;

    @JsonProperty("g")
    @SerializedName("g")
    public long receivedGiftCount;

    @JsonProperty("w")
    @SerializedName("w")
    public long receivedGiftWeekCount;

    /**
     * Subclass no-arg constructors call this one; Jackson needs them to build messages in parse.
     */
    public LiveMessage() {
    }

    /**
     * Used by the local and outgoing factories below, which set the sender and type directly.
     */
    public LiveMessage(long userId, int msgType) {
        super(userId, msgType);
    }

    /**
     * 解析长连接收到的一条消息。类型未登记的消息按通用消息解析；不是 JSON 对象、没有类型或内容与类型不符的返回 null。
     */
    public static LiveMessage parse(String json) {
        // With a null template map, applyImageTemplate returns at once, so avatars stay exactly as
        // received.
        return parse(json, null);
    }

    /**
     * 同 {@link #parse(String)}，并用直播间的图片模板（模板里的 "$" 换成图片路径）补全发送者头像。
     */
    public static LiveMessage parse(String json, Map<String, String> imageTemplateMap) {
        // A null or empty frame returns null before reaching Jackson.
        if (TextUtils.isEmpty(json)) return null;
        try {
            JsonNode node = MAPPER.readTree(json);
            // The frame must be a JSON object whose "p" is numeric and fits an int. For example,
            // an array frame or {"m":{}} with no "p" returns null.
            if (!(node instanceof ObjectNode) || !node.has("p") || !node.get("p").canConvertToInt()) {
                return null;
            }
            Class<? extends LiveMessage> clazz = TYPES.get(node.get("p").asInt());
            // An unregistered code such as 999 is still returned, as a LiveCommonMessage, rather
            // than dropped.
            if (clazz == null) clazz = LiveCommonMessage.class;
            // Binding the tree that was already read avoids parsing the text twice. If the content
            // doesn't fit the chosen class, this throws and the catch below returns null.
            LiveMessage message = MAPPER.treeToValue(node, clazz);
            if (message != null) message.applyImageTemplate(imageTemplateMap);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This changes the sender object inside the content in place. It does nothing when there is no
     * map, no user, no template key or no avatar, or when the avatar already starts with "http".
     * Otherwise the template is looked up by user.template, and every "$" in it is replaced by the
     * avatar: template "A$B" with avatar "x" gives "AxB". If no template matches the key, the
     * avatar is left as it is.
     */
    private void applyImageTemplate(Map<String, String> imageTemplateMap) {
        LiveRoomUser user = getUser();
        if (imageTemplateMap == null || user == null || TextUtils.isEmpty(user.template)
                || TextUtils.isEmpty(user.avatar) || user.avatar.startsWith("http")) {
            return;
        }
        String template = imageTemplateMap.get(user.template);
        if (!TextUtils.isEmpty(template)) {
            user.avatar = template.replace("$", user.avatar);
        }
    }

    /**
     * The base class has no content. Every user accessor below depends on this method, so a
     * subclass that doesn't override it reports no user and an empty text.
     */
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return null;
    }

    @JsonIgnore
    public LiveRoomUser getUser() {
        LiveCommonMessageContent content = getLiveMessageContent();
        return content != null ? content.liveUser : null;
    }

    /**
     * Does nothing when there is no content, so the user is dropped silently.
     */
    public void setUser(LiveRoomUser user) {
        LiveCommonMessageContent content = getLiveMessageContent();
        if (content != null) {
            content.liveUser = user;
        }
    }

    @JsonIgnore
    public long getUserId() {
        // A positive top-level userId wins; otherwise the id comes from the content's user, and 0
        // when neither exists. For example, userId 0 and user.id 42 give 42.
        if (userId > 0) return userId;
        LiveRoomUser user = getUser();
        return user != null ? user.id : 0;
    }

    @JsonIgnore
    public long getOrigin() {
        // Same precedence as getUserId: a positive top-level origin first, then the user's origin,
        // then 0.
        if (origin > 0) return origin;
        LiveRoomUser user = getUser();
        return user != null ? user.origin : 0;
    }

    @JsonIgnore
    public String getUserName() {
        LiveRoomUser user = getUser();
        // With no user, the name is "" but the avatar is null, so callers must check the avatar
        // separately.
        return user != null ? user.getName() : "";
    }

    @JsonIgnore
    public String getUserAvatar() {
        LiveRoomUser user = getUser();
        return user != null ? user.getAvatar() : null;
    }

    @JsonIgnore
    public int getUserLevel() {
        LiveRoomUser user = getUser();
        return user != null ? user.level : 0;
    }

    public void setUserLevel(int level) {
        LiveRoomUser user = getUser();
        if (user != null) {
            user.level = level;
        }
    }

    @JsonIgnore
    public boolean getUserAdmin() {
        LiveRoomUser user = getUser();
        // Only isManager equal to 1 counts as admin; any other value is false.
        return user != null && user.isManager == 1;
    }

    @JsonIgnore
    public long getNobleLevel() {
        LiveRoomUser user = getUser();
        return user != null ? user.nobleLevel : 0;
    }

    @JsonIgnore
    public String getMessageBadge() {
        LiveRoomUser user = getUser();
        return user != null ? user.badge : null;
    }

    @JsonIgnore
    public boolean isMysteryMan() {
        LiveRoomUser user = getUser();
        return user != null && user.isMysteryMan();
    }

    /**
     * 发送者转成的用户对象，没有发送者信息时为 null
     */
    @JsonIgnore
    public User getConvertedUser() {
        // Fills originId and origin from getUserId and getOrigin only when the converted user has
        // no positive value of its own.
        LiveRoomUser liveUser = getUser();
        if (liveUser == null) return null;
        User user = liveUser.convertToUser();
        if (user.originId <= 0) user.originId = getUserId();
        if (user.origin <= 0) user.origin = getOrigin();
        return user;
    }

    /**
     * 消息文本；评论类消息取评论内容
     */
    @JsonIgnore
    public String getContent() {
        // Never returns null. A comment message's non-empty comment text is preferred; otherwise
        // msg is used, or "" when msg is null.
        LiveCommonMessageContent content = getLiveMessageContent();
        if (content == null) return "";
        if (content instanceof LiveCommentMessageContent
                && !TextUtils.isEmpty(((LiveCommentMessageContent) content).content)) {
            return ((LiveCommentMessageContent) content).content;
        }
        return content.msg != null ? content.msg : "";
    }

    @JsonIgnore
    public long getChatEffectId() {
        // Returns 0 for every class that doesn't override this method.
        return 0;
    }

    @JsonIgnore
    public long getSeqId() {
        return seqId;
    }

    @JsonIgnore
    public long getOnlineUserCount() {
        return onlineUserCount;
    }

    @JsonIgnore
    public long getReceivedGiftCount() {
        return receivedGiftCount;
    }

    @JsonIgnore
    public long getReceivedGiftWeekCount() {
        return receivedGiftWeekCount;
    }

    @JsonIgnore
    public boolean isConnectMessage() {
        return msgType == TYPE_CONNECT;
    }

    @JsonIgnore
    public boolean isCommentMessage() {
        return msgType == TYPE_COMMENT;
    }

    /**
     * 进房前的历史评论，客户端消息 id 为 -1
     */
    @JsonIgnore
    public boolean isHistoryCommentMessage() {
        // A comment message counts as history only when its client message id is exactly -1.
        return msgType == TYPE_COMMENT && clientMsgId == -1;
    }

    @JsonIgnore
    public boolean isLoveMessage() {
        return msgType == TYPE_LOVE;
    }

    @JsonIgnore
    public boolean isEnterMessage() {
        // Must match the codes registered for LiveEnterMessage, 4 and 144.
        return msgType == TYPE_ENTER || msgType == 144;
    }

    @JsonIgnore
    public boolean isGiftMessage() {
        // Covers both a single gift and a send-to-all gift; both codes map to LiveGiftMessage.
        return msgType == TYPE_GIFT || msgType == TYPE_GIFT_SEND_ALL;
    }

    @JsonIgnore
    public boolean isSystemMessage() {
        return msgType == TYPE_SYSTEM || msgType == 55;
    }

    @JsonIgnore
    public boolean isRemindMessage() {
        return msgType == TYPE_REMIND;
    }

    @JsonIgnore
    public boolean isGuideMessage() {
        return msgType == TYPE_GUIDE;
    }

    @JsonIgnore
    public boolean isColorTextMessage() {
        return msgType == TYPE_COLOR_TEXT;
    }

    @Override
    @JsonIgnore
    public int getContentBackgroundResource() {
        // Uses the shared default background choice for this message.
        return ContentBackgroundProviderDefaults.defaultGetContentBackgroundResource(this);
    }

    /**
     * Builds a bare content holding only the text, for local messages that have no sender details.
     */
    private static LiveCommonMessageContent textContent(String text) {
        LiveCommonMessageContent content = new LiveCommonMessageContent();
        content.msg = text;
        return content;
    }

    // 以下为本地显示用的消息

    public static LiveMessage createConnectMessage(String text) {
        // The local connect notice has userId 0 and type -1, so isConnectMessage is true for it.
        return new LiveCommonMessage(0, TYPE_CONNECT, textContent(text));
    }

    public static LiveMessage createSystemMessage(long userId, LiveRoom liveRoom) {
        LiveSystemMessageContent content = new LiveSystemMessageContent();
        // With no room, msg is null, and getContent then returns "".
        content.msg = liveRoom != null ? liveRoom.sysMsg : null;
        return new LiveSystemMessage(userId, TYPE_SYSTEM, content);
    }

    public static LiveMessage createAnchorSuspendMessage(long userId, String text) {
        return new LiveCommonMessage(userId, TYPE_ANCHOR_SUSPEND, textContent(text));
    }

    /**
     * Builds a local copy for display; createLoveMessage below builds the one sent to the server.
     */
    public static LiveMessage createLoveLiveMessage(long userId, int count, int colorIndex) {
        return new LiveLoveMessage(userId, TYPE_LOVE, count, colorIndex);
    }

    public static LiveMessage createCommentLiveMessage(long userId, String comment, long effectId) {
        return new LiveCommentMessage(userId, TYPE_COMMENT, comment, effectId);
    }

    // 以下为发往服务端的消息

    public static LiveCommentMsg createCommentMessage(long userId, String comment, User atUser, long effectId) {
        return new LiveCommentMsg(userId, TYPE_COMMENT, comment, atUser, effectId);
    }

    public static LiveBarrageMsg createBarrageMessage(long userId, String content, String barrageType, long price, User atUser) {
        return new LiveBarrageMsg(userId, TYPE_BARRAGE, content, barrageType, price, atUser);
    }

    public static LiveLoveMsg createLoveMessage(long userId, int colorIndex) {
        // An outgoing love message always has count 1.
        return new LiveLoveMsg(userId, TYPE_LOVE, 1, colorIndex);
    }

    public static LiveMessage createShareMessage(long userId, String snsType) {
        return new LiveShareMessage(userId, TYPE_SHARE, snsType);
    }

    public static LiveMessage createFollowMessage(long userId, long toUserId) {
        return new LiveFollowMessage(userId, TYPE_FOLLOW, toUserId);
    }

    public static LiveMessage createSilentMessage(long userId, long toUserSource, long toUserId) {
        return new LiveSilentMsg(userId, TYPE_SILENT, toUserSource, toUserId);
    }

    public static LiveMessage createSilentCancelMessage(long userId, long toUserSource, long toUserId) {
        return new LiveSilentMsg(userId, TYPE_SILENT_CANCEL, toUserSource, toUserId);
    }

    public static LiveAdminMsg createAdminMessage(long userId, long toUserId, long toUserSource, boolean isAdmin) {
        // The isAdmin flag picks the code: 27 to add an admin, 28 to cancel.
        return new LiveAdminMsg(userId, isAdmin ? TYPE_ADMIN_ADD : TYPE_ADMIN_CANCEL, toUserId, toUserSource);
    }

    public static LiveMessageBase createCloseMessage(long userId) {
        // Close, suspend and continue go out as a bare LiveMessageBase carrying only the sender
        // and type, with no content.
        return new LiveMessageBase(userId, TYPE_CLOSE);
    }

    public static LiveMessageBase createAnchorSuspendMessage(long userId) {
        return new LiveMessageBase(userId, TYPE_ANCHOR_SUSPEND);
    }

    public static LiveMessageBase createAnchorContinueMessage(long userId) {
        return new LiveMessageBase(userId, TYPE_ANCHOR_CONTINUE);
    }

    public static LiveFreeGiftMsg createFreeGiftMessage(long userId) {
        return new LiveFreeGiftMsg(userId, TYPE_FREE_GIFT_GET);
    }

    public static LiveSendFollowHintMsg createFollowHintMessage(long userId, int type) {
        return new LiveSendFollowHintMsg(userId, TYPE_FOLLOW_HINT, type);
    }

    public static LiveGiftMsg createGiftMessage(long userId, long giftId, long toUserSource, long toUserId, int coinType) {
        // Defaults the count to 1, then passes through the next overload, which sets slabel to 0.
        return createGiftMessage(userId, giftId, toUserSource, toUserId, 1, coinType);
    }

    public static LiveGiftMsg createGiftMessage(long userId, long giftId, long toUserSource, long toUserId, long count, int coinType) {
        return createGiftMessage(userId, giftId, toUserSource, toUserId, count, coinType, 0);
    }

    public static LiveGiftMsg createGiftMessage(long userId, long giftId, long toUserSource, long toUserId, long count, int coinType, int slabel) {
        return new LiveGiftMsg(userId, TYPE_GIFT, toUserSource, toUserId, giftId, count, coinType, slabel);
    }

    public static LiveGiftMsg createGiftSendAllMessage(long userId, long giftId) {
        return createGiftSendAllMessage(userId, giftId, 0);
    }

    public static LiveGiftMsg createGiftSendAllMessage(long userId, long giftId, int slabel) {
        // A send-to-all gift has target source 0, target id 0, count 1 and coin type 0.
        return new LiveGiftMsg(userId, TYPE_GIFT_SEND_ALL, 0, 0, giftId, 1, 0, slabel);
    }

    public static LiveMicMessage createMicMessage(long userId, int operation, String channel, long userSource, long userSourceId) {
        // The typed constructor creates the content first, so these writes never hit null.
        LiveMicMessage message = new LiveMicMessage(userId, TYPE_MIC);
        message.content.operationType = operation;
        message.content.channel = channel;
        message.content.source = userSource;
        message.content.sourceId = userSourceId;
        return message;
    }

    public static LiveMessageBase createOpenBigGiftBoxMessage(long userId, long boxId) {
        return new LiveBigGiftBoxOpenMessage(userId, TYPE_BIG_GIFT_BOX_OPEN, boxId);
    }

    public static LiveMessageBase createSendRedEnvelopesMessage(long userId, String pwd, RedEnvelopeItem item) {
        return new LiveSendRedEnvelopesMsg(userId, TYPE_RED_ENVELOPES_SEND, pwd, item);
    }

    public static LiveMessageBase createRobRedEnvelopesMessage(long userId, String redEnvelopesId, long coins) {
        return new LiveRobRedEnvelopesMsg(userId, TYPE_RED_ENVELOPES_ROB, redEnvelopesId, coins);
    }

    /**
     * A PK request or answer (pkStatus type) from the current user, naming both anchors and rooms.
     */
    public static LiveMessageBase createPkMessage(int type, long initiatorId, long initiatorSource, long initiatorRoom,
                                                  long receiverId, long receiverSource, long receiverRoom) {
        // Takes no sender id. The type argument is the PK status, and the message type is always
        // TYPE_PK.
        return new LivePkMessage(TYPE_PK, type, initiatorId, initiatorSource, initiatorRoom, receiverId, receiverSource, receiverRoom);
    }

    public static LiveMessage createUnfoldRedEnvelopesMessage(long userId, long prepareId) {
        return new LiveUnfoldRedEnvelopesMessage(userId, prepareId);
    }

    public static LiveMessage createLiveWidgetMessage(long userId, long id, int kind, double left, double top, String text) {
        // The id is narrowed to int, so callers must pass values within int range to keep them
        // unchanged.
        return new LiveWidgetMessage(userId, TYPE_LIVE_WIDGET, (int) id, kind, left, top, text);
    }
}
