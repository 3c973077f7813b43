/*
 * Noble-privilege payload with count, description, source, type and uid; only Jackson key names
 * are declared, so a Gson reader would use the Java field names.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveNoblePrivilegeDataMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("c")
    public int count;
    @JsonProperty("d")
    public String desc;
    @JsonProperty("s")
    public long source;
    @JsonProperty("dt")
    public String type;
    @JsonProperty("e")
    public long uid;
}
