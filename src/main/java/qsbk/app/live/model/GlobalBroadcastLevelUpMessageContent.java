/*
 * Level-up payload that adds source ("o"), user id ("i") and level ("v") to the common content,
 * mapped for Jackson only.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GlobalBroadcastLevelUpMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("o")
    public int source;

    @JsonProperty("i")
    public long uid;

    @JsonProperty("v")
    public int level;
}
