/*
 * Dial response payload bound by Jackson keys, with pushTrigger also named for Gson; absent
 * numeric keys leave fields at 0 and absent strings at null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keys differ from the request payload: "t" here is the duration while callType moved to "d". Yet
 * "p", "i", "c", "s", "a" and "o" map to the same field names as there, though the type values
 * follow a separate list.
 */
public class LiveDialResponseMessageContent extends LiveCommonMessageContent implements Serializable {
    /**
     * 0:无操作，1预览观看呼叫发起者，2收到请求，3连接成功，4连接失败
     */
    @JsonProperty("p")
    public int type;

    /**
     * 1 channel name,2 和type=1一起使用，表示预览时连接观众
     */
    @JsonProperty("l")
    public String micChannel;

    /**
     * 本次连麦唯一id
     */
    @JsonProperty("i")
    public long roundId;//tag为数字!!!!!!!

    /**
     * alertType under "b" travels with the alert text under "z", and LiveDialResponseMessage
     * exposes the pair through getAlertType and getAlert.
     */
    @JsonProperty("b")
    public int alertType;

    /**
     * 提示内容
     */
    @JsonProperty("z")
    public String content;

    /**
     * 1音频连麦，2视频连麦
     */
    @JsonProperty("d")
    public int callType;

    /**
     * 拨号用户id
     */
    @JsonProperty("a")
    public long userId;

    /**
     * 用户来源
     */
    @JsonProperty("o")
    public long userSource;

    /**
     * 连麦用户id
     */
    @JsonProperty("w")
    public int micUserId;

    /**
     * 直播主播id
     */
    @JsonProperty("c")
    public long anchorId;

    /**
     * 主播来源
     */
    @JsonProperty("s")
    public long anchorSource;

    /**
     * 连麦主播id
     */
    @JsonProperty("m")
    public int micAnchorId;

    /**
     * 推流地址
     */
    @JsonProperty("y")
    public String push;

    /**
     * 通话时长
     */
    @JsonProperty("t")
    public long duration;

    /**
     * 通话中礼物
     */
    @JsonProperty("g")
    public long giftCount;

    /**
     * 主播头像
     */
    @JsonProperty("r")
    public String anchorAvatar;

    /**
     * 用户头像
     */
    @JsonProperty("v")
    public String userAvatar;

    /**
     * 用户昵称
     */
    @JsonProperty("n")
    public String userName;

    /**
     * 拨号结束提示
     */
    @JsonProperty("cd")
    public String closeDesc;

    /**
     * 是否对方转发视频， 1是
     */
    @JsonProperty("vd")
    public int retweetUserVideo;

    /**
     * 用户通话中优惠券数量
     */
    @JsonProperty("f")
    public long couponCount;

    /** 用户vip信息*/
    @JsonProperty("vf")
    public int userVip;

    /** 主播vip信息*/
    @JsonProperty("vt")
    public int anchorVip;

    /**
     * 主播昵称
     */
    @JsonProperty("e")
    public String anchorName;

    /**
     * 0连接断开 1空闲 2繁忙
     */
    @JsonProperty("j")
    public int status;

    /**
     * 推流原因 1用户开启推流
     */
    @JsonProperty("pt")
    @SerializedName("pt")
    public int pushTrigger;
}
