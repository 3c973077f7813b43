/*
 * Serializable holder for audio-room data that Gson fills from the keys set by @SerializedName.
 * intro has no annotation, so it maps by its own field name.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioRoom implements Serializable{
    @SerializedName("audio_room_id")
    public String roomId;
    @SerializedName("UserId")
    public long userId;
    @SerializedName("UserSource")
    public int userSource;
    public String intro;
    /**
     * 是否可以开通音聊房
     * 1：可以
     * 0：不可以
     */
    @SerializedName("can_open")
    public int canOpen;
}
