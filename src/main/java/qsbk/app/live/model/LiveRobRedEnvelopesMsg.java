/*
 * Outgoing request to grab a red envelope, built on LiveMessageBase. The payload carries a
 * password and an item id under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRobRedEnvelopesMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveRobRedEnvelopesMsgContent content;

    /**
     * Leaves content null.
     */
    public LiveRobRedEnvelopesMsg() {
    }

    /**
     * Passes createAt and type to the base class, then creates content holding pwd and itemId.
     */
    public LiveRobRedEnvelopesMsg(long createAt, int type, String pwd, long itemId) {
        super(createAt, type);
        content = new LiveRobRedEnvelopesMsgContent();
        content.pwd = pwd;
        content.itemId = itemId;
    }
}
