/*
 * Incoming mic-express result whose "m" payload carries a gift id, a picture and a message,
 * exposed through getters that guard against a missing payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAudioRoomMicExpressMessage extends LiveMessage implements Serializable {
    @JsonProperty(value = "m")
    @SerializedName("m")
    public LiveAudioRoomMicExpressMessageContent content;

    @Override
    public LiveAudioRoomMicExpressMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * Each getter returns null, or 0 for the id, when content is missing, instead of throwing.
     */
    public String getResultPic(){
        return content!=null?content.pic:null;
    }
    public String getResultMsg(){
        return content!=null?content.msg:null;
    }
    public long getId(){
        return content!=null?content.giftId:0;
    }

    /**
     * filter starts as true and has no JSON annotation, so both libraries bind it by the key
     * "filter" when it is present.
     */
    public boolean filter = true;
}
