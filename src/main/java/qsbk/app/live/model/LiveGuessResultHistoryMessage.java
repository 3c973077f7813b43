/*
 * Game message wrapping a guess-history body under key "m".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGuessResultHistoryMessage extends LiveGameMessage implements Serializable{

    @JsonProperty("m")
    @SerializedName("m")
    public LiveGuessHistoryDataContent content;


    /**
     * JsonIgnore stops Jackson from writing the body a second time as a derived property.
     */
    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public LiveGuessResultHistoryMessage() {

    }
    /**
     * Stores the given body by reference; it is not copied.
     */
    public LiveGuessResultHistoryMessage(long userId, int msgType,LiveGuessHistoryDataContent historyDataContent){
        super(userId,msgType);
        this.content = historyDataContent;

    }
}
