/*
 * Activity message whose "m" payload carries a show time and a web address. Both getters fetch the
 * payload through getLiveMessageContent and fall back to defaults instead of failing on missing
 * data.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveActivityMessage extends LiveMessage implements Serializable{
    @JsonProperty("m")
    @SerializedName("m")
     public LiveActivityMessageContent content;

    @Override
    public LiveActivityMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * Returns 0 when content is absent, so callers get no show time instead of an exception.
     */
    public long getShowTime(){
        LiveActivityMessageContent liveActivityMessageContent=getLiveMessageContent();
        if(liveActivityMessageContent!=null){
            return liveActivityMessageContent.showTime;
        }
        return 0;
    }

    /**
     * Returns an empty string when content or its webUrl is null, so the result is never null.
     */
    public String getWebUrl(){
        LiveActivityMessageContent liveActivityMessageContent=getLiveMessageContent();
        if(liveActivityMessageContent!=null&&liveActivityMessageContent.webUrl!=null){
            return liveActivityMessageContent.webUrl;
        }
        return "";
    }

}
