/*
 * Wraps a rank body under key "m"; getRank returns 0 when the body is missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftWeekRankMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGiftWeekRankMessageContent content;

    public int getRank() {
        return content != null ? content.rank : 0;
    }

}
