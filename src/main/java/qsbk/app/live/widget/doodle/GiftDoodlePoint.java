/*
 * Holds one stamped gift in a doodle: the gift id plus the touch position in view pixels, as
 * recorded by GiftDoodleTouchView.
 */
package qsbk.app.live.widget.doodle;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class GiftDoodlePoint {
    /**
     * Serialized under the short key g by both Gson and Jackson; x and y keep their field names.
     */
    @SerializedName("g")
    @JsonProperty("g")
    public long giftId;
    public float x;
    public float y;

    /**
     * Skipped by Jackson through JsonIgnore only; Gson has no exclusion here, so it still writes
     * this field.
     */
    @JsonIgnore
    public long playTime;

    public GiftDoodlePoint() {
    }

    public GiftDoodlePoint(long giftId, float x, float y) {
        this.giftId = giftId;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "GiftDoodlePoint{" +
                "giftId=" + giftId +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
