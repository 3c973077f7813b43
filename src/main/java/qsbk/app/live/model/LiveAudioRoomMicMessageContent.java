/*
 * Jackson-only payload for a mic request or its cancellation, with the position, a time, the
 * requesting user and their id and source.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveAudioRoomMicMessageContent extends LiveCommonMessageContent implements Serializable {

    public LiveAudioRoomMicMessageContent() {
        // Sets time to 20 before Jackson fills the fields, so a payload without "t" keeps 20.
        time = 20;
    }

    /**
     * 1--申请上麦
     * 0--取消申请上麦
     */
    @JsonProperty("r")
    public boolean request;
    @JsonProperty("i")
    public int pos;
    @JsonProperty("t")
    public int time;
    @JsonProperty("us")
    public LiveRoomUser user;
    @JsonProperty("u")
    public long userId;
    @JsonProperty("s")
    public long userSource;

}
