/*
 * Reads a LiveFreeGiftAvailableMessageContent from key "m" and offers getters that return 0 or
 * null when it is missing. getGiftUrl resolves the gift id to an address through the TemplateUtils
 * singleton.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.TemplateUtils;

public class LiveFreeGiftAvailableMessage extends LiveMessage implements Serializable {

    @JsonProperty("m")
    @SerializedName("m")
    public LiveFreeGiftAvailableMessageContent content;

    /**
     * 持续时间
     * @return
     */
    public long getDuration() {
        // Returns 0 when no content arrived, as getGiftCount also does.
        return content != null ? content.duration : 0;
    }

    /**
     * 免费礼物数量
     * @return
     */
    public long getGiftCount(){
        // Reads giftCount (key "c"), not giftFreeCount (key "n").
        return content != null ? content.giftCount : 0;
    }


    /**
     * 礼物id对应的网络地址
     * @return
     */
    public String getGiftUrl(){
        return content != null ? TemplateUtils.instance().getGiftUrlById(content.giftId) : null;
    }

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
