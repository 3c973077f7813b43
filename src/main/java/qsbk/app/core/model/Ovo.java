/*
 * Gson-mapped, serializable record of a one-on-one anchor and room: author, prices, free-call
 * allowance, live stream URLs, show video, button configs and status text. Some of this arrives in
 * a nested record of the same type, which flatMapAnchorInfo copies into the top-level fields,
 * while updateEntryConfig separately sets the call, chat and say-hi flags from a JSONObject.
 * Getters combine these fields with AppSettings: the play protocol picks between stream URLs, and
 * the global one-on-one switch gates video and say-hi visibility. Saying hi is recorded by turning
 * accost buttons into IM buttons. Equality and hash depend only on the author.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.CollectionUtils;

public class Ovo implements Serializable {
    /**
     * Room status codes; 2, 3 and 4 all count as busy in isBusy, and 0 selects the last-online
     * text in getStatusDescDivState.
     */
    public static final int ROOM_STATUS_OFFLINE = 0;
    public static final int ROOM_STATUS_ONLINE = 1;
    public static final int ROOM_STATUS_ON_CALL = 2;
    public static final int ROOM_STATUS_USER_CALL = 3;
    public static final int ROOM_STATUS_ANCHOR_CALL = 4;

    public static final int JUMP_TYPE_PERSON = 1;
    public static final int JUMP_TYPE_SHOW_VIDEO = 2;

    public static final int SHOW_TYPE_LIVE = 1;
    public static final int SHOW_TYPE_VIDEO = 2;

    @SerializedName("room_id")
    public long roomId;
    public User author;

    @SerializedName("extra")
    public List<UserExtra> authorExtras;
    /**
     * A nested record of the same type; flatMapAnchorInfo copies selected fields from it into this
     * one.
     */
    @SerializedName("anchor_1v1")
    public Ovo ovoAnchorInfo;
    /**
     * 每天最大可免费通话的次数
     */
    @SerializedName("free_cnt")
    public int freeCardCount;

    /**
     * 免费次数的描述
     */
    @SerializedName("free_desc")
    public String freeDesc;

    public int status;

    public String access;

    public int score;

    public int price;

    @SerializedName("is1v1")
    public int isOvo;


    /**
     * 是否直播状态 1.是  0.否
     */
    @SerializedName("live")
    public int isLive;

    /**
     * 直播rtmp 地址
     */
    @SerializedName("rtmp_url")
    public String rtmpLiveUrl;

    /**
     * 直播hdl地址
     */
    @SerializedName("hdl_live_url")
    public String hdlLiveUrl;


    @SerializedName("preview")
    public String showVideoPreviewUrl;

    @SerializedName("show_video")
    public String showVideoUrl;

    @SerializedName("cover_url")
    public String coverUrl;

    @SerializedName("cover_label")
    public String coverLabel;

    public int privilege;

    @SerializedName("privilege_on")
    public int privilegeOn;

    /**
     * Defaults that hold until updateEntryConfig reads the entry JSON: messages shown, video and
     * say-hi hidden, none of them free.
     */
    public boolean isVideoVisible = false;
    public boolean isVideoFree = false;
    public boolean isMessageVisible = true;
    public boolean isMessageFree = false;
    public boolean isSayHiVisible = false;
    public boolean isSayHiFree = false;

    @SerializedName("show_type")
    public int showType = SHOW_TYPE_LIVE;

    @SerializedName("buttons")
    public List<ButtonConfig> buttonConfigs;

    @SerializedName("allow_free_card")
    public int allowFreeCardOfAnchor;


    /**
     * 最近一次已下播文案
     */
    @SerializedName("last_online_desc")
    public String lastOnlineDesc;
    /**
     * 当前状态文案
     */
    @SerializedName("status_desc")
    public String statusDesc;

    public transient boolean isIgnorePriceDialog = false;

    @SerializedName("call_on_hold")
    public int callOnHold;

    public String location;

    /*
    *
    * 音频价格
    * */
    @SerializedName("audio_price")
    public int audioPrice;


    /**
     * 是否可以免费通话
     */
    @SerializedName("can_free")
    public boolean canFree;

    @SerializedName("jump_type")
    public int jumpType = JUMP_TYPE_PERSON;

    /**
     * 主播相册
     */
    @SerializedName("gallery")
    public List<Gallery> galleries;

    public Ovo(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Returns the HDL URL only when one is present and the configured protocol equals "hdl"
     * ignoring case; otherwise it returns the RTMP URL, even if that is empty.
     */
    public String getLiveUrl() {
        String protocol = AppSettings.INSTANCE.getLivePlayProtocol();
        if (!TextUtils.isEmpty(hdlLiveUrl) && "hdl".equalsIgnoreCase(protocol)) {
            return hdlLiveUrl;
        } else {
            return rtmpLiveUrl;
        }
    }

    /**
     * Copies the free text, price, extras, free card count, show video and preview URLs and
     * canFree from the nested record; status, author and other fields stay as they are, and
     * nothing happens without a nested record.
     */
    public void flatMapAnchorInfo() {
        if (ovoAnchorInfo != null) {
            freeDesc = ovoAnchorInfo.freeDesc;
            price = ovoAnchorInfo.price;
            authorExtras = ovoAnchorInfo.authorExtras;
            freeCardCount = ovoAnchorInfo.freeCardCount;
            showVideoUrl = ovoAnchorInfo.showVideoUrl;
            showVideoPreviewUrl = ovoAnchorInfo.showVideoPreviewUrl;
            canFree = ovoAnchorInfo.canFree;
        }
    }


    public long getOrigin() {
        if (author == null)
            return 2L;

        return author.getOrigin();
    }

    public long getOriginId() {
        if (author == null)
            return 0;

        return author.getOriginId();
    }

    public String getOriginStr() {
        return String.valueOf(getOrigin());
    }

    public String getOriginIdStr() {
        return String.valueOf(getOriginId());
    }


    public String getAuthorAvatar() {
        if (author != null) {
            return author.getAvatar();
        }
        return "";
    }

    public String getAuthorName() {
        if (author != null) {
            return author.name;
        }
        return "";
    }

    public String getAuthorIntro() {
        if (author != null) {
            return author.intro;
        }
        return "";
    }

    /**
     * Any of three values marks an anchor: isOvo equal to 1, a positive privilege, or a positive
     * privilegeOn.
     */
    public boolean isOvoAnchor() {
        return isOvo == 1 || privilege > 0 || privilegeOn > 0;
    }

    /**
     * privilegeOn 1 means video only and 2 audio only; every value of 2 and up counts as an audio
     * anchor, so 3 is an audio anchor but neither audio-only nor video-only.
     */
    public boolean isAudioAnchor() {
        return privilegeOn >= 2;
    }

    /**
     * 纯音频
     */
    public boolean isAudioOnly() {
        return privilegeOn == 2;
    }

    /**
     * 纯视频
     */
    public boolean isVideoOnly() {
        return privilegeOn == 1;
    }

    public boolean isLive() {
        return isLive == 1;
    }

    public boolean isBusy() {
        return status == ROOM_STATUS_ON_CALL
                || status == ROOM_STATUS_USER_CALL
                || status == ROOM_STATUS_ANCHOR_CALL;
    }

    /**
     * 是否可以免费发起聊天
     *
     * @return true可以
     */
    public boolean isFreeCompat() {
        // Free when canFree is set, when a live stream is on, or when the user has free cards left
        // and the anchor accepts them; freeCardCount 2 with allowFreeCardOfAnchor 0 is not free by
        // that branch.
        return canFree || (freeCardCount > 0 && allowFreeCardOfAnchor > 0) || isLive();
    }

    public boolean isVideoVisible() {
        // The global one-on-one switch in AppSettings must be on as well as the local flag;
        // isMessageVisible has no such check.
        return AppSettings.INSTANCE.getOvoOn() && isVideoVisible;
    }

    public boolean isMessageVisible() {
        return isMessageVisible;
    }

    public boolean isSayHiVisible() {
        return AppSettings.INSTANCE.getOvoOn() && isSayHiVisible;
    }

    public void setSaidHi() {
        // Turns every accost button into an IM button, after which isSaidHi returns true; a null
        // or empty button list leaves everything unchanged.
        if (CollectionUtils.isNotNullAndEmpty(buttonConfigs)) {
            for (ButtonConfig config : buttonConfigs) {
                if (config.type == ButtonConfig.TYPE_ACCOST)
                    config.type = ButtonConfig.TYPE_IM;
            }
        }
    }

    public void setSaidHiOfEntry() {
        isSayHiVisible = false;
        isSayHiFree = false;
    }

    public boolean isSaidHi() {
        if (CollectionUtils.isNotNullAndEmpty(buttonConfigs)) {
            for (ButtonConfig config : buttonConfigs) {
                if (config.type == ButtonConfig.TYPE_IM)
                    return true;
            }
        }
        return false;
    }

    /**
     * 第一个搭讪或 im 按钮是否免费
     */
    public boolean isSayHiOrImFree() {
        // Only the first button of either kind in list order counts, and its canFree of 1 decides;
        // later buttons are ignored, and with no such button the result is false.
        if (CollectionUtils.isNotNullAndEmpty(buttonConfigs)) {
            for (ButtonConfig config : buttonConfigs) {
                if (config.type == ButtonConfig.TYPE_IM || config.type == ButtonConfig.TYPE_ACCOST)
                    return config.canFree == 1;
            }
        }
        return false;
    }

    public String getStatId() {
        if (author == null) return "";
        return author.getStatId();
    }

    /*
     * status=0 显示最近在线文案，否则显示当前状态文案
     * */
    public String getStatusDescDivState() {
        return status == 0 ? lastOnlineDesc : statusDesc;
    }

    public String state;

    public int source;

    @Override
    public String toString() {
        return "Ovo{" +
                "name=" + (author == null ? null : author.name) +
                "status=" + status +
                ", price=" + price +
                ", isOvo=" + isOvo +
                ", canFree=" + canFree +
                ", freeDesc='" + freeDesc + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ovo ovo = (Ovo) o;

        // Two distinct records match only when this author is non-null and equal to the other's,
        // so two different objects without authors are never equal, though both hash to 0.
        return author != null && author.equals(ovo.author);

    }

    @Override
    public int hashCode() {
        return author != null ? author.hashCode() : 0;
    }

    public Ovo() {

    }

    /**
     * One entry of the "buttons" array: biz_type gives its kind, TYPE_UNKNOWN when missing, and a
     * can_free of 1 marks it as free.
     */
    public static class ButtonConfig implements Serializable {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_ACCOST = 1;
        public static final int TYPE_IM = 2;
        public static final int TYPE_LIVE = -1;

        @SerializedName("biz_type")
        public int type = TYPE_UNKNOWN;
        @SerializedName("can_free")
        public int canFree = 0;
    }

    /**
     * Reads three optional sections, "call", "chat" and "hit_on"; a missing section leaves its two
     * flags unchanged. A missing show_chat defaults to 1, keeping chat visible, while other
     * missing keys read as 0 and so false. Any exception is printed, and the sections after it are
     * skipped.
     */
    public void updateEntryConfig(JSONObject object) {
        try {
            JSONObject jsonCall = object.optJSONObject("call");
            if (jsonCall != null) {
                isVideoVisible = jsonCall.optInt("show_call") == 1;
                isVideoFree = jsonCall.optInt("can_free") == 1;
            }
            JSONObject jsonChat = object.optJSONObject("chat");
            if (jsonChat != null) {
                isMessageVisible = jsonChat.optInt("show_chat", 1) == 1;
                isMessageFree = jsonChat.optInt("can_free") == 1;
            }
            JSONObject jsonHiton = object.optJSONObject("hit_on");
            if (jsonHiton != null) {
                isSayHiVisible = jsonHiton.optInt("show_hit_on") == 1;
                isSayHiFree = jsonHiton.optInt("can_free") == 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
