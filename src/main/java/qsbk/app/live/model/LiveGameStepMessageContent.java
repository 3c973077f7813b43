/*
 * Payload of a game step: the step number under "st" and a long coupon under "cp", in addition to
 * the inherited game and round ids.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGameStepMessageContent extends LiveGameMessageContent implements Serializable {
    @JsonProperty("st")
    @SerializedName("st")
    public int step;

    @JsonProperty("cp")
    @SerializedName("cp")
    public long coupon;

}
