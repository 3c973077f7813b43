/*
 * Reads a round id and a list of best-bet entries from key "m"; getResult and getRoundId return
 * null and 0 when the content is missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveGameCrystalBestBetMessage extends LiveMessage implements Serializable{

    @JsonProperty("m")
    @SerializedName("m")
    public LiveGameCrystalBestBetMessageContent content;


    public List<LiveGameCrystalBestBetMessageContent.LiveGameCrystalBestBetItem> getResult() {
        // Returns the content's own list, so callers see and change the same list; it is null when
        // "l" is absent.
        return content != null ? content.bestBetItems : null;
    }

    public long getRoundId(){
        return content != null ? content.roundId : 0 ;
    }


    @Override
    @JsonIgnore
    public LiveGameCrystalBestBetMessageContent getLiveMessageContent() {
        return content;
    }
}
