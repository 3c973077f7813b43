/*
 * Game body holding a list of integer results under "wi" and an int time under "t".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveGuessHistoryDataContent extends LiveGameMessageContent implements Serializable{

    @JsonProperty("wi")
    @SerializedName("wi")
    public List<Integer> results;

    @JsonProperty("t")
    @SerializedName("t")
    public int time;
}
