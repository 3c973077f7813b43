/*
 * Carries only the room id under key "rd"; the field is package-private and LiveFirstChargeMessage
 * sets it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveFirstChargeMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("rd")
    @SerializedName("rd")
    long roomId;
}
