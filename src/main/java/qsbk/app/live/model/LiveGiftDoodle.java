/*
 * Holds a doodle: two int dimensions under "sh" and "sw" and a list of GiftDoodlePoint entries
 * under "ps". The list stays null when the key is absent from the JSON.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.live.widget.doodle.GiftDoodlePoint;

public class LiveGiftDoodle implements Serializable {
    @JsonProperty("sh")
    @SerializedName("sh")
    public int height;

    @JsonProperty("sw")
    @SerializedName("sw")
    public int width;

    @JsonProperty("ps")
    @SerializedName("ps")
    public List<GiftDoodlePoint> points;
}
