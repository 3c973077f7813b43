/*
 * Holds the result payload of a crystal round: gifts won, two lists of sends, a double-card flag
 * and the round id. Two nested types describe the list entries.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.utils.TemplateUtils;

public class LiveGameCrystalResultMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("g")
    @SerializedName("g")
    public List<LiveGameCrystalGift> crystalGiftList;

    /**
     * Key "t" holds side A's sends and "t2" holds side B's. The wrapping message exposes them as
     * getGiftSendItemsOfA and getGiftSendItemsOfB.
     */
    @JsonProperty("t")
    @SerializedName("t")
    public List<LiveGameCrystalSend> sendsOfA;

    @JsonProperty("t2")
    @SerializedName("t2")
    public List<LiveGameCrystalSend> sendsOfB;

    @JsonProperty("d")
    @SerializedName("d")
    public int doubleCard;

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;

    public static class LiveGameCrystalSend implements Serializable {
        @JsonProperty("cnt")
        @SerializedName("cnt")
        public int count;

        @JsonProperty("gt")
        @SerializedName("gt")
        public String giftTemplate;

        @JsonProperty("gi")
        @SerializedName("gi")
        public String giftPic;

        @JsonProperty("sc")
        @SerializedName("sc")
        public int showCoin;

        @JsonProperty("gid")
        @SerializedName("gid")
        public long giftId;

        /**
         * This field has no annotation, so both Jackson and Gson map it under its own name "coin"
         * rather than a short key.
         */
        public long coin;
    }

    public static class LiveGameCrystalGift implements Serializable {
        @JsonProperty("gc")
        @SerializedName("gc")
        public int count;

        /**
         * This field is named rank but is read from key "gi", which in LiveGameCrystalSend holds
         * giftPic instead. The same key means different things in the two nested types.
         */
        @JsonProperty("gi")
        @SerializedName("gi")
        public long rank;

        @JsonProperty("gp")
        @SerializedName("gp")
        public String pic;

        @JsonProperty("gt")
        @SerializedName("gt")
        public String picTemplate;

        public String getGiftImageUrl() {
            // The URL is rebuilt from picTemplate and pic on each call and is never cached.
            return TemplateUtils.templateReplace(picTemplate, pic);
        }
    }
}
