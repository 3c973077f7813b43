/*
 * Received-box payload bound only by Jackson keys: a record id "r", a box id "i", a count "c", and
 * an image, name and description.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveBigGiftBoxGotMessageContent extends LiveCommonMessageContent implements Serializable {

    @JsonProperty("r")
    public long id;

    @JsonProperty("i")
    public long boxId;

    @JsonProperty("c")
    public int count;

    @JsonProperty("p")
    public String image;

    @JsonProperty("n")
    public String name;

    @JsonProperty("d")
    public String desc;
}
