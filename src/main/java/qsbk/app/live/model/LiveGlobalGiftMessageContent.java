/*
 * Body of a global gift broadcast. It carries the names of the gift, anchor and sender, a gift
 * icon, template and html text, plus colour strings for the sender name, gift name and a
 * background gradient. Everything except giftId is a plain string, so no parsing or checking of
 * values such as colours happens here.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGlobalGiftMessageContent extends LiveCommonMessageContent implements Serializable {

    @SerializedName("g")
    @JsonProperty("g")
    public String giftName;

    @SerializedName("i")
    @JsonProperty("i")
    public long giftId;

    @SerializedName("a")
    @JsonProperty("a")
    public String anchorName;

    @SerializedName("s")
    @JsonProperty("s")
    public String sendGiftUserName;

    @SerializedName("p")
    @JsonProperty("p")
    public String giftIcon;

    @SerializedName("t")
    @JsonProperty("t")
    public String giftTemplate;

    @SerializedName("h")
    @JsonProperty("h")
    public String html;

    /**
     * Height and width arrive together in one string.
     */
    @SerializedName("hw")
    @JsonProperty("hw")
    public String heightAndWidth;
    @SerializedName("uc")
    @JsonProperty("uc")
    public String sendGiftUserNameColor;

    @SerializedName("sc")
    @JsonProperty("sc")
    public String bgGradientStartColor;
    @SerializedName("ec")
    @JsonProperty("ec")
    public String bgGradientEndColor;

    @SerializedName("ac")
    @JsonProperty("ac")
    public String giftNameColor;


}
