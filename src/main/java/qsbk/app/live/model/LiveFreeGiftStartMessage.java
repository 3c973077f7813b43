/*
 * Reads a LiveFreeGiftStartMessageContent from key "m"; its getters return 0 or null when the
 * content is missing. getGiftUrl looks up the gift id's address through the TemplateUtils
 * singleton.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.TemplateUtils;

public class LiveFreeGiftStartMessage extends LiveMessage implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LiveFreeGiftStartMessageContent content;


    public long getCount() {
        return content != null ? content.count : 0;
    }

    public long getDuration() {
        return content != null ? content.duration : 0;
    }

    public String getGiftUrl() {
        return content != null ? TemplateUtils.instance().getGiftUrlById(content.giftId): null;
    }

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
