/*
 * Sendable beauty message on LiveMessageBase; unlike LiveBeautyMessage it has no content accessor
 * override, and its constructor fills a LiveBeautyMsgContent with the filter and flag.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBeautyMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBeautyMsgContent content;

    public LiveBeautyMsg(){}

    public LiveBeautyMsg(long userId, int origin, String filter, boolean isBeauty){
        super(userId, origin);
        content = new LiveBeautyMsgContent();
        content.filter = filter;
        content.beauty = isBeauty;
    }
}
