/*
 * Gift-box list message; getFirstBigGiftBox goes through getBigGiftBoxes, which hands back the
 * list only when it has entries, so both return null for a missing or empty list.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveBigGiftBoxMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBigGiftBoxMessageContent content;

    public List<LiveBigGiftBox> getBigGiftBoxes() {
        if(content != null && content.items != null && !content.items.isEmpty()) {
            return content.items;
        }
        return null;
    }

    public LiveBigGiftBox getFirstBigGiftBox(){
        List<LiveBigGiftBox> bigGiftBoxes = getBigGiftBoxes();
        return bigGiftBoxes != null && !bigGiftBoxes.isEmpty() ? bigGiftBoxes.get(0): null;
    }

    /**
     * Counts without that filter, so an empty list gives 0 rather than null.
     */
    public int getNum() {
        return content != null && content.items != null ? content.items.size() : 0;
    }

}
