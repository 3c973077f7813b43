/*
 * Wraps a hint body under key "m" with null-safe getters.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftWeekRankHintMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGiftWeekRankHintMessageContent content;

    public String getHint() {
        return content != null ? content.hint : "";
    }

    public long getShowTime() {
        // Falls back to 10000 only when content is null; a body without "t" yields 0.
        return content != null ? content.showTime : 10 * 1000;
    }

}
