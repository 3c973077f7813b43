/*
 * Barrage payload with the type under "t" for Jackson only and the background data under "b" for
 * both libraries.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBarrageMessageContent  extends LiveCommentMessageContent implements Serializable{

    @JsonProperty("t")
    public String type;
    @JsonProperty("b")
    @SerializedName("b")
    public String barrageBgMapData;
}
