/*
 * Gift-box receipt message whose getters read name, image and description from the payload,
 * returning an empty string only when the payload is missing; an unset field still comes back
 * null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBigGiftBoxGotMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBigGiftBoxGotMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public String getName(){
        return content!=null?content.name:"";
    }

    public String getImage(){
        return content!=null?content.image:"";
    }

    public String getDesc(){
        return content!=null?content.desc:"";
    }
}
