/*
 * Payload carrying one background image string, read from and written to JSON key "d" by both
 * Jackson and Gson.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveNewerDiscountMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("d")
    @SerializedName("d")
    public String backgroundImage;
}
