/*
 * Builds and sends analytics events for one-to-one video calls: dialing, authorization, accepting,
 * waiting, call duration, rating, invites, greetings, in-call games and list clicks. Most public
 * methods first check their inputs (a null user, a zero round id, the wrong side of the call) and
 * return early with a debug log. Otherwise they fill a HashMap through LiveStat.put and pass it to
 * StatLogger.onEvent under a fixed event name. Private helpers turn entrance strings, score levels
 * and cost codes into report labels. The only shared state is the static game flag: setGameCaller
 * arms it, and statOvoGameClick consumes it, so each arming yields at most one game-click event.
 */
package qsbk.app.live.stat;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import app.core.user.UserInfoHelper;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveOvoGameRequestMessage;
import qsbk.app.live.model.LiveOvoGameResponseMessage;
import qsbk.app.live.ui.ovo.OvoHelper;

/**
 * Static-only utility; every method is static and no instance is ever needed.
 */
public final class OvoStats {

    private static final String TAG = "OvoStat";

    private static final String mobile_social_anchor_click = "mobile_social_anchor_click";

    private static final String mobile_video_open_click = "mobile_video_open_click";

    private static final String mobile_video_start_click = "mobile_video_start_click";
    private static final String mobile_video_button_click = "mobile_video_button_click";

    private static final String mobile_video_time_click = "mobile_video_time_click";

    private static final String mobile_video_recharge_click = "mobile_video_recharge_click";

    private static final String param_position = "ovo_position";
    private static final String param_anchor_uid = "anchor_id";
    private static final String param_anchor_name = "anchor_name";

    private static final String param_video_status = "video_status";

    /**
     * Armed by setGameCaller and read and cleared only by statOvoGameClick after that method sends
     * its event. If that method returns early because the game is null or of an unknown type, the
     * flag stays armed for a later click.
     */
    private static boolean sGameCaller;


    /**
     * Normalizes a raw entrance type into its report label: three known inputs are renamed, "交友视频"
     * and "主播邀请" pass through unchanged, and anything else becomes "其他". TextUtils.equals treats
     * null as unequal to each literal, so null also becomes "其他". For example, "follow" returns
     * "我的关注".
     */
    public static String getEntrance(String entranceType) {
        if (TextUtils.equals(entranceType, "私聊")) {
            return "私聊入口";
        } else if (TextUtils.equals(entranceType, "个人主页")) {
            return "个人主页";
        } else if (TextUtils.equals(entranceType, "1V1")) {
            return "交友页";
        } else if (TextUtils.equals(entranceType, "follow")) {
            return "我的关注";
        } else if (TextUtils.equals(entranceType, "交友视频") || TextUtils.equals(entranceType, "主播邀请")) {
            return entranceType;
        } else {
            return "其他";
        }
    }

    /**
     * Joins the non-empty labels with "、" and returns "" for a null or empty list. The separator
     * check uses the index against the full list size, so the last index never gets one. Example:
     * ["a", "", "b"] gives "a、" at index 0, skips index 1, then appends "b", producing "a、b".
     */
    private static String getOvoGradeLabels(List<String> labels) {
        StringBuilder label = new StringBuilder();
        if (labels == null || labels.isEmpty()) {
            return label.toString();
        }
        int count = labels.size();
        for (int i = 0; i < count; i++) {
            String s = labels.get(i);
            if (!TextUtils.isEmpty(s)) {
                label.append(s);
                label.append(i < count - 1 ? "、" : "");
            }
        }
        return label.toString();
    }

    /**
     * Values 5 down to 2 get their own star label; 1 and every other value, such as 0, negative
     * numbers or 7, fall through to "一星". statOvoGrade still reports the raw number separately.
     */
    private static String getOvoScoreLevel(int score) {
        switch (score) {
            case 5:
                return "五星";
            case 4:
                return "四星";
            case 3:
                return "三星";
            case 2:
                return "二星";
            case 1:
            default:
                return "一星";
        }
    }

    /**
     * Unlike getEntrance, both "私聊" and "主播邀请" collapse to "私聊入口", and every other value, null
     * included, is returned unchanged rather than mapped to "其他".
     */
    private static String getOvoInviteEntrance(String fromSource) {
        if (TextUtils.equals(fromSource, "私聊") || TextUtils.equals(fromSource, "主播邀请")) {
            return "私聊入口";
        }
        return fromSource;
    }

    /**
     * Arms a single game-click report; call this before statOvoGameClick, or that method drops the
     * event.
     */
    public static void setGameCaller() {
        sGameCaller = true;
    }

    public static void statClickShowVideoUserDetail() {
        StatLogger.onEvent("mobile_social_detail_click");
    }

    public static void statFakeCallClick(User anchor) {
        if (anchor == null) {
            StatLogger.d(TAG, "statFakeCallClick: user is null, return");
            return;
        }
        // The other_id comes from getStatId here, while statLeaveMsg uses getOriginIdStr for its
        // id.
        String anchorId = anchor.getStatId();
        String anchorName = anchor.getName();
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "other_id", anchorId);
        LiveStat.put(params, "other_name", anchorName);
        StatLogger.onEvent("mobile_video_fake_click", params);
    }

    public static void statLeaveMsg(User anchor, String msg) {
        // An empty message is treated like a missing anchor, so no event is sent.
        if (anchor == null || TextUtils.isEmpty(msg)) {
            StatLogger.d(TAG, "statLeaveMsg: anchor or msg is null, return");
            return;
        }
        String anchorId = anchor.getOriginIdStr();
        String anchorName = anchor.getName();
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "anchor_id", anchorId);
        LiveStat.put(params, "anchor_name", anchorName);
        LiveStat.put(params, "message_content", msg);
        StatLogger.onEvent("mobile_video_message_click", params);
    }

    public static void statOvoAccepted(boolean isCaller, String entrance, long roundId, String callRole,
                                       float waitDuration, User acceptUser, boolean isTrialCard) {
        // The empty errMsg makes the full overload report is_ok "yes". It also means a zero
        // roundId always drops the event, because that overload only lets roundId 0 through when
        // an error message is present.
        statOvoAccepted(isCaller, entrance, roundId, callRole, waitDuration, acceptUser, isTrialCard, "");
    }

    /**
     * 主播视频房等待时长统计
     *
     * @param anchorWaitDuration 主播等待时间
     * @param isDailyRankFirst   是否免费
     */
    public static void statOvoAnchorWaiting(float anchorWaitDuration, boolean isDailyRankFirst) {
        // Passes an empty error message, so the event always reports is_ok "yes" and an empty fail
        // reason.
        statOvoAnchorWaiting(anchorWaitDuration, isDailyRankFirst, "");
    }

    /**
     * 主播视频房等待页访问
     */
    public static void statOvoAnchorWaitingPageVisit() {
        StatLogger.onEvent("mobile_video_wait_visit");
    }

    /**
     * 发起视频通话授权结果
     *
     * @param ovo        the ovo
     * @param fromSource 视频入口
     * @param isOk       是否成功
     * @param errorCode  错误码
     * @param errorMsg   错误信息
     */
    public static void statOvoAuth(Ovo ovo, String fromSource, boolean isOk, int errorCode, String errorMsg) {
        // Requires a logged-in user even though the user is not otherwise read; with no user,
        // neither event below is sent.
        User user = UserInfoHelper.getUser();
        if (user == null) {
            StatLogger.d(TAG, "statDial: current user is null, return");
            return;
        }
        // This separate error event receives the raw fromSource, because the mapping through
        // getEntrance happens only on the next step.
        if (errorCode != 0) {
            StatManager.onEvent("ovo_call_valid_error", errorCode, errorMsg, fromSource);
        }
        fromSource = getEntrance(fromSource);
        boolean isFreeCard = ovo != null && ovo.canFree;
        User anchor;
        if (ovo != null) {
            anchor = ovo.author;
        } else {
            anchor = null;
        }
        boolean isUserVideo = !OvoHelper.isAnchor() && anchor != null;
        boolean isAnchorVideo = OvoHelper.isAnchor() && anchor != null;
        // isRequestSuccess is true exactly when the ovo has an author, whichever branch applies.
        // The role is therefore "主播" only when the current user is an anchor and an author exists.
        // An anchor with a null ovo is reported as "普通用户".
        boolean isRequestSuccess = isUserVideo || isAnchorVideo;
        String callRole = isRequestSuccess && OvoHelper.isAnchor() ? "主播" : "普通用户";
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", fromSource); //视频入口
        LiveStat.put(params, "other_id", anchor != null ? anchor.getStatId() : null);
        LiveStat.put(params, "other_name", anchor != null ? anchor.getName() : null);
        LiveStat.put(params, "call_role", callRole); //拨打人角色
        LiveStat.put(params, "call_type", isFreeCard ? "体验卡" : "钻石");
        LiveStat.put(params, "is_ok", isOk ? "yes" : "no");
        // A null or empty message is reported as the literal text "null", not as an empty value.
        if (errorMsg == null || errorMsg.isEmpty()) {
            LiveStat.put(params, "fail_reason", "null");
        } else {
            LiveStat.put(params, "fail_reason", errorMsg);
        }
        StatLogger.onEvent("mobile_video_authority_result", params);
    }

    /**
     * Uses the same role rule as statOvoAuth but silently ignores a null ovo. It sends the button
     * event through statOvoStartBtnClick, which in turn drops an ovo whose author is null.
     */
    public static void statOvoBtnClick(@Nullable Ovo ovo, String fromSource) {
        if (ovo == null) {
            return;
        }
        fromSource = getEntrance(fromSource);
        boolean isFreeCard = ovo.canFree;
        User anchor = ovo.author;
        boolean isUserVideo = !OvoHelper.isAnchor() && anchor != null;
        boolean isAnchorVideo = OvoHelper.isAnchor() && anchor != null;
        boolean isRequestSuccess = isUserVideo || isAnchorVideo;
        String callRole = isRequestSuccess && OvoHelper.isAnchor() ? "主播" : "普通用户";
        statOvoStartBtnClick(fromSource, isFreeCard, anchor, callRole);
    }

    public static void statOvoCountDownBtnClick() {
        StatLogger.onEvent(mobile_video_time_click);
    }

    @Deprecated
    public static void statOvoDial(String fromSource, User acceptUser, boolean isAnchor, boolean isFriendVideo) {
        // Forwards an empty error message and lets the deprecated chain label the role from
        // isAnchor.
        statOvoDial(fromSource, acceptUser, isAnchor, "", isFriendVideo);
    }

    public static void statOvoDialVisit(boolean isAcceptor, String dialType, User acceptUser) {
        if (acceptUser == null) {
            StatLogger.d(TAG, "statOvoDialVisit: acceptUser is null, return");
            return;
        }
        // Only the accepting side reports this visit; caller-side calls are logged and dropped.
        if (!isAcceptor) {
            StatLogger.d(TAG, "statOvoDialVisit: isAcceptor is false, return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "dial_type", dialType);
        LiveStat.put(params, "other_id", acceptUser.getStatId());
        LiveStat.put(params, "other_name", acceptUser.getName());
        StatLogger.onEvent("mobile_video_dial_visit", params);
    }

    public static void statOvoDuration(boolean isCaller, String fromSource, boolean isFreeCard,
                                       User targetUser, long roundId, String callRole,
                                       long duration, boolean isFreeVideo, long price, long giftCost,
                                       String endType) {
        // A zero roundId means there is no call to attribute the duration to, so nothing is sent.
        if (targetUser == null || roundId == 0) {
            StatLogger.d(TAG, "statOvoStart: acceptUser is null or roundId is 0, return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // Entrance and call type are added only for the non-caller side; caller-side events omit
        // both keys.
        if (!isCaller) {
            LiveStat.put(params, "video_entrance", fromSource);//视频入口
        }
        LiveStat.put(params, "other_id", targetUser.getStatId());
        LiveStat.put(params, "other_name", targetUser.getName());
        // Concatenation sends the call id as a string, so round 42 is sent as "42".
        LiveStat.put(params, "call_id", roundId + "");//视频通话id
        LiveStat.put(params, "call_role", callRole);//拨打人身份
        if (!isCaller) {
            LiveStat.put(params, "call_type", isFreeCard ? "体验卡" : "钻石");//视频类型
        }
        LiveStat.put(params, "video_duration", duration);//通话时长
        // The diamond cost includes gifts. With price 30 and giftCost 20, diamonds_cost is 50 and
        // gift_cost is 20; for a free video both are 0 regardless of the inputs.
        LiveStat.put(params, "diamonds_cost", isFreeVideo ? 0L : price + giftCost);//钻石消耗
        LiveStat.put(params, "gift_cost", isFreeVideo ? 0L : giftCost);//钻石打赏总值
        // The event name depends on the side: the caller flag selects the answer-time event,
        // otherwise the call-time event is used.
        String eventId = isCaller ? "mobile_video_answer_time" : "mobile_video_call_time";
        LiveStat.put(params, "end_reason", endType);//结束原因
        StatLogger.onEvent(eventId, params);
    }

    public static void statOvoGameClick(String callRole, LiveOvoGameResponseMessage game) {
        if (!sGameCaller) {
            StatLogger.d(TAG, "statOvoGameClick: sGameCaller is false, return");
            return;
        }
        if (game == null) {
            StatLogger.d(TAG, "statOvoGameClick: game is null, return");
            return;
        }
        String eventName;
        int gameType = game.getGameType();
        // Only the TRUE_WORDS and OVO game types map to an event. Any other type is logged and
        // dropped without clearing the flag.
        if (gameType == LiveOvoGameRequestMessage.TRUE_WORDS) {
            eventName = "mobile_video_truth_click";
        } else if (gameType == LiveOvoGameRequestMessage.OVO) {
            eventName = "mobile_video_adventure_click";
        } else {
            StatLogger.d(TAG, "statOvoGameClick: gameType = %d", gameType);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "call_role", callRole);
        LiveStat.put(params, "game_content", game.getContent());
        StatLogger.onEvent(eventName, params);
        // Clearing the flag after sending limits the report to one per setGameCaller call.
        sGameCaller = false;
    }

    public static void statOvoGrade(User anchor, long roundId, String callRole, int level, List<String> lables) {
        // A null anchor or a zero round id drops the rating event.
        if (anchor == null || roundId == 0) {
            StatLogger.d(TAG, "statOvoStart: acceptUser is null or roundId is 0, return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "other_id", anchor.getStatId());
        LiveStat.put(params, "other_name", anchor.getName());
        LiveStat.put(params, "call_id", roundId + "");
        // The reported role comes from the current user's anchor status at the time of the call.
        LiveStat.put(params, "call_role", OvoHelper.isAnchor() ? "主播" : "普通用户");
        LiveStat.put(params, "score_level", getOvoScoreLevel(level));
        LiveStat.put(params, "score_label", getOvoGradeLabels(lables));
        // score_level is the star label and score_number is the raw value, so an input of 7 is
        // sent as "一星" together with 7.
        LiveStat.put(params, "score_number", level);
        StatLogger.onEvent("mobile_video_score_click", params);
    }

    /**
     * The ovo must be non-null because its id and author name are read directly. A null or empty
     * errMessage means success; any text marks is_ok "no" and is sent as the fail reason.
     */
    public static void statOvoInvite(Ovo ovo, String fromSource, String errMessage) {
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", getOvoInviteEntrance(fromSource));
        LiveStat.put(params, "other_id", ovo.getStatId());
        LiveStat.put(params, "other_name", ovo.getAuthorName());
        LiveStat.put(params, "is_ok", TextUtils.isEmpty(errMessage) ? "yes" : "no");
        LiveStat.put(params, "fail_reason", errMessage);
        StatLogger.onEvent("mobile_video_invite_start", params);
    }

    /**
     * Same parameters as the invite window event, without a result; the ovo must be non-null.
     */
    public static void statOvoInviteBtnClick(Ovo ovo, String fromSource) {
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", getOvoInviteEntrance(fromSource));
        LiveStat.put(params, "other_id", ovo.getStatId());
        LiveStat.put(params, "other_name", ovo.getAuthorName());
        StatLogger.onEvent("mobile_video_invite_click", params);
    }

    /**
     * Reports the invite window being shown; entrance mapping and the non-null ovo requirement are
     * the same as for statOvoInvite.
     */
    public static void statOvoInviteWindowExpose(Ovo ovo, String fromSource) {
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", getOvoInviteEntrance(fromSource));
        LiveStat.put(params, "other_id", ovo.getStatId());
        LiveStat.put(params, "other_name", ovo.getAuthorName());
        StatLogger.onEvent("mobile_video_invite_window", params);
    }

    public static void statOvoListClick(int position, long anchorUid, String anchorName) {
        // A negative position means no list item was hit, so nothing is reported.
        if (position < 0) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // These values go straight into the map instead of through LiveStat.put.
        params.put(param_position, position + 1);
        params.put(param_anchor_uid, anchorUid);
        params.put(param_anchor_name, anchorName);
        StatLogger.onEvent(mobile_social_anchor_click, params);
    }

    public static void statOvoRechargeBtnClick() {
        StatLogger.onEvent(mobile_video_recharge_click);
    }

    /**
     * 视频房点击进入房间统计
     */
    public static void statOvoRoomClick() {
        StatLogger.onEvent("mobile_video_room_click");
    }

    /**
     * 视频房随机统计
     */
    public static void statOvoRoomRandom() {
        StatLogger.onEvent("mobile_video_random_click");
    }

    /**
     * 视频房刷新统计
     */
    public static void statOvoRoomRefresh() {
        StatLogger.onEvent("mobile_video_refresh_click");
    }

    /**
     * 视频房的访问
     */
    public static void statOvoRoomVisit() {
        StatLogger.onEvent("mobile_video_room_visit");
    }

    /**
     * Same parameters as statOvoStartBtnClick; only the event name differs, which keeps the
     * call-start and button-click counts apart.
     */
    private static void statOvoStart(String fromSource, boolean isFreeCard, User acceptUser, String callRole) {
        if (acceptUser == null) {
            StatLogger.d(TAG, "statOvoStart: acceptUser is null , return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", fromSource);
        LiveStat.put(params, "other_id", acceptUser.getStatId());
        LiveStat.put(params, "other_name", acceptUser.getName());
        LiveStat.put(params, "call_role", callRole);
        LiveStat.put(params, "call_type", isFreeCard ? "体验卡" : "钻石");
        StatLogger.onEvent(mobile_video_start_click, params);
    }

    /**
     * Reached only through statOvoBtnClick, after the entrance has already been mapped by
     * getEntrance.
     */
    private static void statOvoStartBtnClick(String fromSource, boolean isFreeCard, User acceptUser, String callRole) {
        if (acceptUser == null) {
            StatLogger.d(TAG, "statOvoStart: acceptUser is null , return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", fromSource);
        LiveStat.put(params, "other_id", acceptUser.getStatId());
        LiveStat.put(params, "other_name", acceptUser.getName());
        LiveStat.put(params, "call_role", callRole);
        LiveStat.put(params, "call_type", isFreeCard ? "体验卡" : "钻石");
        StatLogger.onEvent(mobile_video_button_click, params);
    }

    public static void statOvoStartCall(Ovo ovo, String fromSource) {
        fromSource = getEntrance(fromSource);
        boolean isFreeCard = ovo != null && ovo.canFree;
        User anchor;
        if (ovo != null) {
            anchor = ovo.author;
        } else {
            anchor = null;
        }
        // Both flags depend on isOnlineAnchor but together reduce to whether an author exists. The
        // role itself still uses isAnchor, so an anchor who is not online is still labelled "主播"
        // when an author is present.
        boolean isUserVideo = !OvoHelper.isOnlineAnchor() && anchor != null;
        boolean isAnchorVideo = OvoHelper.isOnlineAnchor() && anchor != null;
        boolean isRequestSuccess = isUserVideo || isAnchorVideo;
        String callRole = isRequestSuccess && OvoHelper.isAnchor() ? "主播" : "普通用户";
        statOvoStart(fromSource, isFreeCard, anchor, callRole);
    }

    public static void statOvoVideoOpenClick(boolean videoStatus, boolean isOk, String errMsg) {
        Map<String, Object> params = new HashMap<>();
        // true maps to the "open call" label and false to the "do not disturb" label.
        params.put(param_video_status, videoStatus ? "开启通话" : "免打扰");
        params.put("is_ok", isOk ? "yes" : "no");
        // As in statOvoAuth, a missing message is sent as the literal text "null".
        if (errMsg != null && !errMsg.isEmpty()) {
            params.put("fail_reason", errMsg);
        } else {
            params.put("fail_reason", "null");
        }
        StatLogger.onEvent(mobile_video_open_click, params);
    }

    public static void statSayHiClick(String fromSource, int type, User peerUser, int costType, String msg) {
        if (peerUser == null) {
            StatLogger.d(TAG, "statSayHiClick: peerUser is null, return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "chat_role", OvoHelper.isAnchor() ? "主播" : "普通用户");//聊天身份
        LiveStat.put(params, "other_id", peerUser.getStatId());
        LiveStat.put(params, "other_name", peerUser.getName());
        // Codes 1 to 4 become labels; any other code is sent as an empty string.
        LiveStat.put(params, "cost_type", getCostTypeName(costType));//消耗类型
        LiveStat.put(params, "sayhi_position", type);//打招呼弹窗位置
        LiveStat.put(params, "sayhi_entrance", fromSource);//打招呼弹窗入口
        // An empty msg means the greeting succeeded; otherwise the text is reported as the failure
        // reason.
        LiveStat.put(params, "is_ok", TextUtils.isEmpty(msg) ? "yes" : "no");
        LiveStat.put(params, "fail_reason", msg);
        StatLogger.onEvent("mobile_sayhi_button_click", params);
    }

    /**
     * Code 4 maps to "互关", 3 to "主播", 2 to "体验卡" and 1 to "钻石". Any other code, including 0,
     * returns "".
     */
    public static String getCostTypeName(int costType) {
        if (costType == 4) {
            return "互关";
        } else if (costType == 3) {
            return "主播";
        } else if (costType == 2) {
            return "体验卡";
        } else if (costType == 1) {
            return "钻石";
        }
        return "";
    }

    public static void statVideoPageVisit(User peerUser) {
        if (peerUser == null) {
            StatLogger.d(TAG, "statVideoPageVisit: peerUser is null, return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "other_id", peerUser.getStatId());
        LiveStat.put(params, "other_name", peerUser.getName());
        StatLogger.onEvent("mobile_video_page_visit", params);
    }

    /**
     * 统计接听按钮点击
     *
     * @param isCaller   用户进入的是拨打页还是接听页
     * @param fromSource 视频入口
     * @param roundId    拨打/接听的发起 ID
     * @param callRole   拔打角色(主播、普通用户)
     * @param waitTime   等待时长
     * @param acceptUser 等待接听的当事人
     */
    public static void statOvoAccepted(boolean isCaller, String fromSource, long roundId, String callRole,
                                       float waitTime, User acceptUser, boolean isFreeCard, String errMsg) {
        // Only the caller side reports acceptance; calls from the accepting side are logged and
        // dropped.
        if (!isCaller) {
            StatLogger.d(TAG, "statOvoAccepted: isCall is false, return");
            return;
        }
        // A zero roundId is allowed only when an error message is present, so failed attempts
        // without a round are still counted. Example: roundId 0 with errMsg "timeout" is sent with
        // is_ok "no", while roundId 0 with an empty errMsg is dropped.
        if (acceptUser == null || (roundId == 0L && TextUtils.isEmpty(errMsg))) {
            StatLogger.d(TAG, "statOvoAccepted: acceptUser is null or roundId is 0, return");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", fromSource);
        LiveStat.put(params, "call_role", callRole);
        // The float is sent as text, so 3.5f becomes "3.5".
        LiveStat.put(params, "call_duration", waitTime + ""); //等待时长
        LiveStat.put(params, "is_ok", TextUtils.isEmpty(errMsg) ? "yes" : "no");
        LiveStat.put(params, "fail_reason", errMsg);
        LiveStat.put(params, "other_id", acceptUser.getStatId());
        LiveStat.put(params, "other_name", acceptUser.getName());
        LiveStat.put(params, "call_type", isFreeCard ? "体验卡" : "钻石");
        StatLogger.onEvent("mobile_video_answer_click", params);
    }

    /**
     * 主播视频房等待时长统计
     *
     * @param waitTime   主播等待时间
     * @param isFreeCard 是否免费
     * @param errMsg     错误信息
     */
    public static void statOvoAnchorWaiting(float waitTime, boolean isFreeCard, String errMsg) {
        // Has no guards: every call sends an event, and the wait time is sent as a number rather
        // than as text.
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "wait_duration", waitTime); //等待时间
        LiveStat.put(params, "is_free", isFreeCard ? "yes" : "no"); //是否免费
        LiveStat.put(params, "is_ok", TextUtils.isEmpty(errMsg) ? "yes" : "no"); //是否等待成功
        LiveStat.put(params, "fail_reason", errMsg); //错误信息
        StatLogger.onEvent("mobile_video_wait_time", params);
    }

    /**
     * 统计拨打按钮点击
     *
     * @param fromSource   视频入口
     * @param acceptUser   通话的当事人
     * @param isAnchorDial 主播是否拨打
     * @param errMessage   错误信息
     * @param isFriendVideo 是否是交友视频
     */
    @Deprecated
    public static void statOvoDial(String fromSource, User acceptUser, boolean isAnchorDial, String errMessage,
                                   boolean isFriendVideo) {
        // Always reports as the caller and turns the anchor flag into the role label, so the
        // private overload's caller check always passes.
        statOvoDial(true, fromSource, acceptUser, isAnchorDial ? "主播" : "普通用户", errMessage, isFriendVideo);
    }

    @Deprecated
    public static void statOvoDial(boolean isCaller, String fromSource, User acceptUser, String callRole,
                                   boolean isFriendVideo) {
        // Forwards an empty error message; here the caller flag comes from the caller, so a false
        // value drops the event.
        statOvoDial(isCaller, fromSource, acceptUser, callRole, "", isFriendVideo);
    }

    /**
     * 统计拨打按钮点击
     *
     * @param isCaller     用户是拨打页还是接听页
     * @param fromSource   视频入口
     * @param acceptUser   通话的当事人
     * @param callRole     拔打角色(主播、普通用户)
     * @param errMessage   错误信息
     * @param isFriendVideo 是否是交友视频
     */
    @Deprecated
    private static void statOvoDial(boolean isCaller, String fromSource, User acceptUser, String callRole, String errMessage,
                                    boolean isFriendVideo) {
        if (!isCaller) {
            StatLogger.d(TAG, "statOvoDial: isCaller is false, return");
            return;
        }
        if (acceptUser == null) {
            StatLogger.d(TAG, "statOvoDial: acceptUser is null, return");
            return;
        }
        // A friend video takes priority. Otherwise only the "视频房" entrance gets a content label,
        // and every other entrance passes a null videoType to LiveStat.put.
        String videoType = null;
        if (isFriendVideo) {
            videoType = "交友视频";
        } else if (TextUtils.equals(fromSource, "视频房")) {
            videoType = "实时画面";
        }
        HashMap<String, Object> params = new HashMap<>();
        LiveStat.put(params, "video_entrance", fromSource); //视频入口
        LiveStat.put(params, "other_id", acceptUser.getStatId()); //对方 ID
        LiveStat.put(params, "other_name", acceptUser.getName()); //对方昵称
        LiveStat.put(params, "call_role", callRole); //拔打角色(主播、普通用户)
        LiveStat.put(params, "fail_reason", errMessage);
        LiveStat.put(params, "video_content", videoType); //视频类型
        StatLogger.onEvent("mobile_video_call_click", params);

    }
}
