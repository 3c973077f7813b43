/*
 * Raw fields of the gift-box banner; many carry only Jackson names, so Gson binds those by their
 * field names.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Initializers apply when a key is absent: anchorOrigin stays 2, strokeColor stays "#00000000",
 * which parseColor reads as ARGB with zero alpha, and strokeWidth stays 0. The gradient colors
 * have no initializer; the message getter uses its fixed pair when either one is empty.
 */
public class LiveBigGiftBoxWalkInMessageContent extends LiveCommonMessageContent implements Serializable {
    /**
     * 礼物id
     */
    @JsonProperty("i")
    public long id;

    /**
     * 照片墙主播id
     */
    @JsonProperty("c")
    public long anchorId;

    /**
     * 照片墙主播来源
     */
    @JsonProperty("cs")
    public long anchorOrigin = 2;

    /**
     * 动图
     */
    @JsonProperty("p")
    @SerializedName("p")
    public String icon;

    /**
     * 文字
     */
    @JsonProperty("h")
    @SerializedName("h")
    public String content;

    /**
     * 描述
     */
    @JsonProperty("d")
    public String desc;

    /**
     * 宽高比例
     */
    @JsonProperty("hw")
    @SerializedName("hw")
    public String widthAndHeight;

    /**
     * 描边颜色（RGBA，默认值：00000000）
     */
    @JsonProperty("stc")
    public String strokeColor = "#00000000";

    /**
     * 描边宽度（px，默认值：0）
     */
    @JsonProperty("stw")
    public int strokeWidth = 0;

    /**
     * 动图背景起始颜色值（默认值：#FC2650）
     */
    @JsonProperty("sc")
    @SerializedName("sc")
    public String bgGradientStartColor;

    /**
     * 动图背景结束颜色值（默认值：#FC37D6）
     */
    @JsonProperty("ec")
    @SerializedName("ec")
    public String bgGradientEndColor;

    /**
     * 模板
     */
    @JsonProperty("t")
    @SerializedName("t")
    public String iconTemplate;

    /**
     * (0:抽屉，1:语音房间，，2直播房间）
     */
    @JsonProperty("g")
    public int tag;

    /**
     * The web link under "wu", returned by getWebUrl.
     */
    @JsonProperty("wu")
    @SerializedName("wu")
    public String webUrl;
}
