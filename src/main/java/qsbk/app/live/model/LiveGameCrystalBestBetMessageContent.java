/*
 * Holds a round id "r" and a list "l" of best-bet entries; each nested LiveGameCrystalBestBetItem
 * holds a LiveRoomUser, a rank, a count, doubleCard and two picture strings.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveGameCrystalBestBetMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;

    @JsonProperty("l")
    @SerializedName("l")
    public List<LiveGameCrystalBestBetItem> bestBetItems;

    /**
     * Static so deserializers can build entries without an outer instance; its "r" key does not
     * clash with the outer "r" because each entry is its own JSON object.
     */
    public static class LiveGameCrystalBestBetItem implements Serializable{

        @JsonProperty("u")
        @SerializedName("u")
        public LiveRoomUser user;

        @JsonProperty("r")
        @SerializedName("r")
        public int rank;

        @JsonProperty("c")
        @SerializedName("c")
        public int count;

        /**
         * doubleCard is an int read from "d", not a boolean.
         */
        @JsonProperty("d")
        @SerializedName("d")
        public int doubleCard;

        @JsonProperty("p")
        @SerializedName("p")
        public String pic;

        @JsonProperty("pt")
        @SerializedName("pt")
        public String picTemplate;
    }
}
