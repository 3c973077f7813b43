/*
 * Base gift type holding only the gift id under "i", which LiveGift inherits and so must not
 * reuse.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftBase implements Serializable {
    @JsonProperty("i")
    @SerializedName("i")
    public long giftId;
}
