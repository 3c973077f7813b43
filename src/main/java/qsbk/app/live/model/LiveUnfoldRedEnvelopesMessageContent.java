/*
 * Opening payload with the id under "i" and the reward under "r". Only Jackson keys are declared,
 * so Gson maps by field name.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveUnfoldRedEnvelopesMessageContent extends LiveMessageContent implements Serializable {
    @JsonProperty("i")
    public long id;
    @JsonProperty("r")
    public long rewardMoney;
}
