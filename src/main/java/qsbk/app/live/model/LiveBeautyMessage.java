/*
 * Beauty-setting message in the LiveMessage family: a filter name and a beauty flag travel under
 * key "m" and reach shared code through getLiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBeautyMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBeautyMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public LiveBeautyMessage(){}

    /**
     * Fills a new payload for sending; the empty constructor leaves content null for binders to
     * fill.
     */
    public LiveBeautyMessage(long userId, int origin, String filter, boolean isBeauty){
        super(userId, origin);
        content = new LiveBeautyMessageContent();
        content.filter = filter;
        content.beauty = isBeauty;
    }
}
