/*
 * Gift box whose two counts are relative seconds. showTime records the local moment the object was
 * built, for example by a JSON parser, so that the counts can be turned into absolute deadlines.
 * Being transient and ignored by Jackson, showTime is never written out.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 直播间的大礼物宝箱
 */
public class LiveBigGiftBox implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public long id;

    /**
     * 距可以打开还剩的秒数
     */
    @JsonProperty("l")
    @SerializedName("l")
    public long leftSeconds;

    /**
     * 宝箱从出现起的有效秒数
     */
    @JsonProperty("v")
    @SerializedName("v")
    public long validSeconds;

    /**
     * 收到宝箱的时刻，倒计时与有效期都从此算起
     */
    @JsonIgnore
    public transient long showTime = System.currentTimeMillis();
}
