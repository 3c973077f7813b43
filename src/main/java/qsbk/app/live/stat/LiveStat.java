/*
 * Builds analytics events for live rooms, gifts, follows, tasks, link and PK sessions and wishes.
 * Each event fills a string-keyed map through put and hands it, with an event name, to
 * StatLogger.onEvent. Methods read display values from User, CommonVideo or GiftData and turn
 * flags and numeric codes into fixed labels. Gift sending is the stateful path. statGiftClick may
 * stash a private-chat gift in a static field for a later statGiftSend, and statGiftSend remembers
 * the last round id to decide how a repeated round's count is reported. Nested classes group the
 * link, PK, upgrade, stream and wish events.
 */
package qsbk.app.live.stat;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import app.core.stat.StatLogger;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.NumberUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.guard.GuardPayItem;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.wish.model.WishGiftItem;

/**
 * Holds only static members, so both static fields below are shared by every caller in the
 * process.
 */
public class LiveStat {

    /**
     * Public key names that generateLiveClickExtraJson writes into its JSON, exposed so a reader
     * of that JSON can look them up.
     */
    public static final String KEY_LIVE_CLICK_ORIGIN = "live_click_origin";
    public static final String KEY_LIVE_CLICK_POSITION = "live_click_position";

    private static final String TAG = "LiveStat";

    /**
     * Round id of the gift most recently reported by statGiftSend, starting at 0. The next send
     * compares its round id with this to decide whether a count above 1 is reported as 1.
     */
    private static long sLastSendGiftRoundId;

    /**
     * Gift saved by statGiftClick when its place is the private-chat label. It stays here until a
     * statGiftSend with that origin and a null gift takes it and clears it. A second such click
     * before sending replaces it.
     */
    private static GiftData sImGift;

    /**
     * Serializes the click origin and list position into a small JSON object string under the two
     * public keys above.
     */
    public static String generateLiveClickExtraJson(String origin, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_LIVE_CLICK_ORIGIN, origin);
        map.put(KEY_LIVE_CLICK_POSITION, position);
        return new JSONObject(map).toString();
    }

    /**
     * sourceNum / 10，保留两位小数，向下取整
     */
    public static double formatMoneyUnit(long sourceNum) {
        // Going through String.valueOf keeps the long exact in BigDecimal. A whole number divided
        // by 10 has at most one decimal digit, so scale 2 is exact: 1234 becomes 123.4 and -15
        // becomes -1.5.
        BigDecimal bd1 = new BigDecimal(String.valueOf(sourceNum));
        return bd1.divide(new BigDecimal("10"), 2, RoundingMode.DOWN).doubleValue();
    }

    /**
     * 礼物扣除的费用
     *
     * @return 礼物金钱价值
     */
    private static double getGiftPrice(@NonNull GiftData gift) {
        // Money value of one unit of the gift, i.e. its price divided by 10 through
        // formatMoneyUnit, e.g. price 100 gives 10.0.
        return formatMoneyUnit(gift.getPrice());
    }

    /**
     * Shared map writer used by most events. A null map or an empty or null key is ignored without
     * error. An empty string value is stored as null, so the key stays present with no value,
     * while null or non-string values are stored as given.
     */
    public static void put(Map<String, Object> stringObjectMap, String key, Object value) {
        if (stringObjectMap == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value instanceof String) {
            stringObjectMap.put(key, TextUtils.isEmpty((String) value) ? null : value);
        } else {
            stringObjectMap.put(key, value);
        }
    }


    public static void statActivityClick(long liveId, User anchor) {
        HashMap<String, Object> map = new HashMap<>();
        // A room id of 0 or less becomes an empty string, which put turns into a null value.
        put(map, "room_id", liveId > 0 ? liveId + "" : "");
        put(map, "anchor_id", anchor.getOriginId());
        put(map, "anchor_name", anchor.getName());
        StatLogger.onEvent("mobile_live_window_click", map);
    }


    public static void statDrawUserTaskReward(UserTask userTask) {
        HashMap<String, Object> map = new HashMap<>();
        // Only cycleType 1 gets the novice-task label; every other value, including 0, gets the
        // daily-task label.
        put(map, "task_type", userTask.cycleType == 1 ? "新手任务" : "日常任务");
        put(map, "task_reward", userTask.desc);
        put(map, "task_content", userTask.title);
        put(map, "task_id", userTask.type);
        StatLogger.onEvent("mobile_task_finish_click", map);
    }

    /**
     * 结束直播
     */
    public static void statEndLive(User anchor, long length, long seenNum, long incomeNum,
                                   long likeNum) {
        HashMap<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginId());
        put(map, "anchor_name", anchor.getName());
        // Divides length by 60 and rounds half-up to three decimals, e.g. 125 gives 2.083.
        put(map, "live_duration", (float) NumberUtils.formatDecimal(1f * length / 60, 3, RoundingMode.HALF_UP));
        // The long counts are cast to int, so values outside the int range wrap on the cast.
        put(map, "view_amount", (int) seenNum);
        put(map, "money_amount", (float) incomeNum);
        put(map, "like_amount", (int) likeNum);
        StatLogger.onEvent("mobile_anchor_end_click", map);
    }

    public static void statFollow(User user, String origin) {
        // Skips the event entirely when no current user is available, logging the reason at debug
        // level.
        User me = UserInfoHelper.getUser();
        if (me == null) {
            StatLogger.d(TAG, "onFollowEvent: me is null, return");
            return;
        }
        // Reports only a legal user who is not the current user and whose follow flag is already
        // set. Callers must therefore call this after the follow state is updated.
        if (!User.isLegal(user) || user.isMe() || !user.isFollow()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        put(map, "follow_origin", origin);
        put(map, "follow_id", user.getOriginIdStr());
        put(map, "follow_name", user.getName());
        StatLogger.onEvent("mobile_follow_button_click", map);
    }

    public static void statGenderChoose(boolean isMale) {
        // Single key/value form of onEvent, with one label for male and another for female.
        StatLogger.onEvent("mobile_guide_sex_click", "sex_choose", isMale ? "男" : "女");
    }

    public static void statGenderDialog() {
        StatLogger.onEvent("mobile_guide_sex_expose");
    }

    public static void statGiftClick(int category, int giftIndex, @NonNull GiftData gift) {
        HashMap<String, Object> map = new HashMap<>();
        // Room and anchor come from LiveHelper's current living room, not from the gift, so this
        // reflects whichever room is live at click time.
        put(map, "room_id", LiveHelper.getLivingRoomId() + "");
        put(map, "anchor_name", LiveHelper.getLivingAnchorName());
        put(map, "anchor_id", LiveHelper.getLivingAnchorId() + "");
        put(map, "gift_name", gift.getName());
        put(map, "gift_id", gift.getId());
        put(map, "gift_position", giftIndex + "");
        put(map, "gift_label", gift.getDesc());
        put(map, "gift_status", gift.isUnlocked ? "已解锁" : "未解锁");
        // Category codes map through getGiftType, so an unknown code yields an empty label that
        // put stores as null.
        put(map, "gift_type", getGiftType(category));
        put(map, "gift_place", gift.sendGiftPlace);
        StatLogger.onEvent("mobile_gift_icon_click", map);
        // For a private-chat gift the send-stat fields are kept and the gift is stashed, because
        // statGiftSend may later arrive without a gift. Any other place clears those fields right
        // away with resetSendGiftStatFields(false).
        if (TextUtils.equals(gift.sendGiftPlace, "私聊")) { //私聊礼物延迟记录
            sImGift = gift;
        } else {
            gift.resetSendGiftStatFields(false);
        }
    }

    public static void statGiftSend(@NonNull final String origin, final long liveId,
                                    @NonNull User anchor, final long pkId, @Nullable GiftData gift) {
        // The origin is checked against the same private-chat label that statGiftClick uses for
        // stashing.
        final boolean isIm = TextUtils.equals(origin, "私聊");
        // With a private-chat origin and no gift, falls back to the stashed gift. It returns with
        // a debug log if nothing was stashed, and clears the stash so one click is reported at
        // most once.
        if (isIm && gift == null) { //处理私聊礼物延迟
            gift = sImGift;
            if (gift == null) {
                StatLogger.d(TAG, "statGiftSend: im, gift is null, return");
                return;
            }
            sImGift = null;
        }
        HashMap<String, Object> map = new HashMap<>();
        put(map, "gift_place", origin);
        put(map, "round_id", gift.sendGiftRoundId + "");
        put(map, "is_continue", gift.sendGiftIsContinue ? "yes" : "no");
        put(map, "room_id", liveId + "");
        put(map, "anchor_name", anchor.name);
        put(map, "anchor_id", anchor.getOriginIdStr());
        // Without a PK (pkId 0 or less) the PK anchor is stored as a null value and is_pk is "no".
        put(map, "pkanchor_id", pkId > 0 ? pkId : null);
        put(map, "is_pk", pkId > 0 ? "yes" : "no");
        put(map, "gift_name", gift.getName());
        put(map, "gift_id", gift.getId() + "");
        int number = gift.sendGiftNumber;
        // A repeated round is reported as one unit. For example, if the last round id was 42 and
        // this gift has round 42 with sendGiftNumber 5, number becomes 1. A new round 43 with 5
        // keeps 5.
        boolean rs = number > 1 && gift.sendGiftRoundId == sLastSendGiftRoundId;
        if (rs) { //连飞点击后，统计 gift_number 为 1
            number = 1;
        }
        put(map, "gift_number", number);
        // After the adjustment above, a count of 1 gets the manual label and anything else gets
        // the automatic label.
        put(map, "operate_type", number == 1 ? "手动" : "自动");
        // Money is the per-unit value times the adjusted count, e.g. price 100 and number 3 gives
        // 30.0, while diamonds_cost below gives 300.
        put(map, "money_amount", (float)(getGiftPrice(gift) * number));
        put(map, "diamonds_cost", (int) (gift.getPrice() * number));
        // Earned diamonds are the price times the gift's lucky-reward multiplier, truncated to
        // int.
        put(map, "diamonds_earn", (int) (gift.getPrice() * gift.sendGiftLuckyReward));
        String giftCategoryStr = gift.getDesc();
        // The crystal-game flag takes precedence over the wish flag, and both replace the gift's
        // own description as the label.
        if (gift.isSendInCrystal == 1) {
            giftCategoryStr = "水晶游戏";
        } else if (gift.isSendInWish) {
            giftCategoryStr = "心愿礼物";
        }
        put(map, "gift_label", giftCategoryStr);
        put(map, "gift_position", gift.sendGiftPosition);
        put(map, "gift_type", getGiftType(gift.sendGiftCategory));
        StatLogger.onEvent("mobile_gift_send_click", map);
        // The round id is recorded only after the event is sent, so the comparison above always
        // sees the previous send. Fields are then reset with true so stale values do not leak into
        // the next report.
        sLastSendGiftRoundId = gift.sendGiftRoundId;
        gift.resetSendGiftStatFields(true);
    }

    public static void statGuard(User anchor, GuardPayItem data) {
        HashMap<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginId());
        put(map, "anchor_name", anchor.getName());
        put(map, "diamonds_cost", data.price);
        // The guard package label is built from the month count, e.g. 3 yields "3个月套餐".
        put(map, "guard_type", data.month + "个月套餐");
        StatLogger.onEvent("mobile_guard_open_click", map);
    }


    public static void statLiveClick(@NonNull String origin, @NonNull CommonVideo commonVideo,
                                     boolean isRcmdPageShown, int index) {
        HashMap<String, Object> reportMap = new HashMap<>();
        put(reportMap, "anchor_id", commonVideo.getAuthorId());
        put(reportMap, "room_type", commonVideo.isAudioRoom() ? "语音" : "live直播");
        put(reportMap, "anchor_name", commonVideo.getAuthorName());
        put(reportMap, "anchor_level", commonVideo.getAuthorAnchorLevel());
        put(reportMap, "room_status", isRcmdPageShown ? "动态" : "静态");
        put(reportMap, "actual_number", (int) (commonVideo.getActualVisitorsCount()));
        put(reportMap, "show_number", commonVideo.getVisitorsCountInt());
        put(reportMap, "copy", commonVideo.getContent());
        put(reportMap, "is_pk", commonVideo.isInPk() ? "yes" : "no");
        put(reportMap, "show_area", commonVideo.location);
        // Position is clamped to at least 1, so an index of 0 or a negative index is reported as
        // "1".
        put(reportMap, "position", Math.max(index, 1) + "");
        put(reportMap, "origin", origin);
        StatLogger.onEvent("mobile_live_room_click", reportMap);
    }

    public static void statLiveRoomDuration(User anchor, long actId, String actType, long userId,
                                            long duration, String origin, int jumpF, int jumpS) {
        if (!User.isLegal(anchor)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginIdStr());
        put(map, "anchor_name", anchor.name);
        put(map, "room_id", String.valueOf(actId));
        put(map, "room_type", TextUtils.equals("audio", actType) ? "语音" : "live直播");
        // Duration is divided by 1000 and rounded half-up to three decimals, e.g. 65432 gives
        // 65.432.
        put(map, "watch_duration", (float) NumberUtils.formatDecimal(1f * duration / 1000, 3, RoundingMode.HALF_UP));
        put(map, "origin", origin);
        // jumpF is reported as the position and jumpS as cache_times.
        put(map, "position", String.valueOf(jumpF));
        put(map, "cache_times", jumpS);
        StatLogger.onEvent("mobile_live_room_time", map);
    }

    public static void statLiveRoomGiftSend(User anchor, long pkId, long userId, String actType,
                                            long actId, final GiftData gift) {
        // Forwards only when the anchor is legal and the gift is non-null. The origin is the
        // voice-room or live-room label and never the private-chat label, so the stashed-gift
        // fallback in statGiftSend does not apply here.
        if (User.isLegal(anchor) && gift != null) {
            final String origin = TextUtils.equals(actType, "audio") ? "语音间" : "直播间";
            statGiftSend(origin, userId, anchor, pkId, gift);
        }
    }

    public static void statLiveRoomSendMessage(User anchor, long actId, String actType,
                                               long userId, String content, int barrMode, boolean keybord) {
        if (!User.isLegal(anchor)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginIdStr());
        put(map, "anchor_name", anchor.name);
        put(map, "room_id", String.valueOf(actId));
        put(map, "send_type", keybord ? "打字输入" : "快捷输入");
        // Maps the barrage mode through getLiveMessageShowType: 1 and 3 have their own labels and
        // every other mode is treated as normal.
        put(map, "show_type", getLiveMessageShowType(barrMode));
        put(map, "room_type", TextUtils.equals("audio", actType) ? "语音" : "live直播");
        put(map, "content", content);
        StatLogger.onEvent("mobile_live_speak_click", map);
    }

    /**
     * 直播间曝光
     *
     * @param commonVideo 通用的视频数据对象
     * @param showIndex   在直播列表中的位置（第几个展示），默认 1 开始
     */
    public static void statLiveVisible(@NonNull String origin,
                                       @NonNull CommonVideo commonVideo,
                                       int showIndex) {
        // When the recommend-follow setting is on, exposures are not reported at all.
        boolean isRcmdFollowShowing = AppSettings.INSTANCE.getRcmdFollow();
        if (isRcmdFollowShowing) {
            StatLogger.d(TAG, "statLiveVisible: isRcmdFollowShowing is true, return");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        put(map, "room_type", commonVideo.isAudioRoom() ? "语音" : "live直播");
        put(map, "anchor_level", commonVideo.getAuthorAnchorLevel());
        put(map, "anchor_id", commonVideo.getAuthorId());
        put(map, "anchor_name", commonVideo.getAuthorName());
        put(map, "actual_number", (int) commonVideo.getActualVisitorsCount());
        put(map, "show_number", commonVideo.getVisitorsCountInt());
        put(map, "copy", commonVideo.getContent());
        put(map, "is_pk", commonVideo.isInPk() ? "yes" : "no");
        put(map, "show_area", commonVideo.location);
        put(map, "position", Math.max(showIndex, 1) + "");
        put(map, "origin", origin);
        StatLogger.onEvent("mobile_live_room_expose", map);
    }

    public static void statLiveVisit(@NonNull String origin,
                                     @NonNull CommonVideo commonVideo,
                                     boolean isRcmdShowing) {
        // Delegates to the four-argument overload with index 1, i.e. the first position.
        statLiveVisit(origin, commonVideo, isRcmdShowing, 1);
    }

    public static void statMobileLiveTabIconClick(String tabTitle) {
        Map<String, Object> map = new HashMap<>();
        // Writes directly instead of through put, so an empty tab title is kept as an empty string
        // rather than turned into null.
        map.put("icon_type", tabTitle);
        StatLogger.onEvent("mobile_first_icon_click", map);
    }

    public static void statOvoShowListVisit(boolean verticalSlide, Ovo ovo) {
        // A missing ovo or a missing author ends the method with only a debug log.
        if (ovo == null || ovo.author == null) {
            StatLogger.d(TAG, "statOvoShowListVisit: ovo or anchor is null, return");
            return;
        }
        User anchor = ovo.author;
        HashMap<String, Object> map = new HashMap<>();
        put(map, "video_origin", verticalSlide ? "上下滑" : "列表进入");
        put(map, "anchor_name", anchor.getName());
        put(map, "anchor_id", anchor.getOriginIdStr());
        StatLogger.onEvent("mobile_social_video_visit", map);
    }

    public static void statSendGift(User anchor, long liveId, GiftData gift, String liveType) {
        if (anchor == null || gift == null) {
            return;
        }
        String origin = null;
        // Only the "video" and "1v1" live types map to an origin. Any other type, or null, leaves
        // origin null and nothing is sent.
        if (TextUtils.equals("video", liveType)) {
            origin = "短视频观看";
        } else if (TextUtils.equals("1v1", liveType)) {
            origin = "1v1";
        }
        if (!TextUtils.isEmpty(origin)) {
            // pkId is passed as 0, so these sends always report is_pk "no".
            statGiftSend(origin, liveId, anchor, 0, gift);
        }
    }

    public static void statSpeedTest(long testTime, String status, String str) {
        HashMap<String, Object> map = new HashMap<>();
        put(map, "test_time", testTime);
        put(map, "test_status", status);
        put(map, "live_quality", str);
        StatLogger.onEvent("mobile_trtc_test_result", map);
    }

    public static void statStartLive(@NonNull User anchor, boolean isFirst, String title) {
        HashMap<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginId());
        put(map, "anchor_name", anchor.getName());
        put(map, "is_first", isFirst ? "yes" : "no");
        put(map, "room_title", title);
        StatLogger.onEvent("mobile_anchor_start_click", map);
    }


    public static void statLiveVisit(@NonNull String origin,
                                     @NonNull CommonVideo commonVideo,
                                     boolean isRcmdPageShown, int index) {
        HashMap<String, Object> map = new HashMap<>();
        put(map, "anchor_level", commonVideo.getAuthorAnchorLevel());
        put(map, "anchor_id", commonVideo.getAuthorId());
        put(map, "anchor_name", commonVideo.getAuthorName());
        put(map, "actual_number", (int) (commonVideo.getActualVisitorsCount()));
        put(map, "show_number", commonVideo.getVisitorsCountInt());
        // Status 0 means the live has ended regardless of PK. Otherwise a shown recommend page or
        // an active PK both give the PK label, and the remaining case is a daily live.
        String liveStatus = commonVideo.status == 0 ? "直播已结束" :
                ((isRcmdPageShown || commonVideo.isInPk()) ? "PK" : "日常直播");
        put(map, "live_status", liveStatus);
        put(map, "position", Math.max(index, 1) + "");
        put(map, "origin", origin);
        put(map, "room_type", commonVideo.isAudioRoom() ? "语音" : "live直播");
        StatLogger.onEvent("mobile_live_page_visit", map);
    }

    /**
     * Codes 1, 2, 3, 4 and 6 each have a label. Any other code, such as 0 or 5, returns an empty
     * string, which put stores as null.
     */
    public static String getGiftType(int category) {
        switch (category) {
            case 6:
                return "背包";
            case 3:
                return "特权";
            case 1:
                return "经典";
            case 2:
                return "趣味";
            case 4:
                return "活动";
        }
        return "";
    }

    /**
     * Only modes 1 and 3 have special labels; every other value falls through to the normal label.
     */
    private static String getLiveMessageShowType(int barrMode) {
        switch (barrMode) {
            case 1:
                return "弹幕";
            case 3:
                return "全站大喇叭";
        }
        return "正常";
    }


    /**
     * Link-session events. The start and end events carry a role label, anchor or ordinary user,
     * and the end event also carries the duration as given.
     */
    public static class LinkStat {

        private static final String mobile_link_create_click = "mobile_link_create_click";
        private static final String mobile_link_start_click = "mobile_link_start_click";
        private static final String mobile_link_accept_click = "mobile_link_accept_click";
        private static final String mobile_link_end_click = "mobile_link_end_click";
        private static final String mobile_link_invite_expose = "mobile_link_invite_expose";
        private static final String param_link_duration = "link_duration";
        private static final String param_link_role = "link_role";


        public static void statMobileLinkCreateClick() {
            StatLogger.onEvent(mobile_link_create_click);
        }

        public static void statMobileLinkInviteExpose() {
            StatLogger.onEvent(mobile_link_invite_expose);
        }

        public static void statMobileLinkAcceptClick() {
            StatLogger.onEvent(mobile_link_accept_click);
        }

        public static void statMobileLinkStartClick(boolean anchor) {
            HashMap<String, Object> map = new HashMap<>();
            // Uses map.put directly because the role value is always one of two non-empty labels.
            map.put(param_link_role, anchor ? "主播" : "普通用户");
            StatLogger.onEvent(mobile_link_start_click, map);
        }

        public static void statMobileLinkEndClick(boolean anchor, long duration) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(param_link_role, anchor ? "主播" : "普通用户");
            map.put(param_link_duration, duration);
            StatLogger.onEvent(mobile_link_end_click, map);
        }

    }

    /**
     * PK events, keyed by the constant names below. The end event reports type, id, win or defeat,
     * coupon, duration, and whether the PK was hung up early or ended naturally.
     */
    public static class PkStat {

        private static final String mobile_pk_icon_click = "mobile_pk_icon_click";
        private static final String mobile_pk_create_click = "mobile_pk_create_click";
        private static final String mobile_pk_invite_expose = "mobile_pk_invite_expose";
        private static final String mobile_pk_accept_click = "mobile_pk_accept_click";
        private static final String mobile_pk_start_click = "mobile_pk_start_click";
        private static final String mobile_pk_end_click = "mobile_pk_end_click";
        private static final String param_pk_type = "pk_type";
        private static final String param_pk_id = "pk_id";
        private static final String param_pk_result = "pk_result";
        private static final String param_pk_coupon = "pk_coupon";
        private static final String param_pk_duration = "pk_duration";
        private static final String param_pk_end_type = "end_type";


        public static void statPkIconClick() {
            StatLogger.onEvent(mobile_pk_icon_click);
        }

        public static void statPkCreateClick(String pkType) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(param_pk_type, pkType);
            StatLogger.onEvent(mobile_pk_create_click, map);
        }

        public static void statPkInviteExpose() {
            StatLogger.onEvent(mobile_pk_invite_expose);
        }


        public static void statPkAcceptClick() {
            StatLogger.onEvent(mobile_pk_accept_click);
        }

        public static void statPkStartClick(String pkType, long pkId) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(param_pk_type, pkType);
            map.put(param_pk_id, pkId);
            StatLogger.onEvent(mobile_pk_start_click, map);
        }

        /**
         * The result is "win" only when win is true; everything else, including a draw passed as
         * false, is reported as "defeat".
         */
        public static void statPkEndEClick(String pkType, long pkId, boolean win, int winCoupon,
                                           long duration, boolean forceEnd) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(param_pk_type, pkType);
            map.put(param_pk_id, pkId);
            map.put(param_pk_result, win ? "win" : "defeat");
            map.put(param_pk_coupon, winCoupon);
            map.put(param_pk_duration, duration);
            map.put(param_pk_end_type, forceEnd ? "提前挂断" : "自然结束");
            StatLogger.onEvent(mobile_pk_end_click, map);
        }

    }

    /**
     * Upgrade prompt events with no parameters: one for the unlock click and one for its exposure.
     */
    public static class UserUpgradeStat {

        public static void statMobileUserUpgradeClick() {
            StatLogger.onEvent("mobile_level_unlock_click");
        }

        public static void statMobileUserUpgradeExpose() {
            StatLogger.onEvent("mobile_level_unlock_expose");
        }
    }

    /**
     * Stream load-time reporting.
     */
    public static class LiveStreamStat {

        private static final String mobile_live_stream_time = "mobile_live_stream_time";

        public static void statMobileLiveStreamTime(long loadTime, boolean isThirdPartyStream) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("load_time", loadTime);
            // is_ok is "yes" exactly when isThirdPartyStream is true.
            map.put("is_ok", isThirdPartyStream ? "yes" : "no");
            StatLogger.onEvent(mobile_live_stream_time, map);
        }

    }

    /**
     * Wish feature events. Most carry no parameters; the page exposure records where the page was
     * opened from, and the finish event records the completed gift goal.
     */
    public static class WishStat {

        public static void statMobileWishMakeClick() {
            StatLogger.onEvent("mobile_wish_set_finish");
        }

        public static void statMobileWishIconClick() {
            StatLogger.onEvent("mobile_wish_icon_click");
        }

        public static void statMobileWishAssistPageExpose(int pageType) {
            HashMap<String, Object> map = new HashMap<>();
            // Page type 1 and 2 each get a source label. Any other type gives an empty string,
            // which put turns into null.
            put(map, "origin",
                    pageType == 1 ? "心愿icon" :
                    (pageType == 2 ? "对话框" : ""));
            StatLogger.onEvent("mobile_wish_page_expose", map);
        }

        public static void statMobileWishFinishClick(WishGiftItem wishGiftItem) {
            // Reports only a non-null wish item that is already completed.
            if (wishGiftItem == null || !wishGiftItem.isCompleted()) {
                return;
            }
            // Looks up the gift template by id. The lookup may return null, in which case the name
            // is null and the price counts as 0.
            GiftData giftData = TemplateUtils.instance().getGiftDataById(wishGiftItem.getGiftId());
            HashMap<String, Object> map = new HashMap<>();
            put(map, "diamonds_earn", wishGiftItem.getInValidStr());
            put(map, "gift_name", giftData != null ? giftData.getName() : null);
            put(map, "gift_id", wishGiftItem.getGiftId());
            put(map, "gift_number", wishGiftItem.getGoalCount());
            // Earned diamonds are the template price times the goal count, truncated to int, e.g.
            // price 50 and goal 10 gives 500, or 0 when the template is missing.
            put(map, "diamonds_earn",
                    (int) ((giftData != null ? giftData.getPrice() : 0L) * wishGiftItem
                            .getGoalCount()));
            StatLogger.onEvent("mobile_wish_finish_click", map);
        }

        public static void statMobileWishAssistClick() {
            StatLogger.onEvent("mobile_wish_help_click");
        }

        public static void statMobileWishSetClick() {
            StatLogger.onEvent("mobile_wish_set_click");
        }
    }

}
