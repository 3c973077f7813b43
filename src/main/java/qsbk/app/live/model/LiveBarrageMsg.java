/*
 * Builds an outgoing barrage with its text, an optional special type and price, and the sender's
 * origin data.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class LiveBarrageMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBarrageMsgContent content;

    public LiveBarrageMsg(){}

    public LiveBarrageMsg(long roomId, int type, String content, String barrageType, long price, User user) {
        super(roomId, type);
        this.content = new LiveBarrageMsgContent();
        this.content.content = content;
        // For barrageType "on", type and price stay unset, as null and 0. Any other value,
        // including null, copies both: "gold" with price 10 sends "gold" and 10.
        if(!"on".equals(barrageType)) {
            this.content.type = barrageType;
            this.content.price = price;
        }
        // With a null user, originId and origin keep their default values.
        if(null != user) {
            this.content.originId = user.getOriginId();
            this.content.origin = user.getOrigin();
        }
    }
}
